/*
 * Decodes the seven-byte USB endpoint descriptor. The address byte gives an endpoint number and a
 * direction. bmAttributes gives a transfer type, plus synchronization and usage flags for
 * isochronous endpoints only. Bytes 4 and 5 give the little-endian maximum packet size.
 * DescriptorFactory builds instances when the type byte is ENDPOINT, and InterfaceDescriptor
 * stores them as its children.
 */
package com.microchip.mplab.libs.usb.utils.descriptors;

import java.util.EnumSet;
import java.util.Set;

/**
 * The endpoint descriptor describes a USB device endpoint.
 *
 */
public final class EndpointDescriptor extends Descriptor {

    private final Address address;
    private final Set<Attribute> attributes;
    private final Attribute type;
    /**
     * Built from two bytes in the constructor, so it is not final.
     */
    private short wMaxPacketSize;
    private final byte bInterval;

    public static EndpointDescriptor getInstance(byte[] buffer) {
        if (buffer == null) {
            throw new IllegalArgumentException("The buffer can not be null");
        }
        return new EndpointDescriptor(buffer);
    }

    /**
     * The endpoint address split into a number and a direction.
     */
    public static class Address {
        private final int number;
        private final Direction direction;

        static Address getInstance(byte address) {
            // Bit 7 holds the direction and is masked off before the range check.
            if ((address & 0x7F) > 0x10) {
                throw new IllegalArgumentException("The endpoint address must be less than 16");
            }
            return new Address(address);
        }

        /**
         * Two-way communication of data packets between the USB controller and a USB device.
         * The in and out terminology is relative to the USB controller.
         */
        public enum Direction {
            IN, OUT
        }

        private Address(byte addr) {
            // The low four bits give the number and bit 7 gives the direction, so 0x81 is endpoint
            // 1 IN and 0x02 is endpoint 2 OUT.
            this.number = (addr & 0xF);
            if ((addr & 0x80) == 0) {
                this.direction = Direction.OUT;
            } else {
                this.direction = Direction.IN;
            }
        }

        public Direction getDirection() {
            return direction;
        }

        public int getNumber() {
            return number;
        }

        @Override
        public String toString() {
            return String.format("Address: %d Direction: %s", this.number, this.direction.toString());
        }
    }

    /**
     * Attributes specify the endpoint’s transfer type, synchronization type, and usage type of the
     * endpoint when it is configured.
     */
    public enum Attribute {
        /**
         * Constructor arguments are (field, mask): an entry matches when bmAttributes ANDed with
         * its mask equals its field value. The three groups cover bits 1-0, 3-2 and 5-4.
         */
        CONTROL(0x00, 0x03, "Control"), // bmAttributes.1-0
        ISOCHRONOUS(0x01, 0x03, "Isochronous"),
        BULK(0x02, 0x03, "Bulk"),
        INTERRUPT(0x03, 0x03, "Interrupt"),

        NO_SYNCHONISATION(0x00, 0x0C, "No Synconisation"), // bmAttributes.3-2
        ASYNCHRONOUS(0x04, 0x0C, "Asynchronous"),
        ADAPTIVE(0x08, 0x0C, "Adaptive"),
        SYNCHRONOUS(0x0C, 0x0C, "Synchronous"),

        DATA_ENDPOINT(0x00, 0x30, "Data Endpoint"), // bmAttributes.5-4
        FEEDBACK_ENDPOINT(0x10, 0x30, "Feedback Endpoint"),
        EXPLICIT_FEEDBACK_DATA_ENDPOINT(0x20, 0x30, "Explicit Feedback Data Endpoint");

        private final int mask;
        private final int field;
        private final String name;

        /**
         * Picks out the transfer-type entries in getType.
         */
        private static final int TYPE_MASK = 0x03;

        private Attribute(int field, int mask, String name) {
            this.mask = mask;
            this.field = field;
            this.name = name;
        }

        public String getName() {
            return this.name;
        }

        /**
         * For a non-isochronous type only the transfer type is returned, because the other two
         * fields are decoded for isochronous endpoints only. For 0x05 the set is ISOCHRONOUS,
         * ASYNCHRONOUS and DATA_ENDPOINT; for 0x02 it is BULK alone.
         */
        public static Set<Attribute> getAttributes(int attr) {
            Set<Attribute> attributes = EnumSet.noneOf(Attribute.class);
            Attribute type = getType(attr);
            if (type == ISOCHRONOUS) {
                for (Attribute a : values()) {
                    int value = attr & a.mask;
                    if (value == a.field) {
                        attributes.add(a);
                    }
                }
            } else {
                attributes.add(type);
            }
            return attributes;
        }

        /**
         * The four transfer-type entries cover every value of the two low bits, so one of them
         * always matches and the exception is never reached.
         */
        public static Attribute getType(int attr) {
            for (Attribute a : values()) {
                if (a.mask == TYPE_MASK) {
                    int value = attr & a.mask;
                    if (value == a.field) {
                        return a;
                    }
                }
            }
            throw new IllegalStateException("Should not get here");
        }
    }

    private EndpointDescriptor(byte[] buffer) {
        super(buffer);
        // Seven bytes are needed for the fields read below.
        if (this.getLength() < 7) {
            throw new IllegalArgumentException("Invalid endpoint descriptor length: " + this.getLength());
        }
        this.address = Address.getInstance(buffer[2]);
        this.attributes = Attribute.getAttributes(buffer[3]);
        // Kept apart from the set so that callers can switch on the transfer type directly.
        this.type = Attribute.getType(buffer[3]);
        // Little-endian: 0x40 0x00 in bytes 4 and 5 gives 64.
        this.wMaxPacketSize = (short) ((buffer[5] & 0xFF) << 8);
        this.wMaxPacketSize |= (short) (buffer[4] & 0xFF);
        this.bInterval = buffer[6];
    }

    public Address getAddress() {
        return this.address;
    }

    public Set<Attribute> getAttributes() {
        return this.attributes;
    }

    public Attribute getType() {
        return this.type;
    }

    public short getMaxPacketSize() {
        return this.wMaxPacketSize;
    }

    public byte getPollingInterval() {
        return this.bInterval;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append(this.address);
        sb.append("\n");
        sb.append("Attributes:");
        if (!this.attributes.isEmpty()) {
            for (Attribute attribute : this.attributes) {
                sb.append("  ");
                sb.append(attribute.getName());
            }
        }
        sb.append("\n");

        sb.append(String.format("Max Packet Size: %d\n", this.wMaxPacketSize));
        // Masked so that the interval prints as 0 to 255 and not as a signed byte.
        sb.append(String.format("Interval for polling endpoint data transfers: %d\n",
                (this.bInterval & 0xFF)));

        return sb.toString();
    }
}
