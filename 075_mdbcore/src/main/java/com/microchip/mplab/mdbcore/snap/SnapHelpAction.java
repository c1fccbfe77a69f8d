/*
 * Opens the MPLAB SNAP user guide help topic when the action fires, and shows a dialog naming the
 * help ID if it cannot be displayed.
 */
package com.microchip.mplab.mdbcore.snap;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import org.openide.util.HelpCtx;

/**
 * The action for the help dialog for the MPLAB SNAP Tool
 *
 */
public final class SnapHelpAction implements ActionListener {

    HelpCtx helpCtx = null;

    public SnapHelpAction() {
        helpCtx = new HelpCtx("MPLAB_SNAP_USER_GUIDE");
    }

    public void actionPerformed(ActionEvent e) {
        // Only a false return from display() raises the dialog.
        if (!helpCtx.display()) {
            String message = String.format("Failed to open help for keyword: %s", helpCtx.getHelpID());
           JOptionPane.showMessageDialog(null, message, "Tool Help Error", JOptionPane.INFORMATION_MESSAGE);
        }
    }
}
