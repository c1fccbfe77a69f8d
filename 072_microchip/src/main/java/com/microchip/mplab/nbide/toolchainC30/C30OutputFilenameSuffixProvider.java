/*
 * Non-debug builds always get the hex suffix. Debug builds get cof or elf from
 * C30DebuggableFilenameSuffixProvider.get, which reads the output-file-format option.
 */
package com.microchip.mplab.nbide.toolchainC30;

import com.microchip.mplab.nbide.embedded.spi.FilenameSuffixProvider;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;

public class C30OutputFilenameSuffixProvider implements FilenameSuffixProvider {
    
    @Override
    public String getFilenameSuffix(Project project, ProjectConfiguration projectConf, boolean isDebug) {
        if (!isDebug) {
            return "hex"; // NOI18N
        }
        return C30DebuggableFilenameSuffixProvider.get(project, projectConf);
    }
    
}
