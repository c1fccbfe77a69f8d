package com.microchip.mplab.nbide.displays.vars;

import java.util.Vector;

/**
 * The bit fields of one register, most significant first, and the length of its names line.
 */
public class SFRBitField {
    /**
     * Order matters: the first entry is the most significant field.
     */
    public Vector<SFRField> m_vecField = new Vector<>();
    public int m_nLenBitFieldNames;
    public boolean m_bShortenWidth;
}
