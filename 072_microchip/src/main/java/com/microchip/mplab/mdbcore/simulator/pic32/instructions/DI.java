package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.CoProcessor0;
import com.microchip.mplab.mdbcore.simulator.pic32.PIC32Processor;

/**
 * Disables interrupts by clearing Status bit 0 (CP0 register 12, select 0) and returns the
 * previous Status value in rt.
 */
public class DI extends InstructionMIPS32
{

    public DI(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
    }

    @Override
    protected void FetchInit(long instWord)
    {
        long rt;
        // Outside MIPS32 mode the destination register is encoded in the rs field.
        if (m_processor.getISAMode() == PIC32Processor.ISAMode.MIPS32) {
            rt = getOperand(InstrutionField.rt);
        } else {
            rt = getOperand(InstrutionField.rs);
        }
        SetSrcRTIdx(rt);
    }

    @Override
    protected boolean LoadAluOrMDU()
    {
        return true;
    }

    /*
     * Disables interrupts by clearing bit 0 of the Status register and
     * records the previous value of the Status register in GPR rt.
     */
    @Override
    public void execute(long instWord)
    {
        // Execute an instruction: all at once without going through pipeline
        if (!decoded) {
            FetchInit(instWord);
            decoded = true;
        }

        CoProcessor0 coProc0 = m_processor.getCoProcessor0();
        // Status is read before it is cleared, so rt receives the value from before interrupts
        // were disabled.
        long previousStatus = coProc0.readControlReg(12, 0);        // reg 12, sel 0: Status Register
        long status = previousStatus & (~1L);
        coProc0.writeControlReg(12, 0, status);

        m_processor.writeCoreReg(m_srcRTIdx, previousStatus);

        // Example: Status 0x00000001 is written back as 0x00000000, and rt receives 0x00000001.
        setTraceData(0xffff0000L, previousStatus);
        setCompleted(true);
    }

    @Override
    public void execute(long instWord1, long instWord2)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
