package com.microchip.mplab.mdbcore.pm5.service.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The hash that names a PM5 environment folder (its unique id).
 */
public class FolderSHA256Test {

    static byte[] hashOf(File dir, String content) throws Exception {
        // Each call gets its own subfolder of the temporary root.
        dir.mkdir();
        // The same file name in both folders, so only the content differs between the hashes.
        Files.writeString(new File(dir, "sqtp.txt").toPath(), content);
        return FolderSHA256.computeFolderHash(dir);
    }

    @Test
    void textAfterALeadingNumberCounts(@TempDir File root) throws Exception {
        // "1 2" only starts like JSON: the whole file must count
        assertFalse(Arrays.equals(hashOf(new File(root, "a"), "1 2\n"), hashOf(new File(root, "b"), "1 3\n")));
    }
}
