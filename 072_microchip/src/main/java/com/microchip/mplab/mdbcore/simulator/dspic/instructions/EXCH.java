/*
 * Swaps the words held in the two registers decoded from the encoding and records both as written.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class EXCH extends Instruction30xxxx {

   public EXCH( SimulatorDataStore DS ) {
      super( DS );
   }

   public void execute( DisAsm.Instruction li ) {
      char tmp;

      Decode2Operand( encoding[0] );
      SetRamRegLoc( GetDestRegLoc( ) );
      // The first word is saved before it is overwritten; without this, both registers would end
      // with the same value.
      tmp = (char) pr.doGetRamWord( GetPCLoc( ), GetWRegLoc( ) );
      pr.doSetRamWord( GetPCLoc( ), GetWRegLoc( ), pr.doGetRamWord( GetPCLoc( ), GetDestRegLoc( ) ) );
      pr.doSetRamWord( GetPCLoc( ), GetDestRegLoc( ), tmp );
      
      // Related data
      pr.SetDstEADirect( GetDestRegLoc( ) );
      pr.AddDstEADirect( GetWRegLoc( ) );
   }
}
