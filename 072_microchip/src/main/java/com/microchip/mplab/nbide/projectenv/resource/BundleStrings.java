package com.microchip.mplab.nbide.projectenv.resource;

import java.util.MissingResourceException;

import org.openide.util.NbBundle;

/**
 * The dashboard's texts, from this package's Bundle.properties.
 */
public final class BundleStrings {

    private BundleStrings() {
    }

    /**
     * The text of the key, or the given default where the bundle has none.
     */
    public static String getBundleString(String key, String defaultValue) {
        // A missing key falls back to the default instead of failing, so a dialog still gets a
        // label.
        try {
            return NbBundle.getMessage(BundleStrings.class, key);
        } catch (MissingResourceException ex) {
            return defaultValue;
        }
    }
}
