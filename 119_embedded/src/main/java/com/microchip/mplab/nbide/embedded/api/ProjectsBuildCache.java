package com.microchip.mplab.nbide.embedded.api;

import java.util.Map;
import java.util.HashMap;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectConfiguration;

/**
 * Remembers per project configuration whether the last build was a debug build.
 */
public class ProjectsBuildCache {
    /**
     * Strong keys: every call creates a fresh key that nothing else references, so entries are
     * held by the map itself until a later store replaces them.
     */
    private static final Map<ProjectConfigurationKey, Boolean> lastBuildTypeMap = new HashMap<ProjectConfigurationKey, Boolean>();

    /**
     * Returns null when nothing is recorded.
     */
    public static Boolean wasLastBuildDebug(Project project, ProjectConfiguration configuration) {
        ProjectConfigurationKey key = new ProjectConfigurationKey(project, configuration);
        Boolean isDebug = lastBuildTypeMap.get(key);

        return isDebug;
    }

    public static void storeBuildType(Project project, ProjectConfiguration configuration, boolean isDebug) {
        ProjectConfigurationKey key = new ProjectConfigurationKey(project, configuration);
        lastBuildTypeMap.put(key, isDebug);
    }
}
