package Vimptech.Vmenu;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;

public class MysqlConnection {

    //dbinfo slots as XmlParse sets them: 0 host, 1 port, 2 database, 3 user, 4 password
    public static Connection ServerDbConn(ArrayList<String> dbinfo) throws SQLException {
        String url = "jdbc:mysql://" + dbinfo.get(0) + ":" + dbinfo.get(1) + "/" + dbinfo.get(2);
        return DriverManager.getConnection(url, dbinfo.get(3), dbinfo.get(4));
    }
}
