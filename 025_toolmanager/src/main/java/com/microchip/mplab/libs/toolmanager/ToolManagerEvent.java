/*
 * Pairs a communication event with the tool's information, copying the event's type into a public
 * field when constructed.
 */
package com.microchip.mplab.libs.toolmanager;

import com.microchip.mplab.comm.MPLABCommEvent;

/**
 * Event about a Tool, wrapping the underlying communication event.
 */
public class ToolManagerEvent {

    private MPLABCommEvent cMPLABCommEvent;

    public int cEventType;

    public ToolInformation cToolInformation;

    public ToolManagerEvent(MPLABCommEvent a_MPLABCommEvent,
            ToolInformation a_ToolInformation) {
        this.cMPLABCommEvent = a_MPLABCommEvent;
        // Reads through the field just assigned, so a null event throws NullPointerException here.
        this.cEventType = cMPLABCommEvent.EventType;
        this.cToolInformation = a_ToolInformation;
    }

}
