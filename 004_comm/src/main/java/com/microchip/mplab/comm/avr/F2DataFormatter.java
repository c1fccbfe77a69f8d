/*
 * Builds a 1024-byte little-endian image whose byte 0 is 0xF2, followed by a table of two-byte
 * offsets in bytes 2 through 13 and then the data sections those offsets point to. Each setter
 * fills its table slot, copies its data and returns this so calls chain. build then copies the
 * image out. Setters can run in any order, and a repeated call overwrites the earlier one.
 */
package com.microchip.mplab.comm.avr;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Responsible for formatting all of the data necessary to configure the JTAGICE3's USB options in to the F2 format.
 */
public class F2DataFormatter {

    /**
     * Byte 0 is written with an absolute put, so the position stays 0, and each setter moves the
     * position itself. Little-endian order stores each offset slot low byte first, so 0x0126 is
     * stored as 0x26, 0x01.
     */
    private final ByteBuffer buffer = ByteBuffer.allocate(F2_LENGTH).order(ByteOrder.LITTLE_ENDIAN).put(0, (byte) 0xF2);

    private static final int F2_LENGTH = 1024;

    private static final short DEVICE_DESCRIPTOR_OFFSET = 0x0E;

    private static final short CONFIGURATION_DESCRIPTOR_OFFSET = 0x20;

    private static final short MANUFACTURER_OFFSET = 0xA7;

    private static final short PRODUCT_OFFSET = 0x126;

    private static final short SERIAL_OFFSET = 0x1A5;

    private static final short TOOL_TRANSPORT_MODE_OFFSET = 0x224;

    /**
     * Checked in configurationDescriptor. 0x20 plus 130 ends at byte 162, before the manufacturer
     * section at 0xA7 (167).
     */
    private static final int AVR_CONFIGURATION_DESCRIPTOR_LENGTH = 130;

    /**
     * Copies min(1024, bytes) bytes from the backing array. Asking for fewer truncates and asking
     * for more copies only 1024. The destination must hold that many, or arraycopy throws
     * ArrayIndexOutOfBoundsException.
     */
    void build(byte[] destination, int bytes) {
        byte[] data = buffer.array();
        System.arraycopy(data, 0, destination, 0, Math.min(data.length,bytes));
    }

    /**
     * No length check. The section runs 18 bytes, from 0x0E up to the configuration section at
     * 0x20. A longer array overwrites that section, and anything past byte 1024 throws
     * BufferOverflowException.
     */
    F2DataFormatter deviceDescriptor(byte[] usbDeviceDescriptor) {
        buffer.putShort(0x02, DEVICE_DESCRIPTOR_OFFSET);
        buffer.position(DEVICE_DESCRIPTOR_OFFSET);
        buffer.put(usbDeviceDescriptor);
        return this;
    }

    F2DataFormatter configurationDescriptor(byte[] usbConfigurationDescriptor) {
        if (usbConfigurationDescriptor.length != AVR_CONFIGURATION_DESCRIPTOR_LENGTH) {
            throw new RuntimeException(String.format("Can only format AVR F2 data, must be %d bytes, was %d", AVR_CONFIGURATION_DESCRIPTOR_LENGTH , usbConfigurationDescriptor.length));
        }
        buffer.putShort(0x04, CONFIGURATION_DESCRIPTOR_OFFSET);
        buffer.position(CONFIGURATION_DESCRIPTOR_OFFSET);
        buffer.put(usbConfigurationDescriptor);
        return this;
    }

    /**
     * String sections sit 127 bytes apart (0xA7, 0x126, 0x1A5, 0x224), so a longer array spills
     * into the next section. Nothing terminates or pads the bytes, and unwritten bytes stay zero.
     */
    F2DataFormatter manufacturer(byte[] manufacturerString) {
        buffer.putShort(0x06, MANUFACTURER_OFFSET);
        buffer.position(MANUFACTURER_OFFSET);
        buffer.put(manufacturerString);
        return this;
    }

    F2DataFormatter product(byte[] productString) {
        buffer.putShort(0x08, PRODUCT_OFFSET);
        buffer.position(PRODUCT_OFFSET);
        buffer.put(productString);
        return this;
    }

    F2DataFormatter serialNumber(byte[] serial) {
        buffer.putShort(0x0a, SERIAL_OFFSET);
        buffer.position(SERIAL_OFFSET);
        buffer.put(serial);
        return this;
    }

    /**
     * Writes a single byte at 0x224 (548), the last section.
     */
    F2DataFormatter transportMode(byte mode) {
        buffer.putShort(0x0c, TOOL_TRANSPORT_MODE_OFFSET);
        buffer.position(TOOL_TRANSPORT_MODE_OFFSET);
        buffer.put(mode);
        return this;
    }

}
