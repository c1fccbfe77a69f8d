package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.CMsgHandler;

/**
 BRA (Branch Unconditionally)
 Description: Branches unconditionally to a specified address using
  PC relative displacement or Indirect (register) addressing mode
 Syntax:      BRA lit23
 Operands:    lit23: 16-bit signed literal
 Status Affected: None
 <p/>
 Syntax:      BRA Wn
 Operands:    Wn (Holds 23-bit address to branch to)
 Status Affected: None
 */
public class BRA extends Instruction30xxxx {

    public BRA(SimulatorDataStore ds) {
        super(ds);

        setExtraExecCycleNeeded(true); // alwayes lags one cycle
    }

    public void execute(DisAsm.Instruction instruction) {
        DecodeControlRel(encoding[0]);

        long pc = pr.GetBRAPC();
        // The target is checked against the top of program memory before branching; an
        // out-of-range target raises an address error and leaves the PC unmoved.
        if ((pc + GetBranchCallOffset()) > pr.GetPCPtr().GetMaxPC())
            pr.SetAddressError(CMsgHandler.MESSAGE_CODES.CORE_ERR_UNIMPLEMENTED_PROMACCESS);
        else {
            long newPC = pc + GetBranchCallOffset();
            // check for CodeGuard.HIGH security segment
            if (pr.GetFlashCodeGuard().GetHIGHSecurity(newPC))
                if (pr.GetFlashCodeGuard().GetSection(newPC) >
                    pr.GetFlashCodeGuard().GetSection(GetPCLoc())) {
                    // Branching into a higher-numbered CodeGuard section from a lower one resets
                    // the device instead of jumping.
                    pr.IllegalCodeGuardPFCReset();
                } else
                    pr.branchWithoutDelay(newPC);
            else
                pr.branchWithoutDelay(newPC);

            // Runs only when the branch was taken or reset, never after an address error.
            pr.ClearRAW();
        }

        // The second cycle is charged even when the branch target was out of range.
        pr.requestExtraCycles(getInstructionType());
    }

    public InstructionType getInstructionType() {
        return InstructionType.TWO_CYCLE;
    }
}
