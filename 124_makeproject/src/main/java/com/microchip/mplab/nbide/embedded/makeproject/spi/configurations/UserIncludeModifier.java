/*
 * Gives IncludeModifier callers one option set's include list as the configuration itself stores
 * it, not merged with what items inherit. getIncludes and setIncludes only forward to the
 * inherited getActualStrings and setStrings, and itemPath is not used there.
 */
package com.microchip.mplab.nbide.embedded.makeproject.spi.configurations;

import com.microchip.mplab.nbide.embedded.spi.IncludeModifier;

import java.util.List;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;

/**
 * The user include list of a compiler for reading and writing; all storage is handled by
 * StringListOptionModifier.
 */
public class UserIncludeModifier extends StringListOptionModifier implements IncludeModifier {

    public UserIncludeModifier(String id, String prop) {
        super(id, prop);
    }

    @Override
    public List<String> getIncludes(Project project, ProjectConfiguration projectConf, String itemPath) {
        return getActualStrings(project, projectConf, itemPath);
    }

    @Override
    public void setIncludes(Project project, ProjectConfiguration projectConf, String itemPath, List<String> includes) {
        // Writing ["inc", "../common"] stores "inc;../common". An empty list stores the empty
        // string.
        setStrings(project, projectConf, itemPath, includes);
    }
}
