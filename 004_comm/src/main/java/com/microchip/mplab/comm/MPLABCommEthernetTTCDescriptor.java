package com.microchip.mplab.comm;

/**
 * Network settings of a tool that can connect over Ethernet or Wi-Fi, read and written with
 * getEthernetTTCDescriptor / setEthernetTTCDescriptor.
 */
public class MPLABCommEthernetTTCDescriptor
{
    /** Result of the last get: 0 on success, a negative error code otherwise. */
    public int cGetSetResult;
    /** The tool's default transport. */
    public int cConfigurationMode;
    /**
     * Read and written together with the fields below by one get or set call.
     */
    public String cSSID;
    public int cSecurityType;
    public String cUserName;
    public String cPassword;
    /** Dotted IPv4 addresses. */
    public String cStaticIP;
    public String cSubnetMask;
    public String cGateway;
}
