package com.microchip.mplab.nbide.displays.models;

import com.microchip.mplab.mdbcore.assemblies.Assembly;

import org.jdesktop.swingx.JXTable;

/**
 * Code (disassembly) view of an external memory sector (kind eCExternalSectorCode).
 */
public class TModelProgExternal extends TModelProgMemory {

    /**
     * Behaves as TModelProgMemory; only the tableKind passed on differs.
     */
    public TModelProgExternal(JXTable table, Assembly session, TableModelKind tableKind) {
        super(table, session, tableKind);
    }
}
