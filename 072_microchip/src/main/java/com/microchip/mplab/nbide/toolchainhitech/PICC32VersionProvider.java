/*
 * Reports the installed PICC32 compiler version by running the picc32 executable with --ver and
 * extracting the version token from its output. A null or empty path, no match, or an IOException
 * yields an empty string.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.mplab.nbide.embedded.api.LanguageToolSupport;
import com.microchip.mplab.nbide.embedded.spi.VersionProvider;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;

public class PICC32VersionProvider implements VersionProvider {

    public String getVersion(String pathToBin) {
        VersionProvider piccVersionProvider = new PICC32Impl();
        // The bin folder path is joined with the executable name, so "/opt/picc32/bin" gives
        // "/opt/picc32/bin/picc32" on Unix.
        return piccVersionProvider.getVersion(pathToBin + File.separator + "picc32"); // NOI18N
    }

    public static class PICC32Impl implements VersionProvider {

        public String getVersion(String pathToPIC32CompletePath) {
            String version = null;
            try {
                if (pathToPIC32CompletePath == null  || pathToPIC32CompletePath.length() == 0) {
                    return "";
                }
                // The pattern takes a V or v followed by digits and dots plus optional letters, so
                // "V9.83" yields "9.83". A second call, differing only in the fourth argument,
                // runs if this one finds nothing.
                Matcher m = LanguageToolSupport.findInOutput(pathToPIC32CompletePath, new String[]{"--ver"}, "\\b[Vv]([\\d.]+[\\w\\d]*)\\b", true, false); // NOI18N
                if (m == null) {
                    m = LanguageToolSupport.findInOutput(pathToPIC32CompletePath, new String[]{"--ver"}, "\\b[Vv]([\\d.]+[\\w\\d]*)\\b", false, false); // NOI18N
                }
                if (m == null) {
                    return "";
                } else {
                    version = m.group(1);
                    return version;
                }
            } catch (IOException ioe) {
                return "";
            }
        }
    }

}
