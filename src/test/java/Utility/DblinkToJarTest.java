package Utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.util.List;

import org.junit.jupiter.api.Test;

//runs in the scratch working folder that the pom gives the tests, never on the project's own config.xml
class DblinkToJarTest {

    private static final Path CONFIG = Paths.get("src/resource/config/config.xml");

    private static void writePlainConfig(String password) throws Exception {
        Files.createDirectories(CONFIG.getParent());
        Files.write(CONFIG, List.of("<ENCRIPTION_FLAG>NO</ENCRIPTION_FLAG>", "<SOFTWARE_VERSION>10.1</SOFTWARE_VERSION>",
                "<SERVER_HOST_NAME>127.0.0.1</SERVER_HOST_NAME>", "<SERVER_DATABASE_PORTNO>3306</SERVER_DATABASE_PORTNO>",
                "<SERVER_DATABASE_NAME>test</SERVER_DATABASE_NAME>", "<SERVER_DB_USERNAME>root</SERVER_DB_USERNAME>",
                "<SERVER_DB_PASSWORD>" + password + "</SERVER_DB_PASSWORD>"));
    }

    @Test
    void plainConfigIsEncryptedInPlaceAndReadBack() throws Exception {
        writePlainConfig("secret");
        new XmlParse().ReadXmlvalue();
        String written = Files.readString(CONFIG);
        assertTrue(written.contains("<ENCRIPTION_FLAG>ITSJ</ENCRIPTION_FLAG>"), written);
        for (String plain : List.of("10.1", "127.0.0.1", "3306", ">test<", ">root<", "secret")) {
            assertFalse(written.contains(plain), plain + " left plain in " + written);
        }
        assertEquals("10.1", XmlParse.SOFTWARE_VERSION);
        assertEquals(List.of("127.0.0.1", "3306", "test", "root", "secret"), XmlParse.ServerDbinfo);
    }

    @Test
    void databaseLinkConnectsToTheConfiguredServer() throws Exception {
        writePlainConfig("");
        StaticObjects.Server_conn = null;
        new DblinkToJar().StartDblinkToJar();
        try (ResultSet result = StaticObjects.Server_conn.createStatement().executeQuery("SELECT 1")) {
            assertTrue(result.next());
            assertEquals(1, result.getInt(1));
        }
    }

    @Test
    void wrongPasswordLeavesNoDatabaseLink() throws Exception {
        writePlainConfig("wrong");
        StaticObjects.Server_conn = null;
        new DblinkToJar().StartDblinkToJar();
        assertNull(StaticObjects.Server_conn);
    }
}
