/*
 * Picks the output file extension: "hex" for non-debug builds and "cof" for debug builds, whatever
 * the project or configuration.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.mplab.nbide.embedded.spi.FilenameSuffixProvider;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;

public class HiTechOutputFilenameSuffixProvider implements FilenameSuffixProvider {
    public String getFilenameSuffix(final Project project, final ProjectConfiguration projectConf, final boolean isDebug) {
        String res;
        if (!isDebug) {
            res = "hex";
        } else {
            res = "cof";
        }
        return res;
    }
}
