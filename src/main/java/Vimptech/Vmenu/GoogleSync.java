package Vimptech.Vmenu;

import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.auth.http.HttpCredentialsAdapter;
import com.google.auth.oauth2.GoogleCredentials;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GoogleSync {

    //settings: the Drive address (also probed by FxUtility.isInternetAvailable) and the service-account key file
    public static final String DRIVE_URL = System.getenv().getOrDefault("DRIVE_URL", Drive.DEFAULT_ROOT_URL);
    public static final String DRIVE_KEY_FILE = System.getenv().getOrDefault("DRIVE_KEY_FILE", "src/resource/config/drive-key.json");

    public Drive IntializeGoogleService() throws IOException {
        GoogleCredentials credentials;
        try (InputStream key = new FileInputStream(DRIVE_KEY_FILE)) {
            credentials = GoogleCredentials.fromStream(key).createScoped(DriveScopes.DRIVE_READONLY);
        }
        return new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), new HttpCredentialsAdapter(credentials))
                .setRootUrl(DRIVE_URL)
                .setApplicationName("RallaNix")
                .build();
    }

    //ID OF THE FOLDER OF THAT NAME, "" WHEN THERE IS NONE
    public String SearchFolder(Drive drive, String foldername) throws IOException {
        List<File> folders = drive.files().list()
                .setQ("mimeType='application/vnd.google-apps.folder' and name='" + foldername + "'")
                .setFields("files(id, name)")
                .execute().getFiles();
        return folders.isEmpty() ? "" : folders.get(0).getId();
    }

    //NAMES, IDS AND SIZES OF THE FILES IN THE FOLDER, NEWEST FIRST
    public ArrayList<ArrayList<String>> GetFileNamesAndIdFilesizeFromSpeficFolder(Drive drive, String folderid) throws IOException {
        ArrayList<ArrayList<String>> data = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            data.add(new ArrayList<>());
        }
        List<File> files = drive.files().list()
                .setQ("'" + folderid + "' in parents")
                .setOrderBy("modifiedTime desc")
                .setFields("files(id, name, size)")
                .execute().getFiles();
        for (File file : files) {
            data.get(0).add(file.getName());
            data.get(1).add(file.getId());
            data.get(2).add(String.valueOf(file.getSize()));
        }
        return data;
    }

    public HttpResponse DownloadFileFromDrive(Drive drive, String filename, String fileid) throws IOException {
        return drive.files().get(fileid).executeMedia();
    }
}
