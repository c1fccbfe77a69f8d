/*
 * Shows a table header whose UI stacks group header cells above the columns' own header cells. For
 * each column, getColumnGroups asks the GroupableTableColumnModel for the groups holding it,
 * outermost first. The UI adds their heights to the column cell's height to size the header. It
 * paints each group once, at the x of the first column met in it, with the width the group
 * reports. Reordering is turned off, as a group's span is measured from where its first column
 * sits.
 */
package com.microchip.mplab.nbide.simdisplays.stimulus.cell;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table header that draws the {@link ColumnGroup}s of its {@link GroupableTableColumnModel} as
 * header cells spanning their columns, above the columns' own header cells.
 */
@SuppressWarnings("serial")
public class GroupableTableHeader extends JTableHeader {

    public GroupableTableHeader(GroupableTableColumnModel model) {
        super(model);
        // Set here and again in updateUI, so a look-and-feel change keeps the grouped painting
        // instead of the standard header UI.
        setUI(new GroupableTableHeaderUI());
        setReorderingAllowed(false);
    }

    @Override
    public void updateUI() {
        setUI(new GroupableTableHeaderUI());
    }

    List<ColumnGroup> getColumnGroups(TableColumn column) {
        TableColumnModel cm = getColumnModel();
        if (cm instanceof GroupableTableColumnModel) {
            return ((GroupableTableColumnModel) cm).getColumnGroups(column);
        }
        // With any other column model no groups are found, and the header draws one cell per
        // column.
        return java.util.Collections.emptyList();
    }

    private static class GroupableTableHeaderUI extends BasicTableHeaderUI {

        @Override
        public void installUI(JComponent c) {
            super.installUI(c);
            // paint draws through rendererPane, so it must exist once the UI is installed.
            if (rendererPane == null) {
                rendererPane = new CellRendererPane();
            }
        }

        /**
         * Preferred height of a column's own header cell, from its renderer or else the header's
         * default one.
         */
        private int cellHeight(TableColumn column) {
            TableCellRenderer r = column.getHeaderRenderer();
            if (r == null) {
                r = header.getDefaultRenderer();
            }
            Component comp = r.getTableCellRendererComponent(header.getTable(), column.getHeaderValue(), false, false, -1, -1);
            return comp.getPreferredSize().height;
        }

        /**
         * The tallest stack over all columns: a column's cell plus each enclosing group's height.
         * E.g. a 20-pixel cell under two 18-pixel groups needs 56, and a lone 20-pixel column does
         * not lower that.
         */
        private int headerHeight() {
            GroupableTableHeader h = (GroupableTableHeader) header;
            int height = 0;
            TableColumnModel cm = header.getColumnModel();
            for (int i = 0; i < cm.getColumnCount(); i++) {
                TableColumn column = cm.getColumn(i);
                int ch = cellHeight(column);
                for (ColumnGroup g : h.getColumnGroups(column)) {
                    ch += g.getSize(header).height;
                }
                height = Math.max(height, ch);
            }
            return height;
        }

        @Override
        public Dimension getPreferredSize(JComponent c) {
            // Summed as a long and capped at Integer.MAX_VALUE, so many wide columns cannot
            // overflow the int width.
            long width = 0;
            TableColumnModel cm = header.getColumnModel();
            for (int i = 0; i < cm.getColumnCount(); i++) {
                width += cm.getColumn(i).getPreferredWidth();
            }
            return new Dimension((int) Math.min(width, Integer.MAX_VALUE), headerHeight());
        }

        @Override
        public void paint(Graphics g, JComponent c) {
            Rectangle clip = g.getClipBounds();
            GroupableTableHeader h = (GroupableTableHeader) header;
            TableColumnModel cm = header.getColumnModel();
            int height = c.getHeight();
            // ColumnGroup keeps Object's equals, so each group instance is keyed once; later
            // columns of the same group reuse its rectangle only to step y down and do not repaint
            // it.
            Map<ColumnGroup, Rectangle> drawn = new HashMap<>();
            int x = 0;
            for (int i = 0; i < cm.getColumnCount(); i++) {
                TableColumn column = cm.getColumn(i);
                int width = column.getWidth();
                int y = 0;
                for (ColumnGroup group : h.getColumnGroups(column)) {
                    Rectangle gr = drawn.get(group);
                    if (gr == null) {
                        Dimension d = group.getSize(header);
                        // The left edge is the x of the first column met in the group; the width
                        // is the sum of its members' current widths, which matches the span only
                        // while those columns sit side by side.
                        gr = new Rectangle(x, y, d.width, d.height);
                        drawn.put(group, gr);
                        // A null clip paints everything; otherwise cells outside the region being
                        // repainted are skipped.
                        if (clip == null || gr.intersects(clip)) {
                            rendererPane.paintComponent(g, group.getHeaderRendererComponent(header), header, gr.x, gr.y, gr.width, gr.height, true);
                        }
                    }
                    // y moves down by each enclosing group's height, whether painted now or
                    // earlier, so the column cell starts below its lowest group.
                    y += gr.height;
                }
                // The column cell fills from below its groups to the header's bottom, so columns
                // in fewer groups get taller cells; e.g. with a 56-pixel header and one 18-pixel
                // group, the cell starts at y 18 and is 38 high.
                Rectangle cell = new Rectangle(x, y, width, height - y);
                if (clip == null || cell.intersects(clip)) {
                    TableCellRenderer r = column.getHeaderRenderer();
                    if (r == null) {
                        r = header.getDefaultRenderer();
                    }
                    Component comp = r.getTableCellRendererComponent(header.getTable(), column.getHeaderValue(), false, false, -1, i);
                    rendererPane.paintComponent(g, comp, header, cell.x, cell.y, cell.width, cell.height, true);
                }
                x += width;
            }
            // Drops the renderer components added while painting, so the pane does not hold on to
            // them.
            rendererPane.removeAll();
        }
    }
}
