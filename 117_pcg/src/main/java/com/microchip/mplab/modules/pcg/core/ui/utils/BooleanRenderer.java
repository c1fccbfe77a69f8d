/*
 * Renders a Boolean table cell by reconfiguring one shared check box for each cell and returning
 * it. Colours, tick state, enabled state and border are all set on every call, because the same
 * component serves every cell and would otherwise keep the previous cell's look.
 */
package com.microchip.mplab.modules.pcg.core.ui.utils;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * Shows Boolean cells as centred check boxes, greyed out where the cell cannot be edited.
 */
public class BooleanRenderer extends JCheckBox implements TableCellRenderer {

    /**
     * Used for unfocused cells and when the look and feel has no focus border; it keeps a
     * one-pixel margin on each side.
     */
    private static final Border NO_FOCUS_BORDER = new EmptyBorder(1, 1, 1, 1);

    public BooleanRenderer() {
        setHorizontalAlignment(SwingConstants.CENTER);
        setBorderPainted(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        if (isSelected) {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        } else {
            setForeground(table.getForeground());
            setBackground(table.getBackground());
        }
        // A null value shows as unticked; a value that is not a Boolean would fail the cast.
        setSelected(value != null && ((Boolean) value));
        // Cells the table reports as not editable are drawn disabled, so the check box appears
        // greyed.
        setEnabled(table.isCellEditable(row, column));
        if (hasFocus) {
            Border border = UIManager.getBorder("Table.focusCellHighlightBorder");
            setBorder(border == null ? NO_FOCUS_BORDER : border);
        } else {
            setBorder(NO_FOCUS_BORDER);
        }
        return this;
    }
}
