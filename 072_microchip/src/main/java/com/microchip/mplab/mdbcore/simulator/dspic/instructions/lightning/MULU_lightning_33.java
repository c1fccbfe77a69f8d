/*
 * Unsigned multiply whose product gets an extra adjustment for two destinations. After
 * MultiplyIntUU, destination locations 28 and 30 trigger FixFractionalResult. Any other
 * destination unloads the raw product. Read-write-modify cycles for that destination are requested
 * last.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class MULU_lightning_33 extends InstructionLightning {
    
    public MULU_lightning_33(SimulatorDataStore DS) {
        super (DS);
    }
    
    @Override
    public void execute(DisAsm.Instruction instruction) {

        DecodeMul(encoding[0]);

        // Indexed modes call LoadAluRLU without generating an address. All remaining modes
        // generate the W source address, then load with LoadAluRWU.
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

        if (this.GetDestRegLoc() == 28 || this.GetDestRegLoc() == 30) {
            // if the destination is ACC, the result gets shifted right by 1 bit. fractional/integer mode does not matter
            pr.GetAluPtr().FixFractionalResult();
        }
        // Must follow the conditional fix; swapping the two would write the unadjusted product.
        pr.UnLoadMacAluAcc(this);
        
        requestCyclesForReadWriteModify( GetDestRegLoc(), getInstructionType());
    }

    @Override
    public InstructionType getInstructionType() {
        return InstructionType.TWO_CYCLE;
    }

}
