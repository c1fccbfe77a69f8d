/*
 * Watches the SPLIM register and turns on stack checking in the given XAGU when a change event
 * brings a value that differs from the last one seen. The constructor resets the register to its
 * power-on value and records that value as the baseline for later comparisons.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.accessors;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.XAGU;

public class SPLIMObserver extends SFRObserver {
    private String name = "SPLIM";              //name of SFR

    private XAGU m_pXAGU;

    @Override
    public void update(SFR generator, SFREvent event, SFREventSource source) {
        if (event == SFREvent.SFR_CHANGED) {
            long newValue = GetWord();
            // Rewriting the same value does nothing, and this code only ever enables stack
            // checking.
            if (newValue != curValue) {
                curValue = newValue;
                m_pXAGU.EnableStackCheck(true);
            }
        }
    }

    private long curValue;
    public SPLIMObserver(SimulatorDataStore DS, XAGU agu) {
        super(DS);
        initSFR(name);
        sfr.porReset();
        curValue = GetWord();
        m_pXAGU = agu;
    }


}
