/*
 * Mutable holder pairing an IP address and port with a socket count.
 */
package com.microchip.mplab.comm;

class IPandPortandSocketCount 
{
    public String cIpAddress;
    public int cPort;
    public int cSocketCount;
}
