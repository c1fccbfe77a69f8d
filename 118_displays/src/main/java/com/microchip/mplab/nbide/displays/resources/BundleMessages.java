package com.microchip.mplab.nbide.displays.resources;

import java.util.MissingResourceException;

import org.openide.util.NbBundle;

/**
 * Texts of the display windows from this package's Bundle, with the caller's default when the
 * bundle or the key is missing.
 */
public class BundleMessages {

    private BundleMessages() {
    }

    public static String getBundleMessage(String key, String defaultText) {
        try {
            // The key is looked up in the Bundle beside this class; a missing bundle or key throws
            // MissingResourceException, answered with the default.
            return NbBundle.getMessage(BundleMessages.class, key);
        } catch (MissingResourceException e) {
            return defaultText;
        }
    }
}
