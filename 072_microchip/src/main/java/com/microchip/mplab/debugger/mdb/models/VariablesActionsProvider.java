/*
 * Supplies the context-menu actions and the default action for nodes in the MdbSession locals
 * view. getActions picks an action set by node kind. The tree root gets watch-management actions,
 * but only while the watches view is nested. MdbAbstractVariable nodes get numeric-format and
 * CSV-export actions, chosen by whether they are registers and by their symbol's base type. The
 * static watch actions work on global watch state: the MdbWatchManager's visible list while
 * MdbDebugger.getMdbDebugger() returns a debugger, otherwise the DebuggerManager's IDE watch list.
 * performDefaultAction sends MdbField nodes to goToSource, which uses the debugger captured at
 * construction.
 */
package com.microchip.mplab.debugger.mdb.models;

import org.netbeans.spi.debugger.DebuggerServiceRegistration;
import com.microchip.mplab.debugger.mdb.MdbDebugger;
import com.microchip.mplab.debugger.mdb.MdbField;
import com.microchip.mplab.debugger.mdb.MdbWatchManager;
import com.microchip.mplab.debugger.mdb.actions.AddMdbRuntimeWatchAction;
import com.microchip.mplab.debugger.mdb.actions.AddMdbWatchAction;
import com.microchip.mplab.debugger.mdb.ui.VariablesViewButtons;
import com.microchip.mplab.mdbcore.common.debug.SymbolType;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

import org.netbeans.api.debugger.DebuggerManager;
import org.netbeans.api.debugger.Watch;
import org.netbeans.spi.debugger.ContextProvider;
import org.netbeans.spi.viewmodel.ModelListener;
import org.netbeans.spi.viewmodel.Models;
import org.netbeans.spi.viewmodel.NodeActionsProvider;
import org.netbeans.spi.viewmodel.TreeModel;
import org.netbeans.spi.viewmodel.UnknownTypeException;
import org.openide.util.NbBundle;

/**
 * Because of this registration, the debugger framework builds the class through the one-argument
 * ContextProvider constructor below.
 */
@DebuggerServiceRegistration(path = "MdbSession/LocalsView", types = NodeActionsProvider.class)
public class VariablesActionsProvider implements NodeActionsProvider {
    /**
     * Enabled for every node, but it takes exactly one selected node, and perform casts that node
     * to MdbField.
     */
    private final Action GO_TO_SOURCE_ACTION = 
        Models.createAction(
            NbBundle.getBundle(VariablesActionsProvider.class).
                getString("CTL_VariablesActions_GoToSourceAction_Label"),
            new Models.ActionPerformer() {
                @Override
                public boolean isEnabled(Object node) {
                    return true;
                }
                @Override
                public void perform(Object[] nodes) {
                    goToSource((MdbField)nodes[0]);
                }
            },
            Models.MULTISELECTION_TYPE_EXACTLY_ONE
        );

    /**
     * Taken once from the session lookup and used only by goToSource; lookupFirst yields null when
     * the context holds no MdbDebugger.
     */
    private MdbDebugger debugger;
    
    public VariablesActionsProvider(ContextProvider lookupProvider) {
        debugger = lookupProvider.lookupFirst(null, MdbDebugger.class);
    }
    
    /**
     * Hands the request to the shared AddMdbWatchAction instance from findObject, passing a null
     * event; the label comes from WatchesActionsProvider's bundle.
     */
    private static final Action NEW_WATCH_ACTION = new AbstractAction (NbBundle.getBundle  (WatchesActionsProvider.class).getString ("CTL_WatchAction_AddNew")) {
        public void actionPerformed (ActionEvent e) {
            AddMdbWatchAction.findObject (AddMdbWatchAction.class, true).actionPerformed(null);
        }
    };

    /**
     * Enabled on Watch nodes, MdbWatchVariable nodes, the root, and any node whose class name
     * contains "EmptyWatch", which is matched by name text rather than instanceof; any number of
     * nodes may be selected.
     */
    private static final Action SAVE_ALL_WATCHES_TO_FILE = Models.createAction(
        NbBundle.getBundle(WatchesActionsProvider.class).
                getString("CTL_WatchAction_SaveAllWatchesToFile"),
        new Models.ActionPerformer() {
            @Override
            public boolean isEnabled(Object node) {
                if(node instanceof Watch || node instanceof MdbWatchVariable || node == TreeModel.ROOT || node.getClass().getName().contains("EmptyWatch"))
                    return true;
                else
                    return false;
            }

            @Override
            public void perform(Object[] nodes) {
                int count = nodes.length;
                List<Watch> list = null;
                // This local shadows the instance field; the static lookup lets the static action
                // run without a provider instance.
                MdbDebugger debugger = MdbDebugger.getMdbDebugger();
                if (debugger == null) {
                     // the debugger hasn't started yet, use watches to set in Watch View
                     list = new LinkedList<Watch>();
                     // Before a session starts, the IDE's global watches are the source, moved
                     // from the returned array into a List for saveWatches.
                     list.addAll(Arrays.asList(DebuggerManager.getDebuggerManager().getWatches()));
                } else {
                    MdbWatchManager mwm = MdbWatchManager.getDefault();
                    if (mwm != null) {
                        // During a session, only the watches currently visible in the merged view
                        // are saved.
                        list = mwm.getCurrentVisibleWatchList();
                    }
                }
                try {
                    // An empty list skips the file chooser, so nothing is written and no dialog
                    // appears.
                    if (!list.isEmpty()) {
                        // The chooser filters on the xwatch extension and is titled with the
                        // save-dialog label; the returned path goes straight to saveWatches.
                        String path = MdbWatchManager.getDefault().displayWatchExportFileChooser ("xwatch",
                                NbBundle.getBundle (WatchesActionsProvider.class).
                                        getString ("CTL_WatchAction_SaveAllWatches_Dialog_Title"), true);
                        MdbWatchManager.saveWatches(path, list);
                    }
                } catch (IOException ex) {
                    // A write failure is shown in a parentless error dialog that reuses the save
                    // title; the exception is not rethrown.
                    JOptionPane.showMessageDialog(null, ex.getLocalizedMessage(),
                            NbBundle.getBundle (WatchesActionsProvider.class).
                                    getString ("CTL_WatchAction_SaveAllWatches_Dialog_Title"), JOptionPane.ERROR_MESSAGE);
                }
            }
    }, Models.MULTISELECTION_TYPE_ANY);    
    
    /**
     * What gets removed depends on debugger state. With no debugger, every IDE watch is removed;
     * when the target is stopped, every visible watch; while it runs, only watches that are not
     * runtime expressions. The MdbWatchVariable registry is cleared afterwards in all cases.
     */
    private static final Action DELETE_ALL_MERGED_WATCHES_ACTION = new AbstractAction (NbBundle.getBundle  (WatchesActionsProvider.class).getString ("CTL_WatchAction_DeleteAllWatches")) {
        public void actionPerformed (ActionEvent e) {
            MdbDebugger debugger = MdbDebugger.getMdbDebugger();
            if (debugger != null) {
                if (debugger.isStopped()) {
                    for (Watch w: MdbWatchManager.getDefault().getCurrentVisibleWatchList()) {
                        w.remove();
                    }
                } else {
                    for (Watch w: MdbWatchManager.getDefault().getCurrentVisibleWatchList()) {
                        // Runtime watches survive while the target runs. For example, with visible
                        // watches a and r, where isRunTimeWatchExpression is true only for r, only
                        // a is removed.
                        if (!MdbWatchManager.isRunTimeWatchExpression(w.getExpression())) {
                            w.remove();
                        }
                    }
                }
            } else { //delete watches directly from IDE's watch list
                for (Watch w: DebuggerManager.getDebuggerManager().getWatches()) {
                    w.remove();
                }
            }
            MdbWatchVariable.removeAllMdbWatchVariables();
        }
    };
    
    private static final Action NEW_RUNTIME_WATCH_ACTION = new AbstractAction (NbBundle.getBundle  (WatchesActionsProvider.class).getString ("CTL_RuntimeWatchAction_AddNew")) {
        public void actionPerformed (ActionEvent e) {
            AddMdbRuntimeWatchAction.findObject (AddMdbRuntimeWatchAction.class, true).actionPerformed(null);
        }
    };

    
    /**
     * Each call makes a new ExportDataToCSVFileAction bound to this node. Nodes that are neither
     * the root nor an MdbAbstractVariable end in UnknownTypeException, and so do non-register
     * variables with null symInfo.
     */
    @Override
    public javax.swing.Action[] getActions(Object node) throws UnknownTypeException {
        Action ExportDataToCSVFile = new ExportDataToCSVFileAction(node);
        if (node == TreeModel.ROOT) {
            if(VariablesViewButtons.isWatchesViewNested()) {
                MdbWatchManager rtwm = MdbWatchManager.getDefault();
                if (rtwm != null) {
                    // The enabled state of the shared static action is refreshed each time the
                    // menu is built; if there is no manager, the previous state stays.
                    NEW_RUNTIME_WATCH_ACTION.setEnabled(rtwm.RuntimeWatchSupported());
                }
                // The null element is shown as a menu separator.
                return new javax.swing.Action[] {
                    NEW_WATCH_ACTION,
                    NEW_RUNTIME_WATCH_ACTION,
                    SAVE_ALL_WATCHES_TO_FILE,
                    null,
                    DELETE_ALL_MERGED_WATCHES_ACTION,
                };
            } else {
                return new javax.swing.Action[]{};
            }
        } else if (node instanceof MdbField) {
            
        } 
        if (node instanceof MdbAbstractVariable) {    
            Action valueFormatAction = new NumericFormatAction(node);
            Action userSizefFormatAction = new UserDefinedSizeAction(node);
            if (node instanceof MdbAbstractVariable) {
                // Register nodes never get the user-defined size action; register fields still
                // list the numeric-format action, but disabled.
                if (((MdbAbstractVariable) node).isRegister) {
                    // registers support only Numeric format change
                    if(node instanceof MdbAbstractVariable.MdbAbstractRegisterField) {
                        valueFormatAction.setEnabled(false);
                    }
                    return new javax.swing.Action[] { valueFormatAction, null, ExportDataToCSVFile};
                }
                if (((MdbAbstractVariable) node).symInfo != null) {
                    // Base type 0 is the only case offered the user-defined size action; any other
                    // base type gets format and export only.
                    if (SymbolType.BaseType(((MdbAbstractVariable) node).symInfo.Type()) == 0) {
                        // can be user defined numeric format
                        return new javax.swing.Action[] { valueFormatAction, userSizefFormatAction, null, ExportDataToCSVFile };
                    } else {
                        // doesn't support User Defined numeric format
                        return new javax.swing.Action[] { valueFormatAction, null, ExportDataToCSVFile };
                    }
                }
            }
        }
        throw new UnknownTypeException (node);
    }

    @Override
    public void performDefaultAction(Object node) throws UnknownTypeException {
        if (node == TreeModel.ROOT) {
            // Root node has no default action
            return;
        } else if (node instanceof MdbField) {
            goToSource((MdbField)node);
            return;
        } else {
            throw new UnknownTypeException (node);
        }
    }

    /**
     * No listeners are kept, so this provider never announces changes to its actions.
     */
    public void addModelListener(ModelListener l) {
    }

    public void removeModelListener(ModelListener l) {
    }

    
    /**
     * Shows the debugger's current source location; the variable itself is not used.
     *
     * @param variable the selected field
     */
    public void goToSource (MdbField variable) {
        // Passes false to showCurrentSource on the debugger taken from the constructor's context.
        debugger.showCurrentSource(false);
    }
}
