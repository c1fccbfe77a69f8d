/*
 * Chooses the output file extension from the debug flag alone and ignores the project and
 * configuration arguments.
 */
package com.microchip.mplab.nbide.toolchainASM30;

import com.microchip.mplab.nbide.embedded.spi.FilenameSuffixProvider;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;

public class ASM30OutputFilenameSuffixProvider implements FilenameSuffixProvider {

    @Override
    public String getFilenameSuffix(Project project, ProjectConfiguration projectConf, boolean isDebug) {
        // Non-debug builds get a hex file name and debug builds get an elf one.
        if (!isDebug) {
            return "hex"; //NOI18N
        } else {
            return "elf"; //NOI18N
        }

    }
}
