package com.microchip.mplab.nbide.displays.common;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * File chooser of the display windows: opens in the given folder and asks before a save
 * overwrites an existing file.
 */
public class MCHPFileChooser extends JFileChooser {

    public MCHPFileChooser(String currentDirectoryPath) {
        super(currentDirectoryPath);
    }

    @Override
    public void approveSelection() {
        File f = getSelectedFile();
        // Only a save dialog naming an existing file asks; open dialogs and new files go straight
        // through.
        if (f != null && getDialogType() == SAVE_DIALOG && f.exists()) {
            int answer = JOptionPane.showConfirmDialog(this,
                    f.getName() + " exists. Overwrite it?", getDialogTitle(),
                    JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (answer != JOptionPane.YES_OPTION) {
                // Returning without calling super keeps the chooser open so another name can be
                // picked.
                return;
            }
        }
        super.approveSelection();
    }
}
