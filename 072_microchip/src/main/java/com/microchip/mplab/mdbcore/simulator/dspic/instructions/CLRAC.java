/*
 * Clears one accumulator while also carrying out the prefetch moves and accumulator write-back
 * encoded in the same instruction. It then sets a status bit and records the cleared accumulator's
 * register address in the trace entry.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.Processor16Bits;

public class CLRAC extends Instruction30xxxx
{
  /**
   * These one-element arrays serve as out-parameters. DecodeDscMcClMvMu fills them with the
   * decoded prefetch, write-back and accumulator selections.
   */
  protected byte[] m_primaryMove = { 0 };
  protected byte[] m_secondaryMove = { 0 };
  protected byte[] m_awb = { 0 };
  /**
   * The default selection is ACCA until decoding overwrites it.
   */
  protected Processor16Bits.ID_ACC[] m_idAccum = { Processor16Bits.ID_ACC.ID_ACCA };

  public CLRAC(SimulatorDataStore DS)
  {
    super(DS);
  }
	
  @Override
  public void execute(DisAsm.Instruction instruction)
  {
    InitData();
    DecodeDscMcClMvMu(encoding[0], m_idAccum, m_primaryMove, m_secondaryMove, m_awb);
    pr.SetMoveInstruction(true);
    // The prefetch and write-back run inside the move-instruction bracket. Both are issued before
    // ClearAccumUpdate.
    pr.PreFetchDscALU(this, m_primaryMove[0], m_secondaryMove[0], 'N');
    pr.WriteBackDscAcc(this, m_idAccum[0], m_awb[0]);
    pr.SetMoveInstruction(false);
    pr.GetDscAluPtr().ClearAccumUpdate(m_idAccum[0]);
    pr.SetStatusBit(2048L);
    // trace destination is the register address of the cleared accumulator
    if (m_idAccum[0] == Processor16Bits.ID_ACC.ID_ACCA)
    {
      pr.GetTraceEntry().dmDstAddr = 34L;
    }
    else
    {
      pr.GetTraceEntry().dmDstAddr = 40L;
    }
	  
    pr.ProcessPostDecInc(this);
  }

}
