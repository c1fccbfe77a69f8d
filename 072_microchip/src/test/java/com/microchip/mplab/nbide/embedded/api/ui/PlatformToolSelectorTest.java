package com.microchip.mplab.nbide.embedded.api.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;

import javax.swing.JTree;

import org.junit.jupiter.api.Test;

/**
 * The simulator runs PIC32MX250F128B, so the tool list of the New Project wizard and Properties
 * offers it for that device (not "(not supported)", which greys Properties' OK).
 */
class PlatformToolSelectorTest {

    @Test
    void theSimulatorIsAvailableForPic32mx250f128b() {
        // A bare JTree and null for the other arguments are enough here; the result rests on the
        // device and tool name given.
        PlatformToolSelector selector = new PlatformToolSelector(new JTree(), null, "PIC32MX250F128B", "Simulator", null);
        assertFalse(selector.isUnavailableToolSelected());
    }
}
