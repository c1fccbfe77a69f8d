package com.microchip.mplab.nbide.embedded.makeproject.spi.configurations;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ConfigurationAuxObject;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.OptionConfiguration;

import java.util.List;
import java.util.Vector;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;

/**
 * Reads and writes a semicolon-separated property of one option set as the configuration itself
 * holds it (not merged with what items inherit).
 */
public class StringListOptionModifier extends StringListOptionProvider {

    public StringListOptionModifier(String optionConfID, String optionPropKey) {
        super(optionConfID, optionPropKey);
    }

    /** An empty list when the project, configuration or option set is not there. */
    public List<String> getActualStrings(Project project, ProjectConfiguration projectConf, String itemPath) {
        // itemPath is not read: every item gets the configuration's own list.
        OptionConfiguration optionConf = getOptionConfiguration(project, projectConf);
        if (optionConf == null) {
            // A new, writable list on each call, so callers may change it.
            return new Vector<String>();
        }
        return splitTokenList(optionConf.getProperties().getProperty(optionPropKey));
    }

    /** Stores the list joined by ';'; nothing happens when the option set is not there. */
    public void setStrings(Project project, ProjectConfiguration projectConf, String itemPath, List<String> strings) {
        OptionConfiguration optionConf = getOptionConfiguration(project, projectConf);
        if (optionConf != null) {
            // Joined without escaping, so an entry that holds ';' reads back as two; a null list
            // makes String.join throw.
            optionConf.setProperty(optionPropKey, String.join(";", strings));
        }
    }

    private OptionConfiguration getOptionConfiguration(Project project, ProjectConfiguration projectConf) {
        // A project without a configuration book, or another kind of configuration, means no
        // option set, so reads are empty and writes do nothing.
        if (projectToConfBook(project) == null || !(projectConf instanceof MakeConfiguration)) {
            return null;
        }
        ConfigurationAuxObject aux = ((MakeConfiguration) projectConf).getAuxObject(optionConfID);
        // An aux object of another type under this ID counts as missing.
        return aux instanceof OptionConfiguration ? (OptionConfiguration) aux : null;
    }
}
