package com.microchip.mplab.nbide.embedded.makeproject.api;

import org.netbeans.modules.nativeexecution.api.ExecutionListener;

/**
 * An execution listener that also shows the handler's status messages.
 */
public interface EmbeddedExecutionListener extends ExecutionListener {

    /**
     * Called with text for the status line, separately from the start and finish events.
     */
    void displayStatusMessage(String message);
}
