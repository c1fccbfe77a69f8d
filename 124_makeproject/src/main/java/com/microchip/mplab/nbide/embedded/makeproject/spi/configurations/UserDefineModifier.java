/*
 * Gives DefineModifier callers one option set's define list as the configuration itself stores it.
 * getDefines and setDefines hand everything to the inherited getActualStrings and setStrings, and
 * itemPath is passed through but not used by them.
 */
package com.microchip.mplab.nbide.embedded.makeproject.spi.configurations;

import com.microchip.mplab.nbide.embedded.spi.DefineModifier;

import java.util.List;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;

/**
 * The user define list of a compiler for reading and writing; all storage is handled by
 * StringListOptionModifier.
 */
public class UserDefineModifier extends StringListOptionModifier implements DefineModifier {

    public UserDefineModifier(String id, String prop) {
        super(id, prop);
    }

    @Override
    public List<String> getDefines(Project project, ProjectConfiguration projectConf, String itemPath) {
        return getActualStrings(project, projectConf, itemPath);
    }

    @Override
    public void setDefines(Project project, ProjectConfiguration projectConf, String itemPath, List<String> defines) {
        // Writing ["DEBUG", "N=2"] stores "DEBUG;N=2". A missing project, configuration or option
        // set drops the write without error.
        setStrings(project, projectConf, itemPath, defines);
    }
}
