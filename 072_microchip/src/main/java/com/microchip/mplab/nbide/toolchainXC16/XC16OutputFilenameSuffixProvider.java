/*
 * Chooses the output file suffix: in debug builds the suffix from
 * XC16DebuggableFilenameSuffixProvider ("cof" or "elf"), otherwise "hex".
 */
package com.microchip.mplab.nbide.toolchainXC16;

import com.microchip.mplab.nbide.embedded.spi.FilenameSuffixProvider;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;

public class XC16OutputFilenameSuffixProvider implements FilenameSuffixProvider {

    @Override
    public String getFilenameSuffix(Project project, ProjectConfiguration projectConf, boolean isDebug) {
        return isDebug ? XC16DebuggableFilenameSuffixProvider.get(project, projectConf) : "hex";
    }
}
