package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.MDU;

/**
 * Opcode: MULT
 * Instruction name: Multiply Words
 * Instruction description: Multiply the two 32-bit integer values in GPR rs and GPR rt, treating both as signed integers. Place the upper 32 bits of the 64-bit product into the HI register and the lower 32 bits of the 64-bit product into the LO register. The actual result is the last instruction writing to the HI and LO registers.
 * Typical Use:  MULT rs, rt
 * MIPS32 compliance: MIPS32
 * Condition tested: 
 * Operation:    product← signed	(GPR[rs] × GPR[rt])
 *               HI[31..0]← product[63..32]
 *               LO[31..0]← product[31..0]
 * 
 */

public class MULT extends InstructionTypeMU
{
  public MULT(SimulatorDataStore.InstDesc desc)
  {
    super(desc);
  }

  @Override
  protected void FetchInit(long iRData)
  {
    // MULT names only rs and rt, so decoding uses the shared rs/rt helper.
    FetchInit_RS_RT_Rxy();
  }

  @Override
  protected boolean LoadAluOrMDU()
  {
    boolean ret = true;

    // While the MDU is busy this returns false and nothing is loaded, so the instruction waits
    // until the MDU is free.
    if (m_processor.getMDU().IsBusy())
    {
      ret = false;
    }
    else
    {
      m_processor.LoadDMU(this,true);
    }
    return ret;
  }

  @Override
  protected void Compute()
  {
    MDU mdu = m_processor.getMDU();
    // Only the MDU is started; HI and LO are filled by it, and no GPR is written here.
    mdu.Start(MDU.MDU_MODE.MULTS);
  }
  
  @Override
  public void execute(long instWord1, long instWord2) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

}
