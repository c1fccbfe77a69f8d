package com.microchip.mplab.nbide.simdisplays.analyzer;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter: folders and Logic analyzer setup files (*.las).
 */
public class LASFileFilter extends FileFilter {

    @Override
    public boolean accept(File f) {
        // Folders pass so the user can browse; the extension check ignores case, so ".LAS" matches
        // too.
        return f.isDirectory() || f.getName().toLowerCase().endsWith(".las");
    }

    @Override
    public String getDescription() {
        return "Logic analyzer setup files (*.las)";
    }
}
