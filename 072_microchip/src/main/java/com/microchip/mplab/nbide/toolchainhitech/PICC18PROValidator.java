/*
 * Recognizes a folder as holding a HI-TECH PICC18 compiler: it rejects empty paths and folders
 * with an xc8 driver, checks that every executable listed in the hi-tech-picc18 toolchain metadata
 * is present, then runs picc18 --ver and accepts output containing the whole word PRO or, failing
 * that, Lite.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.crownking.mplabinfo.FolderResidenceTester;
import com.microchip.mplab.nbide.embedded.api.LanguageToolSupport;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchainMeta;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchainMetaManager;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;

public class PICC18PROValidator extends FolderResidenceTester.Default {

    /**
     * Fetched once in the constructor and reused by every isMyFolder call.
     */
    LanguageToolchainMeta toolchainMeta;
    public PICC18PROValidator() {
        super();
        toolchainMeta = LanguageToolchainMetaManager.getToolchain("hi-tech-picc18");
    }

    /**
     * Determines whether the folder holds a HI-TECH PICC18 compiler (PRO or Lite).
     *
     * @param path
     * @return
     */
    @Override
    public boolean isMyFolder(String path) {
        boolean retValue = false;
        try {
            if (path == null || path.length() == 0) {
                return retValue;
            }

            // a folder containing xc8 is not a PICC18 folder
            File xc8 = new File(path + File.separator + "xc8");
            // Both the plain and .exe names are tested so the xc8 check works on any host.
            File xc8Win = new File(path + File.separator + "xc8.exe");
            if ((xc8 != null && xc8.exists()) || (xc8Win != null && xc8Win.exists())) {
                return retValue;
            }

            // just for speed, go with what we expect to find and continue.
            if (!hasAllExecutableFiles(toolchainMeta, path)) {
                return retValue;
            }

            // Adds a separator only when the path lacks one, e.g. /opt/x/bin becomes
            // /opt/x/bin/picc18.
            StringBuilder executablePath = new StringBuilder(path);
            if (!path.endsWith(File.separator)) {
                executablePath.append(File.separator);
            }
            executablePath.append("picc18");
            path = executablePath.toString();

            // Each word is searched first with the fourth argument true, then with false if
            // nothing matched; Lite is only tried when no PRO match was found.
            Matcher m = LanguageToolSupport.findInOutput(path, new String[] {"--ver"}, "\\bPRO\\b", true, false);
            if (m == null) {
                m = LanguageToolSupport.findInOutput(path, new String[] {"--ver"}, "\\bPRO\\b", false, false);
            }
            if (m != null) {
                if (m.group(0).contains("PRO")) {
                    retValue = true;
                }
            } else {
                m = LanguageToolSupport.findInOutput(path, new String[] {"--ver"}, "\\bLite\\b", true, false);
                if (m == null) {
                    m = LanguageToolSupport.findInOutput(path, new String[] {"--ver"}, "\\bLite\\b", false, false);
                }
                if (m != null) {
                    if (m.group(0).contains("Lite")) {
                        retValue = true;
                    }
                }
            }

        } catch (IOException ex) {
        }
        // Reached with false when any check failed or an IOException was thrown while probing the
        // compiler.
        return retValue;
    }
}
