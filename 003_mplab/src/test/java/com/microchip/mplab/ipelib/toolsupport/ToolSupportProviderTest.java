package com.microchip.mplab.ipelib.toolsupport;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.mdbcore.platformtool.PlatformToolMetaManager;

import org.junit.jupiter.api.Test;

/**
 * The programming GUI's device/tool check: the PICkit 4 ("pk4hybrid") supports the PIC16F877A that
 * its tool pack covers, not a device the catalogue gives it no support for, and it has the tool
 * properties' option language the GUI builds its option book from.
 */
public class ToolSupportProviderTest {

    @Test
    void pickit4SupportsThePic16OfItsToolPack() {
        assertTrue(ToolSupportProvider.isSupported("pk4hybrid", "PIC16F877A", ""));
        // The negative case: a device outside the tool pack must be refused, so the check does not
        // simply accept any device.
        assertFalse(ToolSupportProvider.isSupported("pk4hybrid", "PIC18F4520", ""));
        // The GUI cannot build its option book without this signature.
        assertNotNull(PlatformToolMetaManager.getTool("pk4hybrid").getSignature("pk4hybrid"));
    }
}
