/*
 * Gives access to the controller's diagnostics interface.
 */
package com.microchip.mplab.mdbcore.RI4Tool.Interfaces;

import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ControllerDiagnosticsInterface;

public interface RI4DiagnosticInterface 
{
	RI4ControllerDiagnosticsInterface GetControllerDiagnostics();
}
