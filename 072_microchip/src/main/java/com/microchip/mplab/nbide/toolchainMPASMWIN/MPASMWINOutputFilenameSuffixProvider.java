/*
 * Gives the output file suffix: hex for SEE or HCS devices and for non-debug builds, and cof only
 * for debug builds of other devices.
 */
package com.microchip.mplab.nbide.toolchainMPASMWIN;

import com.microchip.mplab.nbide.embedded.spi.FilenameSuffixProvider;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;

public class MPASMWINOutputFilenameSuffixProvider implements FilenameSuffixProvider {

    private CommonPropertiesGetter propGetter;

    @Override
    public String getFilenameSuffix(Project project, ProjectConfiguration projectConf, boolean isDebug) {
        // SEE
        propGetter = new CommonPropertiesGetter(project);
        if (propGetter.isSeeType()) {
            return "hex";
        }
        // Reached only for non-SEE devices, so their release builds get hex.
        if (!isDebug) {
            return "hex";
        }
        return "cof";
    }
}
