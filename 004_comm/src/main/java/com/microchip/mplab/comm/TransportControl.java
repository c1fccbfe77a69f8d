/*
 * Holds a tool's USB and Ethernet providers and indexes under one common serial number, plus
 * action and transport settings; -1 means unset.
 */
package com.microchip.mplab.comm;

public class TransportControl {
    
    public int cAction=0;
    public int cUSBIndex=-1;
    public int cEthernetIndex=-1;
    public String cCommonSerialNumber=null;
    public MPLABCommServiceProviderInterface cUSBSP=null;
    public MPLABCommServiceProviderInterface cEthernetSP=null;
    public int cLastConnection=-1;
    public int cDefaultTransport=-1;
    
    public TransportControl() {
        
    }
    
    
}
