package com.microchip.mplab.modules.pcg.mcu16.ui;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer and editor of the priority column of the 16-bit interrupt table: the priority is one
 * of the interrupt priority levels 1 (lowest) to 7 (highest), chosen from a combo box.
 */
public class InterruptManagerMCU16PriorityCell {

    /** interrupt priority levels a source can be given */
    public static final String[] PRIORITIES = {"1", "2", "3", "4", "5", "6", "7"};

    /**
     * One renderer component is reused for every cell, so each call resets the selection and
     * colours.
     */
    private final TableCellRenderer renderer = new PriorityRenderer();
    /**
     * The editor offers the same PRIORITIES list, so the cell shows the same choices in both
     * states.
     */
    private final TableCellEditor editor = new InterruptManagerMCU16TblCmboEditor(PRIORITIES);

    public TableCellRenderer getCellRender() {
        return renderer;
    }

    public TableCellEditor getCellEditor() {
        return editor;
    }

    /**
     * Shows the priority as a closed combo box, so the cell looks like the editor it opens.
     */
    private static class PriorityRenderer extends JComboBox<String> implements TableCellRenderer {

        PriorityRenderer() {
            super(PRIORITIES);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            // The value is compared as text, so an Integer 3 selects "3".
            setSelectedItem(value == null ? null : value.toString());
            setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
            return this;
        }
    }
}
