package com.microchip.mplab.debugger.mdb.ui;

import org.openide.util.NbPreferences;

/**
 * The variables view's "show watches" setting: when set, the watches are shown nested in the
 * variables view, and its root menu offers the new-watch actions.
 */
public class VariablesViewButtons {

    public static final String PREFERENCES_NAME = "variables_view";
    public static final String SHOW_WATCHES = "show_watches";

    private VariablesViewButtons() {
    }

    public static boolean isWatchesViewNested() {
        // Read from the "variables_view" child node of this module's preferences; off when never
        // set.
        return NbPreferences.forModule(VariablesViewButtons.class).node(PREFERENCES_NAME).getBoolean(SHOW_WATCHES, false);
    }
}
