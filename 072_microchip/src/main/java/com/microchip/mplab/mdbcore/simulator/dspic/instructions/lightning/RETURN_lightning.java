package com.microchip.mplab.mdbcore.simulator.dspic.instructions.lightning;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

/**
 * Lightning timing for RETURN: pops the return address, restores CORCON bit 2 from it, and charges
 * six cycles, or five when a trap is pending.
 */
public class RETURN_lightning extends InstructionLightning {

    public RETURN_lightning(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction inst) {
        long loc;
        long u;
        pr.GetBRAPC();
        loc = pr.PopStack();
        u = pr.GetCORCON();
        // bit 0 of the popped address sets or clears CORCON bit 2
        if ((loc & 0x01) != 0) u |= 0x0004L;
        else u &= ~0x0004L;
        pr.SetCORCON(u);
        // Clear bit 0 (already moved into CORCON) and everything from bit 23 up. For example,
        // popped 0x001235 gives 0x001234.
        loc &= (0x007ffffeL);
        // Bit 23 is taken from the current PC rather than the popped value, so the return stays in
        // the same half of the address space.
        loc |= (getPCLoc() & 0x00800000L);
        pr.branchWithoutDelay(loc);
        // The branch refills the pipeline, so no read-after-write hazard carries past the return.
        pr.ClearRAW();

        if (TrapError()) {
            // Special case in Lightning!
            // When an exception occurs during "return", the following cpu clock is one less...
            pr.requestExtraCycles(getExceptionPendingInstructionType());
        } else {
            //normal execution
            pr.requestExtraCycles(getInstructionType());
        }

    }

    @Override
    public Instruction30xxxx.InstructionType getInstructionType() {
        return Instruction30xxxx.InstructionType.SIX_CYCLE;
    }

    /**
     * One cycle shorter than getInstructionType, used only when TrapError() reports a pending
     * exception.
     */
    private Instruction30xxxx.InstructionType getExceptionPendingInstructionType() {
        return Instruction30xxxx.InstructionType.FIVE_CYCLE;
    }
}
