package com.microchip.mplab.libs.usb.utils.descriptors;

/**
 * A descriptor of a type this parser does not decode (class-specific and vendor descriptors,
 * among others): only its header is read; its raw bytes are kept.
 */
public final class UnknownDescriptor extends Descriptor {

    private final byte[] data;

    public static UnknownDescriptor getInstance(byte[] buffer) {
        // The null check comes before the super call, so a null buffer never reaches the header
        // parsing.
        if (buffer == null) {
            throw new IllegalArgumentException("The buffer can not be null");
        }
        return new UnknownDescriptor(buffer);
    }

    private UnknownDescriptor(byte[] buffer) {
        super(buffer);
        // Keeps exactly getLength() bytes. Trailing bytes of a longer buffer are cut off, and
        // copyOf pads a shorter one with zeros.
        this.data = java.util.Arrays.copyOf(buffer, this.getLength());
    }

    /**
     * @return a copy of the descriptor's bytes, header included
     */
    public byte[] getData() {
        // A clone, so callers cannot change the kept bytes.
        return this.data.clone();
    }
}
