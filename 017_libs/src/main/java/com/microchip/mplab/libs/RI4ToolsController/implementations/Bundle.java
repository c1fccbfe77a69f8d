/*
 * Gives this package accessors for two messages saying a protocol does not support debugging, each
 * read by its own key from the package's NbBundle resources.
 */
package com.microchip.mplab.libs.RI4ToolsController.implementations;

import org.openide.util.NbBundle;

class Bundle {

    static String ISPProtocolDoesNotSupportDebugging() {
        return NbBundle.getMessage(Bundle.class, "ISPProtocolDoesNotSupportDebugging");
    }
    static String TPIProtocolDoesNotSupportDebugging() {
        return NbBundle.getMessage(Bundle.class, "TPIProtocolDoesNotSupportDebugging");
    }

    private void Bundle() {
    }
}
