/*
 * Single-step contract for sending a firmware image to a device, with failures reported as
 * RI4ControllerException.
 */
package com.microchip.mplab.libs.atmelice.implementations.firmware;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;

public interface FirmwareUpdater
{

    public void update() throws RI4ControllerException;
}
