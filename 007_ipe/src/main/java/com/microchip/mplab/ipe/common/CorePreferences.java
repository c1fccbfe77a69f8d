/*
 * Holds one java.util.prefs node, by default the "coreprops" child of the NbPreferences root,
 * which a caller may swap for another node.
 */
package com.microchip.mplab.ipe.common;

import java.io.Serializable;
import java.util.prefs.Preferences;

import org.openide.util.NbPreferences;

public class CorePreferences implements Serializable {

    private Preferences corePreferences;

    public CorePreferences() {
        corePreferences = NbPreferences.root().node("coreprops");
    }

    public void setPreferencesObj(Preferences obj) {
        corePreferences = obj;
    }

    public Preferences getPreferences() {
        return corePreferences;
    }
}
