package com.microchip.mplab.comm;

/**
 * Class for storing and passing on PM5-specific device information.
 */
public class MPLABCommPM5ToolListInfo {
    /**
     * Plain data holder with public fields and no validation.
     */
    public int cToolIndex;
    public String cSerialNumber;
    public int cFamilyStatus;
    public int cInterfaceNumber;
    public int cIndex;
    public int cListId;
}
