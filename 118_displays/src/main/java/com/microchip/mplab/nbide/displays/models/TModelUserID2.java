package com.microchip.mplab.nbide.displays.models;

import com.microchip.mplab.mdbcore.assemblies.Assembly;

import org.jdesktop.swingx.JXTable;

/**
 * User ID view used for the standard user ID format of the programmer's memory view.
 */
public class TModelUserID2 extends TModelUserID {

    /**
     * Adds no behaviour to TModelUserID; everything is inherited.
     */
    public TModelUserID2(JXTable table, Assembly session, TableModelKind tableKind) {
        super(table, session, tableKind);
    }
}
