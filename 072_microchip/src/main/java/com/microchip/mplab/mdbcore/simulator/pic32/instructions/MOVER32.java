package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Opcode: MOVER32  
 * Instruction name: MOVER32
 * Instruction description:  Move 32 bit register
 * Typical Use:  MOVER32  RY, R*+
 *   
 * Status bits affected: none
 * Assembly syntax: MOVER32 RY, R*+
 * 
 *   |31                                ...    0|
 *   |... 
 *   |29 28 27 26 25 24| 23 22| 21  20  19  18  17  16| 
 *   | 0  0  0  0  0  1|  0  1|  r4  r3  r2  r1  r0  1|
 *   |... 
 */

public class MOVER32 extends InstructionMIPS32
{
  /**
   * Decoding is deferred to the first execute call, which runs FetchInit.
   */
  public MOVER32(SimulatorDataStore.InstDesc desc) {
    super(desc);
  }

  @Override
  protected void FetchInit(long iRData) {
    
    // Only the ry field goes through Xlat; the r32 field is used as the source index without
    // translation.
    long ry = getOperand(InstrutionField.ry); // move to ry
    m_srcRSIdx = getOperand(InstrutionField.r32); // from r32 register
    m_destRDIdx = Xlat(ry);
  }


  @Override
  protected boolean LoadAluOrMDU()
  {
    return true;
  }
  
  @Override
  public void execute(long instWord) {
    // Decode runs once per instance; later executes reuse the cached source and destination
    // indices.
    if(!decoded) {
      FetchInit(instWord);
      decoded = true;
    }
    
    long source = m_processor.readCoreReg(m_srcRSIdx);
    m_processor.writeCoreReg(m_destRDIdx, source);
    // Register trace entries carry the index with the upper 16 bits set, the same tagging every
    // register trace in these instructions uses.
    setTraceData(m_srcRSIdx | 0xFFFF0000L, source, -1, -1);
    setTraceData(m_destRDIdx | 0xFFFF0000L, source);
    setCompleted(true);
  }
  
}
