/*
 * Measures each resizable column's header through its header renderer and its cells through the
 * table's prepareRenderer, takes the larger width plus a fixed spacing, and writes the result into
 * the column. setFirstRow and setLastRow limit which rows are measured unless adjustColumns is
 * asked to include all data. These settings must be made before adjustColumns, which reads them
 * for every column.
 */
package com.microchip.mplab.nbide.displays.models;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Sets the widths of a table's columns to fit their header and the data of a range of rows.
 */
public class TableColumnAdjuster {

    private final JTable table;
    /**
     * Extra pixels added to every measured width; 6 with the one-argument constructor.
     */
    private final int spacing;
    private boolean isOnlyAdjustLarger = true;
    private int firstRow = 0;
    /**
     * -1 means "up to the last row of the table".
     */
    private int lastRow = -1;

    public TableColumnAdjuster(JTable table) {
        this(table, 6);
    }

    public TableColumnAdjuster(JTable table, int spacing) {
        this.table = table;
        this.spacing = spacing;
    }

    /**
     * When set, columns are only ever made wider.
     */
    public void setOnlyAdjustLarger(boolean isOnlyAdjustLarger) {
        this.isOnlyAdjustLarger = isOnlyAdjustLarger;
    }

    /**
     * First row whose data is measured.
     */
    public void setFirstRow(int firstRow) {
        this.firstRow = firstRow;
    }

    /**
     * Last row whose data is measured.
     */
    public void setLastRow(int lastRow) {
        this.lastRow = lastRow;
    }

    /**
     * Fits every resizable column to its header and the data of the rows firstRow..lastRow, or of
     * all rows when isAllColumnDataIncluded is set.
     */
    public void adjustColumns(boolean isAllColumnDataIncluded) {
        TableColumnModel tcm = table.getColumnModel();
        for (int i = 0; i < tcm.getColumnCount(); i++) {
            adjustColumn(i, isAllColumnDataIncluded);
        }
    }

    private void adjustColumn(int column, boolean isAllColumnDataIncluded) {
        TableColumn tableColumn = table.getColumnModel().getColumn(column);
        // A column the user may not resize keeps its width.
        if (!tableColumn.getResizable()) {
            return;
        }
        int columnHeaderWidth = getColumnHeaderWidth(column);
        int columnDataWidth = getColumnDataWidth(column, isAllColumnDataIncluded);
        int preferredWidth = Math.max(columnHeaderWidth, columnDataWidth);
        updateTableColumn(tableColumn, preferredWidth);
    }

    /**
     * The width the header of the column (view index) needs.
     */
    public int getColumnHeaderWidth(int column) {
        TableColumn tableColumn = table.getColumnModel().getColumn(column);
        Object value = tableColumn.getHeaderValue();
        TableCellRenderer renderer = tableColumn.getHeaderRenderer();
        // The column's own header renderer is used first, then the table header's default one.
        // With neither, the header counts as 0 wide, so the data alone decides the width.
        if (renderer == null && table.getTableHeader() != null) {
            renderer = table.getTableHeader().getDefaultRenderer();
        }
        if (renderer == null) {
            return 0;
        }
        // Row -1 tells the renderer it is drawing the header and not a data cell.
        Component c = renderer.getTableCellRendererComponent(table, value, false, false, -1, column);
        return c.getPreferredSize().width;
    }

    private int getColumnDataWidth(int column, boolean isAllColumnDataIncluded) {
        int preferredWidth = 0;
        int maxWidth = table.getColumnModel().getColumn(column).getMaxWidth();
        int rows = table.getRowCount();
        // The range is clamped to the table. With firstRow 5, lastRow 50 and 20 rows, rows 5..19
        // are measured. In an empty table last is -1, the loop is skipped and the data width is 0.
        int first = isAllColumnDataIncluded ? 0 : Math.max(0, firstRow);
        int last = (isAllColumnDataIncluded || lastRow < 0) ? rows - 1 : Math.min(lastRow, rows - 1);
        for (int row = first; row <= last; row++) {
            preferredWidth = Math.max(preferredWidth, getCellDataWidth(row, column));
            // Measuring stops once the column's maximum width is reached, since the column cannot
            // be made any wider.
            if (preferredWidth >= maxWidth) {
                break;
            }
        }
        return preferredWidth;
    }

    private int getCellDataWidth(int row, int column) {
        TableCellRenderer cellRenderer = table.getCellRenderer(row, column);
        Component c = table.prepareRenderer(cellRenderer, row, column);
        // Each cell adds the table's intercell spacing to its renderer's preferred width.
        return c.getPreferredSize().width + table.getIntercellSpacing().width;
    }

    private void updateTableColumn(TableColumn tableColumn, int width) {
        // Example: data 80 and header 60 give 80, plus a spacing of 6 makes 86; with only-larger
        // set and a current preferred width of 100, the column keeps 100.
        width += spacing;
        if (isOnlyAdjustLarger) {
            width = Math.max(width, tableColumn.getPreferredWidth());
        }
        // Marking the column as the one being resized makes the table's layout fit the other
        // columns around it instead of undoing the new width.
        table.getTableHeader().setResizingColumn(tableColumn);
        // The width takes effect now; the preferred width is what later layouts of the table start
        // from.
        tableColumn.setWidth(width);
        tableColumn.setPreferredWidth(width);
    }
}
