/*
 * Paints every Boolean cell with one shared check box. The box is ticked only for Boolean.TRUE and
 * uses the table's selection colours when the row is selected.
 */
package com.microchip.mplab.nbide.simdisplays.stimulus.cell;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a Boolean cell as a check box.
 */
@SuppressWarnings("serial")
public class CheckBoxRenderer extends JCheckBox implements TableCellRenderer {

    public CheckBoxRenderer() {
        // Opaque, so the background set for each cell is actually painted.
        setOpaque(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // equals treats null and any non-Boolean value as unticked.
        setSelected(Boolean.TRUE.equals(value));
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        return this;
    }
}
