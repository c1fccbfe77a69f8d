package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

/**
 * Class PRECEU.PH.QBRA *
 * @see DSP
 */
public class PRECEU_PH_QBRA extends DSP_OP_rd_rt {

   /**
    * Constructor.
    *
    * @param instDesc Reference to instruction description which contains disassembled instruction
    * data.
    */
   public PRECEU_PH_QBRA(SimulatorDataStore.InstDesc instDesc) {
      super(instDesc);
      instType = Opcode.InstructionType.DSP;
      instructionCyclesNeeded = 1;
   }

   /**
    * Execute Instruction.
    */
   @Override
   protected int Compute(int rt) {
      // Same shape as PRECEU.PH.QBR; only the DSP method called differs, so any change to lane
      // selection belongs in the DSP model, not here.
      DSP dsp = m_processor.getDSP();
      return dsp.PRECEU_PH_QBRA(rt);
   }
}
