package com.microchip.mplab.libs.atmelice.implementations.protocol.flip;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Represents the DFU Suffix which FLIP expects on the image
 */
public class DfuSuffix {

    /**
     * The DFU Specification we implement
     */
    private static final short DFU_SPEC_NUMBER = 0x0110;
    /**
     * Constant that signifies we don't care about the bcdDevice field
     */
    private static final short NO_BCD = (short) 0xFFFF;
    /**
     * Constant that signifies we don't care about the idProduct field
     */
    private static final short NO_PID = (short) 0xFFFF;
    /**
     * Constant that the idVendor (VID) field is not relevant
     */
    private static final short NO_VID = (short) 0xFFFF;
    /**
     * Constant that signifies no CRC is given
     */
    private static final int NO_CRC = 0x0000;

    /**
     * Throwing here keeps reflection from creating an instance, so only the static methods are
     * usable.
     */
    private DfuSuffix() {
        throw new IllegalStateException("Use static constructor functions");
    }

    /**
     * Builds the 16 byte suffix: CRC (4 bytes), length byte 16, the letters "DFU", spec number
     * 0x0110, then vid, pid and bcd at two bytes each, all big endian. That is 4+1+3+2+6 = 16, so
     * the buffer is exactly full when array() is called.
     */
    public static byte[] suffix(int crc, short vid, short pid, short bcd) {
        byte size = 16;
        return ByteBuffer.allocate(size)
            .order(ByteOrder.BIG_ENDIAN)
            .putInt(crc)
            .put(size)
            .put((byte) 'D')
            .put((byte) 'F')
            .put((byte) 'U')
            .putShort(DFU_SPEC_NUMBER)
            .putShort(vid)
            .putShort(pid)
            .putShort(bcd)
            .array();
    }

    /**
     * Suffix with CRC 0 and every id field set to 0xFFFF.
     */
    public static byte[] suffix() {
        return suffix(NO_CRC, NO_VID, NO_PID, NO_BCD);
    }
}
