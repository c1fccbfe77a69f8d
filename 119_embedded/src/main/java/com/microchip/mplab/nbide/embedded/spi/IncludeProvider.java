package com.microchip.mplab.nbide.embedded.spi;

import java.util.List;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;

/**
 * Include directories a compiler searches for one source file of a configuration.
 */
public interface IncludeProvider {

    /**
     * itemPath names the source file whose compile searches these directories.
     */
    List<String> getIncludes(Project project, ProjectConfiguration projectConf, String itemPath);
}
