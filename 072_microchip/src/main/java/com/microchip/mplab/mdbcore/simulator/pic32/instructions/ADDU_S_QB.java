/*
 * Adds the source words as four independent unsigned bytes, clamping each lane at 0xFF so that no
 * carry crosses into the next byte.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class ADDU_S_QB extends DSP_OP_rs_rt_rd
{

    public ADDU_S_QB(SimulatorDataStore.InstDesc id)
    {
        super(id);
    }
            
    @Override
    protected int Compute(int rs, int rt)
    {
        // Unsigned byte addition, saturated to 0..255
        int rd = 0;
        // Each pass handles one byte at shift 0, 8, 16 and 24; for example 0xF0 + 0x20 = 0x110
        // clamps to 0xFF.
        for (int n = 0; n < 32; n += 8)
            rd |= Math.min(0xFF, ((rs >>> n) & 0xFF) + ((rt >>> n) & 0xFF)) << n;
        return rd;
    }
   
}
