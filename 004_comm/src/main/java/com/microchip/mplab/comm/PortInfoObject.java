package com.microchip.mplab.comm;

/**
 *
 * mirror structure to USBInfoObject - index, listID,
 * internal tool index, byte[] descriptor, responses, present device,
 * device type (not port type), actual service provider hookup.
 */
class PortInfoObject {
    /**
     * cState: 0 means the port is leaving the list, 1 means it was in an older list, and 2 means
     * it is in the current list.
     */
    public int cIndex;
    public MPLABCommServiceProviderInterface cCommServiceProvider;
    public int cListId;
    public int cToolIndex;
    public String cDescription;
    public String cFullDescription;
    public String cFullDescription2;
    public String cFriendlyName;
    public MPLABCommSerialTool cTool;
    public boolean cChanged;
    public int cState; // 0 - is not part of the list (leaving or going away), 1- was part of an old list, 2 - is part of the serialSerial% list aka the portInfo list    
    
}
