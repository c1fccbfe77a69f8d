package com.microchip.mplab.nbide.displays.vars;

/**
 * One bit field of a register as laid out in the SFR tooltip; a dash entry stands for unused bits.
 */
public class SFRField {
    /**
     * Starts as an empty string, not null.
     */
    public String strMnemonic = "";
    public boolean m_bDash;
    public int m_nFieldWidth;
    public int m_nStartPos;
    public long m_ulMask;
    public long m_nLSB;
    public long m_nMSB;
}
