/*
 * Moves a table row by drag and drop within the table the drag started from. createTransferable
 * records that table and exports the selected row's model index as a string. canImport accepts
 * only drops back onto that same table whose model is Reorderable, and switches the cursor to
 * match. importData reads the index back, works out the target slot and asks the model to reorder,
 * then selects the moved row. exportDone restores the default cursor.
 */
package com.microchip.mplab.modules.pcg.core.utils;

import com.microchip.mplab.modules.pcg.core.Reorderable;

import java.awt.Cursor;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

/**
 * Lets the user move a row of a JTable by drag and drop. The table's model must implement
 * Reorderable; the row is moved there, so the model decides what moving means.
 */
public class TableRowTransferHandler extends TransferHandler {

    /**
     * Set when a drag starts and compared in canImport, so rows dropped onto another table are
     * refused; before any drag it is null and every import is refused.
     */
    private JTable table;

    @Override
    protected Transferable createTransferable(JComponent c) {
        table = (JTable) c;
        int row = table.getSelectedRow();
        if (row < 0) {
            return null;
        }
        // The view row is converted to a model index because reorder works on the model; with a
        // sorted table, view row 2 may be model row 5.
        return new StringSelection(Integer.toString(table.convertRowIndexToModel(row)));
    }

    @Override
    public boolean canImport(TransferSupport support) {
        boolean ok = support.getComponent() == table && support.isDrop()
                && support.isDataFlavorSupported(DataFlavor.stringFlavor)
                && table.getModel() instanceof Reorderable;
        if (table != null) {
            table.setCursor(ok ? java.awt.dnd.DragSource.DefaultMoveDrop : Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        return ok;
    }

    @Override
    public int getSourceActions(JComponent c) {
        return TransferHandler.MOVE;
    }

    @Override
    public boolean importData(TransferSupport support) {
        if (!canImport(support)) {
            return false;
        }
        JTable target = (JTable) support.getComponent();
        JTable.DropLocation dl = (JTable.DropLocation) support.getDropLocation();
        int max = target.getModel().getRowCount();
        int index = dl.getRow();
        // A drop with no row, or past the last row, means append: with 4 rows the index becomes 4.
        if (index < 0 || index > max) {
            index = max;
        }
        target.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        try {
            int from = Integer.parseInt((String) support.getTransferable().getTransferData(DataFlavor.stringFlavor));
            if (from != -1 && from != index) {
                // Dropping below the dragged row: once it is taken out, the rows after it move up.
                int to = (index > from) ? index - 1 : index;
                // Example: dragging row 1 to drop index 2 gives to = 1, the same slot, so nothing
                // moves; dragging it to index 3 gives to = 2.
                if (to != from) {
                    ((Reorderable) target.getModel()).reorder(from, to);
                    target.getSelectionModel().setSelectionInterval(to, to);
                }
                // A drop that leaves the row in place still counts as a completed import.
                return true;
            }
        } catch (UnsupportedFlavorException | IOException | NumberFormatException ex) {
            Logger.getLogger("MCCLog").log(Level.FINE, "Row drop failed", ex);
        }
        return false;
    }

    @Override
    protected void exportDone(JComponent c, Transferable t, int action) {
        // Clears the cursor canImport may have set while dragging, whether or not the drop
        // happened.
        c.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
}
