/*
 * Decides whether a folder holds a PICC18 STD toolchain. isMyFolder first rejects empty paths and
 * folders that contain an xc8 or xc8.exe file. It then requires the executables of the
 * "hi-tech-picc18-std" toolchain metadata, checked through hasAllExecutableFiles. Finally it runs
 * picc18 --ver and accepts the folder only if the output contains STD as a whole word. Any
 * IOException while probing yields false.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.crownking.mplabinfo.FolderResidenceTester;
import com.microchip.mplab.nbide.embedded.api.LanguageToolSupport;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchainMeta;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchainMetaManager;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;

public class PICC18STDValidator extends FolderResidenceTester.Default {
    /**
     * Looked up once per validator instance and passed to hasAllExecutableFiles for the
     * completeness check.
     */
    LanguageToolchainMeta toolchainMeta = LanguageToolchainMetaManager.getToolchain("hi-tech-picc18-std");

    @Override
    public boolean isMyFolder(String path) {
        boolean retValue = false;
        try {
            if(path == null || path.length() == 0) {
                return retValue;
            }

            File xc8 = new File(path + File.separator + "xc8");
            File xc8Win = new File(path + File.separator + "xc8.exe");
            if( (xc8 != null && xc8.exists()) || (xc8Win != null && xc8Win.exists())  ){
                //This was detected as being an XC8 compiler so ignore it
                return retValue;
            }
            if(!hasAllExecutableFiles(toolchainMeta, path)){
                return retValue;
            }

            StringBuilder executablePath = new StringBuilder(path);
            // Adds a separator only when one is missing, so "dir" and "dir/" both become
            // "dir/picc18".
            if(!path.endsWith(File.separator)) {
                executablePath.append(File.separator);
            }
            executablePath.append("picc18");
            path = executablePath.toString();

            // If the first search finds nothing, the output is searched again with the fourth
            // argument false. The regex needs STD as a whole word, so STD inside a longer word
            // does not count.
            Matcher m = LanguageToolSupport.findInOutput(path, new String[]{ "--ver"}, "\\bSTD\\b", true, false);
            if (m == null)
               m = LanguageToolSupport.findInOutput(path, new String[]{ "--ver"}, "\\bSTD\\b", false, false);
            if(m != null && m.group(0).contains("STD")) {
                retValue = true;
            }
        } catch (IOException ex) {

        }
        return retValue;
    }
}
