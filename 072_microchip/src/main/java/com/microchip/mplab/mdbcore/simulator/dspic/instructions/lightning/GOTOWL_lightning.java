/*
 * Builds an indirect jump target from two W registers, one supplying the low word and the other
 * the high bits. It then either restarts execution there or resets the core when code-guard rules
 * forbid the jump. Four cycles are requested on every path.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

public class GOTOWL_lightning extends Instruction30xxxx {

    public GOTOWL_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    public void execute(com.microchip.mplab.mdbcore.disasm.DisAsm.Instruction i) {
        SetWRegLoc(GetWLoc(encoding[0] & 0x000F));
        SetDestRegLoc(GetWLoc((encoding[0] >> 11) & 0x000F));
        // Bit 0 is masked off so the low word is always even; for example, 0x1235 becomes 0x1234.
        final long pclo = (pr.doGetRamWord(GetPCLoc(), GetWRegLoc()) & 0xFFFE);
        final long pchi = ((pr.doGetRamWord(GetPCLoc(), GetDestRegLoc()) & 0x007F));
        // Only seven high bits are kept, and bit 23 comes from the current PC. For example, pchi
        // 0x01 and pclo 0x0200 with bit 23 clear give pc 0x010200.
        final long pc = (getPCLoc() & 0x00800000L) | (pchi << 16) | pclo;

        // A high-security target in a section numbered above the current one is refused with a
        // reset instead of a jump.
        if (pr.GetFlashCodeGuard().GetHIGHSecurity(pc) && (pr.GetFlashCodeGuard().GetSection(pc) > pr.GetFlashCodeGuard().GetSection(GetPCLoc()))) {
            pr.IllegalCodeGuardPFCReset();
        } else {
            pr.RestartAt(pc);
        }

        pr.ClearRAW();
        pr.requestExtraCycles(getInstructionType());
    }

    public InstructionType getInstructionType() {
        return InstructionType.FOUR_CYCLE;
    }
}
