/*
 * Builds a 128-byte image with 0xF3 and 0x00 in bytes 0 and 1 and fixed-offset fields after them,
 * without the offset table F2DataFormatter keeps. Each setter moves the position to its field,
 * copies bytes and returns this for chaining. build then copies the image out.
 */
package com.microchip.mplab.comm.avr;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Responsible for formatting all of the data necessary to configure the JTAGICE3's network options in to the F3 format.
 */
public class F3DataFormatter {

    /**
     * The absolute puts leave the position at 0, and untouched fields stay zero. Little-endian
     * order has no effect here because only bytes are written.
     */
    private final ByteBuffer buffer = ByteBuffer.allocate(F3_LENGTH).order(ByteOrder.LITTLE_ENDIAN).put(0, (byte) 0xF3).put(1, (byte) 0x00);

    private static final int F3_LENGTH = 128;

    private static final short TOOL_TRANS_MODE_OFFSET = 0x02;

    /**
     * Fields are laid out back to back: SSID at 0x03–0x22 (32 bytes), security type at 0x23, user
     * name at 0x24–0x43, password at 0x44–0x63, then three 4-byte fields at 0x64, 0x68 and 0x6C
     * ending at 0x6F.
     */
    private static final short WIFI_STA_SSID_OFFSET = 0x03;

    private static final short WIFI_SEC_TYPE_OFFSET = 0x23;

    private static final short WIFI_STA_USERNAME_OFFSET = 0x24;

    private static final short WIFI_STA_PASSWORD_OFFSET = 0x44;

    private static final short ETHERNET_STATIC_IP_OFFSET = 0x64;

    private static final short ETHERNET_SUBNET_MASK_OFFSET = 0x68;

    private static final short ETHERNET_GATEWAY_OFFSET = 0x6C;


    /**
     * Same copy rule as F2DataFormatter: min(128, bytes) bytes are copied, and a shorter
     * destination throws.
     */
    void build(byte[] destination, int bytes) {
        byte[] data = buffer.array();
        System.arraycopy(data, 0, destination, 0, Math.min(data.length,bytes));
    }

    F3DataFormatter toolTransportMode(byte data) {
        buffer.position(TOOL_TRANS_MODE_OFFSET);
        buffer.put(data);
        return this;
    }

    /**
     * No length check. A 33-byte SSID writes its last byte into the security-type slot at 0x23.
     * Nothing is terminated or padded, so a second, shorter call leaves the tail of the first in
     * place.
     */
    F3DataFormatter wifiStaSsid(byte[] data) {
        buffer.position(WIFI_STA_SSID_OFFSET);
        buffer.put(data);
        return this;
    }

    F3DataFormatter wifiSecType(byte data) {
        buffer.position(WIFI_SEC_TYPE_OFFSET);
        buffer.put(data);
        return this;
    }

    F3DataFormatter wifiStaUserName(byte[] data) {
        buffer.position(WIFI_STA_USERNAME_OFFSET);
        buffer.put(data);
        return this;
    }

    F3DataFormatter wifiStaPassword(byte[] data) {
        buffer.position(WIFI_STA_PASSWORD_OFFSET);
        buffer.put(data);
        return this;
    }

    F3DataFormatter ethernetStaticIp(byte[] data) {
        buffer.position(ETHERNET_STATIC_IP_OFFSET);
        buffer.put(data);
        return this;
    }

    F3DataFormatter ethernetSubnetMask(byte[] data) {
        buffer.position(ETHERNET_SUBNET_MASK_OFFSET);
        buffer.put(data);
        return this;
    }

    /**
     * Starts at 0x6C (108), so an array longer than 20 bytes runs past byte 128 and throws
     * BufferOverflowException.
     */
    F3DataFormatter ethernetGateway(byte[] data) {
        buffer.position(ETHERNET_GATEWAY_OFFSET);
        buffer.put(data);
        return this;
    }
    
}
