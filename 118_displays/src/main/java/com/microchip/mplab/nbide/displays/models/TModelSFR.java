/*
 * SFR table model with no behaviour of its own: the constructor passes its arguments to
 * TModelSFRBase.
 */
package com.microchip.mplab.nbide.displays.models;

import com.microchip.mplab.mdbcore.assemblies.Assembly;

import org.jdesktop.swingx.JXTable;

public class TModelSFR extends TModelSFRBase {

    public TModelSFR(JXTable table, Assembly session, TableModelKind tableKind) {
        super(table, session, tableKind);
    }    
}
