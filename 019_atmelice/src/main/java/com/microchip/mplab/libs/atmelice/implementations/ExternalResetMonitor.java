/*
 * Records the latest external reset state passed to onExternalResetEvent so that getState can
 * return it later. The AtomicReference makes that write visible to a reader on another thread.
 */
package com.microchip.mplab.libs.atmelice.implementations;

import com.microchip.mplab.libs.atmelice.implementations.event.Mk3EventListener;
import com.microchip.mplab.libs.atmelice.implementations.event.Mk3EventListenerBase;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Monitors ExternalReset and keeps the last reported state.
 *
 */
public class ExternalResetMonitor extends Mk3EventListenerBase {

    /**
     * Holds RELEASED until the first event arrives.
     */
    private final AtomicReference<Mk3EventListener.ExternalReset> state
            = new AtomicReference<>(Mk3EventListener.ExternalReset.RELEASED);

    @Override
    public void onExternalResetEvent(Mk3EventListener.ExternalReset state) {
        this.state.set(state);
    }

    public Mk3EventListener.ExternalReset getState() {
        return state.get();
    }
}
