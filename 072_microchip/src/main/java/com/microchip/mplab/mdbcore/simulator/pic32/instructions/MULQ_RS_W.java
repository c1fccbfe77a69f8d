package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Opcode: MULQ_RS.W
 * Instruction name: MULQ_RS.W  - Multiply Fractional data and Round with Saturation
 * Instruction description: Multiply the respective 32-bit Q31 data in GPR rs and GPR rt. The most-significant 32-bits of the 64-bit product are processed, bits truncated, set to 1 if exceeded and 0 if not. Finally the 32-bit result is placed in GPR rd.
 * Typical Use:  MULQ_RS.W  rd, rs, rt
 * Condition tested: 
 * Operation:   temp_w  ← (GPR[rs 31 ] ≠ GPR[ rt 31])((GPR[rs 31] ≫ 1) ⋅ GPR[rt 31])≫ 31) 
 *              GPR[rd 31 0023 ← temp_w + 0x00000008000  //rounding  
 * 
 */

public class MULQ_RS_W extends DSP_OP_rs_rt_rd
{

  public MULQ_RS_W(SimulatorDataStore.InstDesc desc)
  {
    super(desc);
    instType = Opcode.InstructionType.DSP;
    instructionCyclesNeeded = 1;
  }

  @Override
  protected int Compute(int rs, int rt)
  {
    m_processor.getDSP();
    long temp;
    // The int operands widen with sign extension, so 0x80000000 matches 0xFFFFFFFF80000000L. Minus
    // one times minus one in Q31 equals +1.0, which cannot be represented, so the result is
    // clamped to 0x7FFFFFFF.
    if ((rs == 0xFFFFFFFF80000000L) && (rt == 0xFFFFFFFF80000000L))
    {
      temp = 0x7FFFFFFF;
    }
    else
    {
      temp = ((long)rs*rt) << 1;
      temp = (temp + 0x80000000L) >> 32; //rounding to upper 32 bits      
    }
    // The cast keeps only the low 32 bits of temp.
    return (int)(temp);
  }

}
