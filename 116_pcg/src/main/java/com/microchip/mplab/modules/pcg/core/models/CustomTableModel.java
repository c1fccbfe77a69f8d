/*
 * Table model where at most one column, chosen by index, is editable in every row. A value of -1,
 * also the no-argument default, makes no column editable.
 */
package com.microchip.mplab.modules.pcg.core.models;

import javax.swing.table.DefaultTableModel;

public class CustomTableModel extends DefaultTableModel {
    private int columnIndex;

    public CustomTableModel() {
        columnIndex = -1;
    }

    public CustomTableModel(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    public void setEditableColumn(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int mColIndex) {
        // Example: with column 2 set, cell (5, 2) is editable and cell (5, 1) is not.
        if (columnIndex != -1) {
            if (mColIndex == columnIndex) {
                return true;
            }
        }
        return false;
    }
}
