package Vimptech.Vmenu;

public class QrcodeReader {
}
