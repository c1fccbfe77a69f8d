/*
 * Builds a stack frame. It stores the frame pointer through register location 30 in
 * post-increment-by-2 mode and updates that pointer. It then sets the frame pointer to the stack
 * pointer and grows the stack by the literal frame size. Trace fields record the move from address
 * 28 to 30.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Link Frame Pointer
 *
 */
public class LNK extends Instruction30xxxx {

    protected long m_nLocalSize;

    public LNK(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {


        SetLiteral(encoding[0] & 0x00003fff);
        // Bit 0 of the 14-bit literal is cleared so the frame size stays even; e.g. literal 5
        // reserves 4 bytes.
        m_nLocalSize = GetLiteral() & ~1;

        SetDestRegLoc(30);
        SetDestMode(AMODE.AM_POSTINC);
        SetDestModify((short)2);

        pr.GenerateWDstAddress(this);
        pr.AddDstEADirect(28);
        pr.doSetRamWord(GetPCLoc(), GetDestRegLoc(), pr.GetFP());

        pr.ProcessPostDecInc(this);

        pr.GetTraceEntry().dmSrcAddr = 28;
        pr.GetTraceEntry().dmDstAddr = GetDestRegLoc();

        pr.GetTraceEntry().dmSrcData =
                pr.GetTraceEntry().dmDstData = pr.GetFP();
        pr.SetStatusBit(2048L);
        pr.GetTraceEntry().dmSrcAddr = 28;
        pr.GetTraceEntry().dmDstAddr = 30;
        pr.GetTraceEntry().dmSrcData =
                pr.GetTraceEntry().dmDstData = pr.GetFP();

        pr.SetStatusBit(2048L);
        // The frame pointer takes the stack pointer after the push and before the stack pointer
        // grows; reversing these two lines would skip the local area.
        pr.SetFP(pr.GetSP());
        pr.SetSP(pr.GetSP() + m_nLocalSize);
    }
}
