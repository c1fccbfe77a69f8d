/*
 * Simulates a two-cycle unsigned multiply. It decodes encoding[0], loads both operands through the
 * unsigned loaders chosen by addressing mode, and applies MultiplyIntUU. It writes the product
 * back through UnLoadMacAluAcc with no shift step, then requests read-write-modify cycles.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class MULU_lightning_24 extends InstructionLightning {
    public MULU_lightning_24(SimulatorDataStore DS) {
        super (DS);
    }
    
    @Override
    public void execute(DisAsm.Instruction instruction) {

        DecodeMul(encoding[0]);

        // Indexed modes load with LoadAluRLU. Direct, W-register and any other mode generate the W
        // source address before LoadAluRWU.
        switch (GetSrcMode()) {
            case AM_INDEXP:
            case AM_INDEXN:
                pr.LoadAluRLU(this);
                break;
            case AM_DIRECT:
            case AM_WREG:
            default:
                pr.GenerateWSrcAddress(this);
                pr.LoadAluRWU(this);
                break;
        }

        pr.GetAluPtr().MultiplyIntUU();
        pr.UnLoadMacAluAcc(this);

        // The cycle request needs the destination decoded at the start.
        requestCyclesForReadWriteModify( GetDestRegLoc(), getInstructionType());
    }

    @Override
    public InstructionType getInstructionType() {
        return InstructionType.TWO_CYCLE;
    }
}
