package com.microchip.crownking.edc;

import org.w3c.dom.Node;

/**
 * The on-die debug module of a device (the ArchDef's Breakpoints element).
 */
public class Breakpoints extends edcDendron {

    public Breakpoints(Node node) {
        this.node = node;
    }

    /**
     * Empty when the element has no flavor. The two flags below read as false when absent.
     */
    public String getDebugModuleFlavor() {
        return getElse(node, "flavor", "");
    }

    public boolean hasAppInOut() {
        return getAsBooleanElse(node, "hasappinout", false);
    }

    public boolean hasScratchRAM() {
        return getAsBooleanElse(node, "hasscratchram", false);
    }
}
