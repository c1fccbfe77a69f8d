package com.microchip.mplab.nbide.embedded.makeproject.spi.configurations;

import com.microchip.mplab.nbide.embedded.spi.DefineProvider;

import java.util.List;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;

/**
 * Read-only user define list of a compiler, taken from the string-list option property named prop.
 */
public class UserDefineProvider extends StringListOptionProvider implements DefineProvider {

    public UserDefineProvider(String id, String prop) {
        super(id, prop);
    }

    /**
     * itemPath selects the item whose option value is read; there is no setter, so callers cannot
     * change the list.
     */
    @Override
    public List<String> getDefines(Project project, ProjectConfiguration projectConf, String itemPath) {
        // Reads getEffectiveStrings, while UserIncludeModifier reads getActualStrings for the same
        // kind of property.
        return getEffectiveStrings(project, projectConf, itemPath);
    }
}
