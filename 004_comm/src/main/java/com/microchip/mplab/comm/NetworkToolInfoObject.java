package com.microchip.mplab.comm;

/**
 *
 * Class for holding the information passed up from a socket service provider
 * for the host's toollist.
 */
class NetworkToolInfoObject {
    /**
     * This holds one socket tool entry from the host's list. The position in the list and the
     * service provider that reported it identify where the entry came from.
     */
    public int cIndex;
    public MPLABCommServiceProviderInterface cCommServiceProvider;
    public int cListId;
    public int cToolIndex;
    public MPLABCommSocketInformation cSocketInfo;
    public String cIpAddress;
    public int cPort;
    public int cSocketCount;
    public String cConnectionDescription;
    public String cFullDescription;
    public String cMashUp;

    public String cPID;
    public String cRev;
    public String cManufacturer;
    public String cProduct;
    public String cSerialNumber;

    public String cFriendlyName;
    public MPLABCommSocketTool cTool;
}
