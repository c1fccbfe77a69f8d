package com.microchip.mplab.nbide.displays.models;

import com.microchip.mplab.mdbcore.assemblies.Assembly;

import org.jdesktop.swingx.JXTable;

/**
 * Hex view of an external memory sector (kind eCExternalSectorData), read through the program memory that holds the external code.
 */
public class TModelHexExternal extends TModelHex {

    /**
     * Adds nothing to TModelHex; everything here comes from it and from the tableKind passed on.
     */
    public TModelHexExternal(JXTable table, Assembly session, TableModelKind tableKind) {
        super(table, session, tableKind);
    }
}
