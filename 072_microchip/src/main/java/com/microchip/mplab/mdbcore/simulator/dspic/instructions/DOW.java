/*
 * Sets up a loop the same way as the literal-count form, except that the count is read from the
 * register chosen by bits 0 to 3 of the first word.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class DOW extends Instruction30xxxx {

   public DOW( SimulatorDataStore DS ) {
      super( DS );
      Set2Word( true );
      setExtraExecCycleNeeded( true );
   }

   public void execute( DisAsm.Instruction li ) {
      long lOffset = 0;
      long nLoopCount = 0;

      lOffset = encoding[1] & 0xFFFF;
      // Shifting up 48 bits and then arithmetically down sign-extends the offset, so 0x8000
      // becomes -32768.
      lOffset = lOffset << (64 - 16);
      lOffset = lOffset >> (64 - 16);

      SetBranchCallOffset( lOffset * 2 );
      SetWRegLoc( GetWLoc( encoding[0] & 0x0F ) );
      nLoopCount = pr.doGetRamWord( GetPCLoc( ), GetWRegLoc( ) );
      // The register value is cut to 14 bits, so 0xFFFF gives 0x3FFF.
      nLoopCount = nLoopCount & 0x00003FFF;
      long pc = pr.getPC();
      pc += 2;
      pr.SetDoLoop( pc,
              pc + GetBranchCallOffset( ),
              nLoopCount );
      pr.branchWithoutDelay( pc );
      pr.ClearRAW( );
      pr.requestExtraCycles( getInstructionType() );
   }

   @Override
   public InstructionType getInstructionType() {
      return InstructionType.TWO_CYCLE;
   }
}
