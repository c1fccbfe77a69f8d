package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Opcode: MULEU_S_PH_QBL   
 * Instruction name: MULEU_S_PH_QBL - Multiply unsigned Vector and Round with Saturation.  	
 * Instruction description: 	Multiply the two most-significant bytes of the 32-bit word in GPR rs by the corresponding bytes in the 32-bit word in GPR rt. The most-significant byte values are shifted to set the operands to Q7 values. These operands are rounded and set to 1 if exceeded and 0 if not. The 22 136 result is 7 truncated as a Q7 value and saturated in GPR rd. Finally, the results are packed and stored as paired halfwords of each of the two halfword products.
 * Typical Use:  MULEU_S_PH_QBL rd, rs, rt
 * Condition tested: 
 * Operation:   GPR[rs] 31i ← zero_ext(GPR[rs] 3124 ⋅ 24i 231625 ) GPR[rt] 31  ← zero_ext(GPR[rs] 1916 )  ⋅ 16 i i GPR[rt] 315 i0 ← satu(( (GPR[rs] ((i +1(17- i)-1)(7+16i) +31  ⋅ (i⋅23-) 0(GPR[] 7i)) ) rt ) //rounding 150  for  i  = {(0,1)}  
                GPR[rd]  31   23i+17 0 ← satu(( i((i +)7-1)1⋅6(31)-(176)+16i())  i1⋅6  ) and  maxu,  false)  for  i  = {0,1} 
 */

public class MULEU_S_PH_QBL extends DSP_OP_rs_rt_rd
{
  public MULEU_S_PH_QBL(SimulatorDataStore.InstDesc desc)
  {
    super(desc);
    instType = Opcode.InstructionType.DSP;
    instructionCyclesNeeded = 1;
  }

  @Override
  protected int Compute(int rs, int rt)
  {

    long rs31_24,rs23_16,rt15_0,rt31_16;  
    //low halfword  
    rs31_24 = (((long)rs) & 0xFF000000L) >> 24;
    rs23_16 = (((long)rs) &   0xFF0000L) >> 16;
    
    rt15_0 = ((long)rt) & 0xFFFF;
    rt31_16 = (((long)rt) & 0xFFFF0000L) >> 16;  
    // Products are at most 255 * 65535 = 16711425, so the long multiply can never overflow.
    long temp1 = rs31_24 * rt31_16;    
    long temp2 = rs23_16 * rt15_0;
    return (int)((Math.min(temp1, 0xFFFFL) << 16) | Math.min(temp2, 0xFFFFL));
  }
}
