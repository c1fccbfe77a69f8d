package com.microchip.mplab.debugger.mdb.models;

import com.microchip.mplab.debugger.mdb.Variable;

import org.netbeans.spi.debugger.DebuggerServiceRegistration;
import org.netbeans.spi.debugger.DebuggerServiceRegistrations;
import org.netbeans.spi.debugger.ui.Constants;
import org.netbeans.spi.viewmodel.ModelListener;
import org.netbeans.spi.viewmodel.TableModel;
import org.netbeans.spi.viewmodel.UnknownTypeException;

/**
 * The value and type columns of the Variables and Watches views: a variable's (or watch's, or
 * field's) value as read from the target and its type; a value typed into the value column is
 * written to the target. The rows that only hold text (the new-watch row, the unresolved-watch
 * warning) can't be edited.
 */
@DebuggerServiceRegistrations({
    @DebuggerServiceRegistration(path = "MdbSession/LocalsView", types = TableModel.class),
    @DebuggerServiceRegistration(path = "MdbSession/WatchesView", types = TableModel.class)
})
public class VariablesTableModel implements TableModel {

    @Override
    public Object getValueAt(Object node, String columnID) throws UnknownTypeException {
        // Columns other than value and type, and nodes that aren't Variables, throw
        // UnknownTypeException.
        if (node instanceof Variable) {
            Variable var = (Variable) node;
            if (isValueColumn(columnID)) {
                return var.getValue();
            }
            if (isTypeColumn(columnID)) {
                return var.getType();
            }
        }
        throw new UnknownTypeException(node);
    }

    @Override
    public boolean isReadOnly(Object node, String columnID) throws UnknownTypeException {
        if (node instanceof Variable) {
            // Only the value column is editable, and never on the new-watch or warning rows.
            return !isValueColumn(columnID)
                    || node instanceof WatchesTreeModel.EmptyWatch
                    || node instanceof WatchesTreeModel.UnresolvedWatchWarning;
        }
        throw new UnknownTypeException(node);
    }

    @Override
    public void setValueAt(Object node, String columnID, Object value) throws UnknownTypeException {
        if (node instanceof Variable && isValueColumn(columnID)) {
            ((Variable) node).setValue(value.toString());
            return;
        }
        throw new UnknownTypeException(node);
    }

    @Override
    public void addModelListener(ModelListener l) {
    }

    @Override
    public void removeModelListener(ModelListener l) {
    }

    private static boolean isValueColumn(String columnID) {
        // The to-string columns count as value columns, so they show and write the same value.
        return Constants.LOCALS_VALUE_COLUMN_ID.equals(columnID) || Constants.WATCH_VALUE_COLUMN_ID.equals(columnID)
                || Constants.LOCALS_TO_STRING_COLUMN_ID.equals(columnID) || Constants.WATCH_TO_STRING_COLUMN_ID.equals(columnID);
    }

    private static boolean isTypeColumn(String columnID) {
        return Constants.LOCALS_TYPE_COLUMN_ID.equals(columnID) || Constants.WATCH_TYPE_COLUMN_ID.equals(columnID);
    }
}
