/*
 * Reads core register rs and copies its value into the MDU's HI register, but only when the MDU is
 * not busy.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.MDU;

public class CFC1 extends InstructionTypeR
{
    public CFC1(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
    }

    @Override
    public void execute(long instWord)
    {
        int rs = getOperand(InstrutionField.rs);
        long value = m_processor.readCoreReg(rs);

        MDU mdu = m_processor.getMDU();
        if (mdu.IsBusy())
        {
            // Left not completed and HI untouched while the MDU is busy.
            setCompleted(false);
        }
        else
        {
        mdu.setHI(value);
        // The trace destination tag is 0xffff0000 ORed with the register index, e.g. rs 5 gives
        // 0xffff0005.
        setTraceData(0xffff0000L | rs, value, -1, -1);
        setCompleted(true);
        }
    }
}
