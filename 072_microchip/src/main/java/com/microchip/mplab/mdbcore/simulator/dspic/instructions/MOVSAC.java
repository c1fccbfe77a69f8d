/*
 * Performs only the prefetch moves and the accumulator write-back of a DSP instruction, with no
 * arithmetic. It first decodes the accumulator, the two move selectors and the write-back selector
 * into element 0 of the arrays.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.Processor16Bits;

public class MOVSAC extends Instruction30xxxx{
  protected byte[] m_primaryMove = new byte[] {0};
  protected byte[] m_secondaryMove = new byte[] {0};
  protected byte[] m_awb = new byte[] {0};
  protected Processor16Bits.ID_ACC[] m_idAccum = new Processor16Bits.ID_ACC[] {Processor16Bits.ID_ACC.ID_ACCA};
  
  public MOVSAC(SimulatorDataStore DS) {
    super(DS);
  }
  
  @Override
  public void execute(DisAsm.Instruction instruction) {
    InitData();
    DecodeDscMcClMvMu(encoding[0], m_idAccum, m_primaryMove, m_secondaryMove, m_awb);

    // The move flag is held only across the prefetch and write-back. It is cleared before
    // post-increment/decrement.
    pr.SetMoveInstruction(true);
    pr.PreFetchDscALU(this, m_primaryMove[0], m_secondaryMove[0], 'N');
    pr.WriteBackDscAcc(this, m_idAccum[0], m_awb[0]);
    pr.SetMoveInstruction(false);
    pr.ProcessPostDecInc(this);
  }
}
