/*
 * Exposes a bit-field set's fields, as a Vector or, through cloneFields, as an ArrayList.
 */
package com.microchip.mplab.mdbcore.registerview.interfaces;

import java.util.ArrayList;
import java.util.Vector;

public interface SFRBitField {
    public Vector<SFRField> getFields ();
    public ArrayList<SFRField> cloneFields ();
}
