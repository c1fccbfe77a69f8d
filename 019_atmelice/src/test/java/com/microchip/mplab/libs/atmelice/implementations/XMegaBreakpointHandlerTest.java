/*
 * Checks that a breakpoint the XMega handler refuses is not kept, by reading the control word the
 * handler passes to the protocol after a later clear.
 */
package com.microchip.mplab.libs.atmelice.implementations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.microchip.mplab.libs.RI4ToolsController.interfaces.RI4DebugInterfaceWithBP.HardwareBreakpointType;
import com.microchip.mplab.libs.atmelice.implementations.protocol.Mk3Avr8GenericProtocol;
import org.junit.jupiter.api.Test;

class XMegaBreakpointHandlerTest {

    @Test
    void rejectedBreakpointIsForgotten() throws Exception {
        short[] control = new short[1];
        // The anonymous protocol keeps only the control word of the latest hardware breakpoint
        // call and ignores its other arguments.
        XMegaBreakpointHandler handler = new XMegaBreakpointHandler(new Mk3Avr8GenericProtocol(null) {
            @Override
            public void hardwareBreakpointXmega(int a, int b, byte c, byte d, short conf, byte e) {
                control[0] = conf;
            }
        });
        handler.set(HardwareBreakpointType.EXECUTE, (byte) 0, 0x100);
        handler.set(HardwareBreakpointType.EXECUTE, (byte) 1, 0x200);
        assertThrows(UnsupportedOperationException.class,
                () -> handler.set(HardwareBreakpointType.EXECUTE, (byte) 2, 0x300));
        // Only breakpoint 1 is left after the clear, so slot A alone is enabled.
        handler.clear((byte) 0);
        // Mask 0x0700 keeps bits 8 to 10, and 0x0100 means bit 8 alone is set, so no bit is left
        // over for the refused third breakpoint.
        assertEquals(0x0100, control[0] & 0x0700);
    }
}
