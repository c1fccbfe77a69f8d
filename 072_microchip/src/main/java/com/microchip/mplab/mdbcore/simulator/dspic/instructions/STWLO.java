/*
 * Executes a store that copies one byte or one word from the source W location to the destination
 * location. The instruction word supplies a byte/word flag, two W register numbers and a signed
 * offset. The addressing mode and offset are stored on the instruction before GenerateWDstAddress
 * is handed it. Post increment/decrement runs last.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class STWLO extends Instruction30xxxx {

    public STWLO(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        
        long data = this.encoding[0];
		
		// Bit 14 selects byte mode, which later decides both whether the offset is doubled and the
		// transfer size.
		if ((data & 0x4000L) != 0)
            this.SetBFlag();
        else
            this.ClearBFlag();

        this.SetDestRegLoc(this.GetWLoc((data >> 7) & 0xFL));
        this.SetWRegLoc(this.GetWLoc(data & 0xFL));

        long lit;

        // Packs three scattered fields into a 10-bit literal: bits 18..15 go to 9..6, bits 13..11
        // to 5..3, and bits 6..4 to 2..0.
        lit = ((data & 0x78000L) >> 9) + ((data & 0x3800L) >> 8) + ((data & 0x70L) >> 4);

        AMODE mode;
        // Bit 9 is the sign bit. A negative literal picks the negative indexed mode and is
        // sign-extended, so 0x3FF becomes -1.
        if ((lit & 0x0200L) != 0) {
            mode = AMODE.AM_INDEXN;
            lit |= 0xFFFFFFFFFFFFFC00L;
        } else {
            mode = AMODE.AM_INDEXP;
        }

        // In word mode the offset is doubled, so -1 becomes -2.
        if (!this.IsBSet())
            lit <<= 1;

        this.SetDestMode(mode);
        this.SetDestModify((short) lit);

        this.pr.GenerateWDstAddress(this);                                     // ea in W
        this.pr.GetTraceEntry().dmSrcAddr = this.GetWRegLoc();                 // ea in W
        this.pr.GetTraceEntry().dmDstAddr = this.GetDestRegLoc();

        this.pr.SetStatusBit(2048L);

        // The value read is recorded as both source and destination trace data before the same
        // value is written back.
        if (this.IsBSet()) {
            this.pr.GetTraceEntry().dmSrcData = this.pr.GetTraceEntry().dmDstData = this.pr.doGetRamByte(this.GetPCLoc(), this.GetWRegLoc());               // ea's contents are now source data
            this.pr.doSetRamByte(this.GetPCLoc(), this.GetDestRegLoc(), (short) this.pr.GetTraceEntry().dmDstData);
        } else {
            this.pr.GetTraceEntry().dmSrcData = this.pr.GetTraceEntry().dmDstData = this.pr.doGetRamWord(this.GetPCLoc(), this.GetWRegLoc());               // ea's contents are now source data
            this.pr.doSetRamWord(this.GetPCLoc(), this.GetDestRegLoc(), (short) this.pr.GetTraceEntry().dmDstData);
        }

        this.pr.ProcessPostDecInc( this);                                      // post dec/inc

    }
}
