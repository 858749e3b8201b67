/*
 * Stand-in for the main application that the updater hands over to. It only leaves a trace a user
 * can see: a line with the time in VmenuCounter.log in the working folder.
 */
package vmenucounter;

import java.io.FileWriter;
import java.io.IOException;
import java.time.LocalDateTime;

public class VmenuCounter {

    public static void main(String[] args) throws IOException {
        try (FileWriter log = new FileWriter("VmenuCounter.log", true)) {
            log.write("VmenuCounter started at " + LocalDateTime.now() + System.lineSeparator());
        }
    }
}
