package com.microchip.mplab.nbide.simdisplays.stimulus;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter: folders and SCL stimulus files (*.scl).
 */
public class SCLFileFilter extends FileFilter {

    @Override
    public boolean accept(File f) {
        // Folders pass so the user can browse; the extension check ignores case.
        return f.isDirectory() || f.getName().toLowerCase().endsWith(".scl");
    }

    @Override
    public String getDescription() {
        return "SCL stimulus files (*.scl)";
    }
}
