/*
 * Exposes linker libraries through LinkerLibrariesModifier by passing reads to getActualStrings
 * and writes to setStrings, both inherited from StringListOptionModifier. The option configuration
 * ID and property key given to the constructor select where the list is stored.
 */
package com.microchip.mplab.nbide.embedded.makeproject.spi.configurations;

import com.microchip.mplab.nbide.embedded.spi.LinkerLibrariesModifier;

import java.util.List;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;

public class UserLinkerLibrariesModifier extends StringListOptionModifier implements LinkerLibrariesModifier {

    public UserLinkerLibrariesModifier(String id, String prop) {
        super(id, prop);
    }

    @Override
    public List<String> getLinkerLibraries(Project project, ProjectConfiguration projectConf, String itemPath) {
        // Reads through getActualStrings, whereas UserLinkerLibrariesProvider reads through
        // getEffectiveStrings.
        return getActualStrings(project, projectConf, itemPath);
    }

    @Override
    public void setLinkerLibraries(Project project, ProjectConfiguration projectConf, String itemPath, List<String> linkerLibraries) {
        setStrings(project, projectConf, itemPath, linkerLibraries);
    }
}
