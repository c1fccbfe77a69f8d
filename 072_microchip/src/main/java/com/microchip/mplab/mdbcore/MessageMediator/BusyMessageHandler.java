package com.microchip.mplab.mdbcore.MessageMediator;

/**
 * A busy indicator showing a message while a long operation runs (for example trace decoding,
 * which updates it with its progress); close takes it down.
 */
public interface BusyMessageHandler {

    /**
     * Shows or replaces the busy message.
     * @param message text to show, e.g. a progress percentage
     * @param detail optional extra information for the display, may be null
     */
    public void setMessage(String message, Object detail);

    /**
     * Call close when the operation ends so that the busy indicator is taken down.
     */
    public void close();
}
