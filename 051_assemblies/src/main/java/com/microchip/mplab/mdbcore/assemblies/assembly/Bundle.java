/*
 * Looks up localized messages for this package by key through NbBundle; MCAssembly uses it for
 * home-directory failures.
 */
package com.microchip.mplab.mdbcore.assemblies.assembly;

import org.openide.util.NbBundle;

/**
 * Localized messages for this package.
 */
class Bundle {
    
static String CouldNotRetrieveHomeDirectory() {
    return NbBundle.getMessage(Bundle.class, "CouldNotRetrieveHomeDirectory");
    }

private void Bundle() {

    }

}
