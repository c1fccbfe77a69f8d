/*
 * Decodes the multiply fields, then loads the ALU operands by source addressing mode. It runs
 * MultiplyIntSU, unloads the result through UnLoadMacAluAcc, and finally charges two cycles keyed
 * to the destination.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class MULSULS_lightning_24 extends InstructionLightning {

    public MULSULS_lightning_24(SimulatorDataStore DS) {
        super(DS);
    }

    public void execute(com.microchip.mplab.mdbcore.disasm.DisAsm.Instruction i) {
        DecodeMul(encoding[0]);

        // The indexed modes load operands through LoadAluRL. Every other mode first generates the
        // source address, then loads through LoadAluRW.
        switch (GetSrcMode()) {
            case AM_INDEXP:
            case AM_INDEXN:
                pr.LoadAluRL(this, 'u');
                break;
            default:
                pr.GenerateWSrcAddress(this);
                pr.LoadAluRW(this, 'u');
                break;
        }
        // The operands must be loaded before this call, because it works on the ALU state set by
        // the load.
        pr.GetAluPtr().MultiplyIntSU();
        pr.UnLoadMacAluAcc(this);

        requestCyclesForReadWriteModify(GetDestRegLoc(), getInstructionType());
    }

    public InstructionType getInstructionType() {
        return InstructionType.TWO_CYCLE;
    }
}
