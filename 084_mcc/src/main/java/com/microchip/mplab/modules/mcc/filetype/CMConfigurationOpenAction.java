package com.microchip.mplab.modules.mcc.filetype;

import com.microchip.mplab.modules.mcc.CMOpenActionPerformed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.openide.cookies.OpenCookie;

/**
 * Opening is delegated to a new CMOpenActionPerformed for each event, whichever constructor built
 * this.
 */
public class CMConfigurationOpenAction implements ActionListener {
    
    private final OpenCookie context;
    
    public CMConfigurationOpenAction(final OpenCookie context) {
        this.context = context;
    }
    
    public CMConfigurationOpenAction() {
        this.context = null;
    }
    
    @Override
    public void actionPerformed(final ActionEvent ev) {
        new CMOpenActionPerformed().actionPerformed(ev);
    }
    
    
}
