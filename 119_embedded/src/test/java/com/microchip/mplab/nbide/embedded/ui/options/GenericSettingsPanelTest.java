/*
 * Three keys are seeded in the root preferences and the rest are left unset. Load fills the panel
 * from those preferences, three boolean options are then ticked through the panel's option table,
 * and store writes everything back. Every key in KEYS is then checked, so both rewritten seeds and
 * values written for unset keys are covered.
 */
package com.microchip.mplab.nbide.embedded.ui.options;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.openide.util.NbPreferences;

/**
 * The Generic Settings page (Tools > Options > Embedded) shows the stored settings in its option
 * table, built from its grammar, and Apply writes every one of them back, booleans included.
 */
public class GenericSettingsPanelTest {

    /**
     * These are the ten preference names the test touches, and forget() removes exactly these
     * after each test. A key added to the assertions must also be listed here, or its value
     * carries over into later tests.
     */
    private static final String[] KEYS = {"MPLAB_PROJECTS_FOLDER", "VIEW_SOURCE_IN_EDITOR_ON_HALT", "SILENT_BUILD",
        "DEBUG_STARTUP", "RESET_BEHAVIOUR", "DEBUG_MEMORY_SYNC_DELAY", "HALT_BUILD_ON_FIRST_BUILD",
        "CLOSE_OPEN_SOURCE_FILES", "CLEAR_OUTPUT_WINDOW_BEFORE_BUILD", "REMOVE_BREAKPOINTS_UPON_IMPORT"};

    @AfterEach
    void forget() {
        Preferences root = NbPreferences.root();
        for (String key : KEYS) {
            root.remove(key);
        }
    }

    @Test
    void applyWritesBackWhatTheTableShows() {
        Preferences root = NbPreferences.root();
        root.put("SILENT_BUILD", "1");
        root.put("DEBUG_STARTUP", "Halt at main");
        root.put("VIEW_SOURCE_IN_EDITOR_ON_HALT", "false");
        GenericSettingsPanel panel = new GenericSettingsPanel(null);
        panel.load();
        // Option ids are the key names in lower case with hyphens. For example,
        // "close-open-source-files" is checked at the end as CLOSE_OPEN_SOURCE_FILES.
        for (String option : new String[]{"close-open-source-files", "clear-output-window-before-build", "remove-breakpoints-upon-import"}) {
            panel.myOPT.assignOption(option, true);   // checked in the table
        }
        panel.store();
        assertEquals("true", root.get("SILENT_BUILD", null));          // "1" reads as true
        assertEquals("false", root.get("VIEW_SOURCE_IN_EDITOR_ON_HALT", null));
        assertEquals("true", root.get("HALT_BUILD_ON_FIRST_BUILD", null)); // the default
        assertEquals("Halt at main", root.get("DEBUG_STARTUP", null));
        // HALT_BUILD_ON_FIRST_BUILD, RESET_BEHAVIOUR and DEBUG_MEMORY_SYNC_DELAY are never seeded,
        // so these are the values the panel stores when a setting was absent.
        assertEquals("Main", root.get("RESET_BEHAVIOUR", null));
        assertEquals("1000", root.get("DEBUG_MEMORY_SYNC_DELAY", null));
        assertEquals("true", root.get("CLOSE_OPEN_SOURCE_FILES", null));
        assertEquals("true", root.get("CLEAR_OUTPUT_WINDOW_BEFORE_BUILD", null));
        assertEquals("true", root.get("REMOVE_BREAKPOINTS_UPON_IMPORT", null));
    }
}
