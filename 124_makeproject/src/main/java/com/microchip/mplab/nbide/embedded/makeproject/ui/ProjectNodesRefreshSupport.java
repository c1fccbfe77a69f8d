package com.microchip.mplab.nbide.embedded.makeproject.ui;

import org.netbeans.api.project.Project;

/**
 * Refreshing of the project view's nodes when a project they show has changed.
 */
public class ProjectNodesRefreshSupport {

    /**
     * Told that the project has changed, so that a node showing it is drawn anew.
     */
    public interface ProjectNodeRefreshListener {

        /**
         * project is the project that changed; nodes showing it are redrawn.
         */
        void refresh(Project project);
    }
}
