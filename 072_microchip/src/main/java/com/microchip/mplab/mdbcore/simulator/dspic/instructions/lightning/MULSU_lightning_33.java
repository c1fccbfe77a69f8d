/*
 * Simulates a two-cycle mixed-sign multiply. It decodes the operands from the first encoding word
 * and loads the ALU through a path chosen by the source addressing mode. It multiplies with
 * MultiplyIntSU and, for destination locations 28 or 30, adjusts the product with
 * FixFractionalResult. The result is unloaded before cycles are requested.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class MULSU_lightning_33 extends InstructionLightning {
    
    public MULSU_lightning_33(SimulatorDataStore DS) {
        super (DS);
    }
    
    @Override
    public void execute(DisAsm.Instruction instruction) {

        // Decodes encoding[0] before the source mode and destination location are queried below.
        DecodeMul(encoding[0]);

        // AM_INDEXP and AM_INDEXN load with LoadAluRL directly. Every other mode, including any
        // unlisted one, falls into default, which generates the W source address before loading.
        switch (GetSrcMode()) {
            case AM_INDEXP:
            case AM_INDEXN:
                pr.LoadAluRL(this, 'u');
                break;
            case AM_DIRECT:
            case AM_WREG:
            default:
                pr.GenerateWSrcAddress(this);
                pr.LoadAluRW(this, 'u');
                break;
        }

        pr.GetAluPtr().MultiplyIntSU();

        // if the destination is ACC, the result gets shifted right by 1 bit. fractional/integer mode does not matter
    if (this.GetDestRegLoc() == 28 || this.GetDestRegLoc() == 30) {
            pr.GetAluPtr().FixFractionalResult();
        }
        pr.UnLoadMacAluAcc(this);

        // Uses the same destination location as the ACC check, with the TWO_CYCLE type.
        requestCyclesForReadWriteModify( GetDestRegLoc(), getInstructionType());
    }

    @Override
    public InstructionType getInstructionType() {
        return InstructionType.TWO_CYCLE;
    }
}
