/*
 * Gives one type that a test controller implements to serve every controller role, so callers can
 * hold a single reference for debug, programming, connection, init, breakpoint, programmer-to-go,
 * diagnostics and status calls.
 */
package com.microchip.mplab.mdbcore.RI4Tool.utils;

import com.microchip.mplab.libs.RI4ToolsController.interfaces.ProgrammerToGo;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ConnectInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ControllerDiagnosticsInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4DebugInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4DebugInterfaceWithBP;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4InitInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ProgramInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.Status;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;

/*
	Combines the individual controller interfaces into a single interface
*/
public interface TestControllerInterface extends
  RI4DebugInterface,
  RI4ProgramInterface,
  RI4ConnectInterface,
  RI4InitInterface,
  RI4DebugInterfaceWithBP,
  ProgrammerToGo,
  RI4ControllerDiagnosticsInterface,
	Status
	{
	/**
	 * Does nothing unless an implementer overrides it.
	 */
	default void setDelegationParent(TestControllerInterface parent) {}
	/**
	 * Returns null unless overridden, so callers must check the result before use.
	 */
	default RI4DataInterface	 getDataProvider()	{ return null;	}
	}
