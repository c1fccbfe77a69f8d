package com.microchip.mplab.comm;

import com.microchip.mplab.util.observers.Subject;

import java.util.ArrayList;
import java.util.Map;

/**
 * <p>A Generic Service Provider Interface</p>
 * This interface defines all the functions used for Communication between
 * GUI components (MPLABCommTool) and the underlying hardware.  In addition to the
 * basic read/write calls for endpoint access, it also defines device discovery
 * and device sharing.
 * <p>
 * More specific or optional calls are found in the optional varied MPLABCommProviderInterface#[N] interfaces.
 * <p>
 */
public interface MPLABCommProviderInterface extends Subject {

    /**
     * Selector value for cancelDeviceDiscovery to stop a network scan.
     */
    public final static int CANCEL_DEVICE_DISCOVERY_NETWORK = 0x00;

    /**
     * <p>Queries the list of currently attached hardware devices, matching the input parameters.
     * The parameters are used to filter the returned list of tools.
     * </p>
     * These are current list of attached tools.
     * <p>
     * <p>
     * The resulting list is not persistent.  Each call to this method causes the
     * provider to scan all interfaces and then return the list of devices
     * found on those interfaces.  The returned list is not stored.</p>
     *
     * @param VID Vendor ID to be searched
     * @param PID Product ID to be searched
     * @param UUID The identifier unique to the vendor/product family.
     * @param family The family of the hardware.
     * @return map of tool index to serial number of matches.
     */
    public Map<Integer, String> GetCurrentToolList(String VID, String PID, String UUID, String family);

    /**
     * <p>
     * <p>Queries the list of currently attached hardware devices, matching the
     * input parameters.</p>
     *
     * <p>
     * <p>The resulting list is not persistent.  Each call to this method causes the
     * provider to scan all interfaces and then return the list of devices
     * found on those interfaces.  The returned list is not stored.</p>
     *
     * @param vid The vendor ID to be searched.
     * @param pid The product ID to be searched.
     * @param UUID The identifier unique to the VID/PID number
     * @param family The family of the hardware
     *
     * @return map of matches.
     */
    public Map<Integer, String> GetCurrentToolMap(String vid, String pid, String UUID, String family);

    /**
     * <p>Queries the list of currently attached hardware devices.</p>
     *
     *
     * <p>The resulting list is not persistent.  Each call to this method causes the
     * service provider to scan all interfaces and then return the list of devices
     * found on those interfaces.  The returned list is not stored.</p>
     *
     * @return map of tool index to serial number.
     */
    public Map<Integer, String> GetCurrentToolList();

    /**
     * <p>Queries the list of currently attached hardware devices.</p>
     *
     *
     * <p>The resulting list is not persistent.  Each call to this method causes the
     * service provider to scan all interfaces and then return the list of devices
     * found on those interfaces.  The returned list is not stored.</p>
     *
     * @return map of the attached tools.
     */
    public Map<Integer, String> GetCurrentToolMap();

    /**
     * <p>Queries the list of attaching/attached hardware devices during load.</p>
     *
     *
     * <p>The resulting list is not persistent.  Results are only valid
     * during the load of the service providers.</p>
     *
     * @return map of provider name to enumeration time.
     */
    public Map<String, Integer> GetProviderLoadResults();

    /**
     * Get the tool index for the selected serial number.
     *
     * @param listHandle the list handle (key) for the device list.
     *
     * @param SerialNumber the serial number to be examined.
     *
     * @return the tool index or an error (as negative).
     */
    public int GetToolIndex(int listHandle, String SerialNumber);

    /**
     * Get the tool index for the  event.
     *
     *
     * @param MPLABCommEvent the event to be examined.
     *
     * @return the tool index or an error (as negative).
     */
    public int GetToolIndex(MPLABCommEvent MPLABCommEvent);

    /**
     * Get the serial number for the tool index.
     *
     * @param ProtocolIndex the protocol index.
     * @return the serial number or an error.
     */
    public String GetSerialNumber(int ProtocolIndex);

    /**
     * Get the state of the tool
     *
     * @param listHandle
     * @param ProtocolIndex
     * @return the state of tool as an Int;
     */
    public int GetToolState(int listHandle, int ProtocolIndex);

    /**
     * Get the friendly name for the tool.
     *
     * @param ProtocolIndex the protocol index.
     * @return the friendly name.
     */
    public String GetFriendlyName(int ProtocolIndex);

    /**
     * Set the friendly name for the tool.
     *
     * @param ProtocolIndex the protocol index.
     * @param friendlyName the friendly name.
     * @return a status code.
     */
    public int SetFriendlyName(int ProtocolIndex, String friendlyName);

    /**
     * Dynamically gets an instance of a MPLABCommTool Object.
     * <p><b>Notes</b>: If this call succeeds, it must be paired
     * with a corresponding ReleaseTool call.
     *
     * @param ProtocolIndex the Index of the the "Tool" that should be returned.
     * @return the Tool
     */
    public MPLABCommTool GetTool(int ProtocolIndex);

    /**
     * Dynamically gets an instance of a MPLABCommTool Object.
     * <p><b>Notes</b>: If this call succeeds, it must be paired
     * with a corresponding ReleaseTool call.
     *
     * @param ProtocolIndex the Index of the the "Tool" that should be returned.
     * @param blockMode whether the calling thread should (if true) block for the tool to be
     *                  not-BUSY before connecting; (if false) an error is returned immediately.
     * @return the Tool
     */
    public MPLABCommTool GetTool(int ProtocolIndex, boolean blockMode);

    /**
     * Dynamically release the instance of a MPLABCommTool Object.
     *
     * @param ProtocolIndex the Index of the the "Tool" that should be returned.
     * @param Tool the Tool that is to be released.
     * @return a status code.
     */
    public int ReleaseTool(int ProtocolIndex, MPLABCommTool Tool);

    /**
     * Analyzes the state of the Tool Indicated by ProtocolIndex.
     *
     * @param ProtocolIndex The tool index of the tool whose state should be
     * checked.
     * @param MPLABCommEvent the event that may have effected this tool.
     * @return true if this Protocol had an action taken.
     */
    public boolean IsTool(int ProtocolIndex, MPLABCommEvent MPLABCommEvent);

    /**
     * Dynamically gets an the underlying Tool with which communication can occur.
     *
     * @param ProtocolIndex the Index of the the "Tool" that should be returned.
     * @return the Tool.
     */
    public Object GetAbstractTool(int ProtocolIndex);

    /**
     * Releases a tool obtained by GetAbstractTool.
     *
     * @param ProtocolIndex the Index of the the "Tool" that is to be returned.
     *
     * @return a return code.
     */
    public int ReleaseAbstractTool(int ProtocolIndex, Object abstractProtocolObject);

    /**
     * Request re-scan of all network tools by the service provider.
     */
    public int rescanNetwork();

    /**
     * Request re-scan of all network tools by the service provider
     * and returns the list again (convenience)
     */
    public Map<Integer, String> rescanNetworkAndGetToolList(String filter);

    /**
     * Pairs with setEthernetTTCDescriptor for the same ProtocolIndex.
     */
    public MPLABCommEthernetTTCDescriptor getEthernetTTCDescriptor(int ProtocolIndex);

    public int setEthernetTTCDescriptor(int ProtocolIndex, MPLABCommEthernetTTCDescriptor ttcDescriptor);

    /**
     * Remove all network tools by the service provider from the user provided IP list.
     */
    default public int removeAllUserSpecifiedNetworkToolIPs() {
        // Default -120 marks the operation as unsupported; providers override to enable it.
        return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
    }

    /**
     * Remove one specific network tool by the service provider from the user provided IP list
     */
    default public int removeUserSpecifiedNetworkToolIP(String inputValue) {
        return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
    }

    /**
     * Add a user provided IP to the network scan list
     */
    default public int addUserSpecifiedNetworkToolIP(String inputValue) {
        return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
    }

    /**
     * Returns the current list of user provided ethernet network tools IPs.
     */
    default public ArrayList<String> getUserSpecifiedNetworkToolsIPList() {
        // Default returns a new empty list on each call, so changes by the caller are not kept.
        return new ArrayList<>();
    }

    /*
     * Cancel any on-going device discovery process.
     */
    default public int cancelDeviceDiscovery(int THS) {
        // Default -120 means the provider cannot cancel discovery.
        return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
    }

    /**
     * Returns the current map of transport controllers containing the current state of all
     * tools.
     *
     * @return the transport control map
     */
    default public Map<String, TransportControl> getTransportControlMap() {
        // Default null means the provider keeps no transport map, so callers must check for null.
        return null;
    }

    /**
     *
     * Returns true if the transport control map already contains the passed in
     * serial number.
     *
     * @param serialNumber
     * @return true if the map contains the specified Serial Number,
     * otherwise, false
     */
    default public boolean doesTransportControlMapContainUnit(String serialNumber) {
        // Default false matches the null map above.
        return false;
    }

    /**
     * Returns true if the current tool list already contains the passed in
     * serial number and the specified tool type is part of the list.
     *
     * @param serialNumber
     * @param forCreatedToolType
     * @return true if the tool list contains the specified Serial Number,
     * otherwise, false
     */
    default public boolean doesToolListContainUnit(String serialNumber, int forCreatedToolType) {
        return false;
    }

    /**
     * Default null means no entry was created.
     */
    default public TransportControl createAndAddNewTransportControlEntry(MPLABCommTool tool) {
        return null;
    }

    default public TransportControl createAndAddNewTransportControlEntry(int serviceProviderType) {
        return null;
    }

    default public TransportControl getExistingTransportControlEntry(String serialNumber) {
        return null;
    }

    default public int updateExistingTransportControlEntry(TransportControl transportControlEntry) {
        // Default -120 means updating is unsupported.
        return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
    }

    /**
     * Debugging interface.
     *
     * @return an Object that is debugger specific
     */
    default public Object debugObject(Object io_arg1, Object io_arg2, Object io_arg3) {
        return null;
    }
    
}
