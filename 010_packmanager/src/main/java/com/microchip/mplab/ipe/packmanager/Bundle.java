/*
 * Supplies localized strings for the action's name and the window's tab title, looked up by key in
 * this package's resource bundle.
 */
package com.microchip.mplab.ipe.packmanager;

import org.openide.util.NbBundle;

class Bundle {

    static String CTL_ShowPackManagerUIAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_ShowPackManagerUIAction");
    }

    static String LBL_Tab_Title() {
        return NbBundle.getMessage(Bundle.class, "LBL_Tab_Title");
    }

    private void Bundle() {
    }
}
