/*
 * Adapts one RI4ProgramInterface into a controller stack element. Every programming call goes
 * first to the wrapped interface and then, if a next level is linked, to that level with the same
 * arguments. Because of that fixed order, an exception from the wrapped interface stops the call
 * before the next level sees it. For calls that return a value, the next level's result replaces
 * the wrapped interface's whenever a next level is linked. setNextLevelProvider builds the chain,
 * and getCurrentLevelProvider returns this object as the element.
 */
package com.microchip.mplab.mdbcore.RI4Tool.ControllerInterfaceProviders;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferAndHash;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.HashAlg;
import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4ProgramInterface;
import com.microchip.mplab.mdbcore.RI4Tool.controllerstack.ControllerStackProvider;

import java.util.List;

/**
 * Adapter from ToolSlot's controller implemenation to Stack elements.
 */
public class ProgramToolStackProvider
      implements RI4ProgramInterface, ControllerStackProvider {
   /**
    * Wrapped interface taken from the constructor; every forwarded call dereferences it, so it
    * must be non-null.
    */
   private RI4ProgramInterface program = null;
   /**
    * Same object as nextLevel, cast to RI4ProgramInterface; null means this element is the last in
    * the chain.
    */
   private RI4ProgramInterface programNextLevel = null;
   private ControllerStackProvider nextLevel;

   public ProgramToolStackProvider(RI4ProgramInterface pgmInt) {
      program = pgmInt;
   }

   @Override
   public void beginOperations()
         throws RI4ControllerException {
      program.beginOperations();
      if (programNextLevel != null) {
         programNextLevel.beginOperations();
      }
   }

   @Override
   public boolean SetProgramExec(MemoryTypes.Type Type, long StartAddr, byte[] Buf)
         throws RI4ControllerException {
      // With a next level linked, its result is the one returned, so wrapped true and next false
      // gives false.
      boolean retVal = program.SetProgramExec(Type, StartAddr, Buf);
      if (programNextLevel != null) {
         retVal = programNextLevel.SetProgramExec(Type, StartAddr, Buf);
      }
      return retVal;
   }

   @Override
   public boolean SetDebugExec(MemoryTypes.Type Type, long StartAddr, byte[] Buf)
         throws RI4ControllerException {
      boolean retVal = program.SetDebugExec(Type, StartAddr, Buf);
      if (programNextLevel != null) {
         retVal = programNextLevel.SetDebugExec(Type, StartAddr, Buf);
      }
      return retVal;
   }

   @Override
   public void SendOperation(OperationInfo Info)
         throws RI4ControllerException {
      program.SendOperation(Info);
      if (programNextLevel != null) {
         programNextLevel.SendOperation(Info);
      }
   }

   @Override
   public void SendCodeGuardSetting(RI4ProgramInterface.CodeGuardSettings Setting)
         throws RI4ControllerException {
      program.SendCodeGuardSetting(Setting);
      if (programNextLevel != null) {
         programNextLevel.SendCodeGuardSetting(Setting);
      }
   }

   @Override
   public void SignalTest(byte[] Buf, boolean Polarity, int Tries)
         throws RI4ControllerException {
      program.SignalTest(Buf, Polarity, Tries);
      if (programNextLevel != null) {
         programNextLevel.SignalTest(Buf, Polarity, Tries);
      }
   }

   @Override
   public void endOfOperations()
         throws RI4ControllerException {
      program.endOfOperations();
      if (programNextLevel != null) {
         programNextLevel.endOfOperations();
      }
   }

   @Override
   public HashAlg calculateMemoryHashes(List<TransferAndHash> transfers)
         throws RI4ControllerException {
      // The wrapped interface's HashAlg is always computed but is returned only when no next level
      // is linked.
      HashAlg retVal = program.calculateMemoryHashes(transfers);
      if (programNextLevel != null) {
         retVal = programNextLevel.calculateMemoryHashes(transfers);
      }
      return retVal;
   }

   @Override
   public void setNextLevelProvider(ControllerStackProvider nextLevel) throws IllegalArgumentException {
      // The type check runs before any field changes, so a rejected provider leaves the old chain
      // in place; null passes and unlinks the next level.
      if ((nextLevel != null) && (!(nextLevel instanceof RI4ProgramInterface))) {
         throw new IllegalArgumentException();
      }
      this.nextLevel = nextLevel;
      programNextLevel = (RI4ProgramInterface) nextLevel;
   }

   @Override
   public ControllerStackProvider getCurrentLevelProvider() {
      return this;
   }
}
