/*
 * Builds the Watches view tree from the debugger manager's watches, filtered by the current view's
 * suffix tag. A cached watch variable is reused for each watch, or a fresh one is made for the
 * current session. The manager's visible-watch list is rebuilt in step with each root listing.
 * Fields appear as children. A warning row for unresolved watches, when there are any, and a final
 * row for typing a new watch close the list. Listeners are static, so events fired by any instance
 * reach the view.
 */
package com.microchip.mplab.debugger.mdb.models;

import org.netbeans.spi.debugger.DebuggerServiceRegistration;
import com.microchip.mplab.debugger.mdb.MdbDebugger;
import com.microchip.mplab.debugger.mdb.MdbWatchManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.netbeans.api.debugger.DebuggerManager;
import org.netbeans.api.debugger.Watch;
import org.netbeans.spi.viewmodel.ModelEvent;
import org.netbeans.spi.viewmodel.ModelListener;
import org.netbeans.spi.viewmodel.TreeModel;
import org.netbeans.spi.viewmodel.UnknownTypeException;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;

/**
 * The watches view's tree: the watches of the current view (view 0: the watches without a view
 * tag; view n: those tagged ":&lt;Wn&gt;"), each as its watch variable with its fields as
 * children, then a warning row naming the watches that don't resolve (while halted) and the
 * row where a new watch is typed. The view's watch list is passed on to the watch manager.
 */
@ServiceProvider(service = WatchesTreeModel.class)
@DebuggerServiceRegistration(path = "MdbSession/WatchesView", types = TreeModel.class)
public class WatchesTreeModel implements TreeModel, PropertyChangeListener {

    /**
     * Static and volatile: shared by all instances and by the inner EmptyWatch, and read by
     * whichever thread builds the tree. 0 means untagged watches.
     */
    private static volatile int currentView = 0;
    /** Shared: the view gets its own instance (debugger service), getDefault() the global one; both fire to the view. */
    private static final List<ModelListener> listeners = new CopyOnWriteArrayList<ModelListener>();
    /**
     * The same new-watch row object is returned on every listing of this instance.
     */
    private final EmptyWatch emptyWatch = new EmptyWatch();

    /**
     * The instance registered as a service; another instance can exist for the view itself, but
     * both share the static listeners.
     */
    public static WatchesTreeModel getDefault() {
        return Lookup.getDefault().lookup(WatchesTreeModel.class);
    }

    public int getCurrentView() {
        return currentView;
    }

    /**
     * Shows the watches of view (0 to 3).
     */
    public void setCurrentView(int view) {
        // No range check is made; a view number no watch is tagged with simply lists no watches.
        currentView = view;
        fireTreeChanged();
    }

    private static boolean inCurrentView(Watch w) {
        String expr = w.getExpression();
        // View 0 takes only expressions with no tag preamble anywhere. View n takes only those
        // ending in preamble + n + ">". A tag for another view, or a tag not at the end, excludes
        // the watch.
        int tag = expr.lastIndexOf(MdbWatchManager.WATCH_VIEW_SUFFIX_PREAMBLE);
        if (currentView == 0) {
            return tag < 0;
        }
        return expr.endsWith(MdbWatchManager.WATCH_VIEW_SUFFIX_PREAMBLE + currentView + ">");
    }

    @Override
    public Object getRoot() {
        return ROOT;
    }

    @Override
    public Object[] getChildren(Object parent, int from, int to) throws UnknownTypeException {
        List<Object> children = new ArrayList<Object>();
        if (parent == ROOT) {
            MdbDebugger debugger = MdbDebugger.getMdbDebugger();
            MdbWatchManager manager = MdbWatchManager.getDefault();
            if (manager != null) {
                // The visible list is cleared and refilled in order on each root listing, so the
                // manager sees exactly the watches listed last.
                manager.clearCurrentVisibleWatchList();
            }
            List<String> unresolved = new ArrayList<String>();
            Watch[] watches = DebuggerManager.getDebuggerManager().getWatches();
            // i is the watch's index in the manager's full watch list, not its row in this view;
            // it is passed on to the watch manager and the variable.
            for (int i = 0; i < watches.length; i++) {
                Watch w = watches[i];
                if (!inCurrentView(w)) {
                    continue;
                }
                if (manager != null) {
                    manager.addWatchToCurrentVisibleList(w, i);
                }
                MdbWatchVariable var = null;
                if (manager != null) {
                    // Looks up the variable cached from an earlier listing of this watch.
                    var = manager.watchToVariable.get(w);
                }
                // a variable made for another session (or between sessions, with none) never
                // resolves in this one
                if (var == null || var.destroyPending() || var.getMyDebugger() != debugger) {
                    // The new variable is listened to and cached, replacing the stale one, so
                    // later listings reuse it.
                    var = new MdbWatchVariable(debugger, w, i);
                    var.addPropertyChangeListener(this);
                    if (manager != null) {
                        manager.watchToVariable.put(w, var);
                    }
                }
                // Counted as unresolved only while halted, and never for run-time watch
                // expressions.
                if (debugger != null && debugger.isStopped() && !var.isResolvedAndValid()
                        && !MdbWatchManager.isRunTimeWatchExpression(w.getExpression())) {
                    unresolved.add(w.getExpression());
                }
                children.add(var);
            }
            // Row order: watches, then the optional warning, then the new-watch row, always last.
            if (!unresolved.isEmpty()) {
                children.add(new UnresolvedWatchWarning(unresolved));
            }
            children.add(emptyWatch);
        } else if (parent instanceof MdbAbstractVariable) {
            MdbAbstractVariable var = (MdbAbstractVariable) parent;
            for (Object field : var.getFields()) {
                children.add(field);
            }
        } else {
            throw new UnknownTypeException(parent);
        }
        // Same clipping as the variables model: a from at or past the end gives an empty array.
        int end = Math.min(to, children.size());
        return (from >= end) ? new Object[0] : children.subList(from, end).toArray();
    }

    @Override
    public boolean isLeaf(Object node) throws UnknownTypeException {
        if (node == ROOT) {
            return false;
        }
        if (node instanceof EmptyWatch || node instanceof UnresolvedWatchWarning) {
            return true;
        }
        if (node instanceof MdbAbstractVariable) {
            return ((MdbAbstractVariable) node).getFieldsCount() == 0;
        }
        throw new UnknownTypeException(node);
    }

    @Override
    public int getChildrenCount(Object node) throws UnknownTypeException {
        // Not a real count; getChildren trims each request to the list it builds.
        return Integer.MAX_VALUE;
    }

    @Override
    public void addModelListener(ModelListener l) {
        // Static list, so a listener added through any instance also hears fireTreeChanged from
        // getDefault().
        listeners.add(l);
    }

    @Override
    public void removeModelListener(ModelListener l) {
        listeners.remove(l);
    }

    /**
     * A watch variable (or one of its fields) changed: its row is shown again.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        Object source = evt.getSource();
        for (ModelListener l : listeners) {
            // Variable events redraw that row only; any other source redraws the tree.
            l.modelChanged(source instanceof MdbAbstractVariable ? new ModelEvent.NodeChanged(this, source) : new ModelEvent.TreeChanged(this));
        }
    }

    /**
     * Used after a view switch and after a new watch is added, since either changes which rows
     * exist.
     */
    public void fireTreeChanged() {
        for (ModelListener l : listeners) {
            l.modelChanged(new ModelEvent.TreeChanged(this));
        }
    }

    /**
     * The last row, where a new watch is typed: an expression becomes a watch of the current
     * view.
     */
    public class EmptyWatch extends MdbAbstractVariable {

        /**
         * Has no debugger; it only takes typed text.
         */
        EmptyWatch() {
            super(null, "");
        }

        /**
         * Adds a watch of expr (tagged with the current view when that is an alternate one).
         */
        public void setExpression(String expr) {
            // Surrounding blanks are trimmed, and empty or blank input adds nothing.
            String e = expr.trim();
            if (e.isEmpty()) {
                return;
            }
            // Example: in view 2, " x " becomes "x" + preamble + "2>", so only view 2 lists it.
            if (currentView != 0) {
                e = e + MdbWatchManager.WATCH_VIEW_SUFFIX_PREAMBLE + currentView + ">";
            }
            DebuggerManager.getDebuggerManager().createWatch(e);
            // The tree is redrawn so the new watch appears above this row.
            fireTreeChanged();
        }

        /**
         * Adds a watch for each comma-separated expression of exprs.
         */
        public void setDelimitedExpressionWatches(String exprs) {
            // Each part goes through setExpression: "a, b,,c" adds watches a, b and c, and the
            // empty part is skipped.
            for (String e : exprs.split(",")) {
                setExpression(e);
            }
        }

        @Override
        public String getName() {
            return "";
        }

        @Override
        public String getDisplayName() {
            // Shows a hint text from the bundle in the name column.
            return NbBundle.getMessage(WatchesTreeModel.class, "CTL_WatchesModel_Empty_Watch_Hint");
        }

        @Override
        public String getType() {
            return "";
        }

        @Override
        public String getValue() {
            return "";
        }

        @Override
        public String getAddress() {
            return "";
        }

        @Override
        protected void selfDestroy() {
        }

        @Override
        public Class getMemoryType() {
            return null;
        }

        @Override
        public String getCharFormattedValue() {
            return "";
        }

        @Override
        public String getBinaryFormattedValue() {
            return "";
        }

        @Override
        public String getHexadecimalFormattedValue() {
            return "";
        }

        @Override
        public String getDecimalFormattedValue() {
            return "";
        }

        @Override
        public boolean dynamicRefreshRequired() {
            return false;
        }

        @Override
        public String getValue(boolean refreshFirst) {
            return "";
        }

        @Override
        public long getResolvedAddress() {
            return 0;
        }

        @Override
        public boolean isUserModified() {
            return false;
        }
    }

    /**
     * A row telling that watches don't resolve (in the current scope); its action removes them.
     */
    public static class UnresolvedWatchWarning extends MdbAbstractVariable {

        /**
         * Kept as passed, without copying; getUnresolvedExpressionList returns this same list.
         */
        private final List<String> unresolved;

        UnresolvedWatchWarning(List<String> unresolved) {
            super(null, "");
            this.unresolved = unresolved;
        }

        public List<String> getUnresolvedExpressionList() {
            return unresolved;
        }

        @Override
        public String getName() {
            return "";
        }

        @Override
        public String getDisplayName() {
            // The count of unresolved expressions is given to the bundle message.
            return NbBundle.getMessage(WatchesTreeModel.class, "CTL_WatchesModel_Unresolved_Watches", unresolved.size());
        }

        @Override
        public String getType() {
            return "";
        }

        @Override
        public String getValue() {
            // Example: ["a", "b.c"] shows "a, b.c" in the value column.
            return String.join(", ", unresolved);
        }

        @Override
        public String getAddress() {
            return "";
        }

        @Override
        protected void selfDestroy() {
        }

        @Override
        public Class getMemoryType() {
            return null;
        }

        @Override
        public String getCharFormattedValue() {
            return "";
        }

        @Override
        public String getBinaryFormattedValue() {
            return "";
        }

        @Override
        public String getHexadecimalFormattedValue() {
            return "";
        }

        @Override
        public String getDecimalFormattedValue() {
            return "";
        }

        @Override
        public boolean dynamicRefreshRequired() {
            return false;
        }

        @Override
        public String getValue(boolean refreshFirst) {
            // refreshFirst is ignored; the list is fixed when the row is built.
            return getValue();
        }

        @Override
        public long getResolvedAddress() {
            return 0;
        }

        @Override
        public boolean isUserModified() {
            return false;
        }
    }
}
