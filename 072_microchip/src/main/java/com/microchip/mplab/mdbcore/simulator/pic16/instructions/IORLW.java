/*
 * ORs the literal k into W, updates status from the result, writes it back to W, then sets the
 * trace status bits. W is looked up in the SFR set on Cooper parts and in the NMMR set otherwise,
 * so the same code serves both.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.Register;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;

public class IORLW extends MidrangeInstruction {
    protected Register WREG;

    public IORLW(SimulatorDataStore DS) {
        super(DS);
        statusAffected = 4L;
        // The register is chosen once at construction, and execute dereferences WREG without a
        // check, so this lookup must find it.
        if (processor.getIsCooper())
            WREG = dataStore.getProcessor().getSFRSet().getSFR("WREG");
        else
            WREG = dataStore.getProcessor().getNMMRSet().getNMMR("WREG");
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        long lValue = WREG.read();
        long rValue = (int)instruction.operands.get("k");
        dmSrcAddress = WREG.getAddress();
        dmSrcData = lValue;

        // Example: W = 0x30 and k = 0x05 give 0x35; the mask keeps the result to one byte.
        long result = (lValue | rValue) & 0xFFL;
        updateStatus(result);

        WREG.write(result);

        dmDestAddress = WREG.getAddress();
        dmDestData = result;
        clearStatusBitForTrace(8192L);     //Status bit c is not affected by IORLW instruction
        setStatusBitForTrace(256L);        //Status bit z is affected by IORLW instruction
    }
}
