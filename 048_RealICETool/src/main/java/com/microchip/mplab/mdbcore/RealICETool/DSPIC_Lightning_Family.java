/*
 * Differs from PIC_24_33_Family only by requesting two-instruction software breakpoints and by
 * capping DMA reads at 60.
 */
package com.microchip.mplab.mdbcore.RealICETool;

public class DSPIC_Lightning_Family extends PIC_24_33_Family {

    @Override
    public boolean UseTwoInstructionsForSoftwareBreakpoints() {
        return true;
    }

    @Override
    public int MaxDMAReadSize() {
        return 60;
    }
}
