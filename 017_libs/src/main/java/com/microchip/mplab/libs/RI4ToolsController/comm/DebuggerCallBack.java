/*
 * Single-method callback interface that receives a command result and an exception when an
 * operation finishes.
 */
package com.microchip.mplab.libs.RI4ToolsController.comm;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.CommandResult;

public interface DebuggerCallBack {
    void done(CommandResult result, RI4ControllerException exp);
}
