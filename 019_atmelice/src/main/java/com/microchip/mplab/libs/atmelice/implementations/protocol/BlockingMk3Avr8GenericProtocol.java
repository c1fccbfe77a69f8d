/*
 * Wraps the generic AVR8 protocol so that run-control calls wait for the target to halt. A shared
 * AtomicBoolean records whether the target is stopped: each command clears it and onAvr8Break sets
 * it. stopped pumps the dispatcher's pending events before reading the flag, which lets a break
 * notification set it while a caller waits. attach and detach set the flag directly, since no
 * break is awaited there.
 */
package com.microchip.mplab.libs.atmelice.implementations.protocol;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.atmelice.implementations.event.Mk3EventDispatcher;
import com.microchip.mplab.libs.atmelice.implementations.event.Mk3EventListener;
import com.microchip.mplab.libs.atmelice.implementations.transport.Mk3Transport;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This is a blocking protocol for basic processor flows. For more advanced and/or asynchronous usage, the command flows
 * need to be implemented using the basic (non-blocking) Mk3Avr8GenericProtocol protocol.
 */
public class BlockingMk3Avr8GenericProtocol extends Mk3Avr8GenericProtocol {
    /**
     * Starts false; only onAvr8Break, attach and detach can set it to true.
     */
    private final AtomicBoolean isStopped = new AtomicBoolean(false);
    private final Mk3EventDispatcher dispatcher;

    public BlockingMk3Avr8GenericProtocol(Mk3Transport transport, Mk3EventDispatcher dispatcher) {
        super(transport);
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() throws Mk3ProtocolException, RI4ControllerException {
        // Cleared but not awaited, so run returns while the target may still be running.
        isStopped.set(false);
        super.run();
    }

    @Override
    public void runToAddress(int address) throws Mk3ProtocolException, RI4ControllerException {
        // Cleared before sending, so a true left over from an earlier break cannot end the wait at
        // once.
        isStopped.set(false);
        super.runToAddress(address);
        // There is no timeout: the call returns only after a break event has been pumped.
        while(!stopped()) {
            // spin until it has stopped
        }
    }

    @Override
    public void step() throws Mk3ProtocolException, RI4ControllerException {
        isStopped.set(false);
        super.step();
        while(!stopped()) {
            // spin until it has stopped
        }
    }

    @Override
    public void reset() throws Mk3ProtocolException, RI4ControllerException {
        isStopped.set(false);
        super.reset();
        while(!stopped()) {
            // spin until it has stopped
        }
    }

    @Override
    public void stop() throws Mk3ProtocolException, RI4ControllerException {
        // stop also waits for a break event, not just for the command to be sent.
        isStopped.set(false);
        super.stop();
        while(!stopped()) {
            // spin until it has stopped
        }
    }


    @Override
    public void onAvr8Break(int pc, Mk3EventListener.Avr8BreakCause cause, byte[] extended) {
        // The pc, cause and extended data are ignored; only the halted state is recorded.
        isStopped.set(true);
    }

    public boolean stopped() throws RI4ControllerException {
        // Pumping first lets queued break events reach onAvr8Break before the flag is read.
        dispatcher.pumpAllEvents();
        return isStopped.get();
    }

    @Override
    public void attach(Break breakAfterAttach) throws RI4ControllerException {
        super.attach(breakAfterAttach);
        // True only for BREAK_AFTER_ATTACH; any other value, including null, leaves the target
        // treated as running.
        isStopped.set(Break.BREAK_AFTER_ATTACH.equals(breakAfterAttach));
    }

    @Override
    public void detach() throws RI4ControllerException {
        super.detach();
        // The flag is set after detaching, so later stopped calls report a halted state.
        isStopped.set(true);
    }
}
