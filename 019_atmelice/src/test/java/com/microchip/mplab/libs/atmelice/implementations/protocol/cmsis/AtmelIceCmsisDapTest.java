/*
 * Runs UART and access-port calls of the CMSIS-DAP class against a fake probe: sendPacket returns
 * a preset reply or an echo of the command, and register writes are recorded instead of sent.
 */
package com.microchip.mplab.libs.atmelice.implementations.protocol.cmsis;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class AtmelIceCmsisDapTest {

    /** Answers each packet with the reply given, or else echoes the command with status OK. */
    private static class FakeProbe extends AtmelIceCmsisDap {
        byte[] reply;
        final List<int[]> writes = new ArrayList<>();

        FakeProbe() {
            super(null, null);
        }

        @Override
        public byte[] sendPacket(byte[] data) {
            // The clone keeps the caller's command unchanged when it is echoed back; index 1 of
            // any answer is then forced to DAP_OK.
            byte[] r = reply != null ? reply : data.clone();
            r[1] = DAP_OK;
            return r;
        }

        @Override
        public synchronized void DoDAP_WriteReg(int regID, int value) {
            writes.add(new int[]{regID, value});
        }
    }

    @Test
    void uartConfigureSendsConfigureAndReturnsBaud() {
        assertEquals(115200, new FakeProbe().UART_Configure(8, AtmelIceCmsisDap.Parity.NONE, 1, 115200));
    }

    @Test
    void uartTransferReturnsReceivedBytes() {
        FakeProbe probe = new FakeProbe();
        // Laid out here as command id, status, the value 2, seven zeros, then 'h' and 'i' at
        // offsets 10 and 11.
        probe.reply = new byte[]{AtmelIceCmsisDap.ID_DAP_UART_Transfer, 0, 2, 0, 0, 0, 0, 0, 0, 0, 'h', 'i'};
        assertArrayEquals(new byte[]{'h', 'i'}, probe.UART_Transfer(2, 0, new byte[0]).receiveData);
    }

    @Test
    void writeApSelectsTheRegisterBank() {
        FakeProbe probe = new FakeProbe();
        probe.AP_Sel = 0x01000000;
        probe.WriteAP((byte) 0xF8, 5);
        // 0xF8 masked to 0xF0 and combined with AP_Sel 0x01000000 gives 0x010000F0 for the bank
        // select; the low nibble 8 then picks the register written next.
        assertArrayEquals(new int[]{AtmelIceCmsisDap.DAP_DP_REG_APSEL, 0x010000F0}, probe.writes.get(0));
        assertArrayEquals(new int[]{AtmelIceCmsisDap.DAP_REG_AP_0x8, 5}, probe.writes.get(1));
    }
}
