/*
 * Identifies a project configuration by two strings: the project directory path and the
 * configuration display name. Two keys made from different Project or ProjectConfiguration objects
 * are therefore equal when those strings match, so a freshly built key can find an entry stored
 * earlier in a hash map.
 */
package com.microchip.mplab.nbide.embedded.api;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;

public class ProjectConfigurationKey {
    private final Project project;
    private final ProjectConfiguration configuration;

    public ProjectConfigurationKey(Project project, ProjectConfiguration configuration) {
        // Rejecting nulls here lets equals and hashCode dereference both fields without checks.
        if(project == null || configuration == null)
            throw new IllegalArgumentException("No null arguments accepted.");

        this.project = project;
        this.configuration = configuration;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null || !(obj instanceof ProjectConfigurationKey))
            return false;

        ProjectConfigurationKey key = (ProjectConfigurationKey)obj;
        
        // Paths are compared first, and a mismatch returns early without reading display names.
        boolean result = project.getProjectDirectory().getPath().equals(key.project.getProjectDirectory().getPath());

        if(!result)
            return false;

        result = configuration.getDisplayName().equals(key.configuration.getDisplayName());

        return result;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // Hashes the same two strings that equals compares, so equal keys always get equal hashes.
        hash = 97 * hash + project.getProjectDirectory().getPath().hashCode();
        hash = 97 * hash + configuration.getDisplayName().hashCode();
        return hash;
    }

}
