/*
 * A Link that can also read AVR event data as raw bytes.
 */
package com.microchip.mplab.libs.atmelice.interfaces;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;

public interface EventLink extends Link {
  byte[] receiveAvrEvent() throws RI4ControllerException;
}
