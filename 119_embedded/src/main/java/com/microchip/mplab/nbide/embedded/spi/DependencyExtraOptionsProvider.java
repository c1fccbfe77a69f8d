package com.microchip.mplab.nbide.embedded.spi;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;

/**
 * Extra command-line options a compiler needs when it is asked for a file's dependencies.
 */
public interface DependencyExtraOptionsProvider {

    /**
     * One string for all the options, per configuration: there is no file parameter.
     */
    String getExtraOptions(Project project, ProjectConfiguration projectConf);
}
