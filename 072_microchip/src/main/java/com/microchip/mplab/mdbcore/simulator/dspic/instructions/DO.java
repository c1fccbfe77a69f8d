/*
 * Simulates a two-word loop instruction whose literal count and signed offset come from the
 * encoding; it registers the loop with the processor and then continues at pc + 2.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class DO extends Instruction30xxxx {

   protected long m_nLoopCount;

   public DO( SimulatorDataStore DS ) {
      super( DS );
      Set2Word( true );
      setExtraExecCycleNeeded( true );
   }

   public void execute( DisAsm.Instruction li ) {

      long lOffset = 0;

      lOffset = encoding[1] & 0xFFFF;
      // Sign-extends the 16-bit offset: 0xFFFE becomes -2, which gives a branch offset of -4.
      if ((lOffset & (long) 0x8000) != 0) {
         lOffset = lOffset | 0xFFFFFFFFFFFF0000L;
      }
      SetBranchCallOffset( lOffset * 2 );
      // Only the low 14 bits form the count.
      m_nLoopCount = encoding[0] & 0x00003FFF;
      long pc = pr.getPC();
      pc += 2;
      pr.SetDoLoop( pc,
              pc + GetBranchCallOffset( ),
              m_nLoopCount );
      pr.branchWithoutDelay( pc );
      pr.ClearRAW( );
      pr.requestExtraCycles( getInstructionType() );
   }

   @Override
   public InstructionType getInstructionType() {
      return InstructionType.TWO_CYCLE;
   }
}
