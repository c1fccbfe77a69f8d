/*
 * Byte-level channel in which write sends a request and read returns reply bytes.
 */
package com.microchip.mplab.libs.atmelice.interfaces;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;

public interface Link {

  void write(byte[] request) throws RI4ControllerException;

  byte[] read() throws RI4ControllerException;
}
