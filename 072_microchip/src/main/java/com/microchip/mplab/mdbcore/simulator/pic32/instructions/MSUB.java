package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.MDU;

/**
 * Opcode: MSUB
 * Instruction name: Multiply and Subtract Word to HI/LO
 * Instruction description: The (rs × rt) product is subtracted from the contents of the HI/LO register, and the result is placed into the HI/LO register and the GPR rd.
 * Typical Use:  MSUB rs, rt
 * MIPS32 compliance: Core extension MIPS32
 * Condition tested:  None
 * Operation:   product← GPR[rs]*GPR[rt]
 *              HI/LO[63:0]← HI/LO[63:0] - product
 *              GPR[rd]← HI/LO[31:0]
 * 
 */

public class MSUB extends InstructionTypeMU
{
  public MSUB(SimulatorDataStore.InstDesc desc)
  {
    super(desc);
  }
  
  /**
   * While the MDU is busy this returns false and nothing is loaded, so the instruction waits;
   * otherwise it loads itself with true, where MSUBU passes false.
   */
  @Override
  protected boolean LoadAluOrMDU()
  {
    boolean ret = true;

    if (m_processor.getMDU().IsBusy()) {
      ret = false;
    }
    else {
      m_processor.LoadDMU(this,true);
    }
    return ret;
  }
  
  @Override
  protected void Compute()
  {
    MDU mdu = m_processor.getMDU();
    // Compute only starts the MDU in MULSUBS mode; the HI/LO update is left to the MDU.
    mdu.Start(MDU.MDU_MODE.MULSUBS);
  }
  
  @Override
  public void execute(long instWord1, long instWord2) {
    throw new UnsupportedOperationException("Not supported yet.");
  }
  
}
