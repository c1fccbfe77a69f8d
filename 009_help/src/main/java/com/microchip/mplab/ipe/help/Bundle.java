/*
 * Supplies the localized help action label from the package resource bundle by key.
 */
package com.microchip.mplab.ipe.help;

import org.openide.util.NbBundle;

class Bundle {

    static String CTL_IPEHelpAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_IPEHelpAction");
    }

    private void Bundle() {
    }
}
