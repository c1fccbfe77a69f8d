package com.microchip.mplab.libs.seggerutils;

import com.microchip.mplab.comm.MPLABCommCompletionInterface;
import com.microchip.mplab.comm.MPLABCommConstants;
import com.microchip.mplab.comm.MPLABCommTool;
import com.microchip.mplab.open.util.GateSemaphore;

/**
 * One SEGGER J-Link probe of a device list. The probe is not reached through pipes: every access
 * goes through the native library by list handle and tool index, so the pipe calls return -120
 * (not supported) and the JLINK_ calls forward to {@link SeggerJLinkAccess}.
 */
public class SeggerCommTool extends MPLABCommTool {

	private final SeggerCommServiceProvider cParent;
	private final SeggerJLinkAccess cJLinkAccess;
	// device base name and cpu speed passed to the library when the probe is opened
	private String cPartSelected = "";
	/**
	 * Both stay empty until SetConfiguration sets them. Connect passes them to the library as they
	 * are.
	 */
	private String cCpuSpeed = "";

	public SeggerCommTool(int listHandle, int toolIndex, SeggerCommServiceProvider serviceProvider,
			SeggerJLinkAccess jLinkAccess) {
		super(listHandle, toolIndex, serviceProvider);
		cParent = serviceProvider;
		cJLinkAccess = jLinkAccess;
	}

	/** @return 1 while the probe is opened, else 0 */
	public int getDeviceOpened() {
		return cDeviceOpened;
	}

	/**
	 * Opens the probe and connects to the part; a second call while opened returns -105.
	 */
	@Override
	public int Connect() {
		if (cDeviceOpened == 1) {
			return -105;
		}
		int result = cJLinkAccess.SJL_OpenDevice(cListHandle, cToolIndex, cPartSelected, cCpuSpeed);
		// Only a non-negative result marks the probe opened. Each successful open adds one to the
		// connect count.
		if (result >= 0) {
			cDeviceOpened = 1;
			cConnectCount++;
		}
		return result;
	}

	@Override
	public int Disconnect() {
		if (cDeviceOpened != 1) {
			return -109;
		}
		// The probe is marked closed and the count reset to 0 even when the close call returns an
		// error.
		int result = cJLinkAccess.SJL_CloseDevice(cListHandle, cToolIndex);
		cDeviceOpened = 0;
		cConnectCount = 0;
		return result;
	}

	@Override
	public int ResetTool() {
		// A reset is sent only while the probe is opened.
		if (cDeviceOpened != 1) {
			return -109;
		}
		return cJLinkAccess.SJL_JLINK_Reset(cListHandle, cToolIndex);
	}

	@Override
	public int ClaimInterface(int interfaceNum) {
		// Interface claims and descriptors do not apply to this probe. GetDescriptor returns the
		// same code boxed as an Integer.
		return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
	}

	@Override
	public int ReleaseInterface(int interfaceNum) {
		return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
	}

	@Override
	public int GetClaimedInterface() {
		return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
	}

	@Override
	public Object GetDescriptor(int type, int index, int languageId) {
		return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
	}

	@Override
	public int GetStatus(int status) {
		// Only state, connection and shared can be read. Connection is 2 while opened and 3
		// otherwise, and any other id gives -114.
		switch (status) {
			case 0: // state
				return cActiveState;
			case 1: // connection
				return (cDeviceOpened == 1) ? 2 : 3;
			case 7: // shared
				return cShared;
			default:
				return -114;
		}
	}

	public int SetStatus(int statusType, int state) {
		// Only the state (type 0) can be set. Every other type gives -114.
		if (statusType == 0) { // state
			cActiveState = state;
			return 0;
		}
		return -114;
	}

	/**
	 * Selection 0 makes the tool exclusive, 1 shared; 2 sets the device base name and 3 the cpu
	 * speed (both Strings) used by the next Connect.
	 */
	@Override
	public int SetConfiguration(int setting, Object value) {
		switch (setting) {
			case 0:
				cShared = 0;
				return 0;
			case 1:
				cShared = 1;
				return 0;
			case 2:
				// A null or non-String value is refused with -114 and leaves the previous name in
				// place.
				if (!(value instanceof String)) {
					return -114;
				}
				cPartSelected = (String) value;
				return 0;
			case 3:
				if (!(value instanceof String)) {
					return -114;
				}
				cCpuSpeed = (String) value;
				return 0;
			default:
				return -114;
		}
	}

	@Override
	public int WritePipe(int handle, int pipeNumber, int bytesToWrite, byte[] writeBuffer,
			MPLABCommCompletionInterface completionHandler, int timeout) {
		// Pipe transfers and their cancels all report not implemented, whatever the arguments.
		return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
	}

	@Override
	public int ReadPipe(int handle, int pipeNumber, int bytesToRead, byte[] readBuffer,
			MPLABCommCompletionInterface completionHandler, int timeout) {
		return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
	}

	@Override
	public int ReadPipeContinuous(int handle, int pipeNumber, int bytesToRead, byte[] readBuffer,
			MPLABCommCompletionInterface completionHandler, int timeout) {
		return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
	}

	@Override
	public int ReadPipeAndWait(int handle, int pipeNumber, int bytesToRead, byte[] readBuffer,
			MPLABCommCompletionInterface completionHandler, int timeout, GateSemaphore gate) {
		return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
	}

	@Override
	public int CancelWritePipeTransfer(int handle) {
		return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
	}

	@Override
	public int CancelReadPipeTransfer(int handle) {
		return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
	}

	@Override
	public int CancelReadPipeContinuous(int handle) {
		return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
	}

	@Override
	public int CancelPipeTransfer(int handle) {
		return MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;
	}

	/** Sets a breakpoint; returns its handle or a negative error code. */
	public int JLINK_SetBPEx(long address, long bpType) {
		// The breakpoint and data event calls forward with this tool's list handle and index.
		// Unlike ResetTool, they do not check that the probe is opened.
		return cJLinkAccess.SJL_JLINK_SetBPEx(cListHandle, cToolIndex, address, bpType);
	}

	/** Clears the breakpoint with the given handle; -1 clears all of them. */
	public int JLINK_ClrBPEx(int bpHandle) {
		return cJLinkAccess.SJL_JLINK_ClrBPEx(cListHandle, cToolIndex, bpHandle);
	}

	/** Sets a data event; returns its id or a negative error code. */
	public long JLINK_SetDataEvent(SeggerJLinkDataEvent dataEvent) {
		return cJLinkAccess.SJL_JLINK_SetDataEvent(cListHandle, cToolIndex, dataEvent);
	}

	/** Clears the data event with the given id; -1 clears all of them. */
	public int JLINK_ClearDataEvent(long eventId) {
		return cJLinkAccess.SJL_JLINK_ClearDataEvent(cListHandle, cToolIndex, eventId);
	}
}
