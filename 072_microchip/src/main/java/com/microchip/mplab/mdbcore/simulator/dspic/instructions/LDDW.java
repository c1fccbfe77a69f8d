/*
 * Copies two consecutive data words from the source register's effective address into a
 * destination register and the word two bytes above it. Move flags wrap both transfers, with the
 * double flag set only around the second write. Extra cycles are requested for a two-cycle
 * instruction.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Load Double Word
 *
 */
public class LDDW extends Instruction30xxxx {

    public LDDW(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {

        // Destination register number is bits 7–10 and source register bits 0–3; bits 4–6 select
        // the source addressing mode.
        SetDestRegLoc(GetWLoc(((encoding[0] >> 7) & 0xf)));
        SetWRegLoc(GetWLoc(encoding[0] & 0xf));
        short modify;
        AMODE srcMode = AMODE.fromId((encoding[0] >> 4) & 7);
        // Pre and post increment or decrement modes step the pointer by 4 bytes, one word pair;
        // other modes leave it unmodified.
        switch (srcMode) {
            case AM_PREDEC:
            case AM_PREINC:
            case AM_POSTDEC:
            case AM_POSTINC:
                modify = 4;
                break;
            default:
                modify = 0;
                break;
        }
        SetSrcMode(srcMode);
        SetSrcModify(modify);
        requestCyclesForReadWriteModify(GetDestRegLoc(), getInstructionType());

        pr.GenerateWSrcAddress(this);
        pr.SetDstEADirect(GetDestRegLoc());
        pr.AddDstEADirect(GetDestRegLoc() + 2);
        pr.SetMoveInstruction(true);
        pr.doSetRamWord(GetPCLoc(), GetDestRegLoc(),
                pr.doGetRamWord(GetPCLoc(), GetWRegLoc()));
        pr.SetMoveDoubleInstruction(true);
        pr.doSetRamWord(GetPCLoc(), GetDestRegLoc() + 2,
                pr.doGetRamWord(GetPCLoc(), GetWRegLoc() + 2));
        pr.SetMoveInstruction(false);
        pr.SetMoveDoubleInstruction(false);
        pr.requestExtraCycles(getInstructionType());
    }

    @Override
    public InstructionType getInstructionType() {
        return InstructionType.TWO_CYCLE;
    }
}
