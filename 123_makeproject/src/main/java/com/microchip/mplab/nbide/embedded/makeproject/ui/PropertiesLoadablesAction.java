package com.microchip.mplab.nbide.embedded.makeproject.ui;

/**
 * Properties of the selected node's project, opened on its active configuration's Loading page.
 */
class PropertiesLoadablesAction extends PropertiesLibrariesAction {

    PropertiesLoadablesAction() {
        // Only the page name differs; all other behaviour is the parent's.
        super("loading"); // NOI18N
    }
}
