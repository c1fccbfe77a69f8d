/*
 * Adds one DSP accumulator into the other, chosen by operand A: 0 adds ACCB into ACCA, and any
 * other value adds ACCA into ACCB. Each path loads the source accumulator into the DSC ALU's U
 * operand, adds it into the target accumulator and then clears the RAW state.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.Processor16Bits;

public class ADDAB extends Instruction30xxxx {
    public ADDAB(SimulatorDataStore DS) {
        super(DS);
    }
    
    void CAddabaExe(){
        pr.GetDscAluPtr().SetAluU(pr.GetDscAluPtr().GetAccum(Processor16Bits.ID_ACC.ID_ACCB));
        pr.GetDscAluPtr().AddAccum(Processor16Bits.ID_ACC.ID_ACCA);
        pr.ClearRAW();
    }

    void CAddabbExe(){
        pr.GetDscAluPtr().SetAluU(pr.GetDscAluPtr().GetAccum(Processor16Bits.ID_ACC.ID_ACCA));
        pr.GetDscAluPtr().AddAccum(Processor16Bits.ID_ACC.ID_ACCB);
        pr.ClearRAW();
    }
    
    
    @Override
    public void execute(DisAsm.Instruction instruction)
    {
        if (instruction.operands.get("A") == 0) {
            CAddabaExe();
        } else {
            CAddabbExe();
        }
    }
}
