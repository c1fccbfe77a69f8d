package com.microchip.mplab.debugger.mdb.ui;

import org.openide.util.NbPreferences;

/**
 * The watches view's field name setting: short names ("x") or the qualified ones ("s.x").
 */
public class WatchFieldNameVerbosityButton {

    public static final String SHOW_SHORT_FIELD_NAMES = "show_short_watch_field_names";

    private WatchFieldNameVerbosityButton() {
    }

    public static boolean isShowShortWatchFieldNames() {
        // Off when never set, so the qualified names are shown by default.
        return NbPreferences.forModule(WatchFieldNameVerbosityButton.class).getBoolean(SHOW_SHORT_FIELD_NAMES, false);
    }
}
