package com.microchip.mplab.nbide.projectenv.ui;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * The dashboard's chooser of a local data sheet, opening in the last path used.
 */
public class DashboardFileChooser extends JFileChooser {

    public DashboardFileChooser(String lastPath) {
        // A null path leaves the chooser at its default directory.
        super(lastPath == null ? null : new File(lastPath));
    }
}
