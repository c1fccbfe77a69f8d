package com.microchip.mplab.module.int_16bit.v5.external_interrupts.ui.table;

import com.microchip.mplab.modules.pcg.core.elements.Pin;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Base for both external interrupt tables. Subclasses supply rows from their own lists through the
 * overridden accessors and add per-column renderers, editors and sizing samples.
 */
public abstract class ExIntTableModel extends DefaultTableModel {

    /**
     * Get the Cell Renderer for a specific column of the Settings Table
     * @param columnIdx the column index from which the renderer must be found
     * @return the Cell Renderer for the given column of the table
     */
    public abstract TableCellRenderer getTableCellRenderer(int columnIdx);

    /**
     * Get the Cell Editor for a specific column of the Settings Table
     * @param columnIdx the column index from which the editor must be found
     * @return the Cell Editor for the given column of the table
     */
    public abstract TableCellEditor getTableCellEditor(int columnIdx);

    /**
     * Gets the pin number for a given row of the table
     * @param row the row index from which the pin number must be searched
     * @return the pin number of the given row
     */
    public abstract String getPinNumber(int row);

    /**
     * Gets the external interrupt number for a given row of the table
     * @param row the row index from which the external interrupt number must be searched
     * @return the external interrupt number of the given row
     */
    public abstract String getExternalInterrupt(int row);

    /**
     * Get the MPLAB Pin for the given row of the table
     * @param row the row from which the Pin should be searched
     * @return the MPLAB Pin for the given row
     */
    public abstract Pin getPin(int row);

    /**
     * Get the widest sample entry for a given column
     * @param column the column for which the sample entry should be searched
     * @return the widest sample entry for the given column
     */
    public abstract String getColumnMaxEntry(int column);
}
