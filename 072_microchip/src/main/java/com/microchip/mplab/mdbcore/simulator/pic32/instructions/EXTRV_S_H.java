package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic32.DSP;

/**
 * EXTRV_S.H
 * SYNTAX: EXTRV_S.H  rt,ac,rs
 * Description: shift the accumulator right by rs(4..0) and write it to rt,
 * saturated to a signed halfword.
 */
public class EXTRV_S_H  extends DSP_OP_rs_rt_ac {
    public EXTRV_S_H (SimulatorDataStore.InstDesc instDesc) {
        super(instDesc);
        instType = Opcode.InstructionType.DSP;
        instructionCyclesNeeded = 1;
    }

    @Override
    protected void Compute(int rsValue,int rt,int ac) {
        DSP dsp = m_processor.getDSP();
        long acValue = dsp.getACValue(ac);
        // Only five bits of rs are used, so the shift runs from 0 to 31, with no rounding.
        int shift=rsValue&0x1f;
        acValue=acValue>>shift;
        // Clamp to the signed halfword range of -32768 to 32767, and set DSPControl bit 23 when
        // either limit is hit.
        if (acValue > 0x007FFF) {
            acValue = 0x007FFF;
            dsp.setDSPControlbit(23, 1);
        }
        if (acValue < -32768L) {
            acValue = -32768L;
            dsp.setDSPControlbit(23, 1);
        }
        m_processor.writeCoreReg(m_srcRTIdx, acValue);
    }
}
