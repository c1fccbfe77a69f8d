package com.microchip.mplab.comm;

/**
 * A string of a tool: a USB string descriptor (GetDescriptor selection 3, stringIndex = the
 * string's index) or the tool's info string (selection -2, stringIndex = -2).
 */
public class MPLABCommStringDescriptor
{
    /**
     * Either a USB string index (0 to 255) or -2 for the info string.
     */
    public int stringIndex;
    public String content;
}
