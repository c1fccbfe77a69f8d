/*
 * Registers, through the lookup service-provider mechanism, a factory that accepts the debug,
 * debug-step-into, debug-launch, program-target, download-image and run project actions. It
 * creates a fresh MDB action handler for each request.
 */
package com.microchip.mplab.debugger.mdb.actions;

import com.microchip.mplab.nbide.embedded.makeproject.api.ProjectActionEvent;
import com.microchip.mplab.nbide.embedded.makeproject.api.ProjectActionHandler;
import com.microchip.mplab.nbide.embedded.makeproject.api.ProjectActionHandlerFactory;
import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.Configuration;

import java.util.logging.Logger;

import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = ProjectActionHandlerFactory.class)
public class MdbActionHandlerFactory implements ProjectActionHandlerFactory {
    private Logger log = Logger.getLogger("mdb.logger");

    public MdbActionHandlerFactory() {
    }

    @Override
    public boolean canHandle(ProjectActionEvent.Type type, Configuration configuration) {
        // The configuration argument is not consulted; the decision depends only on the action
        // type.
        if ( type == ProjectActionEvent.PredefinedType.DEBUG ||
             type == ProjectActionEvent.PredefinedType.DEBUG_STEPINTO ||
             type == ProjectActionEvent.PredefinedType.DEBUG_LAUNCH ||
             type == ProjectActionEvent.PredefinedType.PROGRAM_TARGET ||
             type == ProjectActionEvent.PredefinedType.DOWNLOAD_IMAGE ||
             type == ProjectActionEvent.PredefinedType.RUN) {
            return true;
        }
        return false;
    }

    @Override
    public ProjectActionHandler createHandler() {
        // Logged at FINE level on "mdb.logger", so it shows only when that logger is set to fine
        // output.
        log.fine("MdbActionHandlerFactory: Creating MDB Action Handler");
        return new MdbActionHandler();
    }
}
