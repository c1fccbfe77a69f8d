/*
 * Simulates the two-word absolute jump. The target literal is decoded from the full encoding and
 * checked against the highest implemented program address. An out-of-range target raises an
 * address error and clears the prefetch. A valid target passes the flash code guard check and then
 * branches. Extra cycles are always requested afterwards.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.CMsgHandler;

public class GOTO extends Instruction30xxxx {

    public GOTO(SimulatorDataStore DS) {
        super(DS);
        // Marks the instruction as two words and as needing an extra execution cycle.
        Set2Word(true);
        setExtraExecCycleNeeded(true);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {

        DecodeControlAbs(encoding);
        pr.GetBRAPC();
        if (GetLiteral() > pr.GetPCPtr().GetMaxPC()) {
            pr.SetAddressError(CMsgHandler.MESSAGE_CODES.CORE_ERR_UNIMPLEMENTED_PROMACCESS);
            pr.ClearPrefetch();
        } else {
            //Check GOTO Address against code guard PFC
            if (pr.GetFlashCodeGuard().GetHIGHSecurity(GetLiteral())) {
                // Into a high-security region, only a jump from an equal or higher guard section
                // branches; a jump into a higher section triggers the code-guard reset.
                if (pr.GetFlashCodeGuard().GetSection(GetLiteral()) > pr.GetFlashCodeGuard().GetSection(GetPCLoc())) {
                    pr.IllegalCodeGuardPFCReset();
                } else {
                    pr.branchWithoutDelay(GetLiteral());
                }
            } else {
                pr.branchWithoutDelay(GetLiteral());
            }
            pr.ClearRAW();
        }
        pr.requestExtraCycles(getInstructionType());
    }

    @Override
    public InstructionType getInstructionType() {
        return InstructionType.TWO_CYCLE;
    }
}
