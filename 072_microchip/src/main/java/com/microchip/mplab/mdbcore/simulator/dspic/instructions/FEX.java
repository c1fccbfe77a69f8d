/*
 * Only asks the processor for IOPUWReset; no operand is decoded.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class FEX extends Instruction30xxxx {

   public FEX( SimulatorDataStore DS ) {
      super( DS );
   }

   public void execute( DisAsm.Instruction li ) {
      pr.IOPUWReset( );
   }
}
