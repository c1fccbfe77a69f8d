package com.microchip.mplab.comm;

/**
 * Representation of a single PM5 when discovered via mDNS.
 */
public class MPLABCommPM5EthernetMDNSUnit extends MPLABCommEthernetMDNSUnit {
	/**
	 * Every unit made here carries these fixed VID/PID values.
	 */
	public MPLABCommPM5EthernetMDNSUnit() {
		cVID = "04D8";
		cPID = "903A";
	}

	@Override
	public int getToolInformation() {
		return 0;
	}
}
