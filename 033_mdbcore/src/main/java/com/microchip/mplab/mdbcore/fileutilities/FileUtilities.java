package com.microchip.mplab.mdbcore.fileutilities;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Directory helpers used to copy, move and delete PM3 environment folders.
 */
public class FileUtilities {

    private FileUtilities() {
    }

    /**
     * Copies the source directory with everything below it into the destination directory,
     * creating the destination as needed; existing files are overwritten.
     */
    public static void copyDirectory(File sourceDir, File destDir) throws IOException {
        if (!sourceDir.isDirectory()) {
            throw new IOException("Source directory does not exist: " + sourceDir.getPath());
        }
        // An existing destination is reused, and mkdirs also creates missing parents.
        if (!destDir.isDirectory() && !destDir.mkdirs()) {
            throw new IOException("Could not create directory: " + destDir.getPath());
        }
        File[] children = sourceDir.listFiles();
        // listFiles returns null on an I/O error as well as for a non-directory.
        if (children == null) {
            throw new IOException("Could not list directory: " + sourceDir.getPath());
        }
        for (File child : children) {
            File target = new File(destDir, child.getName());
            if (child.isDirectory()) {
                copyDirectory(child, target);
            } else {
                // Overwrites existing files and keeps the source's attributes, such as the
                // modification time.
                Files.copy(child.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING,
                        StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
    }

    /**
     * Deletes the directory with everything below it.
     * @return true when the directory no longer exists afterwards
     */
    public static boolean deleteDirectory(File dir) {
        // This is null for a plain file or an unreadable directory; then only dir itself is
        // deleted.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
        // A path that is already gone also counts as success.
        return dir.delete() || !dir.exists();
    }
}
