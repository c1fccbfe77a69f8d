/*
 * Parses an interface descriptor together with the descriptors that follow it. After the nine
 * header bytes, descriptors are built through DescriptorFactory and stored as children until the
 * declared number of endpoint descriptors has been seen. totalSize records how many bytes the
 * interface and its children span, and ConfigurationDescriptor uses it to step past them. toString
 * prints the header fields and then the children grouped by type.
 */
package com.microchip.mplab.libs.usb.utils.descriptors;

import java.util.Arrays;
import java.util.List;

/**
 * The InterfaceDescriptor describes a specific interface within a configuration.
 * <p>
 * A class can have multiple interfaces and each class can have multiple alternative settings.
 *
 */
public final class InterfaceDescriptor extends Descriptor {

    private final byte bInterfaceNumber;
    private final byte bAlternateSetting;
    private final byte bNumEndpoints;
    private final InterfaceBaseClass interfaceClass;
    private final byte bInterfaceSubClass;
    private final byte bInterfaceProtocol;
    private final byte iInterface;

    /**
     * Bytes covered by this interface plus every child parsed after it.
     */
    private int totalSize;

    public static InterfaceDescriptor getInstance(byte[] buffer) {
        if (buffer == null) {
            throw new IllegalArgumentException("The buffer can not be null");
        }
        return new InterfaceDescriptor(buffer);
    }

    private InterfaceDescriptor(byte[] interfaceBuffer) {
        super(interfaceBuffer);
        // Nine bytes are needed for the header fields read below.
        if (this.getLength() < 9) {
            throw new IllegalArgumentException("Invalid interface descriptor length: " + this.getLength());
        }
        this.bInterfaceNumber = interfaceBuffer[2];
        this.bAlternateSetting = interfaceBuffer[3];
        this.bNumEndpoints = interfaceBuffer[4];
        // The class byte is looked up in InterfaceBaseClass; codes not listed there become
        // UNKNOWN.
        this.interfaceClass = InterfaceBaseClass.getInterfaceBaseClass(interfaceBuffer[5]);
        this.bInterfaceSubClass = interfaceBuffer[6];
        this.bInterfaceProtocol = interfaceBuffer[7];
        this.iInterface = interfaceBuffer[8];

        // The child bytes start right after this descriptor's own declared length.
        byte[] descriptorBuffer = Arrays.copyOfRange(interfaceBuffer, this.getLength(),
                interfaceBuffer.length);

        this.totalSize = this.getLength();

        // i counts endpoint descriptors only. Other descriptors in between, such as class-specific
        // ones, are stored but do not advance it. With zero endpoints the loop is skipped and
        // totalSize stays at the header length. For two endpoints after a 5-byte class descriptor,
        // totalSize ends at 9 + 5 + 7 + 7 = 28.
        for (int i = 0; i < this.bNumEndpoints;) {

            // Fails when the declared endpoints would start past the end of the input.
            if (this.totalSize >= interfaceBuffer.length) {
                throw new IllegalArgumentException("The interface descriptors exceed the buffer length");
            }
            Descriptor descriptor = DescriptorFactory.create(descriptorBuffer, Descriptor.class);
            if (descriptor.getDescriptorType() == DescriptorType.ENDPOINT) {
                i++;
            }
            this.setDescriptor(descriptor);

            // Drops the bytes just parsed from the front, so the next create call sees the
            // following descriptor's header.
            descriptorBuffer = Arrays.copyOfRange(descriptorBuffer, descriptor.getLength(),
                    interfaceBuffer.length);
            this.totalSize += descriptor.getLength();
        }
    }

    /**
     * Returns the InterfaceDescriptor Number
     *
     * @return Returns Interface NO
     */
    public byte getNumber() {
        return this.bInterfaceNumber;
    }

    /**
     * Returns the AlternateSettingValue
     *
     * @return Returns AlternateSettingValue
     */
    public byte getAlternateSettingValue() {
        return this.bAlternateSetting;
    }

    /**
     * Returns the NumberofEndPoints
     *
     * @return returns NumberofEndPoints
     */
    public byte getNumberOfEndpoints() {
        return this.bNumEndpoints;
    }

    /**
     * Returns The InterfaceBaseClass
     *
     * @return return classCode
     */
    public InterfaceBaseClass getClassCode() {
        return this.interfaceClass;
    }

    /**
     * Returns The SubClassCode
     *
     * @return return SubClassCode
     */
    public byte getSubClassCode() {
        return this.bInterfaceSubClass;
    }

    /**
     * Returns The getProtocolCode
     *
     * @return return protocolCode
     */
    public byte getProtocolCode() {
        return this.bInterfaceProtocol;
    }

    /**
     * Returns The StringDescriptorIndex
     *
     * @return return StringDescriptorIndex
     */
    public byte getStringDescriptorIndex() {
        return this.iInterface;
    }

    /**
     * Used by ConfigurationDescriptor to advance past this interface and every child it consumed.
     */
    public int getTotalSize() {
        return this.totalSize;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append(String.format("Number of Interface: %d\n", this.bInterfaceNumber));
        sb.append(String.format("Value used to select alternative setting: %d\n",
                this.bAlternateSetting));
        sb.append(String.format("Number of Endpoints: %d\n", this.bNumEndpoints));
        sb.append(String.format("Interface Class: %s [0x%02X]\n", this.interfaceClass.getName(),
                this.interfaceClass.getValue()));
        sb.append(String.format("Interface Subclass: 0x%02X\n", this.bInterfaceSubClass));
        sb.append(String.format("Interface Protocol: 0x%02X\n", this.bInterfaceProtocol));
        sb.append(String.format("Interface String Index: %d\n", this.iInterface));

        sb.append("\n");

        // Children print in the enum order, not the parse order, so class-specific descriptors of
        // unknown type print after the endpoints.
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
