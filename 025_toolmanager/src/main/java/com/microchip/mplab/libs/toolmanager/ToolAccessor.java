package com.microchip.mplab.libs.toolmanager;

import com.microchip.mplab.comm.MPLABCommTool;

/**
 * What a ToolDetailsCollectorInterface is handed for a tool that was plugged in: the tool's
 * information and the tool object through which it is reached.
 */
@Deprecated
public class ToolAccessor {

    private final ToolInformation cToolInformation;
    private final MPLABCommTool cTool;

    /**
     * Both references are stored as given, and the getters return those same objects.
     */
    public ToolAccessor(ToolInformation toolInformation, MPLABCommTool tool) {
        cToolInformation = toolInformation;
        cTool = tool;
    }

    public ToolInformation getToolInformation() {
        return cToolInformation;
    }

    public MPLABCommTool getTool() {
        return cTool;
    }
}
