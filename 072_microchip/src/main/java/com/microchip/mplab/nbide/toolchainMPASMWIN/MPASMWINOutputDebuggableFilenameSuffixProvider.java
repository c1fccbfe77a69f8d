/*
 * Gives the debuggable output file suffix for a project: hex for SEE or HCS devices and cof
 * otherwise, whatever the debug flag.
 */
package com.microchip.mplab.nbide.toolchainMPASMWIN;

import com.microchip.mplab.nbide.embedded.spi.FilenameSuffixProvider;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;

public class MPASMWINOutputDebuggableFilenameSuffixProvider implements FilenameSuffixProvider {

    private CommonPropertiesGetter propGetter;

    @Override
    public String getFilenameSuffix(Project project, ProjectConfiguration projectConf, boolean isDebug) {
        // SEE
        propGetter = new CommonPropertiesGetter(project);
        if (propGetter.isSeeType()) {
            return "hex";
        }
        return "cof";
    }
}
