/*
 * Accepts folders, plus files whose text after the last dot equals one of the given extensions,
 * ignoring case.
 */
package com.microchip.mplab.ipe.utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that accepts folders and files whose extension is one of the given ones
 * (compared without case).
 */
public class ExtensionFileFilter extends FileFilter {

    private final String description;
    private final String[] extensions;

    public ExtensionFileFilter(String description, String[] extensions) {
        this.description = description;
        // Cloned so later changes to the caller's array do not change what the filter accepts.
        this.extensions = extensions.clone();
    }

    @Override
    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true;
        }
        String name = f.getName();
        // Only the last dot counts: "a.tar.gz" yields "gz", and "file." yields an empty extension.
        // A name with no dot is rejected.
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        String ext = name.substring(dot + 1);
        for (String e : extensions) {
            if (e.equalsIgnoreCase(ext)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
