package com.microchip.mplab.nbide.embedded.makeproject.api.configurations;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.ui.CustomizerNode;

/**
 * Adds a node to the project's properties dialog.
 */
public interface CustomizerNodeProvider {

    /**
     * Each call makes the node this provider adds to the dialog.
     */
    CustomizerNode factoryCreate();
}
