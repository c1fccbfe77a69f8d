package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

/**
 * Opcode: MULEQ_S_W_PHL
 * Instruction name: MULEQ_S_W_PHL - Multiply Packed Fractional and Round with Saturation	
 * Instruction description: 	Multiply the two most-significant halfwords of the 32-bit word in GPR rs by the corresponding halfwords in the 32-bit word in GPR rt. The products are rounded and set to 1 if exceeded and 0 if not. The two 1522 intermediate results are 15 truncated as an Q15 fractional value and then written to and saturated in 23 GPR rd. 
 * Typical Use:  MULEQ_S.W.PHL rd, rs, rt
 * Condition tested: 
 * Operation:   temp_dp0  ← sat( (GPR[rs] 31  ⋅ GPR[rt] 31 0023 + 2 ) 1629 , 15, true) 
 *              GPR[rd] 31 0023 ← sat ( temp_w > 0x00007FFF) ? 0x7FFFFFFF :  (temp_w < 0xFFFF8000 ? 0x8000000 : temp_w ) 
 */

public class MULEQ_S_W_PHL extends DSP_OP_rs_rt_rd
{

  public MULEQ_S_W_PHL(SimulatorDataStore.InstDesc desc)
  {
    super(desc);
    instType = Opcode.InstructionType.DSP;
    instructionCyclesNeeded = 1;
  }

  /**
   * The upper-halfword Q15 multiply is done by DP_S_LW_Q15; the cast keeps only the low 32 bits of
   * its long result for rd.
   */
  @Override
  protected int Compute(int rs, int rt)
  {
    DSP dsp = m_processor.getDSP();
    return (int) dsp.DP_S_LW_Q15(rs, rt);
  }
}
