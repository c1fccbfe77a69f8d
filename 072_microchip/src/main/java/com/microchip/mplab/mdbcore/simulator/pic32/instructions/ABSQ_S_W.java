/*
 * Saturating absolute value of a full word. Integer.MIN_VALUE, whose negation overflows, becomes
 * Integer.MAX_VALUE, and every other value goes through Math.abs.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.instructions;

import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class ABSQ_S_W extends ABSQ_S
{

    public ABSQ_S_W(SimulatorDataStore.InstDesc instDesc)
    {
        super(instDesc);
    }

    @Override
    protected int abs(int rt)
    {
        int ret;
        ret = (rt == Integer.MIN_VALUE) ? Integer.MAX_VALUE : Math.abs(rt);
        return ret;
    }
}
