/*
 * Context action listed in the action menu of the "text/x-mcc" file loader; each invocation is
 * passed, with its event, to CMOpenActionPerformed.
 */
package com.microchip.mplab.modules.mcc.filetype;

import com.microchip.mplab.modules.mcc.CMOpenActionPerformed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;
import org.openide.cookies.OpenCookie;

@ActionID(category = "Tools", id = "com.microchip.mplab.modules.mcc.filetype.CMConfigurationOpenAction")
@ActionRegistration(displayName = "#CTL_CMConfigurationOpenAction")
@ActionReference(path = "Loaders/text/x-mcc/Actions", position = 100)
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
        // A fresh CMOpenActionPerformed handles each invocation.
        new CMOpenActionPerformed().actionPerformed(ev);
    }
    
    
}
