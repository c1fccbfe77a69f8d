package com.microchip.mplab.mdbcore.registerview.sfr;

import com.microchip.mplab.mdbcore.registerview.interfaces.SFRField;

// represent a bit field in an SFR register
public class SFRFieldDefault implements SFRField
{
    // is this bit field shown as '-'
    boolean m_bDash;

    // previous and current bits, compared to detect a change
    long m_lPrevBits;
    long m_lCurrBits;
    // size of bits in field
    int m_nFieldWidth;
    // where the bits are located
    long m_nLSB, m_nMSB;
    int m_nStartPos;
    // the bit field mask
    long m_ulMask;

    String strMnemonic;
    /**
     * A new field is one bit wide at position 0, has no mask and is not a dash.
     */
    public SFRFieldDefault() {
        m_lPrevBits = m_lCurrBits = 0;
        m_bDash = false;
        m_ulMask = 0;
        m_nMSB = m_nLSB = 0;
        m_nFieldWidth = 1;
        m_nStartPos = 0;
    }

    /**
     * Copies every member; the mnemonic String is shared, not duplicated.
     */
    public SFRFieldDefault(SFRFieldDefault obj){
        m_bDash = obj.m_bDash;
        m_lCurrBits = obj.m_lCurrBits;
        m_lPrevBits = obj.m_lPrevBits;
        m_nFieldWidth = obj.m_nFieldWidth;
        m_nLSB = obj.m_nLSB;
        m_nMSB = obj.m_nMSB;
        m_nStartPos = obj.m_nStartPos;
        m_ulMask = obj.m_ulMask;
        strMnemonic = obj.strMnemonic;
    }

    /**
     * True when the stored previous and current bits differ.
     */
    public boolean valueChanged() {
        return m_lPrevBits != m_lCurrBits;
    }

    @Override
    public boolean isDash() {
        return m_bDash;
    }

    @Override
    public int getFieldWidth () {
        return m_nFieldWidth;
    }

    @Override
    public long getLSB() {
        return m_nLSB;
    }

    @Override
    public long getMSB() {
        return m_nMSB;
    }


    @Override
    public int getStartPos() {
        return m_nStartPos;
    }

    @Override
    public long getMask() {
        return m_ulMask;
    }

    @Override
    public String getMnemonic(){
        return strMnemonic;
    }

    /**
     * Copies through the copy constructor instead of Object.clone, so no
     * CloneNotSupportedException can arise.
     */
    @Override
    public SFRFieldDefault clone(){
        return new SFRFieldDefault(this);
    }
}
