package com.microchip.mplab.modules.pcg.core.ui.utils;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JTable;

/**
 * For tables whose rows are reordered by drag and drop: dragging may start only from the drag
 * handle, the left edge of a row's first cell. Over the handle the cursor becomes a move cursor.
 */
public class TransferHandleMouseMotionAdapter extends MouseMotionAdapter {

    /** width in pixels of the drag handle at the left of a row */
    public static final int HANDLE_WIDTH = 16;

    @Override
    public void mouseMoved(MouseEvent e) {
        if (!(e.getSource() instanceof JTable)) {
            return;
        }
        JTable table = (JTable) e.getSource();
        int row = table.rowAtPoint(e.getPoint());
        boolean onHandle = false;
        if (row >= 0 && table.getColumnCount() > 0) {
            Rectangle cell = table.getCellRect(row, 0, false);
            // The handle is at most 16 px wide and never wider than view column 0's cell.
            onHandle = e.getX() >= cell.x && e.getX() < cell.x + Math.min(HANDLE_WIDTH, cell.width);
        }
        // Because drag is enabled only while over the handle, a drag can start only from a press
        // there.
        table.setDragEnabled(onHandle);
        table.setCursor(Cursor.getPredefinedCursor(onHandle ? Cursor.MOVE_CURSOR : Cursor.DEFAULT_CURSOR));
    }
}
