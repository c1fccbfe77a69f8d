package com.microchip.crownking.mplabinfo;

/**
 * Finds the header database, MPHeader.xml, the way MplabSupportLocator finds the device
 * catalogue.
 */
public class HeaderLocator extends MplabSupportLocator {

    public HeaderLocator() {
        // Looked for under $CROWNKING/content/mplab, then beside DeviceSupport.
        super("MPHeader.xml");
    }
}
