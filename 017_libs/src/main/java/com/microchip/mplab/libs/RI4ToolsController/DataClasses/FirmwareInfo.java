/*
 * Collects what a connected tool reports about itself: boot-mode state, version descriptors for
 * its boot, application, FPGA, USB-controller and script images, device ids and serial numbers, a
 * MAC address, the BLE module version, power and current-delivery status, and capability flags.
 * Each value is written through its setter and read back through its getter. Only the BLE version
 * text is changed on the way in. Unset ints default to 0 except PCB_ID, flags to false, and the
 * image and coprocessor ids to Optional.empty().
 */
package com.microchip.mplab.libs.RI4ToolsController.DataClasses;

import java.util.List;
import java.util.Optional;

public class FirmwareInfo
{
    /**
     * setBleSwVersion swaps this reported value for the message below, so the stored text tells
     * the user the query returned no real version.
     */
    private static final String BLE_MODULE_TOOL_BOGUS_SOFTWARE_VERSION="0.00";
    private static final String BLE_MODULE_TOOL_UNABLE_TO_REPORT_ACTUAL_SOFTWARE_VERSION="Query failed (ensure 'Bluetooth Setting' is 'On')";
    private boolean boot;
    private VersionDesc bootVer;
    private VersionDesc apVer;
    private VersionDesc fpgaVer;
    private VersionDesc ezUsbFx3Version;
    private VersionDesc scriptVer;
    /**
     * Starts as an empty array rather than null; setMacAddress stores the caller's array and
     * getMacAddress returns that same array.
     */
    private byte[] macAddress = new byte[0];
    private int devID;
    private int devID1;
    private int devSN0;
    private int devSN1;
    private String serialNumber;
    private String BleSwVer;
    private String appCommitID;
    private String scriptCommitID;
    /**
     * Holds Integer.MIN_VALUE until setPCB_ID is called, so that value marks a board id that was
     * never set.
     */
    private int PCB_ID=Integer.MIN_VALUE;
    private boolean ptgModeEnabled;
    private boolean kitDetectionConfigAreaReadsAreSupported;
    private boolean firmwareSupportsUpdatingBootloader=false;
    private boolean firmwareSupportsAvrDevices=false;

    public enum CurrentDeliveryCapability
    {
        NONE,
        SUPPLIES_0_5, //500mA
        SUPPLIES_1_5, //1.5A
        SUPPLIES_3_0,
    }

    /**
     * These status flags are public fields, read and written directly without accessors, and all
     * start false.
     */
    public boolean UsbFaultDetected=false; 

    public boolean UsbConnectionDetected=false;

    public boolean PoePowerDetected=false; 

    public boolean PoeATFlagDetected=false;

    private CurrentDeliveryCapability currentDeliveryCapability=CurrentDeliveryCapability.NONE;

    public void setCurrentDeliveryCapability(CurrentDeliveryCapability currentDeliveryCapability) { this.currentDeliveryCapability = currentDeliveryCapability; }

    public CurrentDeliveryCapability getCurrentDeliveryCapability() { return currentDeliveryCapability; }

    /**
     * Empty until setImageID runs; the byte overload wraps the value, and the Optional overload
     * lets a caller store Optional.empty() again.
     */
    private Optional<Byte> imageID=Optional.empty();

    private Optional<List<Byte>> coprocessorIDs=Optional.empty();

    public Optional<List<Byte>> getCoprocessorIDs() { return coprocessorIDs; }

    /**
     * Optional.of throws NullPointerException on a null list; to clear the value, pass
     * Optional.empty() to the other overload.
     */
    public void setCoprocessorIDs(List<Byte> coprocessorIDs) { setCoprocessorIDs(Optional.of(coprocessorIDs)); }

    public void setCoprocessorIDs(Optional<List<Byte>> coprocessorIDs) {this.coprocessorIDs=coprocessorIDs; }

    public Optional<Byte> getImageID() { return imageID; }

    public void setImageID(byte ID) {setImageID(Optional.of(ID)); }

    public void setImageID(Optional<Byte> ID) { imageID=ID;}

    public int getPCB_ID() { return PCB_ID; }

    public void setPCB_ID(int PCB_ID) { this.PCB_ID = PCB_ID; }

    public boolean getBoot() { return boot; }

    public void setBoot(boolean isBoot) { boot = isBoot; }

    public VersionDesc getBootVersion() { return bootVer; }

    public VersionDesc getApVersion() { return apVer; }

    public VersionDesc getFpgaVersion() { return fpgaVer; }

    public VersionDesc getEzUsbFx3Version() { return ezUsbFx3Version; }

    /**
     * These four setters store a clone, so a null argument throws NullPointerException and later
     * changes to the caller's VersionDesc are not seen here.
     */
    public void setBootVersion(VersionDesc Ver) { bootVer = Ver.Clone(); }

    public void setApVersion(VersionDesc Ver) { apVer = Ver.Clone(); }

    public void setFpgaVersion(VersionDesc Ver) { fpgaVer = Ver.Clone(); }

    public void setEzUsbFx3Version(VersionDesc Ver) { ezUsbFx3Version = Ver.Clone(); }

    public byte[] getMacAddress() { return macAddress; }

    public void setMacAddress(byte[] macAddress) { this.macAddress = macAddress; }

    public int getDevID() { return devID; }

    public void setDevID(int devID) { this.devID = devID; }

    public int getDevID1() { return devID1; }

    public void setDevID1(int devID1) { this.devID1 = devID1; }

    public int getDevSN0() { return devSN0; }

    public void setDevSN0(int devSN0) { this.devSN0 = devSN0; }

    public int getDevSN1() { return devSN1; }

    public void setDevSN1(int devSN1) { this.devSN1 = devSN1; }

    public String getSerialNumber() { return serialNumber; }

    public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }

    public String getBleSwVersion() { return BleSwVer; }

    /**
     * Only the exact text "0.00" is replaced; any other value, null included, is stored unchanged,
     * since equals is called on the constant.
     */
    public void setBleSwVersion(String BleSV) 
    { 
        if ( BLE_MODULE_TOOL_BOGUS_SOFTWARE_VERSION.equals(BleSV) )
        {
            BleSV=BLE_MODULE_TOOL_UNABLE_TO_REPORT_ACTUAL_SOFTWARE_VERSION;
        }

        BleSwVer=BleSV;
    }

    @Deprecated
    public String getAppCommitID() { return appCommitID; }

    @Deprecated
    public void setAppCommitID(String appCommitID) { this.appCommitID = appCommitID; }

    public VersionDesc getScriptVer() {return scriptVer;}

    /**
     * Stores the given VersionDesc reference as is, unlike the four setters above, which clone.
     */
    public void setScriptVer(VersionDesc scriptVer) {this.scriptVer = scriptVer;}

    public String getScriptCommitID() {return scriptCommitID;}

    public void setScriptCommitID(String scriptCommitID) {this.scriptCommitID = scriptCommitID;}

    public boolean programmerToGoModeIsEnabled() { return ptgModeEnabled; }

    public void setProgrammerToGoMode(boolean enabled) { ptgModeEnabled=enabled; }

    public boolean commandGetConfigAreaIsSupported() { return kitDetectionConfigAreaReadsAreSupported; }

    public void setCommandGetConfigAreaIsSupported(boolean supported) { kitDetectionConfigAreaReadsAreSupported=supported; }

    public boolean isUpdatingBootloaderSupported() { return firmwareSupportsUpdatingBootloader; }

    public void setUpdatingBootloaderSupported(boolean supported) { firmwareSupportsUpdatingBootloader=supported; }

    public boolean hasAvrDeviceSupport() { return firmwareSupportsAvrDevices; }

    public void setHasAvrDeviceSupport(boolean supported) { firmwareSupportsAvrDevices=supported; }
}
