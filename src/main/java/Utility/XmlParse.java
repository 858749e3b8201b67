/*
 * Reads a line-based config file of <TAG>value</TAG> entries into an ordered tag map. When the
 * ENCRIPTION_FLAG tag is ITSJ, each value goes through vimp_utility.DecriptionData into the public
 * static fields and the three info lists. Otherwise the whole file is rewritten with values passed
 * through EncriptionData plus that flag, and then read again. ReadXmlvalue is the entry point, and
 * CheckEncriptionStatus chooses between GetDataFromTag and GenarateEncriptionTAG. All results are
 * static, so each read overwrites what every instance sees.
 */
package Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.controlsfx.dialog.ExceptionDialog;

public class XmlParse {
    
    //server Database details.
    public static String SERVER_HOST_NAME=null,SERVER_DB_USERNAME=null,SERVER_DB_PASSWORD=null,SERVER_DATABASE_NAME=null,SERVER_DATABASE_PORTNO=null;
    //client Database details.
    public static String CLIENT_HOST_NAME=null,CLIENT_DB_USERNAME=null,CLIENT_DB_PASSWORD=null,CLIENT_DATABASE_NAME=null,CLIENT_DATABASE_PORTNO=null;
    //FTP Host server details
    public static String FTP_HOST_NAME=null,FTP_HOST_PORTNO=null,FTP_HOST_USERNAME=null,FTP_HOST_PASSWORD=null;
    //Encription Flag and Tag
    public static String ENCRIPTION_FLAG=null;//if ENCRIPTION_FLAG tag="ITSJ" then tag data is Decrypt and get its plane text;
    //FOR WEBSERVER
    public static String SERVER_IP=null,SERVER_HTTPPORT=null;
    //collecting database details in this array.
    public static ArrayList<String> ServerDbinfo = new ArrayList<String>(Arrays.asList("", "", "", "", ""));
    /**
     * Lists are filled by slot, not by tag order: 0 host, 1 port, 2 database name, 3 user name, 4
     * password; a slot whose tag is absent keeps its earlier value, initially an empty string.
     */
    public static ArrayList<String> ClientDbinfo = new ArrayList<String>(Arrays.asList("", "", "", "", ""));
    /**
     * Slots are 0 host, 1 port, 2 user name, 3 password.
     */
    public static ArrayList<String> Ftpinfo = new ArrayList<String>(Arrays.asList("", "", "", ""));
    //software version from config file.
    public static String SOFTWARE_VERSION=null;
    /**
     * A relative path, so the file is found only when the working directory contains
     * src/resource/config.
     */
    private  File inputFile=null;
    
    /*
     *READ CONFIFG FILE AND GIVE DATA TO VARIABLE 
     *IN VARIABLE MAY BE PLANE DATA OR ENCRYPED DATA;
     *IF ENCRIPTION TAG IS "ITSJ" THEN DATA IS ENCRIPTED DATA AND IT IS DECRIPTED BY GetDataFromTag(Map_TagAndTagData)
     *IF ENCRIPTION TAG IS NOT ITSJ THEN DATA IS PLANE DATA
     *IF PLANE DATA IS PRESENT IN CONFIG FILE THEN IT WILL CALL GenarateEncriptionTAG(Map_TagAndTagData) TO ENCRIPT IT AND READ THE FILE AGAIN
    */
     public void ReadXmlvalue() {
        try {
            // Keeps tags in first-seen order, which the rewrite reuses; a repeated tag keeps its
            // first position but takes its last value.
            Map<String,String> Map_TagAndTagData=new LinkedHashMap<String,String>();
            inputFile = new File("src/resource/config/config.xml");         
            
            BufferedReader br = new BufferedReader(new FileReader(inputFile.getAbsolutePath()));
            String linedata=null;
            while((linedata= br.readLine())!=null){
                String Tagname="";String TagData="";
                // Empty lines are skipped, but a non-empty line not starting with '<', such as an
                // indented one, is still stored under the empty tag name with empty data.
                if(!linedata.isEmpty()){
                    if(linedata.charAt(0)=='<'){
                        int i = 0;
                        // Tag name is every character after the leading '<' up to the first '>';
                        // for <FTP_HOST_PORTNO>21</FTP_HOST_PORTNO> this gives FTP_HOST_PORTNO,
                        // with i left on the '>'.
                        for(i=1;i<linedata.length() && linedata.charAt(i)!='>'; i++){ Tagname=Tagname+linedata.charAt(i);}
                        // Data runs from just after the '>' to the next '<' or line end, giving 21
                        // in that example; a line with no '>' gives empty data.
                        for(int j=i+1; j<linedata.length() && linedata.charAt(j)!='<';j++){TagData=TagData+linedata.charAt(j);}                            
                    }
                    Map_TagAndTagData.put(Tagname, TagData);

                }
                               
            }
            br.close();
            // Runs only after the file is fully read and closed, because the plain-data branch
            // rewrites this same file.
            CheckEncriptionStatus(Map_TagAndTagData);
        } catch (IOException ex) {           
               // Read errors and the IOException rethrown by the rewrite both end here; the static
               // fields then keep whatever they held before.
               ExceptionDialog exceptionDialog1 = new ExceptionDialog(ex);
                exceptionDialog1.setTitle("Error");
                exceptionDialog1.setHeaderText("config.xml file not found in src/resource/config/config.xml OR config.xml structure not correct");
                exceptionDialog1.show();
        }        
    }
    /**
     * Only the exact, case-sensitive value ITSJ counts as encoded; any other value, including an
     * empty one, is treated as plain data.
     */
    private void CheckEncriptionStatus(Map<String,String> Map_TagAndTagData) throws IOException{
        // A missing ENCRIPTION_FLAG tag counts as plain data. It is added here so that the
        // rewrite stores the flag.
        Map_TagAndTagData.putIfAbsent("ENCRIPTION_FLAG", "");
        String EncTagval=Map_TagAndTagData.get("ENCRIPTION_FLAG");
        if(EncTagval.contentEquals("ITSJ")){
            GetDataFromTag(Map_TagAndTagData);
        }else{
            // For example, a file with an empty flag or none is rewritten with every value encoded
            // and the flag set to ITSJ, and the re-read then takes the GetDataFromTag branch.
            GenarateEncriptionTAG(Map_TagAndTagData);
            // The rewrite stores the flag, so this recursion ends. A failed write throws instead
            // and the file is not read again.
            ReadXmlvalue();
        }
    }
   
    /**
     * Each known tag is decoded into its static field and, for database and FTP tags, into its
     * fixed info-list slot; ENCRIPTION_FLAG, the empty tag and unknown tags match no case and are
     * skipped.
     */
    private  void GetDataFromTag(Map<String,String> Map_TagAndTagData){
        try{
        // Iteration follows file order, but each value lands in a fixed slot, so reordering tags
        // in the file does not change the lists.
        for (Map.Entry<String, String> entry : Map_TagAndTagData.entrySet()) {
             String key = entry.getKey();
             String value = entry.getValue();
             switch(key){
                 case "SERVER_IP":
                     SERVER_IP=StaticObjects.vimp_utility.DecriptionData(value);
                     break;
                case "SOFTWARE_VERSION":
                     SOFTWARE_VERSION=StaticObjects.vimp_utility.DecriptionData(value);
                     break;
                case "SERVER_HTTPPORT":
                     SERVER_HTTPPORT=StaticObjects.vimp_utility.DecriptionData(value);
                     break;
                 case "SERVER_HOST_NAME":
                     SERVER_HOST_NAME=StaticObjects.vimp_utility.DecriptionData(value);
                     ServerDbinfo.set(0, SERVER_HOST_NAME);
                    break;
                 case "SERVER_DB_USERNAME":
                     SERVER_DB_USERNAME=StaticObjects.vimp_utility.DecriptionData(value);
                     ServerDbinfo.set(3, SERVER_DB_USERNAME);
                     break;
                 case "SERVER_DB_PASSWORD":
                     SERVER_DB_PASSWORD=StaticObjects.vimp_utility.DecriptionData(value);
                     ServerDbinfo.set(4, SERVER_DB_PASSWORD);
                     break;
                 case "SERVER_DATABASE_PORTNO":
                      SERVER_DATABASE_PORTNO=StaticObjects.vimp_utility.DecriptionData(value);
                      ServerDbinfo.set(1, SERVER_DATABASE_PORTNO);
                     break;
                 case "SERVER_DATABASE_NAME":
                     SERVER_DATABASE_NAME=StaticObjects.vimp_utility.DecriptionData(value);
                     ServerDbinfo.set(2, SERVER_DATABASE_NAME);
                      break;
                 case "CLIENT_HOST_NAME":
                      CLIENT_HOST_NAME=StaticObjects.vimp_utility.DecriptionData(value);
                      ClientDbinfo.set(0, CLIENT_HOST_NAME);
                      break;
                 case "CLIENT_DB_USERNAME":
                       CLIENT_DB_USERNAME=StaticObjects.vimp_utility.DecriptionData(value);
                       ClientDbinfo.set(3, CLIENT_DB_USERNAME);
                       break;
                 case "CLIENT_DB_PASSWORD":
                      CLIENT_DB_PASSWORD=StaticObjects.vimp_utility.DecriptionData(value);
                      ClientDbinfo.set(4, CLIENT_DB_PASSWORD);
                      break;
                 case "CLIENT_DATABASE_PORTNO":
                       CLIENT_DATABASE_PORTNO=StaticObjects.vimp_utility.DecriptionData(value);
                       ClientDbinfo.set(1, CLIENT_DATABASE_PORTNO);
                       break;
                 case "CLIENT_DATABASE_NAME":
                       CLIENT_DATABASE_NAME=StaticObjects.vimp_utility.DecriptionData(value);
                       ClientDbinfo.set(2, CLIENT_DATABASE_NAME);
                       break;
                 case "FTP_HOST_NAME":
                       FTP_HOST_NAME=StaticObjects.vimp_utility.DecriptionData(value);
                       Ftpinfo.set(0, FTP_HOST_NAME);
                       break;
                 case "FTP_HOST_PORTNO":
                        FTP_HOST_PORTNO=StaticObjects.vimp_utility.DecriptionData(value);
                        Ftpinfo.set(1, FTP_HOST_PORTNO);
                        break;
                 case "FTP_HOST_USERNAME":
                        FTP_HOST_USERNAME=StaticObjects.vimp_utility.DecriptionData(value);
                        Ftpinfo.set(2, FTP_HOST_USERNAME);
                        break;
                  case "FTP_HOST_PASSWORD":
                       FTP_HOST_PASSWORD=StaticObjects.vimp_utility.DecriptionData(value);
                       Ftpinfo.set(3, FTP_HOST_PASSWORD);
                       break;
            }
        }
        }catch(Exception e){}
    }
    
    /**
     * Builds the new file text in map order, one <key>value</key> line per tag, with every value
     * except the flag passed through EncriptionData.
     */
    public void GenarateEncriptionTAG(Map<String,String> Map_TagAndTagData) throws IOException{
        inputFile = new File("src/resource/config/config.xml");
        String XmldatatoWrite="";
        for (Map.Entry<String, String> entry : Map_TagAndTagData.entrySet()) {
            String key=null,value=null;
            try {
                key = entry.getKey();
                // The flag is written as plain ITSJ, not encoded, so the next read can compare it
                // directly.
                if(key.contentEquals("ENCRIPTION_FLAG")){
                    XmldatatoWrite=XmldatatoWrite+"<"+key+">ITSJ"+"</"+key+">"+"\n";
                }else{
                value = StaticObjects.vimp_utility.EncriptionData(entry.getValue());
                XmldatatoWrite=XmldatatoWrite+"<"+key+">"+value+"</"+key+">"+"\n";
                }
            } catch (Exception ex) {
                // A value that fails to encode is logged, and its tag is left out of the rewritten
                // file while the other tags are still written.
                Logger.getLogger(XmlParse.class.getName()).log(Level.SEVERE, null, ex);
            }
            
        }
        // The data is written to a temporary file that then replaces config.xml, so a failed
        // write leaves the old config file in place.
        File tempFile = new File("src/resource/config/config.xml.tmp");
            try {
                //config.xml is rewritten with encripted data;
                FileWriter fw = new FileWriter(tempFile);
                //write into file;
                fw.write(XmldatatoWrite);
                fw.close();
                // REPLACE_EXISTING lets the move overwrite config.xml, which already exists
                // because it was just read.
                Files.move(tempFile.toPath(), inputFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                System.out.println(e);
                // Rethrown so CheckEncriptionStatus skips the re-read and ReadXmlvalue shows its
                // error dialog.
                throw e;
            }
        
    }
    
}
