package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

/**
 * Opcode: MULSA_W_PH
 * Instruction name: MULSA_W.PH - Multiply and Subtract Accumulate Packed  Fractional Q15 data
 * Instruction description:  The products of the halfword multiplications are subtracted from the accumulator. 
 * Typical Use:  MULSA_W.PH $ac, rs, rt
 * Condition tested: 
 * Operation:  
 *    product ← GPR[rs].hi * GPR[rt].hi - GPR[rs].lo * GPR[rt].lo 
 *    ac      ← ac + product         
 */

public class MULSA_W_PH extends DSP_OP_rs_rt_ac
{
    
  public MULSA_W_PH(SimulatorDataStore.InstDesc desc)
  {
    super(desc);
    instType = Opcode.InstructionType.DSP;
    instructionCyclesNeeded = 1;
  }

  @Override
  protected void Compute(int rs,int rt, int ac)
  {
    DSP dsp = m_processor.getDSP();

    // mul_S's result is added unchanged to the accumulator; the 64-bit update wraps silently on
    // overflow.
    long dotp = dsp.mul_S(rs, rt, false);

    long acV = dsp.getACValue(ac);
    acV += dotp;
    dsp.setACValue(ac, acV);
  }
}
