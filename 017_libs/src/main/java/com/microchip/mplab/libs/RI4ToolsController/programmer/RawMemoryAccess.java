/*
 * Declares 32-bit and 16-bit register reads and writes by absolute address, which the cache
 * handlers use to issue their maintenance writes.
 */
package com.microchip.mplab.libs.RI4ToolsController.programmer;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;

public interface RawMemoryAccess {
     public int  readRawSFR32(long address) throws RI4ControllerException;
     public void writeRawSFR32(long address, int value) throws RI4ControllerException;
     
     public short readRawSFR16(long address) throws RI4ControllerException;
     public void writeRawSFR16(long address, short value) throws RI4ControllerException;
}
