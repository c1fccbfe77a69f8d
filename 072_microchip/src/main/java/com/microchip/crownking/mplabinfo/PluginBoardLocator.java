package com.microchip.crownking.mplabinfo;

/**
 * Finds the plugin-board document, PluginBoardSupport.xml, the way MplabSupportLocator finds the
 * device catalogue.
 */
public class PluginBoardLocator extends MplabSupportLocator {

    public PluginBoardLocator() {
        // Only the file name is given; the search itself is inherited.
        super("PluginBoardSupport.xml");
    }
}
