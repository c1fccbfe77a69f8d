/*
 * Service reply. Empty exception text means success, and fwResponseCommandId names the command
 * used to answer a firmware payload.
 */
package com.microchip.mplab.libs.RI4ToolsController.pm5;

final public class ControllerServiceCommandResponse extends ControllerServiceCommand {
    public String exception ="";
    public String returnValue="";
    public String fwResponseCommandId="";
}
