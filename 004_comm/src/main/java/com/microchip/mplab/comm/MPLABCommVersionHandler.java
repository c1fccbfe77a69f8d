package com.microchip.mplab.comm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * This class handles the queries of different versions from MPLABComm, the
 * native libraries (C+, DLLs, SOs, or DYLIBs) and allows for missing ones, etc.
 * All Service Provider libraries can call @code{getServiceProviderLibraryWorkingVersion} to tell
 * the MPLABCommManager that MPLAB X must match certain versions to load the
 * native library connected to the Service Provider library.
 * <p>
 * The release process of MPLABComm is detailed separate from the rest of MPLAB
 * X.  This is done to show which versions of various pieces are:
 * <ul>
 * <li>released to manufacturing
 * <li>under development
 * <li>behind actual visual Service Provider Listings 
 * <li>behind Service Provider logs, etc.
 * </ul>
 * <p>
 * Note that when a version update is done, every native library or MPLABComm
 * version must be updated.
 */
public class MPLABCommVersionHandler {
    /**
     * These selectors are the accessType values understood by
     * getServiceProviderLibraryWorkingVersion; they match the MPLABCOMM_*_VERSION numbers in
     * MPLABCommVersionInterface.
     */
    public static final int MPLABCOMM_GET_VERSION = 0;
    public static final int MPLABCOMM_GET_USB_VERSION = 1;
    public static final int MPLABCOMM_GET_SERIAL_VERSION = 2;
    public static final int MPLABCOMM_GET_REMOTE_USB_VERSION = 3;
    public static final int MPLABCOMM_GET_SOCKET_VERSION = 4;
    public static final int MPLABCOMM_GET_ETHERNET_VERSION = 5;
    
    /**
     * MPLABCOMM_OS_CURRENT is not a real platform: each version lookup replaces it with the result
     * of findOSType before choosing a value.
     */
    public static final int MPLABCOMM_OS_UNRECOGNIZED = -2;
    public static final int MPLABCOMM_OS_CURRENT = -1;
    public static final int MPLABCOMM_OS_WINDOWS = 0;
    public static final int MPLABCOMM_OS_LINUX = 1;
    public static final int MPLABCOMM_OS_OSX = 2;
    public static final int MPLABCOMM_OS_RASPBERRYPI = 3;

    
    /**
     * Publicly available MPLABComm version.  This is the core version.
     * Service Provider versions and updates can change without changing the core version.
     */
    private static final String cMPLABCommVersion = "3.54.00";
    
    /**
     * These are the native USB library versions that match each platform;
     * getServiceProviderLibraryWorkingVersionList reads only the major and minor parts, so each
     * value needs at least two dot-separated integers.
     */
    private static final String cMPLABCommUSBDLLWindows = "3.50"; 
    private static final String cMPLABCommUSBDLLLinux = "3.50";
    private static final String cMPLABCommUSBDLLOSX = "3.50";
    private static final String cMPLABCommUSBDLLRPI = "3.33";
    
    private static final String cMPLABCommRemoteUSBDLLWindows = "3.50";
    private static final String cMPLABCommRemoteUSBDLLLinux = "3.50";
    private static final String cMPLABCommRemoteUSBDLLOSX = "3.50";
    private static final String cMPLABCommRemoteUSBDLLRPI = "3.33";
    
    private static final String cMPLABCommSerialDLLWindows = "3.18";
    private static final String cMPLABCommSerialDLLLinux = "3.18";
    private static final String cMPLABCommSerialDLLOSX = "3.18";
    /**
     * A value of "0.0" is the same string the version lookups return for an unrecognized OS.
     */
    private static final String cMPLABCommSerialDLLRPI = "0.0";
    
    private static final String cMPLABCommSocketDLLWindows = "3.21";
    private static final String cMPLABCommSocketDLLLinux = "3.21";
    private static final String cMPLABCommSocketDLLOSX = "3.21";
    private static final String cMPLABCommSocketDLLRPI = "0.0";
    
    private static final String cMPLABCommEthernetDLLWindows = "1.00";
    private static final String cMPLABCommEthernetDLLLinux = "1.00";
    private static final String cMPLABCommEthernetDLLOSX = "1.00";
    private static final String cMPLABCommEthernetDLLRPI = "0.0";

    /**
     * Get the current working version of MPLABComm.
     * @return string of format [major].[minor].[release]
     */
    public static String getMPLABCommVersion() {
        // substring(0) returns a string equal to the constant, so callers only ever see the
        // literal's value.
        return cMPLABCommVersion.substring(0);
    }

    /**
     * Safe to call this with null or an unrecognized accessType - no protection
     * because it's only used internally.
     * @param accessType what type of return is desired.  By default, MPLABComm code itself is
     *        used  as the source, not a Service Provider library.
     * @param osType sets to current OS or allows for quering for a different OS
     * @return '[major].[minor].[release]' string corresponding to the request or
     *         null if the accessType parameter is not recognized.
     */
    public static String getServiceProviderLibraryWorkingVersion(int accessType, int osType) {
        // An accessType not handled by the switch leaves this null, and null is what the method
        // returns.
        String verStr = null;
        
        switch (accessType) {
            case MPLABCOMM_GET_VERSION:
                verStr = cMPLABCommVersion.substring(0);
                break;
            case MPLABCOMM_GET_USB_VERSION:
                verStr = getUSBVersion(osType);
                break;
            case MPLABCOMM_GET_SERIAL_VERSION:
                verStr = getSerialVersion(osType);
                break;
            case MPLABCOMM_GET_REMOTE_USB_VERSION:
                verStr = getRemoteUSBVersion(osType);
                break;
            case MPLABCOMM_GET_SOCKET_VERSION:
                verStr = getSocketVersion(osType);
                break;
            case MPLABCOMM_GET_ETHERNET_VERSION:
                verStr = getEthernetVersion(osType);
                break;
            default:
                break;
        }
        
        return verStr;
    }

    /**
     * Return the supported version of the service providers as a list of integers.
     * If trying to get version information for MPLABComm itself, then a third item is
     * set in the returned list.
     * @param accessType which version of MPLABComm is desired
     * @param osType what operating system environment is being queried
     * @return list of the version with either 2 or 3 elements depending on if the
     *         MPLABComm major version is desired
     */
    public static ArrayList<Integer> getServiceProviderLibraryWorkingVersionList(int accessType, int osType) {
        // The returned string is split on dots, so "3.54.00" becomes [3, 54, 0] and "3.50" becomes
        // [3, 50].
        String verStr = getServiceProviderLibraryWorkingVersion(accessType, osType);
        ArrayList<Integer> verList = new ArrayList<>();
        
        String[] vs = verStr.split("\\.");
        int v = Integer.parseInt(vs[0]);
        verList.add(v);
        v = Integer.parseInt(vs[1]);
        verList.add(v);
        
        // Only the core MPLABComm version has a third, release part; the service provider versions
        // have just two parts.
        if (accessType == MPLABCOMM_GET_VERSION) {
            v = Integer.parseInt(vs[2]);
            verList.add(v);
        }
        
        return verList;
    }
    
    /**
     * Get the extended USB version.  This allows for specific versions of a 
     * manufacturing version, or specific internal version of the native USB library.
     * Do not use the extended version for detection of changes or use / non-use 
     * of a particular version specifier.  Only use for logging information or 
     * help tech support when they call about working vs. non-working MPLAB X 
     * installations.
     * @param access interface used to query the extended version
     * @param osType operating system to query for, or MPLABCOMM_OS_CURRENT
     * @return extended version string, or an empty string if not available
     */
    public static String getExtendedUSBVersion (MPLABCommUSBAccessInterface3 access, int osType) {
        String verStr = "";
        
        try {
            // MPLABCOMM_OS_CURRENT is first replaced with the detected OS so that the Windows
            // check compares against a real platform.
            int ost = osType;
            if (ost == MPLABCOMM_OS_CURRENT) {
                ost = MPLABCommVersionHandler.findOSType();
            }
            
            // The extended version is read only on Windows; on every other OS the method returns
            // the empty string.
            if (ost == MPLABCOMM_OS_WINDOWS) {
                verStr = access.USB_GetExtendedVersion();
            }
        } catch (Exception xe) {
            // catch all necessary to allow MPLABComm to work
        }
        
        return verStr;
    }

    private static String getUSBVersion (int osType) {
        String verStr = null;
        
        int ost = osType;
        if (ost == MPLABCOMM_OS_CURRENT) {
            ost = MPLABCommVersionHandler.findOSType();
        }
        // Any OS value not listed here, including MPLABCOMM_OS_UNRECOGNIZED, returns "0.0".
        switch (ost) {
            case MPLABCOMM_OS_WINDOWS:
                verStr = cMPLABCommUSBDLLWindows.substring(0);
                break;
            case MPLABCOMM_OS_LINUX:
                verStr = cMPLABCommUSBDLLLinux.substring(0);
                break;
            case MPLABCOMM_OS_OSX:
                verStr = cMPLABCommUSBDLLOSX.substring(0);
                break;
            case MPLABCOMM_OS_RASPBERRYPI:
                verStr = cMPLABCommUSBDLLRPI.substring(0);
                break;
            case MPLABCOMM_OS_UNRECOGNIZED:
                // fall through
            default:
                verStr = "0.0".substring(0);
                break;
        }
        
        return verStr;
    }

    private static String getSerialVersion (int osType) {
        String verStr = null;
        
        int ost = osType;
        if (ost == MPLABCOMM_OS_CURRENT) {
            ost = MPLABCommVersionHandler.findOSType();
        }
        switch (ost) {
            case MPLABCOMM_OS_WINDOWS:
                verStr = cMPLABCommSerialDLLWindows.substring(0);
                break;
            case MPLABCOMM_OS_LINUX:
                verStr = cMPLABCommSerialDLLLinux.substring(0);
                break;
            case MPLABCOMM_OS_OSX:
                verStr = cMPLABCommSerialDLLOSX.substring(0);
                break;
            case MPLABCOMM_OS_RASPBERRYPI:
                verStr = cMPLABCommSerialDLLRPI.substring(0);
                break;
            case MPLABCOMM_OS_UNRECOGNIZED:
                // fall through
            default:
                verStr = "0.0".substring(0);
                break;
        }
        
        return verStr;
    }

    private static String getRemoteUSBVersion (int osType) {
        String verStr = null;
        
        int ost = osType;
        if (ost == MPLABCOMM_OS_CURRENT) {
            ost = MPLABCommVersionHandler.findOSType();
        }
        switch (ost) {
            case MPLABCOMM_OS_WINDOWS:
                verStr = cMPLABCommRemoteUSBDLLWindows.substring(0);
                break;
            case MPLABCOMM_OS_LINUX:
                verStr = cMPLABCommRemoteUSBDLLLinux.substring(0);
                break;
            case MPLABCOMM_OS_OSX:
                verStr = cMPLABCommRemoteUSBDLLOSX.substring(0);
                break;
            case MPLABCOMM_OS_RASPBERRYPI:
                verStr = cMPLABCommRemoteUSBDLLRPI.substring(0);
                break;
            case MPLABCOMM_OS_UNRECOGNIZED:
                // fall through
            default:
                verStr = "0.0".substring(0);
                break;
                
        }
        
        return verStr;
    }

    private static String getSocketVersion (int osType) {
        String verStr = null;
        
        int ost = osType;
        if (ost == MPLABCOMM_OS_CURRENT) {
            ost = MPLABCommVersionHandler.findOSType();
        }
        switch (ost) {
            case MPLABCOMM_OS_WINDOWS:
                verStr = cMPLABCommSocketDLLWindows.substring(0);
                break;
            case MPLABCOMM_OS_LINUX:
                verStr = cMPLABCommSocketDLLLinux.substring(0);
                break;
            case MPLABCOMM_OS_OSX:
                verStr = cMPLABCommSocketDLLOSX.substring(0);
                break;
            case MPLABCOMM_OS_RASPBERRYPI:
                verStr = cMPLABCommSocketDLLRPI.substring(0);
                break;
            case MPLABCOMM_OS_UNRECOGNIZED:
                // fall through
            default:
                verStr = "0.0".substring(0);
                break;
        }
        
        return verStr;
    }

    private static String getEthernetVersion (int osType) {
        String verStr = null;
        
        int ost = osType;
        if (ost == MPLABCOMM_OS_CURRENT) {
            ost = MPLABCommVersionHandler.findOSType();
        }
        switch (ost) {
            case MPLABCOMM_OS_WINDOWS:
                verStr = cMPLABCommEthernetDLLWindows.substring(0);
                break;
            case MPLABCOMM_OS_LINUX:
                verStr = cMPLABCommEthernetDLLLinux.substring(0);
                break;
            case MPLABCOMM_OS_OSX:
                verStr = cMPLABCommEthernetDLLOSX.substring(0);
                break;
            case MPLABCOMM_OS_RASPBERRYPI:
                verStr = cMPLABCommEthernetDLLRPI.substring(0);
                break;
            case MPLABCOMM_OS_UNRECOGNIZED:
                // fall through
            default:
                verStr = "0.0".substring(0);
                break;
        }
        
        return verStr;
    }

    // only valid check for this is making sure Windows is 'best', otherwise
    // assume the Posix link
    public static int findOSType() {
        String os;
        boolean ispi;
        File file;
        FileInputStream fis;
        BufferedReader br;
        String fstr;
        int curOS = MPLABCOMM_OS_UNRECOGNIZED;
        
        // "win" is checked first. Any name containing "linux" counts as Linux, and "mac" is
        // checked only after the other two.
        os = System.getProperty("os.name").toLowerCase();
        if (os.contains("win")) {
            curOS = MPLABCOMM_OS_WINDOWS;
        } else if (os.contains("linux")) {
            ispi = false;
            // Raspberry Pi detection reads /etc/os-release. If the file is missing or cannot be
            // read, the catch below leaves ispi false, so the result is plain Linux.
            try {
                // These are how the PI is recognized -
                // NAME="Raspbian GNU/Linux 7 (wheezy)"
                // PRETTY_NAME="Raspbian GNU/Linux 7 (wheezy)" OR
                // PRETTY_NAME="Raspbian GNU/Linux 8 (jessie)"
                file = new File("/etc", "os-release");
                fis = new FileInputStream(file);
                br = new BufferedReader(new InputStreamReader(fis));

                while ((fstr = br.readLine()) != null) {
                    fstr = fstr.toLowerCase();
                    // The first pass accepts any line that mentions both "rasp" and "name", which
                    // covers both NAME and PRETTY_NAME.
                    if (fstr.contains("rasp") && fstr.contains("name")) {
                        ispi = true;
                        break;
                    }
                }
                
                br.close();
                fis.close();
                
                // The second pass is looser: it accepts "rasp" on PRETTY_NAME, ID or HOME_URL
                // lines. It runs only when the first pass found nothing.
                if (!ispi) {
                    // don't partially check if it's still not a Raspberry PI
                    file = new File("/etc", "os-release");
                    fis = new FileInputStream(file);
                    br = new BufferedReader(new InputStreamReader(fis));

                    while ((fstr = br.readLine()) != null) {
                        fstr = fstr.toLowerCase();
                        if (fstr.contains("rasp")) {
                            if (fstr.contains("pretty_name") || fstr.contains("id") ||
                                fstr.contains("home_url")) {
                                ispi = true;
                                break;
                            }
                        }
                    }
                    
                    br.close();
                    fis.close();
                }
                
            } catch (Exception e) {
                
            }
            
            if (ispi) {
                curOS = MPLABCOMM_OS_RASPBERRYPI;
            } else {
                curOS = MPLABCOMM_OS_LINUX;
            }
        } else if (os.contains("mac")) {
            curOS = MPLABCOMM_OS_OSX;
        }
        return curOS;
    }

}
