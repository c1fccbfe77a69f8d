package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.Processor16Bits;

public class ED  extends Instruction30xxxx
{
    protected byte[] m_primaryMove={0};
    protected byte[] m_secondaryMove={0};
    protected byte[] m_awb={0};
    protected boolean m_bSqrOnly;
    protected boolean m_bEd;
    protected Processor16Bits.ID_ACC[] m_idAccum={Processor16Bits.ID_ACC.ID_ACCA};

    public ED(SimulatorDataStore DS){super(DS);}

    public void execute(DisAsm.Instruction ins) {
       long control;
       InitData();
       DecodeDscMcClMvMu(encoding[0], m_idAccum, m_primaryMove, m_secondaryMove, m_awb);
       // Bit 14 chooses between the 'E' and 'N' variants; both paths below compute the same result
       // and differ only in the tag given to the prefetch.
       m_bEd=(((encoding[0])& 0x004000) != 0);
       if (m_bEd)
       {
            // The two-bit field selects W4 to W7.
            long mm=((((encoding[0]) >> 16) & 0x03) +4);
            SetWRegLoc(GetWLoc(mm));
       }
       else
       {
            long mm1=(((encoding[0]) >> 16) & 0x03);
            SetWRegLoc(GetWLoc(mm1 + 4));
       }
       SetDestRegLoc(GetWRegLoc());
       m_bSqrOnly=((encoding[0] & 0x01)!=0);
       control = pr.GetCORCON();
       char sqr_ed;
       if (m_bEd)
       {
            // CORCON bit 12 picks signed or unsigned operands for the multiply.
            if ((control & 0x1000) != 0)
            {
                pr.GetDscAluPtr().SetSecOperand(pr.doGetRamWord(GetPCLoc(), GetDestRegLoc()), false);
                pr.GetDscAluPtr().SetAluU(pr.doGetRamWord(GetPCLoc(), GetWRegLoc()));
            }
            else
            {
                pr.GetDscAluPtr().SetSecOperand(pr.doGetRamWord(GetPCLoc(), GetDestRegLoc()), true);
                pr.GetDscAluPtr().SetAluS(pr.doGetRamWord(GetPCLoc(), GetWRegLoc()));
            }
            pr.GetTraceEntry().dmSrcAddr = GetWRegLoc();
            pr.GetTraceEntry().dmSrcYAddr = GetDestRegLoc();
            pr.GetTraceEntry().dmSrcYData = pr.GetDscAluPtr().GetSecOperand();
            pr.SetStatusBit(2048);
            // The square-only form updates the accumulator directly; otherwise the product is
            // added to it.
            if (m_bSqrOnly)
            {
                pr.GetDscAluPtr().MultiplyFixUpdate(m_idAccum[0]);
            }
            else
            {
                pr.GetDscAluPtr().MultiplyFix();
                pr.GetDscAluPtr().AddAccum(m_idAccum[0]);
            }
            sqr_ed = 'E';
       }
       else
       {
            if ((control & 0x1000) != 0)
            {
                pr.GetDscAluPtr().SetSecOperand(pr.doGetRamWord(GetPCLoc(), GetDestRegLoc()), false);
                pr.GetDscAluPtr().SetAluU(pr.doGetRamWord(GetPCLoc(), GetWRegLoc()));
            }
            else
            {
                pr.GetDscAluPtr().SetSecOperand(pr.doGetRamWord(GetPCLoc(), GetDestRegLoc()), true);
                pr.GetDscAluPtr().SetAluS(pr.doGetRamWord(GetPCLoc(), GetWRegLoc()));
            }
            pr.GetTraceEntry().dmSrcAddr = GetWRegLoc();
            pr.GetTraceEntry().dmSrcYAddr = GetDestRegLoc();
            pr.GetTraceEntry().dmSrcYData = pr.GetDscAluPtr().GetSecOperand();
            pr.SetStatusBit(2048);
            if (m_bSqrOnly)
            {
                pr.GetDscAluPtr().MultiplyFixUpdate(m_idAccum[0]);
            }
            else
            {
                pr.GetDscAluPtr().MultiplyFix();
                pr.GetDscAluPtr().AddAccum(m_idAccum[0]);
            }
            sqr_ed = 'N';
       }
       pr.SetStatusBit(2048);
       // 34 and 40 are the trace addresses used for accumulators A and B.
       if (m_idAccum[0] == Processor16Bits.ID_ACC.ID_ACCA) pr.GetTraceEntry().dmDstAddr = 34; // AccA
       else pr.GetTraceEntry().dmDstAddr = 40;
       pr.SetMoveInstruction(true);
       // The move flag marks the prefetch data moves as moves in the trace, and is cleared
       // afterwards.
       pr.PreFetchDscALU(this,  m_primaryMove[0] , m_secondaryMove[0], sqr_ed );
       pr.SetMoveInstruction(false);
    }
}
