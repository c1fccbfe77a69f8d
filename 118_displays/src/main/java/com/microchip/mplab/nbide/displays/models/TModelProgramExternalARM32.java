package com.microchip.mplab.nbide.displays.models;

import com.microchip.mplab.mdbcore.assemblies.Assembly;

import org.jdesktop.swingx.JXTable;

/**
 * Code view of an external memory sector on 32-bit ARM devices.
 */
public class TModelProgramExternalARM32 extends TModelProgExternal {

    /**
     * No change of its own; all behaviour comes from TModelProgExternal.
     */
    public TModelProgramExternalARM32(JXTable table, Assembly session, TableModelKind tableKind) {
        super(table, session, tableKind);
    }
}
