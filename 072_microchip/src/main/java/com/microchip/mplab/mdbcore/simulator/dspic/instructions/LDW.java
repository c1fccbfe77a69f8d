/*
 * Moves one RAM word from a direct address carried in the encoding into a working register. It
 * fills the trace source and destination addresses and data, sets status bit 2048, and requests
 * cycles for the RAM address before the write.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Load Word WREG
 *
 */
public class LDW extends Instruction30xxxx {

    public LDW(SimulatorDataStore DS) {
        super(DS);
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {

        SetDestRegLoc(GetWLoc((encoding[0]) & 0xf));
        // Bits above bit 3 give the address, forced even; e.g. encoding 0x125 shifts to 0x24 and
        // targets register W5 from the low nibble.
        SetRamRegLoc((encoding[0] >>> 3) & 0xfffe);
        pr.GetTraceEntry().dmSrcAddr = GetRamRegLoc();
        pr.GetTraceEntry().dmDstAddr = GetDestRegLoc();
        long data = pr.doGetRamWord(GetPCLoc(), GetRamRegLoc());

        pr.SetMoveInstruction(true);
        pr.GetTraceEntry().dmSrcData = data;
        pr.GetTraceEntry().dmDstData = data;
        pr.SetMoveInstruction(false);

        pr.SetStatusBit(2048L);
        pr.SetDstEADirect(GetDestRegLoc());
        requestCyclesForReadWriteModify(GetRamRegLoc(), getInstructionType());
        pr.doSetRamWord(GetPCLoc(), GetDestRegLoc(), data);
    }
}
