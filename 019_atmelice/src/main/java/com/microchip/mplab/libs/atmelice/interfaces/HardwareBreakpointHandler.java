/*
 * Sets a hardware breakpoint of a given type at an address under a byte id, and clears it again by
 * that id.
 */
package com.microchip.mplab.libs.atmelice.interfaces;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4DebugInterfaceWithBP;

public interface HardwareBreakpointHandler {
  void set(RI4DebugInterfaceWithBP.HardwareBreakpointType type, byte id, int addr) throws RI4ControllerException;

  void clear(byte id) throws RI4ControllerException;
}
