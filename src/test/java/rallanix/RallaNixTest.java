package rallanix;

import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.Labeled;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/*
 * The updater's screens, run in the scratch working folder that the pom gives the tests, with the
 * DRIVE_URL that the pom sets. No test clicks a button that hands over to the main application, since
 * that exits.
 */
class RallaNixTest {

    private static Stage stage;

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
