/*
 * Looks up the localized FailedToCreateFile message through NbBundle, formatting the given path
 * into it.
 */
package com.microchip.mplab.libs.toolpacksupport;

import org.openide.util.NbBundle;

class Bundle {

    static String FailedToCreateFile(Object path_) {
        return NbBundle.getMessage(Bundle.class, "FailedToCreateFile", path_);
    }

    private void Bundle() {
    }

}
