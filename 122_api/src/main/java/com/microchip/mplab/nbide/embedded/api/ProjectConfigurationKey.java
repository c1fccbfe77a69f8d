/*
 * Pairs a project with one of its configurations as a map key whose equality and hash rest on
 * object identity rather than on either object's own equals.
 */
package com.microchip.mplab.nbide.embedded.api;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;

public class ProjectConfigurationKey {
    
    private final Project project;
    private final ProjectConfiguration configuration;

    public ProjectConfigurationKey(Project project, ProjectConfiguration configuration) {
        if (project == null || configuration == null) {
            throw new IllegalArgumentException("No null arguments accepted."); // NOI18N 
        }
        this.project = project;
        this.configuration = configuration;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null &&
                obj instanceof ProjectConfigurationKey) {
            ProjectConfigurationKey key = (ProjectConfigurationKey) obj;
            return this.project == key.project &&
                    this.configuration == key.configuration;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Identity hashes 2 and 5 combine to 2*39+5=83, and an overflowing product wraps, which
        // still gives a consistent hash.
        return System.identityHashCode(this.project) * 39 +
                System.identityHashCode(this.configuration);
    }    
}
