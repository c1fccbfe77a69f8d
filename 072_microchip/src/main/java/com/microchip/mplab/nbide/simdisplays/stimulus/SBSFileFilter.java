package com.microchip.mplab.nbide.simdisplays.stimulus;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter: folders and Stimulus workbook files (*.sbs).
 */
public class SBSFileFilter extends FileFilter {

    @Override
    public boolean accept(File f) {
        // Folders pass so the user can browse; the extension check ignores case.
        return f.isDirectory() || f.getName().toLowerCase().endsWith(".sbs");
    }

    @Override
    public String getDescription() {
        return "Stimulus workbook files (*.sbs)";
    }
}
