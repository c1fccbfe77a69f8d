/*
 * Adds the two source words as pairs of unsigned halfwords, clamping each lane at 0xFFFF so that a
 * carry never spills into the other lane.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class ADDU_S_PH extends DSP_OP_rs_rt_rd
{
    public ADDU_S_PH(SimulatorDataStore.InstDesc id)
    {
        super(id);
    }

    @Override
    protected int Compute(int rs, int rt)
    {
        // Unsigned halfword addition, saturated to 0..65535
        int lo = Math.min(0xFFFF, (rs & 0xFFFF) + (rt & 0xFFFF));
        // The >>> shift keeps the high halfword unsigned; for 0xFFFF plus 0x0002 the sum 0x10001
        // clamps to 0xFFFF.
        int hi = Math.min(0xFFFF, (rs >>> 16) + (rt >>> 16));
        return (hi << 16) | lo;
    }
     
}
