/*
 * Registers a Tools menu action. It builds a license management panel from every license manager
 * returned by LanguageToolchainUtil and shows it in a modal dialog whose only option is Close. Any
 * exception thrown while building or showing the dialog is logged at SEVERE with an empty message,
 * and the action then returns without showing anything further.
 */
package com.microchip.mplab.nbide.embedded.ui;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.nbide.embedded.api.LanguageToolchainUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.JPanel;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;

@ActionID(category = "Tools", id = "com.microchip.mplab.nbide.embedded.ui.OpenLicenseManagementAction")
@ActionRegistration(displayName = "Network License Management")
@ActionReference(path = "Menu/Tools/Licenses", position = 100)
public final class OpenLicenseManagementAction implements ActionListener {
    
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            JPanel pan = getPanel();

            DialogDescriptor nd = new DialogDescriptor(pan, "Network License Management", true, new Object[] {"Close"}, null, DialogDescriptor.DEFAULT_ALIGN, null, null);
            DialogDisplayer.getDefault().notify(nd);
        }
        catch (Exception ex) {
            MPLABLogger.mplog.log(Level.SEVERE, "", ex);
        }
    }
    
    /**
     * Builds a new panel on each invocation, so it reflects the managers available at that moment.
     */
    private JPanel getPanel() {
        return new LicenseManagePanel(LanguageToolchainUtil.getAllLicenseManagers());
    }
}
