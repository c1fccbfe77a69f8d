/*
 * Drives the Mega DFU protocol through a stub DFU with a fixed status and block size 64. It checks
 * the buffer size of a flash page write above 32K and that an error status makes a blank check
 * throw.
 */
package com.microchip.mplab.libs.atmelice.implementations.protocol.flip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.microchip.mplab.libs.atmelice.interfaces.DFU;
import com.microchip.mplab.libs.atmelice.interfaces.DFUStatus;
import org.junit.jupiter.api.Test;

class MegaDfuProtocolTest {

    private static DFU dfu(DFUStatus status, byte[][] sent) {
        return new DFU() {
            public DFUStatus status() { return status; }
            public void abort() { }
            public int blockSize() { return 64; }
            public void clearStatus() { }
            public void download(byte[] encoded) { sent[0] = encoded; }
            public byte[] upload(int size) { return new byte[size]; }
            public int getUSBPID() { return 0; }
        };
    }

    @Test
    void programsPageAbove32K() {
        // The stub's download stores the encoded buffer in sent[0], where the assertion measures
        // its length.
        byte[][] sent = new byte[1][];
        // Start 0x8040 to end 0x807F inclusive spans 0x40 = 64 bytes, the length of the data
        // array.
        new MegaDfuProtocol(dfu(DfuStatus.OK_STATUS, sent)).progStart(
                MegaDfuCommands.ProgStartMemory.FLASH, (short) 0x8040, (short) 0x807F, new byte[64]);
        // 32-byte command block, 64 bytes padding to the page offset, 64 data bytes, 16-byte suffix
        assertEquals(32 + 64 + 64 + DfuSuffix.suffix().length, sent[0].length);
    }

    @Test
    void blankCheckFailsOnErrorStatus() {
        MegaDfuProtocol dfu = new MegaDfuProtocol(dfu(DfuStatus.create(0x0E, 0x0A), new byte[1][]));
        assertThrows(MegaDfuProtocol.MegaDfuException.class, () -> dfu.blankCheck((short) 0, (short) 0x7FFF));
    }
}
