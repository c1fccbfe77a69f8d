/*
 * Wraps a tool's Status as a stack element: getOperationStatus asks the wrapped provider and, when
 * a next Status level is linked, returns that level's answer instead.
 */
package com.microchip.mplab.mdbcore.RI4Tool.ControllerInterfaceProviders;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.RI4OperationStatusInfo;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.Status;
import com.microchip.mplab.mdbcore.RI4Tool.controllerstack.ControllerStackProvider;

/**
 * Adapter from ToolSlot's controller implementation to Stack elements.
 */
public class StatusToolStackProvider
      implements Status, ControllerStackProvider {
   private Status toolStatusProvider;
   private Status statusNextLevel;
   private ControllerStackProvider nextLevel;

   public StatusToolStackProvider(Status status) {
      statusNextLevel = null;
      toolStatusProvider = status;
   }

   @Override
   public RI4OperationStatusInfo getOperationStatus() {
      // The wrapped provider is queried on every call, even when a next level's result replaces
      // it; a null provider from the constructor fails here.
      RI4OperationStatusInfo retVal = toolStatusProvider.getOperationStatus();
      if (statusNextLevel != null) {
         retVal = statusNextLevel.getOperationStatus();
      }
      return retVal;
   }

   @Override
   public void setNextLevelProvider(ControllerStackProvider nextLevel) throws IllegalArgumentException {
      // The type check comes first, so a rejected provider leaves the link unchanged.
      if ((nextLevel != null) && (!(nextLevel instanceof Status))) {
         throw new IllegalArgumentException();
      }
      this.nextLevel = nextLevel;
      statusNextLevel = (Status) nextLevel;
   }

   @Override
   public ControllerStackProvider getCurrentLevelProvider() {
      return this;
   }
}
