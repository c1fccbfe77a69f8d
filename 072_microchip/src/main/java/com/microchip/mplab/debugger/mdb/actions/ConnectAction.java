/*
 * Toggle-style action for connecting to the debug tool. It starts in the off state, takes its
 * label from the bundle beside HoldInResetAction, and leaves the toggling to the
 * BooleanStateAction superclass.
 */
package com.microchip.mplab.debugger.mdb.actions;

import java.awt.event.ActionEvent;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.BooleanStateAction;

public class ConnectAction  extends BooleanStateAction
{
    @Override
    protected void initialize()
    {
        super.initialize();
        setBooleanState(false);
    }

    @Override
    public String getName()
    {
        return NbBundle.getMessage(HoldInResetAction.class,"LBL_ConnectToDebugTool_Name");
    }

    @Override
    protected String iconResource()
    {
        return "com/microchip/mplab/debugger/mdb/resources/Connect.gif";
    }

    @Override
    public HelpCtx getHelpCtx()
    {
        return HelpCtx.DEFAULT_HELP;
    }
    
    @Override
    public void actionPerformed(ActionEvent ev) {
        super.actionPerformed(ev);
    }

 }
