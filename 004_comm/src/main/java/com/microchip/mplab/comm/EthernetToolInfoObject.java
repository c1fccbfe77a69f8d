package com.microchip.mplab.comm;

/**
 * A tool of an Ethernet service provider's tool list, built from the device that
 * MPLABCommEthernetAccess holds under a device key of a list.
 */
class EthernetToolInfoObject {

    /**
     * Neither this nor cToolIndex, cFriendlyName or cMajMin is set by the constructor; they keep
     * their Java defaults (null or 0) until assigned.
     */
    public MPLABCommServiceProviderInterface cCommServiceProvider;
    public int cListId;
    /** The device key in the access layer's list. */
    public int cIndex;
    /** The tool index given out by the service provider. */
    public int cToolIndex;
    public String cDescription;
    public String cFullDescription;
    public String cSerialNumber;
    public String cFriendlyName;
    public String cMajMin;
    public MPLABCommEthernetTool cTool;
    public boolean cChanged;
    /** 1: found, 0: removed. */
    public int cState;
    public int cFamilyStatus;
    public int cInterfaceNumber;

    EthernetToolInfoObject(MPLABCommEthernetAccess access, int listHandle, int deviceKey) {
        cListId = listHandle;
        cIndex = deviceKey;
        cDescription = access.getStringDescriptor(listHandle, deviceKey);
        cFullDescription = cDescription;
        String sn = access.getSerialNumberString(listHandle, deviceKey);
        // A missing serial number is stored as "", so cSerialNumber is never null after
        // construction.
        cSerialNumber = (sn == null) ? "" : sn;
        // A device reported present starts in state 1 (found), any other in state 0 (removed).
        cState = access.getPresentStatus(listHandle, deviceKey) ? 1 : 0;
        cFamilyStatus = 0;          // a network tool is always a single tool
        cInterfaceNumber = 0;
        cChanged = false;
        cTool = null;
    }
}
