/*
 * Base controller exception that also carries a numeric failure code and a handler id, both
 * supplied by subclasses. Its constructors pass straight through to RI4ControllerException.
 */
package com.microchip.mplab.libs.atmelice.interfaces;

import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;

public abstract class Mk3Exception extends RI4ControllerException {

  public Mk3Exception(RI4EnumExceptions e, String message, Throwable cause) {
    super(e, message, cause);
  }

  public Mk3Exception(RI4EnumExceptions e, String message) {
    super(e, message);
  }

  public abstract int getFailureCode();

  public abstract int getHandlerId();
}
