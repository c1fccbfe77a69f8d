package com.microchip.mplab.comm;

/**
 * USB endpoint descriptor of a tool (GetDescriptor selection 5), each entry widened to an unsigned
 * int.
 */
public class MPLABCommEndpointDescriptor
{
    public int bLength;
    public int bDescriptorType;
    /**
     * Bit 7 set marks an IN endpoint, the same keys cPorts uses.
     */
    public int bEndpointAddress;
    public int bAttributes;
    public int wMaxPacketSize;
    public int bInterval;
}
