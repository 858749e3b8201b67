package Vimptech.Vmenu;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import javafx.geometry.Rectangle2D;
import javafx.stage.Screen;
import javafx.stage.Stage;

public class FxUtility {

    //key of the config.xml values; the encrypted text is Base64, so it stays on one line and holds no '<'
    private static final SecretKeySpec CONFIG_KEY = new SecretKeySpec("RallaNixConfigK1".getBytes(StandardCharsets.UTF_8), "AES");
    //date formats by number, as DateAndTimeFormatChange takes them
    private static final Map<Integer, String> DATE_FORMATS = Map.of(2, "yyyy-MM-dd HH:mm:ss", 3, "dd-MM-yyyy hh:mm a");

    public String EncriptionData(String plaintext) throws Exception {
        return Base64.getEncoder().encodeToString(configCipher(Cipher.ENCRYPT_MODE).doFinal(plaintext.getBytes(StandardCharsets.UTF_8)));
    }

    public String DecriptionData(String encrypted) throws Exception {
        return new String(configCipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
    }

    private static Cipher configCipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, CONFIG_KEY);
        return cipher;
    }

    //TRUE WHEN THE UPDATE SERVER (THE DRIVE ADDRESS) ANSWERS
    public boolean isInternetAvailable() throws IOException {
        URL url = new URL(GoogleSync.DRIVE_URL);
        //a socket of its own: an HTTP connection could come from the keep-alive cache without reaching the server
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(url.getHost(), url.getPort() == -1 ? url.getDefaultPort() : url.getPort()), 5000);
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    public void StagetoCenterofScreen(Stage stage) {
        Rectangle2D bounds = Screen.getPrimary().getVisualBounds();
        stage.setX(bounds.getMinX() + (bounds.getWidth() - stage.getWidth()) / 2);
        stage.setY(bounds.getMinY() + (bounds.getHeight() - stage.getHeight()) / 2);
    }

    //UNPACK EVERY FOLDER AND FILE OF THE ARCHIVE INTO THE DESTINATION, REPLACING WHAT IS THERE
    public void FileUnZipping(String archive, String destinationFolder, String type) throws IOException {
        if (!type.equals("zip")) {
            throw new IOException("Unsupported archive type: " + type);
        }
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(Paths.get(archive)))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
                Path target = Paths.get(destinationFolder, entry.getName());
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                } else {
                    Files.createDirectories(target.getParent());
                    Files.copy(zip, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    public String SystemnowDateandTime() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern(DATE_FORMATS.get(2)));
    }

    public String DateAndTimeFormatChange(String dateandtime, int fromformat, int toformat) {
        LocalDateTime parsed = LocalDateTime.parse(dateandtime, DateTimeFormatter.ofPattern(DATE_FORMATS.get(fromformat)));
        return parsed.format(DateTimeFormatter.ofPattern(DATE_FORMATS.get(toformat)));
    }

    public double Decimalpointlength(double value, int places) {
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }
}
