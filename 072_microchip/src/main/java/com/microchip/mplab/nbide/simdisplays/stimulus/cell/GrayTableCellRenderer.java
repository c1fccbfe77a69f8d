package com.microchip.mplab.nbide.simdisplays.stimulus.cell;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer of a label column that is not edited: the text on a light gray background.
 */
@SuppressWarnings("serial")
public class GrayTableCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // super resets the background on each call, so unselected cells are made gray again every
        // time; selected ones keep the selection color.
        if (!isSelected) {
            c.setBackground(Color.LIGHT_GRAY);
        }
        return c;
    }
}
