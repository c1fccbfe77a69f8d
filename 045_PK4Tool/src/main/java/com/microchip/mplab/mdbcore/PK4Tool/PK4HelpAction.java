/*
 * Opens the PICKIT_4_USER_GUIDE help topic through NetBeans HelpCtx when the action fires. If
 * display() reports failure, it shows an information dialog that names the help ID.
 */
package com.microchip.mplab.mdbcore.PK4Tool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import org.openide.util.HelpCtx;

public final class PK4HelpAction implements ActionListener {

    HelpCtx helpCtx = new HelpCtx("PICKIT_4_USER_GUIDE");

    @Override
    public void actionPerformed(ActionEvent e) {
        if (!helpCtx.display()) {
            String message = String.format("Failed to open help for keyword: %s", helpCtx.getHelpID());
            JOptionPane.showMessageDialog(null, message, "Tool Help Error", JOptionPane.INFORMATION_MESSAGE);
        }
    }
}
