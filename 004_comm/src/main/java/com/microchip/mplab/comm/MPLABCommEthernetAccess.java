package com.microchip.mplab.comm;

import com.microchip.mplab.comm.mdns.Gen4mDNSDiscoverer;
import com.microchip.mplab.comm.mdns.MDNSQuery;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Driver-side access to tools reached over the network. Device lists are maps keyed by list
 * handle, each holding device index to EthernetObject. Error results are negative codes and
 * success is 0 or a handle.
 */
public class MPLABCommEthernetAccess {
    /**
     * -1 means no session; initializeSession sets it to 0, the only session ID ever handed out.
     */
    int cSessionID = -1; // session not allocated

    public static final int PORT_MAPPING_PIC = 1;
    public static final int PORT_MAPPING_AVR = 2;

    public static final int PORT_MAPPING_UNKNOWN = 0;
    public static final int PORT_MAPPING_ERROR = -1;

    int cDeviceListCount = 0; // count of list of devices

    static final int NETWORK_TIMEOUT = 2000; //milliseconds

    Map<Integer, Map<Integer, EthernetObject>> cListDeviceMap = new HashMap<>();

    private final AtomicBoolean cFreeToUse = new AtomicBoolean(true);

    private final AtomicBoolean cCancelDeviceDiscovery = new AtomicBoolean(false);

    private MDNSQuery mdnsH;

    /**
     * Read once per instance from a JVM system property; when true, no session can be started and
     * network scans return an empty map.
     */
    private final boolean disablemDNSDiscovery = Boolean.getBoolean("com.microchip.mplab.comm.mdns.disable");

    public int initializeSession() {
        if (disablemDNSDiscovery) {
            return -175;
        }
        if (cSessionID != -1) {
            return cSessionID;
        }
        String queryStr = "_gen4._tcp.local";
        // The handler below is used only when background discovery is turned off by property;
        // otherwise the background discoverer is used.
        if (Boolean.getBoolean("com.microchip.mplab.comm.mdns.background.disable")) {
            mdnsH = new MPLABCommEthernetMDNSHandler(this, queryStr, NETWORK_TIMEOUT);
        } else {
            mdnsH = new Gen4mDNSDiscoverer();
        }

        // A second call while a session is open returns that session and keeps its started handler.
        if (cSessionID == -1) {//new session not started yet
            cSessionID = 0;

            // start mDNS discovery in a separate daemon thread
            Thread mdnsInit = new Thread(() -> {
                try {
                    mdnsH.start();
                } catch (IOException ex) {
                    //nop
                }
            }, "MPLAB-mDNS-Init");
            // Daemon so a discovery start still running cannot keep the JVM alive at exit.
            mdnsInit.setDaemon(true);
            mdnsInit.start();
        }
        return cSessionID;
    }

    /**
     * Release a session created into the MPLABCOMM driver
     *
     * @param sessionID : input session ID to release
     * @return session ID released or an error code in case of errors
     */
    public int releaseSession(int sessionID) {
        int result = 0;

        // Only the current open session can be released; any other ID, or no open session, gives
        // -116.
        if ((cSessionID >= 0) && (sessionID == cSessionID)) {
            // do whatever needed in the background to release the session
            try {
                mdnsH.stop();
                result = cSessionID;
                // The session is marked free only after stop succeeds; on an IOException it stays
                // open and -170 is returned.
                cSessionID = -1;
            } catch (IOException ex) {
                result = -170;
            }
        } else {
            result = -116;
        }
        return result;
    }


    /**
     * set cancel ethernet network scan flag
     *
     */
    public void setCancelNetworkScan() {
        cCancelDeviceDiscovery.set(true);
    }

    /**
     * clear cancel ethernet network scan flag
     *
     */
    public void clearCancelNetworkScan() {
        cCancelDeviceDiscovery.set(false);
    }

    /**
     * get cancel value
     *
     * @return value of cancel
     */
    public boolean getCancelNetworkScan() {
        return cCancelDeviceDiscovery.get();
    }

    /**
     * Creates the list of ethernet devices discovered on the network, plus
     * the selected IPs that answer
     *
     * @param sessionID : valid open and started session ID
     * @param ipsSelected - list of selected ips
     * @return List ID of the new list filled with compatible devices present,
     * or relevant error.
     */
    public synchronized int createDeviceList(int sessionID, ArrayList<String> ipsSelected) {
        int listHandle = -116;
        if (sessionID != cSessionID) {
            return listHandle;
        }

        // All previous lists are dropped, so any handle given out earlier stops working; the new
        // list always gets handle 0.
        cListDeviceMap.clear();

        listHandle = 0;

        cListDeviceMap.put(listHandle, createEthernetObjectMap(ipsSelected));

        return listHandle;
    }

    /**
     * Updates the list of ethernet devices by scanning the network again
     *
     * @param listHandle : List ID of the new list filled with compatible
     * devices present, or relevant error.
     * @return 0 if great, or relevant error.
     */
    public synchronized int updateDeviceList(int listHandle) {
        int result = 0;

        // An unknown handle gives a null map here and the rebuild below throws a
        // NullPointerException.
        Map<Integer, EthernetObject> eoMapExisting = cListDeviceMap.get(listHandle);
        // The rescan runs before the flag is taken, so readers are blocked only for the map swap
        // and not for the network scan.
        Map<Integer, EthernetObject> eoMap = createEthernetObjectMap( eoMapExisting);

        // Spin until this thread owns the cFreeToUse flag; it is always set back to true once the
        // swap is done.
        while (!cFreeToUse.compareAndSet(true, false)) {
            Thread.yield();
        }

        cListDeviceMap.put(listHandle, eoMap); // Replace existing list with new list

        cFreeToUse.set(true);

        return result;
    }

    /**
     * Destroy the previously existing devices list
     *
     * @param listHandle : List ID of the previously generated list filled with
     * compatible devices present
     * @return 0 if great, or relevant error.
     */
    public synchronized int releaseDeviceList(int listHandle) {
        int result = -141;
        if (cListDeviceMap.containsKey(listHandle)) {
            cListDeviceMap.remove(listHandle);
            result = 0;
        }
        return result;
    }

    /**
     * get all device keys present in device list
     *
     * @param listHandle - handle of device list
     * @return - set of device keys
     */
    public synchronized Set<Integer> getDeviceListKeys(int listHandle) {
        // Returns the live key set of the stored map, not a copy; an unknown handle throws a
        // NullPointerException.
        return cListDeviceMap.get(listHandle).keySet();
    }

    /**
     * Get list of devices (in the list ID) device descriptions strings.
     *
     * @param listHandle : List ID of the new list filled with compatible
     * devices present, or relevant error.
     * @return array of device description strings, or null if error
     */
    public synchronized String[] getDeviceDescriptionList(int listHandle) {
        // Holds the cFreeToUse flag while reading, so the list cannot be swapped half way; every
        // return path below sets it back to true.
        while (!cFreeToUse.compareAndSet(true, false)) {
            Thread.yield();
        }
        int count = getDeviceListCount(listHandle);
        if (count < 0) {
            cFreeToUse.set(true);
            return null;
        }

        Map<Integer, EthernetObject> eoMap = cListDeviceMap.get(listHandle);
        String[] deviceList = new String[count];
        int i = 0;
        // Each entry is "1" or "0" for present, followed by the description, e.g. a present device
        // with description D gives "1D". Order follows HashMap key iteration.
        for (int k : eoMap.keySet()) {
            deviceList[i] = eoMap.get(k).getPresent() ? "1" : "0";
            deviceList[i] += eoMap.get(k).getDescription();
            i++;
        }

        cFreeToUse.set(true);
        return deviceList;
    }

    /**
     * Get the number of devices in the list Description
     *
     * @param listHandle : List ID of the new list filled with compatible
     * devices present, or relevant error.
     * @return count of elements in the devices list, or an error code
     * (list ID input error)
     */
    public synchronized int getDeviceListCount(int listHandle) {
        int result = -141;
        if (cListDeviceMap.containsKey(listHandle)) {
            Map<Integer, EthernetObject> eoMap = cListDeviceMap.get(listHandle);
            result = eoMap.size();
        }
        return result;
    }

    /**
     * Open the device at the input index in the list the device description
     *
     * @param listHandle : List ID of the new list filled with compatible
     * devices present, or relevant error.
     * @param deviceIndex : index of the device in the devices list to open
     * @return 0 if great, or relevant error.
     */
    public synchronized int openDevice(int listHandle, int deviceIndex) {
        // -103 means the list handle is unknown and -114 means the device index is unknown in a
        // known list.
        int result = -103;
        if (cListDeviceMap.containsKey(listHandle)) {
            result = -114;
            Map<Integer, EthernetObject> devList = cListDeviceMap.get(listHandle);
            if (devList.containsKey(deviceIndex)) {
                EthernetObject eObj = devList.get(deviceIndex);
                result = eObj.openAllPorts();
            }
        }
        return result;
    }

    /**
     * Close the device at the input index in the list the device description
     *
     * @param listHandle : List ID of the new list filled with compatible
     * devices present, or relevant error.
     * @param deviceIndex : index of the device in the devices list to close
     * @return 0 if great, or relevant error.
     */
    public synchronized int closeDevice(int listHandle, int deviceIndex) {
        int result = -103;
        if (cListDeviceMap.containsKey(listHandle)) {
            result = -114;
            Map<Integer, EthernetObject> devList = cListDeviceMap.get(listHandle);
            if (devList.containsKey(deviceIndex)) {
                EthernetObject eObj = devList.get(deviceIndex);
                 result = eObj.closeAllPorts();
            }
        }
        return result;
    }

    /**
     * Reset is not supported for ethernet devices.
     *
     * @param listHandle : List ID of the new list filled with compatible
     * devices present, or relevant error.
     * @param deviceIndex : index of the device in the devices list to reset
     * @return always an error code
     */
    public synchronized int resetDevice(int listHandle, int deviceIndex) {
        return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
    }

    /**
     * Checks if the device at a certain index of the devices list still
     * connected or not to the host.
     *
     * @param listHandle : List ID of the new list filled with compatible
     * devices present, or relevant error.
     * @param deviceIndex : index of the device in the devices list to open
     * @return always 1 for ethernet devices
     */
    public synchronized int monitorDevice(int listHandle, int deviceIndex) {
        return 1;
    }

    /**
     * Send the required data to the device.
     *
     * Warning !! Care must be taken to verify the required device pipe and
     * direction before sending data and reading data.
     *
     * @param listHandle : List ID of the new list filled with compatible
     * devices present, or relevant error.
     * @param deviceIndex : index of the device in the devices list to open
     * @param endpointNumber
     * @param byteCount : number of bytes to send
     * @param timeout
     * @param data : the array of bytes to send to the device
     * @return result of the port write, or relevant error.
     */
    public int writePipe(int listHandle, int deviceIndex, int endpointNumber, int byteCount, int timeout, byte[] data) {
        // No checks here: an unknown handle or index throws a NullPointerException, and these
        // unsynchronized calls can run while a list is being replaced.
        EthernetObject eObj = cListDeviceMap.get(listHandle).get(deviceIndex);
        return eObj.writePort( endpointNumber, byteCount, timeout, data );
    }

    /**
     * Reads the data sent by the device to the host.
     *
     * Warning !! Care must be taken to verify the required device pipe and
     * direction before sending data and reading data.
     *
     * @param listHandle : List ID of the new list filled with compatible
     * devices present, or relevant error.
     * @param deviceIndex : index of the device in the devices list to open
     * @param endpointNumber
     * @param byteCount : the number of bytes to be read
     * @param timeout : the delay (in milliseconds) that the driver wait at most
     * to get the requested number of bytes before returning an error
     * @param dataReceived : the array of bytes that will be read from the
     * tool
     * @return result of the port read
     */
    public int readPipe(int listHandle, int deviceIndex, int endpointNumber, int byteCount, int timeout, byte[] dataReceived) {
        EthernetObject eObj = cListDeviceMap.get(listHandle).get(deviceIndex);
        // Bit 7 is set to mark the IN direction, e.g. endpoint 3 becomes 0x83; writePipe passes
        // the endpoint number unchanged.
        return eObj.readPort((0x80 | endpointNumber), byteCount, timeout, dataReceived );
    }

    /**
     * Restart is not supported for ethernet devices.
     *
     * @param listHandle : List ID of the new list filled with compatible
     * devices present, or relevant error.
     * @param deviceIndex : index of the device in the devices list to restart
     * @return always an error code
     */
    public int restartDevice(int listHandle, int deviceIndex) {
        return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
    }

    /**
     * Cancelling pipe transfers is not supported for ethernet devices.
     *
     * @param listHandle : List ID of the new list filled with compatible
     * devices present, or relevant error.
     * @param deviceIndex : index of the device in the devices list to cancel
     * @param endpointAddress the pipe for which transfers should be cancelled.
     * @return always an error code
     */
    public int cancelPipeTransfer(int listHandle, int deviceIndex, int endpointAddress) {
        return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
    }

    /**
     * Get the serial number string of the device.
     *
     * @param listHandle : List ID of the new list filled with compatible
     * devices present, or relevant error.
     * @param deviceIndex : index of the device in the devices list to interact
     * with
     * @return serial number string of the device, or null if not found
     */
    public String getSerialNumberString(int listHandle, int deviceIndex) {
        String s = null;
        if (cListDeviceMap.containsKey(listHandle)) {
            Map<Integer, EthernetObject> devList = cListDeviceMap.get(listHandle);
            if (devList.containsKey(deviceIndex)) {
                EthernetObject eObj = devList.get(deviceIndex);
                s = eObj.getSerialNumberFromDescription();
            }
        }
        return s;
    }

    /**
     * Get the manufacturer string of the device.
     *
     * @param listHandle : List ID of the new list filled with compatible
     * devices present, or relevant error.
     * @param deviceIndex : index of the device in the devices list to interact
     * with
     * @return manufacturer string of the device, or null if not found
     */
    public String getManufacturerString(int listHandle, int deviceIndex) {
        String s = null;
        if (cListDeviceMap.containsKey(listHandle)) {
            Map<Integer, EthernetObject> devList = cListDeviceMap.get(listHandle);
            if (devList.containsKey(deviceIndex)) {
                EthernetObject eObj = devList.get(deviceIndex);
                s = eObj.getManufacturerFromDescription();
            }
        }
        return s;
    }

    /**
     * Get the product string of the device.
     *
     * @param listHandle : List ID of the new list filled with compatible
     * devices present, or relevant error.
     * @param deviceIndex : index of the device in the devices list to interact
     * with
     * @return product string of the device, or null if not found
     */
    public String getProductString(int listHandle, int deviceIndex) {
        String s = null;
        if (cListDeviceMap.containsKey(listHandle)) {
            Map<Integer, EthernetObject> devList = cListDeviceMap.get(listHandle);
            if (devList.containsKey(deviceIndex)) {
                EthernetObject eObj = devList.get(deviceIndex);
                s = eObj.getProductFromDescription();
            }
        }
        return s;
    }

    /**
     * Get the device descriptor associated to the device. If the device has no
     * valid descriptor, one is built from the VID, PID and revision found in
     * the device description.
     *
     * @param listHandle : List ID of the new list filled with compatible
     * devices present, or relevant error.
     * @param deviceIndex : index of the device in the devices list to interact
     * with
     * @param inDeviceDescriptorBuffer - output byte array
     * @return 0 if great, or relevant error.
     */
    public int getDeviceDescriptor(int listHandle, int deviceIndex, byte[] inDeviceDescriptorBuffer) {
        int result = -175;
        // The handle is not checked; an unknown handle throws a NullPointerException, unlike the
        // -175 returned for an unknown index.
        Map<Integer, EthernetObject> devList = cListDeviceMap.get(listHandle);
        if( !devList.containsKey(deviceIndex) ) {
            return result;
        }

        EthernetObject eObj = devList.get(deviceIndex);
        byte [] dd = eObj.getDeviceDescriptor();
        // A stored descriptor is used only if its first byte is 0x12 (its length, 18 bytes);
        // otherwise an 18-byte descriptor is built from the description fields and the caller's
        // buffer must hold at least 18 bytes.
        if( dd[0] != 0x12 ) {
            String rev = eObj.getRevFromDescription();
            String vid = eObj.getVIDFromDescription().toUpperCase();
            String pid = eObj.getPIDFromDescription().toUpperCase();

            // These defaults stay only if the first parse fails; a later failure keeps the values
            // already parsed, e.g. bad PID text leaves PID 0xFFFF.
            int revv = 0;
            int vidv = 0;
            int pidv = 0xFFFF;
            try {
                revv = Integer.parseInt(rev,16);
                vidv = Integer.parseInt( vid,16);
                pidv = Integer.parseInt( pid,16);
            } catch(NumberFormatException e) {
                //nop
            }

            inDeviceDescriptorBuffer[0] = 0x12;
            inDeviceDescriptorBuffer[1] = 1;
            inDeviceDescriptorBuffer[2] = 0;
            inDeviceDescriptorBuffer[3] = 2;
            inDeviceDescriptorBuffer[4] = 0;
            inDeviceDescriptorBuffer[5] = 0;
            inDeviceDescriptorBuffer[6] = 0;
            inDeviceDescriptorBuffer[7] = 64;

            // Multi-byte fields are written low byte first, e.g. VID 0x04D8 gives byte 8 = 0xD8
            // and byte 9 = 0x04.
            inDeviceDescriptorBuffer[8] = (byte)(vidv & 0xFF);
            inDeviceDescriptorBuffer[9] = (byte)((vidv >> 8) & 0xFF);
            inDeviceDescriptorBuffer[10] = (byte)(pidv & 0xFF);
            inDeviceDescriptorBuffer[11] = (byte)((pidv >> 8) & 0xFF);
            inDeviceDescriptorBuffer[12] = (byte)(revv & 0xFF);
            inDeviceDescriptorBuffer[13] = (byte)((revv >> 8) & 0xFF);

            inDeviceDescriptorBuffer[14] = 1;
            inDeviceDescriptorBuffer[15] = 2;
            inDeviceDescriptorBuffer[16] = 3;
            inDeviceDescriptorBuffer[17] = 1;
        } else {
           System.arraycopy(dd, 0, inDeviceDescriptorBuffer, 0, 18 );
        }
        return 0;
    }

    /**
     * Endpoint descriptors are not supported for ethernet devices.
     *
     * @param listHandle : List ID of the new list filled with compatible
     * devices present, or relevant error.
     * @param deviceIndex : index of the device in the devices list to interact
     * with
     * @param endpointAddress
     * @param inEndpointDescriptorBuffer - output byte array
     * @return always an error code
     */
    public int getEndpointDescriptor(int listHandle, int deviceIndex, int endpointAddress, byte[] inEndpointDescriptorBuffer) {
        return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
    }

    /**
     * Get the description string of the device.
     *
     * @param listHandle : List ID of the new list filled with compatible
     * devices present, or relevant error.
     * @param deviceIndex : index of the device in the devices list to interact
     * with
     * @return device description string
     */
    public String getStringDescriptor(int listHandle, int deviceIndex) {
        Map<Integer, EthernetObject> devList = cListDeviceMap.get(listHandle);
        return devList.get(deviceIndex).getDescription();
    }

    /**
     * get present status of a device
     * @param listHandle : List ID of the new list filled with compatible
     * devices present, or relevant error.
     * @param deviceIndex : index of the device in the devices list to interact
     * with
     * @return present status of device, true if present, false otherwise
     */
    public boolean getPresentStatus( int listHandle, int deviceIndex) {
        Map<Integer, EthernetObject> devList = cListDeviceMap.get(listHandle);
        return devList.get(deviceIndex).getPresent();
    }

    /**
     * get opened status of a device
     * @param listHandle : List ID of the new list filled with compatible
     * devices present, or relevant error.
     * @param deviceIndex : index of the device in the devices list to interact
     * with
     * @return opened status of device, true if opened, false otherwise
     */
    public boolean getOpenStatus( int listHandle, int deviceIndex) {
        Map<Integer, EthernetObject> devList = cListDeviceMap.get(listHandle);
        return devList.get(deviceIndex).getOpened();
    }

    /**
     * Get the configuration descriptor associated to the device.
     *
     * @param listHandle : List ID of the new list filled with compatible
     * devices present, or relevant error.
     * @param deviceIndex : index of the device in the devices list to interact
     * with
     * @param inBufferSize - size of output byte array
     * @param inConfigDescriptorBuffer - output byte array
     * @return 0 if great, or relevant error.
     */
    public int getConfigurationDescriptor(int listHandle, int deviceIndex, int inBufferSize, byte[] inConfigDescriptorBuffer) {
        int result = -175;
        if( !cListDeviceMap.containsKey( listHandle ) ) {
            return result;
        }
        Map<Integer, EthernetObject> devList = cListDeviceMap.get(listHandle);
        if( !devList.containsKey(deviceIndex) ) {
            return result;
        }

        EthernetObject eObj = devList.get(deviceIndex);
        byte [] dd = eObj.getConfigurationDescriptor();
        // A stored configuration descriptor is accepted only if its first byte is 0x09; the copy
        // is capped at 135 bytes or the buffer size, whichever is smaller, so the stored array
        // must hold at least that many bytes.
        if( dd[0] != 0x09 ) {
            return result;
        } else {
            System.arraycopy(dd, 0, inConfigDescriptorBuffer, 0, Math.min(135, inBufferSize) );
            result = 0;
        }

        return result;
    }

    /**
     * Endpoint lists are not supported for ethernet devices.
     *
     * @param listHandle : List ID of the new list filled with compatible
     * devices present, or relevant error.
     * @param deviceIndex : index of the device in the devices list to interact
     * with
     * @param endpointList the output list to fill with.
     *
     * @return always an error code
     */
    public int getEndpointList(int listHandle, int deviceIndex, byte[] endpointList) {
        return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
    }

    /**
     * Extended version is not available for ethernet access
     *
     * @return an empty string
     */
    public String getExtendedVersion() {
        return "";
    }

    //local auxiliary methods

    private Map<Integer, EthernetObject> createEthernetObjectMap(ArrayList<String> ipsSelected) {
        // Selected IPs are added after the mDNS results, so discovered devices keep the low
        // indexes.
        Map<Integer, EthernetObject> eoMap = scanNetworkByDns();

        // check IPs those weren't discovered yet
        if( (null != ipsSelected) && (!ipsSelected.isEmpty()) ) {
            for( String ip: ipsSelected) {
                boolean found = false;

                // check for presense ip in existing list
                for( EthernetObject eObj: eoMap.values() ) {
                    if(eObj.getIPAddress().equals(ip)) {
                        found = true;
                        break;
                    }
                }

                // if ip NOT in existing list, then create eObj & add into map
                if(!found) {
                    // New entries use the current size as the key, which stays unique because scan
                    // keys run 0..n-1 without gaps. An IP that does not answer is left out.
                    checkIPaddress(ip).ifPresent(eObj -> eoMap.put(eoMap.size(), eObj));
                }
            }
        }
        return eoMap;
    }

    /**
     * Rebuilds a list from a fresh scan while keeping existing device objects that are open, so
     * handles already open stay valid.
     */
    private Map<Integer, EthernetObject> createEthernetObjectMap(Map<Integer, EthernetObject> oldNetObjMap) {
        // discover IPs in network
        Map<Integer, EthernetObject> eoMap = scanNetworkByDns();

        for (int i : oldNetObjMap.keySet()) {
            EthernetObject oldNetObj = oldNetObjMap.get(i);
            boolean oldObjFound = false;

            // select by IP
            for (int iNew : eoMap.keySet()) {
                EthernetObject newNetObj = eoMap.get(iNew);
                if (!newNetObj.getIPAddress().equals(oldNetObj.getIPAddress())) {
                    continue;
                }
                oldObjFound = true;

                // keep open object for future use
                if (oldNetObj.getOpened()) {
                    // Only an open object replaces the fresh one at the new index; a closed one is
                    // dropped for the newly discovered object.
                    eoMap.replace(iNew, oldNetObj);
                }
                break;
            }

            // check IP that was not discovered by mdns
            if (!oldObjFound) {
                // A device missing from mDNS is kept if open; otherwise it is probed directly by IP
                // and is kept only if it still answers.
                if (oldNetObj.getOpened()) {
                    eoMap.put(eoMap.size(), oldNetObj);
                } else {
                    checkIPaddress(oldNetObj.getIPAddress()).ifPresent(eObj -> eoMap.put(eoMap.size(), eObj));
                }
            }
        }
        return eoMap;
    }

    private Optional<EthernetObject> checkIPaddress(String ip) {
        MPLABCommEthernetMDNSUnit uUnit = new MPLABCommEthernetMDNSUnit();
        uUnit.cIPAddress = ip;
        uUnit.cPersonality = PORT_MAPPING_UNKNOWN;
        // Probes the address directly; 0 means the tool answered and the unit is usable.
        int result = uUnit.getToolInformation();

        Optional<EthernetObject> eObjResult;
        if( result == 0 ) {
            eObjResult = Optional.of( new EthernetObject(uUnit) );
        } else {
            eObjResult = Optional.empty();
        }
        return eObjResult;
    }

    private Map<Integer, EthernetObject> scanNetworkByDns() {
        int index = 0;
        Map<Integer, EthernetObject> eoMap = new HashMap<>();
        // pRes is never changed, so the check below always passes.
        Integer pRes = 0;
        if (disablemDNSDiscovery) {
            return eoMap;
        }
        List<MPLABCommEthernetMDNSUnit> unitInfo = mdnsH.queryNetworkTools();

        if (pRes == 0) {

            // for each tool create EthernetObject
            for (MPLABCommEthernetMDNSUnit unit : unitInfo) {
                EthernetObject eObj = new EthernetObject(unit);
                eoMap.put(index, eObj);
                index++;
            }
        }
        return eoMap;
    }
    String getObjDescription(int listHandle, int eObjKey) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
