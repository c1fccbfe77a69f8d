/*
 * Stands in for the diagnostics interface where no diagnostics exist: each of its four getters
 * throws UnsupportedOperationException with the same message. It returns no objects, so callers
 * must catch the exception or avoid calling these methods.
 */
package com.microchip.mplab.libs.atmelice.implementations;

import com.microchip.mplab.libs.RI4ToolsController.MainController;
import com.microchip.mplab.libs.RI4ToolsController.comm.Commands;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ControllerDiagnosticsInterface;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ToolCommUsbInterface;
import com.microchip.mplab.libs.RI4ToolsController.programmer.Programmer;

public class UnimplementedDiagnostics implements RI4ControllerDiagnosticsInterface {

   private final String UNSUPPORTED = "Not supported yet.";

   @Override
   public RI4ToolCommUsbInterface getToolCommUsbInterface() {
      throw new UnsupportedOperationException(UNSUPPORTED);
   }

   @Override
   public Commands getCommandsInterface() {
      throw new UnsupportedOperationException(UNSUPPORTED);
   }

   @Override
   public Programmer getProgrammerInterface() {
      throw new UnsupportedOperationException(UNSUPPORTED);
   }

   @Override
   public MainController getController() {
      throw new UnsupportedOperationException(UNSUPPORTED);
   }
}
