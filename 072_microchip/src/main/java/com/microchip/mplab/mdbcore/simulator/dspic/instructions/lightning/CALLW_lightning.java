/*
 * Executes an indirect call through one W register, whose word is the jump target. Unless the
 * code-guard check resets, the current PC is pushed and execution branches to the target; ClearRAW
 * and the cycle request follow on both paths.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

public class CALLW_lightning extends Instruction30xxxx {
    public CALLW_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(final DisAsm.Instruction instruction) {

        SetDestRegLoc(GetWLoc(encoding[0] & 0xF));

        long PIA = pr.getPC();

        long jumplocation = pr.doGetRamWord(GetPCLoc(), GetDestRegLoc());

		 if (pr.GetFlashCodeGuard().GetHIGHSecurity(jumplocation) && (pr.GetFlashCodeGuard().GetSection(jumplocation) > pr.GetFlashCodeGuard().GetSection(GetPCLoc()))) {
        pr.IllegalCodeGuardPFCReset();
		 }else {

        pr.PushStackWithSFA(PIA);

        // Only the low 23 bits of the target are kept, and bit 23 comes from the current
        // instruction's location.
        pr.branchWithoutDelay(jumplocation & 0x7FFFFF | getPCLoc() & 0x800000);

		 }

        pr.ClearRAW();
        pr.requestExtraCycles(getInstructionType());
    }


    
    @Override
    public Instruction30xxxx.InstructionType getInstructionType() {
        return Instruction30xxxx.InstructionType.FOUR_CYCLE;
    }


}
