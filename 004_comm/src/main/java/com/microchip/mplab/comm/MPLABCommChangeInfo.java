package com.microchip.mplab.comm;

/**
 * One entry of the change list of a device list: a device that was added or removed.
 */
public class MPLABCommChangeInfo
{
    public int cListHandle;
    public int cIndex;
    /** The device description, without the leading state character. */
    public String cDescription;
    /** 1: the device is present, 0: it was removed. */
    public int cState;

    /**
     * Stores the values unchecked; state is expected to be 1 or 0 as described for cState.
     */
    public MPLABCommChangeInfo(int listHandle, int index, String description, int state)
    {
        cListHandle = listHandle;
        cIndex = index;
        cDescription = description;
        cState = state;
    }
}
