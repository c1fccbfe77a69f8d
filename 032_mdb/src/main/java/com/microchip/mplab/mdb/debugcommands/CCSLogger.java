/*
 * Writes a plain-text log of commands and their results, and it writes nothing while the file name
 * is empty. CCSsetLogFile stores the name. CCSlogStart truncates the file and writes a header, and
 * CCSlog appends one time-stamped line per call. Every I/O error is swallowed, so logging never
 * stops the caller.
 */
package com.microchip.mplab.mdb.debugcommands;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/*********************************************************************************
 * CCSLogger is a small, simple debug logger used to keep track of all commands sent to the MDBCore from a DLL user.
 * 
 ********************************************************************************/
public class CCSLogger {
    
    /**
     * Shared by all callers; an empty value means logging is off, and both writers check it before
     * opening the file.
     */
    protected static String ccsLogName = "";
    
    /**
     * Opens the file in append mode for each message and closes it at the end of the
     * try-with-resources, so every line is flushed before return; the stamp holds only hours,
     * minutes and seconds.
     */
    public static void CCSlog(String msg) {
        if (ccsLogName.isEmpty()) return;
        try {
            try (PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(ccsLogName, true)))) {
                String timeStamp = new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime());
                out.println(timeStamp+" "+msg);
            }
        }
        catch (IOException e) {
            // do nothing, just let it pass..
        }            
    }
    
    /**
     * Opening with append false discards whatever the file held, so each new session starts with
     * only the dated header.
     */
    public static void CCSlogStart() {
        if (ccsLogName.isEmpty()) return;
        try {
            try (PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(ccsLogName, false)))) {
                String timeStamp = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(Calendar.getInstance().getTime());
                out.println("***************************************************");
                out.println("******  CCS MDBCore Communications Log File  ******");
                out.println("******    Log Created "+timeStamp+"    ******");
                out.println("***************************************************");
            }
        }
        catch (IOException e) {
            // do nothing, just let it pass..
        }            
    }
    
    /**
     * Stores the name without checks or writing; an empty name turns logging back off.
     */
    public static void CCSsetLogFile(String fileName) {
        ccsLogName = fileName;
    }
}
