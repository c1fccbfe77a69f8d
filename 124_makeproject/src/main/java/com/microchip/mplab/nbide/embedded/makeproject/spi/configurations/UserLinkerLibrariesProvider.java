/*
 * Serves the linker library list through LinkerLibrariesProvider by reading a semicolon-separated
 * property with getEffectiveStrings. The option ID and property key given to the constructor
 * select that property.
 */
package com.microchip.mplab.nbide.embedded.makeproject.spi.configurations;

import com.microchip.mplab.nbide.embedded.spi.LinkerLibrariesProvider;

import java.util.List;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;

public class UserLinkerLibrariesProvider extends StringListOptionProvider implements LinkerLibrariesProvider {

    public UserLinkerLibrariesProvider(String id, String prop) {
        super(id, prop);
    }

    @Override
    public List<String> getLinkerLibraries(Project project, ProjectConfiguration projectConf, String itemPath) {
        // Returns an empty list when the project or configuration is not of the make types.
        return getEffectiveStrings(project, projectConf, itemPath);
    }
}
