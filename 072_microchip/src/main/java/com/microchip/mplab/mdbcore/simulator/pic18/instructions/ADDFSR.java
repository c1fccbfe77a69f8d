/*
 * Adds the literal k to one of three 16-bit register pairs picked by operand f, and does nothing
 * unless processor.getIsEGG() is true. The pair is read with its high byte at address+1 and its
 * low byte at address, summed, and written back as two masked bytes, high byte first.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;

public class ADDFSR extends PIC18Instruction {

    public ADDFSR(SimulatorDataStore DS){
        super(DS);
    }

    public void execute(DisAsm.Instruction instruction) {
        long address;
        long curValue;
        if (!processor.getIsEGG()) return;
        // low byte address of the selected FSR pair (FSR0L, FSR1L, FSR2L)
        switch (instruction.operands.get("f")) {
            case 0:
                address = 0x0fe9L;
            break;
            case 1:
                address = 0x0fe1L;
            break;
            case 2:
                address = 0x0fd9L;
            break;
            default :
                // Any f outside 0 to 2 aborts with SIM003_INVALID_INSTRUCTION, and the message
                // gives the current program counter in hex.
                throw new SimulatorException(SimulatorException.FailType.SIM003_INVALID_INSTRUCTION, String.format("0x%X", processor.getProgramCounter().getPC())) ;
        }
        // Example: high 0x01 and low 0xFF with k 3 gives 0x01FF + 3 = 0x0202, so the carry reaches
        // the high byte; a sum above 0xFFFF loses its top bits to the masks.
        curValue = (readFileMemWord(address+1) << 8) | readFileMemWord(address);
        curValue += instruction.operands.get("k");
        fileMem.WriteWord(address+1, (curValue >> 8) & 0xff);
        fileMem.WriteWord(address, curValue & 0xff);

        this.setStatusBitForTrace(8192L);
    }

}
