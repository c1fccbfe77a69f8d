/*
 * Chooses the build output's file extension from the debug flag alone: hex for non-debug builds,
 * elf for debug builds; the project and configuration are ignored.
 */
package com.microchip.mplab.nbide.toolchainC32;

import com.microchip.mplab.nbide.embedded.spi.FilenameSuffixProvider;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;

public class C32OutputFilenameSuffixProvider implements FilenameSuffixProvider{

    @Override
    public String getFilenameSuffix(Project project, ProjectConfiguration projectConf, boolean isDebug) {
        if (!isDebug) {
            return "hex";
        } else {            
            return "elf";
        }
    }
    
}
