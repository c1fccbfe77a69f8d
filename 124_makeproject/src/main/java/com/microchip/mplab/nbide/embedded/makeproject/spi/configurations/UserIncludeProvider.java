package com.microchip.mplab.nbide.embedded.makeproject.spi.configurations;

import com.microchip.mplab.nbide.embedded.spi.IncludeProvider;

import java.util.List;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;

/**
 * Read-only user include list of a compiler, taken from the string-list option property named prop.
 */
public class UserIncludeProvider extends StringListOptionProvider implements IncludeProvider {

    public UserIncludeProvider(String id, String prop) {
        super(id, prop);
    }

    /**
     * Read only; the list comes from getEffectiveStrings of the base class for the item at
     * itemPath.
     */
    @Override
    public List<String> getIncludes(Project project, ProjectConfiguration projectConf, String itemPath) {
        return getEffectiveStrings(project, projectConf, itemPath);
    }
}
