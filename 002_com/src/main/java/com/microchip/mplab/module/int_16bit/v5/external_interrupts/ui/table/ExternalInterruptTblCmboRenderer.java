/*
 * Draws each cell with this single combo box, reused for every cell. It shows the cell's value as
 * the selected item, in the table's selection or normal colors.
 */
package com.microchip.mplab.module.int_16bit.v5.external_interrupts.ui.table;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * EDGE DETECT Renderer for the Settings Table: the cell is drawn as a combo box showing its value.
 */
public class ExternalInterruptTblCmboRenderer extends JComboBox implements TableCellRenderer {

    public ExternalInterruptTblCmboRenderer(String[] items) {
        super(items);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        if (isSelected) {
            setForeground(table.getSelectionForeground());
            super.setBackground(table.getSelectionBackground());
        } else {
            setForeground(table.getForeground());
            setBackground(table.getBackground());
        }
        setSelectedItem(value);
        // Read-only cells get a disabled combo box, so they look different from editable ones.
        setEnabled(table.isCellEditable(row, column));
        return this;
    }
}
