/*
 * Simulates the table-write instruction: execute assembles the table pointer from three SFRs,
 * hands the TABLAT byte and an address to the processor's programming latch, and, depending on the
 * opcode suffix, increments or decrements the pointer before or after that hand-off and writes it
 * back byte by byte. The four SFR handles are looked up once in the constructor and reused on
 * every execute.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;

public class TBLWT extends PIC18Instruction
{
    protected SFR sfrTABLAT = null;
    protected SFR sfrTBLPTRL = null;
    protected SFR sfrTBLPTRH = null;
    protected SFR sfrTBLPTRU = null;

    public TBLWT(SimulatorDataStore dataStore)
    {
        super(dataStore);

        SFRSet sfrSet = processor.getSFRSet();

        sfrTABLAT = sfrSet.getSFR("TABLAT");
        sfrTBLPTRL = sfrSet.getSFR("TBLPTRL");
        sfrTBLPTRH = sfrSet.getSFR("TBLPTRH");
        sfrTBLPTRU = sfrSet.getSFR("TBLPTRU");
    }

    @Override
    public void execute(DisAsm.Instruction pic_instr)
    {
        // Latch TABLAT at the table pointer, adjusting the pointer before or after
        // the write as selected by the opcode suffix.

        long tblptr = (readSFR(sfrTBLPTRU) << 16 | readSFR(sfrTBLPTRH) << 8 | readSFR(sfrTBLPTRL));

        byte tempBytes[] = new byte[1];

        if (pic_instr.opcode.endsWith("+*"))  // TBLWT+*
        {
            // Pre-increment gives the latch the new address, e.g. a pointer of 0x0123FF becomes
            // 0x012400 and is written back as low 0x00, middle 0x24, upper 0x01.
            tblptr++;
            sfrTBLPTRL.write(tblptr & 0xff);   // low byte
            sfrTBLPTRH.write((tblptr >> 8) & 0xff); // middle byte
            sfrTBLPTRU.write((tblptr >> 16) & 0xff); // high byte
            processor.setProgrammingLatch( tblptr, readSFR(sfrTABLAT) );
        }
        else if (pic_instr.opcode.endsWith("*-"))  // TBLWT*-
        {
            processor.setProgrammingLatch( tblptr, readSFR(sfrTABLAT) );
            // Post-decrement gives the latch the old address; from 0 the long becomes -1 and the
            // masks write 0xFF to all three bytes.
            tblptr--;
            sfrTBLPTRL.write(tblptr & 0xff);   // low byte
            sfrTBLPTRH.write((tblptr >> 8) & 0xff); // middle byte
            sfrTBLPTRU.write((tblptr >> 16) & 0xff); // high byte
        }
        else if (pic_instr.opcode.endsWith("*+"))  // TBLWT*+
        {
            processor.setProgrammingLatch( tblptr, readSFR(sfrTABLAT) );
            tblptr++;
            sfrTBLPTRL.write(tblptr & 0xff);   // low byte
            sfrTBLPTRH.write((tblptr >> 8) & 0xff); // middle byte
            sfrTBLPTRU.write((tblptr >> 16) & 0xff); // high byte
        }
        else // TBLWT*
        {
            processor.setProgrammingLatch( tblptr, readSFR(sfrTABLAT) );
        }

        // Every addressing form, including plain TBLWT*, sets this trace bit and costs one extra
        // cycle.
        setStatusBitForTrace(8L);

        processor.requestExtraCycles(1);
    }
}
