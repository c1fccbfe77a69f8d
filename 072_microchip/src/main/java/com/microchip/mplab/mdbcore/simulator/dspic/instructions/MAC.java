/*
 * Simulates a DSP multiply instruction. It decodes the accumulator, the move selectors and the
 * write-back selector, and reads two 16-bit words from data memory as the operands. It then
 * multiplies into the chosen accumulator. Last, it runs the prefetch moves and the accumulator
 * write-back, then the post-increment/decrement step.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.Processor16Bits;

public class MAC extends Instruction30xxxx{
  /**
   * These one-element arrays act as out-parameters: DecodeDscMcClMvMu stores the decoded values in
   * element 0.
   */
  protected byte[] m_primaryMove = new byte[] {0};
  protected byte[] m_secondaryMove = new byte[] {0};
  protected byte[] m_awb = new byte[] {0};
  protected boolean m_mpyOnly;
  protected Processor16Bits.ID_ACC[] m_idAccum = new Processor16Bits.ID_ACC[] {Processor16Bits.ID_ACC.ID_ACCA};
  
  public MAC(SimulatorDataStore DS) {
    super(DS);
  }
  
  @Override
  public void execute(DisAsm.Instruction instruction) {
    this.InitData();
    DecodeDscMcClMvMu(encoding[0], m_idAccum, m_primaryMove, m_secondaryMove, m_awb);
    // True only when both low encoding bits are set, e.g. an encoding ending in binary 11.
    m_mpyOnly = ((encoding[0] & 3) == 3);

    this.pr.GetAluPtr().SetSizeMasks(0xFFFF);
    this.pr.SetAlu(this.pr.doGetRamWord(GetPCLoc(), GetDestRegLoc()));
    // CORCON bit 0x1000 selects an unsigned operand load (SetAluU) or a signed one (SetAluS), with
    // a matching signedness flag for the second operand.
    if ((this.pr.GetCORCON() & 0x1000L) != 0) {
      this.pr.GetDscAluPtr().SetSecOperand(this.pr.GetAlu(), false);
      this.pr.GetDscAluPtr().SetAluU(this.pr.doGetRamWord(GetPCLoc(), GetWRegLoc()));
      }
    else {
      this.pr.GetDscAluPtr().SetSecOperand(this.pr.GetAlu(), true);
      this.pr.GetDscAluPtr().SetAluS(this.pr.doGetRamWord(GetPCLoc(), GetWRegLoc()));
    }
    
    this.pr.GetTraceEntry().dmSrcAddr = GetWRegLoc();

    this.pr.GetTraceEntry().dmSrcYAddr = this.pr.GetAlu();
    this.pr.GetTraceEntry().dmSrcYData = this.pr.GetDscAluPtr().GetSecOperand();

    this.pr.SetStatusBit(2048L);

    // Multiply-only without S clears the accumulator before adding, so it ends up holding just the
    // product. The other path adds the product, negated when S is set, to the existing value.
    if(m_mpyOnly){
      if(IsSSet()){
        this.pr.GetDscAluPtr().Negate();
        this.pr.GetDscAluPtr().MultiplyFixUpdate(m_idAccum[0]);
      }else{
        this.pr.GetDscAluPtr().MultiplyFix();
        this.pr.GetDscAluPtr().ClearAccum(m_idAccum[0]);
        this.pr.GetDscAluPtr().AddAccum(m_idAccum[0]);
      }
    }else{
      this.pr.GetDscAluPtr().MultiplyFix();
      if(IsSSet())
        this.pr.GetDscAluPtr().Negate();
      this.pr.GetDscAluPtr().AddAccum(m_idAccum[0]);
    }
    
    if(m_idAccum[0] == Processor16Bits.ID_ACC.ID_ACCA) this.pr.GetTraceEntry().dmDstAddr = 0x22;
    else                                this.pr.GetTraceEntry().dmDstAddr = 0x28;
    
    // The move flag is raised only around the prefetch and write-back, and is cleared before the
    // post-modify step.
    this.pr.SetMoveInstruction(true);
    this.pr.PreFetchDscALU(this, m_primaryMove[0], m_secondaryMove[0], 'N');
    this.pr.WriteBackDscAcc(this, m_idAccum[0], m_awb[0]);

    this.pr.SetMoveInstruction(false);
    this.pr.ProcessPostDecInc(this);
  }  
}
