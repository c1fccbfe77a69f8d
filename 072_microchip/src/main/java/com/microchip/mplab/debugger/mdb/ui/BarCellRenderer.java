/*
 * Renders the PC sampling table's percent cells as a progress bar reused for every cell.
 */
package com.microchip.mplab.debugger.mdb.ui;

import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Draws the PC sampling table's percent column (an Integer 0..100) as a bar.
 */
@SuppressWarnings("serial")
public class BarCellRenderer extends JProgressBar implements TableCellRenderer {

    public BarCellRenderer() {
        // Range 0..100 matches the percent values; the border is hidden to fit the cell.
        super(0, 100);
        setBorderPainted(false);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Anything that is not an Integer, null included, shows an empty bar. The one component is
        // reused for all cells, so its value is set on every call.
        setValue(value instanceof Integer ? (Integer) value : 0);
        return this;
    }
}
