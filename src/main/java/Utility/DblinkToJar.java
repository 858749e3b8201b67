/*
 * Reads the config through XmlParse, then opens the server database connection from its values
 * into StaticObjects, logging any failure.
 */
package Utility;

import Vimptech.Vmenu.MysqlConnection;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DblinkToJar {
    
    public void StartDblinkToJar(){
        XmlParse ob=new XmlParse();
        try {
            ob.ReadXmlvalue();
            // Shares the XmlParse list object itself, so later changes there show here too.
            StaticObjects.serverdbinfo=XmlParse.ServerDbinfo;
            //Connect server Database;
            StaticObjects.Server_conn=MysqlConnection.ServerDbConn(StaticObjects.serverdbinfo);
        } catch (Exception ex) {
            Logger.getLogger(DblinkToJar.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
}
