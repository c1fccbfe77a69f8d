/*
 * Describes one register field: its mask, LSB/MSB bounds, width, start position, mnemonic and
 * whether its value changed.
 */
package com.microchip.mplab.mdbcore.registerview.interfaces;

public interface SFRField {
    public boolean isDash ();
    public long getMask ();
    public long getLSB ();
    public long getMSB ();
    public int getFieldWidth ();
    public int getStartPos ();
    public String getMnemonic ();
    public boolean valueChanged ();
}
