/*
 * Parses a USB configuration descriptor from a byte array. The nine header bytes are decoded
 * first. Then each descriptor that follows, up to the declared total length, is built through
 * DescriptorFactory and stored in the parent's per-type child map. An interface descriptor parses
 * its own endpoints and any other descriptors after it, so the loop here steps past the interface
 * by its total size: the configuration holds the interface, and the endpoints are children of that
 * interface. toString prints the header fields and then the stored children grouped by type.
 */
package com.microchip.mplab.libs.usb.utils.descriptors;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * The ConfigurationDescriptor class reports information about the configuration and power
 * requirements.
 *
 */
public final class ConfigurationDescriptor extends Descriptor {

    /**
     * Built from two bytes in the constructor, so it is not final. It also bounds how far the
     * constructor keeps parsing child descriptors.
     */
    private short wTotalLength;
    private final byte bNumberInterfaces;
    private final byte bConfigurationValue;
    private final byte iConfiguration;
    private final Set<Attribute> attributes;
    private final byte bMaxPower;

    /**
     * Flags decoded from bmAttributes. Each constant is a bit mask; RESERVED matches when any of
     * the low five bits is set.
     */
    public enum Attribute {

        BUS_POWERED(0x80, "USB 1.0 Bus Powered"),
        SELF_POWERED(0x40, "Self Power"),
        REMOTE_WAKEUP(0x20, "Remote Wakeup"),
        RESERVED(0x1F, "Reserved");

        private final int mask;
        private final String name;

        private Attribute(int mask, String name) {
            this.mask = mask;
            this.name = name;
        }

        public String getName() {
            return this.name;
        }

        /**
         * Tests every mask against the bitfield. For 0xA0 the result is BUS_POWERED and
         * REMOTE_WAKEUP, and a zero bitfield gives an empty set. A sign-extended byte keeps bit 7
         * set, so the 0x80 test still works on negative input.
         */
        static Set<Attribute> getAttributes(int bitfield) {
            Set<Attribute> attributes = EnumSet.noneOf(Attribute.class);
            for (Attribute attribute : values()) {
                if ((bitfield & attribute.mask) != 0) {
                    attributes.add(attribute);
                }
            }
            return attributes;
        }
    }

    /**
     * A null array is rejected here, before the base constructor would read it.
     */
    public static ConfigurationDescriptor getInstance(byte[] configuration) {

        if (configuration == null) {
            throw new IllegalArgumentException("The configuration byte array can not be null");
        }

        return new ConfigurationDescriptor(configuration);
    }

    private ConfigurationDescriptor(byte[] configuration) {
        super(configuration);
        // The header needs nine bytes. The base constructor has already checked that the buffer
        // holds the declared length, so indexes 2 to 8 are in range.
        if (this.getLength() < 9) {
            throw new IllegalArgumentException("Invalid configuration descriptor length: " + this.getLength());
        }
        // Little-endian 16-bit value: byte 3 is the high byte and byte 2 the low byte, so 0x19
        // 0x00 gives 25.
        this.wTotalLength = (short) ((configuration[3] & 0xff) << 8);
        this.wTotalLength |= (short) (configuration[2] & 0xff);
        this.bNumberInterfaces = configuration[4];
        this.bConfigurationValue = configuration[5];
        this.iConfiguration = configuration[6];
        this.attributes = Attribute.getAttributes(configuration[7]);
        this.bMaxPower = configuration[8];

        // len is the offset of the next unparsed descriptor, starting just after this header.
        int len = this.getLength();

        // For a total of 25 made of a 9-byte configuration, a 9-byte interface and one 7-byte
        // endpoint, len goes from 9 to 25 in one step, because the interface's total size already
        // covers its endpoint.
        while (len < this.wTotalLength) {
            if (len >= configuration.length) {
                throw new IllegalArgumentException("The configuration total length exceeds the buffer length");
            }
            // Each child gets the rest of the buffer from its own start, so it can parse the
            // descriptors nested after it.
            byte[] descriptorBuffer = Arrays.copyOfRange(configuration, len, configuration.length);
            Descriptor descriptor = DescriptorFactory.create(descriptorBuffer, Descriptor.class);
            this.setDescriptor(descriptor);
            // Stepping only by the interface's own length would parse its endpoints a second time,
            // as configuration-level children.
            if (descriptor.getDescriptorType() == DescriptorType.INTERFACE) {
                InterfaceDescriptor id = (InterfaceDescriptor) descriptor;
                len += id.getTotalSize();
            } else {
                len += descriptor.getLength();
            }
        }
    }

    public short getTotalLength() {
        return this.wTotalLength;
    }

    public byte getNumberofInterfaces() {
        return this.bNumberInterfaces;
    }

    public byte getSelectionValue() {
        return this.bConfigurationValue;
    }

    public byte getStringDescriptorIndex() {
        return this.iConfiguration;
    }

    public Set<Attribute> getAttributes() {
        return this.attributes;
    }

    /**
     * The field counts in 2 mA units, so 50 gives 100 mA.
     */
    public int getMaxPower() {
        // The byte is masked first so that values from 0x80 up count as 128 to 255 and not as
        // negative numbers.
        return (this.bMaxPower & 0xFF) * 2;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append(String.format("Total length in bytes of data returned: %d\n", this.wTotalLength));
        sb.append(String.format("Number of Interfaces: %d\n", this.bNumberInterfaces));
        sb.append(String.format("Value to use as an argument to select this configuration: %d\n",
                this.bConfigurationValue));
        sb.append(String.format("Index of String Descriptor describing this configuration: %d\n",
                this.iConfiguration));
        sb.append("Attributes:");
        if (!this.attributes.isEmpty()) {
            for (Attribute attribute : this.attributes) {
                sb.append("  ");
                sb.append(attribute.getName());
            }
        } else {
            sb.append("  None");
        }
        sb.append("\n");
        sb.append(String.format("Maximum Power Consumption: %d mA\n", (this.bMaxPower & 0xFF) * 2));

        sb.append("\n");

        // Output follows the enum order, not the parse order, so interfaces print before
        // descriptors of unknown type.
        for (DescriptorType type : DescriptorType.values()) {
            List<Descriptor> list = this.getDescriptors(type, Descriptor.class);
            for (Descriptor d : list) {
                sb.append(d);
                sb.append("\n");
            }
        }

        return sb.toString();
    }
}
