/*
 * Remembers whether the last stored build for each project and configuration pair was a debug
 * build, in one static map shared by all callers.
 */
package com.microchip.mplab.nbide.embedded.api;

import java.util.HashMap;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;

public class ProjectsBuildCache {

    private static final HashMap<ProjectConfigurationKey, Boolean> lastBuildTypeMap
            = new HashMap<ProjectConfigurationKey, Boolean>();

    /**
     * Returns null when nothing was stored for these exact instances, and null arguments throw
     * IllegalArgumentException.
     */
    public static Boolean wasLastBuildDebug(Project project, ProjectConfiguration configuration){
        ProjectConfigurationKey key = new ProjectConfigurationKey(project, configuration);
        return lastBuildTypeMap.get(key);
    }
    
    public static void storeBuildType(Project project, ProjectConfiguration configuration,
            boolean isDebug){
        ProjectConfigurationKey key = new ProjectConfigurationKey(project, configuration);
        // A later store for the same pair replaces the earlier flag.
        lastBuildTypeMap.put(key, isDebug);
    }
}
