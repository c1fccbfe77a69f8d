/*
 * Holds the values for one data event. The constructor fills them and callers read them as public
 * fields. SeggerBasicBPInfo builds one for each data breakpoint and passes it to
 * JLINK_SetDataEvent.
 */
package com.microchip.mplab.libs.seggerutils;

public class SeggerJLinkDataEvent {

	public int cType;                     /* See DATA_EVENT_TYPE_ */
	public long cAddr;                        /* Address to match */
	public long cAddrMask;                     /* Address mask bits */
	public long cData;                        /* Data to match */
	public long cDataMask;
	public byte cAccess;                         /* See DATA_EVENT_ACCESS_ */
	public byte cAccessMask;


	public SeggerJLinkDataEvent(
			int type, long addr, long addrMask, long data, long dataMask, byte access, byte accessMask) {
		cType = type;
		cAddr = addr;
		cAddrMask = addrMask;
		cData = data;
		cDataMask = dataMask;
		cAccess = access;
		cAccessMask = accessMask;
	}
}
