/*
 * Chooses the debuggable image suffix from the project's C30Global output-file-format option. The
 * debug flag is ignored, and the static get is shared with the output-suffix provider.
 */
package com.microchip.mplab.nbide.toolchainC30;

import com.microchip.mplab.nbide.embedded.makeproject.EmbeddedProjectSupport;
import com.microchip.mplab.nbide.embedded.spi.FilenameSuffixProvider;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;

public class C30DebuggableFilenameSuffixProvider implements FilenameSuffixProvider {

    @Override
    public String getFilenameSuffix(Project project, ProjectConfiguration projectConf, boolean isDebug) {
        return get(project, projectConf);
    }

    public static String get(Project project, ProjectConfiguration projectConf) {
        String optionValue = EmbeddedProjectSupport.getSynthesizedOption(project, projectConf, "C30Global", "output-file-format", null);
        // Only the exact value coff selects cof; null, an absent option or any other value gives
        // elf.
        if (optionValue != null && optionValue.equals("coff")) {
            return "cof"; // NOI18N
        }
        return "elf"; // NOI18N
    }
    
}
