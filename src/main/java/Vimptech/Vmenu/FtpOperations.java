package Vimptech.Vmenu;

public class FtpOperations {
}
