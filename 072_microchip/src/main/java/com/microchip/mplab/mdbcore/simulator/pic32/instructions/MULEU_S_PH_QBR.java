package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Opcode: MULEU_S_PH_QBR
 * Instruction name: MULEU_S_PH_QBR - Multiply Packed unsigned Vector and Round with Saturation	
 * Instruction description:  Multiply the two most-significant bytes of the 32-bit word in GPR rs by the corresponding bytes in the 32-bit word in GPR rt. The most-significant bytes values are shifted to set the operands to Q7 values. These operands are rounded and set to 1 if exceeded and 0 if not. The 22 13 result is 7 truncated as a Q7 value and saturated in GPR rd. Finally, the results are packed and stored as paired halfwords of each of the two halfword products. 
 * Typical Use:  MULEU_S_PH_QBR rd, rs, rt
 * Condition tested: 
 * Operation:    GPR[rs] 7±16 i ← zero_ext(GPR[rs] 314 ⋅ 24i 231625 ) 
                 GPR[rt] 7±16 i ← zero_ext(GPR[rs] 158+i ⋅  16i )
                 GPR[rt] 7†16 i  ← satu(( (((21-i)7+16i( +i)⋅-1623)8⋅ GPR[] ) rs) * (15+⋅ (i8⋅)23()-GPR[] )) rt  //rounding 70 for i = {(0,1)} 
                 GPR[rd] 31 16i+7 0 ← satu(( ((i +)7-)1⋅1626 ) i)*(2 - 1[6i])[15+16i0] and maxu, false ) for i = {(0,1)} 
      
 */

public class MULEU_S_PH_QBR extends DSP_OP_rs_rt_rd
{
  public MULEU_S_PH_QBR(SimulatorDataStore.InstDesc desc)
  {
    super(desc);
    instType = Opcode.InstructionType.DSP;
    instructionCyclesNeeded = 1;
  }

  @Override
  protected int Compute(int rs, int rt)
  {
    long rs31_16,rs15_0, rt15_0, rt31_16;    
    //low halfword  
    rs31_16 = (((long)rs) & 0xFF00L) >> 8;
    rs15_0 = ((long)rs) & 0xFF;
    rt15_0 = ((long)rt) & 0xFFFF;
    rt31_16 = (((long)rt) & 0xFFFF0000L) >> 16;  
    // 255 * 65535 = 16711425 is beyond the unsigned halfword range, so the products stay long until
    // they are saturated to 0xFFFF.
    long temp1 = Math.min(rs31_16 * rt31_16, 0xFFFFL);    
    long temp2 = Math.min(rs15_0 * rt15_0, 0xFFFFL);
    return (int)((temp1 << 16) | temp2);
  }
}
