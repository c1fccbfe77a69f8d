package com.microchip.mplab.comm;

/**
 * Raw USB configuration descriptor of a tool (GetDescriptor selection 2): the configuration,
 * interface and endpoint entries as read, of which the first cLength bytes of cData are valid.
 */
public class MPLABCommConfigurationDescriptor
{
    public int cLength;
    /**
     * Can be longer than cLength, so bound every read by cLength rather than cData.length.
     */
    public byte[] cData;
}
