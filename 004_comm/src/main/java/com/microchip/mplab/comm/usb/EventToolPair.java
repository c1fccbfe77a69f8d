/*
 * Holder with final fields that pairs an MPLABCommEvent with the MPLABCommUSBTool it is delivered
 * to. ToolChangeNotifier builds one for each queued tool notification, using the static of factory
 * because the constructor is private.
 */
package com.microchip.mplab.comm.usb;

import com.microchip.mplab.comm.MPLABCommEvent;
import com.microchip.mplab.comm.MPLABCommUSBTool;

public class EventToolPair {
    private final MPLABCommEvent event;
    private final MPLABCommUSBTool tool;

    private EventToolPair(final MPLABCommEvent event, final MPLABCommUSBTool tool){
        this.event = event;
        this.tool = tool;
    }


    public static EventToolPair of(final MPLABCommEvent event, final MPLABCommUSBTool tool){
        return new EventToolPair(event, tool);
    }

    public MPLABCommEvent event(){
        return event;
    }

    public MPLABCommUSBTool tool() {
        return tool;
    }
}
