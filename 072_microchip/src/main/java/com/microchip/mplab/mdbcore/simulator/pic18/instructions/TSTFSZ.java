/*
 * Simulates test-file-skip-if-zero: it reads the addressed file register, records it as the trace
 * source, and skips the next instruction only when the value is zero.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic18.PIC18Instruction;

public class TSTFSZ extends PIC18Instruction
{
    public TSTFSZ(SimulatorDataStore dataStore)
    {
        super(dataStore);
    }

    @Override
    public void execute(DisAsm.Instruction pic_instr)
    {
        long address = getActualAddress( pic_instr.operands.get("f"), pic_instr.operands.get("a"));

        long value = readFileMemWord( address );

        dmSrcAddress = address;
        dmSrcData = value;
        setTraceSource_Status( address );

        // A zero value moves the PC one instruction further at the cost of an extra cycle, while a
        // nonzero value leaves both untouched.
        if (value == 0)
        {
            // skip
            progCounter.setPC( progCounter.getNextPC() );

            // the skip costs an extra cycle
            processor.requestExtraCycles(1);
        }
    }


}
