package com.microchip.mplab.libs.scripting.runner;

import com.microchip.mplab.lib.scripting.ScriptMessageListener;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * A bare-bones logger that writes to files.
 *
 */
public class FileLogger implements ScriptMessageListener
    {
    /** One and only file writer for the whole application. */
    static java.io.BufferedWriter fileWriter = null;

    /** Count of script id created. Used for prefixing logger messages in the log. */
    static int scriptLoggerId = 0;
    
    /** Store the current id so we can differentiate loggers in the log. */
    int loggerId = scriptLoggerId++;

    /**
     * loggerId comes from the static counter at construction, so each logger gets its own prefix
     * in the shared file.
     */
    FileLogger()
        {
        }

    /**
     * Force write-out the file.
     */
    public void flushFile()
        {
        try
            {
            // If the log could not be opened, nothing is written and no error is raised.
            if (fileWriter == null) return;
            fileWriter.flush();
            }
        catch (IOException e) { }
        }

    /** 
     * Creates a Writer stream  for the file log handling (which must be singleton)
     *  This function checks if there is a global log file instance, and opens it if needed.
     */
    public void initFileLog (StringWriter stdOutWriter)
        {
        // this code tests write access to log dir
        String userPathString = System.getProperty("user.home");
        // user.home is assumed to be non-null; only an empty value is handled here.
        if (userPathString.isEmpty()) {
            stdOutWriter.write("User home directory is not defined. MPLAB will not log to script.log");
            return;
        }
        // at this dir, there will be a 'log' file written
        Path userPath = java.nio.file.Paths.get(userPathString, ".mplab_scripts");
        userPathString = userPath.toString();
        if (!java.nio.file.Files.exists(userPath)) {
            try {
                java.nio.file.Files.createDirectory(userPath);
            } catch (Exception ex) {
                stdOutWriter.write("Could not create %HOME%/.mplab_scripts. MPLAB will not log to script.log");
                return;
            }
        } else {
            if (!java.nio.file.Files.isDirectory(userPath)) {
                stdOutWriter.write("%HOME%/.mplab_scripts is not a directory. MPLAB will not log to script.log");
                return;
            }
        }

        // try to open a file; create new or truncate existing file
        Path scriptPath = java.nio.file.Paths.get(userPathString, "script.log");
        // The writer is static and shared. If script.log was deleted while the application kept
        // running, the stale handle is closed so a fresh file gets opened below.
        if (fileWriter != null) { // a writer object already exists (i.e., MPLAB didn't terminate)
            if (!java.nio.file.Files.exists(scriptPath)) {
                try {
                    fileWriter.close(); // close the non-working file
                    fileWriter = null;
                } catch (Exception ex) {
                    stdOutWriter.write("failed to re-instantiate fileWriter");
                }
            }
        }

        // An existing writer whose file still exists is reused rather than truncated.
        if (fileWriter != null) { // nothing to do - using previously
            flushFile();
            return;
        }

        // at this point, there is no open file handle
        try {
            // Each session starts with an empty script.log.
            fileWriter = java.nio.file.Files.newBufferedWriter(scriptPath, java.nio.file.StandardOpenOption.CREATE,
                java.nio.file.StandardOpenOption.TRUNCATE_EXISTING);
            return;
        } catch (Exception ex) { // cannot open the file
            // use a numbered file so that we can continue logging
            int i = 0;
            Path specialCaseLog = null;
            for (; i < 100; i++)
                {
                specialCaseLog = java.nio.file.Paths.get(userPathString, "script." + Integer.toString(i) + ".log");
                if (!java.nio.file.Files.exists(specialCaseLog, java.nio.file.LinkOption.NOFOLLOW_LINKS))
                    break;
                }
            // If all 100 names are taken, specialCaseLog is left at script.99.log and the code
            // appends to it.
            if (i == 100) // 100 logs is enough - limit MPLAB
                stdOutWriter.write("No log file name available in .mplab_scripts, please delete older script.%d.log files");
            try {
                fileWriter = java.nio.file.Files.newBufferedWriter(specialCaseLog, java.nio.file.StandardOpenOption.CREATE,
                    java.nio.file.StandardOpenOption.APPEND);
            } catch (IOException ex1) {
                return;
            }
        }
    }
        
    /**
     * Log the message to file.
     *
     * @param message The message to be logged.
     */
    private void logOutput (String message)
        {
        if (fileWriter == null) return;
        try {
            // No line separator is added, so messages must carry their own newlines. Output is
            // buffered until flushFile is called.
            fileWriter.write(Integer.toString(loggerId) + " : " + message);
        } catch (IOException e)
            {
            }
        }
        
        @Override
        public void printScriptOutput(String outputString, String tabName, Color color) {
            logOutput(outputString);
        }

        @Override
        public void printErrorMessage(String errorMessage, String tabName) {
            logOutput(errorMessage);
        }

        @Override
        public void printErrorMessageWithLink(String errorMessage, String tabName, String scriptFname,
                int errorLineNumber) {
            logOutput(errorMessage);
        }

        @Override
        public int showScriptDialog(int dialogType, String title, String propertyName, String message) {
            logOutput(message);
            // -1 is returned because a file logger cannot answer a dialog.
            return -1;
        }
    }
