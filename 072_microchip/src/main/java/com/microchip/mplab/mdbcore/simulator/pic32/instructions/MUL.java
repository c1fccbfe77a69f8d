package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.MDU;

/**
 * Opcode: MUL
 * Instruction name: Multiply Word 
 * Instruction description: The 32-bit word value in GPR rs is multiplied by the 32-bit value in GPR rt, treating both operands a 32-bit signed integers. The least significant 32-bit word of the result is placed into both the HI/LO and GPR rd registers. The content of the HI and LO registers is UNPREDICTABLE. 
 * Typical Use:  MUL rd, rs, rt
 * MIPS32 compliance: MIPS32
 * Condition tested: 
 * Operation:    temp_dp← signed	(GPR[rs] × GPR[rt])
 *               HI/LO← UNPREDICTABLE
 *               GPR[rd]← temp_dp[31..0]
 */

public class MUL extends InstructionTypeMU
{
  public MUL(SimulatorDataStore.InstDesc desc)
  {
    super(desc);
    // MUL names rd, rs and rt, so it uses three-register decoding instead of the rs/rt form.
    decodeType = DecodeType.Register3;
  }

  @Override
  protected boolean LoadAluOrMDU()
  {
    boolean ret = true;
    MDU mdu = m_processor.getMDU();

    if (mdu.IsBusy())
    {
      ret = false;
    }
    else
    {
      m_processor.LoadDMU(this, true);
      // Unlike MULT, the MDU is also given rd, because this instruction writes a GPR.
      mdu.SetDestRegIdx(GetDestRDIdx());
    }
    return ret;
  }

  @Override
  protected void Compute()
  {
    MDU mdu = m_processor.getMDU();
    mdu.Start(MDU.MDU_MODE.MUL);
    // rd is taken from LO straight after Start, so it receives the low 32 bits of the product.
    m_processor.writeCoreReg(GetDestRDIdx(),mdu.getLO());
    setTraceData(GetDestRDIdx() | 0xFFFF0000L, mdu.getLO());
  }
  
  @Override
  public void execute(long instWord1, long instWord2) {
    throw new UnsupportedOperationException("Not supported yet.");
  }
}
