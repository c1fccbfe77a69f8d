package com.microchip.mplab.libs.seggerutils;

/**
 * Fields are 64-bit longs, and the handle can only be changed through setHandle.
 */
public class SeggerStruct_JLINKARM_BP_INFO {
	private long cHandle = 0L;

	public long cAddr = 0L;

	/* Type of breakpoint (JLINKARM_BP_TYPE_ defines)*/
	public long cType = 0L;

	/* Implementation flags (JLINKARM_BPI_ defines)*/
	public long cImpFlags = 0L;

	/* Number of users for this breakpoint*/
	public long cUseCnt = 0L;

	public long cInternal = 0L;

	public long cDisabled = 0L;

	/**
	 * Only a positive handle is stored; zero or a negative one returns -103 and leaves the old
	 * handle.
	 */
	public int setHandle(long bpHandle) {
		int result = -103;
		if (bpHandle > 0) {
			cHandle = bpHandle;
			result = 0;
		}
		return result;
	}

	public long getHandle() {
		return cHandle;
	}
}
