package com.microchip.mplab.nbide.displays.models;

import com.microchip.mplab.mdbcore.assemblies.Assembly;

import org.jdesktop.swingx.JXTable;

/**
 * Hex view of an external memory sector on 32-bit ARM devices, shown as 32-bit words.
 */
public class TModelHexExternalARM32 extends TModelHexExternal {

    public TModelHexExternalARM32(JXTable table, Assembly session, TableModelKind tableKind) {
        super(table, session, tableKind);
        // The width of 4 is applied only when the sector has rows; an empty one keeps the width
        // TModelHex set.
        if (m_nRowCount > 0) {
            updateHexDisplayWidth(4);
        }
    }
}
