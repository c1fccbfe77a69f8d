package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.CAluMACStatus;

/*
 * BSB (Branch if B Saturated)
 Description: Branches unconditionally to a specified address using PC
  relative displacement or Indirect (register) addressing mode,
  if B is saturated
 Syntax:      BSB lit23, {[Wn], #PC<15:0>}, {[Wn], #PC<15:0>}
 Operands:    lit23: 16-bit signed literal
 Status Affected: None
 */
public class BSB extends Instruction30xxxx {

    public BSB(SimulatorDataStore ds) {
        super(ds);

        setExtraExecCycleNeeded(true); // lags one cycle when the branch is taken
    }

    public void execute(DisAsm.Instruction instruction) {

        DecodeControlRel(encoding[0]);
        CAluMACStatus statusPtr = pr.GetMACStatusPtr();
        // Both the extra cycle request and the extra-cycle flag depend on saturation, so the
        // not-taken branch is timed without the extra cycle.
        setExtraExecCycleNeeded(statusPtr.IsAccBSaturate());
        if (statusPtr.IsAccBSaturate()) {
            long pc = pr.GetBRAPC();
            pr.branchWithoutDelay(pc + GetBranchCallOffset());
            pr.requestExtraCycles(getInstructionType());
        }
        pr.ClearRAW();
    }

    public InstructionType getInstructionType() {
        return InstructionType.TWO_CYCLE;
    }
}
