/*
 * Opens the PICkit Basic user guide help topic when the action fires, and shows a dialog naming
 * the help ID if it cannot be displayed.
 */
package com.microchip.mplab.mdbcore.snap;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import org.openide.util.HelpCtx;

/**
 * The action for the help dialog for the PK Basic Tool
 *
 */
public final class PKBasicHelpAction implements ActionListener {

    HelpCtx helpCtx = null;

    public PKBasicHelpAction() {
        helpCtx = new HelpCtx("MPLAB_PICKIT_BASIC_USER_GUIDE");
    }

    public void actionPerformed(ActionEvent e) {
        // display() returns false when the topic could not be shown, which is the only case that
        // raises the dialog.
        if (!helpCtx.display()) {
            String message = String.format("Failed to open help for keyword: %s", helpCtx.getHelpID());
           JOptionPane.showMessageDialog(null, message, "Tool Help Error", JOptionPane.INFORMATION_MESSAGE);
        }
    }
}
