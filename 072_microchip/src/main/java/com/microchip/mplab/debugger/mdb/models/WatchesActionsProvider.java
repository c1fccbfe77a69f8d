/*
 * Supplies the context-menu actions and the double-click action for nodes of the MDB watches view,
 * registered as a node-actions filter for the "MdbSession/WatchesView" path. getActions sorts each
 * node by kind and returns a fixed action array for it: the tree root, a plain Watch, an
 * unresolved-watch warning, an empty-watch placeholder, or a variable, field or register node.
 * Format, CSV-export and update-interval actions are built new for each call, while the static
 * actions are shared and have their enabled state reset on every call. Most actions act through
 * MdbWatchManager or the DebuggerManager watch list. Several behave differently depending on
 * whether an MdbDebugger exists and is stopped.
 */
package com.microchip.mplab.debugger.mdb.models;

import org.netbeans.spi.debugger.DebuggerServiceRegistration;
import com.microchip.mplab.debugger.mdb.MdbDebugger;
import com.microchip.mplab.debugger.mdb.MdbWatchManager;
import com.microchip.mplab.debugger.mdb.actions.AddMdbRuntimeWatchAction;
import com.microchip.mplab.debugger.mdb.actions.AddMdbWatchAction;
import com.microchip.mplab.debugger.mdb.ui.PointerToArray;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.common.debug.SymbolType;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolInfo;
import com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.netbeans.api.debugger.DebuggerManager;
import org.netbeans.api.debugger.Watch;
import org.netbeans.spi.viewmodel.ModelListener;
import org.netbeans.spi.viewmodel.Models;
import org.netbeans.spi.viewmodel.NodeActionsProvider;
import org.netbeans.spi.viewmodel.NodeActionsProviderFilter;
import org.netbeans.spi.viewmodel.TreeModel;
import org.netbeans.spi.viewmodel.UnknownTypeException;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

/**
 * The class keeps no instance state; every shared action is a static field, so all watches views
 * registered at this path use the same Action objects and the same enabled flags.
 */
@DebuggerServiceRegistration(path = "MdbSession/WatchesView", types = NodeActionsProviderFilter.class)
public class WatchesActionsProvider implements NodeActionsProviderFilter {
    /**
     * Plain Swing action labelled from the bundle; it hands off to the AddMdbWatchAction instance
     * that findObject returns, passing a null event.
     */
    private static final Action NEW_WATCH_ACTION = new AbstractAction(
            NbBundle.getBundle(WatchesActionsProvider.class).
            getString("CTL_WatchAction_AddNew")) {
        public void actionPerformed(ActionEvent e) {
            (AddMdbWatchAction.findObject(AddMdbWatchAction.class, true)).actionPerformed(null);
        }
    };

    /**
     * Same hand-off as NEW_WATCH_ACTION but for run-time watches; getActions sets its enabled
     * state from MdbWatchManager.RuntimeWatchSupported on each call.
     */
    private static final Action NEW_RUNTIME_WATCH_ACTION = new AbstractAction(
            NbBundle.getBundle(WatchesActionsProvider.class).
            getString("CTL_RuntimeWatchAction_AddNew")) {
        public void actionPerformed(ActionEvent e) {
            (AddMdbRuntimeWatchAction.findObject(AddMdbRuntimeWatchAction.class, true)).actionPerformed(null);
        }
    };
    
    /**
     * Turns one selected field node into a new top-level watch whose expression is the field's
     * qualified symbol name; Models.createAction limits it to exactly one selected node.
     */
    private static final Action CREATE_EXPRESSION_NODE =  Models.createAction(
            NbBundle.getBundle(WatchesActionsProvider.class).getString("CTL_WatchAction_CreateExpression_Node"), 
            new Models.ActionPerformer() {
                public boolean isEnabled(Object node) {
                    // Enabled only for a field node that has symbol info while a debugger exists
                    // and is stopped; a null debugger or a running target disables it.
                    if((node instanceof MdbAbstractVariable.MdbAbstractField) && (((MdbAbstractVariable.MdbAbstractField)node).symInfo != null)) {
                        MdbDebugger debugger = MdbDebugger.getMdbDebugger();
                        if ((debugger != null) && debugger.isStopped())
                            return true;
                    }
                    return false;
                }
                
                public void perform(Object[] nodes) {
                    String expression = null;
                    // perform casts nodes[0] to a field without a type check, since isEnabled
                    // admits only field nodes; a null or empty qualified name creates no watch.
                    if(((MdbAbstractVariable.MdbAbstractField)nodes[0]).symInfo != null)
                        expression = ((MdbAbstractVariable.MdbAbstractField)nodes[0]).symInfo.getQualifiedName();
                    if((expression != null) && !expression.isEmpty()){
                        MdbWatchManager.getDefault().createWatch(expression);
                    }
                }
            }, Models.MULTISELECTION_TYPE_EXACTLY_ONE);
    
    /**
     * Offered for a single pointer variable, to view the memory it points at through
     * PointerToArray.
     */
    private static final Action INTEGRAL_POINTER_TO_ARRAY =  Models.createAction(
            NbBundle.getBundle(WatchesActionsProvider.class).getString("CTL_WatchAction_Integral_Pointer_To_Array_Node"), 
            new Models.ActionPerformer() {
                @Override
                public boolean isEnabled(Object node) {
                    if((node instanceof MdbAbstractVariable) && (((MdbAbstractVariable)node).symInfo != null)) {
                        SymbolInfo symbol = ((MdbAbstractVariable)node).symInfo;
                        // The symbol must be a pointer that is not a dynamic expression, not an
                        // array and not a struct, and the debugger must be stopped; any other
                        // symbol or a null debugger disables the action.
                        if (symbol.isPointer() && !symbol.isDynamicExpression() && !symbol.isArray() && !symbol.isStruct()) {
                            MdbDebugger debugger = MdbDebugger.getMdbDebugger();
                            if ((debugger != null) && debugger.isStopped()) {
                                return true;
                            }
                        }
                    }
                    return false;
                }

                @Override
                public void perform(Object[] nodes) {
                    // isEnabled admits any MdbAbstractVariable, but perform acts only when the
                    // node is an MdbWatchVariable with symbol info; for other nodes it does
                    // nothing.
                    if((nodes[0] instanceof MdbWatchVariable) && (((MdbWatchVariable)nodes[0]).symInfo != null)) {
                        PointerToArray.main((MdbWatchVariable)nodes[0]);
                    }
                }
            }, Models.MULTISELECTION_TYPE_EXACTLY_ONE);
    
    /**
     * Removes every watch in the view, with the exact set depending on the debugger state; any
     * number of selected nodes is allowed, and the selection itself is not read.
     */
    private static final Action DELETE_ALL_ACTION = Models.createAction(
            NbBundle.getBundle(WatchesActionsProvider.class).getString("CTL_WatchAction_DeleteAll"), 
            new Models.ActionPerformer() {
                @SuppressWarnings("element-type-mismatch")
                public boolean isEnabled(Object node) {
                    // Child field and register-field nodes never enable it.
                    if((node instanceof MdbAbstractVariable.MdbAbstractField) || 
                       (node instanceof MdbAbstractVariable.MdbAbstractRegisterField))
                        return false;
                    
                    if (node instanceof MdbWatchVariable) {
                        MdbDebugger debugger = MdbDebugger.getMdbDebugger();
                        // While the target is running, a watch variable carrying flag 4 (the flag
                        // getActions reads as a run-time watch) disables it; with a stopped target
                        // or no debugger it stays enabled.
                        if ((debugger != null) && !debugger.isStopped() && ((MdbWatchVariable)node).hasBooleanFlags(4L)) {
                            return false;
                        }
                    }
                    return true;
                }
                
                public void perform(Object[] nodes) {
                    // Three cases: stopped removes every visible watch, running removes only
                    // watches whose expressions are not run-time watch expressions, and no
                    // debugger removes every DebuggerManager watch. For example, running with one
                    // run-time watch and one plain watch removes only the plain one.
                    MdbDebugger debugger = MdbDebugger.getMdbDebugger();
                    if(debugger != null) {
                        if(debugger.isStopped()) {
                           // remove all run-time watches which may also be in this list
                           for(Watch w : MdbWatchManager.getDefault().getCurrentVisibleWatchList())
                                w.remove();
                        } else {
                           // When running, remove only watches that are single shot evaluation
                            for(Watch w : MdbWatchManager.getDefault().getCurrentVisibleWatchList()) {
                                if(!MdbWatchManager.isRunTimeWatchExpression(w.getExpression()))
                                w.remove();
                            }
                        } 
                    } else {
                        // when debugger is not running, remove all watches
                        for(Watch w : DebuggerManager.getDebuggerManager().getWatches())
                            w.remove();
                    }   
                    // The MdbWatchVariable registry is cleared in every case, even when some
                    // run-time watches were kept while running.
                    MdbWatchVariable.removeAllMdbWatchVariables(); 
                }
            }, Models.MULTISELECTION_TYPE_ANY);
    
    /**
     * Unnamed RequestProcessor allowing up to five tasks at once; it runs the unrecognized-watch
     * sweep off the thread that fired the action.
     */
    private static  RequestProcessor evaluationRP = new RequestProcessor(null, 5);
    
    /**
     * Posts a background task that removes each watch whose expression neither resolves to a
     * symbol nor evaluates as an SFR.
     */
    private static final Action REMOVE_UNRECOGNIZED_WATCHES = new AbstractAction(
            NbBundle.getBundle(WatchesActionsProvider.class).
            getString("CTL_WatchAction_Delete_Unrecognized_Watches")) {
        public void actionPerformed(ActionEvent e) { 
            evaluationRP.post(new Runnable() {
                @Override
                public void run() {
                                
                    // The sweep ends quietly, removing nothing, when there is no debugger, no
                    // assembly or no ITranslator in the assembly's lookup.
                    MdbDebugger debugger = MdbDebugger.getMdbDebugger();
                    if(debugger == null)
                        return;
                    Assembly mdbSession = debugger.getAssembly();
                    if(mdbSession == null)
                        return;
                    ITranslator trans = mdbSession.getLookup().lookup(ITranslator.class);
                    if(trans == null) 
                        return;
                    ISymbol symbol;

                    for(Watch w : DebuggerManager.getDebuggerManager().getWatches()) {
                        try {
                            // A watch is kept when the translator finds a symbol for its
                            // expression, and it is also kept when no symbol is found but
                            // evaluateSFR returns non-null. Only a watch failing both checks is
                            // removed. A TranslatorException leaves that watch in place and moves
                            // on to the next one.
                            symbol = trans.FindFirstOccurrenceOfSymbol(w.getExpression());
                            if(symbol == null) {
                                if(debugger.evaluateSFR(w.getExpression()) == null)
                                    w.remove(); // this one cannot be evaluated
                            }
                        } catch (TranslatorException ex) {
                            continue;
                        }
                    }
                }              
            });
        }
    };

    /**
     * Deletes each selected watch; the static block below binds it to the Delete key.
     */
    private static final Action DELETE_ACTION = Models.createAction(
            NbBundle.getBundle(WatchesActionsProvider.class).getString("CTL_WatchAction_Delete"), 
            new Models.ActionPerformer() {
                @SuppressWarnings("element-type-mismatch")
                public boolean isEnabled(Object node) {
                    // Uses the same enabling rule as DELETE_ALL_ACTION: child fields and register
                    // fields never enable it, and a run-time watch variable (flag 4) does not
                    // while the target runs.
                    if((node instanceof MdbAbstractVariable.MdbAbstractField) || 
                       (node instanceof MdbAbstractVariable.MdbAbstractRegisterField))
                        return false;
                    if (node instanceof MdbWatchVariable) {
                        MdbDebugger debugger = MdbDebugger.getMdbDebugger();
                        if ((debugger != null) && !debugger.isStopped() && ((MdbWatchVariable)node).hasBooleanFlags(4L)) {
                            return false;
                        }
                    }
                    return true;
                }
                
                public void perform(Object[] nodes) {
                    int k = nodes.length;
                    
                    for (int i=0; i<k; i++) {
                        // A watch variable is first taken out of the MdbWatchVariable registry and
                        // then destroyed. A plain Watch node is removed from the debugger's list.
                        // Nodes of other types in the selection are skipped.
                        if (nodes[i] instanceof MdbWatchVariable) {
                            MdbWatchVariable.removeMdbWatchVariable((MdbWatchVariable) nodes[i]);
                            ((MdbWatchVariable) nodes[i]).destroy();
                        } else if (nodes[i] instanceof Watch) {
                            ((Watch) nodes[i]).remove();
                        }
                    }
                    return;
                }
            }, Models.MULTISELECTION_TYPE_ANY);
    /**
     * For one unresolved-watch warning node, removes every DebuggerManager watch whose expression
     * equals one of the warning's unresolved expressions. If several watches share an expression,
     * all of them are removed.
     */
    private static final Action DELETE_ALL_UNRESOLVED_WATCH_EXPRESSIONS_ACTION = 
    Models.createAction(
            NbBundle.getBundle(WatchesActionsProvider.class).getString("CTL_WatchAction_Delete_All_Unresolved_Watches"), 
            new Models.ActionPerformer() {
                @SuppressWarnings("element-type-mismatch")
                public boolean isEnabled(Object node) {
                    // Both paths return true, so the action is enabled for any node; getActions
                    // offers it only in the warning node's menu.
                    if(node instanceof WatchesTreeModel.UnresolvedWatchWarning)
                        return true;
                    return true;
                }
                
                public void perform(Object[] nodes) {
                    int k = nodes.length;
                    
                    for (int i=0; i<k; i++) {
                        if (nodes[i] instanceof WatchesTreeModel.UnresolvedWatchWarning) {
                            // An exception while matching or removing ends the sweep for that
                            // warning without a message; watches removed before it stay removed.
                            try {
                                
                            for (String expr : ((WatchesTreeModel.UnresolvedWatchWarning) nodes[i]).getUnresolvedExpressionList()) {
                                DebuggerManager.getDebuggerManager().getWatches();
                                
                                for (Watch w : DebuggerManager.getDebuggerManager().getWatches()) {
                                   if (w.getExpression().equals(expr)){
                                    w.remove();
                                   }
                                    
                                }
                            
                            } } catch (Exception ex) {

                            }
                        } 
                    }
                    return;
                }
            }, Models.MULTISELECTION_TYPE_EXACTLY_ONE);
    /**
     * Saves the warning node's unresolved watches to a file chosen by the user, then removes them
     * from the debugger.
     */
    private static final Action SAVE_AND_REMOVE_ALL_UNRESOLVED_WATCH_EXPRESSIONS_ACTION = 
            Models.createAction(
            NbBundle.getBundle(WatchesActionsProvider.class).getString("CTL_WatchAction_Save_And_Delete_All_Unresolved_Watches"), 
            new Models.ActionPerformer() {
                @SuppressWarnings("element-type-mismatch")
                public boolean isEnabled(Object node) {
                    if(node instanceof WatchesTreeModel.UnresolvedWatchWarning)
                        return true;
                    return true;
                }
                
                public void perform(Object[] nodes) {
                    int k = nodes.length;
                    // The export chooser is shown before the node is examined; it gets the
                    // "xwatch" extension and the same bundle title as the other save action, and
                    // the returned path goes straight to saveWatches.
                    String path = MdbWatchManager.getDefault().displayWatchExportFileChooser("xwatch", NbBundle.getBundle(WatchesActionsProvider.class).getString("CTL_WatchAction_SaveWatches_Dialog_Title"), true); 
                    List<Watch> list =  new LinkedList<>();
                    
                    if (nodes[0] instanceof WatchesTreeModel.UnresolvedWatchWarning) {
                        try {
                        
                         // Every watch is compared with each unresolved expression, so a watch
                         // whose expression appears twice in the list is added to the list twice.
                         for (String expr : ((WatchesTreeModel.UnresolvedWatchWarning) nodes[0]).getUnresolvedExpressionList()) {
                                DebuggerManager.getDebuggerManager().getWatches();
                                for (Watch w : DebuggerManager.getDebuggerManager().getWatches()) {
                               
                                 if (w.getExpression().equals(expr)){
                                 {
                                     list.add(w);
                                 }

                                }
                                    
                                }
                            
                            
                         }
                         // save to a file must finish before removing
                         if (!list.isEmpty() ) {
                            // The save runs before any removal. If saveWatches throws, control
                            // jumps to the catch and no watch is removed, so nothing is lost when
                            // writing fails.
                            MdbWatchManager.saveWatches(path, list); 
                            ListIterator<Watch> iter = list.listIterator();
                            Watch w;
                            while(iter.hasNext()) {
                                w = iter.next();
                                w.remove();
                            }
                           
                         }      
                            
                        } catch (Exception ex) {

                        }
                                            
                    return;
                }
            }}, Models.MULTISELECTION_TYPE_EXACTLY_ONE);
    /**
     * Writes the Watch objects behind the selected nodes to a user-chosen file.
     */
    private static final Action SAVE_SELECTED_WATCHES_TO_FILE = 
    Models.createAction(
            NbBundle.getBundle(WatchesActionsProvider.class).getString("CTL_WatchAction_SaveWatchesToFile"), 
            new Models.ActionPerformer() {
                @SuppressWarnings("element-type-mismatch")
                public boolean isEnabled(Object node) {
                    if((node instanceof MdbAbstractVariable.MdbAbstractField) || 
                       (node instanceof MdbAbstractVariable.MdbAbstractRegisterField))
                        return false;
 
                    // Enabled for watch variables, plain watches and the tree root; child fields,
                    // register fields and other nodes disable it.
                    if((node instanceof MdbWatchVariable) || (node instanceof Watch) ) {        
                        return true;               
                    } else if(node == TreeModel.ROOT) {
                        return true;
                    }
                    return false;
                }
                
                public void perform(Object[] nodes) {
                    int k = nodes.length;
                    String path = MdbWatchManager.getDefault().displayWatchExportFileChooser("xwatch", NbBundle.getBundle(WatchesActionsProvider.class).getString("CTL_WatchAction_SaveWatches_Dialog_Title"), true); 

                    List<Watch> list =  new LinkedList<>();
                    // Each watch variable adds its underlying Watch and each plain Watch is added
                    // as is; the root and other nodes add nothing. For example, selecting the root
                    // alone hands an empty list to saveWatches.
                    for (int i=0; i<k; i++) {
                        if (nodes[i] instanceof MdbWatchVariable) {
                            list.add(((MdbWatchVariable) nodes[i]).getWatch());
                        } else if (nodes[i] instanceof Watch) {
                            list.add((Watch) nodes[i]);
                        }
                        
                    }
                    
                    // A write failure is shown to the user.
                    try {
                        MdbWatchManager.saveWatches(path, list);
                    } catch (IOException ex) {
                        // The error dialog has no parent component and reuses the chooser's title
                        // text.
                        JOptionPane.showMessageDialog(null, ex.getLocalizedMessage(),
                                NbBundle.getBundle(WatchesActionsProvider.class).getString("CTL_WatchAction_SaveWatches_Dialog_Title"), JOptionPane.ERROR_MESSAGE);
                    }
                    
                    return;
                }
            }, Models.MULTISELECTION_TYPE_ANY);
    static {
        // Static initializers run in textual order, so DELETE_ACTION already exists when its
        // accelerator is set to the Delete key.
        DELETE_ACTION.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("DELETE"));
    }

    /**
     * Saves every watch rather than the selection; the set of watches depends on whether a
     * debugger exists.
     */
    private static final Action SAVE_ALL_WATCHES_TO_FILE = 
    Models.createAction(
            NbBundle.getBundle(WatchesActionsProvider.class).getString("CTL_WatchAction_SaveAllWatchesToFile"), 
            new Models.ActionPerformer() {
                @SuppressWarnings("element-type-mismatch")
                public boolean isEnabled(Object node) {
                    // Enabled for watches, watch variables, the root, and any node whose class
                    // name contains "EmptyWatch", matched by name rather than by type.
                    if( (node instanceof Watch)  ||
                        (node instanceof MdbWatchVariable) ||
                        (node == TreeModel.ROOT) ||
                        (node.getClass().getName().contains("EmptyWatch"))) {   
                        return true;
                    }
                    return false;
                }
                
                public void perform(Object[] nodes) {
                    int k = nodes.length;
                    List<Watch> list = null;
                    
                    MdbDebugger debugger = MdbDebugger.getMdbDebugger(); 
                    // With no debugger the list is a copy of all DebuggerManager watches; with a
                    // debugger it is the manager's current visible list, and list stays null when
                    // getDefault returns null.
                    if(debugger == null) {
                       // debugger isn't on so cover all Watch Window Managed Watches
                       list =  new LinkedList<>();
                       list.addAll(Arrays.asList(DebuggerManager.getDebuggerManager().getWatches()));
                    } else {
                       MdbWatchManager mwm = MdbWatchManager.getDefault();
                       if(mwm != null)
                          list = mwm.getCurrentVisibleWatchList();
                    }
                    
                    try {
                       // The file chooser appears only when there is something to save; an empty
                       // list writes nothing and shows no dialog.
                       if(!list.isEmpty()) {
                            String path = MdbWatchManager.getDefault().displayWatchExportFileChooser("xwatch", NbBundle.getBundle(WatchesActionsProvider.class).getString("CTL_WatchAction_SaveAllWatches_Dialog_Title"), true); 
                            MdbWatchManager.saveWatches(path, list);
                       }
                    } catch (IOException ex) {
                        JOptionPane.showMessageDialog(null, ex.getLocalizedMessage(),
                                NbBundle.getBundle(WatchesActionsProvider.class).getString("CTL_WatchAction_SaveAllWatches_Dialog_Title"), JOptionPane.ERROR_MESSAGE);
                    }
                    
                    return;
                }
            }, Models.MULTISELECTION_TYPE_ANY);
    static {
        DELETE_ACTION.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("DELETE"));
    }

    /**
     * Chooses the menu for a node by checking its kind in a fixed order, so a node matching an
     * earlier branch never reaches a later one.
     */
    public Action[] getActions(Object node) throws UnknownTypeException {
        // These three actions are built new for each call and bound to this node, so disabling one
        // of them affects only this menu.
        Action valueFormatAction = new NumericFormatAction(node);
        Action userSizeFormatAction = new UserDefinedSizeAction(node);
        Action setRunTimeWatchUpdateInterval = null;
        Action exportDataToCSVFile = new ExportDataToCSVFileAction(node);
        MdbWatchManager rtwm = MdbWatchManager.getDefault(); 
        
        // The shared run-time-watch action tracks RuntimeWatchSupported on every call; when no
        // manager exists it keeps whatever state it last had.
        if(rtwm != null)
           NEW_RUNTIME_WATCH_ACTION.setEnabled(rtwm.RuntimeWatchSupported());
        
        // The shared delete-all action is re-enabled here because the field and register-field
        // branches below turn it off. Without this reset, a later menu for a top-level watch would
        // still show it disabled.
        DELETE_ALL_ACTION.setEnabled(true);
        valueFormatAction.setEnabled(true);

        // The root menu offers adding watches, saving all and deleting all; in NetBeans action
        // arrays a null entry draws a separator.
        if(node == TreeModel.ROOT) {
            return new Action[] {
            NEW_WATCH_ACTION,
            NEW_RUNTIME_WATCH_ACTION,
            SAVE_ALL_WATCHES_TO_FILE,
            null,
            DELETE_ALL_ACTION
            }; 
            
        } else if (node instanceof Watch) {
            return new Action[] {
            NEW_WATCH_ACTION,
            NEW_RUNTIME_WATCH_ACTION,
            SAVE_SELECTED_WATCHES_TO_FILE,
            SAVE_ALL_WATCHES_TO_FILE,
            null,
            DELETE_ACTION,
            DELETE_ALL_ACTION            
            };
        } else if (node instanceof WatchesTreeModel.UnresolvedWatchWarning) {
            // A warning node gets only its two unresolved-watch actions.
            return new Action[] {
                SAVE_AND_REMOVE_ALL_UNRESOLVED_WATCH_EXPRESSIONS_ACTION,
                DELETE_ALL_UNRESOLVED_WATCH_EXPRESSIONS_ACTION,
            };
        } else if (node.getClass().getName().contains("EmptyWatch")) {
            // The empty-watch placeholder is recognized by class-name substring, the same test
            // SAVE_ALL_WATCHES_TO_FILE uses in isEnabled.
            return new Action[] {
              NEW_WATCH_ACTION,
              NEW_RUNTIME_WATCH_ACTION,
              SAVE_ALL_WATCHES_TO_FILE,
              null,
              DELETE_ACTION,
              DELETE_ALL_ACTION  
            };
        } else if (node instanceof MdbAbstractVariable) {
            
            if(node instanceof MdbWatchVariable) {
                // A watch variable counts as a run-time watch when it has flag 4 and as a valid
                // one when it has both flag 4 and flag 1. Only a valid run-time watch gets the
                // update-interval action; for every other node that entry stays null.
                boolean isRTWatch = ((MdbWatchVariable)node).hasBooleanFlags(4L);
                boolean isValidRTWatch = isRTWatch && ((MdbWatchVariable)node).hasBooleanFlags(1L);
                if(isValidRTWatch) {       
                    // Run-time watch -> enable to set configuration actions
                    setRunTimeWatchUpdateInterval = new SetRunTimeWatchUpdateInterval(node); 
                    setRunTimeWatchUpdateInterval.setEnabled(true);
                }
            } 
            
            // Non-register variables are then split by their symbol info: missing, base type 0, or
            // any other type.
            if(!((MdbAbstractVariable)node).isRegister) {          
               // Without symbol info the menu has no format actions.
               if(((MdbAbstractVariable)node).symInfo == null)
               {
                  return new Action[] {
                     NEW_WATCH_ACTION,
                     NEW_RUNTIME_WATCH_ACTION,
                     SAVE_SELECTED_WATCHES_TO_FILE,
                     null,
                     DELETE_ACTION,
                     DELETE_ALL_ACTION
                  };
               } else if(SymbolType.BaseType(((MdbAbstractVariable)node).symInfo.Type()) == 0) {
                  // For base type 0 the user-size action is disabled when the symbol has members.
                  // For example, a symbol with 3 members shows that item greyed out, while one
                  // with 0 members leaves it enabled.
                  if(((MdbAbstractVariable)node).symInfo.getMemberCount() != 0)
                  {
                     userSizeFormatAction.setEnabled(false);
                  }
                  return new Action[] {
                  NEW_WATCH_ACTION,
                  NEW_RUNTIME_WATCH_ACTION,
                  setRunTimeWatchUpdateInterval,    // this can be null if node is not the watch variable
                  SAVE_SELECTED_WATCHES_TO_FILE,
                  null,
                  DELETE_ACTION,
                  DELETE_ALL_ACTION,
                  null,
                  valueFormatAction,
                  userSizeFormatAction
                  };              
               } else if(((MdbAbstractVariable)node).symInfo != null)
               {
                  // A field node turns off the shared delete-all action and gets the
                  // create-expression action instead of the pointer action. Any other symbol node
                  // falls through to two arrays that differ only by INTEGRAL_POINTER_TO_ARRAY,
                  // which is included when that shared action reports itself enabled.
                  if((node instanceof MdbAbstractVariable.MdbAbstractField)) {
                      DELETE_ALL_ACTION.setEnabled(false);
                      return new Action[] {
                      NEW_WATCH_ACTION,
                      NEW_RUNTIME_WATCH_ACTION,    
                      setRunTimeWatchUpdateInterval,
                      SAVE_SELECTED_WATCHES_TO_FILE,
                      exportDataToCSVFile,
                      null,
                      CREATE_EXPRESSION_NODE,
                      DELETE_ACTION,
                      DELETE_ALL_ACTION,
                      null,
                      valueFormatAction
                      };
                  } 
                      
                  // evaluate to integral pointer action
                  if(INTEGRAL_POINTER_TO_ARRAY.isEnabled())
                     return new Action[] {
                               NEW_WATCH_ACTION,
                               NEW_RUNTIME_WATCH_ACTION,    
                               setRunTimeWatchUpdateInterval,
                               SAVE_SELECTED_WATCHES_TO_FILE,
                               exportDataToCSVFile,
                               null,
                               INTEGRAL_POINTER_TO_ARRAY,
                               DELETE_ACTION,
                               DELETE_ALL_ACTION,
                               null,
                               valueFormatAction
                               };
                  else
                      return new Action[] {
                      NEW_WATCH_ACTION,
                      NEW_RUNTIME_WATCH_ACTION,    
                      setRunTimeWatchUpdateInterval,
                      SAVE_SELECTED_WATCHES_TO_FILE,
                      exportDataToCSVFile,
                      null,
                      DELETE_ACTION,
                      DELETE_ALL_ACTION,
                      null,
                      valueFormatAction
                      };
               }
            } else if(((MdbAbstractVariable)node).isRegister) {
                // A register-field child gets delete-all and value formatting disabled; a
                // top-level register keeps both enabled.
                if((node instanceof MdbAbstractVariable.MdbAbstractRegisterField)) {
                    DELETE_ALL_ACTION.setEnabled(false);
                    valueFormatAction.setEnabled(false);
                } 
                
                return new Action[] {
                NEW_WATCH_ACTION, 
                NEW_RUNTIME_WATCH_ACTION, 
                setRunTimeWatchUpdateInterval,
                SAVE_SELECTED_WATCHES_TO_FILE,
                exportDataToCSVFile,
                null,
                DELETE_ACTION,
                DELETE_ALL_ACTION,
                null,
                valueFormatAction
                };
            }
        }
        // The variable branches above each return, so only nodes of other types reach this
        // exception.
        throw new UnknownTypeException (node);
    }


    /**
     * Double-click does nothing for the root or a watch variable and opens the add-watch action
     * for an EmptyWatch, here checked with instanceof. Any other node, a plain Watch included,
     * throws UnknownTypeException.
     */
    public void performDefaultAction(Object node) throws UnknownTypeException {
        if(node == TreeModel.ROOT) {
            return;
        } else if(node instanceof MdbWatchVariable) {
            return;
        } else if (node instanceof WatchesTreeModel.EmptyWatch) {
            (AddMdbWatchAction.findObject(AddMdbWatchAction.class, true)).actionPerformed(null);
            return;
        }
        throw new UnknownTypeException (node);
    }

    /**
     * No listeners are stored because this provider never fires model changes.
     */
    public void addModelListener(ModelListener l) {
    }

    public void removeModelListener(ModelListener l) {
    }

    /**
     * The filter ignores the original provider and handles every node itself, so it never falls
     * back to the default actions.
     */
    public void performDefaultAction(NodeActionsProvider original, Object node) throws UnknownTypeException {
        this.performDefaultAction(node);
    }

    public Action[] getActions(NodeActionsProvider original, Object node) throws UnknownTypeException {
        return this.getActions(node);
    }
}
