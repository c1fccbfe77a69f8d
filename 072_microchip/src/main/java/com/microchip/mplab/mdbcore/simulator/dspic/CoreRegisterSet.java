/*
 * Lists the core registers in a fixed order, W0 to W15 first. Ordinals follow this order, so
 * inserting a constant shifts the ordinal of every later one.
 */
package com.microchip.mplab.mdbcore.simulator.dspic;

public enum CoreRegisterSet {
    
    WREG0, WREG1, WREG2, WREG3, WREG4, WREG5, WREG6, WREG7,
    WREG8, WREG9, WREG10, WREG11, WREG12, WREG13, WREG14, WREG15,
    SPLIM,
    ACCAL, ACCAH, ACCAU,
    ACCBL, ACCBH, ACCBU,
    PCL, PCH,
    DSRPAG,
    DSWPAG,
    RCOUNT,
    DCOUNT,
    DOSTARTL,
    DOSTARTH,
    DOENDL,
    DOENDH,
    SR, //0042
    CORCON, //0044
    MODCON, //0046
    XMODSRT,
    XMODEND,
    YMODSRT,
    YMODEND,
    XBREV,
    DISICNT,
    TBLPAG,
    MSTRPR

}
