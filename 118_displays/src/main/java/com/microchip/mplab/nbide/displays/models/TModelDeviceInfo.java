package com.microchip.mplab.nbide.displays.models;

import com.microchip.mplab.mdbcore.assemblies.Assembly;

import org.jdesktop.swingx.JXTable;

/**
 * Hex view of the device information area (DIA/DCI), read only.
 */
public class TModelDeviceInfo extends TModelHex {

    public TModelDeviceInfo(JXTable table, Assembly session, TableModelKind tableKind) {
        super(table, session, tableKind);
    }

    /**
     * The values are fixed in the device, so no cell is editable.
     */
    @Override
    public boolean isCellEditable(int row, int col) {
        // Every cell is refused, so the table never opens an editor on this area, whatever the row
        // or column.
        return false;
    }
}
