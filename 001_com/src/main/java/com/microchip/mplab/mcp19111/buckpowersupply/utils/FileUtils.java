package com.microchip.mplab.mcp19111.buckpowersupply.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File helpers for the profile files.
 */
public class FileUtils {

    /**
     * Only static helpers; no instances.
     */
    private FileUtils() {
    }

    /**
     * Copies source to destination, replacing an existing destination file.
     *
     * @throws IOException when the source cannot be read or the destination written
     */
    public static void copyFile(File source, File destination) throws IOException {
        // REPLACE_EXISTING lets the copy overwrite an existing destination; without it Files.copy
        // throws when the destination exists.
        Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
