package com.microchip.mplab.ipe.ui.navigator;

import org.openide.util.NbBundle;

/**
 * Texts of this package from its Bundle.properties (as NbBundle's annotation processor
 * generates it).
 */
class Bundle {

    /**
     * Holds only static accessors, so it is never instantiated.
     */
    private Bundle() {
    }

    /**
     * @return the navigator window's title
     */
    static String CTL_navigatorTopComponent() {
        // The key must be in this package's Bundle.properties, or getMessage throws
        // MissingResourceException.
        return NbBundle.getMessage(Bundle.class, "CTL_navigatorTopComponent");
    }

    /**
     * @return the navigator window's tool tip
     */
    static String HINT_navigatorTopComponent() {
        return NbBundle.getMessage(Bundle.class, "HINT_navigatorTopComponent");
    }
}
