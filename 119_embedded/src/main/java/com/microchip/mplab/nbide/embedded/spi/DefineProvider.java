package com.microchip.mplab.nbide.embedded.spi;

import java.util.List;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;

/**
 * Preprocessor macros ("NAME" or "NAME=value") defined for one source file of a configuration.
 */
public interface DefineProvider {

    /**
     * itemPath names the source file whose compile these macros apply to.
     */
    List<String> getDefines(Project project, ProjectConfiguration projectConf, String itemPath);
}
