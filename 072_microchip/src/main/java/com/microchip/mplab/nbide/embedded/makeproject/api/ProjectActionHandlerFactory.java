package com.microchip.mplab.nbide.embedded.makeproject.api;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Configuration;

/**
 * Makes the handlers of the project actions it can carry out.
 */
public interface ProjectActionHandlerFactory {

    /**
     * The first factory in lookup order that returns true gets the action, so registration
     * position decides between overlapping factories.
     */
    boolean canHandle(ProjectActionEvent.Type type, Configuration configuration);

    ProjectActionHandler createHandler();
}
