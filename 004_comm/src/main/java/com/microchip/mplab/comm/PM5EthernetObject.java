/*
 * Wraps a discovered Ethernet unit as an EthernetObject. It copies the unit's address and
 * descriptors and builds a tagged description string in the same ":=" layout used for USB tools.
 */
package com.microchip.mplab.comm;

class PM5EthernetObject extends EthernetObject {
    
    private String cIPAddress;
    private String cDescriptionString;
    private boolean cPresent;
    private boolean cOpened;
    private byte[] cDeviceDescriptor;
    private byte[] cConfigurationDescriptor;
    
    PM5EthernetObject(MPLABCommPM5EthernetMDNSUnit unit) {
        super(unit);
        
        this.cIPAddress = unit.cIPAddress;
        // :=MPLABComm-USB:=<vid>%04X:=<pid>%04X:=<rev>%04X:=<man>%s:=<prod>%s:=<sn>%s:=<drv>%c:=<xpt>%c:=end";
        // where drv = service provider char
        // xpt = transport protocol taken from MCPCOM_SINGLE_*_CONNECTION
        String s = ":=MPLABComm-Ethernet:=<vid>" + unit.cVID +
                ":=<pid>" + unit.cPID +
                ":=<rev>" + unit.cRev +
                ":=<man>" + unit.cManufacturer +
                ":=<prod>" + unit.cProduct +
                ":=<sn>" + unit.cSerialNumber +
                ":=<drv>x" +
                ":=<xpt>e"+
                ":=<ipa>" + unit.cIPAddress +
                ":=<mode>" + unit.cConfiguredMode +
                ":=end";
        // The string has fixed "x" and "e" values for drv and xpt, and adds ipa and mode fields
        // after the USB-style fields.
        this.cDescriptionString = s;
        // A new object starts present but not opened.
        this.cPresent = true;
        this.cOpened = false;
        // The descriptor arrays are the unit's own references and are not copied.
        this.cDeviceDescriptor = unit.cDeviceDescriptor;
        this.cConfigurationDescriptor = unit.cConfigurationDescriptor;
    }
}
