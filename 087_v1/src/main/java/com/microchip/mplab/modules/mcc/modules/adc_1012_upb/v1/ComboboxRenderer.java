package com.microchip.mplab.modules.mcc.modules.adc_1012_upb.v1;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a table cell as a combo box over a fixed list of choices, with the cell's value selected.
 * Greyed out where the cell cannot be edited.
 */
class ComboboxRenderer extends JComboBox<String> implements TableCellRenderer {

    ComboboxRenderer(String[] items) {
        super(items);
    }

    /**
     * One combo box paints every cell, so colours, selection and enabled state are set on each
     * call; otherwise one cell's state would carry over to the next.
     */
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
        setSelectedItem(value == null ? null : value.toString());
        setEnabled(table.isCellEditable(row, column));
        return this;
    }
}
