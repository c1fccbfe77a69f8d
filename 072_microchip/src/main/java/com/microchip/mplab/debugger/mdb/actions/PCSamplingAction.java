package com.microchip.mplab.debugger.mdb.actions;

import com.microchip.mplab.debugger.mdb.ui.PCSamplingViewTopComponent;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;
import org.openide.windows.Mode;
import org.openide.windows.WindowManager;

public class PCSamplingAction extends CallableSystemAction 
{
    private PCSamplingViewTopComponent cPCSVTC;
    private boolean cPCSOpened;

    public PCSamplingAction()
    {
        super();
    }

    @Override
    public boolean isEnabled() 
    {
		// Re-evaluated on every call, so the action follows current PC sampling support.
		return PCSamplingViewTopComponent.isPCSamplingSupported();
	}

    @Override
    public void performAction() 
    {
        // Action to handle PC Sampling Action
        // This docks the PCSampling TopComponent into the output mode and then opens it
        // Dock the window into the output mode
        PCSamplingViewTopComponent pcs = PCSamplingViewTopComponent.findInstance();
        // The instanceof test also rejects a null result.
        if(pcs instanceof PCSamplingViewTopComponent) 
        {
            Mode m = WindowManager.getDefault().findMode("output");
            // Without an "output" mode the window is opened wherever the window system places it.
            if(m != null)
            {
                m.dockInto(pcs);
            }
            
            // Attempt to open the top component
            pcs.open();

            // Ask for it to be activated
            pcs.requestActive();
            
            cPCSVTC = pcs;      // Remember the opened top component
            cPCSOpened = true;  // Set the opened flag
        }
    }

    
    @Override
    public String getName() 
    {
        // The name of the debug action as specified from the Bundle.properties file
        return NbBundle.getMessage(PCSamplingViewTopComponent.class, "CTL_PCSamplingAction");
    }

    @Override
    public HelpCtx getHelpCtx() 
    {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    protected String iconResource() 
    {
        return "com/microchip/mplab/debugger/mdb/resources/pcsampicon.png";
    }
    
    @Override
    protected boolean asynchronous() 
    {
        // False makes performAction run synchronously rather than in the background.
        return false;
    }
    
    /**
     * Only the flag is cleared; the remembered component is kept.
     */
    public void closeAction()
    {
        // Set the open/closed flag for this dockable window
        cPCSOpened = false;
    }
}
