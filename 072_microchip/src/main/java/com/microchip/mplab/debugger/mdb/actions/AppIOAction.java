/*
 * Menu action that shows the application I/O window. It is enabled only when that view reports it
 * is supported, and on use it docks the window into the output mode, opens it and activates it.
 */
package com.microchip.mplab.debugger.mdb.actions;

import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.debugger.mdb.ui.MCHPAppIOView;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;
import org.openide.windows.Mode;
import org.openide.windows.WindowManager;

public class AppIOAction extends CallableSystemAction
{   
    private xPIC device = null;
    
   @Override
    public boolean isEnabled()
    {        
        boolean bRet = MCHPAppIOView.isAppIOSupported();

        return bRet;
    }

    @Override
    public void performAction() {
        MCHPAppIOView win = MCHPAppIOView.findInstance();
        // The instanceof test also rejects a null result from findInstance; if no output mode is
        // found, the window is opened without docking.
        if (win instanceof MCHPAppIOView)
        {
            Mode m = WindowManager.getDefault().findMode("output");
            if (m != null)
                m.dockInto(win);
            win.open();
            win.requestActive();
            return;
        }
        return;
    }
    
    @Override
    public String getName() {
        return NbBundle.getMessage(MCHPAppIOView.class, "CTL_MCHPAppIOAction");
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    protected String iconResource() {
        return "com/microchip/mplab/debugger/mdb/resources/PICAppIO16.png";
    }

    @Override
    protected boolean asynchronous() {
        return false;
    }
}
