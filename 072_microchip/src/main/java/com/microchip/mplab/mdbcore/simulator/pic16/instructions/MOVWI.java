/*
 * Simulates the instruction that stores W through an indirect pointer built from FSR0 or FSR1
 * (high byte shifted left by 8, OR low byte). execute runs only when processor.getIsCooper() is
 * true. It first sets the shared currentFSRL/currentFSRH pair from operand n. It then picks a
 * helper by whether operand m is present: executeINDFn handles the pre/post increment and
 * decrement forms and writes the moved pointer back to the FSR. executeFSRn adds the offset k for
 * the write only and leaves the FSR unchanged.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.Register;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;

/**
 * MOVWI	k[FSRn]	- Move WREG to INDFn
 * MOVWI	++FSRn - Pre-Increment the FSR and then use that value in INDFn
 * MOVWI	--FSRn - Pre-Decrement the FSR and then use that value in INDFn
 * MOVWI	FSRn++ - Use the value currently in FSRn for INDFn, then increment the FSR afterwards
 * MOVWI	FSRn-- -  Use the value currently in FSRn for INDFn, then decrement the FSR afterwards
 */

public class MOVWI extends MidrangeInstruction
{
    /**
     * W is an SFR when getIsCooper is true, otherwise it comes from the NMMR set, which is why the
     * field is typed as Register.
     */
    public MOVWI(SimulatorDataStore DS)
    {
        super(DS);
        statusAffected = 0x00000000;

        FSR0L = processor.getSFRSet().getSFR("FSR0L");
        FSR0H = processor.getSFRSet().getSFR("FSR0H");
        FSR1L = processor.getSFRSet().getSFR("FSR1L");
        FSR1H = processor.getSFRSet().getSFR("FSR1H");

        if (processor.getIsCooper()) {
            WREG = dataStore.getProcessor().getSFRSet().getSFR("WREG");
        } else {
            WREG = dataStore.getProcessor().getNMMRSet().getNMMR("WREG");
        }
    }

    @Override
    public void execute(DisAsm.Instruction instruction)
    {
        // When getIsCooper is false the instruction does nothing at all: no write, no FSR change,
        // no notification.
        if (!processor.getIsCooper()) return;

        Integer m = instruction.operands.get("m");
        int n = instruction.operands.get("n");

        // These fields must be set before either helper runs, because both read the pointer only
        // through currentFSRL/currentFSRH; any nonzero n selects FSR1, and 0 selects FSR0.
        currentFSRL = FSR0L; currentFSRH = FSR0H;
        if(n != 0) {
            currentFSRL = FSR1L; currentFSRH = FSR1H;
        }

        // A null m means the decoded form carries no increment/decrement mode, so the k-offset
        // form is used.
        if(m != null) executeINDFn(instruction);
        else executeFSRn(instruction);
    }


    private void executeINDFn(DisAsm.Instruction instruction)
    {
        int m = instruction.operands.get("m");
        long result = WREG.read();
        // Example: FSRxH=0x20 and FSRxL=0xFF give pointer 0x20FF.
        long originalPointer = (currentFSRH.read() <<8) | (currentFSRL.read());
        switch(m)
        {
            // Pre-increment: 0x20FF becomes 0x2100 and W is written to 0x2100.
            case 0: originalPointer++;
                    writeMemWord(originalPointer, result);
                    break;

            case 1: originalPointer--;
                    writeMemWord(originalPointer, result);
                    break;

            // Post-increment: W goes to the old 0x20FF and the pointer afterwards holds 0x2100;
            // post-decrement at 73 mirrors this.
            case 2: writeMemWord(originalPointer++, result);
                    break;

            case 3: writeMemWord(originalPointer--, result);
                    break;

            // An m outside 0..3 returns before any write, so neither the FSR nor the notifications
            // change.
            default: return;
        }

        // The moved pointer goes through wrapAround before being split back, so the FSR is updated
        // from the wrapped value; in the 0x2100 example FSRxH=0x21 and FSRxL=0x00 if wrapAround
        // leaves it unchanged.
        Long wrappedPointer = wrapAround(originalPointer);

        currentFSRH.write((wrappedPointer >>> 8) & 0xFF);
        currentFSRL.write(wrappedPointer & 0xFF);


        // The notifications cover the registers this instruction read (both FSR bytes and W), not
        // the memory location written.
        readNotificationManager.notify(currentFSRH.getAddress());
        readNotificationManager.notify(currentFSRL.getAddress());
        readNotificationManager.notify(WREG.getAddress());
    }

    private void executeFSRn(DisAsm.Instruction instruction)
    {
        // k goes through calculate2sComplement with width 5 before being added, so the offset is
        // applied as a signed adjustment.
        long k = calculate2sComplement(instruction.operands.get("k"), 5);
        long result = WREG.read();
        long pointer = (currentFSRH.read() <<8) | (currentFSRL.read());

        pointer += k;

        // Only the local pointer is wrapped and used; the FSR itself is never written back in this
        // form.
        pointer = wrapAround(pointer);

        writeMemWord(pointer, result);


        readNotificationManager.notify(currentFSRH.getAddress());
        readNotificationManager.notify(currentFSRL.getAddress());
        readNotificationManager.notify(WREG.getAddress());
    }

    protected SFR FSR0L;
    protected SFR FSR0H;
    protected SFR FSR1L;
    protected SFR FSR1H;

    /**
     * These refer to the same SFR objects as FSR0L/H or FSR1L/H; execute reassigns them on each
     * call.
     */
    protected SFR currentFSRL;
    protected SFR currentFSRH;

    protected Register WREG;
}
