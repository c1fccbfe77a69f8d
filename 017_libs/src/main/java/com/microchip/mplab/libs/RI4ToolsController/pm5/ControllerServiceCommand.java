/*
 * Request sent as JSON to the controller service: a command id and an optional firmware payload.
 */
package com.microchip.mplab.libs.RI4ToolsController.pm5;

public class ControllerServiceCommand {
    public String commandId = "";
    public byte[] fwPayload = null;
}
