/*
 * Holds process-wide static state that other classes read and fill in: application settings, one
 * shared instance of each helper class, and the database details and connections.
 */
package Utility;

import Vimptech.Vmenu.FtpOperations;
import Vimptech.Vmenu.FxUtility;
import Vimptech.Vmenu.MysqlConnection;
import Vimptech.Vmenu.QrcodeReader;
import Vimptech.Vmenu.fxAnimation;

import java.sql.Connection;
import java.util.ArrayList;

public class StaticObjects {
    //for application 
    public static String SoftwarewVertion="10.1";
    public static int imgHeight=100;
    public static int imgWidth=100;
    public static String defaultfilechoosepath=null;
    //shared helper class instances
    public static FxUtility vimp_utility=new FxUtility();
    public static FtpOperations vimp_ftpoperations=new FtpOperations();
    public static MysqlConnection vimp_MysqlConnection=new MysqlConnection();
    public static QrcodeReader vimp_QrcodeReader=new QrcodeReader();
    public static fxAnimation vimp_fxAnimation=new fxAnimation();
    //For database
    public static ArrayList<String> serverdbinfo =new ArrayList<>();
    public static ArrayList<String> clientdbinfo =new ArrayList<>();
    /**
     * Set by DblinkToJar.StartDblinkToJar; left unchanged if reading the config or connecting
     * throws.
     */
    public static Connection Server_conn =null;
    public static Connection Client_conn =null;
       
    
}
