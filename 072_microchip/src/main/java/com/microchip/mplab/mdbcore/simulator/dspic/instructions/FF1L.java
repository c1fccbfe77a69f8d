/*
 * Calls FindFirst with bit value 1 and side 'L' over 8 bits in byte mode or 16 otherwise, between
 * the usual decode, address, load, unload and post increment or decrement steps.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class FF1L extends Instruction30xxxx {

   public FF1L( SimulatorDataStore DS ) {
      super( DS );
   }

   public void execute( DisAsm.Instruction li ) {

      Decode2Operand( encoding[0] );
      pr.GenerateWDataAddress( this );
      pr.LoadAluW1( this );
      pr.GetAluPtr( ).FindFirst( IsBSet( ) ? 8 : 16, (byte) 1, 'L' );
      pr.UnLoadAlu( this );
      pr.ProcessPostDecInc( this );
   }
}
