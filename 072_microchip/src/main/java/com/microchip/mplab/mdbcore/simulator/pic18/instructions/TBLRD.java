/*
 * Reads one byte of program memory into TABLAT from the 24-bit address held in TBLPTRU, TBLPTRH
 * and TBLPTRL. The opcode suffix decides whether the pointer is incremented before the read,
 * decremented or incremented after it, or left alone. A changed pointer is written back one byte
 * per register.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;

public class TBLRD extends PIC18Instruction {

    protected Memory progMem = null;

    protected SFR sfrTABLAT = null;
    protected SFR sfrTBLPTRL = null;
    protected SFR sfrTBLPTRH = null;
    protected SFR sfrTBLPTRU = null;

    public TBLRD(SimulatorDataStore DS) {

        super(DS);
        SFRSet sfrSet = processor.getSFRSet();
        sfrTABLAT = sfrSet.getSFR("TABLAT");
        sfrTBLPTRL = sfrSet.getSFR("TBLPTRL");
        sfrTBLPTRH = sfrSet.getSFR("TBLPTRH");
        sfrTBLPTRU = sfrSet.getSFR("TBLPTRU");
	progMem = dataStore.getProgMemory();

    }

    @Override
    public void execute(DisAsm.Instruction instruction) {

        // Example: U 0x01, H 0x23 and L 0x45 give the pointer 0x012345.
        long tblptr = (readSFR(sfrTBLPTRU) << 16) | (readSFR(sfrTBLPTRH) << 8) | readSFR(sfrTBLPTRL);

        byte[] tempBytes = new byte[1];

        if(instruction.opcode.endsWith("+*")) {
            // Example: 0x0001FF becomes 0x000200, so L is written 0x00 and H 0x02, and then the
            // byte at 0x200 is read.
            tblptr += 1;
            sfrTBLPTRL.write(tblptr & 0xFF);
            sfrTBLPTRH.write((tblptr >> 8) & 0xFF);
            sfrTBLPTRU.write((tblptr >> 16) & 0xFF);
            // TABLAT is written only when Read reports one byte; otherwise it keeps its previous
            // value while the pointer still moves.
            if (progMem.Read(tblptr, 1, tempBytes) == 1) {
                sfrTABLAT.write(tempBytes[0]);
            }
        }
        else if (instruction.opcode.endsWith("*-")) {
            if (progMem.Read(tblptr, 1, tempBytes) == 1) {
                sfrTABLAT.write(tempBytes[0]);
            }
            // Decrementing from 0 gives -1, which the masks store as 0xFF in all three pointer
            // registers.
            tblptr -= 1;
            sfrTBLPTRL.write(tblptr & 0xFF);
            sfrTBLPTRH.write((tblptr >> 8) & 0xFF);
            sfrTBLPTRU.write((tblptr >> 16) & 0xFF);
        }
        else if (instruction.opcode.endsWith("*+")) {
            if (progMem.Read(tblptr, 1, tempBytes) == 1) {
                sfrTABLAT.write(tempBytes[0]);
            }
            tblptr += 1;
            sfrTBLPTRL.write(tblptr & 0xFF);
            sfrTBLPTRH.write((tblptr >> 8) & 0xFF);
            sfrTBLPTRU.write((tblptr >> 16) & 0xFF);
        }
        else { // Just a *
            if (progMem.Read(tblptr, 1, tempBytes) == 1) {
                sfrTABLAT.write(tempBytes[0]);
            }
        }

	setStatusBitForTrace(120L);

	processor.requestExtraCycles(1);  // table read takes two cycles
    }

}
