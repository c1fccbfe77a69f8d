/*
 * Answers option queries for the XC8 toolchain. Only the preferred license is supported, and it is
 * read from the HI-TECH-COMP operation-mode option.
 */
package com.microchip.mplab.nbide.toolchainXC8;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.nbide.embedded.makeproject.EmbeddedProjectSupport;
import com.microchip.mplab.nbide.embedded.spi.IOptionValueProvider;

import java.util.logging.Level;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;

public class XC8OptionValueProvider implements IOptionValueProvider {

    @Override
    public String getValueOf(OptionIdentifier optionId, Project project, ProjectConfiguration projectConf) {
        String ret = null;
        if (OptionIdentifier.PREFERRED_LICENSE == optionId) {
            ret = EmbeddedProjectSupport.getSynthesizedOption(project, projectConf, "HI-TECH-COMP", "operation-mode", null);
            // A missing operation-mode value is logged and reported as "free", so this branch
            // never returns null.
            if (null == ret) {
                MPLABLogger.mplog.log(Level.SEVERE,
                    "XC8OptionValueProvider::getValueOf, can't determine the option value: [" + "HI-TECH-COMP" + "/" + "operation-mode" + "].");
                ret = "free";
            }
           return ret;
        }
        // Any other identifier, including null, throws UnsupportedOperationException instead of
        // returning a value.
        throw new UnsupportedOperationException("unknown option name: " + optionId);
    }
}
