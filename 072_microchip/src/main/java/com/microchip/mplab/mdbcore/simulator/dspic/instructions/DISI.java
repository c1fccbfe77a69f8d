/*
 * Simulates DISI: puts the instruction's 14-bit literal through the ALU into register location
 * 0x52, then gives the resulting ALU word to the interrupt unit.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class DISI extends Instruction30xxxx {
    // DISI #<lit14>
    public DISI(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        // Keeps only the low 14 bits, so an encoding ending in 0x3FFF yields 16383.
        SetLiteral(encoding[0] & 0x3FFF);
        SetRamRegLoc(0x52);
        SetDestRegLoc(GetRamRegLoc());

        pr.LoadALUL1(this);
        pr.ClearRAW();
        // The ALU word must be loaded and unloaded here, because the interrupt call below reads
        // it.
        pr.UnLoadAlu(this);

        // Now disable the interrupts as needed.
        pr.GetInterrupt().DisiEnable(pr.GetAluPtr().GetAluWord());

        pr.SetDstEADirect(GetDestRegLoc());
    }
}
