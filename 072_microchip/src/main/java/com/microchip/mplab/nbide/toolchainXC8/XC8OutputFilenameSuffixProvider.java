/*
 * Gives the output file extension: "hex" for non-debug builds, and for debug builds the "cof" or
 * "elf" choice that XC8DebuggableFilenameSuffixProvider makes for the same project and
 * configuration.
 */
package com.microchip.mplab.nbide.toolchainXC8;

import com.microchip.mplab.nbide.embedded.spi.FilenameSuffixProvider;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;

public class XC8OutputFilenameSuffixProvider implements FilenameSuffixProvider {

    @Override
    public String getFilenameSuffix(Project project, ProjectConfiguration projectConf, boolean isDebug) {
        return isDebug ? XC8DebuggableFilenameSuffixProvider.get(project, projectConf) : "hex";
    }
}
