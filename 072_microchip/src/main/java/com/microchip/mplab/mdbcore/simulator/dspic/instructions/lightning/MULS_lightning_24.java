/*
 * Simulates a two-cycle signed-by-signed multiply. The operands come from encoding[0], the ALU is
 * loaded by addressing mode, and MultiplyIntSS forms the product. UnLoadMacAluAcc writes the
 * product back unchanged, with no destination-dependent shift, and then cycles are requested.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class MULS_lightning_24 extends InstructionLightning {
    
    public MULS_lightning_24(SimulatorDataStore DS) {
        super (DS);
    }
    
    @Override
    public void execute(DisAsm.Instruction instruction) {

        DecodeMul(encoding[0]);

        // Both indexed modes load with LoadAluRLS. Any other mode takes default, which must
        // generate the W source address before LoadAluRWS.
        switch (GetSrcMode()) {
            case AM_INDEXP:
            case AM_INDEXN:
                pr.LoadAluRLS(this);
                break;
            case AM_DIRECT:
            case AM_WREG:
            default:
                pr.GenerateWSrcAddress(this);
                pr.LoadAluRWS(this);
                break;
        }

        // The multiply runs only after one branch of the switch has loaded both operands.
        pr.GetAluPtr().MultiplyIntSS();
        pr.UnLoadMacAluAcc(this);

        requestCyclesForReadWriteModify( GetDestRegLoc(), getInstructionType());
    }

    @Override
    public InstructionType getInstructionType() {
        return InstructionType.TWO_CYCLE;
    }
}
