package com.microchip.mplab.mdbcore.registerview.sfr;

import com.microchip.mplab.mdbcore.registerview.interfaces.SFRBitField;
import com.microchip.mplab.mdbcore.registerview.interfaces.SFRField;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class SFRBitFieldDefault implements SFRBitField{
    // a vector with all the bitfields in a register
    public Vector<SFRFieldDefault> m_vecField = new Vector<>();
    // if the bitfield width is too wide to display - shorten it
    boolean m_bShortenWidth;
    // The total width of all the bit fields' names
    int m_nLenBitFieldNames;

    public void SFRBitField(){
        m_bShortenWidth = false;
    }

    @Override
    public Vector<SFRField> getFields() {
        // Shallow copy: the vector is new, but its elements are the same field objects held here.
        return (Vector<SFRField>)m_vecField.clone();
    }


    /**
     * Deep copy: each field is copied, so callers may edit the result without changing this
     * register.
     */
    public ArrayList<SFRField> cloneFields(){
        ArrayList<SFRField> fields = new ArrayList<>();
        for (Iterator it = m_vecField.iterator(); it.hasNext();) {
            SFRFieldDefault fld = (SFRFieldDefault)it.next();
            fields.add(new SFRFieldDefault(fld));
        }
        return fields;
    }
}
