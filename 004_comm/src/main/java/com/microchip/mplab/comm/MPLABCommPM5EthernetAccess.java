/*
 * Discovers PM5 programmers over Ethernet and keeps the device list that the rest of the comm
 * layer reads by handle and index. initializeSession picks an mDNS query object by system property
 * and starts it on a daemon thread. The list methods ask that object for units, number them from
 * 0, and merge in user-given IPs or entries from the previous list. cListDeviceMap holds one list,
 * under handle 0. A session must exist before createDeviceList, and a list before updateDeviceList
 * or any per-device lookup.
 */
package com.microchip.mplab.comm;

import com.microchip.mplab.comm.mdns.PM5MDNSQuery;
import com.microchip.mplab.comm.mdns.PM5mDNSDiscoverer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class MPLABCommPM5EthernetAccess extends MPLABCommEthernetAccess {

	/**
	 * -1 means no session; initializeSession sets 0 and releaseSession sets it back to -1.
	 */
	int cSessionID = -1;
	int cDeviceListCount = 0;

	static final int NETWORK_TIMEOUT = 2000;

	/**
	 * Maps a list handle to a map of device index to device object; createDeviceList keeps only
	 * handle 0.
	 */
	Map<Integer, Map<Integer, PM5EthernetObject>> cListDeviceMap = new HashMap<>();
	/**
	 * Taken with compareAndSet in updateDeviceList while the new map is stored.
	 */
	private final AtomicBoolean cFreeToUse = new AtomicBoolean(true);
	private final AtomicBoolean cCancelDeviceDiscovery = new AtomicBoolean(false);

	private PM5MDNSQuery mdnsH;
	/**
	 * Read once when the object is built; when true, sessions are refused with -175 and scans
	 * return an empty map.
	 */
	private final boolean disablemDNSDiscovery = Boolean.getBoolean("com.microchip.mplab.comm.mdns.disable");

	@Override
	public int initializeSession() {
		if(disablemDNSDiscovery) {
			// just disable
			return -175;
		}
		// A second call while a session is live returns it and does not build a new query object.
		if (cSessionID != -1) {
			return cSessionID;
		}
		// support disabling the background features as per PM5MDNSQuery definition
		if(Boolean.getBoolean("com.microchip.mplab.comm.mdns.background.disable")) {
			// discover the tools via mDNS queries through the handler
			mdnsH = new MPLABCommPM5EthernetMDNSHandler(this, "_ethernetbridge._tcp.local", NETWORK_TIMEOUT);
		} else {
			// global mDNS discoverer for all devices on all network interfaces
			mdnsH = new PM5mDNSDiscoverer();
		}

		// Only the first call starts the handler; later calls return session 0 without starting
		// another thread or replacing mdnsH.
		if (cSessionID == -1) {
			cSessionID = 0;
			// start runs on its own daemon thread, so this call does not wait for it and the
			// thread does not keep the JVM alive; an IOException from start is dropped and the
			// session still counts as open.
			Thread mdnsInit = new Thread(()->{
				try {
					// need to start first, to make modules initialize before requesting a scan
					mdnsH.start();
				} catch (IOException e) {
					// ignore
				}
			}, "MPLAB-PM5-mDNS-Init");
			mdnsInit.setDaemon(true);
			mdnsInit.start();
		}
		return cSessionID;
	}

	@Override
	public int releaseSession(int sessionId) {
		int rc;

		// Only the live session id is accepted; any other id gives -116.
		if (cSessionID >= 0 && sessionId == cSessionID) {
			try {
				mdnsH.stop();
				rc = cSessionID;
				// Reset only after stop succeeds, so the next initializeSession builds and starts
				// a new query object; if stop throws, -170 is returned and the session stays open.
				cSessionID = -1;
			} catch (IOException e1) {
				rc = -170;
			}
		} else {
			rc = -116;
		}

		return rc;
	}

	@Override
	public synchronized int createDeviceList(int sessionId, ArrayList<String> ipsSelected) {
		int listHandle = -116;
		// A wrong session id returns -116 and leaves the stored list in place.
		if (sessionId != cSessionID) {
			return listHandle;
		}
		// there will only be a single list
		cListDeviceMap.clear();
		listHandle = 0;

		cListDeviceMap.put(listHandle, createEthernetObjectMap(ipsSelected));
		return listHandle;
	}

	@Override
	public synchronized int updateDeviceList(int listHandle) {
		int result = 0;

		// listHandle must name a stored list, because the merge walks its entries. The new map is
		// built before the flag is taken, so only the put runs under the flag.
		Map<Integer, PM5EthernetObject> eoMapExisting = cListDeviceMap.get(listHandle);
		Map<Integer, PM5EthernetObject> eoMap = createEthernetObjectMap(eoMapExisting);

		// create and update atomically.
		while(!cFreeToUse.compareAndSet(true, false)) {
			Thread.yield();
		}
		cListDeviceMap.put(listHandle, eoMap);
		cFreeToUse.set(true);

		// Always 0; IPs whose probe fails are simply left out of the new map.
		return result;
	}

	@Override
	public synchronized int releaseDeviceList(int listHandle) {
		// -141 for a handle with no stored list.
		int result = -141;

		if (cListDeviceMap.containsKey(listHandle)) {
			cListDeviceMap.remove(listHandle);
			result = 0;
		}

		return result;
	}

	@Override
	public synchronized Set<Integer> getDeviceListKeys(int listHandle) {
		// The returned view belongs to the map stored now; updateDeviceList stores a new map, so
		// keys taken earlier do not follow it.
		return cListDeviceMap.get(listHandle).keySet();
	}


	@Override
	public String getSerialNumberString(int listHandle, int deviceIndex) {
		// Stays null when the handle or the index is unknown.
		String s = null;
		if (cListDeviceMap.containsKey(listHandle)) {
			Map<Integer, PM5EthernetObject> devList = cListDeviceMap.get(listHandle);
			if (devList.containsKey(deviceIndex)) {
				PM5EthernetObject eObj = devList.get(deviceIndex);
				s = eObj.getSerialNumberFromDescription();
			}
		}
		return s;
	}

	@Override
	public int getDeviceDescriptor(int listHandle, int deviceIndex, byte[] buffer) {
		return -175;
	}

	@Override
	public int getEndpointDescriptor(int listHandle, int deviceIndex, int endpointAddress, byte[] buffer) {
		return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
	}

	@Override
	public String getStringDescriptor(int listHandle, int deviceIndex) {
		// No checks here: the handle and index must both exist.
		Map<Integer, PM5EthernetObject> devList = cListDeviceMap.get(listHandle);
		return devList.get(deviceIndex).getDescription();
	}

	@Override
	public boolean getPresentStatus(int listHandle, int deviceIndex) {
		// Same precondition as getStringDescriptor: the handle and index must exist.
		Map<Integer, PM5EthernetObject> devList = cListDeviceMap.get(listHandle);
		return devList.get(deviceIndex).getPresent();
	}

	public static final int PORT_MAPPING_PIC = 1;
	public static final int PORT_MAPPING_AVR = 2;
	public static final int PORT_MAPPING_UNKNOWN = 0;
	public static final int PORT_MAPPING_ERROR = -1;

	private Map<Integer, PM5EthernetObject> createEthernetObjectMap(ArrayList<String> ipsSelected) {

		// create new list by scanning network via known mDNS name
		Map<Integer, PM5EthernetObject> eoMap = scanNetworkByDns();

		// add additional previously discovered IPs provided by user
		if(null != ipsSelected) {
			if(ipsSelected.isEmpty()) {
				// no list requested
			} else {
				for(String ip:ipsSelected) {
					boolean found = false;
					for (PM5EthernetObject eObj : eoMap.values()) {
						// Matching is exact string equality on the IP text.
						if (eObj.getIPAddress().equals(ip)) {
							// found - skip
							found = true;
							break;
						}
					}
					if (!found) {
						// add to list
						checkIPaddress(ip).ifPresent(eObj -> eoMap.put(eoMap.size(), eObj));
					}
				}

			}
		}

		return eoMap;
	}

	/**
	 * Rebuilds the list from a new scan but keeps the objects of open devices, so their open state
	 * survives a rescan.
	 */
	private Map<Integer, PM5EthernetObject> createEthernetObjectMap(Map<Integer, PM5EthernetObject> oldNetObjMap) {

		// create new list by scanning network via mDNS name
		Map<Integer, PM5EthernetObject> eoMap = scanNetworkByDns();

		// fill in previous
		for (Integer iOld : oldNetObjMap.keySet()) {
			PM5EthernetObject oldNetObj = oldNetObjMap.get(iOld);
			boolean oldObjFound = false;
			for (Integer iNew : eoMap.keySet()) {
				PM5EthernetObject newNetObj = eoMap.get(iNew);
				if (newNetObj.getIPAddress().equals(oldNetObj.getIPAddress())) {
					// found
					oldObjFound = true;
					// An opened old object replaces the fresh one at the same index; a closed old
					// one gives way to the fresh scan result.
					if (oldNetObj.getOpened()) {
						// keep old objects for open devices
						eoMap.replace(iNew, oldNetObj);
					}
					break;
				}
			}
			// Old devices missing from the scan stay if opened; closed ones come back only if a
			// direct probe of their IP succeeds. With scan keys 0 and 1, an unfound opened device
			// goes to 2.
			if (!oldObjFound) {
				// add to list
				if (oldNetObj.getOpened()) {
					// keep old objects for open devices
					eoMap.put(eoMap.size(), oldNetObj);
				} else {
					checkIPaddress(oldNetObj.getIPAddress()).ifPresent(eObj -> eoMap.put(eoMap.size(), eObj));
				}
			}
		}

		return eoMap;
	}

	/**
	 * Probes one IP with personality 0; a result of 0 gives a device object and any other result
	 * gives empty.
	 */
	private Optional<PM5EthernetObject> checkIPaddress(String ip) {
		Optional<PM5EthernetObject> eObjResult;
		MPLABCommPM5EthernetMDNSUnit uUnit = new MPLABCommPM5EthernetMDNSUnit();
		uUnit.cIPAddress = ip;
		uUnit.cPersonality = 0;
		int result = uUnit.getToolInformation();
		if(result == 0) {
			eObjResult = Optional.of(new PM5EthernetObject(uUnit));
		} else {
			eObjResult = Optional.empty();
		}

		return eObjResult;
	}

	/**
	 * Numbers the units from 0 in the order the query object returns them; mdnsH must already be
	 * set by initializeSession.
	 */
	private Map<Integer, PM5EthernetObject> scanNetworkByDns() {
		int index =0;

		Map<Integer, PM5EthernetObject> eoMap = new HashMap<>();
		List<MPLABCommPM5EthernetMDNSUnit> unitInfo = null;
		Integer pRes = 0;

		if(disablemDNSDiscovery) {
			return eoMap;
		}

		// scan network using mDNS
		unitInfo = mdnsH.queryNetworkTools();

		if(pRes == 0) {
			for (MPLABCommPM5EthernetMDNSUnit unit : unitInfo) {

				// create new object
				PM5EthernetObject eObj = new PM5EthernetObject(unit);
				eoMap.put(index, eObj);
				index++;
			}
		}

		return eoMap;
	}

}
