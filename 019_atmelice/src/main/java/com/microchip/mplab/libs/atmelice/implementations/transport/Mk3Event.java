package com.microchip.mplab.libs.atmelice.implementations.transport;

import java.util.Arrays;

/** Events that are produced by an AVR tool. To decouple the event handling
 *  from the native device driver, events are fetched by polling with getEvent()
 *  and given away to an event handler for further processing */

public class Mk3Event {
    private final byte handlerId;
    private final byte[] data;

/** Create an event
 *
 * @param handlerId The Id of the handler that is supposed to handle this event
 * @param data The bare data received from the tool
 */
    public Mk3Event (byte handlerId, byte[] data) {
        this.handlerId = handlerId;
        // The array is copied in and again on every get, so no caller can change the event's data
        // after it is built.
        this.data = Arrays.copyOf(data, data.length);
    }

/** Create an event
 *
 * @param handlerId The Id of the handler that is supposed to handle this event
 */
    public Mk3Event(byte handlerId) {
        this(handlerId, new byte[0]);
    }

/** @return Id of the handler supposed to handle this event */
    public byte getHandlerId() {
        return handlerId;
    }

/** @return The raw event data */
    public byte[] getData() {
        return Arrays.copyOf(data, data.length);
    }
}
