/*
 * Simulates loading a tristate register from W. The file operand is translated to an address,
 * getTrisRegister maps it to a register, and W's low 8 bits are written there.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.Register;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;

public class TRIS extends MidrangeInstruction
{
    public TRIS(SimulatorDataStore DS)
    {
        super(DS);
        statusAffected = 0x00000000;

        if (processor.getIsCooper()) {
            WREG = dataStore.getProcessor().getSFRSet().getSFR("WREG");
        } else {
            WREG = dataStore.getProcessor().getNMMRSet().getNMMR("WREG");
        }
    }

    @Override
    public void execute(DisAsm.Instruction instruction)
    {
        long realF = getActualAddress(instruction.operands.get("f").intValue());
        // getTrisRegister can return null for an address with no matching register. In that case
        // the write below is skipped and nothing else changes.
        Register TRIS_REGISTER = getTrisRegister(realF);
        long value = WREG.read();

        // W is reported as read, and the trace source is filled, before the null check, so both
        // happen even when no TRIS register matches.
        readNotificationManager.notify(WREG.getAddress());

        dmSrcAddress = WREG.getAddress();
        dmSrcData = WREG.read();

        if(TRIS_REGISTER != null) {
            // Only the low byte of W is written.
            TRIS_REGISTER.write(value & 0xFF);
        }
    }

    protected Register WREG;
}
