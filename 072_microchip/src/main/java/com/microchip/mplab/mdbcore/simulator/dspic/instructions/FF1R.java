/*
 * Same sequence as the left-side search, except that 'R' is passed to FindFirst, over 8 bits in
 * byte mode or 16 otherwise.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class FF1R extends Instruction30xxxx {

   public FF1R( SimulatorDataStore DS ) {
      super( DS );
   }

   public void execute( DisAsm.Instruction li ) {

      Decode2Operand( encoding[0] );
      pr.GenerateWDataAddress( this );
      pr.LoadAluW1( this );
      pr.GetAluPtr( ).FindFirst( IsBSet( ) ? 8 : 16, (byte) 1, 'R' );
      pr.UnLoadAlu( this );
      pr.ProcessPostDecInc( this );
   }
}
