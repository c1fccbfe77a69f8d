/*
 * Detects the XC8 compiler version by running the compiler with "--ver" and matching its output.
 * On any failure it logs the problem and returns an empty string.
 */
package com.microchip.mplab.nbide.toolchainXC8;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.nbide.embedded.api.LanguageToolSupport;
import com.microchip.mplab.nbide.embedded.spi.VersionProvider;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.regex.Matcher;

import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = VersionProvider.class)
public class XC8VersionProvider implements VersionProvider {
    @Override
    public String getVersion(String path) {
        String ret ="";
        if (path != null && !path.isEmpty()) {
            String pathToCompiler = path;
            String lowerPath = path.toLowerCase();
            // The path may name the compiler itself or its directory. A path not ending in "xc8"
            // or "xc8.exe", compared case-insensitively, is treated as the bin directory and gets
            // "xc8" appended.
            if (!lowerPath.endsWith("xc8") && !lowerPath.endsWith("xc8.exe")) {
                pathToCompiler += File.separator + "xc8";
            }
            try {
                // Group 1 captures the digits and dots after a V or v that follows "Microchip".
                // For example, output containing "Microchip" and later "V1.34" returns "1.34".
                Matcher m = LanguageToolSupport.findInOutput(pathToCompiler, new String[]{"--ver"}, "Microchip.+[Vv]([\\d\\.]+)", true, false);
                if (m == null) {
                    MPLABLogger.mplog.log(Level.SEVERE, "XC8VersionProvider::getXC8Version, could not detect toolchain version for: {0}", pathToCompiler);
                } else {
                    ret = m.group(1);
                }
            } catch (IOException ex) {
                MPLABLogger.mplog.log(Level.SEVERE, "XC8VersionProvider::getXC8Version, could not detect toolchain version for: " + pathToCompiler, ex);
            }
        } else {
            MPLABLogger.mplog.log(Level.SEVERE, "XC8VersionProvider::getXC8Version, no path to the toolchain bin dir provided");
        }
        return ret;
    }
}
