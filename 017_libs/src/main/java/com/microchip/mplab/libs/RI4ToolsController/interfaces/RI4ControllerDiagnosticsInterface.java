/*
 * Exposes the controller's internal objects, namely the USB command interface, the command set,
 * the programmer and the main controller, so diagnostic code can use them directly.
 */
package com.microchip.mplab.libs.RI4ToolsController.interfaces;

import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.comm.Commands;
import com.microchip.mplab.libs.RI4ToolsController.programmer.Programmer;

public interface RI4ControllerDiagnosticsInterface {
    public RI4ToolCommUsbInterface getToolCommUsbInterface();
    public Commands getCommandsInterface();
    public Programmer getProgrammerInterface();
    public MainController getController();
}
