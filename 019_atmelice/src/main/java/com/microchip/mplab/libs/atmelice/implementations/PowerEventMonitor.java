/*
 * Latches target power loss: the state starts as RESTORED, and a GONE_OFF event stores GONE_OFF
 * while every other event is ignored. Once set, the state never returns to RESTORED in this
 * instance.
 */
package com.microchip.mplab.libs.atmelice.implementations;

import com.microchip.mplab.libs.atmelice.implementations.event.Mk3EventListener;
import com.microchip.mplab.libs.atmelice.implementations.event.Mk3EventListenerBase;

import java.util.concurrent.atomic.AtomicReference;

public class PowerEventMonitor extends Mk3EventListenerBase {

    private final AtomicReference<Mk3EventListener.PowerState> state = new AtomicReference<>(Mk3EventListener.PowerState.RESTORED);

    @Override
    public void onPowerEvent(Mk3EventListener.PowerState state) {
        if (state == Mk3EventListener.PowerState.GONE_OFF) {
            this.state.set(state);
        }
    }

    public Mk3EventListener.PowerState getState() {
        return state.get();
    }

}
