/*
 * Shows a modal dialog for creating a data breakpoint and, when one is actually added, brings the
 * breakpoints view to the front. performAction gets doDialog onto the Swing event thread. doDialog
 * first registers a listener with the global debugger manager, then shows a DataBreakpointPanel
 * seeded with an identifier, and checks the listener's flag after the dialog closes. The listener
 * only records whether a DataBreakpoint reached the manager, so success is judged by what the
 * manager saw and not by the dialog alone.
 */
package com.microchip.mplab.debugger.mdb.actions;

import com.microchip.mplab.debugger.mdb.breakpoints.DataBreakpoint;
import com.microchip.mplab.debugger.mdb.breakpoints.DataBreakpointPanel;
import com.microchip.mplab.debugger.mdb.ui.MdbSymbolSelectionSupport;
import com.microchip.mplab.debugger.mdb.ui.Utils;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

import org.netbeans.api.debugger.Breakpoint;
import org.netbeans.api.debugger.DebuggerManager;
import org.netbeans.api.debugger.DebuggerManagerAdapter;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;
import org.openide.windows.Mode;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

public class AddDataBreakpointAction extends CallableSystemAction {
    boolean enabled = false;
    
    String identifierHistory = "";

    AddDataBreakpointAction() {
    }

    /**
     * Returning false makes the platform call performAction synchronously rather than on a private
     * thread; performAction handles the move to the event thread itself.
     */
    @Override
    protected boolean asynchronous() {
        return false;
    }

    @Override
    public String getName() {
        return NbBundle.getMessage(AddMdbWatchAction.class, "CTL_New_Data_Breakpoint");
    }

    @Override
    public HelpCtx getHelpCtx() {
        return new HelpCtx(AddDataBreakpointAction.class);
    }

    @Override
    public void setEnabled(boolean state) {
        this.enabled = state;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    protected String iconResource() {
        return "com/microchip/mplab/debugger/mdb/resources/breakpointsView/DataBreakpoint.gif";
    }

    @Override
    public void performAction() {

        // The modal dialog has to be built on the event dispatch thread, so calls from other
        // threads are posted with invokeLater instead of running inline.
        if (SwingUtilities.isEventDispatchThread()) {
            AddDataBreakpointAction.this.doDialog();
        } else {
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    AddDataBreakpointAction.this.doDialog();
                }
            });
        }
        
    }    
    
    public void doDialog(){
        // The listener is registered before the dialog opens so that a DataBreakpoint added while
        // the panel commits is already observed; a cancel removes it again.
        AddBreakpointListener addBreakpointListener = createAddDataBreakListener();

        ResourceBundle bundle = NbBundle.getBundle(AddDataBreakpointAction.class);
        new MdbSymbolSelectionSupport(""); 
        // Seed precedence is a non-null identifier from Utils, then a non-empty identifierHistory,
        // and otherwise an empty string.
        String identifier = Utils.getIdentifier();
        DataBreakpointPanel panel=null;
        if (identifier!=null){
            panel = DataBreakpointPanel.createDataBreakpointPanel(identifier, true);
        }
        else if((identifierHistory!=null)&&(!identifierHistory.isEmpty())){
            panel = DataBreakpointPanel.createDataBreakpointPanel(identifierHistory, true);
        }
        else{
            panel = DataBreakpointPanel.createDataBreakpointPanel("", true);
        }
        DialogDescriptor dd = new DialogDescriptor(panel,
                bundle.getString("CTL_New_Data_Breakpoint"),
                true,
                DialogDescriptor.OK_CANCEL_OPTION,
                null,
                0,
                new HelpCtx("debug.add.databp"),
                null);
        Dialog dialog = DialogDisplayer.getDefault().createDialog(dd);
        dialog.setResizable(true);
        // The descriptor is modal, so setVisible blocks until the dialog closes, and dd.getValue
        // then holds the option that was chosen.
        dialog.setVisible(true);
        dialog.dispose();
        if (dd.getValue() != DialogDescriptor.OK_OPTION) {
            if (addBreakpointListener != null) {
                DebuggerManager.getDebuggerManager().removeDebuggerListener(addBreakpointListener);
            }
            return;
        }
        // The view is shown only when the panel accepts its input and the listener really saw a
        // DataBreakpoint being added.
        if (panel.ok()) { 
            if (addBreakpointListener != null && addBreakpointListener.isBreakpointAdded()) {
                openBreakpointsView();
                DebuggerManager.getDebuggerManager().removeDebuggerListener(addBreakpointListener);
            }
        }

        
    }
    
    // Shows the breakpoints view unless it is already the selected component of its mode
    private static void openBreakpointsView()
    {
        TopComponent breakpointView = WindowManager.getDefault().findTopComponent("breakpointsView");
        if (breakpointView != null && breakpointView.isOpened())
        {
            Mode mw = WindowManager.getDefault().findMode(breakpointView);
            if (mw != null) 
            {
                if (mw.getSelectedTopComponent() == breakpointView)
                {
                    return;
                }
            }
        }
        openComponent("breakpointsView", false).requestVisible();
    }
    
    /**
     * An unknown view id throws IllegalArgumentException carrying the id; with activate false the
     * view is opened without taking focus.
     */
    static TopComponent openComponent(String viewName, boolean activate)
    {
        TopComponent view = WindowManager.getDefault().findTopComponent(viewName);
        if (view == null)
        {
            throw new IllegalArgumentException(viewName);
        }
        view.open();
        if (activate)
        {
            view.requestActive();
        }
        return view;
    }   

    private static AddBreakpointListener createAddDataBreakListener()
    {
        AddBreakpointListener addBreakpointListener = new AddBreakpointListener();
        DebuggerManager.getDebuggerManager().addDebuggerListener(addBreakpointListener);
        return addBreakpointListener;
    }
    
    private static final class AddBreakpointListener extends DebuggerManagerAdapter
    {
        private boolean bpAdded;
        
        @Override
        public void breakpointAdded(Breakpoint bp)
        {
            // Other breakpoint kinds added during the dialog are ignored, so they cannot cause the
            // view to open.
            if (bp instanceof DataBreakpoint)
            {
                bpAdded = true;
            }
        }
        
        public boolean isBreakpointAdded()
        {
            return bpAdded;
        }
    }    
}
