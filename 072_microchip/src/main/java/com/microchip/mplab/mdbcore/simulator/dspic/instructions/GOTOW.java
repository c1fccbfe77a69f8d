/*
 * Jumps to the program address held in the working register decoded from the single encoding word.
 * It applies the same code-guard section test as the absolute jump, but has no upper-bound check
 * on the target.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Go To Address Pointed By WREG
 *
 */
public class GOTOW extends Instruction30xxxx {

    public GOTOW(SimulatorDataStore DS) {
        super(DS);
        setExtraExecCycleNeeded(true);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {

        Decode1Operand(encoding[0]);
        pr.GetBRAPC();
        // The target is the RAM word at that register's data address, so the register's contents
        // at execute time choose the destination.
        long pclo = pr.doGetRamWord(GetPCLoc(), GetDestRegLoc());
        if (pr.GetFlashCodeGuard().GetHIGHSecurity(pclo)) {
            if (pr.GetFlashCodeGuard().GetSection(pclo) > pr.GetFlashCodeGuard().GetSection(GetPCLoc())) {
                pr.IllegalCodeGuardPFCReset();
            } else {
                pr.branchWithoutDelay(pclo);
            }
        } else {
            pr.branchWithoutDelay(pclo);
        }
        pr.ClearRAW();
        pr.requestExtraCycles(getInstructionType());
    }

    @Override
    public InstructionType getInstructionType() {
        return InstructionType.TWO_CYCLE;
    }
}
