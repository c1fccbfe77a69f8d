package com.microchip.mplab.nbide.simdisplays.stimulus.cell;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * A header cell drawn above several adjacent columns (or nested groups) of a table whose header is
 * a {@link GroupableTableHeader}.
 */
public class ColumnGroup {

    private final String text;
    private final List<Object> members = new ArrayList<>();

    public ColumnGroup(String text) {
        this.text = text;
    }

    /**
     * Adds a column or a nested group under this group's header.
     */
    public void add(Object columnOrGroup) {
        // Anything else is dropped silently, so getSize can cast every non-column member to
        // ColumnGroup.
        if (columnOrGroup instanceof TableColumn || columnOrGroup instanceof ColumnGroup) {
            members.add(columnOrGroup);
        }
    }

    public String getText() {
        return text;
    }

    /**
     * Fills path with the groups from this one down to the one holding column; true when found.
     */
    boolean findPath(TableColumn column, List<ColumnGroup> path) {
        // Adds this group first and takes it off again on failure, so path ends holding only the
        // groups above column.
        path.add(this);
        for (Object m : members) {
            // Identity, not equals: the member must be that very column object.
            if (m == column) {
                return true;
            }
            if (m instanceof ColumnGroup && ((ColumnGroup) m).findPath(column, path)) {
                return true;
            }
        }
        path.remove(path.size() - 1);
        return false;
    }

    Component getHeaderRendererComponent(JTableHeader header) {
        TableCellRenderer r = header.getDefaultRenderer();
        JTable table = header.getTable();
        // Row and column -1 mark a header cell rather than a table cell.
        return r.getTableCellRendererComponent(table, text, false, false, -1, -1);
    }

    /**
     * Width: the sum of the members' widths; height: this header cell's preferred height.
     */
    Dimension getSize(JTableHeader header) {
        int width = 0;
        for (Object m : members) {
            if (m instanceof TableColumn) {
                // Current widths, so the group follows column resizing; members of 80 and 120 give
                // a width of 200.
                width += ((TableColumn) m).getWidth();
            } else {
                width += ((ColumnGroup) m).getSize(header).width;
            }
        }
        int height = getHeaderRendererComponent(header).getPreferredSize().height;
        return new Dimension(width, height);
    }
}
