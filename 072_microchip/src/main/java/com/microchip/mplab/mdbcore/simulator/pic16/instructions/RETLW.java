/*
 * Simulates returning from a subroutine with an 8-bit literal in W. execute writes k to W, pops
 * the PC from the hardware stack and requests one extra cycle. Around the write it fills the trace
 * fields twice: first with the literal as the source, with source address 0 because it comes from
 * no register, then with W's address as the destination.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.instructions;

import com.microchip.mplab.mdbcore.disasm.DisAsm;
import com.microchip.mplab.mdbcore.simulator.Register;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.MidrangeInstruction;
import com.microchip.mplab.mdbcore.simulator.pic16.PIC16Stack;

/**
 * RETLW - Return literal in WREG
 * Pops PC off of hardware stack
 * Loads W with 8 bit literal 'k'
 */
public class RETLW extends MidrangeInstruction
{
    public RETLW(SimulatorDataStore DS)
    {
        super(DS);
        statusAffected = 0x00000000;

        if (processor.getIsCooper()) {
            WREG = dataStore.getProcessor().getSFRSet().getSFR("WREG");
        } else {
            WREG = dataStore.getProcessor().getNMMRSet().getNMMR("WREG");
        }

        stack = processor.getStack();
    }

    @Override
    public void execute(DisAsm.Instruction instruction)
    {
        // k is written to W exactly as decoded, with no masking here, so the decoder must supply a
        // value in 0..255.
        long value = instruction.operands.get("k").intValue();
        dmSrcAddress = 0;
        dmSrcData = value;
        clearStatusBitForTrace(2048L);
        setStatusBitForTrace(256L);

        WREG.write(value);
        // The PC is popped only after W is written; both happen unconditionally.
        progCounter.setPC(stack.pop());

        processor.requestExtraCycles(1);

        dmDestAddress = WREG.getAddress();
        // The destination data is re-read from the operand, so it equals the value written to W.
        dmDestData = instruction.operands.get("k").longValue();
        clearStatusBitForTrace(8192L);
        setStatusBitForTrace(256L);
    }

    protected Register WREG;
    protected PIC16Stack stack;
}
