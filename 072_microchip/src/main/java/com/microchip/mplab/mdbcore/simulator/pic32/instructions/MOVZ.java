package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.Alu;

/**
 * Opcode: MOVZ
 * Instruction name: Move Conditional on Zero 	
 * Instruction description:  The contents of GPR rs are written to GPR rd if the GPR rt is equal to 0. If GPR rt is not equal to 0 the contents of GPR rd are not modified. 
 * Typical Use:  MOVZ rd, rs, rt
 * Condition tested:  GPR[rt] = 0 
 * Operation:  if GPR[rt] = 0
 *               then GPR[rd]← GPR[rs]
 *             endif 
 * Exceptions:  None
 * 
 *   |31 30 29 28 27 26 | 25 24 23 22| 21  20  19  18  17| 16  15  14  13  12| 11 10 9 8 7| 6 5 4 3 2 | 1 0|
 *   | 0  1  1  1  1  1|  0  0  0  0|  s4  s3  s2  s1  s0|  t4  t3  t2  t1  t0| d4 d3 d2 d1 d0| 0 0 0 0 1 |0 1|
 */

public class MOVZ extends InstructionTypeR
{
  public MOVZ(SimulatorDataStore.InstDesc desc)
  {
    super(desc);
  }

  /**
   * The only condition is alu.SecOpZ(); rt is never read here, so that flag alone decides whether
   * rd is overwritten.
   */
  @Override
  protected void Compute()
  {
    Alu alu = m_processor.getAlu();
    
    if (alu.SecOpZ()) {
      long rsValue = m_processor.readCoreReg(GetSrcRSIdx());
      m_processor.writeCoreReg(GetDestRDIdx(), rsValue);
      // A trace entry is produced only when the move actually happens.
      setTraceData(GetDestRDIdx() | 0xFFFF0000L, rsValue);
    }
  }  
}
