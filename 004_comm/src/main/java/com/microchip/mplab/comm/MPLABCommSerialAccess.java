package com.microchip.mplab.comm;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/** * This is the Java interface to the Serial Communication I/O library.
 * It follows the MPLABComm.h header file standard.  The exceptions
 * are: The UpdateDeviceList command returns the number of devices
 * instead of an BOOL, the CreateDeviceList command takes an extra 
 * string param at the end to allow the library to open ports that are not listed. */
public class MPLABCommSerialAccess {

    private static final Logger LOGGER = Logger.getLogger(MPLABCommSerialAccess.class.getName());
    // Session handle returned by the one-time initialization.
    // Non-negative values are valid handles, -1 means not initialized.
    int cSessionID = -1;
	// Client code does not need access to this info.
    // Instead the methods return simple count values or String arrays
	int DeviceListCount = 0;    
    String[] DeviceNameList;
    
	/**
	 * Implementation methods for the Java MPLABCommSerialAccess class,
	 * defined in the separate Serial Access library.
	 */
	// These are identical to the C function interface described
	// in MPLABComm.h and the Serial Access library.
	private native int    serialInitialize();
    private native int    serialRelease(int session);
    private native int    serialCreateDeviceList(int session, int baudrate, int vidpid);
    private native int    serialCreateNamedDeviceList(int sessionID, int baudrate, int vidpid, String deviceName, boolean priority);
    private native int    serialUpdateDeviceList(int deviceListID);
	private native int    serialReleaseDeviceList(int deviceListID);
	private native int    serialGetDeviceListCount(int deviceListID);
	private native String serialGetDeviceInfo(int deviceListID, int deviceID);
	private native int    serialOpenDevice(int deviceListID, int deviceID);
	private native int    serialCloseDevice(int deviceListID, int deviceID);
    private native int    serialResetDevice(int deviceListID, int deviceID);
    private native int    serialWritePort(int deviceListID, int deviceID, int count, int timeout, byte[] bytes);
    private native int    serialReadPort(int deviceListID, int deviceID, int count, int timeout, byte[] bytes);
	private native int    serialCancelPortTransfer(int deviceListID, int deviceID);
    private native int    serialGetConfigurationDescriptor(int deviceListID, int deviceID, int bufLen, byte[] buf);
    private native int    serialSetConfigurationDescriptor(int deviceListID, int deviceID, int bufLen, byte[] buf);
    private native int    serialGetLibVersion();
    private native String serialGetLibVersionString();
    
    /**
     * Perform one-time initialization. Must be called before any other
     * command will succeed.  It is also best to call the Release method
     * when the class is de-referenced or the application exits.
     * @param serialAccessLibName (not used)
     * @return session ID, non-negative if OK. Negative numbers are errors.
     */
    public int Initialize(String serialAccessLibName) {
        
        // Stays -1 only until one of the branches below assigns it; every path ends with an
        // explicit return value.
        int ret = -1;
        
        // Only one session per instance: a second call while a session is held returns -115
        // without touching the native library.
        if( cSessionID == -1) {
            // Check SerialAccessLink version before any native method calls
            String versionStr;
            // The version query is the first native call, so a missing or mismatched native
            // library surfaces here as UnsatisfiedLinkError and is turned into -153 instead of
            // propagating.
            try {
                versionStr = serialGetLibVersionString();
            } catch (UnsatisfiedLinkError e) {
                String msg = "Failed to bind native method in SerialAccessLink library. This may indicate an incompatible library version.";
                LOGGER.log(Level.SEVERE, msg, e);
                return -153;
            }
            
            // An empty or null version cannot be parsed, so it is treated the same as an
            // unbindable library.
            if(versionStr == null || versionStr.isEmpty()) {
                LOGGER.log(Level.SEVERE, "Failed to get library version string");
                return -153;
            }
            
            // Get required version (serial transport, any generation)
            List<Integer> workingList = MPLABCommVersionHandler
                    .getServiceProviderLibraryWorkingVersionList(2, -1);
            // The working list is read as [major, minor, ...]; it must hold at least two entries
            // or get(1) throws.
            int requiredMajor = workingList.get(0);
            int requiredMinor = workingList.get(1);
            
            // Parse actual version
            int[] version = parseVersion(versionStr);
            // parseVersion pads missing parts with 0, so "3" yields major 3, minor 0.
            int actualMajor = version[0];
            int actualMinor = version[1];
            
            // The version is published before the compatibility check, so it is recorded even when
            // initialization is then refused.
            MPLABCommUSBAccess.setSystemVersionVariables("SerialAccess",versionStr);
            LOGGER.log(Level.CONFIG, "MPLABComm Serial Access Version: {0}", versionStr);
            
            // Check compatibility
            String errorMsg = checkVersionCompatibility(actualMajor, actualMinor, requiredMajor, requiredMinor);
            // Any non-null message means incompatible; serialInitialize is never reached in that
            // case.
            if (errorMsg != null) {
                LOGGER.log(Level.SEVERE, errorMsg);
                return -153;
            }
            
            // Version check passed, proceed with normal initialization
            int lSessionID = serialInitialize();
            
            // A negative result is passed back to the caller but leaves cSessionID at -1, so
            // Initialize can be retried.
            if(lSessionID >= 0 ) {
                cSessionID = lSessionID;
            }
            ret = lSessionID;
        
        } else {
            // ERROR = ALREADY_OPEN
            ret = -115;
        }
        return ret;
    }
    
    /**
     * Parse version string in format "major.minor" or "major.minor.micro"
     * @param versionStr Version string to parse
     * @return Array of [major, minor, micro]
     */
    private int[] parseVersion(String versionStr) {
        // Integer.parseInt throws NumberFormatException on a non-numeric part such as "2.1a", and
        // nothing here catches it.
        String[] parts = versionStr.split("\\.");
        int major = parts.length > 0 ? Integer.parseInt(parts[0]) : 0;
        int minor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        int micro = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
        return new int[] { major, minor, micro };
    }
    
    /**
     * Check if actual version is compatible with required version
     * @param actualMajor Actual major version
     * @param actualMinor Actual minor version
     * @param requiredMajor Required major version
     * @param requiredMinor Required minor version
     * @return Error message if incompatible, null if compatible
     */
    private String checkVersionCompatibility(int actualMajor, int actualMinor, 
                                            int requiredMajor, int requiredMinor) {
        // A newer major is rejected outright; an older major, or the same major with a lower
        // minor, is rejected as too old. Example: required 2.3 accepts 2.3 and 2.9, rejects 3.0,
        // 2.2 and 1.9.
        if (actualMajor > requiredMajor) {
            // Major version mismatch - incompatible
            return String.format(
                "SerialAccessLink library version %d.%d is incompatible " +
                "(major version mismatch). Expected major version %d but found %d. " +
                "Please check your installation.",
                actualMajor, actualMinor,
                requiredMajor, actualMajor);
        } else if (actualMajor < requiredMajor || actualMinor < requiredMinor) {
            // Version is too old
            return String.format(
                "SerialAccessLink library version %d.%d is too old. " +
                "Required minimum version is %d.%d. " +
                "Please update MPLAB X IDE.",
                actualMajor, actualMinor,
                requiredMajor, requiredMinor);
        }
        
        // Version is compatible
        return null;
    }

    /**
     * Perform final release/cleanup before get garbage collected.
     * @param session
     * @return comERROR, comERROR_BADARG, or comCOMPLETED if OK.
     */
    public int Release(int session) {
        int ret = 0;
        // Release succeeds only when a session is open and the caller passes exactly that handle;
        // both other cases return -116.
        if(cSessionID >= 0 ) {
            if(session == cSessionID) {
                ret = serialRelease(cSessionID);
                // Reset before returning regardless of the native result, so a second Release gets
                // -116 and Initialize may be called again.
                cSessionID = -1;   // don't try again
            } else {
                ret = -116; // ERROR_BADARG = BAD_ARG
            }
        } else {
            ret = -116; // ERROR_BADARG = BAD_ARG
        }
        return ret;
    }

    /**
     * Enumerates Serial Ports and builds a list with ASCII-printable debug strings.
	 * For Serial Access, it will find only ports that can be opened for R/W and that
	 * are not in use.
     * @param session
     * @param baudRate
     * @param vidPID
     * @param altPortName
     * @param priority
     * @return devListHandle, positive if OK
     */
	public synchronized int CreateDeviceList(int session, int baudRate, int vidPID, String altPortName, boolean priority) {
        // An unopened session (-1) never matches a caller's valid handle, so lists cannot be
        // created before Initialize.
        if(session == cSessionID) {
            int ret = -1;
            // A named port takes the retry path; without a name the library enumerates ports
            // itself in a single attempt.
            if(altPortName != null) {
				//special hack for java serial port..
				String osName = System.getProperty("os.name");
				boolean serialNeedsRetry = true;
				// Windows makes exactly one attempt; other systems keep retrying while the library
				// returns -10016.
				if(osName.contains("Windows")) {
						serialNeedsRetry = false;
				}
				// Overall retry budget: 2 * 60 * 1000 = 120000 ms.
				int error1 = 1000 * 60 * 2; //try two minutes
				// Pause between attempts: 10 * 1000 = 10000 ms, so roughly twelve attempts fit in
				// the budget.
				int error2 = 1000 * 10; //delay ten seconds
				long startTime = System.currentTimeMillis();
				do {
					ret = serialCreateNamedDeviceList(session, baudRate, vidPID, altPortName, priority);
					if(ret == -10016) {
						if(serialNeedsRetry) {
							//force a delay
							long startLoop = System.currentTimeMillis();
							// Busy-waits with yield rather than sleep, so the thread keeps a CPU
							// busy and the object monitor stays held for the whole wait, blocking
							// every other synchronized method on this instance.
							while((System.currentTimeMillis() - startLoop) < error2) {
								Thread.yield();
							}
						}
					}
				} while( serialNeedsRetry && (ret == -10016) && ((System.currentTimeMillis() - startTime) < error1 ));
            } else {
                ret = serialCreateDeviceList(session, baudRate, vidPID);
            }
            return ret;
        } else {
            return -116; // ERROR_BADARG = BAD_ARG
        }
    }

	/**
	 * This updates the device list based on the ID.  It does things like
	 * detect removal of the device or disconnect from the network.
	 * @param deviceListHandle
	 * @return comERROR, comERROR_BADARG, or comCOMPLETED if OK.
	 */
	public synchronized int UpdateDeviceList(int deviceListHandle) {
		// Not checked against cSessionID; the handle is passed straight to the library, as in the
		// per-list methods below.
		return serialUpdateDeviceList( deviceListHandle);
	}

	/**
     * 
     * @param deviceListHandle
     * @return comERROR, comERROR_BADARG, or comCOMPLETED if OK.
     */
	public synchronized int ReleaseDeviceList(int deviceListHandle) {
        return serialReleaseDeviceList(deviceListHandle);
    }

	/**
	 * Return a list of device strings in the given enumerated list.
	 * @param deviceListHandle
	 * @return list of devices in this list
	 */
	public synchronized String[] GetDeviceList(int deviceListHandle) {
        // A negative count from the library makes the array allocation throw
        // NegativeArraySizeException; a count of 0 returns an empty array.
        int deviceCount = serialGetDeviceListCount(deviceListHandle);
        String dl[] = new String[deviceCount];
		for(int i=0; i < deviceCount; i++) {
			// Entries are fetched by index 0..count-1, so the array order matches the device
			// indices used by OpenDevice and the port calls.
			dl[i] = serialGetDeviceInfo(deviceListHandle, i);
		}
		return dl;
	}

	/**
	 * Returns the number of devices in the given enumerated list.
	 * @param deviceListHandle
	 * @return the device count reported by the library.
	 */
	public synchronized int GetDeviceCount(int deviceListHandle) {
        return serialGetDeviceListCount(deviceListHandle);
    }

    /**
     * 
     * @param deviceListHandle
     * @param deviceIndex
     * @return comERROR, comERROR_BADARG, or comCOMPLETED if OK.
     */
	public synchronized int OpenDevice(int deviceListHandle, int deviceIndex) {
        return serialOpenDevice(deviceListHandle, deviceIndex);
    }

    /**
     * 
     * @param deviceListHandle
     * @param deviceIndex
     * @return comERROR, comERROR_BADARG, or comCOMPLETED if OK.
     */
	public synchronized int CloseDevice(int deviceListHandle, int deviceIndex) {
        return serialCloseDevice(deviceListHandle, deviceIndex);
    }

    /**
     * 
     * @param deviceListHandle
     * @param deviceIndex
     * @return comERROR, comERROR_BADARG, or comCOMPLETED if OK.
     */
	public synchronized int ResetDevice(int deviceListHandle, int deviceIndex) {
        return serialResetDevice(deviceListHandle, deviceIndex);
    }

    /**
     * 
     * @param deviceListHandle
     * @param deviceIndex
     * @param packetSize
     * @param timeOutmSec
     * @param data
     * @return comERROR, comERROR_BADARG, or comCOMPLETED if OK, timeOut otherwise.
     */
	public synchronized int WritePort(int deviceListHandle, int deviceIndex, int packetSize, int timeOutmSec, byte[] data) {
        // The result is returned unchanged; the meaning of packetSize against data.length is left
        // to the library.
        return serialWritePort(deviceListHandle, deviceIndex, packetSize, timeOutmSec, data);
    }

    /**
     * 
     * @param deviceListHandle
     * @param deviceIndex
     * @param packetSize
     * @param timeOutmS
     * @param data
     * @return comERROR, comERROR_BADARG, or comCOMPLETED if OK, timeOut otherwise.
     */
	public synchronized int ReadPort(int deviceListHandle, int deviceIndex, int packetSize, int timeOutmS, byte[] data) {
        // data is the buffer the library fills; it must hold at least packetSize bytes for the
        // read.
        return serialReadPort(deviceListHandle, deviceIndex, packetSize, timeOutmS, data);
    }

    /**
     * This attempts to cancel the last transaction with given device.
     * This is called when a TIME_OUT occurs so that we can proceed with
     * further commands.
     * @param deviceListHandle
     * @param deviceIndex
     * @return comERROR, comERROR_BADARG, or comCOMPLETED if OK.
     */
	public synchronized int CancelPortTransfer(int deviceListHandle, int deviceIndex) {
        return serialCancelPortTransfer(deviceListHandle, deviceIndex);
    }

	/**
	 * This method reads the (SDI2_DEVICESTATUS) descriptor of the
	 * serial state of the device into buf.
	 * See MPLABComm.h for the field definition of this structure.
	 * @param deviceList
	 * @param deviceIndex
	 * @param length (of buf)
	 * @param buf
	 * @return result code from the library.
	 */
	public synchronized int GetConfigurationDescriptor(int deviceList, int deviceIndex, int length, byte[] buf) {
		// length is passed as the size of buf; keeping it equal to buf.length is the caller's
		// duty.
		return serialGetConfigurationDescriptor(deviceList, deviceIndex, length, buf);
	}

	/**
	 * This method modifies the baud rate, parity, data bits and stop bits and
	 * the CTS, RTS and DTR control signals from the given descriptor.
	 * See MPLABComm.h for the complete definition.
	 * @param deviceList
	 * @param deviceIndex
	 * @param length
	 * @param buf
	 * @return result code from the library.
	 */
	public synchronized int SetConfigurationDescriptor(int deviceList, int deviceIndex, int length, byte[] buf) {
		return serialSetConfigurationDescriptor(deviceList, deviceIndex, length, buf);
	}
}
