/*
 * Decides whether a folder holds a HI-TECH PICC install. Null or empty paths and folders
 * containing xc8 are rejected; otherwise every executable listed in the toolchain metadata must be
 * present.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.crownking.mplabinfo.FolderResidenceTester;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchainMeta;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchainMetaManager;

import java.io.File;

public class PICCValidator extends FolderResidenceTester.Default {

    /**
     * Looked up once per validator instance and passed to the inherited file check.
     */
    private LanguageToolchainMeta toolchainMeta = LanguageToolchainMetaManager.getToolchain("hi-tech-picc");
    
    public boolean isMyFolder(String path) {
        boolean retValue = false;
        if (path == null || path.length() == 0) {
            return retValue;
        }
        File xc8 = new File(path + File.separator + "xc8");
        File xc8win = new File(path + File.separator + "xc8.exe");
        // Both names are probed so the xc8 driver is recognised with or without the Windows .exe
        // suffix.
        if ((xc8 != null && xc8.exists()) || (xc8win != null && xc8win.exists())) {
            // A folder containing xc8 is not a HI-TECH PICC folder
            return false;
        }

        return hasAllExecutableFiles(toolchainMeta, path);
    }

}
