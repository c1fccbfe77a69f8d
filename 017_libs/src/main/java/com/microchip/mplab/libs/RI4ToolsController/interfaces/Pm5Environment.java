/*
 * Hands a Pm5EnvironmentInfo to the implementer, which may reject it by throwing
 * RI4ControllerException.
 */
package com.microchip.mplab.libs.RI4ToolsController.interfaces;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.Pm5EnvironmentInfo;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;

public interface Pm5Environment {
  void setEnvironmentInfo(Pm5EnvironmentInfo Info)throws RI4ControllerException;
}
