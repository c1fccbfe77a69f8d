package com.microchip.mplab.ipe.login.encryption;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The advanced-mode password the login compares against: a new user has the code's default
 * password (stored encrypted in ipe.key), a wrong one does not match, and a changed one is what
 * the next login reads.
 */
public class PasswordTrackerTest {

    @Test
    public void defaultPasswordThenChanged(@TempDir Path home) {
        String oldHome = System.getProperty("user.home");
        // ipe.key is kept in user.home. A fresh temporary home starts as a new user and leaves the
        // real key file untouched.
        System.setProperty("user.home", home.toString());
        try {
            PasswordTracker pt = new PasswordTracker();
            assertEquals(pt.defaultPass, pt.getCurrentKey());
            assertTrue(new File(home.toFile(), "ipe.key").isFile());
            // A password that differs by one character must not match.
            assertNotEquals(pt.defaultPass + "x", pt.getCurrentKey());

            pt.setNewPassWord("abcd");
            // A new tracker reads the key file again, which shows the change was persisted.
            assertEquals("abcd", new PasswordTracker().getCurrentKey());
        } finally {
            System.setProperty("user.home", oldHome);
        }
    }
}
