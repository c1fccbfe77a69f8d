/*
 * Parses the port option from the command-line arguments, keeps per-port marker files in a hidden
 * folder under the user's home directory, and turns "name:number" reply lines into exit codes.
 * Every failure path here prints a message and exits the JVM with status 7 instead of returning an
 * error.
 */
package com.microchip.mplab.ipecmdboost;

import java.io.File;
import java.io.IOException;

/**
 * Helper methods shared by the boost classes
 */
public class BoostUtils {

    /**
     * Exit status for any failure, and the default when a reply carries no readable code.
     */
    private static final int OPFAILURE = 0x07;

    //Get the command substring
    public static String getCharercterSeq(String param, int startPos, int endPos) {
        // Returns null for an empty string, and an endPos of -1 means to the end: ("-OY2013", 2,
        // -1) gives "Y2013".
        String retVal = null;
        if (param.length() > 0) {
            if (endPos == -1) {
                retVal = param.substring(startPos);
            } else {
                retVal = param.substring(startPos, endPos);
            }
        }
        return retVal;
    }

    /**
     * Parse the arguments to fetch the port number
     *
     * @param args argument string given by the user
     * @return the port number, or -1 if none was given
     */
    public static int parseArgumentForPortNumber(String[] args) {
        int portNumber = -1;
        for (String arg : args) {
            String argType = getCharercterSeq(arg, 0, 1);
            // The length check keeps the later two-character cuts in bounds. It also
            // short-circuits before argType is used when an empty argument made it null.
            if (arg.length() > 1 && (argType.equalsIgnoreCase("-") || argType.equalsIgnoreCase("/"))) {
                String argActionString = getCharercterSeq(arg, 1, 2);
                String Param = getCharercterSeq(arg, 2, -1);
                char argAction = argActionString.charAt(0);
                switch (argAction) {
                    case 'O':
                    case 'o':
                        if (Param.length() > 0) {
                            char cmdIdentifier = Param.charAt(0);
                            switch (cmdIdentifier) {
                                case 'y':
                                case 'Y':
                                    try {
                                        if (Param.length() > 0) {
                                            // "-OY2013" or "/oy2013" gives Param "Y2013", so 2013
                                            // is parsed. With several such options the last one
                                            // wins, and "-OY" or "-OYabc" ends the process with
                                            // status 7.
                                            portNumber = Integer.parseInt(Param.substring(1));
                                        }
                                    } catch (Exception e) {
                                        System.out.println("Invalid port number, please verify.");
                                       System.exit(OPFAILURE);
                                    }
                                    break;
                            }
                        }
                        break;
                }
            }
        }
        return portNumber;
    }

    public static void setNotifyLock(int portNumber) {
        boolean retVal = false;
        try {
            String appLockFilePath = getSystemAppData() + portNumber + ".lock";
            File f = new File(appLockFilePath);
            // createNewFile returns false when "<port>.lock" already exists. That is taken to mean
            // another run on the same port is in progress, so this run exits.
            retVal = f.createNewFile();
            if (retVal == false) {
                System.out.println("Wait for current operation to complete \n");
                System.exit(OPFAILURE);
            }
        } catch (IOException e) {
            System.out.println("Could not able to delete file for current operation \n");
            System.exit(OPFAILURE);
        }
    }

    public static String getSystemAppData() {
        String wd = System.getProperty("user.home");
        File dir = new File(wd + "/.mchp_ipe");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        wd = wd.replace("\\", "/");
        wd = wd.concat("/.mchp_ipe/");
        return wd;
    }

    public static int getErrorCode(String errTag) {
        int errCode = OPFAILURE;
        try {
            String[] split = errTag.split(":");
            if (split != null) {
                if (split.length > 1) {
                    // "ERRORCODE:3" yields 3. "ERRORCODE:abc" or a line without a colon leaves 7,
                    // and only the text between the first and second colon is used.
                    errCode = Integer.parseInt(split[1]);
                }
            }
        } catch (NumberFormatException e) {

        }
        return errCode;
    }
}
