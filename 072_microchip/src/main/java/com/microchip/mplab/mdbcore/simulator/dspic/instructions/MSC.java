/*
 * Runs the same DSP multiply sequence as MAC. It decodes the selectors, loads signed or unsigned
 * 16-bit operands, multiplies into the chosen accumulator, then performs the prefetch, the
 * accumulator write-back and post-increment/decrement.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.Processor16Bits;

public class MSC extends Instruction30xxxx{
  protected byte[] m_primaryMove = new byte[] {0};
  protected byte[] m_secondaryMove = new byte[] {0};
  protected byte[] m_awb = new byte[] {0};
  protected boolean m_mpyOnly;
  protected Processor16Bits.ID_ACC[] m_idAccum = new Processor16Bits.ID_ACC[] {Processor16Bits.ID_ACC.ID_ACCA};
  
  public MSC(SimulatorDataStore DS) {
    super(DS);
  }
  
  @Override
  public void execute(DisAsm.Instruction instruction) {
    this.InitData();
    // The decoded results are written into element 0 of the four one-element arrays.
    DecodeDscMcClMvMu(encoding[0], m_idAccum, m_primaryMove, m_secondaryMove, m_awb);
    
    // Multiply-only applies only when encoding bits 0 and 1 are both set.
    m_mpyOnly = ((encoding[0] & 3) == 3);
    
    this.pr.GetAluPtr().SetSizeMasks(0xFFFF);
    pr.SetAlu(this.pr.doGetRamWord(GetPCLoc(), GetDestRegLoc()));
    // The signedness of both operands follows CORCON bit 0x1000: set means unsigned, clear means
    // signed.
    if ((pr.GetCORCON() & 0x1000L) != 0) {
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
    
    // Without S, multiply-only clears the accumulator first, so it holds just the product.
    // Otherwise the signed product is added to the prior accumulator value.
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
    
    // The traced destination is 0x22 for ACCA and 0x28 for the other accumulator.
    if(m_idAccum[0] == Processor16Bits.ID_ACC.ID_ACCA) this.pr.GetTraceEntry().dmDstAddr = 0x22;
    else                                this.pr.GetTraceEntry().dmDstAddr = 0x28;
    
    // The move flag covers only the prefetch and write-back.
    this.pr.SetMoveInstruction(true);
    this.pr.PreFetchDscALU(this, m_primaryMove[0], m_secondaryMove[0], 'N');
    this.pr.WriteBackDscAcc(this, m_idAccum[0], m_awb[0]);

    this.pr.SetMoveInstruction(false);
    this.pr.ProcessPostDecInc(this);
  }  
}
