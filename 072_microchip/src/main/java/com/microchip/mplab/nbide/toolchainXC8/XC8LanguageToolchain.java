/*
 * Translates the configuration's platform tool value into the debugger name passed to XC8. It
 * returns null and logs when there is no configuration or tool.
 */
package com.microchip.mplab.nbide.toolchainXC8;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;

import java.util.logging.Level;

/**
 * Maps the selected platform tool to the name used by the XC8 --debugger option.
 */
public class XC8LanguageToolchain {
    
    public static String debugger(MakeConfiguration makeConf) {
        String ret = null;
        // Null is returned only on the else path; XC8CompilerProperties.getDebuggerOption turns
        // that null into an empty option.
        if ((null != makeConf) && (null != makeConf.getPlatformTool())) {
            ret = makeConf.getPlatformTool().getValue();
            // Comparisons are exact and case-sensitive, so "PK3OBPlatformTool" maps to "pickit3".
            // Any value not listed, including a null value, becomes "none".
            if ("RealICEPlatformTool".equals(ret)) {
                ret = "realice";
            } else if ("ICD3PlatformTool".equals(ret)) {
                ret = "icd3";
            } else if ("ICD2PlatformTool".equals(ret)) {
                ret = "icd2";
            } else if ("PICkit3PlatformTool".equals(ret) || "PK3OBPlatformTool".equals(ret) || "PKOBSKDEPlatformTool".equals(ret)) {
                ret = "pickit3";
            } else if ("PICkit2PlatformTool".equals(ret)) {
                ret = "pickit2";
            } else {
                ret = "none";
            }
        } else {
            MPLABLogger.mplog.log(Level.SEVERE, "XC8LanguageToolchain::debugger, could not determine the selected platform tool.");
        }
        return ret;
    }
}
