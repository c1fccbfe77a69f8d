/*
 * Simulates return from exception. After setEXLMask and popShadows, it clears the error-level
 * Status bit, or the exception-level bit when error level is clear. It then jumps to ErrorEPC or
 * EPC, switching to MIPS16 when that address is odd. Pending interrupts are polled only after the
 * new PC is set.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.InterruptController;
import com.microchip.mplab.mdbcore.simulator.pic32.PIC32Processor;

public class ERET extends InstructionMIPS32
{

    public ERET(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
    }

    @Override
    protected boolean LoadAluOrMDU()
    {
        boolean ret = true;

        return ret;
    }

    @Override
    public void execute(long instWord)
    {
        InterruptController interruptController = m_processor
                .getInterruptController();

        interruptController.setEXLMask();
        m_processor.popShadows();

        // Status bit 2 (0x4) is the error level, bit 1 (0x2) the exception level
        long status_erl = interruptController
                .getStatusBits(4L);
        long status = interruptController.getStatus();

        long returnAddress;
        // getStatusBits returns the masked bits, so only the exact value 4 means error level is
        // set.
        if (status_erl == 4L)
        {
            interruptController.setStatus(status
                    & (~4L));
            // Both writes start from the same status snapshot, so the second replaces the first:
            // 0x80004 becomes 0x80000, then 0x0.
            if ((status & 0x80000L) == 0x80000L)
                interruptController.setStatus(status
                        & (~4L) & (~0x80000L));
            returnAddress = interruptController.getErrorEPC();
        }
        else
        {
            interruptController.setStatus(status
                    & (~2L));
            returnAddress = interruptController.getEPC();
        }

        // update processor running mode based on bit 0 of the return address
        if ((returnAddress & 0x1) == 0x1)
        {
            // Only MIPS16 is entered here. An even address leaves the current ISA mode unchanged,
            // and the PC is set with bit 0 still included.
            m_processor.setISAMode(PIC32Processor.ISAMode.MIPS16);
        }

        m_processor.setPC(returnAddress);

        interruptController.pollIRQs();

        setCompleted(true);
    }

    @Override
    public void execute(long instWord1, long instWord2)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
