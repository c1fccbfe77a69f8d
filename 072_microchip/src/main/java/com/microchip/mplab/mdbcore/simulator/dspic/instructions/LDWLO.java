/*
 * Copies a byte or word from a source register plus a signed offset into a destination register.
 * The offset is assembled from three split encoding fields, sign-extended at bit 9, and doubled in
 * word mode. The source address is then generated before the move, and the trace records registers
 * and data.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Load Word to Location, Long Offset
 *
 */
public class LDWLO extends Instruction30xxxx {

    public LDWLO(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {

        long data = encoding[0];
        AMODE mode;
        // Bit 14 selects byte mode, which also decides offset scaling and byte versus word access
        // below.
        if ((data & 0x4000) != 0) {
            SetBFlag();
        } else {
            ClearBFlag();
        }

        SetDestRegLoc(GetWLoc((data >> 7) & 0x0f));
        SetWRegLoc(GetWLoc((data) & 0x0f));

        //Calculate Offset
        long lit = ((data & 0x0078000) >> 9)
                | ((data & 0x0003800) >> 8)
                | ((data & 0x0000070) >> 4);
        // Bit 9 is the offset's sign; a negative offset is extended through the int mask, so lit
        // 0x3ff becomes -1 and indexes downward.
        if ((lit & 0x0000200) != 0) {
            mode = AMODE.AM_INDEXN;
            lit |= 0xfffffc00;
        } else {
            mode = AMODE.AM_INDEXP;
        }

        //byte mode not shifted
        if (!IsBSet()) {
            // Word offsets count words, so they are doubled into bytes: -1 becomes -2 before the
            // short cast.
            lit *= 2;
        }

        SetSrcModify((short) lit);
        SetSrcMode(mode);

        pr.GenerateWSrcAddress(this);
        pr.GetTraceEntry().dmSrcAddr = GetWRegLoc();
        pr.GetTraceEntry().dmDstAddr = GetDestRegLoc();

        pr.SetStatusBit(2048L);
        pr.SetDstEADirect(GetDestRegLoc());

        requestCyclesForReadWriteModify(GetDestRegLoc(), getInstructionType());

        // Byte mode moves one byte between the effective addresses; word mode moves a full word
        // read once into tempdata.
        if (IsBSet()) {
            pr.SetMoveInstruction(true);
            pr.GetTraceEntry().dmSrcData =
                    pr.GetTraceEntry().dmDstData =
                    pr.doGetRamByte(GetPCLoc(), GetWRegLoc());
            pr.SetMoveInstruction(false);
            pr.doSetRamByte(GetPCLoc(), GetDestRegLoc(),
                    pr.doGetRamByte(GetPCLoc(), GetWRegLoc()));
        } else {
            long tempdata = pr.doGetRamWord(GetPCLoc(), GetWRegLoc());
            pr.SetMoveInstruction(true);
            pr.GetTraceEntry().dmSrcData = tempdata;
            pr.GetTraceEntry().dmDstData = tempdata;
            pr.SetMoveInstruction(false);
            pr.doSetRamWord(GetPCLoc(), GetDestRegLoc(), tempdata);
        }
    }
}
