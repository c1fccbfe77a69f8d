package com.microchip.mplab.mdbcore.simulator.pic32;

public class CoProcessor0Const {
    public static final int SRSCTL_HSS_SHIFT = 26;
    //Highest Shadow Set (HSS) - R-0x (WSIZE-1)
    //These bits contain the maximum shadow set number implemented.
    public static final int SRSCTL_HSS = 0xf << SRSCTL_HSS_SHIFT;

    //Next Shadow Set for EIC Vector (EICSS) - R/W-00001
    //The values contained in this field are the next shadow set to be assigned for use with an EIC vector.
    //In release 1 of the architecture, a hardware interrupt will be handled using the shadow set programmed in
    //this field (EICSS register) and will not necessarily engage the shadow register set of the previous interrupt.
    public static final int SRSCTL_EICSS_SHIFT = 18;
    public static final int SRSCTL_EICSS =      0xf << SRSCTL_EICSS_SHIFT;

    // Extended Shadow Set for EIC Vectors - R-x the size is based on WSIZE
//    These bits are used as an extension to the EICSS field to allow up to a 16 entry shadow register stack following
//    interrupt entry.

    public static final int SRSCTL_ESS_SHIFT = 12;
    public static final int SRSCTL_ESS =       0xf << SRSCTL_ESS_SHIFT;


    //    Previous Shadow Set (PSS) - R-x  bits 8:6
    //    These bits specify the prior shadow set in the shadow register stack. These bits are set to the values of
    //           the CSS bits when the ERET instruction was performed while the Status[BEV] bit was clear.
    public static final int SRSCTL_PSS_SHIFT = 6;
    /**
     * A 3-bit field at bits 8..6, while CSS is 4 bits wide.
     */
    public static final int SRSCTL_PSS         = 0x7 << SRSCTL_PSS_SHIFT;

    //This field selects the shadow register set to be used by virtually all instructions having a Shadow Set Number (SSnum operand) (b'000 to b'110)
    public static final int SRSCTL_CSS         = 0xf;

    public static final long IDLEMASK =  0x4,//IDLE Interrupt Mode, register is halted at Fetch stage
                         SLEEPMASK= 0x8,//Sleep Flag, register is halted at Fetch stage
                         WDTMASK  = 0x10;//Watchdog Timer Time-out Flag

    public static final int
                RI_Cause = 13, RI_Status = 12, RI_BadVAddr = 8;
}
