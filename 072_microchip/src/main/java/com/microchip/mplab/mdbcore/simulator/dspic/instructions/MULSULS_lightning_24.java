/*
 * Executes an integer multiply in mixed-sign form. Operands are decoded by DecodeMul and loaded
 * with the 'u' flag through the route that matches the addressing mode. After MultiplyIntSU,
 * UnLoadMacAluAcc stores the result.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class MULSULS_lightning_24  extends Instruction30xxxx {
    public MULSULS_lightning_24(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        this.DecodeMul(encoding[0]);
        switch (GetSrcMode()) {
            // Indexed modes skip source address generation, and every other mode computes the
            // address before LoadAluRW.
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
        // The product is stored directly, with no fractional adjustment, which is where this class
        // differs from the _33 variant.
        pr.UnLoadMacAluAcc(this);
    }
}
