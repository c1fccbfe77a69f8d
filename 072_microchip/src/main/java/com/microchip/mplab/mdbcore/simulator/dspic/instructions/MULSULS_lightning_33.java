/*
 * Executes the same multiply sequence as MULSULS_lightning_24 and adds a FixFractionalResult step
 * between the multiply and the store.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class MULSULS_lightning_33  extends Instruction30xxxx {
    public MULSULS_lightning_33(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        this.DecodeMul(encoding[0]);
        switch (GetSrcMode()) {
            // Indexed modes load through LoadAluRL. All other modes generate the source address
            // first, because LoadAluRW needs it.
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
        // This step must run after MultiplyIntSU and before UnLoadMacAluAcc so that the stored
        // value is the adjusted one.
        pr.GetAluPtr().FixFractionalResult();
        pr.UnLoadMacAluAcc(this);
    }
}
