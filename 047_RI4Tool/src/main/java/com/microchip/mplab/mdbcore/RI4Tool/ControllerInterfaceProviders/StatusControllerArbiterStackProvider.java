/*
 * Guards status queries with the controller arbiter. getOperationStatus takes the lock for
 * devName, forwards to the next Status level and releases the lock in a finally block, so an
 * exception from that level still frees the lock.
 */
package com.microchip.mplab.mdbcore.RI4Tool.ControllerInterfaceProviders;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.RI4OperationStatusInfo;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.Status;
import com.microchip.mplab.mdbcore.RI4Tool.controllerarbiter.ControllerArbiter;
import com.microchip.mplab.mdbcore.RI4Tool.controllerstack.ControllerStackProvider;

/**
 * Status stack element that holds the arbiter lock while delegating to the next level.
 */
public class StatusControllerArbiterStackProvider
      extends ControllerArbiterStackProviderBase
      implements Status {
   private Status statusNextLevel;

   public StatusControllerArbiterStackProvider(ControllerArbiter arbiter) {
      super(arbiter);
   }

   @Override
   public RI4OperationStatusInfo getOperationStatus() {
      boolean lockAcquired = false;
      RI4OperationStatusInfo retVal = null;
      try {
         // Waits with Integer.MAX_VALUE as the limit; if the lock is not granted, or no next level
         // is linked, null is returned.
         if (arbiter.acuireLock(devName, Integer.MAX_VALUE)) {
            lockAcquired = true;
            message("getOperationStatus", true);
            if (statusNextLevel != null) {
               retVal = statusNextLevel.getOperationStatus();
            }
         }
      } finally {
         if (lockAcquired) {
            arbiter.releaseLock();
         }
      }
      // Runs on normal completion, including when the lock was refused, but not when the next
      // level throws.
      message("getOperationStatus", false);
      return retVal;
   }

   @Override
   public void setNextLevelProvider(ControllerStackProvider nextLevel) throws IllegalArgumentException {
      // Rejects a non-Status provider before storing anything; the base class receives the same
      // provider afterwards.
      if ((nextLevel != null) && (!(nextLevel instanceof Status))) {
         throw new IllegalArgumentException();
      }
      statusNextLevel = (Status) nextLevel;
      super.setNextLevelProvider(nextLevel);
   }
}
