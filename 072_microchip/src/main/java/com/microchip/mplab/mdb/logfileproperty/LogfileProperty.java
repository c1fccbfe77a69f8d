/*
 * Gives the logger the path cmd.xml inside a "log" folder under the working directory, creating
 * that folder first.
 */
package com.microchip.mplab.mdb.logfileproperty;

import com.microchip.mplab.logger.ILogfileProperty;

import java.io.File;

public class LogfileProperty implements ILogfileProperty {

    @Override
    public String getLogFilename() {

        String logFilePath = "";
        String logDirectory = System.getProperty("user.dir") + File.separator
                + "log";
        createLogDirectory(logDirectory);

        logFilePath = logDirectory + File.separator + "cmd.xml";
        return logFilePath;
    }

    /**
     * mkdirs reports failure by returning false. Only thrown exceptions reach this message.
     */
    private void createLogDirectory(String path) {
        try {
            (new File(path)).mkdirs();
        } catch (Exception e) {
            System.err.println("Error: " + e.getMessage());
        }
    }
}
