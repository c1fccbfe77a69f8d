package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

/**
 * Class PRECEU.PH.QBR *
 * @see DSP
 */
public class PRECEU_PH_QBR extends DSP_OP_rd_rt {

   /**
    * Constructor.
    *
    * @param instDesc Reference to instruction description which contains disassembled instruction data.
    */
   public PRECEU_PH_QBR(SimulatorDataStore.InstDesc instDesc) {
      super(instDesc);
      instType = Opcode.InstructionType.DSP;
      instructionCyclesNeeded = 1;
   }

   /**
    * Execute Instruction.
    */
   @Override
   protected int Compute(int rt) {
      // The unpacking itself lives in the shared DSP model, so this class only supplies the rt
      // value and hands back the result for the base class to write to rd.
      DSP dsp = m_processor.getDSP();
      return dsp.PRECEU_PH_QBR(rt);
   }
}
