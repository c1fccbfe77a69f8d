package com.microchip.ipe.fileutilities;

import java.io.File;
import java.io.IOException;

/**
 * File name helpers of the programmer GUI: the parts of a path (given its separators) and copying
 * or deleting environment folders.
 */
public class FileUtilities {

    private final String fullPath;
    private final char pathSeparator;
    private final char extensionSeparator;

    public FileUtilities(String fullPath, char pathSeparator, char extensionSeparator) {
        this.fullPath = fullPath;
        this.pathSeparator = pathSeparator;
        this.extensionSeparator = extensionSeparator;
    }

    /**
     * The text after the last extension separator of the file name; empty when it has none.
     */
    public String extension() {
        // Only a dot after the last path separator counts: "dir/x.hex" gives "hex", while
        // "a.d/file" (dot 1, separator 3) and a name with no dot (-1) give "".
        int sep = fullPath.lastIndexOf(pathSeparator);
        int dot = fullPath.lastIndexOf(extensionSeparator);
        if (dot <= sep) {
            return "";
        }
        return fullPath.substring(dot + 1);
    }

    /**
     * Copies a folder with everything below it, overwriting files that exist.
     */
    public static void copyDirectory(File sourceDir, File destDir) throws IOException {
        // The same class name in another package, hence the full name.
        com.microchip.mplab.mdbcore.fileutilities.FileUtilities.copyDirectory(sourceDir, destDir);
    }

    /**
     * Deletes a folder with everything below it; true when it is gone.
     */
    public static boolean deleteDirectory(File dir) {
        return com.microchip.mplab.mdbcore.fileutilities.FileUtilities.deleteDirectory(dir);
    }
}
