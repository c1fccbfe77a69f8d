/*
 * Runs the shared ALU sequence of decode, address, load, operate, unload and post increment or
 * decrement, with the bit-change search as the operation.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class FBCL extends Instruction30xxxx {

   public FBCL( SimulatorDataStore DS ) {
      super( DS );
   }

   public void execute( DisAsm.Instruction li ) {

      Decode2Operand( encoding[0] );
      pr.GenerateWDataAddress( this );
      pr.LoadAluW1( this );
      // Byte mode searches 8 bits and word mode 16.
      pr.GetAluPtr( ).FindBitChangeL( IsBSet( ) ? 8 : 16 );
      pr.UnLoadAlu( this );
      pr.ProcessPostDecInc( this );
   }
}
