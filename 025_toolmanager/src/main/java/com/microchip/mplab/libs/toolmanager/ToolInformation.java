package com.microchip.mplab.libs.toolmanager;

import com.microchip.mplab.comm.MPLABCommConfigurationDescriptor;
import com.microchip.mplab.comm.MPLABCommDeviceDescriptor;
import com.microchip.mplab.comm.MPLABCommUSBEndpointInfo;

import java.util.ArrayList;

/**
 * The Class <code>ToolInformation</code> contains all the information that is available about an attached tool. It is
 * handed off to the listeners when the Tool Management Library notifies them of plugging in a Tool or unplugging it from
 * the machine.
 */
@SuppressWarnings("deprecation")
public class ToolInformation {
    /**
     * TOOL_TYPE_USB indicates that the Tool is USB attached
     */
    public static final int TOOL_TYPE_USB = 0;
    /**
     * TOOL_TYPE_SERIAL indicates that the Tool is Serial/RS232 attached
     */
    public static final int TOOL_TYPE_SERIAL = 1;
    /**
     * TOOL_TYPE_ETHERNET indicates that the Tool is Ethernet/TCP attached
     */
    public static final int TOOL_TYPE_ETHERNET = 2;
    /**
     * TOOL_TYPE_THIRDPARTY indicates that the Tool is interfaced to by third party applications
     */
    public static final int TOOL_TYPE_THIRDPARTY = 3;
    
    // Values returned when the requested information is not available for this Tool.
    private static final int BAD_VALUE = -1;
    /**
     * Returned by the string getters when the Tool has no such value, so "XXXX" is never a real
     * VID, PID or revision.
     */
    private static final String BAD_STRING = "XXXX";
    
    // Those are not meant to be visible.
    private String cToolUniqueID = null;
    private String cToolSerialNumber = null;
    private ToolKitInformation cToolKitInformation = null;
    /**
     * Starts at -1, which matches none of the TOOL_TYPE constants, so every type-specific getter
     * falls through to its "not available" value.
     */
    private int cToolType = BAD_VALUE;
    private Object cToolObjectDetails = null;
    private String cDesignatedDriver = null;
    
    /**
     * Creates the information record for an attached Tool.<br>
     * Note that everything that comes from the constructor is immutable.
     * 
     * @param the_ToolUniqueID
     * @param the_ToolSerialNumber
     * @param the_ToolKitInformation
     * @param the_ToolType
     * @param the_ToolObjectDetails
     * @param the_DesignatedDriver
     */
    public ToolInformation(String the_ToolUniqueID, String the_ToolSerialNumber, ToolKitInformation the_ToolKitInformation, int the_ToolType, Object the_ToolObjectDetails, String the_DesignatedDriver){
        // Unlike the other strings, the unique ID is not checked for null, so a null ID throws
        // NullPointerException here.
        cToolUniqueID = the_ToolUniqueID.substring(0);
        if(the_ToolSerialNumber != null){
            cToolSerialNumber = the_ToolSerialNumber.substring(0);
        }
        else{
            // A null serial number is kept as null, not turned into an empty string, so callers
            // must check for null.
            cToolSerialNumber = null;
        }
        // The kit information and the details object are kept as passed in, not copied, so later
        // changes by the caller show through this record.
        cToolKitInformation = the_ToolKitInformation;
        cToolType = the_ToolType;
        cToolObjectDetails = the_ToolObjectDetails;
        if(the_DesignatedDriver != null){
            cDesignatedDriver = the_DesignatedDriver.substring(0);
        }
        else{
            cDesignatedDriver = null;
        }
    }
    
    /**
     * Function <code>getUniqueID</code> returns a String that uniquely identifies the attached Tool. Note that this is
     * NOT the Serial Number for the Tool, but some combination of the serial number and the USB path. The goal is to
     * have a uniquely identifiable attached Tool even in the presence of PICkit2 with SerNum 0.<br>
     * This 'ID' can be later used to open a communication session to the Tool
     * 
     * @return A String that uniquely identifies the Tool
     */
    public String getUniqueID(){
        return(cToolUniqueID);
    }
    
    /**
     * Function <code>getSerialNumber</code> returns the Tool's serial number as a string. This is most definitely not
     * unique, but could be used for identifying the Tool in some cases.
     * 
     * @return The Serial Number for the Tool as a string.
     */
    public String getSerialNumber(){
        return(cToolSerialNumber);
    }
    
    /**
     * Get the information about the Tool's Kit that was supplied by the Tool during detection.
     */
    public ToolKitInformation getToolKitInformation() {
        return(cToolKitInformation);
    }
    
    /**
     * Function <code>getToolType</code> returns the attached Tool's type. The Type can be:
     * <li><code>TOOL_TYPE_USB</code> for an USB Attached Tool</li>
     * <li><code>TOOL_TYPE_SERIAL</code> for an Serial/RS-232 Attached Tool</li>
     * <li><code>TOOL_TYPE_ETHERNET</code> for an Ethernet/TCP Attached Tool</li>
     * <li><code>TOOL_TYPE_THIRDPARTY</code> for an entity that is interfaced to by third party applications</li>
     * 
     * @return ToolInformation attached Tool's type.
     */
    public int getToolType(){
        return(cToolType);
    }
    
    public Object getToolObjectDetails(){
        return(cToolObjectDetails);
    }
    
    public String getDesignatedDriver() {
        return(cDesignatedDriver);
    }
    
    // Get Stuff for USB Attached Tools
    /**
     * Function <code>getUSBDeviceDescriptor</code> returns the Device Descriptor for the attached tool, if it is an USB
     * attached tool.
     * 
     * @return The USB attached tool's Device Descriptor.<br>
     *         null if the Tool in question is not an USB attached tool.
     */
    public MPLABCommDeviceDescriptor getUSBDeviceDescriptor() {
        // Both the type code and the runtime class must match; a details object of the wrong class
        // gives null instead of a ClassCastException.
        if((cToolType == TOOL_TYPE_USB) && (cToolObjectDetails instanceof ToolUSBDetails)) {
            ToolUSBDetails tui = (ToolUSBDetails)cToolObjectDetails;
            return(tui.cDeviceDescriptor);
        }
        else {
            // Ethernet Tools carry USB-style descriptors and strings too, so these "USB" getters
            // also answer for TOOL_TYPE_ETHERNET.
            if((cToolType == TOOL_TYPE_ETHERNET) && (cToolObjectDetails instanceof ToolEthernetDetails)) {
                ToolEthernetDetails tei = (ToolEthernetDetails)cToolObjectDetails;
                return(tei.cDeviceDescriptor);
            }
        }
        return(null);
    }
    
    /**
     * Function <code>getUSBConfigurationDescriptor</code> returns the Configuration Descriptor for the attached tool,
     * if it is an USB attached tool.
     * 
     * @return The USB attached tool's Configuration Descriptor.<br>
     *         null if the Tool in question is not an USB attached tool.
     */
    public MPLABCommConfigurationDescriptor getUSBConfigurationDescriptor(){
        if((cToolType == TOOL_TYPE_USB) && (cToolObjectDetails instanceof ToolUSBDetails)) {
            ToolUSBDetails tui = (ToolUSBDetails)cToolObjectDetails;
            return(tui.cConfigurationDescriptor);
        }
        else {
            if((cToolType == TOOL_TYPE_ETHERNET) && (cToolObjectDetails instanceof ToolEthernetDetails)) {
                ToolEthernetDetails tei = (ToolEthernetDetails)cToolObjectDetails;
                return(tei.cConfigurationDescriptor);
            }
        }
        return(null);
    }
    
    /**
     * Function <code>getUSBManufacturerString</code> returns a string that identifies the manufacturer of the attached
     * tool, if it is an USB attached tool.
     * 
     * @return A string that identifies the manufacturer of the attached tool<br>
     *         null if the Tool in question is not an USB attached tool.
     */
    public String getUSBManufacturerString(){
        if((cToolType == TOOL_TYPE_USB) && (cToolObjectDetails instanceof ToolUSBDetails)) {
            ToolUSBDetails tui = (ToolUSBDetails)cToolObjectDetails;
            return(tui.cManufacturer);
        }
        else {
            if((cToolType == TOOL_TYPE_ETHERNET) && (cToolObjectDetails instanceof ToolEthernetDetails)) {
                ToolEthernetDetails tei = (ToolEthernetDetails)cToolObjectDetails;
                return(tei.cManufacturer);
            }
        }
        return(null);
    }
    
    /**
     * Function <code>getUSBProductString</code> returns a string that identifies the Product as advertised by the
     * manufacturer of the attached tool, if it is an USB attached tool.
     * 
     * @return A string that identifies the Product as advertised by the manufacturer of the attached tool<br>
     *         null if the Tool in question is not an USB attached tool.
     */
    public String getUSBProductString(){
        if((cToolType == TOOL_TYPE_USB) && (cToolObjectDetails instanceof ToolUSBDetails)) {
            ToolUSBDetails tui = (ToolUSBDetails)cToolObjectDetails;
            return(tui.cProduct);
        }
        else {
            if((cToolType == TOOL_TYPE_ETHERNET) && (cToolObjectDetails instanceof ToolEthernetDetails)) {
                ToolEthernetDetails tei = (ToolEthernetDetails)cToolObjectDetails;
                return(tei.cProduct);
            }
        }
        return(null);
    }
    
    /**
     * Function <code>getUSBSerialNumberString</code> returns the serial number string of the attached tool, if it
     * is an USB attached tool.<br>
     * NOTE: this particular identification should not be assumed as unique! Use <code>getUniqueID</code> for unique
     * identification of a tool!
     * 
     * @return The serial number string of the attached tool<br>
     *         null if the Tool in question is not an USB attached tool.
     */
    public String getUSBSerialNumberString(){
        if((cToolType == TOOL_TYPE_USB) && (cToolObjectDetails instanceof ToolUSBDetails)) {
            ToolUSBDetails tui = (ToolUSBDetails)cToolObjectDetails;
            return(tui.cSerialNumber);
        }
        else {
            if((cToolType == TOOL_TYPE_ETHERNET) && (cToolObjectDetails instanceof ToolEthernetDetails)) {
                ToolEthernetDetails tei = (ToolEthernetDetails)cToolObjectDetails;
                return(tei.cSerialNumber);
            }
        }
        return(null);
    }
    
    /**
     * Function <code>getUSBEndpointList</code> returns an ArrayList&lt;MPLABCommUSBEndpointInfo&gt; that contains all the
     * endpoint descriptions for the currently active interface of the tool.
     * 
     * @return a filled ArrayList&lt;MPLABCommUSBEndpointInfo&gt; that contains all the endpoint descriptions<br>
     *         null if the Tool in question is not an USB attached tool.
     */
    public ArrayList<MPLABCommUSBEndpointInfo> getUSBEndpointList(){
        // Only USB details hold an endpoint list, so an Ethernet Tool gets null here, unlike the
        // other USB getters.
        if((cToolType == TOOL_TYPE_USB) && (cToolObjectDetails instanceof ToolUSBDetails)) {
            ToolUSBDetails tui = (ToolUSBDetails)cToolObjectDetails;
            return(tui.cEndpointInfoList);
        }
        return(null);
    }
    
    /**
     * Function <code>getUSBVendorID</code> returns an int that contains the VendorID of the tool in question, if it is
     * an USB attached tool.
     * 
     * @return The USB VID (Vendor ID) in the [0000-ffff] int range<br>
     *         -1 if the Tool in question is not an USB attached tool.
     */
    public int getUSBVendorID(){
        if((cToolType == TOOL_TYPE_USB) && (cToolObjectDetails instanceof ToolUSBDetails)) {
            ToolUSBDetails tui = (ToolUSBDetails)cToolObjectDetails;
            // Assumes the device descriptor is set for USB Tools; a null descriptor throws
            // NullPointerException instead of returning -1.
            return(tui.cDeviceDescriptor.wVendorId);
        }
        else {
            if((cToolType == TOOL_TYPE_ETHERNET) && (cToolObjectDetails instanceof ToolEthernetDetails)) {
                ToolEthernetDetails tei = (ToolEthernetDetails)cToolObjectDetails;
                int vendorId = BAD_VALUE;
                try{
                    // The Ethernet VID is hex text, so "04D8" gives 1240; null or malformed text
                    // gives -1 rather than an exception.
                    vendorId = Integer.parseInt(tei.cVID, 16);
                }
                catch(Exception ex){
                    vendorId = BAD_VALUE;
                }
                return(vendorId);
            }
        }
        return(BAD_VALUE);
    }
    
    /**
     * Function <code>getUSBVendorIDString</code> returns an String that contains the VendorID of the tool in question,
     * if it is an USB attached tool.
     * 
     * @return The USB VID (Vendor ID) in the [0000-ffff] hexadecimal format<br>
     *         &quot;XXXX&quot; if the Tool in question is not an USB attached tool.
     */
    public String getUSBVendorIDString(){
        if((cToolType == TOOL_TYPE_USB) && (cToolObjectDetails instanceof ToolUSBDetails)) {
            ToolUSBDetails tui = (ToolUSBDetails)cToolObjectDetails;
            // Pads to four upper-case hex digits, so 1240 becomes "04D8", matching the text form
            // stored for Ethernet Tools.
            return String.format("%04X", tui.cDeviceDescriptor.wVendorId);
        }
        else {
            if((cToolType == TOOL_TYPE_ETHERNET) && (cToolObjectDetails instanceof ToolEthernetDetails)) {
                ToolEthernetDetails tei = (ToolEthernetDetails)cToolObjectDetails;
                // Returned exactly as stored, so this may be null or lower case, and is not padded
                // like the USB form.
                return(tei.cVID);
            }
        }
        return(BAD_STRING);
    }
    
    /**
     * Same rules as getUSBVendorID: int from the descriptor for USB, hex-parsed text for Ethernet,
     * -1 otherwise.
     */
    public int getUSBProductID(){
        if((cToolType == TOOL_TYPE_USB) && (cToolObjectDetails instanceof ToolUSBDetails)) {
            ToolUSBDetails tui = (ToolUSBDetails)cToolObjectDetails;
            return(tui.cDeviceDescriptor.wProductId);
        }
        else {
            if((cToolType == TOOL_TYPE_ETHERNET) && (cToolObjectDetails instanceof ToolEthernetDetails)) {
                ToolEthernetDetails tei = (ToolEthernetDetails)cToolObjectDetails;
                int productId = BAD_VALUE;
                try{
                    productId = Integer.parseInt(tei.cPID, 16);
                }
                catch(Exception ex){
                    productId = BAD_VALUE;
                }
                return(productId);
            }
        }
        return(BAD_VALUE);
    }
    
    /**
     * Four-digit upper-case hex for USB, stored text for Ethernet, "XXXX" for any other Tool type.
     */
    public String getUSBProductIDString(){
        if((cToolType == TOOL_TYPE_USB) && (cToolObjectDetails instanceof ToolUSBDetails)) {
            ToolUSBDetails tui = (ToolUSBDetails)cToolObjectDetails;
            return String.format("%04X", tui.cDeviceDescriptor.wProductId);
        }
        else {
            if((cToolType == TOOL_TYPE_ETHERNET) && (cToolObjectDetails instanceof ToolEthernetDetails)) {
                ToolEthernetDetails tei = (ToolEthernetDetails)cToolObjectDetails;
                return(tei.cPID);
            }
        }
        return(BAD_STRING);
    }
    
    /**
     * Device revision, with the same USB/Ethernet handling and -1 fallback as the VID and PID
     * getters.
     */
    public int getUSBDeviceRev(){
        if((cToolType == TOOL_TYPE_USB) && (cToolObjectDetails instanceof ToolUSBDetails)) {
            ToolUSBDetails tui = (ToolUSBDetails)cToolObjectDetails;
            return(tui.cDeviceDescriptor.wDeviceRev);
        }
        else {
            if((cToolType == TOOL_TYPE_ETHERNET) && (cToolObjectDetails instanceof ToolEthernetDetails)) {
                ToolEthernetDetails tei = (ToolEthernetDetails)cToolObjectDetails;
                int deviceRev = BAD_VALUE;
                try{
                    deviceRev = Integer.parseInt(tei.cRev, 16);
                }
                catch(Exception ex){
                    deviceRev = BAD_VALUE;
                }
                return(deviceRev);
            }
        }
        return(BAD_VALUE);
    }
    
    /**
     * Four-digit upper-case hex for USB, stored text for Ethernet, "XXXX" otherwise.
     */
    public String getUSBDeviceRevString(){
        if((cToolType == TOOL_TYPE_USB) && (cToolObjectDetails instanceof ToolUSBDetails)) {
            ToolUSBDetails tui = (ToolUSBDetails)cToolObjectDetails;
            return String.format("%04X", tui.cDeviceDescriptor.wDeviceRev);
        }
        else {
            if((cToolType == TOOL_TYPE_ETHERNET) && (cToolObjectDetails instanceof ToolEthernetDetails)) {
                ToolEthernetDetails tei = (ToolEthernetDetails)cToolObjectDetails;
                return(tei.cRev);
            }
        }
        return(BAD_STRING);
    }
    
    // Get Stuff for Ethernet Attached Tools
    /**
     * Function <code>getIPAddressString</code> returns a string that is the Ethernet Attached Tool's IP address, if it
     * is an Ethernet attached tool.<br>
     * Please understand that this IP address can also be a name (tool01.example), so it should not be taken to
     * mean that you will be able to extrapolate from this piece of information alone.
     * 
     * @return A string that is the IP address for the Ethernet attached tool<br>
     *         null if the Tool in question is not an Ethernet attached tool.
     */
    public String getIPAddressString(){
        // Only Ethernet Tools have an address; every other type, including USB, gets null.
        if((cToolType == TOOL_TYPE_ETHERNET) && (cToolObjectDetails instanceof ToolEthernetDetails)) {
            ToolEthernetDetails tui = (ToolEthernetDetails)cToolObjectDetails;
            return(tui.cIPAddress);
        }
        return(null);
    }
    
}
