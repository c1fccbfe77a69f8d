/*
 * Adds one method that passes an untyped, tool-specific breakpoint description to the tool.
 */
package com.microchip.mplab.libs.RI4ToolsController.interfaces;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;

public interface RI4DebugInterfaceWithCustomBP  extends RI4DebugInterfaceWithBP {
    public void SendBPInfo(Object customBPInfo) throws RI4ControllerException;
        
}
