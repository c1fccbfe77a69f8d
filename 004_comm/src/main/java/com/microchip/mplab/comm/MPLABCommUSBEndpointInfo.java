package com.microchip.mplab.comm;

/**
 * One endpoint of a tool's interface, as listed by GetEndpointList.
 */
public class MPLABCommUSBEndpointInfo
{
    /** Endpoint address, direction bit included. */
    public int cEndpointNumber;
    /** Maximum packet size in bytes. */
    public int cPacketSize;
    /** Transfer type: 0 control, 1 isochronous, 2 bulk, 3 interrupt. */
    public int cType;
    /** 1 for IN (tool to host), 0 for OUT. */
    public int cDirection;
}
