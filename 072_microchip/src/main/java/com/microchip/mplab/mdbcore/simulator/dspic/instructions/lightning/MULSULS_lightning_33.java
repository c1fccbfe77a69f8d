/*
 * Follows the same decode, load, MultiplyIntSU and unload steps as the other multiply variants. It
 * also applies a fractional-result correction for two specific destinations before unloading.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class MULSULS_lightning_33 extends InstructionLightning {

    public MULSULS_lightning_33(SimulatorDataStore DS) {
        super(DS);
    }

    public void execute(com.microchip.mplab.mdbcore.disasm.DisAsm.Instruction i) {
        DecodeMul(encoding[0]);

        // The indexed modes load through LoadAluRL. All other modes generate the source address
        // first, then load through LoadAluRW.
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
        pr.GetAluPtr().MultiplyIntSU();
        // Only destinations 28 and 30 are corrected; any other destination unloads the product
        // unchanged.
        if (GetDestRegLoc() == 28L || GetDestRegLoc() == 30L)
            pr.GetAluPtr().FixFractionalResult();
        pr.UnLoadMacAluAcc(this);

        requestCyclesForReadWriteModify(GetDestRegLoc(), getInstructionType());
    }

    public InstructionType getInstructionType() {
        return InstructionType.TWO_CYCLE;
    }
}
