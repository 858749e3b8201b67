package rallanix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javafx.application.Platform;
import javafx.scene.control.Labeled;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.controlsfx.control.PopOver;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/*
 * The updater's screens, run in the scratch working folder that the pom gives the tests, against the
 * Drive stand-in (stubs/DriveStub.java) at the DRIVE_URL the pom sets. No test clicks a button that
 * hands over to the main application, since that exits.
 */
class RallaNixTest {

    private static Stage stage;
    private Process driveStub;
    @TempDir
    Path drive;

    @BeforeAll
    static void startJavaFx() throws Exception {
        CountDownLatch started = new CountDownLatch(1);
        Platform.startup(started::countDown);
        started.await();
        Platform.setImplicitExit(false);
    }

    @BeforeEach
    void writePlainConfig() throws Exception {
        Files.createDirectories(Paths.get("src/resource/tempfiles"));
        Files.createDirectories(Paths.get("src/resource/config"));
        Files.write(Paths.get("src/resource/config/config.xml"),
                List.of("<ENCRIPTION_FLAG>NO</ENCRIPTION_FLAG>", "<SOFTWARE_VERSION>10.1</SOFTWARE_VERSION>"));
    }

    @AfterEach
    void stop() throws Exception {
        if (driveStub != null) {
            driveStub.destroy();
            driveStub.waitFor();
        }
        onFx(() -> {
            stage.close();
            return null;
        });
    }

    @Test
    void noConnectionShowsItsScreenAndRetryChecksAgain() throws Exception {
        startUpdater();
        Labeled retry = shown("bt_retry", "Retry");
        click(retry);
        assertNotSame(retry, shown("bt_retry", "Retry"));
    }

    @Test
    void newerArchiveIsShownWithItsNotesAndInstalled() throws Exception {
        startDrive("Setup@10$2");
        startUpdater();
        shown("lb_newvertion", " To V 10.2");
        shown("lb_version", " V 10.1");
        shown("labledownloadsize", "File Size : 0.0 MB");
        click(shown("bt_details", "Details"));
        assertTrue(onFx(() -> Window.getWindows().stream().anyMatch(w -> w instanceof PopOver && w.isShowing())));
        assertEquals("notes of 10.2", Files.readString(Paths.get("src/resource/tempfiles/Setup@10$2.txt")));
        click(shown("bt_install", "Install"));
        shown("lb_time", "Installation Completed at: ");
        shown("lb_version", "( V10.2)");
        assertEquals("installed 10.2", Files.readString(Paths.get("installed-10.2.txt")));
    }

    @Test
    void archiveNotNewerShowsNoUpdate() throws Exception {
        startDrive("Setup@10$1");
        startUpdater();
        shown("lb_time", "Last checked: ");
        shown("lb_version", "( V10.1)");
    }

    @Test
    void versionsAreComparedPartByPart() throws Exception {
        startDrive("Setup@10$10");
        startUpdater();
        shown("lb_newvertion", " To V 10.10");
    }

    @Test
    void failedDownloadIsNotInstalled() throws Exception {
        startDrive("Setup@10$2");
        startUpdater();
        Labeled install = shown("bt_install", "Install");
        Files.delete(drive.resolve("SOFTWARE UPDATION").resolve("Setup@10$2.zip"));
        click(install);
        //a download reported as done moves on to the installing screen after 3.2 s
        Thread.sleep(5000);
        assertNotNull(onFx(() -> stage.getScene().lookup("#lb_mbinfo")));
    }

    @Test
    void plainConfigThatCannotBeRewrittenIsNotReadAgain() throws Exception {
        //root writes past file modes, so the config is made immutable
        assertEquals(0, new ProcessBuilder("chattr", "+i", "src/resource/config/config.xml").start().waitFor());
        try {
            startUpdater();
            shown("bt_retry", "Retry");
            assertTrue(Files.readString(Paths.get("src/resource/config/config.xml")).contains(">NO<"));
        } finally {
            new ProcessBuilder("chattr", "-i", "src/resource/config/config.xml").start().waitFor();
        }
    }

    @Test
    void missingUpdateFolderShowsTheExitAlert() throws Exception {
        startDrive();
        startUpdater();
        shown("btn_ok", "OK");
    }

    //a "SOFTWARE UPDATION" folder holding each named archive and its notes, unless no name is given
    private void startDrive(String... setups) throws Exception {
        for (String setup : setups) {
            Path folder = Files.createDirectories(drive.resolve("SOFTWARE UPDATION"));
            String version = setup.substring(setup.indexOf('@') + 1).replace('$', '.');
            Files.writeString(folder.resolve(setup + ".txt"), "notes of " + version);
            try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(folder.resolve(setup + ".zip")))) {
                zip.putNextEntry(new ZipEntry("installed-" + version + ".txt"));
                zip.write(("installed " + version).getBytes());
            }
        }
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        String stub = Paths.get(System.getProperty("basedir"), "stubs", "DriveStub.java").toString();
        driveStub = new ProcessBuilder(java, stub, "8089", drive.toString()).redirectErrorStream(true).start();
        //the stand-in prints its first line once it listens
        new BufferedReader(new InputStreamReader(driveStub.getInputStream())).readLine();
    }

    private static void startUpdater() throws Exception {
        onFx(() -> {
            stage = new Stage();
            new RallaNix().start(stage);
            return null;
        });
    }

    //waits for the shown screen to hold #id with that text
    private static Labeled shown(String id, String text) throws Exception {
        for (int i = 0; i < 200; i++) {
            Labeled node = onFx(() -> (Labeled) stage.getScene().lookup("#" + id));
            if (node != null && onFx(node::getText).contains(text)) {
                return node;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("#" + id + " with \"" + text + "\" not shown");
    }

    private static void click(Labeled node) throws Exception {
        onFx(() -> {
            node.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                    false, false, false, false, true, false, false, false, false, true, null));
            return null;
        });
    }

    private static <T> T onFx(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        Platform.runLater(task);
        return task.get(30, TimeUnit.SECONDS);
    }
}
