package com.microchip.mplab.mdbcore.simulator.baseline.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.NMMR;
import com.microchip.mplab.mdbcore.simulator.Register;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.baseline.BaselineInstruction;

public class TRIS extends BaselineInstruction {

    protected NMMR WREG;

    /**
     * Creates the instruction.
     *
     * @param DS SimulatorDataStore Reference to simulator data store.
     */
    public TRIS(SimulatorDataStore DS) {
        super(DS);
        statusAffected = 0L;

        WREG = processor.getNMMRSet().getNMMR("WREG");
    }

    /**
     * Set TRISx register.
     *
     */
    @Override
    public void execute(DisAsm.Instruction instruction) {

        // Get the TRIS register for the operand's address
        Register TRIS_REGISTER = getTrisRegister(getActualAddress(instruction.operands.get("f").intValue()));
        // Get the value of WREG
        long value = WREG.read();

        // Turn on the read notice async write process for the WREG register.
        readNotificationManager.notify(WREG.getAddress());

        // Update the trace information.
        dmSrcAddress = WREG.getAddress();
        dmSrcData = WREG.read();

        // An address with no matching TRIS register is silently ignored.
        if (TRIS_REGISTER != null) {
            // Only the low 8 bits of WREG are written to the TRIS register.
            TRIS_REGISTER.write(value & 0xFF);
        }
    }
}
