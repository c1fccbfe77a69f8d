/*
 * Returns the localized help-action label from this package's NetBeans resource bundle.
 */
package com.microchip.mplab.mdbcore.PK4Tool;

import org.openide.util.NbBundle;

class Bundle {

    static String CTL_PK4HelpAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_PK4HelpAction");
    }

    private void Bundle() {
    }
}
