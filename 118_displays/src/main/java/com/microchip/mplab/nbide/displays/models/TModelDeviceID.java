package com.microchip.mplab.nbide.displays.models;

import com.microchip.mplab.mdbcore.assemblies.Assembly;

import org.jdesktop.swingx.JXTable;

/**
 * Hex view of the device ID memory, read only.
 */
public class TModelDeviceID extends TModelHex {

    public TModelDeviceID(JXTable table, Assembly session, TableModelKind tableKind) {
        super(table, session, tableKind);
    }

    /**
     * The values are fixed in the device, so no cell is editable.
     */
    @Override
    public boolean isCellEditable(int row, int col) {
        // Returning false for every cell also keeps the table from starting an editor on a double
        // click.
        return false;
    }
}
