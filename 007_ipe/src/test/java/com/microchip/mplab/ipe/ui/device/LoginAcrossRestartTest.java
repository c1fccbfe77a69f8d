package com.microchip.mplab.ipe.ui.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.ipe.common.SharedData;

import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.openide.util.NbPreferences;

/**
 * Advanced mode across a restart: the device screen's component, made at each start, leaves a
 * login stored by an earlier run in force only when "Stay logged in" was chosen.
 */
public class LoginAcrossRestartTest {

    @Test
    public void restartIsLoggedOutUnlessStayLoggedIn() throws Exception {
        Preferences prefs = NbPreferences.root().node("UserPreferences");
        try {
            prefs.put("advMode", "true");
            prefs.put("keep-logged", "false");
            // Each new component stands for one start of the application.
            new DeviceControlTopComponent();
            // Without "Stay logged in", the stored advanced-mode flag is reset to "false".
            assertEquals("false", prefs.get("advMode", null));

            prefs.put("advMode", "true");
            prefs.put("keep-logged", "true");
            new DeviceControlTopComponent();
            assertEquals("true", prefs.get("advMode", null));
            assertTrue(SharedData.getSingletonObject().getIPEMode());
        } finally {
            // These are removed even on failure, so the shared user preferences are left as they
            // were.
            prefs.remove("advMode");
            prefs.remove("keep-logged");
        }
    }
}
