package com.microchip.mplab.nbide.embedded.makeproject.api;

import org.netbeans.api.project.Project;

/**
 * An action run on a project (for example "Load" or "Upload"), and whether it was for a debug
 * image.
 */
public class ProjectActionEvent {

    private final Project project;
    private final String actionName;
    private final boolean debug;

    public ProjectActionEvent(Project project, String actionName, boolean debug) {
        this.project = project;
        this.actionName = actionName;
        this.debug = debug;
    }

    public Project getProject() {
        return project;
    }

    public String getActionName() {
        return actionName;
    }

    public boolean isDebug() {
        return debug;
    }
}
