/*
 * Passes the breakpoints tree through unchanged. As a side effect of each children request, it
 * records the largest line number among the line breakpoints returned. The static map is the only
 * state, and it is filled only here.
 */
package com.microchip.mplab.debugger.mdb.models;

import org.netbeans.spi.debugger.DebuggerServiceRegistration;
import com.microchip.mplab.debugger.mdb.breakpoints.LineBreakpoint;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.netbeans.spi.viewmodel.ModelListener;
import org.netbeans.spi.viewmodel.TreeModel;
import org.netbeans.spi.viewmodel.TreeModelFilter;
import org.netbeans.spi.viewmodel.UnknownTypeException;

/**
 * Breakpoints view filter: for each line breakpoint shown, the largest line number among the
 * line breakpoints listed with it, so that BreakpointsNodeModel pads the line numbers to one width.
 */
@DebuggerServiceRegistration(path = "BreakpointsView", types = TreeModelFilter.class)
public class BreakpointsTreeModelFilter implements TreeModelFilter {

    /**
     * Weak keys let an entry vanish once its breakpoint is no longer referenced elsewhere; the
     * synchronized wrapper serializes the puts made by concurrent view requests.
     */
    static final Map<LineBreakpoint, Integer> MAX_LINES = Collections.synchronizedMap(new WeakHashMap<LineBreakpoint, Integer>());

    @Override
    public Object getRoot(TreeModel original) {
        return original.getRoot();
    }

    @Override
    public Object[] getChildren(TreeModel original, Object parent, int from, int to) throws UnknownTypeException {
        Object[] children = original.getChildren(parent, from, to);
        int max = 0;
        for (Object o : children) {
            if (o instanceof LineBreakpoint) {
                max = Math.max(max, ((LineBreakpoint) o).getLineNumber());
            }
        }
        for (Object o : children) {
            if (o instanceof LineBreakpoint) {
                MAX_LINES.put((LineBreakpoint) o, max);
            }
        }
        return children;
    }

    @Override
    public int getChildrenCount(TreeModel original, Object node) throws UnknownTypeException {
        return original.getChildrenCount(node);
    }

    @Override
    public boolean isLeaf(TreeModel original, Object node) throws UnknownTypeException {
        return original.isLeaf(node);
    }

    /**
     * No listeners are kept, because the filter makes no changes of its own to announce.
     */
    @Override
    public void addModelListener(ModelListener l) {
    }

    @Override
    public void removeModelListener(ModelListener l) {
    }
}
