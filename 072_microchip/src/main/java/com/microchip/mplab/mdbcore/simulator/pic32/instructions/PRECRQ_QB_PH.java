package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

/**
 * Class PRECRQ.QB.PH *
 * @see DSP
 */
public class PRECRQ_QB_PH extends DSP_OP_rs_rt_rd {

   /**
    * Constructor.
    *
    * @param instDesc Reference to instruction description which contains disassembled instruction
    * data.
    */
   public PRECRQ_QB_PH(SimulatorDataStore.InstDesc instDesc) {
      super(instDesc);
      instType = Opcode.InstructionType.DSP;
      instructionCyclesNeeded = 1;
   }

   /**
    * Execute Instruction.
    */
   @Override
   protected int Compute(int rs, int rt) {
      DSP dsp = m_processor.getDSP();
      return dsp.PRECRQ_QB_PH(rs, rt);
   }
}
