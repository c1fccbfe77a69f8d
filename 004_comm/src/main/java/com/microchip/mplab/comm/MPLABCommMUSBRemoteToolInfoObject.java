/*
 * Record of one tool found on a remote server; the remote provider routes calls through
 * cRemoteServiceProvider with cListId and cToolIndex, and shows cFullDescription2 as the tool's
 * name.
 */
package com.microchip.mplab.comm;

public class MPLABCommMUSBRemoteToolInfoObject {  //only for use in remote service provider
    public int cIndex;
    public MPLABCommServiceProviderInterface cCommServiceProvider; 
    public MPLABCommMUSBRemoteServiceProvider cRemoteServiceProvider;    
    /**
     * Handle in the server's own numbering, which starts at 0 on each server, so lookups also
     * match cTool by identity.
     */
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
