package com.microchip.mplab.libs.RI4ToolsController.DataClasses;

/**
 * Class to hold target identification.  Currently holds deviceID for all targets (optional/not implemented values for some)
 * and is used in GetDeviceID APIS.
 *
 */
public class TargetIDInfo {
    
    protected long DeviceID;
    protected long devid;
    protected long revid;
    
    public TargetIDInfo(long devID){
        this.DeviceID = devID;
    }
    
    /**
     * DeviceID is set to -1 for this form, so GetDeviceID() can tell it apart from the single-ID
     * form.
     */
    public TargetIDInfo(long devid, long revid){
        this.DeviceID = -1;
        this.devid = devid;
        this.revid = revid;
    }
    
    public long GetDeviceID(){
        return DeviceID;
    }
    
    /**
     * Returns devid, not the DeviceID field returned by GetDeviceID(); it is 0 when the single-ID
     * constructor was used.
     */
    public long DeviceID(){
        return devid;
    }
    
    public long RevisionID(){
        return revid;
    }
}
