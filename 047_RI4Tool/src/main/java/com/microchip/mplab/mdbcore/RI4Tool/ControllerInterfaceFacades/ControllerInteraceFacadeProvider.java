/*
 * Chooses a logging facade for a controller interface by its runtime type, giving each facade the
 * shared LogAssist and an output flag read once from a system property.
 */
package com.microchip.mplab.mdbcore.RI4Tool.ControllerInterfaceFacades;

import com.microchip.mplab.libs.RI4ToolsController.interfaces.ProgrammerToGo;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4DebugInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4InitInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ProgramInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.LogAssist;

public class ControllerInteraceFacadeProvider implements ControllerFacadeCreator {
	protected LogAssist logAssist;
	protected boolean sendToOutputWindow = false;

	public ControllerInteraceFacadeProvider(LogAssist assist) {
		logAssist = assist;
		// The property is read only at construction, so changing it later has no effect on this
		// provider or on the facades it creates; only the exact, case-sensitive value "true"
		// enables output.
		String output = System.getProperty("gen4.output.controller.methods");
		if ((output != null) && (output.equals("true"))) {
			sendToOutputWindow = true;
		}
	}

	@Override
	public Object getInterfaceFacade(Object realInterface) {
		Object retVal = null;
		// Checks run in this order and the first match wins, so an object implementing several of
		// these interfaces gets only the wrapper for the earliest one; an object matching none,
		// including null, yields null.
		if (realInterface instanceof RI4InitInterface) {
			retVal = new InitInterfaceFacade((RI4InitInterface) realInterface,logAssist, sendToOutputWindow);
		} else if (realInterface instanceof RI4ConnectInterface) {
			retVal = new ConnectInterfaceFacade((RI4ConnectInterface) realInterface,logAssist, sendToOutputWindow);
		} else if (realInterface instanceof RI4ProgramInterface) {
			retVal = new ProgramInterfaceFacade((RI4ProgramInterface) realInterface,logAssist, sendToOutputWindow);
		} else if (realInterface instanceof RI4DebugInterface) {
			retVal = new DebugInterfaceFacade((RI4DebugInterface) realInterface,logAssist, sendToOutputWindow);
		} else if (realInterface instanceof ProgrammerToGo) {
			retVal = new PTGInterfaceFacade((ProgrammerToGo) realInterface,logAssist, sendToOutputWindow);
		}
		return retVal;
	}
}
