/*
 * Hook that may rewrite an operation's transfers before it is sent.
 */
package com.microchip.mplab.mdbcore.RI4Tool.Interfaces;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;

public interface MemoryModifierInterface 
{
	void AdjustOperation(OperationInfo OpInfo)   throws RI4ControllerException;
}
