/*
 * Adds a signed 5-bit literal to the 16-bit value held in the FSR0 or FSR1 register pair and
 * writes the wrapped sum back, but only when the processor reports getIsCooper. The constructor
 * looks up all four FSR byte registers once. Each execute call then points the
 * currentFSRL/currentFSRH fields at the pair chosen by operand n. It finally records the high-byte
 * address and the full result for the data trace.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;

public class ADDFSR extends MidrangeInstruction {

    protected SFR FSR0L;
    protected SFR FSR0H;
    protected SFR FSR1L;
    protected SFR FSR1H;

    protected SFR currentFSRL;
    protected SFR currentFSRH;

    public ADDFSR(SimulatorDataStore DS) {
        super(DS);
        statusAffected = 0;

        FSR0L = processor.getSFRSet().getSFR("FSR0L");
        FSR0H = processor.getSFRSet().getSFR("FSR0H");

        FSR1L = processor.getSFRSet().getSFR("FSR1L");
        FSR1H = processor.getSFRSet().getSFR("FSR1H");
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {

        if (!processor.getIsCooper()) return;

        int n = 0;
        n = instruction.operands.get("n");

        // k arrives as a raw 5-bit field and is converted to a signed offset before it is added to
        // the 16-bit pair value.
        long k = calculate2sComplement(instruction.operands.get("k"), 5);

        long originalValue = 0;

        long result = 0;

        currentFSRL = FSR0L;
        currentFSRH = FSR0H;

        if (n != 0) // n is the FSR number
        {
            currentFSRL = FSR1L;
            currentFSRH = FSR1H;
        }


        // read the fsr value
        originalValue = currentFSRH.read() << 8 | currentFSRL.read();

        readNotificationManager.notify(currentFSRH.getAddress());
        readNotificationManager.notify(currentFSRL.getAddress());

        // do the addition
        result = originalValue + k;

        result = wrapAround(result);

        // write the result
        currentFSRL.write(result & 0xFF);
        // The low byte goes to FSRL and bits 8 to 15 to FSRH, so a result of 0x1234 leaves FSRL at
        // 0x34 and FSRH at 0x12.
        currentFSRH.write((result >>> 8) & 0xFF);
           
        dmDestAddress = currentFSRH.getAddress();
        dmDestData = result;
        setStatusBitForTrace(8192L);

    }

}
