/*
 * Checks that PinsHandler keeps adding pins after getPins has been called, by feeding it SAX
 * events for a pins element and then two pin elements, with getPins asked for between them.
 */
package com.microchip.mplab.modules.pcg.core.parsers.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.xml.sax.helpers.AttributesImpl;

/**
 * The pins of a device, read after the pins already read were asked for.
 */
public class PinsHandlerTest {

    /**
     * Feeds one empty pin element carrying only a name attribute, as a start and end event pair.
     */
    private static void pin(PinsHandler handler, String name) throws Exception {
        AttributesImpl attributes = new AttributesImpl();
        attributes.addAttribute("", "name", "name", "CDATA", name);
        handler.startElementPCG("", "pin", "pin", attributes);
        handler.endElementPCG("", "pin", "pin");
    }

    @Test
    void aPinAfterGetPinsIsAdded() throws Exception {
        PinsHandler handler = new PinsHandler();
        handler.startElementPCG("", "pins", "pins", new AttributesImpl());
        pin(handler, "RA0");
        // Calling getPins between the two pins is the point of the test; RA1 must still land at
        // index 1.
        assertEquals(1, handler.getPins().length);
        pin(handler, "RA1");
        assertEquals("RA1", handler.getPins()[1].getName());
    }
}
