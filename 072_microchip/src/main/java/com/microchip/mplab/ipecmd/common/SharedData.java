/*
 * Keeps process-wide command-line state in one lazily created instance: the quiet-mode flag, user
 * properties and a resource bundle of display strings. Console text goes through IPEPrint or
 * getPropertyInfo, which print nothing once quiet mode is set. The filter methods replace
 * System.err and System.out, so they affect all later output. The remaining methods are parsing
 * and file-name helpers.
 */
package com.microchip.mplab.ipecmd.common;

import com.microchip.crownking.mplabinfo.DeviceSupport;
import com.microchip.crownking.mplabinfo.DeviceSupportException;
import com.microchip.mplab.ipecmd.FilterSystemMessage;
import com.microchip.mplab.ipecmd.errorlog.LoggingOutputStream;
import com.microchip.mplab.ipecmd.errorlog.StdOutErrLevel;

import java.io.PrintStream;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class SharedData {
    private boolean quitModeFlag = false;
    private Properties userPeroperties = null;
    private ResourceBundle bundle = null;
    private static SharedData ref;

    /**
     * Resetting the LogManager removes the existing root handlers, including the console one.
     * After System.err is replaced, stderr text reaches only the rotating "log" file: up to 10000
     * bytes, 3 files, appending. If that file cannot be created, the error is swallowed and stderr
     * output goes nowhere.
     */
    public void setSystemErrorFilter() {
        LogManager logManager = LogManager.getLogManager();
        logManager.reset();

        try {
            Handler fileHandler = new FileHandler("log", 10000, 3, true);
            fileHandler.setFormatter(new SimpleFormatter());
            Logger.getLogger("").addHandler(fileHandler);

        } catch (Exception e) {
        }

        PrintStream stderr = System.err;
        Logger logger = Logger.getLogger("stderr");
        LoggingOutputStream los = new LoggingOutputStream(logger, StdOutErrLevel.STDERR);
        System.setErr(new PrintStream(los, true));
    }

    /**
     * Each call wraps whatever System.out currently is, so calling it twice stacks two filters.
     */
    public void setSystemOutFilter() {
        PrintStream origOut = System.out;
        PrintStream interceptor = new FilterSystemMessage(origOut);
        System.setOut(interceptor);
    }

    public void setQuitMode(boolean flag) {
        quitModeFlag = flag;
    }

    /**
     * In quiet mode the message is suppressed, but the JVM still exits with errorCode.
     */
    public void quitAndSendErrorCode(String msg, int errorCode) {
        IPEPrint(msg);
        System.exit(errorCode);
    }

    /**
     * Adds the "IPE:" prefix but no newline, so callers must supply their own line endings.
     */
    public void IPEPrint(String msg) {
        if (!quitModeFlag) {
            System.out.print("IPE:" + msg);
        }
    }

    /**
     * Unlike IPEPrint, this adds no prefix and appends a newline.
     */
    public void getPropertyInfo(String msg) {
        if (!quitModeFlag) {
            System.out.println(msg);
        }
    }

    /**
     * Returns true only when the lookup finds a device. A null result and a DeviceSupportException
     * both give false.
     */
    public boolean verifyDeviceName(String deviceName) {
        boolean retVal = false;
        try {
            DeviceSupport devSupport = DeviceSupport.getInstance();
            DeviceSupport.Device dv = devSupport.getDeviceFromDeviceName(deviceName);

            if (dv == null) {
                retVal = false;
            } else {
                retVal = true;
            }
        } catch (DeviceSupportException ex) {
            retVal = false;
        }

        return retVal;
    }

    /**
     * Accepts only values within the int range, so "4294967296" gives false. A null argument makes
     * parseInt throw NumberFormatException, which also gives false.
     */
    public boolean isNumeric(String text) {
        try {
            int d = Integer.parseInt(text);
        } catch (NumberFormatException nfe) {
            return false;
        }

        return true;

    }

    public boolean isDouble(String text) {
        try {
            Double dv = Double.parseDouble(text);
        } catch (NumberFormatException nfe) {
            return false;
        }

        return true;

    }

    /**
     * Returns false only when no Properties object exists. The constructor always creates one.
     */
    public boolean setUserParameters(String key, String value) {
        if (userPeroperties != null) {
            userPeroperties.setProperty(key, value);
            return true;
        }

        return false;
    }

    public Properties getUserParameters() {
        return userPeroperties;
    }

    /**
     * "0x1F" goes through Long.decode and "1F" is parsed as base 16, and both give 31. Bad input
     * such as "zz", or null, gives -1, so -1 also means failure.
     */
    public long hexToDecimal(String hexString) {
        long retVal = -1;
        try {
            if (hexString.startsWith("0x") || hexString.startsWith("0X")) {
                retVal = Long.decode(hexString).longValue();
            } else {
                retVal = Long.valueOf(hexString, 16).longValue();
            }

        } catch (Exception e) {
            retVal = -1;
        }

        return retVal;
    }

    /**
     * ResourceBundle.getString throws MissingResourceException for an unknown key.
     */
    public String getStringFromBundle(String keyName) {
        String retVal = null;

        retVal = bundle.getString(keyName);

        return retVal;
    }

    public void printScreen(String keyName) {
        String retVal = null;

        retVal = bundle.getString(keyName);

        IPEPrint(retVal);
    }

    /**
     * Takes the text after the last dot, so "a.tar.gz" gives "gz". A path with no dot gives null.
     */
    public String getExtention(String fullPath) {

        if (fullPath.contains(".")) {
            int dot = fullPath.lastIndexOf(".");
            return fullPath.substring(dot + 1);
        }

        return null;
    }

    /**
     * Keeps the text before the last dot, so "a.tar.gz" gives "a.tar". A name with no dot gives
     * null.
     */
    public String getFileNameOnly(String fileNameOnly) {
        if (fileNameOnly.contains(".")) {
            int dot = fileNameOnly.lastIndexOf(".");
            return fileNameOnly.substring(0, dot);
        }

        return null;
    }

    public String getVersion() {
        return getStringFromBundle("IPECMD.VERSION");
    }

    /**
     * Loads the bundle for the default locale. If the bundle is missing, the first
     * getSingletonObject call fails.
     */
    private SharedData() {
        userPeroperties = new Properties();
        bundle = java.util.ResourceBundle
                .getBundle("com.microchip.mplab.ipecmd.common.ipeproperty");
    }

    /**
     * Creates the instance on the first call, and every later call returns that same object.
     */
    public static SharedData getSingletonObject() {
        if (ref == null)
            // it's ok, we can call this constructor
            ref = new SharedData();
        return ref;
    }

    /**
     * Throwing here stops the singleton from being duplicated through clone.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

}
