package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Opcode: MULQ_S.W
 * Instruction name: MULQ_S.W  - Multiply Fractional data 
 * Instruction description: 	Multiply the respective 32-bit Q31 data in GPRrs and GPR rt. The most-significant 32-bits of the 64-bit product are processed, bits truncated, set to 1 if exceeded and 0 if not. Finally the 32-bit result is placed in GPRrd. 
 * Typical Use:  MULQ_S.W  rd, rs, rt
 * Condition tested: 
 * Operation:  
 *    temp_w  ← GPR[rs 31 ] ≠ GPR[ rt 31] ? 0x7FFFFFFF : ((GPR[rs 31] ≫ 1) ⋅ GPR[rt 31])≪ 1       
 *    temp_w  ← sat(temp_w, false)          
 *    GPR[rd 31 0023 ← temp_w + sat(temp_w, false)               
 */

public class MULQ_S_W extends DSP_OP_rs_rt_rd
{
    
  public MULQ_S_W(SimulatorDataStore.InstDesc desc)
  {
    super(desc);
    instType = Opcode.InstructionType.DSP;
    instructionCyclesNeeded = 1;
  }

  @Override
  protected int Compute(int rs,int rt)
  {
    long temp;
    // The int operands widen with sign extension, so 0x80000000 matches the long literal. Minus
    // one times minus one in Q31 would be +1.0, so it is clamped to 0x7FFFFFFF.
    if ((rs == 0xFFFFFFFF80000000L) && (rt == 0xFFFFFFFF80000000L))
    {
      temp = 0x7FFFFFFF;
    }
    else
    {
      temp = ((long)rs*rt) << 1;
      temp = temp >> 32;
    }
    // The cast keeps only the low 32 bits of temp.
    return (int)(temp);
}
}
