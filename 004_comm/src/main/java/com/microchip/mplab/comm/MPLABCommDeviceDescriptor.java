package com.microchip.mplab.comm;

/**
 * USB device descriptor of a tool (GetDescriptor selection 1), one field a descriptor entry,
 * each widened to an unsigned int; 16-bit fields are already assembled from their two bytes.
 */
public class MPLABCommDeviceDescriptor
{
    public int bLength;
    public int bDescriptorType;
    public int wUsbRev;
    public int bDeviceClass;
    public int bDeviceSubClass;
    public int bDeviceProtocol;
    public int bEP0MaxPacketSize;
    /**
     * wVendorId and wProductId range from 0 to 0xFFFF, since each is assembled from two unsigned
     * bytes.
     */
    public int wVendorId;
    public int wProductId;
    public int wDeviceRev;
    public int bManufacturerStringIndex;
    public int bProductStringIndex;
    public int bSerialNumberStringIndex;
    public int bNumberOfConfigurations;
}
