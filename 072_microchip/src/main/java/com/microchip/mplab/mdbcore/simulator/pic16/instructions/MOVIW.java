/*
 * On Cooper parts, loads W through an FSR pointer in one of two forms. If operand m is present,
 * the pointer is pre- or post-incremented or decremented and written back. If it is absent, a
 * signed offset k is added to the pointer without changing it. execute picks FSR0 or FSR1 from
 * operand n into currentFSRL/currentFSRH, and both helpers then use that choice, so the selection
 * must run first. Non-Cooper parts return without effect.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.Register;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;

public class MOVIW extends MidrangeInstruction {
    /**
     * currentFSRL and currentFSRH are per-call state, set by execute before either helper runs.
     */
    protected SFR FSR0L, FSR0H, FSR1L, FSR1H, currentFSRL, currentFSRH;
    protected Register WREG;
    protected boolean isProgMem = false;

    public MOVIW(SimulatorDataStore DS) {
        super(DS);
        statusAffected = 4L;
        FSR0L = processor.getSFRSet().getSFR("FSR0L");
        FSR0H = processor.getSFRSet().getSFR("FSR0H");
        FSR1L = processor.getSFRSet().getSFR("FSR1L");
        FSR1H = processor.getSFRSet().getSFR("FSR1H");
        if (processor.getIsCooper())
            WREG = dataStore.getProcessor().getSFRSet().getSFR("WREG");
        else
            WREG = dataStore.getProcessor().getNMMRSet().getNMMR("WREG");
    }

    @Override
    public void execute(DisAsm.Instruction instruction) {
        if (!processor.getIsCooper()) {
            // Do not signal error
            return;
        }
        // Holding m as an Integer lets a null result select the offset form. n is unboxed
        // directly, so that operand must be present.
        Integer m = instruction.operands.get("m");
        int n = instruction.operands.get("n");
        currentFSRL = FSR0L;
        currentFSRH = FSR0H;
        // Any nonzero n selects FSR1; zero keeps FSR0.
        if (n != 0) {
            currentFSRL = FSR1L;
            currentFSRH = FSR1H;
        }

        if (m != null)
            executeINDFn(instruction);
        else
            executeFSRn(instruction);
    }

    private void executeINDFn(DisAsm.Instruction instruction) {
        int m = (int)instruction.operands.get("m");
        long result;
        long originalPointer;

        // The high and low registers combine into one pointer; for example, FSRnH 0x20 and FSRnL
        // 0x10 give 0x2010.
        originalPointer = (currentFSRH.read() << 8) | (currentFSRL.read());     // 16 bit address
        readNotificationManager.notify(currentFSRH.getAddress());
        readNotificationManager.notify(currentFSRL.getAddress());

        switch (m) {
            // Modes 0 and 1 adjust the pointer before the read, and modes 2 and 3 adjust it after.
            // Each wraps at the 16-bit ends, so 0xFFFF + 1 becomes 0 and 0 - 1 becomes 0xFFFF.
            case 0:
                // FSRn += 1; result = INDF(FSRn)
                if (originalPointer == 0xFFFF) originalPointer = 0;
                else originalPointer += 1;
                result = readMemWord(originalPointer);
                break;
            case 1:
                // FSRn -= 1; result = INDF(FSRn)
                if (originalPointer == 0) originalPointer = 0xFFFF;
                else originalPointer -= 1;
                result = readMemWord(originalPointer);
                break;
            case 2:
                // result = INDF(FSRn); FSRn += 1
                result = readMemWord(originalPointer);
                if (originalPointer == 0xFFFF) originalPointer = 0;
                else originalPointer += 1;
                break;
            case 3:
                // result = INDF(FSRn); FSRn -= 1
                result = readMemWord(originalPointer);
                if (originalPointer == 0) originalPointer = 0xFFFF;
                else originalPointer -= 1;
                break;
            // An unknown m returns before status, W or the FSR registers change.
            default:
                return;
        }
        updateStatus(result);
        WREG.write(result);
        // The updated pointer passes through wrapAround before it is split back into high and low
        // bytes.
        Long wrappedPointer = wrapAround(originalPointer);      // Wrap around behavior is implemented here on FSR.
        currentFSRH.write((wrappedPointer >>> 8) & 0xFF);
        currentFSRL.write(wrappedPointer & 0xFF);
    }

    private void executeFSRn(DisAsm.Instruction instruction) {
        long result;
        // k is turned into a signed offset by calculate2sComplement with a width of 5.
        long k = calculate2sComplement((int)instruction.operands.get("k"), 5);
        long pointer;

        pointer = (currentFSRH.read() << 8 ) | currentFSRL.read();
        // This form only reads the FSR registers and never writes them; a negative k gives a read
        // address below the pointer.
        pointer += k;

        result = readMemWord(pointer);

        updateStatus(result);
        WREG.write(result);
        readNotificationManager.notify(currentFSRH.getAddress());
        readNotificationManager.notify(currentFSRL.getAddress());
        readNotificationManager.notify(pointer);

    }
}
