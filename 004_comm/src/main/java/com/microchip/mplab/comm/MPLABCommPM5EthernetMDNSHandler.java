package com.microchip.mplab.comm;

import com.microchip.mplab.comm.mdns.PM5MDNSQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * PM5MDNSQuery implementation that reports an empty tool list.
 */
public class MPLABCommPM5EthernetMDNSHandler implements PM5MDNSQuery {

	/**
	 * Never filled, so queryNetworkTools always reports no tools.
	 */
	private final List<MPLABCommPM5EthernetMDNSUnit> unitInfo = new ArrayList<>();

	public MPLABCommPM5EthernetMDNSHandler() {
	}

	/**
	 * Create handler
	 *
	 * @param access parent access object
	 * @param queryStr service name
	 * @param network_timeout scan time
	 */
	public MPLABCommPM5EthernetMDNSHandler(MPLABCommPM5EthernetAccess access, String queryStr, int network_timeout) {
	}

	/**
	 * Query the network tools.
	 *
	 * @return the list of discovered units
	 */
	@Override
	public List<MPLABCommPM5EthernetMDNSUnit> queryNetworkTools() {
		return unitInfo;
	}

	@Override
	public void stop() {
		// nothing to do
	}
}
