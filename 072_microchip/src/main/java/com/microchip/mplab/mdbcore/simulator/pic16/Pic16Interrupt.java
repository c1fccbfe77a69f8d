/*
 * An Interrupt subclass that holds PIC16 interrupt registers, an override flag and exception
 * codes. IntExecutive has an empty body, so calling it changes nothing.
 */
package com.microchip.mplab.mdbcore.simulator.pic16;

import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.simulator.Interrupt;
import com.microchip.mplab.mdbcore.simulator.SFR;

public class Pic16Interrupt extends Interrupt {
    SFR sfrPIR1;
    SFR sfrPIE1;
    SFR sfrPIR2;
    SFR sfrPIE2;
    SFR sfrALTPIR;
    boolean m_bPEIEOverride;
    SFR AltPIRmask;

    SFR sfrINTCON1;
    
    ProcessorMidRange processor;
    Memory ramMemory;
    long usExceptions;

    boolean Was2Cycle;
    boolean IsEnhanced;

    /**
     * EX_NONE is 0 and each other code is a distinct single bit: 1, 2 and 4.
     */
    enum EXCEPTIONCODES {
        EX_NONE(0),
        EX_TRAP(1),
        EX_IRQH(2),
        EX_IRQ(4);

        public final long value;

        EXCEPTIONCODES(long exceptionValue) {
            value = exceptionValue;
        }
    }
    
    public void IntExecutive() {
        // Does nothing
    }
    
}
