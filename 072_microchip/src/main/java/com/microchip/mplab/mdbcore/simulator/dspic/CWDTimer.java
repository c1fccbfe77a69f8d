/*
 * Holds watchdog counter state; Clear zeroes the counter and prescaler count but leaves the
 * periods.
 */
package com.microchip.mplab.mdbcore.simulator.dspic;

public class CWDTimer {

    long m_PSPeriod;
    long m_PSCount;
    long m_Counter;
    long m_CountXmsPeriod;

    CWDTimer(Processor16Bits pr){
    }
    
    public void Clear() {
        m_Counter = 0;
        m_PSCount = 0;
    }
}
