/*
 * Reports the installed compiler version by probing the pic32-gcc executable in a given directory.
 * The outer provider only builds the executable path, and C32Impl does the probing with --version.
 * It returns the captured dotted number, or an empty string for an empty path, no match or an
 * IOException.
 */
package com.microchip.mplab.nbide.toolchainC32;

import com.microchip.mplab.nbide.embedded.api.LanguageToolSupport;
import com.microchip.mplab.nbide.embedded.spi.VersionProvider;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;

public class C32VersionProvider implements VersionProvider {

    @Override
    public String getVersion(String directory) {
        return new C32Impl().getVersion(directory + File.separator + "pic32-gcc");
    }

    public static class C32Impl implements VersionProvider {
         
        @Override
        public String getVersion(String path) {
            try {
                if (path == null || path.length() == 0) {
                    return ""; // NOI18N
                }
                // Group 1 captures the digits and dots after a v that follows Microchip, e.g.
                // "Microchip ... v2.01" yields "2.01".
                Matcher m = LanguageToolSupport.findInOutput(path, new String[] { "--version" }, // NOI18N
                        "Microchip.+v([\\d\\.]+)", true, false); // NOI18N
                if (m == null) {
                    return ""; // NOI18N
                }
                return m.group(1);
            } catch (IOException ex) {
                return ""; // NOI18N
            }
        }
        
    }
}
