package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 BRAW (Branch Unconditionally using Register Addressing Mode)
 Description: Branches unconditionally to a location specified by PC + Wn
 Syntax:      BRA Wn
 Operands:    Wn (Holds 16-bit direction to branch to)
 Status Affected: None
 */
public class BRAW extends Instruction30xxxx {

    public BRAW(SimulatorDataStore ds) {
        super(ds);

        setExtraExecCycleNeeded(true); // alwayes lags one cycle
    }

    public void execute(DisAsm.Instruction instruction) {
        long w13;

        Decode1Operand(encoding[0]);

        // The branch base is the PC from GetBRAPC, as for BRA.
        long pc = pr.GetBRAPC();
        w13 = pr.doGetRamWord(GetPCLoc(), GetDestRegLoc());
        // Sign-extends the 16-bit Wn value, so 0xFFFF becomes -1.
        if ((w13 & 0x8000) != 0)
            w13 |= 0xFFFFFFFFFFFF0000l;


        // Wn counts instructions; shifting left by one turns it into a PC byte offset, e.g. Wn = 3
        // gives PC + 6.
        long newPC = pc + (w13 << 1);
        if (pr.GetFlashCodeGuard().GetHIGHSecurity(newPC))
            if (pr.GetFlashCodeGuard().GetSection(newPC) > pr.GetFlashCodeGuard().GetSection(GetPCLoc())) {
                pr.IllegalCodeGuardPFCReset();
            } else
                pr.branchWithoutDelay(newPC);
        else
            pr.branchWithoutDelay(newPC);

        pr.ClearRAW();

        pr.requestExtraCycles(getInstructionType());
    }

    public InstructionType getInstructionType() {
        return InstructionType.TWO_CYCLE;
    }
}
