/*
 * Shows an input-line dialog and, when the user presses OK with non-blank text, asks the platform
 * debugger manager to create a watch of the trimmed expression; nothing is kept in the action
 * itself.
 */
package com.microchip.mplab.debugger.mdb.actions;

import org.netbeans.api.debugger.DebuggerManager;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;

/**
 * New Watch: asks for an expression and adds a watch of it.
 */
public class AddMdbWatchAction extends CallableSystemAction {

    @Override
    public void performAction() {
        NotifyDescriptor.InputLine nd = new NotifyDescriptor.InputLine(
                NbBundle.getMessage(AddMdbWatchAction.class, "CTL_Watch_Name"),
                NbBundle.getMessage(AddMdbWatchAction.class, "CTL_WatchDialog_Title"));
        // Cancelling or closing the dialog gives something other than OK_OPTION, so no watch is
        // made.
        if (DialogDisplayer.getDefault().notify(nd) == NotifyDescriptor.OK_OPTION) {
            // Trimming makes input of only spaces count as empty, so it is dropped instead of
            // becoming a blank watch.
            String expression = nd.getInputText().trim();
            if (!expression.isEmpty()) {
                DebuggerManager.getDebuggerManager().createWatch(expression);
            }
        }
    }

    @Override
    public String getName() {
        return NbBundle.getMessage(AddMdbWatchAction.class, "CTL_New_Watch");
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    protected boolean asynchronous() {
        // With false, performAction runs on the thread that invoked the action instead of in the
        // background.
        return false;
    }
}
