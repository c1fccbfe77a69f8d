/*
 * Reads fields from the tool strings the comm provider reports; a string splits on ":=" into
 * fields that each start with a tag such as <vid> or <sn>. Each getter takes the first field
 * containing its tag and cuts off a fixed tag length, so the tag must open the field.
 */
package com.microchip.mplab.mdbcore.platformtool.util;

import java.util.ResourceBundle;

public class PlatformMPLABCommStringParser {
    private static final String PMSP_BUNDLE = "com/microchip/mplab/mdbcore/platformtool/Bundle";
    
    public static String[] splitFields(String s) {
        return s.split(":=");
    }
    public static String getSerialNumber(String[] fields) {
        String sn = null;
        for (String s : fields) {
            if (s.contains("<sn>")) {
                sn = s.substring(4); 
                break;
            }
        }
        // When there is no <sn> field, or its value is empty or exactly "?", a localized
        // placeholder naming the VID and PID is returned instead, so callers always get text.
        if (sn==null || "".equals(sn) || "?".equals(sn)) {
        	sn = String.format("%s (VID %s, PID %s)",
        			ResourceBundle.getBundle(PMSP_BUNDLE).getString("NO-SERIAL-NUMBER-PROVIDED"),
        			getVid(fields),
        			getPid(fields)
        		);
        }
        return sn;
    }
    
    /**
     * An absent field gives an empty string here and in getPid, but null from the driver,
     * manufacturer and product getters.
     */
    public static String getVid(String[] fields) {
        String vid = "";
        for (String s : fields) {
            if (s.contains("<vid>")) {
                vid = s.substring(5); 
                break;
            }
        }
        return vid;
    }

    public static String getPid(String[] fields) {
        String pid = "";
        for (String s : fields) {
            if (s.contains("<pid>")) {
                pid = s.substring(5); 
                break;
            }
        }
        return pid;        
    }
    
    public static boolean isSerialNumberAvailable(String[] fields) {
        boolean result = false;
        for (String s : fields) {
            if (s.contains("<sn>")) {
                String sn = s.substring(4);
                // Unlike getSerialNumber, any value starting with "?" counts as missing here, so
                // "?123" is reported unavailable even though getSerialNumber returns it as is.
                if (sn==null || sn.isEmpty() || sn.startsWith("?")) {
                    result = false;
                } else {
                    result = true;
                }
                break;
            }
        }
        return result;
    }
    public static String getSerialNumber(String toolString) {
        return getSerialNumber(splitFields(toolString));
    }
    
    /**
     * scan compares this value with x and v, ignoring case.
     */
    public static String getDriverType(String[] fields) {
        String result = null;
        for (String s : fields) {
            if (s.contains("<drv>")) {
                result = s.substring(5);
                break;
            }
        }
        return result;
    }

    public static String getManufacturerString(String toolString) {
        return getManufacturerString(splitFields(toolString));
    }
    private static String getManufacturerString(String[] fields) {
        String result = null;
        for (String s : fields) {
            if (s.contains("<man>")) {
                result = s.substring(5);
                break;
            }
        }
        return result;
    }
    public static String getProductIDString(String toolString) {
        return getProductIDString(splitFields(toolString));
    }
    private static String getProductIDString(String[] fields) {
        String result = null;
        for (String s : fields) {
            if (s.contains("<prod>")) {
                result = s.substring(6);
                break;
            }
        }
        return result;
    }
}
