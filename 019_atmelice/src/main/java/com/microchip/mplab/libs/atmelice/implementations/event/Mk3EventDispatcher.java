/*
 * Pulls raw events from an Mk3Transport, decodes their bytes and passes each result to the
 * registered Mk3EventListener callbacks. pumpAllEvents drives pump, which takes one event and
 * hands it to decodeAndDispatch. That method routes on the handler id and then on the first data
 * byte to a per-event decoder, which checks length and fields and then calls every listener. The
 * listener list is the only mutable state. Events that fail a check, or that carry an unknown id
 * or type, are dropped without notice.
 */
package com.microchip.mplab.libs.atmelice.implementations.event;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.atmelice.implementations.transport.Mk3Event;
import com.microchip.mplab.libs.atmelice.implementations.transport.Mk3Transport;
import com.microchip.mplab.libs.atmelice.interfaces.EventDispatcher;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

public class Mk3EventDispatcher implements EventDispatcher
{

    //=============================================================================
    // ATTRIBUTE
    private final Mk3Transport transport;



    /**
     * Copy-on-write list: each forEach below iterates a snapshot, so a listener added or removed
     * from inside a callback takes effect only from the next event. Duplicates are kept, and each
     * copy is called.
     */
    private final CopyOnWriteArrayList<Mk3EventListener> listeners;

    public Mk3EventDispatcher(Mk3Transport transport)
    {
        this(transport, Collections.emptyList());
    }

    public Mk3EventDispatcher(Mk3Transport transport, Collection<Mk3EventListener> listeners)
    {
        this.transport = transport;
        // The given collection is copied, so later changes to it are not seen here.
        this.listeners = new CopyOnWriteArrayList<>(listeners);
    }

    /**
     * Returns the same listener so the caller keeps a typed reference; adding it twice makes it
     * receive every event twice.
     */
    @Override
    public <T extends Mk3EventListener> T addListener(T listener)
    {
        listeners.add(listener);
        return listener;
    }

    /**
     * Removes only the first occurrence; a listener that was never added is ignored.
     */
    @Override
    public <T extends Mk3EventListener> T removeListener(T listener)
    {
        listeners.remove(listener);
        return listener;
    }

    /**
     * pump is evaluated before the counter test, so up to 101 events are dispatched: when counter
     * reaches 0, one more pump still takes and dispatches an event before the test fails. The loop
     * stops early once the transport has nothing, and transport exceptions propagate.
     */
    public void pumpAllEvents() throws RI4ControllerException
    {

        // Dispatch pending events until none are left, bounded by the counter
        for (int counter = 100; pump() && counter > 0; counter--) {
        }
    }

    /**
     * Returns true exactly when an event was taken, so the caller can keep draining.
     */
    private boolean pump() throws RI4ControllerException
    {
        Optional<Mk3Event> event = transport.getEvent();
        if (event.isPresent()) {
            decodeAndDispatch(event.get());
            return true;
        } else {
            return false;
        }
    }

    /**
     * No default case, so events for any other handler id are discarded.
     */
    private void decodeAndDispatch(Mk3Event event)
    {
        byte handlerId = event.getHandlerId();
        switch (handlerId) {
            case 1: // housekeeper
                decodeAndDispatchHousekeeperEvent(event);
                break;
            case 18: // AVR8 generic
                decodeAndDispatchAvr8GenericEvent(event);
                break;
        }
    }

    private void decodeAndDispatchAvr8GenericEvent(Mk3Event event)
    {
        byte[] data = event.getData();
        // An empty payload has no type byte, so it is skipped instead of indexing past the end.
        if (data.length == 0) {
            return;
        }

        byte eventType = data[0];

        switch (eventType) {
            case 64: // break
                decodeAndDispatchBreakEvent(data);
                break;
            case 65: // IDR message
                decodeAndDispatchIdrEvent(data);
                break;
        }
    }

    private void decodeAndDispatchHousekeeperEvent(Mk3Event event)
    {
        byte[] data = event.getData();
        if (data.length == 0) {
            return;
        }

        byte eventType = data[0];

        switch (eventType) {
            case 16: // power
                decodeAndDispatchPowereEvent(data);
                break;
            case 17: // sleep
                decodeAndDispatchSleepEvent(data);
                break;
            case 18: // external reset
                decodeAndDispatchResetEvent(data);
                break;
        }
    }

    private void decodeAndDispatchResetEvent(byte[] data)
    {
        // Needs at least three bytes, with byte 1 zero and byte 2 either 0 or 1. For example, {18,
        // 0, 1} gives APPLIED and {18, 0, 0} gives RELEASED, while {18, 0, 2} or {18, 1, 1} notify
        // nobody.
        if (data.length >= 3 && data[1] == 0 && (data[2] == 0 || data[2] == 1)) {
            Mk3EventListener.ExternalReset state = data[2] == 1 ? Mk3EventListener.ExternalReset.APPLIED : Mk3EventListener.ExternalReset.RELEASED;
            // A listener that throws ends this forEach, so later listeners miss the event and the
            // exception leaves pumpAllEvents.
            listeners.forEach(listener -> {
                listener.onExternalResetEvent(state);
            });
        }
    }

    private void decodeAndDispatchSleepEvent(byte[] data)
    {
        // Same checks as the reset decoder: 1 maps to ASLEEP and 0 to AWAKE.
        if (data.length >= 3 && data[1] == 0 && (data[2] == 0 || data[2] == 1)) {
            Mk3EventListener.SleepState state = data[2] == 1 ? Mk3EventListener.SleepState.ASLEEP : Mk3EventListener.SleepState.AWAKE;
            listeners.forEach(listener -> {
                listener.onSleepEvent(state);
            });
        }
    }

    private void decodeAndDispatchPowereEvent(byte[] data)
    {
        // Same checks again: 1 maps to RESTORED and 0 to GONE_OFF.
        if (data.length >= 3 && data[1] == 0 && (data[2] == 0 || data[2] == 1)) {
            Mk3EventListener.PowerState state = data[2] == 1 ? Mk3EventListener.PowerState.RESTORED : Mk3EventListener.PowerState.GONE_OFF;
            listeners.forEach(listener -> {
                listener.onPowerEvent(state);
            });
        }
    }

    private void decodeAndDispatchIdrEvent(byte[] data)
    {
        // Byte 2 is passed raw; any bytes after it are ignored.
        if (data.length >= 3 && data[1] == 0) {
            listeners.forEach(listener -> {listener.onIdrMessage(data[2]);});
        }
    }

    private void decodeAndDispatchBreakEvent(byte[] data)
    {
        // At least eight bytes are required, so the four-byte pc at offsets 2 to 5, the cause at 6
        // and at least one extended byte all exist; byte 1 is not checked.
        if (data.length > 7) {
            // Little-endian read: bytes 10 02 00 00 at offsets 2 to 5 give pc 0x0210 = 528.
            int pc = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt(2);
            // Only cause byte 1 is recognised; every other value becomes UNSPECIFIED.
            Mk3EventListener.Avr8BreakCause cause = data[6] == 1 ? Mk3EventListener.Avr8BreakCause.PROGRAM_BREAKPOINT
                    : Mk3EventListener.Avr8BreakCause.UNSPECIFIED;

            // One copy is shared by all listeners, so a listener that changes it alters what later
            // listeners receive.
            byte[] extendedInfo = Arrays.copyOfRange(data, 7, data.length);

            listeners.forEach(listener -> {
                listener.onAvr8Break(pc, cause, extendedInfo);
            });
        }
    }
}
