package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.CAluMACStatus;

/*
 * BSA (Branch if A Saturated)
 Description: Branches unconditionally to a specified address using PC
  relative displacement or Indirect (register) addressing mode,
  if A is saturated
 Syntax:      BSA lit23, {[Wn], #PC<15:0>}, {[Wn], #PC<15:0>}
 Operands:    lit23: 16-bit signed literal
 Status Affected: None
 */
public class BSA extends Instruction30xxxx {

    public BSA(SimulatorDataStore ds) {
        super(ds);

        setExtraExecCycleNeeded(true); // alwayes lags one cycle
    }

    public void execute(DisAsm.Instruction instruction) {

        DecodeControlRel(encoding[0]);
        CAluMACStatus statusPtr = pr.GetMACStatusPtr();
        // The branch and its extra cycle happen only when accumulator A is saturated.
        if (statusPtr.IsAccASaturate()) {
            long pc = pr.GetBRAPC();
            pr.branchWithoutDelay(pc + GetBranchCallOffset());
            pr.requestExtraCycles(getInstructionType());
            // The cycle flag is set per execution, so a not-taken branch reports no lag on this
            // pass.
            setExtraExecCycleNeeded(true);
        } else
            setExtraExecCycleNeeded(false);
        pr.ClearRAW();
    }

    public InstructionType getInstructionType() {
        return InstructionType.TWO_CYCLE;
    }
}
