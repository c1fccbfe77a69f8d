package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.MDU;

/**
 * Instruction name: MSUBU	
 * Instruction description: 	
 * Multiply and Subtract Unsigned Word to HI/LO
 * The (rs × rt) product is subtracted from the contents of the HI/LO register. The lower 32-bit word of the result is placed into the HI/LO registers and into GPR rd in dependence of the type of the operation. All values are unsigned.
 * Typical Use:  MSUBU rs, rt
 * MIPS32 compliance: Core extension MIPS32
 * Condition tested:  None
 * Operation:   product← (0 || GPR[rs])* (0 || GPR[rt])
 *              HI/LO [63:0]← HI/LO [63:0] - product
 *              GPR[rd]← HI/LO [31:0]
 */

public class MSUBU extends InstructionTypeMU
{
  public MSUBU(SimulatorDataStore.InstDesc desc)
  {
    super(desc);
  }
  
    /**
     * Returning false while the MDU is busy holds the instruction back without touching MDU state;
     * when idle it loads itself with false, where MSUB passes true.
     */
    @Override
  protected boolean LoadAluOrMDU()
  {
    boolean ret = true;
    if (m_processor.getMDU().IsBusy())
    {
      ret = false;
    }
    else
    {
      m_processor.LoadDMU(this, false);
    }
    return ret;
  }
  
  @Override
  protected void Compute()
  {
    MDU mdu = m_processor.getMDU();
    // Only the mode differs from MSUB; the HI/LO update itself is left to the MDU.
    mdu.Start(MDU.MDU_MODE.MULSUBU);
  }
  
  @Override
  public void execute(long instWord1, long instWord2) {
    throw new UnsupportedOperationException("Not supported yet.");
  }
  
}
