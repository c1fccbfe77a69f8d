/*
 * Holds a device-select address and value, both set to Long.MAX_VALUE by the constructor to mean
 * "not set"; usingEmulationHeader is true only once both hold other values, and Clone copies both
 * into a new object.
 */
package com.microchip.mplab.libs.RI4ToolsController.DataClasses;

public class HeaderInfo
{
    private long deviceSelectAddr;
    private long deviceSelectVal;

    public HeaderInfo() 
    { 
        deviceSelectAddr = Long.MAX_VALUE;
        deviceSelectVal = Long.MAX_VALUE;
    }

    public long getDeviceSelectAddr() 
    { 
        return deviceSelectAddr; 
    }

    public void setDeviceSelectAddr(long addr)
    {
        deviceSelectAddr = addr;
    }

    public long getDeviceSelectVal()
    {
        return deviceSelectVal;
    }

    public void setDeviceSelectVal(long val)
    {
        deviceSelectVal = val;
    }

    public HeaderInfo Clone()
    {
        HeaderInfo hi = new HeaderInfo();

        hi.setDeviceSelectAddr(deviceSelectAddr);
        hi.setDeviceSelectVal(deviceSelectVal);

        return hi;
    }

    /**
     * False while either field still holds Long.MAX_VALUE, so setting only the address is not
     * enough.
     */
    public boolean usingEmulationHeader()
    {
        return (deviceSelectAddr != Long.MAX_VALUE) &&
            (deviceSelectVal != Long.MAX_VALUE);
    }
}
