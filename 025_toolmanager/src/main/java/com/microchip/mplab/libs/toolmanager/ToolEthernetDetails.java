/*
 * Plain record of an Ethernet-attached tool's details, read by ToolInformation when the tool type
 * is TOOL_TYPE_ETHERNET.
 */
package com.microchip.mplab.libs.toolmanager;

import com.microchip.mplab.comm.MPLABCommConfigurationDescriptor;
import com.microchip.mplab.comm.MPLABCommDeviceDescriptor;

public class ToolEthernetDetails {
    public String cIPAddress = null;
    public String cToolName = null; // Symbolic name of the Ethernet Tool
    public String cSerialNumber = null;
    public String cManufacturer = null;
    public String cProduct = null;
    /**
     * Kept as hex text, like cPID and cRev; ToolInformation parses these in base 16 and returns -1
     * when the text is null or unparsable.
     */
    public String cVID = null;
    public String cPID = null;
    public String cRev = null;
    public MPLABCommDeviceDescriptor cDeviceDescriptor = null;
    public MPLABCommConfigurationDescriptor cConfigurationDescriptor = null;
}
