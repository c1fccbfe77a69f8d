/*
 * Returns localized help-action labels, each looked up by a fixed key from this package's NetBeans
 * message bundle.
 */
package com.microchip.mplab.mdbcore.snap;

import org.openide.util.NbBundle;

class Bundle {
    static String CTL_PKBasicHelpAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_PKBasicHelpAction");
    }

    static String CTL_SnapHelpAction() {
        return NbBundle.getMessage(com.microchip.mplab.mdbcore.snap.Bundle.class, "CTL_SnapHelpAction");
    }

    private void Bundle() {
    }
}
