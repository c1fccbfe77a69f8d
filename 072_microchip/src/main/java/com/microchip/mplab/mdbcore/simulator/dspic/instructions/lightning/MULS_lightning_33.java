/*
 * Same signed-by-signed flow as the 24 variant: decode, load by addressing mode, then
 * MultiplyIntSS. Before unloading, the product is passed through FixFractionalResult when the
 * destination location is 28 or 30. The read-write-modify cycles are requested against the same
 * destination.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class MULS_lightning_33 extends InstructionLightning {
    
    public MULS_lightning_33(SimulatorDataStore DS) {
        super (DS);
    }
    
    @Override
    public void execute(DisAsm.Instruction instruction) {

        DecodeMul(encoding[0]);

        // AM_INDEXP and AM_INDEXN skip GenerateWSrcAddress. Direct, W-register and unlisted modes
        // generate the address first, then load through LoadAluRWS.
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

        pr.GetAluPtr().MultiplyIntSS();

        // if the destination is ACC, the result gets shifted right by 1 bit. fractional/integer mode does not matter
    if (this.GetDestRegLoc() == 28 || this.GetDestRegLoc() == 30) {
            pr.GetAluPtr().FixFractionalResult();
        }
        // Unloads whatever the ALU holds, shifted or not, so the fix above must precede it.
        pr.UnLoadMacAluAcc(this);

        requestCyclesForReadWriteModify( GetDestRegLoc(), getInstructionType());
    }

    @Override
    public InstructionType getInstructionType() {
        return InstructionType.TWO_CYCLE;
    }
}
