/*
 * Registers an entry under Tools, Licenses that opens the activation key dialog modally over the
 * NetBeans main window. Any exception raised while building or showing the dialog is logged at
 * SEVERE level instead of reaching the caller.
 */
package com.microchip.mplab.nbide.toolchain.license.activation;

import com.microchip.mplab.logger.MPLABLogger;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.JDialog;

import org.openide.windows.WindowManager;
import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;

@ActionID(category = "Tools", id = "com.microchip.mplab.nbide.toolchain.license.activation.OpenActivationKeyManagementAction")
@ActionRegistration(displayName = "Activation Key Management")
@ActionReference(path = "Menu/Tools/Licenses", position = 200)
public final class OpenActivationKeyManagementAction implements ActionListener {

    public OpenActivationKeyManagementAction() {
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            Frame w = WindowManager.getDefault().getMainWindow();
            JDialog d = new ActivationKeyDialog(w, true);
            // Because the dialog is modal, setVisible blocks here until the dialog is hidden,
            // either by Cancel, Escape or Activate.
            d.setVisible(true);
        } catch (Exception ex) {
            MPLABLogger.mplog.log(Level.SEVERE, "", ex);
        }    
    }
}
