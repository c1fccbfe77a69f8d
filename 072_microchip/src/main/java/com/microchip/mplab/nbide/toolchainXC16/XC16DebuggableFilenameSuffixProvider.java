/*
 * Picks the suffix of the debuggable output file from the synthesized "output-file-format" option
 * of the "C30Global" tool. The result is "cof" when that value equals "coff", and "elf" for any
 * other value or when the option is unset.
 */
package com.microchip.mplab.nbide.toolchainXC16;

import com.microchip.mplab.nbide.embedded.makeproject.EmbeddedProjectSupport;
import com.microchip.mplab.nbide.embedded.spi.FilenameSuffixProvider;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;

public class XC16DebuggableFilenameSuffixProvider implements FilenameSuffixProvider {

    /**
     * The debug flag is ignored here, so debug and release builds get the same suffix.
     */
    @Override
    public String getFilenameSuffix(Project project, ProjectConfiguration projectConf, boolean isDebug) {
        return get(project, projectConf);
    }

    public static String get(Project project, final ProjectConfiguration projectConf) {
        String ret;
        String optionValue = EmbeddedProjectSupport.getSynthesizedOption(project, projectConf, "C30Global", "output-file-format", null);
        if (optionValue != null && optionValue.equals("coff")) {
            ret = "cof";
        } else {
            ret = "elf";
        }
        return ret;
    }
}
