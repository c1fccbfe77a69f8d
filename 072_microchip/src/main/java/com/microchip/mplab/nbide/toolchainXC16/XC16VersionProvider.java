/*
 * Reads the XC16 compiler version by running the compiler with --version and taking the number
 * after "XC16, Microchip V" from its output. The given path may name the bin directory, the
 * archiver tool or the gcc tool; it is first turned into a path to the gcc tool. An empty string
 * is returned, with an error logged, when no path is given, no match is found or the run fails.
 */
package com.microchip.mplab.nbide.toolchainXC16;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.nbide.embedded.api.LanguageToolSupport;
import com.microchip.mplab.nbide.embedded.spi.VersionProvider;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.regex.Matcher;

public class XC16VersionProvider implements VersionProvider{

    @Override
    public String getVersion(String path) {
        String ret = "";
        String pathToCompiler;

        if(path!=null && !path.isEmpty()) {
            pathToCompiler = path;
            String s = path.toLowerCase();
            //remove tool if the path to one was given instead of a path containing several tools
            if (s.endsWith("xc16-ar") || s.endsWith("xc16-ar.exe")) {
                // Cuts off the archiver name so the gcc tool name can be appended to the remaining
                // directory.
                int ndx = s.lastIndexOf("xc16-ar");
                s = s.substring(0, ndx);
                pathToCompiler = pathToCompiler.substring(0, ndx);
            }

            // A directory such as "/opt/xc16/bin" becomes "/opt/xc16/bin/xc16-gcc".
            if (!s.endsWith("xc16-gcc") && !s.endsWith("xc16-gcc.exe")) {
                //add tool to path to execute
                pathToCompiler = pathToCompiler + File.separator + "xc16-gcc";
            }

            try {
                java.util.regex.Matcher m = LanguageToolSupport.findInOutput(pathToCompiler, new String[]{"--version"}, "XC16,\\s+Microchip\\s+[Vv]([\\d\\._]+)",true,false);
                if(m==null) {
                     MPLABLogger.mplog.log(Level.SEVERE, "XC16VersionProvider::getXC16Version, could not detect toolchain version for: {0}", pathToCompiler);
                } else {
                    // A captured "1_70" becomes "1.70".
                    ret = m.group(1);
                    //needs to return a string with dots, not underscores
                    ret = ret.replace("_", ".");
                }
            } catch (IOException ex) {
                MPLABLogger.mplog.log(Level.SEVERE, "XC16VersionProvider::getXC16Version, could not detect toolchain version for: " + pathToCompiler, ex);
            }
        } else {
            MPLABLogger.mplog.log(Level.SEVERE, "XC16VersionProvider::getXC16Version, no path to the toolchain bin dir provided");
        }
        return ret;
    }
}
