/*
 * Base for parsed USB descriptors. The constructor checks and keeps the two-byte header that every
 * descriptor shares, length and type. Each instance also owns a map of child descriptors grouped
 * by type. Subclasses call setDescriptor while they parse their payload, and callers read the
 * children back through getDescriptors, filtered by class. Header is the smallest concrete
 * subclass, used to read the type byte before a specific subclass is chosen.
 */
package com.microchip.mplab.libs.usb.utils.descriptors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public abstract class Descriptor {

    private final byte length;
    private final DescriptorType descriptorType;
    /**
     * The raw type byte. It is kept because an UNKNOWN type would otherwise lose the actual code
     * when printed.
     */
    private final byte descriptorValue;

    /**
     * The EnumMap keeps its keys in DescriptorType order, and each list keeps children in the
     * order they were added.
     */
    private final Map<DescriptorType, List<Descriptor>> descriptors;

    protected Descriptor(byte[] buffer) {
        if (buffer.length < 2) {
            throw new IllegalArgumentException("The buffer is too short to hold a descriptor header");
        }
        // The length byte is signed, so values of 0x80 and above read as negative and are rejected
        // here too.
        if (buffer[0] < 2) {
            throw new IllegalArgumentException("Invalid descriptor length: " + buffer[0]);
        }
        // Subclasses read fields up to the declared length, so the buffer must hold all of it.
        if (buffer[0] > buffer.length) {
            throw new IllegalArgumentException("The buffer must be greater or equal to the desciptor length");
        }

        this.length = buffer[0];
        this.descriptorType = DescriptorType.getDescriptorType(buffer[1]);
        this.descriptorValue = buffer[1];
        this.descriptors = new EnumMap<>(DescriptorType.class);
    }

    public final byte getLength() {
        return this.length;
    }

    public final DescriptorType getDescriptorType() {
        return this.descriptorType;
    }

    protected final void setDescriptor(Descriptor descriptor) {
        if (descriptor == null) {
            throw new IllegalArgumentException("The descriptor can not be null");
        }
        // Creates the list for a type the first time a child of that type is added.
        if (!this.descriptors.containsKey(descriptor.getDescriptorType())) {
            List<Descriptor> list = new ArrayList<>();
            this.descriptors.put(descriptor.getDescriptorType(), list);
        }

        List<Descriptor> list = this.descriptors.get(descriptor.getDescriptorType());

        list.add(descriptor);
    }

    /**
     * Builds a new list of the stored children of the given type that are instances of clazz;
     * children of other classes are skipped. A type with no children gives an immutable empty
     * list.
     */
    public final <D extends Descriptor> List<D> getDescriptors(DescriptorType type, Class<D> clazz) {

        if ((type == null) || (clazz == null)) {
            throw new IllegalArgumentException("The type or clazz parameters can not be null");
        }

        if (this.descriptors.containsKey(type)) {
            List<Descriptor> daList = this.descriptors.get(type);
            List<D> types = new ArrayList<>();
            for (Descriptor d : daList) {
                if (clazz.isInstance(d)) {
                    types.add(clazz.cast(d));
                }
            }
            return types;
        }

        return Collections.emptyList();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("Size of Descriptor in Bytes: %d\n", this.length));
        // An unknown type prints its raw byte, because UNKNOWN's own code would hide the real
        // value.
        if (this.descriptorType != DescriptorType.UNKNOWN) {
            sb.append(String.format("Descriptor Type: %s [0x%02X]\n", this.descriptorType.getTypeName(),
                    this.descriptorType.getType()));
        } else {
            sb.append(String.format("Descriptor Type: %s [0x%02X]\n", this.descriptorType.getTypeName(),
                    this.descriptorValue));
        }

        return sb.toString();
    }

    /**
     * Only the base header is parsed, which is enough for the factory to pick a subclass by type.
     */
    public static class Header extends Descriptor {

        public static Descriptor getInstance(byte[] buffer) {
            return new Header(buffer);
        }

        private Header(byte[] buffer) {
            super(buffer);
        }
    }
}
