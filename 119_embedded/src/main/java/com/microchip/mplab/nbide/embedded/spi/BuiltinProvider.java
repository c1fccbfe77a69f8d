package com.microchip.mplab.nbide.embedded.spi;

import java.util.Set;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;

/**
 * Names a compiler knows without a declaration (built-in functions and types).
 */
public interface BuiltinProvider {

    /**
     * itemPath names the source file whose built-ins are asked for.
     */
    Set<String> getBuiltins(Project project, ProjectConfiguration projectConf, String itemPath);
}
