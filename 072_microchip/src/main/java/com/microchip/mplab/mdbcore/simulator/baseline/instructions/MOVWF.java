package com.microchip.mplab.mdbcore.simulator.baseline.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.NMMR;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.baseline.BaselineInstruction;

public class MOVWF extends BaselineInstruction {

    protected NMMR WREG;
    protected SFR sfrPCL;

    /**
     * Creates the instruction.
     *
     * @param DS SimulatorDataStore Reference to simulator data store.
     */
    public MOVWF(SimulatorDataStore DS) {
        super(DS);
        statusAffected = 0L;

        WREG = processor.getNMMRSet().getNMMR("WREG");
        sfrPCL = dataStore.getProcessor().getSFRSet().getSFR("PCL");
    }

    /**
     * Moves the contents of WREG to the specified file register.
     *
     * Special: If PCL is the destination, the program counter is flagged as changed.
     */
    @Override
    public void execute(DisAsm.Instruction instruction) {

        // Flag the program counter change when PCL is written.
        if (instruction.operands.get("f").intValue() == sfrPCL.getAddress()) {
            // Writing PCL moves execution, so the program counter must treat this as a computed
            // jump rather than a normal increment.
            progCounter.setChangePCType(2);
        }

        dmSrcAddress = WREG.getAddress();
        dmSrcData = WREG.read();
        readNotificationManager.notify(WREG.getAddress());

        // Only the low byte of WREG is stored; the file address is resolved through the current
        // bank before the write.
        writeFileMemWord(getActualAddress(instruction.operands.get("f").intValue()), WREG.read() & 0xFF);
    }
}
