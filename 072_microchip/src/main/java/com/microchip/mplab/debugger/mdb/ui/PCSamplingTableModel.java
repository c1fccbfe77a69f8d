/*
 * Table model for the PC sampling table; it rejects every edit, whatever the cell.
 */
package com.microchip.mplab.debugger.mdb.ui;

import javax.swing.table.DefaultTableModel;

class PCSamplingTableModel extends DefaultTableModel{
    // A PCSamplingTableModel with editing disabled.
    @Override
    public boolean isCellEditable(int row, int col)
        {
        return false;
        }    

}
