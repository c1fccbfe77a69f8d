/*
 * Simulates the interrupt-enable instruction: it sets bit 0 of the coprocessor 0 Status register
 * and copies the old Status value into a core register. Decoding runs only once, on the first
 * execute call. The two-word execute form throws.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.CoProcessor0;
import com.microchip.mplab.mdbcore.simulator.pic32.PIC32Processor;

public class EI extends InstructionMIPS32
{
    public EI(SimulatorDataStore.InstDesc instDesc)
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
    protected void FetchInit(long instWord)
    {
        long rt;
        // The target register number is in the rt field in MIPS32 mode and in the rs field in any
        // other mode. Either way it is stored in m_srcRTIdx, which execute then writes.
        if (m_processor.getISAMode() == PIC32Processor.ISAMode.MIPS32)
            rt = getOperand(InstrutionField.rt);
        else
            rt = getOperand(InstrutionField.rs);

        SetSrcRTIdx(rt);
    }

    /**
     * Sets the interrupt enable bit of the CP0 Status register and writes the
     * previous Status value to the rt register.
     * 
     * @param instWord
     */
    @Override
    public void execute(long instWord)
    {
        if (!decoded)
        {
            FetchInit(instWord);
            decoded = true;
        }

        // CP0 register 12, select 0 is Status
        CoProcessor0 coProc0 = m_processor.getCoProcessor0();
        long previousStatus = coProc0.readControlReg(12, 0);
        // OR-ing in bit 0 leaves every other bit as it was, so 0x10 becomes 0x11 and 0x11 stays
        // 0x11.
        long status = previousStatus | (long)0x1;
        coProc0.writeControlReg(12, 0, status);
        // The register gets the Status value from before the write, not the new one.
        m_processor.writeCoreReg(m_srcRTIdx, previousStatus);

        setTraceData(0x0000ffff0000L, previousStatus);

        setCompleted(true);
    }

    @Override
    public void execute(long instWord1, long instWord2)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
