package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

/**
 * Opcode: MULQ_S_PH
 * Instruction name: MULQ_S.PH - Multiply Packed Fractional Q15 data 
 * Instruction description: 	Multiply the respective 16-bit Q15 halfwords in GPR rs and GPR rt. The 32-bit products are rounded and set to 1 if otherwise exceeded and 0 if not. The 16-bit result is Q15 truncated and is placed into GPR rd. 
 * Typical Use:  MULQ_S.PH rd, rs, rt
 * Condition tested: 
 * Operation:  
 *    GPR[rd]3115  ← sat(((GPR[rs]31 16 ⋅ GPR[rt]31 16) ≫ 15, 15, false) 
 *    GPR[rd]158  ← sat(((GPR[rs]15 0 ⋅ GPR[rt]15 0) ≫ 15, 15, false)      
 *  Saturation 
 *           ifOVERFLOW then  
 *  	      GPR[rd] 3115  ← 0x00007FFF   
 *        elseifUNDERFLOW then  
 *  	      GPR[rd] 3115  ← 0xFFFF8000   
 *         end if  
 */

public class MULQ_S_PH extends DSP_OP_rs_rt_rd
{
    
  public MULQ_S_PH(SimulatorDataStore.InstDesc desc)
  {
    super(desc);
    instType = Opcode.InstructionType.DSP;
    instructionCyclesNeeded = 1;
  }

  @Override
  protected int Compute(int rs,int rt)
  {
    DSP dsp = m_processor.getDSP();
    // The fourth DP_mul argument is false here and true in MULQ_RS_PH; it is the only difference
    // between the two instructions.
    return dsp.DP_mul(rs, rt, true, false);
}
}
