package com.microchip.mplab.nbide.displays.scrollbar;

import com.microchip.mplab.nbide.displays.cell.TCellPos;
import com.microchip.mplab.nbide.displays.models.TModelBase;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

import org.jdesktop.swingx.JXTable;

/**
 * Scroll bar tip of a display table: shows the address of the row at the top of the view while the
 * thumb is dragged. In jump mode the table is repainted only once the thumb is let go.
 */
public class MCTableScrollBarToolTip extends ScrollBarToolTip {

    private final JXTable m_table;
    private final JScrollPane m_ScrollPane;
    private final TModelBase m_model;
    private final boolean m_bJump;

    public MCTableScrollBarToolTip(JXTable table, JScrollPane scrollPane, JScrollBar scrollBar, TModelBase model,
            boolean bJump, Style style, Position position) {
        super(scrollBar, style, position);
        m_table = table;
        m_ScrollPane = scrollPane;
        m_model = model;
        m_bJump = bJump;
    }

    /**
     * The row at the top of the view for the scroll bar's current value.
     */
    public int getTopRow() {
        return rowAt(m_ScrollBar.getValue());
    }

    private int rowAt(int value) {
        // Keeps a row height of 0 from dividing by zero.
        int rowHeight = Math.max(1, m_table.getRowHeight());
        // Assumes every row has the same height: value 450 with rows of 18 pixels gives row 25.
        int row = value / rowHeight;
        int rows = m_table.getRowCount();
        // A value past the last row is clamped to it; with no rows the result is still at least 0.
        if (rows > 0 && row >= rows) {
            row = rows - 1;
        }
        return Math.max(0, row);
    }

    @Override
    protected String getToolTipText(int value) {
        if (m_model == null || m_table.getRowCount() == 0) {
            // A null text means no tip is shown.
            return null;
        }
        int row = rowAt(value);
        // Column 0 gives the address at the start of the row.
        long address = m_model.getAddressFromPos(new TCellPos(row, 0));
        return m_model.formatAddress(address);
    }

    @Override
    protected void dragEnded() {
        if (m_bJump) {
            // In jump mode the view is laid out and repainted once here, after the thumb is let
            // go.
            m_ScrollPane.getViewport().revalidate();
            m_table.repaint();
        }
    }
}
