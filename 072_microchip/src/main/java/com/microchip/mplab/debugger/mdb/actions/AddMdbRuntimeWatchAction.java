/*
 * Adds one or more runtime watches from a modal expression dialog and then brings the watches view
 * forward. performAction builds the selection panel seeded with the last accepted expression and
 * passes the dialog descriptor to that panel. It then splits the entered text on commas and hands
 * each non-blank piece to the watch manager with the suffix :<RTW>.
 */
package com.microchip.mplab.debugger.mdb.actions;

import com.microchip.mplab.debugger.mdb.MdbWatchManager;
import com.microchip.mplab.debugger.mdb.ui.MdbRTSymbolSelectionSupport;

import java.awt.Dialog;
import java.util.ResourceBundle;

import javax.swing.JComponent;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

public class AddMdbRuntimeWatchAction extends CallableSystemAction {
    private static String watchHistory = "";

    @Override
    protected boolean asynchronous() {
        return false;
    }
    
    /**
     * Enabled only when a watch manager exists and the action's stored enabled property equals the
     * value the manager reports for runtime-watch support.
     */
    @Override
    public boolean isEnabled() {
        MdbWatchManager rtwm = MdbWatchManager.getDefault();
        if (rtwm != null) {
            return getProperty("enabled").equals(rtwm.RuntimeWatchSupported());
        }
        return false;
    }

    public String getName() {
        return NbBundle.getMessage(AddMdbRuntimeWatchAction.class, "CTL_New_Runtime_Watch");
    }
    @Override
    public HelpCtx getHelpCtx() {
        return new HelpCtx(AddMdbRuntimeWatchAction.class);
    }
    @Override
    protected String iconResource() {
        return "com/microchip/mplab/debugger/mdb/resources/NewRTWatch.gif";
    }

    @Override
    public void performAction() {
        ResourceBundle bundle = NbBundle.getBundle(AddMdbRuntimeWatchAction.class);

        MdbRTSymbolSelectionSupport wp = new MdbRTSymbolSelectionSupport(watchHistory);
        JComponent panel = wp.getRuntimeWatchPanel();

        DialogDescriptor dd = new DialogDescriptor( panel ,
                 bundle.getString("CTL_RuntimeWatchDialog_Title"),
                 true,
                 DialogDescriptor.OK_CANCEL_OPTION,
                 null,
                 0,
                 new HelpCtx( "debug.add.runtime.watch"),
                 null);
        
        wp.registerDialogDescriptor( dd);
        
         Dialog dialog = DialogDisplayer.getDefault().createDialog(dd);
         dialog.setResizable(true);
         dialog.setVisible(true);
         dialog.dispose();
            if (dd.getValue() != DialogDescriptor.OK_OPTION) return;    

         String expr = wp.getExpression();
         // A cancelled dialog or a blank expression ends here without touching the history or the
         // watches view.
         if(expr==null || expr.trim().length()==0) return;
         
         String s = expr;
         //We allow multiple watches to be added simultaneously using the , as a delimiter
         int i = s.indexOf(',');
         // Example: for "a, b ,c" the first comma is at 1, giving watch "a:<RTW>" and leaving " b
         // ,c". The next comma is at 3, giving "b:<RTW>" and leaving "c". With no comma left, the
         // tail after the loop adds "c:<RTW>".
         while(i>0){
             String ss = s.substring(0,i).trim();
             if(ss.length()>0) MdbWatchManager.getDefault().createWatch(ss+":<RTW>");
             s = s.substring(i+1);
             i = s.indexOf(',');
         }
         s = s.trim();
         if(s.length()>0) MdbWatchManager.getDefault().createWatch(s+":<RTW>");
         // The raw text, not the split pieces, goes into the static history, so the next dialog
         // opened from any instance starts with it.
         watchHistory = expr;
          openComponent("watchesView", false).requestVisible();
         return;
    }
    
    /**
     * An unknown view id throws IllegalArgumentException; with activate false the view opens
     * without taking focus.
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
}
