package com.microchip.mplab.nbide.embedded.spi;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;

/**
 * Answers the value of a toolchain-wide option of a configuration; null when the toolchain has
 * none.
 */
public interface IOptionValueProvider {

    enum OptionIdentifier {
        /** the licence level the configuration asks for */
        PREFERRED_LICENSE
    }

    /**
     * Asked per configuration, so two configurations of one project can give different values.
     */
    String getValueOf(OptionIdentifier optionId, Project project, ProjectConfiguration projectConf);
}
