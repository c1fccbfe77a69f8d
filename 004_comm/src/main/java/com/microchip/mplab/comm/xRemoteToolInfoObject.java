/*
 * Record of one remote tool: its slot index, provider with list id and tool index, descriptions,
 * serial number, name, system ids, device path, tool object, and change and state flags.
 */
package com.microchip.mplab.comm;

class xRemoteToolInfoObject {

    public int cIndex;
    public MPLABCommServiceProviderInterface cCommServiceProvider;
    public int cListId;
    public int cToolIndex;
    public int cLastUid;
    public String cDescription;
    public String cFullDescription;
    public String cFullDescription2;
    public String cSerialNumber;
    public String cFriendlyName;
    public int cSystemMajorId;
    public int cSystemMinorId;
    public String cPhysDevPath;
    public String cPidSn;
    public String cMajMin;
    public MPLABCommMUSBRemoteTool cTool;
    public boolean cChanged;
    public int cState;
}
