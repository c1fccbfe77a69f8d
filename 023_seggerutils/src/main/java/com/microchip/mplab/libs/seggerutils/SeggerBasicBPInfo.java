/*
 * Holds the settings for one breakpoint in public fields with defaults. commit turns them into
 * calls on a SeggerCommTool. A clear action passes -1 to both clear calls. A set action installs
 * either a program breakpoint or a data event, depending on bpType.
 */
package com.microchip.mplab.libs.seggerutils;

/**
 *
 * SEGGER breakpoint information object for the cJLinkAccess library.<p>
 *
 *
 */
public class SeggerBasicBPInfo {

	public enum type { program, data };
	public enum mode { one, two };
	public enum action {set, clear};
	public enum access { read, write };

	public action bpAction = action.set;
	public type bpType = type.program;
	public mode bpMode = mode.one;
	public long address = Long.MAX_VALUE;
	public long addressMask = 0;
	public long data = 0;
	public long dataMask = 0xFFFFFFFFL;
	public access bpAccess = access.read;
	public int bpHandle = -1;

	public void commit(SeggerCommTool comTool) {
		if (bpAction.equals(action.clear))
		{
			comTool.JLINK_ClrBPEx(-1);
			comTool.JLINK_ClearDataEvent(-1L);
		}
		if (bpAction.equals(action.set))
		{
			if (bpType.equals(type.program))
			{
				int modeValue = 1;
				if (bpMode.equals(mode.two))
					modeValue = 2;
				// The mode value is ORed into a mask whose low four bits are zero, so mode two
				// sends 0xfffffffffffffff2.
				comTool.JLINK_SetBPEx(address, 0xfffffffffffffff0L | modeValue);
			}
			else // Data Breakpoint
			{
				// Read gives access byte 0 and write gives 1. The event type and access mask are
				// fixed for every data event.
				byte dataAccess = 0;
				if (bpAccess.equals(access.write))
					dataAccess = 1;
				final int eventType = 0x01;
				final byte accessMask = 0x16;
				// Address mask, data and data mask come straight from the fields. Unless a caller
				// changes them, the address mask is 0 and the data mask is 0xFFFFFFFF.
				SeggerJLinkDataEvent sData = new SeggerJLinkDataEvent(eventType, address, addressMask, data, dataMask, dataAccess, accessMask);
				comTool.JLINK_SetDataEvent(sData);
			}
		}
	}
}
