/*
 * Measures each column's header and cells through their renderers and sets the column's width to
 * the larger value plus a spacing. Turning dynamic adjustment on registers this object with the
 * table and its current model. Replacing the model moves the model listener over and re-sizes the
 * columns. Any model change re-sizes them later on the event queue.
 */
package com.microchip.mplab.modules.pcg.core.ui.utils;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Sizes the columns of a table to the width of their header and content. With dynamic adjustment
 * on, the columns are sized again whenever the table's data change.
 */
public class TableColumnAdjuster implements PropertyChangeListener, TableModelListener {

    private final JTable table;
    private final int spacing;
    private boolean dynamicAdjustment;

    public TableColumnAdjuster(JTable table) {
        // The default spacing is 6 pixels, added to the widest content of each column.
        this(table, 6);
    }

    public TableColumnAdjuster(JTable table, int spacing) {
        this.table = table;
        this.spacing = spacing;
    }

    /**
     * Sizes every column to its widest cell or header.
     */
    public void adjustColumns() {
        for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
            adjustColumn(i);
        }
    }

    public void adjustColumn(int column) {
        TableColumn tableColumn = table.getColumnModel().getColumn(column);
        // Columns the user may not resize are left at their width.
        if (!tableColumn.getResizable()) {
            return;
        }
        // For example, a header 40 pixels wide and a widest cell of 55 pixels (intercell spacing
        // included) give a width of 55 + 6 = 61.
        int width = Math.max(getHeaderWidth(tableColumn, column), getDataWidth(column)) + spacing;
        JTableHeader header = table.getTableHeader();
        // Marking the column as the one being resized lets JTable's layout take this width from
        // the other columns instead of resetting it.
        if (header != null) {
            header.setResizingColumn(tableColumn);
        }
        tableColumn.setPreferredWidth(width);
        tableColumn.setWidth(width);
    }

    private int getHeaderWidth(TableColumn tableColumn, int column) {
        Object value = tableColumn.getHeaderValue();
        TableCellRenderer renderer = tableColumn.getHeaderRenderer();
        if (renderer == null && table.getTableHeader() != null) {
            renderer = table.getTableHeader().getDefaultRenderer();
        }
        if (renderer == null) {
            return 0;
        }
        Component c = renderer.getTableCellRendererComponent(table, value, false, false, -1, column);
        return c.getPreferredSize().width;
    }

    /**
     * With no rows the result is 0, so the header alone decides the width.
     */
    private int getDataWidth(int column) {
        int width = 0;
        for (int row = 0; row < table.getRowCount(); row++) {
            TableCellRenderer renderer = table.getCellRenderer(row, column);
            Component c = table.prepareRenderer(renderer, row, column);
            // prepareRenderer fills the renderer with the cell's real value, so the preferred
            // width matches what is shown. The horizontal intercell gap is added on top.
            width = Math.max(width, c.getPreferredSize().width + table.getIntercellSpacing().width);
        }
        return width;
    }

    /**
     * Turns on or off sizing the columns again when the table's model or data change.
     */
    public void setDynamicAdjustment(boolean dynamicAdjustment) {
        // Listeners are only added or removed when the setting actually changes, so calling this
        // twice with true does not register twice.
        if (this.dynamicAdjustment != dynamicAdjustment) {
            if (dynamicAdjustment) {
                table.addPropertyChangeListener(this);
                table.getModel().addTableModelListener(this);
            } else {
                table.removePropertyChangeListener(this);
                table.getModel().removeTableModelListener(this);
            }
        }
        this.dynamicAdjustment = dynamicAdjustment;
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        // The table fires "model" when setModel is called; the listener is moved from the old
        // model to the new one.
        if ("model".equals(e.getPropertyName())) {
            ((TableModel) e.getOldValue()).removeTableModelListener(this);
            ((TableModel) e.getNewValue()).addTableModelListener(this);
            adjustColumns();
        }
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        // Runs after the table itself has handled the change, so the rows are up to date.
        javax.swing.SwingUtilities.invokeLater(this::adjustColumns);
    }
}
