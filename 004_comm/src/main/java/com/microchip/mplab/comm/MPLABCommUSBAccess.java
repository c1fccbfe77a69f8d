package com.microchip.mplab.comm;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MPLABCommUSBAccess implements MPLABCommUSBAccessInterface, MPLABCommUSBAccessInterface2, MPLABCommUSBAccessInterface3 {

    private static final Logger LOGGER = Logger.getLogger(MPLABCommUSBAccess.class.getName());
    /**
     * This monitor guards session and device-list native calls. Per-device I/O does not take it,
     * so a long transfer never blocks enumeration.
     */
    private final Object lock = new Object();
    private final InterfaceLockManager interfaceLockManager = new InterfaceLockManager();
    private MPLABCommUSBAccessInterface.BusChangeCallback busChangeCallback = null;
    /**
     * Endpoint 129 is 0x81, which is IN endpoint 1. Transfer type 2 is bulk.
     */
    public static final int STREAMING_LEGACY_DMA_ENDPOINT = 129;
    public static final int STREAMING_LEGACY_DMA_TYPE = 2;
    /**
     * Endpoint 131 is 0x83, which is IN endpoint 3, with the bulk transfer type.
     */
    public static final int STREAMING_LEGACY_DATA_ENDPOINT = 131;
    public static final int STREAMING_LEGACY_DATA_TYPE = 2;
    /**
     * The FX3 data endpoint uses the same address, 0x81, as the legacy DMA endpoint.
     */
    public static final int STREAMING_FX3_DATA_ENDPOINT = 129;
    public static final int STREAMING_FX3_DATA_TYPE = 2;

    /**
     * Each (listHandle, deviceIndex) pair gets its own lock from the manager. Transfers to the
     * same device are serialized, while different devices can run in parallel. Every caller
     * releases it in a finally block, so a failing native call cannot leave it held.
     */
    private ReentrantLock lockFor(final int listHandle, final int deviceIndex) {
        return interfaceLockManager.lockFor(listHandle, deviceIndex);
    }

    ////////////////////////
    // Native functions
    ///////////////////////
    private native int usbInitialize();

    private native int usbRelease(final int sessionId);

    private native int usbCreateDeviceList(final int sessionId, final int vendorId);
    
    private native int usbCreateDeviceList2(final int sessionId, final int[] vidList);

    private native int usbUpdateDeviceList(final int listHandle, final int vendorId);

    private native void usbRegisterBusChangeCallback(BusChangeCallback callback);

    private native int usbReleaseDeviceList(final int listHandle);

    private native int usbGetDeviceListCount(final int listHandle);

    private native String usbGetDeviceInfo(final int listHandle, final int deviceIndex);

    private native String usbGetChangeInfo(final int listHandle, final int changeIndex);

    private native int usbOpenDevice(final int listHandle, final int deviceIndex);

    private native int usbCloseDevice(final int listHandle, final int deviceIndex);

    private native int usbResetDevice(final int listHandle, final int deviceIndex);

    private native int usbWriteControlPipe(final int listHandle, final int deviceIndex, final int nBytes,
            final int timeout, final byte[] buffer);

    private native int usbReadControlPipe(final int listHandle, final int deviceIndex, final int nBytes, final int timeout,
            final byte[] buffer);

    private native int usbWriteBulkPipe(final int listHandle, final int deviceIndex, final int endPointNum,
            final int nBytes, final int timeout, final byte[] buffer);

    private native int usbReadBulkPipe(final int listHandle, final int deviceIndex, final int endPointNum,
            final int nBytes, final int timeout, final byte[] buffer);

    private native int usbWriteInterruptPipe(final int listHandle, final int deviceIndex,
            final int endPointNum, final int nBytes, final int timeout, final byte[] buffer);

    private native int usbReadInterruptPipe(final int listHandle, final int deviceIndex,
            final int endPointNum, final int nBytes, final int timeout, final byte[] buffer);

    private native int usbWriteInterruptPipeEx(final int listHandle, final int deviceIndex,
            final int endPointNum, final int numBytes, final int timeout, final byte[] data,
            final int packetSize, final int packetTimeout);

    private native int usbReadInterruptPipeEx(final int listHandle, final int deviceIndex,
            final int endPointNum, final int numBytes, final int timeout, final byte[] data,
            final int packetSize, final int packetTimeout);

    private native int usbWriteBulkPipeEx(final int listHandle, final int deviceIndex,
            final int endPointNum, final int numBytes, final int timeout, final byte[] data,
            final int packetSize, final int packetTimeout);

    private native int usbReadBulkPipeEx(final int listHandle, final int deviceIndex,
            final int endPointNum, final int numBytes, final int timeout, final byte[] data,
            final int packetSize, final int packetTimeout);

    private native int usbRestartDevice(final int listHandle, final int deviceIndex);

    private native int usbCancelPipeTransfer(final int listHandle, final int deviceIndex, final int pipeEndPoint);

    private native int usbGetDeviceDescriptor(final int listHandle, final int deviceIndex,
            final int descType, final int index, final int maxSize,
            final byte[] buffer);

    private native int usbGetEndpointList(final int listHandle, final int deviceIndex, final byte[] buffer);

    private native int usbGetLibVersion();

    private native String usbGetLibVersionString();

    /**
     * A value of -1 means no session. It is replaced only by a non-negative result from
     * usbInitialize and is reset to -1 by USB_Release.
     */
    private final AtomicInteger cSessionID = new AtomicInteger(-1);

    /**
     * Initialize the USB library.
     *
     * @param path
     * @return
     */
    @Override
    public int USB_Initialize(String path) {
        // An existing session is returned as-is, so repeat calls do not load or initialize the
        // library again.
        int ret = cSessionID.get();

        if (ret != -1) {
            return ret;
        }

        /* Verify version number of shared library is compatible with expected specification version */
        String libVersionStr;
        try {
            // This is the first native call. If the library is missing or unbound, it throws
            // UnsatisfiedLinkError here, before any session state is touched.
            libVersionStr = usbGetLibVersionString();
        } catch (UnsatisfiedLinkError e) {
            String msg = "Failed to bind native method in USBAccessLink library. "
                    + "This may indicate an incompatible library version.";
            LOGGER.log(Level.SEVERE, msg, e);
            return -153;
        }

        if (libVersionStr == null || libVersionStr.isEmpty()) {
            LOGGER.log(Level.SEVERE, "Failed to get library version string");
            return -153;
        }

        // Expected versions
        List<Integer> verList =
                MPLABCommVersionHandler.getServiceProviderLibraryWorkingVersionList(1, -1);
        // Only the first two entries of the working-version list are used, as major and minor.
        int expectedMajor = verList.get(0);
        int expectedMinor = verList.get(1);

        // Actual versions of shared library
        int[] libVersionParts = parseVersion(libVersionStr);
        // Versions are compared by major and minor only; the patch part is parsed but ignored.
        int libMajor = libVersionParts[0];
        int libMinor = libVersionParts[1];

        // Set / push version variables
        setSystemVersionVariables("USBAccess", libVersionStr);

        LOGGER.log(Level.CONFIG, "MPLABComm USB Version: {0}", libVersionStr);

        // A null result means compatible. Any other value is the message that is logged before
        // returning -153.
        String errorMessage = checkVersionCompatibility(libMajor, libMinor, expectedMajor, expectedMinor);

        if (errorMessage != null) {
            LOGGER.log(Level.SEVERE, errorMessage);
            return -153;
        }

        // Initialization runs under the shared monitor, like the other session and list calls.
        synchronized (lock) {
            ret = usbInitialize();
        }
        // A negative result is returned but not stored, so the session stays unset and a later
        // call tries again.
        if (ret >= 0) {
            cSessionID.set(ret);
        }

        return ret;
    }

    /**
     * Parse version string into {major, minor, patch} array
     */
    int[] parseVersion(String version) {
        // For example, "2.7" gives {2, 7, 0} and "3" gives {3, 0, 0}. A part that is not a plain
        // integer, such as "2-rc" in "1.2-rc", makes Integer.parseInt throw NumberFormatException
        // to the caller.
        String[] parts = version.split("\\.");
        int major = parts.length > 0 ? Integer.parseInt(parts[0]) : 0;
        int minor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        int patch = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
        return new int[]{major, minor, patch};
    }

    /**
     * Check if actual library version is compatible with expected version.
     *
     * Compatibility rules: - Same major version with minor >= expected: OK -
     * Higher major version: ERROR - Lower major OR same major with lower
     * minor: ERROR (current platform too old)
     */
    String checkVersionCompatibility(int libraryMajor, int libraryMinor,
            int expectedMajor, int expectedMinor) {
        // Higher major version = incompatible binaries
        if (libraryMajor > expectedMajor) {
            // For example, with expected 1.4, library 2.0 lands here, while library 1.9 passes.
            return String.format("USBAccessLink library version %d.%d is incompatible "
                    + "(major version mismatch). Expected major version %d but found %d. "
                    + "Please check your installation.",
                    libraryMajor, libraryMinor, expectedMajor, libraryMajor);
        }

        // Lower major version = current platform too old
        // Same major with lower minor = also too old
        if (libraryMajor < expectedMajor
                || (libraryMajor == expectedMajor && libraryMinor < expectedMinor)) {
            return String.format("USBAccessLink library version %d.%d is too old. "
                    + "Required minimum version is %d.%d. "
                    + "Please update MPLAB X IDE.",
                    libraryMajor, libraryMinor, expectedMajor, expectedMinor);
        }

        return null; // OK - versions are compatible
    }

    /**
     * A session counts as valid whenever a non-negative id is stored. The id a caller passes in is
     * not checked here.
     */
    private boolean isSessionValid() {
        return cSessionID.get() >= 0;
    }

    /**
     * Set java system properties indicating the version of one of the
     * MPLABComm service provider libraries.
     *
     * The property is named com.microchip.mplab.comm.&lt;library&gt;.version
     * and the integer version is stored as "major.minor", e.g. 142 becomes
     * "1.42".
     *
     * @param libNameForProperty
     * @param libVersion integer version value to be set
     */
    public static void setSystemVersionVariables(final String libNameForProperty, final int libVersion) {
        // The integer encodes major*100+minor. For example, 142 gives "1.42", and 105 gives "1.05"
        // because the minor part is zero-padded to two digits.
        int releaseVersion = libVersion / 100;
        int minorVersion = libVersion % 100;
        String str = String.format("%d.%02d", releaseVersion, minorVersion);

        LOGGER.log(java.util.logging.Level.INFO, "{0}{1}", new Object[]{libNameForProperty, str,});

        // This overwrites any earlier value for the same library name.
        System.setProperty("com.microchip.mplab.comm." + libNameForProperty + ".version", str);
    }

    /**
     * Set java system properties indicating the version of one of the
     * MPLABComm service provider libraries.
     *
     * The property is named com.microchip.mplab.comm.&lt;library&gt;.version.
     *
     * @param libNameForProperty
     * @param libVersion String version value to be set
     */
    public static void setSystemVersionVariables(final String libNameForProperty, final String libVersion) {
        LOGGER.log(java.util.logging.Level.INFO, "{0} {1}", new Object[]{libNameForProperty, libVersion,});
        // The string is stored unchanged, with no reformatting.
        System.setProperty("com.microchip.mplab.comm." + libNameForProperty + ".version", libVersion);
    }

    /**
     * Release the session to the USB library.
     *
     * @param sessionID
     * @return
     */
    @Override
    public int USB_Release(final int sessionID) {
        LOGGER.fine(() -> "USB_Release entry: " + sessionID);
        final int ret;
        final int oldSessionID = cSessionID.get();

        // Only the currently stored session can be released. A stale or mismatched id returns -116
        // without calling native code.
        if (oldSessionID < 0 || sessionID != oldSessionID) {
            ret = -116;
        } else {
            synchronized (lock) {
                ret = usbRelease(oldSessionID);
            }
            // The id is cleared after the native release whatever that call returned, so the
            // session is treated as gone even if the release failed.
            cSessionID.set(-1);
        }
        LOGGER.fine(() -> "USB_Release exit: " + sessionID);
        return ret;
    }

    /**
     * Create the list of USB devices.
     *
     * @param sessionID
     * @param VID
     * @return
     */
    @Override
    public int USB_CreateDeviceList(final int sessionID, final int VID) {
        final int ret;

        // The list is created only for the exact current session id. Any other id, including -1,
        // returns -116.
        if (sessionID == cSessionID.get()) {
            synchronized (lock) {
                ret = usbCreateDeviceList(sessionID, VID);
            }
        } else {
            ret = -116;
        }
        return ret;
    }
    
    /**
     * Create a list of USB devices for a list of vendor IDs.
     * @param sessionID
     * @param VidList
     * @return
     */
    public int USB_CreateDeviceList2(final int sessionID, final int VidList[]) {
        final int ret;

        if (sessionID == cSessionID.get()) {
            synchronized (lock) {
                // The whole vendor-ID array is handed to the native call in one request, under the
                // same monitor as single-ID creation.
                ret = usbCreateDeviceList2(sessionID, VidList);
            }
        } else {
            ret = -116;
        }
        return ret;
    }

    /**
     * Update the list of USB devices.
     *
     * @param listHandle
     * @param VID
     * @return
     */
    @Override
    public int USB_UpdateDeviceList(final int listHandle, final int VID) {
        // With no session this returns -148, while creation returns -116 for a mismatched id.
        if (!isSessionValid()) {
            return -148;
        }
        synchronized (lock) {
            return usbUpdateDeviceList(listHandle, VID);
        }
    }

    /**
     * Register bus change callback
     *
     * @param callback
     */
    @Override
    public void USB_RegisterBusChangeCallback(BusChangeCallback callback) {
        // The callback is stored before native registration, so it stays set even when
        // registration fails.
        busChangeCallback = callback;
        try {
            usbRegisterBusChangeCallback(callback);
        } catch (final Throwable ex) {
            // Catching Throwable also covers UnsatisfiedLinkError. A registration failure is only
            // logged and never reaches the caller.
            LOGGER.log(Level.SEVERE, ex, () -> "Couldn't register hot plug callback - USB hot plug will not work");
        }
    }
    /**
     * Release the list of USB devices.
     *
     * @param listHandle
     * @return
     */
    @Override
    public int USB_ReleaseDeviceList(final int listHandle) {
        final int ret;
        if (!isSessionValid()) {
            ret = -148;
        } else {
            synchronized (lock) {
                ret = usbReleaseDeviceList(listHandle);
            }
            // The per-device locks for this handle are dropped only after the native list is
            // released. A list that later reuses the handle then starts with fresh locks.
            interfaceLockManager.removeLocksForList(listHandle);
        }
        return ret;
    }

    /**
     * Get the list of USB devices.
     *
     * @param listHandle
     * @return
     */
    @Override
    public String[] USB_GetDeviceList(final int listHandle) {
        final String[] deviceList;
        if (!isSessionValid()) {
            // With no session, this returns an empty array rather than null.
            deviceList = new String[0];
        } else {
            // The count and every entry are read in one hold of the monitor, so the array always
            // matches the list as counted.
            synchronized (lock) {
                final int nDevices = usbGetDeviceListCount(listHandle);
                deviceList = new String[nDevices];
                for (int index = 0; index < nDevices; index++) {
                    deviceList[index] = usbGetDeviceInfo(listHandle, index);
                }
            }
        }
        return deviceList;
    }

    /**
     * Get the list of changed USB devices.
     *
     * @param listHandle
     * @return
     */
    @Deprecated
    @Override
    public MPLABCommChangeInfo[] USB_GetChangeList(final int listHandle) {
        String changeInfo;
        int nChanges = 0;
        boolean continueFlag = true;
        if (isSessionValid()) {

            // Count the changes until the library returns an empty entry
            while (continueFlag) {
                // Each fetch takes the monitor on its own, so the two passes are separate native
                // reads of the same indices.
                synchronized (lock) {
                    changeInfo = usbGetChangeInfo(listHandle, nChanges);
                }
                if (changeInfo.length() > 0) {
                    nChanges++;
                } else {
                    continueFlag = false;
                }
            }
            MPLABCommChangeInfo[] deviceChangeInfoList = new MPLABCommChangeInfo[nChanges];
            for (int index = 0; index < nChanges; index++) {
                synchronized (lock) {
                    changeInfo = usbGetChangeInfo(listHandle, index);
                }

                int status;
                // A leading "1" gives status 1, and any other leading character gives 0. The first
                // character is then stripped, so "1abc" yields status 1 with the text "abc".
                if (changeInfo.startsWith("1")) {
                    status = 1;
                } else {
                    status = 0;
                }
                deviceChangeInfoList[index] = new MPLABCommChangeInfo(listHandle, index, changeInfo.substring(1), status);
            }
            return deviceChangeInfoList;
        }
        // With no session, this returns an empty array rather than null.
        return new MPLABCommChangeInfo[0];
    }

    /**
     * Get the number of USB devices in the list.
     *
     * @param listHandle
     * @return
     */
    @Override
    public int USB_GetDeviceCount(final int listHandle) {
        final int count;
        if (isSessionValid()) {
            synchronized (lock) {
                count = usbGetDeviceListCount(listHandle);
            }
        } else {
            // With no session, the error code -148 is returned in place of a count, so callers
            // must treat negative values as errors.
            count = -148;
        }
        return count;
    }

    /**
     * Open the USB device.
     *
     * @param listHandle
     * @param deviceIndex
     * @return
     */
    @Override
    public int USB_OpenDevice(final int listHandle, final int deviceIndex) {
        if (!isSessionValid()) {
            return -148;
        }
        LOGGER.fine(() -> "USB_OpenDevice entry listHandle: " + listHandle + " deviceIndex: " + deviceIndex);

        // Open, close, reset and restart take the same per-device lock as transfers, so none of
        // them can interleave with I/O on that device.
        final ReentrantLock iLock = lockFor(listHandle, deviceIndex);
        iLock.lock();
        try {
            final int i = usbOpenDevice(listHandle, deviceIndex);
            LOGGER.fine(() -> "USB_OpenDevice exit listHandle: " + listHandle + " deviceIndex: " + deviceIndex + " result: " + i);

            return i;
        } finally {
            iLock.unlock();
        }
    }

    /**
     * Close the USB device.
     *
     * @param listHandle
     * @param deviceIndex
     * @return
     */
    @Override
    public int USB_CloseDevice(final int listHandle, final int deviceIndex) {
        if (!isSessionValid()) {
            return -148;
        }
        LOGGER.fine(() -> "USB_CloseDevice entry listHandle: " + listHandle + " deviceIndex: " + deviceIndex);

        final ReentrantLock iLock = lockFor(listHandle, deviceIndex);
        iLock.lock();
        try {
            final int i = usbCloseDevice(listHandle, deviceIndex);
            LOGGER.fine(() -> "USB_CloseDevice exit listHandle: " + listHandle + " deviceIndex: " + deviceIndex + " result: " + i);
            return i;
        } finally {
            iLock.unlock();
        }
    }

    /**
     * Reset the USB device.
     *
     * @param listHandle
     * @param deviceIndex
     * @return
     */
    @Override
    public int USB_ResetDevice(final int listHandle, final int deviceIndex) {
        if (!isSessionValid()) {
            return -148;
        }
        final ReentrantLock iLock = lockFor(listHandle, deviceIndex);
        iLock.lock();
        try {
            return usbResetDevice(listHandle, deviceIndex);
        } finally {
            iLock.unlock();
        }
    }

    /**
     * Monitor the USB device.
     *
     * @param listHandle
     * @param deviceIndex
     * @return always 1
     */
    @Override
    public int USB_MonitorDevice(final int listHandle, final int deviceIndex) {
        // No native call or session check is made here, and the result is always 1.
        return 1;
    }

    /**
     * Write into the USB control pipe.
     *
     * @param listHandle
     * @param deviceIndex
     * @param nBytes
     * @param timeout
     * @param buffer
     * @return
     */
    @Override
    public int USB_WriteControlPipe(final int listHandle, final int deviceIndex, final int nBytes,
            final int timeout, final byte[] buffer) {
        // Every transfer method checks the session first and returns -148 without taking the
        // device lock.
        if (!isSessionValid()) {
            return -148;
        }
        final ReentrantLock iLock = lockFor(listHandle, deviceIndex);
        iLock.lock();
        try {
            return usbWriteControlPipe(listHandle, deviceIndex, nBytes, timeout, buffer);
        } finally {
            iLock.unlock();
        }
    }

    /**
     * Read from the USB control pipe.
     *
     * @param listHandle
     * @param deviceIndex
     * @param nBytes
     * @param timeout
     * @param buffer
     * @return
     */
    @Override
    public int USB_ReadControlPipe(final int listHandle, final int deviceIndex, final int nBytes,
            final int timeout, final byte[] buffer) {
        if (!isSessionValid()) {
            return -148;
        }
        final ReentrantLock iLock = lockFor(listHandle, deviceIndex);
        iLock.lock();
        try {
            return usbReadControlPipe(listHandle, deviceIndex, nBytes, timeout, buffer);
        } finally {
            iLock.unlock();
        }
    }

    /**
     * Write into the USB bulk pipe.
     *
     * @param listHandle
     * @param deviceIndex
     * @param endPointNum
     * @param nBytes
     * @param timeout
     * @param buffer
     * @return
     */
    @Override
    public int USB_WriteBulkPipe(final int listHandle, final int deviceIndex, final int endPointNum,
            final int nBytes, final int timeout, final byte[] buffer) {
        // Entry and exit are logged at FINEST on both the error path and the success path.
        LOGGER.finest(() -> "USB_WriteBulkPipe entry");
        if (!isSessionValid()) {
            LOGGER.finest(() -> "USB_WriteBulkPipe exit");
            return -148;
        }
        final ReentrantLock iLock = lockFor(listHandle, deviceIndex);
        iLock.lock();
        try {
            // The result is captured before the exit log so that logging happens while the device
            // lock is still held.
            final int retval = usbWriteBulkPipe(listHandle, deviceIndex, endPointNum, nBytes, timeout, buffer);
            LOGGER.finest(() -> "USB_WriteBulkPipe exit");
            return retval;
        } finally {
            iLock.unlock();
        }
    }

    /**
     * Read from the USB bulk pipe.
     *
     * @param listHandle
     * @param deviceIndex
     * @param endPointNum
     * @param nBytes
     * @param timeout
     * @param buffer
     * @return
     */
    @Override
    public int USB_ReadBulkPipe(final int listHandle, final int deviceIndex, final int endPointNum,
            final int nBytes, final int timeout, final byte[] buffer) {
        if (!isSessionValid()) {
            return -148;
        }
        final ReentrantLock iLock = lockFor(listHandle, deviceIndex);
        iLock.lock();
        try {
            return usbReadBulkPipe(listHandle, deviceIndex, endPointNum, nBytes, timeout, buffer);
        } finally {
            iLock.unlock();
        }
    }

    /**
     * Write into the USB interrupt pipe.
     *
     * @param listHandle
     * @param deviceIndex
     * @param endPointNum
     * @param nBytes
     * @param timeout
     * @param buffer
     * @return
     */
    @Override
    public int USB_WriteInterruptPipe(final int listHandle, final int deviceIndex,
            final int endPointNum, final int nBytes, final int timeout, final byte[] buffer) {
        if (!isSessionValid()) {
            return -148;
        }
        final ReentrantLock iLock = lockFor(listHandle, deviceIndex);
        iLock.lock();
        try {
            return usbWriteInterruptPipe(listHandle, deviceIndex, endPointNum, nBytes, timeout, buffer);
        } finally {
            iLock.unlock();
        }
    }

    /**
     * Read from the USB interrupt pipe.
     *
     * @param listHandle
     * @param deviceIndex
     * @param endPointNum
     * @param nBytes
     * @param timeout
     * @param buffer
     * @return
     */
    @Override
    public int USB_ReadInterruptPipe(final int listHandle, final int deviceIndex, final int endPointNum,
            final int nBytes, final int timeout, final byte[] buffer) {
        if (!isSessionValid()) {
            return -148;
        }
        final ReentrantLock iLock = lockFor(listHandle, deviceIndex);
        iLock.lock();
        try {
            return usbReadInterruptPipe(listHandle, deviceIndex, endPointNum, nBytes, timeout, buffer);
        } finally {
            iLock.unlock();
        }
    }

    /**
     * Write into the USB interrupt pipe
     *
     * @param listHandle
     * @param deviceIndex
     * @param endPointNum
     * @param nBytes
     * @param timeout
     * @param buffer
     * @param nPktSize
     * @param nPktTimeout
     * @return
     */
    @Override
    public int USB_WriteInterruptPipeEx(final int listHandle, final int deviceIndex,
            final int endPointNum, final int nBytes, final int timeout,
            final byte[] buffer, final int nPktSize, final int nPktTimeout) {
        if (!isSessionValid()) {
            return -148;
        }
        final ReentrantLock iLock = lockFor(listHandle, deviceIndex);
        iLock.lock();
        try {
            return usbWriteInterruptPipeEx(listHandle, deviceIndex, endPointNum, nBytes, timeout, buffer,
                    nPktSize, nPktTimeout);
        } finally {
            iLock.unlock();
        }
    }

    /**
     * Read from the USB interrupt pipe
     *
     * @param listHandle
     * @param deviceIndex
     * @param endPointNum
     * @param nBytes
     * @param timeout
     * @param buffer
     * @param nPktSize
     * @param nPktTimeout
     * @return
     */
    @Override
    public int USB_ReadInterruptPipeEx(final int listHandle, final int deviceIndex,
            final int endPointNum, final int nBytes, final int timeout,
            final byte[] buffer, final int nPktSize, final int nPktTimeout) {
        if (!isSessionValid()) {
            return -148;
        }
        final ReentrantLock iLock = lockFor(listHandle, deviceIndex);
        iLock.lock();
        try {
            return usbReadInterruptPipeEx(listHandle, deviceIndex, endPointNum, nBytes, timeout, buffer,
                    nPktSize, nPktTimeout);
        } finally {
            iLock.unlock();
        }
    }

    /**
     * Write into the USB bulk pipe
     *
     * @param listHandle
     * @param deviceIndex
     * @param endPointNum
     * @param nBytes
     * @param timeout
     * @param buffer
     * @param nPktSize
     * @param nPktTimeout
     * @return
     */
    @Override
    public int USB_WriteBulkPipeEx(final int listHandle, final int deviceIndex,
            final int endPointNum, final int nBytes, final int timeout,
            final byte[] buffer, final int nPktSize, final int nPktTimeout) {
        LOGGER.finest(() -> "USB_WriteBulkPipeEx entry");
        final int ret;
        if (isSessionValid()) {
            final ReentrantLock iLock = lockFor(listHandle, deviceIndex);
            iLock.lock();
            try {
                // This has the same contract as the other Ex transfers but is written with a
                // single return; the device lock is still released in finally.
                ret = usbWriteBulkPipeEx(listHandle, deviceIndex, endPointNum, nBytes, timeout, buffer,
                        nPktSize, nPktTimeout);
            } finally {
                iLock.unlock();
            }
        } else {
            ret = -148;
        }
            LOGGER.finest(() -> "USB_WriteBulkPipeEx exit");
        return ret;
    }

    /**
     * Read from the USB bulk pipe
     *
     * @param listHandle
     * @param deviceIndex
     * @param endPointNum
     * @param nBytes
     * @param timeout
     * @param buffer
     * @param nPktSize
     * @param nPktTimeout
     * @return
     */
    @Override
    public int USB_ReadBulkPipeEx(final int listHandle, final int deviceIndex,
            final int endPointNum, final int nBytes, final int timeout,
            final byte[] buffer, final int nPktSize, final int nPktTimeout) {
        if (!isSessionValid()) {
            return -148;
        }
        final ReentrantLock iLock = lockFor(listHandle, deviceIndex);
        iLock.lock();
        try {
            return usbReadBulkPipeEx(listHandle, deviceIndex, endPointNum, nBytes, timeout, buffer,
                    nPktSize, nPktTimeout);
        } finally {
            iLock.unlock();
        }
    }

    /**
     * Restart the USB device.
     *
     * @param listHandle
     * @param deviceIndex
     * @return
     */
    @Override
    public int USB_RestartDevice(final int listHandle, final int deviceIndex) {
        if (!isSessionValid()) {
            return -148;
        }
        final ReentrantLock iLock = lockFor(listHandle, deviceIndex);
        iLock.lock();
        try {
            return usbRestartDevice(listHandle, deviceIndex);
        } finally {
            iLock.unlock();
        }
    }

    /**
     * Cancel the USB pipe transfer.
     *
     * @param listHandle
     * @param deviceIndex
     * @param pipeEndPoint
     * @return
     */
    @Override
    public int USB_CancelPipeTransfer(final int listHandle, final int deviceIndex, final int pipeEndPoint) {
        if (!isSessionValid()) {
            return -148;
        }
        // Cancel does not take the device lock. A transfer that holds that lock therefore does not
        // delay the cancel request.
        return usbCancelPipeTransfer(listHandle, deviceIndex, pipeEndPoint);
    }

    /**
     * Get Serial number String.
     *
     * @param listHandle
     * @param deviceIndex
     * @return
     */
    @Override
    public String USB_GetSerialNumberString(final int listHandle, final int deviceIndex) {
        String serialNum = null;
        // The buffer is 128 bytes, and at most 120 are requested, so the native result always
        // fits.
        final byte[] buffer = new byte[128];
        if (isSessionValid()) {
            final int status;
            final ReentrantLock iLock = lockFor(listHandle, deviceIndex);
            iLock.lock();
            try {
                // String descriptor (type 3), serial number index 3
                status = usbGetDeviceDescriptor(listHandle, deviceIndex, 3, 3, 120, buffer);
            } finally {
                iLock.unlock();
            }
            // On error the result stays null. On success, exactly status bytes are copied, so a
            // count of 0 gives an empty string.
            if (status >= 0) {
                final byte[] buf = new byte[status];
                System.arraycopy(buffer, 0, buf, 0, status);
                // The bytes are decoded with the platform default charset.
                serialNum = new String(buf);
            }
        }
        return serialNum;
    }

    /**
     * Get Manufacturer String.
     *
     * @param listHandle
     * @param deviceIndex
     * @return
     */
    @Override
    public String USB_GetManufacturerString(final int listHandle, final int deviceIndex) {
        String manufacturer = null;
        if (isSessionValid()) {
            final byte[] buffer = new byte[128];
            final int status;
            final ReentrantLock iLock = lockFor(listHandle, deviceIndex);
            iLock.lock();
            try {
                // String descriptor (type 3), manufacturer index 1
                status = usbGetDeviceDescriptor(listHandle, deviceIndex, 3, 1, 120, buffer);
            } finally {
                iLock.unlock();
            }
            if (status >= 0) {
                final byte[] buf = new byte[status];
                System.arraycopy(buffer, 0, buf, 0, status);
                manufacturer = new String(buf);
            }
        }
            return manufacturer;
    }

    /**
     * Get Product String.
     *
     * @param listHandle
     * @param deviceIndex
     * @return
     */
    @Override
    public String USB_GetProductString(final int listHandle, final int deviceIndex) {
        String product = null;
        if (isSessionValid()) {
            final int status;
            final byte[] buffer = new byte[128];
            final ReentrantLock iLock = lockFor(listHandle, deviceIndex);
            iLock.lock();
            try {
                // String descriptor (type 3), product index 2
                status = usbGetDeviceDescriptor(listHandle, deviceIndex, 3, 2, 120, buffer);
            } finally {
                iLock.unlock();
            }
            if (status >= 0) {
                final byte[] buf = new byte[status];
                System.arraycopy(buffer, 0, buf, 0, status);
                product = new String(buf);
            }
        }
        return product;
    }

    /**
     * Get USB Device Descriptor.
     *
     * @param listHandle
     * @param deviceIndex
     * @param buffer
     * @return
     */
    @Override
    public int USB_GetDeviceDescriptor(final int listHandle, final int deviceIndex, final byte[] buffer) {
        if (isSessionValid()) {
            final ReentrantLock iLock = lockFor(listHandle, deviceIndex);
            iLock.lock();
            try {
                // Descriptor type 1 is the device descriptor, requested at index 0 with a max size
                // of 0.
                return usbGetDeviceDescriptor(listHandle, deviceIndex, 1, 0, 0, buffer);
            } finally {
                iLock.unlock();
            }
        }
        return -148;
    }

    /**
     * Get USB Endpoint Descriptor.
     *
     * @param listHandle
     * @param deviceIndex
     * @param endpointAddress
     * @param buffer
     * @return
     */
    @Override
    public int USB_GetEndpointDescriptor(final int listHandle, final int deviceIndex, final int endpointAddress, final byte[] buffer) {
        if (isSessionValid()) {
            final ReentrantLock iLock = lockFor(listHandle, deviceIndex);
            iLock.lock();
            try {
                // Descriptor type 5 is the endpoint descriptor, and the endpoint address is passed
                // as the index.
                return usbGetDeviceDescriptor(listHandle, deviceIndex, 5, endpointAddress, 0, buffer);
            } finally {
                iLock.unlock();
            }
        }
        return -148;
    }

    /**
     * Get USB String Descriptor.
     *
     * @param listHandle
     * @param deviceIndex
     * @param stringIndex
     * @param bufferLength
     * @param buffer
     * @return
     */
    @Override
    public int USB_GetStringDescriptor(final int listHandle, final int deviceIndex,
            final int stringIndex, final int bufferLength, final byte[] buffer) {
        if (isSessionValid()) {
            final ReentrantLock iLock = lockFor(listHandle, deviceIndex);
            iLock.lock();
            try {
                // Descriptor type 3 is the string descriptor. The caller's index and length are
                // passed through unchanged.
                return usbGetDeviceDescriptor(listHandle, deviceIndex, 3, stringIndex, bufferLength, buffer);
            } finally {
                iLock.unlock();
            }
        }
        return -148;
    }

    /**
     * Get the USB configuration descriptor
     *
     * @param listHandle
     * @param deviceIndex
     * @param bufferLength
     * @param buffer
     * @return
     */
    @Override
    public int USB_GetConfigurationDescriptor(final int listHandle, final int deviceIndex,
            final int bufferLength, final byte[] buffer) {
        if (isSessionValid()) {
            final ReentrantLock iLock = lockFor(listHandle, deviceIndex);
            iLock.lock();
            try {
                // Descriptor type 2 is the configuration descriptor, requested at index 0 and
                // limited to bufferLength bytes.
                return usbGetDeviceDescriptor(listHandle, deviceIndex, 2, 0, bufferLength, buffer);
            } finally {
                iLock.unlock();
            }
        }
        return -148;
    }

    /**
     * Get EndPoint List from device
     *
     * @param listHandle
     * @param deviceIndex
     * @param buffer
     * @return
     */
    @Override
    public int USB_GetEndpointList(final int listHandle, final int deviceIndex, final byte[] buffer) {
        if (isSessionValid()) {
            final ReentrantLock iLock = lockFor(listHandle, deviceIndex);
            iLock.lock();
            try {
                // The return value comes straight from the native call, and -148 is returned only
                // when there is no session.
                return usbGetEndpointList(listHandle, deviceIndex, buffer);
            } finally {
                iLock.unlock();
            }
        }
        return -148;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String USB_GetExtendedVersion() {
        // With no session this returns null rather than an error code.
        if (!isSessionValid()) {
            return null;
        }
        // This uses the shared monitor rather than a per-device lock, because it is not tied to a
        // real device.
        synchronized (lock) {
            // The special handle/index pair selects the library's extended version string
            return usbGetDeviceInfo(-24, -42);
        }
    }
}
