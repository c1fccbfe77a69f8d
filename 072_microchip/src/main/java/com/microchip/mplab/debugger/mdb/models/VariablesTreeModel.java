/*
 * Builds the Locals view tree from the current session. The root's children are the current
 * frame's arguments, then its locals (only while stopped), then the watches when the view shows
 * them nested. Each variable's children are its fields. debugger() re-attaches this model as a
 * listener whenever the session changes. Variables returned as rows are also listened to, so their
 * changes come back as a NodeChanged for that row; debugger state and frame changes redraw the
 * whole tree.
 */
package com.microchip.mplab.debugger.mdb.models;

import org.netbeans.spi.debugger.DebuggerServiceRegistration;
import com.microchip.mplab.debugger.mdb.MdbCallStackFrame;
import com.microchip.mplab.debugger.mdb.MdbDebugger;
import com.microchip.mplab.debugger.mdb.ui.VariablesViewButtons;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.netbeans.spi.viewmodel.ModelEvent;
import org.netbeans.spi.viewmodel.ModelListener;
import org.netbeans.spi.viewmodel.TreeModel;
import org.netbeans.spi.viewmodel.UnknownTypeException;

/**
 * The variables view's tree: the arguments and locals of the debugger's current call stack
 * frame, each with its fields as children, and the watches too when the view shows them nested.
 * It follows the debugger's state and current frame.
 */
@DebuggerServiceRegistration(path = "MdbSession/LocalsView", types = TreeModel.class)
public class VariablesTreeModel implements TreeModel, PropertyChangeListener {

    /**
     * Copy-on-write, so listeners can be added or removed while an event is being fired over the
     * list.
     */
    private final List<ModelListener> listeners = new CopyOnWriteArrayList<ModelListener>();
    private MdbDebugger debugger;

    /**
     * Compares the cached session with MdbDebugger.getMdbDebugger() on every call. On a change it
     * moves this listener from the old session to the new one, so a finished session's events stop
     * arriving.
     */
    private MdbDebugger debugger() {
        MdbDebugger current = MdbDebugger.getMdbDebugger();
        if (current != debugger) {
            if (debugger != null) {
                debugger.removePropertyChangeListener(this);
            }
            if (current != null) {
                current.addPropertyChangeListener(this);
            }
            debugger = current;
        }
        return debugger;
    }

    @Override
    public Object getRoot() {
        return ROOT;
    }

    @Override
    public Object[] getChildren(Object parent, int from, int to) throws UnknownTypeException {
        List<Object> children = new ArrayList<Object>();
        if (parent == ROOT) {
            MdbDebugger dbg = debugger();
            MdbCallStackFrame frame = dbg != null ? dbg.getCurrentCallStackFrame() : null;
            // No frame, or a target that is running, gives no arguments or locals; the nested
            // watches below are still added.
            if (frame != null && dbg.isStopped()) {
                // Arguments come before locals; a null array from the frame is skipped.
                for (MdbAbstractVariable[] vars : new MdbAbstractVariable[][]{frame.getArguments(), frame.getLocalVariables()}) {
                    if (vars != null) {
                        for (MdbAbstractVariable v : vars) {
                            v.addPropertyChangeListener(this);
                            children.add(v);
                        }
                    }
                }
            }
            // Watches go after all locals, only while the nested watches mode is on.
            if (VariablesViewButtons.isWatchesViewNested()) {
                WatchesTreeModel watches = WatchesTreeModel.getDefault();
                if (watches != null) {
                    // Takes every row the watches model builds, including its warning and
                    // new-watch rows.
                    for (Object w : watches.getChildren(ROOT, 0, Integer.MAX_VALUE)) {
                        // a watch's new value after a halt reaches this view too (as the locals')
                        if (w instanceof MdbAbstractVariable) {
                            ((MdbAbstractVariable) w).addPropertyChangeListener(this);
                        }
                        children.add(w);
                    }
                }
            }
        } else if (parent instanceof MdbAbstractVariable) {
            for (Object field : ((MdbAbstractVariable) parent).getFields()) {
                children.add(field);
            }
        } else {
            throw new UnknownTypeException(parent);
        }
        // Clips the requested range to the list. Example: 5 children with from=2 and to=MAX_VALUE
        // gives rows 2..4. A from of 5 or more gives an empty array.
        int end = Math.min(to, children.size());
        return (from >= end) ? new Object[0] : children.subList(from, end).toArray();
    }

    @Override
    public boolean isLeaf(Object node) throws UnknownTypeException {
        if (node == ROOT) {
            return false;
        }
        // The text-only watch rows never have children.
        if (node instanceof WatchesTreeModel.EmptyWatch || node instanceof WatchesTreeModel.UnresolvedWatchWarning) {
            return true;
        }
        if (node instanceof MdbAbstractVariable) {
            return ((MdbAbstractVariable) node).getFieldsCount() == 0;
        }
        throw new UnknownTypeException(node);
    }

    @Override
    public int getChildrenCount(Object node) throws UnknownTypeException {
        // Not a real count; getChildren trims each request to the list it actually builds.
        return Integer.MAX_VALUE;
    }

    @Override
    public void addModelListener(ModelListener l) {
        listeners.add(l);
        // Calling debugger() here starts listening to the session as soon as a view attaches,
        // before any getChildren call.
        debugger();
    }

    @Override
    public void removeModelListener(ModelListener l) {
        listeners.remove(l);
    }

    /**
     * A new state or current frame shows the whole tree again; a variable's change its row.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        Object source = evt.getSource();
        String name = evt.getPropertyName();
        // Any event from something other than a variable, or a "state" or "currentCallStackFrame"
        // event even from a variable, redraws the whole tree. Any other variable event redraws
        // only that variable's row.
        boolean whole = !(source instanceof MdbAbstractVariable)
                || "state".equals(name) || "currentCallStackFrame".equals(name);
        for (ModelListener l : listeners) {
            l.modelChanged(whole ? new ModelEvent.TreeChanged(this) : new ModelEvent.NodeChanged(this, source));
        }
    }
}
