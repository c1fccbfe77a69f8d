package com.microchip.crownking.mplabinfo;

/**
 * Thrown when DeviceSupport cannot read its catalogue: a document that cannot be found, a
 * document without a root, or content that does not fit (a family without name, an unknown
 * family, a device without name).
 */
public class DeviceSupportException extends Exception {

    /**
     * Only a message is kept, and no cause, so the message must say what went wrong.
     */
    public DeviceSupportException(String message) {
        super(message);
    }
}
