/*
 * Serves the call stack view by asking the current debugger for its frames on every request
 * instead of caching them. The debugger() helper runs before each use and moves this model's
 * property listener to whichever debugger is current. Changes of state, current frame or current
 * thread from that debugger then become tree-changed events for every registered view listener.
 * The display name, tooltip and location column are all derived from the frame object itself, and
 * no cell can be edited.
 */
package com.microchip.mplab.debugger.mdb.models;

import com.microchip.mplab.debugger.mdb.MdbCallStackFrame;
import com.microchip.mplab.debugger.mdb.MdbDebugger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.netbeans.spi.debugger.DebuggerServiceRegistration;
import org.netbeans.spi.debugger.ui.Constants;
import org.netbeans.spi.viewmodel.ModelEvent;
import org.netbeans.spi.viewmodel.ModelListener;
import org.netbeans.spi.viewmodel.NodeModel;
import org.netbeans.spi.viewmodel.TableModel;
import org.netbeans.spi.viewmodel.TreeModel;
import org.netbeans.spi.viewmodel.UnknownTypeException;
import org.openide.util.NbPreferences;

/**
 * The call stack view: the frames of the debugger's call stack while the target is halted,
 * innermost first, each named by its function (the current one in bold) with its file and line
 * in the location column. It follows the debugger's state and current frame, and the frames read
 * again ("currentThread": the view shown, or its Refresh button).
 */
@DebuggerServiceRegistration(path = "MdbSession/CallStackView", types = {TreeModel.class, NodeModel.class, TableModel.class})
public class CallStackModel implements TreeModel, NodeModel, TableModel, PropertyChangeListener {

    // Copy-on-write, so propertyChange can iterate over the listeners while views add or remove
    // them.
    private final List<ModelListener> listeners = new CopyOnWriteArrayList<ModelListener>();
    private MdbDebugger debugger;

    // Keeps a single registration: on a switch, the old debugger loses this listener before the
    // new one gains it, so events from a finished session no longer reach the view.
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
        if (parent != ROOT) {
            throw new UnknownTypeException(parent);
        }
        MdbDebugger dbg = debugger();
        // No debugger, or a running target, gives an empty tree; frames are read only while the
        // target is halted.
        if (dbg == null || !dbg.isStopped()) {
            return new Object[0];
        }
        List<MdbCallStackFrame> frames = dbg.getCallStack();
        // The view may ask for a range ending at Integer.MAX_VALUE (see getChildrenCount), so to
        // is clamped. With 3 frames and from 0 this returns frames 0 to 2, and a from past the end
        // gives an empty array.
        int end = Math.min(to, frames.size());
        return (from >= end) ? new Object[0] : frames.subList(from, end).toArray();
    }

    @Override
    public boolean isLeaf(Object node) throws UnknownTypeException {
        if (node == ROOT) {
            return false;
        }
        if (node instanceof MdbCallStackFrame) {
            return true;
        }
        throw new UnknownTypeException(node);
    }

    @Override
    public int getChildrenCount(Object node) throws UnknownTypeException {
        // Reports an unbounded count, which is safe to ask for because getChildren clamps the
        // range to the frames that exist.
        return Integer.MAX_VALUE;
    }

    @Override
    public String getDisplayName(Object node) throws UnknownTypeException {
        if (node == ROOT) {
            return ROOT;
        }
        if (node instanceof MdbCallStackFrame) {
            MdbCallStackFrame frame = (MdbCallStackFrame) node;
            MdbDebugger dbg = debugger();
            // Identity comparison, so only the very frame object the debugger holds as current is
            // shown in bold.
            boolean current = dbg != null && frame == dbg.getCurrentCallStackFrame();
            return BoldVariablesTableModelFilterFirst.toHTML(frame.getFunctionName(), current, false, null);
        }
        throw new UnknownTypeException(node);
    }

    @Override
    public String getIconBase(Object node) throws UnknownTypeException {
        if (node == ROOT || node instanceof MdbCallStackFrame) {
            return null;
        }
        throw new UnknownTypeException(node);
    }

    @Override
    public String getShortDescription(Object node) throws UnknownTypeException {
        if (node == ROOT) {
            return null;
        }
        if (node instanceof MdbCallStackFrame) {
            return getLocation((MdbCallStackFrame) node);
        }
        throw new UnknownTypeException(node);
    }

    @Override
    public Object getValueAt(Object node, String columnID) throws UnknownTypeException {
        // Only the location column has values; any other column or node type is rejected.
        if (node instanceof MdbCallStackFrame && Constants.CALL_STACK_FRAME_LOCATION_COLUMN_ID.equals(columnID)) {
            return getLocation((MdbCallStackFrame) node);
        }
        throw new UnknownTypeException(node);
    }

    @Override
    public boolean isReadOnly(Object node, String columnID) throws UnknownTypeException {
        if (node instanceof MdbCallStackFrame) {
            return true;
        }
        throw new UnknownTypeException(node);
    }

    @Override
    public void setValueAt(Object node, String columnID, Object value) throws UnknownTypeException {
        // Always throws, since every frame cell is read-only, as isReadOnly reports.
        throw new UnknownTypeException(node);
    }

    private static String getLocation(MdbCallStackFrame frame) {
        // Joins the file and line, giving for example main.c:42.
        return frame.getFileName() + ":" + frame.getLineNumber();
    }

    /**
     * The view is being shown: while halted, its frames are read again, callers included (a halt
     * while the view was hidden read the current frame only); with the debug views' manual
     * refresh on, its Refresh button reads them.
     */
    @Override
    public void addModelListener(ModelListener l) {
        listeners.add(l);
        MdbDebugger dbg = debugger();
        // With manual refresh on, nothing is fired here, and the view keeps its frames until its
        // Refresh button is used.
        if (dbg != null && dbg.isStopped()
                && !NbPreferences.root().getBoolean("OPT_IN_MANUAL_REFRESH_FOR_DEBUG_VIEWS_ENABLED", false)) {
            // debugger() has just registered this model with the current debugger, so this
            // currentThread event reaches propertyChange below, which fires TreeChanged and makes
            // the view call getChildren again.
            dbg.firePropertyChange("currentThread", null, this);
        }
    }

    @Override
    public void removeModelListener(ModelListener l) {
        listeners.remove(l);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        String name = evt.getPropertyName();
        // Any of these three properties reloads the whole tree; other debugger properties are
        // ignored.
        if ("state".equals(name) || "currentCallStackFrame".equals(name) || "currentThread".equals(name)) {
            // Each listener gets a new TreeChanged event. Nothing is cached, so the reload reads
            // the frames from the debugger again.
            for (ModelListener l : listeners) {
                l.modelChanged(new ModelEvent.TreeChanged(this));
            }
        }
    }
}
