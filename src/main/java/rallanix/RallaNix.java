/*
 * Checks a Google Drive folder for a newer release of the installed software and, if one exists,
 * downloads its zip, unzips it into the working directory and then hands control to the main
 * application. The JavaFX start method reads the installed version from XML, opens the Drive
 * service and finds the update folder. It then moves one stage through a chain of screens:
 * checking, no update, no internet, update found, downloading, installing and success. Each screen
 * puts a fresh scene with an FXML-loaded JFXDialog on the stage. Shared fields carry the stage,
 * Drive client, folder id, both version strings and the running download between screens. Screen
 * buttons that leave the updater all call CLOSEAndLoadMainApplication.
 */
package rallanix;

import Utility.StaticObjects;
import Utility.XmlParse;

import static Utility.StaticObjects.vimp_fxAnimation;
import static Utility.StaticObjects.vimp_utility;

import Vimptech.Vmenu.GoogleSync;

import com.google.api.client.http.HttpResponse;
import com.google.api.services.drive.Drive;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXProgressBar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.animation.PauseTransition;
import javafx.application.Application;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.controlsfx.control.PopOver;

/**
 * JavaFX calls start on the application thread, and the fields it fills (googledrive_obj,
 * updation_folderid, xmlsoftwareVertion) must be set before any later screen uses them.
 */
public class RallaNix extends Application {

    /**
     * The single window for every screen; each screen method replaces its scene instead of opening
     * a new stage.
     */
    private Stage stage1 = null;
    /**
     * Kept as fields so the cancel dialog in customAlert can reach the download started by
     * DownloadUpdatezipToTempfolder.
     */
    private Task<Void> task_download;
    private Thread thread_download;
    /**
     * Installed version from XmlParse, compared with the zip version and shown on the update and
     * no-update screens.
     */
    private String xmlsoftwareVertion = "";
    private PopOver popOver = null;
    /**
     * Toggle for the release-notes popover: false means the next details click downloads and shows
     * it, true means the next click hides it.
     */
    private boolean popovershowflag = false;
    /**
     * Version taken from the zip file name in CheckUpdationAvailabeorNot, later shown on the
     * update-found and success screens.
     */
    private String SwVersion_zipfile = "";
    /**
     * Drive id of the update folder; a null or empty value sends start to the exit alert.
     */
    private String updation_folderid = "";
    private final GoogleSync gsync = new GoogleSync();
    /**
     * Stays null until start finds the internet available, so every Drive call sits behind that
     * check.
     */
    private Drive googledrive_obj = null;

    @Override
    public void start(Stage stage) throws Exception {
        // Stored so the retry button can call start again with the same stage.
        stage1 = stage;
        //RETRY CALLS start AGAIN ON THE SHOWN STAGE, WHOSE STYLE CAN NO LONGER BE SET
        if (!stage1.isShowing()) {
            stage1.initStyle(StageStyle.UNDECORATED);
        }
        // Runs before the first use of the statically imported vimp_utility and vimp_fxAnimation.
        new StaticObjects();
        XmlParse ob = new XmlParse();
        // ReadXmlvalue must run before SOFTWARE_VERSION is read on the next line.
        ob.ReadXmlvalue();
        xmlsoftwareVertion = XmlParse.SOFTWARE_VERSION;

        //CHECK INTERNET CONNECTION AVAILABE OR NOT
        if (!vimp_utility.isInternetAvailable()) {
            nointernetconnectionfound();
        } else {
            // Created only on the online branch; after a retry from the no-internet screen this
            // branch runs again and sets the client.
            googledrive_obj = gsync.IntializeGoogleService();
            updation_folderid = gsync.SearchFolder(googledrive_obj, "SOFTWARE UPDATION");
            // A missing folder is not treated as "no update": the exit alert leads straight to the
            // main application.
            if (updation_folderid == null || updation_folderid.contentEquals("")) {
                customAlertExitapp();
            } else {
                checkingnewversion();
            }
        }
    }

    /**
     * Shows the installing screen, unzips the downloaded zip on a worker thread and then shows the
     * success screen. Only the file name of the argument is used, resolved against
     * src/resource/tempfiles/, so the zip must already sit in that folder.
     */
    private void softwareinstalling(String zipfilenamewithfullpath) {
        StackPane stackpanedialog2 = new StackPane();
        stackpanedialog2.setPrefSize(527, 252);
        Scene scene = new Scene(stackpanedialog2);
        stage1.setScene(scene);
        stage1.show();
        vimp_utility.StagetoCenterofScreen(stage1);
        AnchorPane anchorpane = null;
        FXMLLoader loader = null;
        try {
            loader = new FXMLLoader(getClass().getResource("softwareinstalling.fxml"));
            anchorpane = loader.<AnchorPane>load();
        } catch (IOException ex) {
            Logger.getLogger(RallaNix.class.getName()).log(Level.SEVERE, null, ex);
        }
        // The cancel button gets an empty handler and is disabled, so the user cannot leave while
        // files are being extracted.
        Button cancel = (Button) loader.getNamespace().get("bt_cancel");
        cancel.setOnMouseClicked(event -> {
        });
        cancel.setDisable(true);
        JFXDialog dialog = new JFXDialog(stackpanedialog2, anchorpane, JFXDialog.DialogTransition.CENTER);
        dialog.setOverlayClose(false);
        dialog.show();
        Task<Void> task = new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                //UNZIP THE ZIP FILE TO EXECUTION FOLDER
                File f = new File(zipfilenamewithfullpath);
                // Extraction target is the working directory, with backslashes turned into forward
                // slashes, e.g. C:\app becomes C:/app.
                String executionPath = System.getProperty("user.dir");
                System.out.print("Executing at =>" + executionPath.replace("\\", "/"));
                vimp_utility.FileUnZipping("src/resource/tempfiles/" + f.getName(), executionPath.replace("\\", "/"), "zip");
                return null;
            }
        };
        Thread t1 = new Thread(task);
        t1.start();
        // Attached after the thread starts, which still works: this method runs on the application
        // thread, and Task posts its state change to that same thread, so the handler is in place
        // before it can fire.
        task.setOnSucceeded((e) -> {
            InstallationSuccessFull();
        });

    }

    /**
     * Shown when the update folder cannot be found; its OK button closes the updater and starts
     * the main application.
     */
    private void customAlertExitapp() {
        StackPane stackpanedialog2 = new StackPane();
        stackpanedialog2.setPrefSize(467, 110);
        Scene scene = new Scene(stackpanedialog2);
        stage1.setScene(scene);
        stage1.show();
        vimp_utility.StagetoCenterofScreen(stage1);
        AnchorPane pane = null;
        FXMLLoader loader1 = null;
        try {
            loader1 = new FXMLLoader(getClass().getResource("customAlertExitapp.fxml"));
            pane = loader1.<AnchorPane>load();
        } catch (IOException ex) {
            Logger.getLogger(RallaNix.class.getName()).log(Level.SEVERE, null, ex);
        }
        JFXDialog dialog = new JFXDialog(stackpanedialog2, pane, JFXDialog.DialogTransition.CENTER);
        dialog.setOverlayClose(false);
        dialog.show();
        Button ok = (Button) loader1.getNamespace().get("btn_ok");
        ok.setOnMouseClicked((MouseEvent event) -> {
            CLOSEAndLoadMainApplication();
        });
    }

    /**
     * Deletes depth-first and returns false at the first entry that cannot be deleted. A directory
     * named tempfiles is emptied but kept. Example: tempfiles holding a.zip and x/b.txt loses
     * a.zip, b.txt and x, keeps itself, and the call returns true.
     */
    private boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // The directory is now empty so delete it, except the tempfiles folder itself
        if (!dir.getName().contentEquals("tempfiles")) {
            // For a path that does not exist, isDirectory is false and this delete returns false,
            // unless the name is tempfiles, which returns true.
            return dir.delete();
        }
        return true;
    }

    /**
     * Reads the update folder listing, splits it into zip and txt entries, and compares the first
     * zip's version with the installed version. It then goes to the no-update screen, the
     * no-internet screen, or the update-found screen with the first zip and first txt.
     */
    private void CheckUpdationAvailabeorNot() throws IOException {
        ArrayList<String> List_zipfiles_name = new ArrayList<>();
        ArrayList<String> List_zipfiles_id = new ArrayList<>();
        ArrayList<String> List_zipfiles_size = new ArrayList<>();
        ArrayList<String> List_txtfiles_name = new ArrayList<>();
        ArrayList<String> List_txtfiles_id = new ArrayList<>();
        ArrayList<String> List_txtfiles_size = new ArrayList<>();
        //RETURNS FILE NAMES, FILE IDS AND FILE SIZES OF THE UPDATION FOLDER
        ArrayList<ArrayList<String>> data = gsync.GetFileNamesAndIdFilesizeFromSpeficFolder(googledrive_obj, updation_folderid);
        //in this loop forward for loop will separate zip files and corresponding txt files
        for (int i = 0; i < data.get(0).size(); i++) {
            // The listing is three parallel lists (names, ids, sizes) indexed together; entries
            // with a null or empty size are skipped entirely.
            if (data.get(2).get(i) != null && !data.get(2).get(i).contentEquals("")) {
                String filename = data.get(0).get(i);
                // The extension is the text after the last dot, lowercased, so notes.TXT counts as
                // txt; a name with no dot compares the whole name.
                if (filename.substring(filename.lastIndexOf('.') + 1, filename.length()).toLowerCase().equals("zip")) {
                    List_zipfiles_name.add(data.get(0).get(i));
                    List_zipfiles_id.add(data.get(1).get(i));
                    List_zipfiles_size.add(data.get(2).get(i));
                } else if (filename.substring(filename.lastIndexOf('.') + 1, filename.length()).toLowerCase().equals("txt")) {
                    List_txtfiles_name.add(data.get(0).get(i));
                    List_txtfiles_id.add(data.get(1).get(i));
                    // A size of the text "null" becomes "0" so Long.parseLong on the txt size does
                    // not fail; zip sizes get no such substitution.
                    if (data.get(2).get(i).contentEquals("null")) {
                        List_txtfiles_size.add("0");
                    } else {
                        List_txtfiles_size.add(data.get(2).get(i));
                    }
                }
            }
        }

        //CHECKINGG UPDATION AVAILABE OR NOT
        if (List_zipfiles_name.size() <= 0) {
            // An empty folder, or one holding only txt files, counts as no update.
            noupdatefound();
        } else {
            //GETTIN THE LATEST SW VERSION FROM THE ZIP FILE NAME
            StringBuilder zipfilebasename = new StringBuilder();
            // Only index 0 is used, i.e. whichever zip the listing returns first.
            zipfilebasename.append(List_zipfiles_name.get(0).substring(0, List_zipfiles_name.get(0).lastIndexOf(".")));
            System.out.println(zipfilebasename);
            // The version is the text after the first @, with $ turned into dots: app@1$2$3.zip
            // gives base app@1$2$3, then 1$2$3, then 1.2.3. With no @, indexOf gives -1, so the
            // whole base name is taken.
            String zipfileversion = zipfilebasename.substring(zipfilebasename.indexOf("@") + 1, zipfilebasename.length());
            SwVersion_zipfile = zipfileversion.replace("$", ".");
            System.out.println(SwVersion_zipfile);
            //GETTING SOFTWARE VERTION TXT FILE VERTION FROM GOOGLE DRIVE
            StringBuilder txtfilebasename = new StringBuilder();
            // Assumes at least one txt file accompanies a zip, since index 0 of the txt lists is
            // read here and when the update screen is opened.
            txtfilebasename.append(List_txtfiles_name.get(0).substring(0, List_txtfiles_name.get(0).lastIndexOf(".")));
            String txtfileversion = txtfilebasename.substring(txtfilebasename.indexOf("@") + 1, txtfilebasename.length());
            String SwVersion_txtfile = txtfileversion.replace("$", ".");
            System.out.println(SwVersion_txtfile);
            //comparing with google drive software version and existing software version
            if (compareVersions(SwVersion_zipfile, xmlsoftwareVertion) <= 0) {
                noupdatefound();
            } else if (compareVersions(SwVersion_zipfile, xmlsoftwareVertion) > 0) {
                // Connectivity is checked again before the update screen, because the listing call
                // may have taken time.
                if (vimp_utility.isInternetAvailable() == false) {
                    nointernetconnectionfound();
                } else {
                    newupdatefound(List_zipfiles_name.get(0), List_zipfiles_id.get(0), Long.parseLong(List_zipfiles_size.get(0)), List_txtfiles_name.get(0), List_txtfiles_id.get(0), Long.parseLong(List_txtfiles_size.get(0)));
                }
            }
        }
    }

    //COMPARES VERSIONS PART BY PART, SO 1.10 IS NEWER THAN 1.9; A MISSING PART COUNTS AS 0
    private static int compareVersions(String version1, String version2) {
        String[] parts1 = version1.split("\\."), parts2 = version2.split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            int compared = Integer.compare(i < parts1.length ? Integer.parseInt(parts1[i]) : 0, i < parts2.length ? Integer.parseInt(parts2[i]) : 0);
            if (compared != 0) {
                return compared;
            }
        }
        return 0;
    }

    /**
     * Tries to start the main program in two ways, each in its own try, so the jar launch is
     * attempted even when the exe launch succeeds or fails. It then ends this process with
     * System.exit(0) after the vimp_fxAnimation pause of 6.
     */
    private void CLOSEAndLoadMainApplication() {
        try {
            // Location of this class's code source, so the exe is looked for next to the updater's
            // own jar, not in the working directory.
            File jarfile = new File(RallaNix.class.getProtectionDomain().getCodeSource().getLocation().getPath());
            String jarfolder = jarfile.getParent().replace('\\', '/') + "/";
            new ProcessBuilder(jarfolder + "VmenuCounter.exe").start();

        } catch (IOException ex1) {
            System.out.println(ex1.getMessage());
            System.out.println("Exe main application not found");
        }
        try {
            // Unlike the exe, this command resolves VmenuCounter.jar against the working
            // directory.
            Runtime.getRuntime().exec("java -cp VmenuCounter.jar vmenucounter.VmenuCounter");
        } catch (IOException ex) {
            System.out.println(ex.getMessage());
            System.out.println("jar main application not found");
        }
        //EXIT THE SOFTWAE UPDATER APPLI
        PauseTransition ps6 = vimp_fxAnimation.PauseTransition(6);
        ps6.play();
        ps6.setOnFinished((ActionEvent event5) -> {
            System.exit(0);
        });

    }

    /**
     * Shows the checking screen and steps its bar through 0.1, 0.4, 0.5, 0.6 and 0.8. Each step is
     * scheduled in the previous pause's finish handler, so the steps run in order on the
     * application thread. The real update check runs only after the last pause.
     */
    private void checkingnewversion() {
        StackPane stackpanedialog2 = new StackPane();
        stackpanedialog2.setPrefSize(502, 202);
        Scene scene = new Scene(stackpanedialog2);
        stage1.setScene(scene);
        stage1.show();
        vimp_utility.StagetoCenterofScreen(stage1);
        AnchorPane anchorpane = null;
        FXMLLoader loader = null;
        try {
            loader = new FXMLLoader(getClass().getResource("checkingnewversion.fxml"));
            anchorpane = loader.<AnchorPane>load();
        } catch (IOException ex) {
            Logger.getLogger(RallaNix.class.getName()).log(Level.SEVERE, null, ex);
        }
        JFXProgressBar progressbar = (JFXProgressBar) loader.getNamespace().get("progressbar");
        Button cancel = (Button) loader.getNamespace().get("bt_cancel");
        cancel.setOnMouseClicked((MouseEvent event) -> {
            CLOSEAndLoadMainApplication();
        });
        JFXDialog dialog = new JFXDialog(stackpanedialog2, anchorpane, JFXDialog.DialogTransition.CENTER);
        dialog.setOverlayClose(false);
        dialog.show();
        progressbar.setProgress(0.1f);
        //PUTTING LITTLE DELAY
        PauseTransition ps4 = vimp_fxAnimation.PauseTransition(0.5);
        ps4.play();
        ps4.setOnFinished((ActionEvent event6) -> {
            progressbar.setProgress(0.4f);
            //PUTTING LITTLE DELAY
            PauseTransition ps5 = vimp_fxAnimation.PauseTransition(0.2);
            ps5.play();
            ps5.setOnFinished((ActionEvent event7) -> {
                progressbar.setProgress(0.5);
                //PUTTING LITTLE DELAY
                PauseTransition ps6 = vimp_fxAnimation.PauseTransition(0.2);
                ps6.play();
                ps6.setOnFinished((ActionEvent event8) -> {
                    progressbar.setProgress(0.6f);
                    //PUTTING LITTLE DELAY
                    PauseTransition ps7 = vimp_fxAnimation.PauseTransition(0.2);
                    ps7.play();
                    ps7.setOnFinished((ActionEvent event9) -> {
                        progressbar.setProgress(0.8f);
                        // The dialog is closed before the check, which puts the next screen's
                        // scene on the stage.
                        dialog.close();
                        dialog.getParent().autosize();
                        try {
                            //MAIN CHECKING 
                            if (vimp_utility.isInternetAvailable() == false) {
                                nointernetconnectionfound();
                            } else {
                                CheckUpdationAvailabeorNot();
                            }
                        } catch (IOException ex) {
                            Logger.getLogger(RallaNix.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    });
                });
            });
        });

    }

    /**
     * Shows that the installed version is current, with the check time; cancel closes the updater
     * and starts the main application.
     */
    private void noupdatefound() {
        StackPane stackpanedialog2 = new StackPane();
        stackpanedialog2.setPrefSize(527, 252);
        Scene scene = new Scene(stackpanedialog2);
        stage1.setScene(scene);
        stage1.show();
        vimp_utility.StagetoCenterofScreen(stage1);
        AnchorPane anchorpane = null;
        FXMLLoader loader = null;
        try {
            loader = new FXMLLoader(getClass().getResource("noupdatefound.fxml"));
            anchorpane = loader.<AnchorPane>load();
        } catch (IOException ex) {
            Logger.getLogger(RallaNix.class.getName()).log(Level.SEVERE, null, ex);
        }
        Label version = (Label) loader.getNamespace().get("lb_version");
        // For installed version 1.2 the label reads ( V1.2).
        version.setText("( V" + xmlsoftwareVertion + ")");
        Label time = (Label) loader.getNamespace().get("lb_time");
        time.setText("Last checked: " + vimp_utility.DateAndTimeFormatChange(vimp_utility.SystemnowDateandTime(), 2, 3));
        Button cancel = (Button) loader.getNamespace().get("bt_cancel");
        cancel.setOnMouseClicked((MouseEvent event) -> {
            CLOSEAndLoadMainApplication();
        });
        JFXDialog dialog = new JFXDialog(stackpanedialog2, anchorpane, JFXDialog.DialogTransition.CENTER);
        dialog.setOverlayClose(false);
        dialog.show();
    }

    /**
     * Offers retry or cancel. Retry calls start again on the same stage, which rereads the XML,
     * rechecks connectivity and rebuilds the Drive client.
     */
    private void nointernetconnectionfound() {
        StackPane stackpanedialog2 = new StackPane();
        stackpanedialog2.setPrefSize(527, 252);
        Scene scene = new Scene(stackpanedialog2);
        stage1.setScene(scene);
        stage1.show();
        vimp_utility.StagetoCenterofScreen(stage1);
        AnchorPane anchorpane = null;
        FXMLLoader loader = null;
        try {
            loader = new FXMLLoader(getClass().getResource("nointernetfound.fxml"));
            anchorpane = loader.<AnchorPane>load();
        } catch (IOException ex) {
            Logger.getLogger(RallaNix.class.getName()).log(Level.SEVERE, null, ex);
        }
        Button retry = (Button) loader.getNamespace().get("bt_retry");
        Button cancel = (Button) loader.getNamespace().get("bt_cancel");
        cancel.setOnMouseClicked((MouseEvent event) -> {
            CLOSEAndLoadMainApplication();
        });
        retry.setOnMouseClicked((event) -> {
            try {
                start(stage1);
            } catch (Exception ex) {
                Logger.getLogger(RallaNix.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
        JFXDialog dialog = new JFXDialog(stackpanedialog2, anchorpane, JFXDialog.DialogTransition.CENTER);
        dialog.setOverlayClose(false);
        dialog.show();
    }

    /**
     * Shows old and new versions and the download size, and wires three buttons. Install downloads
     * the zip, details toggles a popover with the txt release notes, and cancel starts the main
     * application.
     */
    private void newupdatefound(String zipfilename, String zipfileid, long zipfilesize, String txtfilename, String txtfileid, long txtfilesize) {
        StackPane stackpanedialog2 = new StackPane();
        stackpanedialog2.setPrefSize(502, 102);
        Scene scene = new Scene(stackpanedialog2);
        stage1.setScene(scene);
        stage1.show();
        vimp_utility.StagetoCenterofScreen(stage1);
        AnchorPane anchorpane = null;
        FXMLLoader loader = null;
        try {
            loader = new FXMLLoader(getClass().getResource("newupdatefound.fxml"));
            anchorpane = loader.<AnchorPane>load();
        } catch (IOException ex) {
            Logger.getLogger(RallaNix.class.getName()).log(Level.SEVERE, null, ex);
        }
        Label lb_oldvertion = (Label) loader.getNamespace().get("lb_version");
        Label lb_newvertion = (Label) loader.getNamespace().get("lb_newvertion");
        Label labledownloadsize = (Label) loader.getNamespace().get("labledownloadsize");
        // Bytes are divided by 1,000,000, not 1,048,576: 25,400,000 bytes becomes 25.4 before
        // Decimalpointlength formats it to two places.
        labledownloadsize.setText("File Size : " + vimp_utility.Decimalpointlength(zipfilesize / 1000000.0, 2) + " MB");
        lb_oldvertion.setText(" V " + xmlsoftwareVertion);
        lb_newvertion.setText(" To V " + SwVersion_zipfile);

        Button install = (Button) loader.getNamespace().get("bt_install");
        Button details = (Button) loader.getNamespace().get("bt_details");
        Button cancel = (Button) loader.getNamespace().get("bt_cancel");
        install.setOnMouseClicked((MouseEvent event) -> {
            //DOWNLOAD FILE FROM GOOGLE DRIVE WITH HERE THE FILEID IS ZIPFILEID
            try {
                if (vimp_utility.isInternetAvailable() == false) {
                    nointernetconnectionfound();
                } else {
                    DownloadUpdatezipToTempfolder(zipfilename, zipfileid, zipfilesize);
                }
            } catch (IOException ex) {
                Logger.getLogger(RallaNix.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
        details.setOnMouseClicked((MouseEvent event) -> {
            try {
                if (vimp_utility.isInternetAvailable() == false) {
                    nointernetconnectionfound();
                } else {
                    if (!popovershowflag) {
                        BufferedReader br = null;
                        String txtdata = "";
                        //here txtfilename is the file name and txtfileid is the google drive file id
                        try {
                            // The notes are written into src/resource/tempfiles/ in 1 KB chunks;
                            // try-with-resources closes both streams even if a read fails.
                            HttpResponse httpResponse = gsync.DownloadFileFromDrive(googledrive_obj, txtfilename, txtfileid);
                            if (null != httpResponse) {
                                try (InputStream instream = httpResponse.getContent();
                                        FileOutputStream output = new FileOutputStream("src/resource/tempfiles/" + txtfilename)) {
                                    int l = 0;
                                    final byte[] tmp = new byte[1024];
                                    while ((l = instream.read(tmp)) != -1) {
                                        output.write(tmp, 0, l);
                                    }
                                }
                            }
                        } catch (IOException ex) {
                            Logger.getLogger(RallaNix.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        try {
                            File file = new File("src/resource/tempfiles/" + txtfilename);
                            br = new BufferedReader(new FileReader(file));
                            String st;
                            try {
                                while ((st = br.readLine()) != null) {
                                    // Each line is prefixed with a newline, so lines a and b
                                    // become "\na\nb" and the popover text starts with a blank
                                    // line.
                                    txtdata += ("\n" + st);
                                }
                            } catch (IOException ex) {
                                Logger.getLogger(RallaNix.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        } catch (FileNotFoundException ex) {
                            Logger.getLogger(RallaNix.class.getName()).log(Level.SEVERE, null, ex);
                        } finally {
                            try {
                                if (br != null) {
                                    br.close();
                                }
                            } catch (IOException ex) {
                                Logger.getLogger(RallaNix.class.getName()).log(Level.SEVERE, null, ex);
                            }
                            //POPOVER
                            Label lblName = new Label(txtdata);
                            lblName.setStyle("-fx-font-weight: bold");
                            VBox vBox = new VBox(lblName);
                            popOver = new PopOver(vBox);
                            popOver.show(details);
                            popOver.setCloseButtonEnabled(true);
                            popovershowflag = true;
                        }
                    } else {
                        // A second details click hides the popover shown by the first and resets
                        // the toggle.
                        popOver.hide();
                        popovershowflag = false;
                    }
                }
            } catch (IOException ex) {
                Logger.getLogger(RallaNix.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
        cancel.setOnMouseClicked((MouseEvent event) -> {
            CLOSEAndLoadMainApplication();
        });
        JFXDialog dialog = new JFXDialog(stackpanedialog2, anchorpane, JFXDialog.DialogTransition.CENTER);
        dialog.setOverlayClose(false);
        dialog.show();
    }

    /**
     * Prepares tempfiles and shows the download screen. It runs the Drive download on a background
     * thread with progress bound to the screen, then installs after a 3.2 pause once the task
     * succeeds.
     */
    private void DownloadUpdatezipToTempfolder(String zipfilename, String zipfileid, long zipfilesize) {
        StackPane stackpanedialog2 = new StackPane();
        stackpanedialog2.setPrefSize(527, 252);
        Scene scene = new Scene(stackpanedialog2);
        stage1.setScene(scene);
        stage1.show();
        vimp_utility.StagetoCenterofScreen(stage1);
        //MAKE DIRECTRY
        try {
            // createDirectories does nothing if the folder already exists, so this step is
            // repeatable.
            Files.createDirectories(Paths.get("src/resource/tempfiles/"));
        } catch (IOException ex) {
            Logger.getLogger(RallaNix.class.getName()).log(Level.SEVERE, null, ex);
        }
        //DELETE THE FILES ALREADY IN FOLDER TEMPFILES
        deleteDir(new File("src/resource/tempfiles/"));
        String zipfilenamewithfullpath = "src/resource/tempfiles/" + zipfilename;
        AnchorPane anchorpane = null;
        FXMLLoader loader = null;
        try {
            loader = new FXMLLoader(getClass().getResource("softwaredownloading.fxml"));
            anchorpane = loader.<AnchorPane>load();
        } catch (IOException ex) {
            Logger.getLogger(RallaNix.class.getName()).log(Level.SEVERE, null, ex);
        }
        Label lb_mbinfo = (Label) loader.getNamespace().get("lb_mbinfo");
        ProgressIndicator label_progresspercentage = (ProgressIndicator) loader.getNamespace().get("label_progresspercentage");
        JFXProgressBar progressBar = (JFXProgressBar) loader.getNamespace().get("progressbar");
        Button cancel = (Button) loader.getNamespace().get("bt_cancel");
        cancel.setOnMouseClicked((MouseEvent event) -> {
            // Reads the fields when clicked, which by then hold the task and thread created below.
            customAlert(task_download, thread_download);
        });
        JFXDialog dialog = new JFXDialog(stackpanedialog2, anchorpane, JFXDialog.DialogTransition.CENTER);
        dialog.setOverlayClose(false);
        dialog.show();

        //TASK FOR GOOGLE DRIVE DOWNLOAD
        task_download = new Task<Void>() {
            @Override
            protected Void call() throws Exception {

                try {
                    HttpResponse httpResponse = gsync.DownloadFileFromDrive(googledrive_obj, zipfilename, zipfileid);
                    if (null != httpResponse) {
                        try (InputStream instream = httpResponse.getContent();
                                FileOutputStream output = new FileOutputStream("src/resource/tempfiles/" + zipfilename)) {
                            long expectedBytes = zipfilesize;
                            int len = 0;
                            long totalBytesCopied = 0;
                            final byte[] tmp = new byte[2048];
                            while ((len = instream.read(tmp)) != -1) {
                                output.write(tmp, 0, len);
                                //calculating toatal bytes copied
                                totalBytesCopied += len;
                                // Whole megabytes by integer division: 3,500,000 of 25,400,000
                                // bytes reads 3/25 MB, while updateProgress gives about 0.138.
                                updateMessage((totalBytesCopied / 1000000) + "/" + expectedBytes / 1000000 + " MB");
                                // Task.updateProgress and updateMessage hand values to the
                                // application thread, so the bound controls are updated there, not
                                // from this worker thread.
                                updateProgress(totalBytesCopied, expectedBytes);
                            }
                        }

                    } else {
                        //Re Downloading
                        System.out.println("Download Filed... restart download");
                        // A null response reruns the whole download on this same worker thread.
                        call();
                    }

                } catch (IOException ex) {
                    Logger.getLogger(RallaNix.class.getName()).log(Level.SEVERE, null, ex);
                    //A FAILED DOWNLOAD FAILS THE TASK, SO THE PARTIAL ZIP IS NOT INSTALLED
                    throw ex;
                }
                return null;
            }
        };
        // The start value is set while the property is still unbound, since a bound property
        // rejects set calls; the unbind before bind clears any earlier binding.
        progressBar.setProgress(0.0f);
        progressBar.progressProperty().unbind();
        progressBar.progressProperty().bind(task_download.progressProperty());

        label_progresspercentage.setProgress(0.0f);
        label_progresspercentage.progressProperty().unbind();
        label_progresspercentage.progressProperty().bind(task_download.progressProperty());

        lb_mbinfo.textProperty().unbind();
        lb_mbinfo.textProperty().bind(task_download.messageProperty());

        // Runs on the application thread; a cancelled or failed task never reaches this handler,
        // so no install follows.
        task_download.setOnSucceeded((WorkerStateEvent e) -> {
            PauseTransition ps4 = vimp_fxAnimation.PauseTransition(3.2);
            ps4.play();
            ps4.setOnFinished((ActionEvent event1) -> {
                softwareinstalling(zipfilenamewithfullpath);
            });
        });
        thread_download = new Thread(task_download);
        thread_download.start();
    }

    /**
     * Asks the user to confirm stopping the download. OK cancels the task, stops its thread,
     * empties tempfiles and runs the update check again, which normally leads back to the
     * update-found screen. Cancel closes only this dialog and leaves the download running.
     */
    private void customAlert(Task task, Thread thread) {
        StackPane stackpanedialog2 = new StackPane();
        stackpanedialog2.setPrefSize(485, 109);
        Scene scene = new Scene(stackpanedialog2);
        stage1.setScene(scene);
        stage1.show();
        vimp_utility.StagetoCenterofScreen(stage1);
        AnchorPane pane = null;
        FXMLLoader loader1 = null;
        try {
            loader1 = new FXMLLoader(getClass().getResource("customAlert.fxml"));
            pane = loader1.<AnchorPane>load();
        } catch (IOException ex) {
            Logger.getLogger(RallaNix.class.getName()).log(Level.SEVERE, null, ex);
        }
        JFXDialog dialog = new JFXDialog(stackpanedialog2, pane, JFXDialog.DialogTransition.CENTER);
        dialog.setOverlayClose(false);
        dialog.show();
        Button ok = (Button) loader1.getNamespace().get("btn_ok");
        ok.setOnMouseClicked((MouseEvent event) -> {
            try {
                // Cancelling first puts the task in the cancelled state, so its succeeded handler
                // cannot start an install.
                task.cancel();
                thread.stop();
                // Runs after the thread is stopped, so the partial zip is removed once no more
                // bytes are written to it.
                deleteDir(new File("src/resource/tempfiles/"));
                CheckUpdationAvailabeorNot();
            } catch (IOException ex) {
                Logger.getLogger(RallaNix.class.getName()).log(Level.SEVERE, null, ex);
            }
        });
        Button cancel = (Button) loader1.getNamespace().get("bt_cancel");
        cancel.setOnMouseClicked((MouseEvent event) -> {
            dialog.close();
        });
    }

    public static void main(String[] args) {
        // launch builds the application and calls start on the JavaFX application thread.
        launch(args);
    }

    /**
     * Reached only after extraction succeeds; shows the new version from SwVersion_zipfile and the
     * completion time.
     */
    private void InstallationSuccessFull() {
        StackPane stackpanedialog2 = new StackPane();
        stackpanedialog2.setPrefSize(527, 252);
        Scene scene = new Scene(stackpanedialog2);
        stage1.setScene(scene);
        stage1.show();
        vimp_utility.StagetoCenterofScreen(stage1);
        AnchorPane anchorpane = null;
        FXMLLoader loader = null;
        try {
            loader = new FXMLLoader(getClass().getResource("installationsuccessfull.fxml"));
            anchorpane = loader.<AnchorPane>load();
        } catch (IOException ex) {
            Logger.getLogger(RallaNix.class.getName()).log(Level.SEVERE, null, ex);
        }
        Label version = (Label) loader.getNamespace().get("lb_version");
        version.setText("( V" + SwVersion_zipfile + ")");
        Label time = (Label) loader.getNamespace().get("lb_time");
        time.setText("Installation Completed at: " + vimp_utility.DateAndTimeFormatChange(vimp_utility.SystemnowDateandTime(), 2, 3));
        JFXDialog dialog = new JFXDialog(stackpanedialog2, anchorpane, JFXDialog.DialogTransition.CENTER);
        dialog.setOverlayClose(false);
        dialog.show();
        Button cancel = (Button) loader.getNamespace().get("bt_cancel");
        cancel.setOnMouseClicked((MouseEvent event) -> {
            // Hidden on the first click so it cannot be clicked again while the exit pause runs;
            // tempfiles is emptied before the main application is started.
            cancel.setVisible(false);
            deleteDir(new File("src/resource/tempfiles/"));
            CLOSEAndLoadMainApplication();
        });

    }

}
