package com.microchip.mplab.comm;

import java.io.RandomAccessFile;
import java.rmi.ConnectException;
import java.rmi.Naming;

/**
 * Holds one remote connection (cMuri), at most one cached session id and one debug log handle;
 * only loadRemoteInterface and checkForRemoteChanges are synchronized, so those two can never run
 * at the same time on one instance.
 */
public class MPLABCommMUSBRemoteAccess implements MPLABCommUSBAccessInterface2 {

    /**
     * Creates an unconnected instance; cMuri stays null, so most USB calls return their not-loaded
     * result until loadRemoteInterface succeeds.
     */
    public MPLABCommMUSBRemoteAccess() {

    }

    // ************************************************************************
    // ************************************************************************
    // ************************************************************************

    public void openDebugLog(String debugLogName) {

        // Starts sequential logging for writeDebugLog and restarts numbering at 1. Mode "rw"
        // creates the file when it is missing and leaves the pointer at offset 0, so new lines
        // overwrite an existing log from its start rather than append to it.
        cDebugLogLine = 1;
        cDebugLogName = debugLogName.substring(0);

        try {
            cDebugLogRAFile = new RandomAccessFile(cDebugLogName, "rw");
        } catch (Exception ex) {
            // A failed open leaves the field null; later writeDebugLog calls then hit a
            // NullPointerException that they swallow, so their lines are dropped without any
            // report.
            cDebugLogRAFile = null;
        }

        return;
    }

    /**
     * Writes at the file's current position, which openDebugLog set; it never seeks, and any I/O
     * or null-handle failure is swallowed.
     */
    public void writeDebugLog(String debugString) {

        try {
            // Each line has the form "[n] millis: text"; writeBytes keeps only the low eight bits
            // of each char, so characters outside Latin-1 are stored altered.
            cDebugLogRAFile.writeBytes("[" + cDebugLogLine + "] " + System.currentTimeMillis() + ": " + debugString + "\n");
            cDebugLogLine += 2;
        } catch (Exception ex) {
        }

        return;
    }

    public void closeDebugLog() {

        try {
            cDebugLogRAFile.close();
        } catch (Exception ex) {
        }
        // Cleared even when close threw, so a second closeDebugLog only triggers a
        // NullPointerException that is swallowed.
        cDebugLogRAFile = null;
        return;
    }

    /**
     * Restarts numbering only; the file name and any open handle are left as they are.
     */
    public void atomicResetDebugLogLine() {
        cDebugLogLine = 1;
        return;
    }

    /**
     * Only records the path that atomicWriteDebugLog opens; nothing is opened here, so a bad path
     * shows up only as dropped lines on later writes.
     */
    public void atomicSetDebugLogName(String debugLogName) {
        cDebugLogName = debugLogName.substring(0);
        return;
    }

    // Opens, appends one line and closes the log file on every call.
    public void atomicWriteDebugLog(String debugString) {

        // Shares cDebugLogRAFile with openDebugLog, so after this call the field holds either a
        // closed file or null, and writeDebugLog output is lost until openDebugLog runs again.
        try {
            cDebugLogRAFile = new RandomAccessFile(cDebugLogName, "rw");
            // Seeking to the current length makes the write an append, so lines from successive
            // calls pile up instead of overwriting one another.
            cDebugLogRAFile.seek(cDebugLogRAFile.length());
            cDebugLogRAFile.writeBytes("[" + cDebugLogLine + "] " + System.currentTimeMillis() + ": " + debugString + "\n");
            // The counter advances only after a successful write; when the write throws, the next
            // line reuses the same number.
            cDebugLogLine++;
            cDebugLogRAFile.close();
        } catch (Exception ex) {
            // Any failure, including a null cDebugLogName when no name was ever set, is swallowed
            // and the line is dropped.
            cDebugLogRAFile = null;
        }

        return;
    }

    // ************************************************************************
    // ************************************************************************
    // ************************************************************************
    private MCHPUSBRemoteInterface cMuri = null;
    /**
     * Host and port of the last accepted loadRemoteInterface call; the port is kept both as the
     * caller's string and as a parsed int, and only the int goes into the RMI URL.
     */
    private String cWorkingIPAddress = "localhost";
    private String cWorkingPortNumber = "31000";
    private int cWorkingPort = 31000;
    /**
     * Session id from USB_Initialize, or -1 while no session is open; USB_Release and both
     * device-list creators compare the caller's id against it.
     */
    int cSessionID = -1;
    int DeviceListCount = 0;
    String[] DeviceNameList;

    /**
     * Gates every trace write in this class; it starts false, so no log file is touched unless it
     * is turned on.
     */
    private boolean cDebugLogOn = false;
    /**
     * Line counter shared by both logging paths; openDebugLog and atomicResetDebugLogLine set it
     * back to 1.
     */
    private int cDebugLogLine;
    private String cDebugLogName;
    /**
     * Handle shared by both logging styles; it is null after closeDebugLog or after an open that
     * failed.
     */
    private RandomAccessFile cDebugLogRAFile;

    // ************************************************************************
    // ************************************************************************
    // ************************************************************************
    public synchronized int loadRemoteInterface(String ipAddress, String portNumber) {

        // Returns 0 on success and -131 for a null or empty address or port; that check runs
        // before any field changes, so a rejected call keeps the previous target.
        int retVal = 0;

        if (ipAddress == null) {
            return -131;
        } else if (portNumber == null) {
            return -131;
        } else if (ipAddress.isEmpty()) {
            return -131;
        } else if (portNumber.isEmpty()) {
            return -131;
        } else {
            retVal = 0;
            cWorkingIPAddress = ipAddress.substring(0);
            cWorkingPortNumber = portNumber.substring(0);
            // A non-numeric port makes Integer.parseInt throw NumberFormatException out of this
            // method after the address and port string have already been replaced, and no lookup
            // runs.
            cWorkingPort = Integer.parseInt(portNumber);
        }

        String sip = "rmi://" + cWorkingIPAddress + ":" + cWorkingPort + "/MCHPUSBRemoteInterface";
        // The start time lets the catch block tell a slow failure from a fast one.
        long t1 = System.currentTimeMillis();

        try {
            // If lookup throws, cMuri keeps whatever an earlier successful call stored, so later
            // USB calls keep using the previous server.
            cMuri = (MCHPUSBRemoteInterface) Naming.lookup(sip);

            if (cMuri == null) {
                retVal = -103;
            }
        } catch (Exception ex) {
            // a lookup failing after 10 s or more means the host could not be reached
            long t2 = System.currentTimeMillis();
            t2 -= t1;
            // For example, a failure after 12000 ms gives -150, while a refusal after 300 ms gives
            // -131, the same code as bad arguments.
            if (t2 >= 10000) {
                retVal = -150;
            } else {
                retVal = -131;
            }
        }

        if (cDebugLogOn) {
            atomicResetDebugLogLine();
            // The trace goes to a fixed file path, and its numbering restarts at 1 on every load.
            atomicSetDebugLogName("/home/devuser/Temp/riclient.log");
            atomicWriteDebugLog("loadRemoteInterface " + ipAddress + "," + portNumber + " r=" + retVal);
        }

        return retVal;
    }

    /**
     * Polls the server's hotplug monitor once: 1 yields "a:=", 2 yields "r:=", and any other
     * value, a missing interface or a remote failure yields "none". Being synchronized like
     * loadRemoteInterface, a poll cannot overlap a change of cMuri made through that method.
     */
    public synchronized String checkForRemoteChanges() {

        String st = "none".substring(0);

        if (cMuri == null) {
            return st;
        } else {
            try {
                int ar = cMuri.usbrMonitorHotplug();
                if (ar == 1) {
                    st = "a:=".substring(0);
                } else if (ar == 2) {
                    st = "r:=".substring(0);
                }
            } catch (Exception ex) {
                st = "none".substring(0);
            }
        }
        return st;
    }

    // ************************************************************************
    // ************************************************************************
    // ************************************************************************
    /* Interface Library Commands */
    // <editor-fold defaultstate="collapsed" desc="USB_Initialize">
    public int USB_Initialize(String libraryName) {
        // Returns a session id of 0 or more, or a negative code. While a session is cached the
        // server is not contacted and the cached id comes back, whatever libraryName is, so
        // repeated calls share one session.
        int retVal;

        if (cSessionID == -1) {
            try {
                if (cDebugLogOn) {
                    atomicWriteDebugLog("USB_Initialize");
                }
                // There is no null check on cMuri here: with no interface loaded the call throws
                // NullPointerException, which the generic catch turns into -137.
                retVal = cMuri.usbrInitialize(libraryName);
                // Only a non-negative result is cached; a negative server code is passed back and
                // leaves cSessionID at -1, so a later call asks the server again.
                if (retVal >= 0) {
                    cSessionID = retVal;
                }
            } catch (ConnectException ex) {
                // A java.rmi.ConnectException, thrown when the remote host refuses the connection,
                // maps to -155. It is caught before Exception because Java rejects a subclass
                // catch placed after its superclass.
                retVal = -155;
            } catch (Exception ex) {
                retVal = -137;
            }
        } else {
            retVal = cSessionID;
        }

        if (cDebugLogOn) {
            atomicWriteDebugLog("USB_Initialize " + libraryName + " r=" + retVal);
        }

        return retVal;
    }

    //</editor-fold>
    // <editor-fold defaultstate="collapsed" desc="USB_Release">
    // Return codes: -103 interface not loaded, -116 session not initialized, -142 remote call failed.
    public int USB_Release(int sessionID) {
        int retVal = -103;

        if (cMuri == null) {
            return retVal;
        }

        // Both tests matter: with no session cached (-1), even a caller passing -1 gets -116.
        if ((cSessionID >= 0) && (sessionID == cSessionID)) {

            try {
                if (cDebugLogOn) {
                    atomicWriteDebugLog("USB_Release");
                }
                retVal = cMuri.usbrRelease(cSessionID);
                // Cleared once the remote call returns normally, whatever code it returned; if the
                // call throws, the cached id stays and a later release can try again.
                cSessionID = -1;
            } catch (Exception ex) {
                retVal = -142;
            }
        } else {
            retVal = -116;
        }

        if (cDebugLogOn) {
            atomicWriteDebugLog("USB_Release " + sessionID + " r=" + retVal);
        }

        return retVal;
    }

    //</editor-fold>
    // <editor-fold defaultstate="collapsed" desc="USB_CreateDeviceList">
    public int USB_CreateDeviceList(int sessionID, int vendorID) {
        int retVal = -103;

        if (cMuri == null) {
            return retVal;
        }

        // Equality is the only check, so with no session open a sessionID of -1 still passes and
        // reaches the server.
        if (sessionID == cSessionID) {

            if (cDebugLogOn) {
                atomicWriteDebugLog("USB_CreateDeviceList");
            }

            try {
                // The server's result is returned unchanged, and any remote failure becomes -142.
                retVal = cMuri.usbrCreateDeviceList(sessionID, vendorID);
            } catch (Exception ex) {
                retVal = -142;
            }
        } else {
            retVal = -116;
        }
        if (cDebugLogOn) {
            atomicWriteDebugLog("USB_CreateDeviceList " + sessionID + "," + vendorID + " r=" + retVal);
        }
        return retVal;
    }

    //</editor-fold>
    // <editor-fold defaultstate="collapsed" desc="USB_CreateDeviceList2">
    public int USB_CreateDeviceList2(int sessionID, int[] vendorIDList) {
        int retVal = -103;

        if (cMuri == null) {
            return retVal;
        }

        // Same session rule as USB_CreateDeviceList; the whole vendor array goes to the server in
        // a single remote call.
        if (sessionID == cSessionID) {

            if (cDebugLogOn) {
                atomicWriteDebugLog("USB_CreateDeviceList2");
            }

            try {
                retVal = cMuri.usbrCreateDeviceList2(sessionID, vendorIDList);
            } catch (Exception ex) {
                retVal = -142;
            }
        } else {
            retVal = -116;
        }
        if (cDebugLogOn) {
            atomicWriteDebugLog("USB_CreateDeviceList2 " + sessionID + "," + vendorIDList + " r=" + retVal);
        }
        return retVal;
    }

    //</editor-fold>
    // <editor-fold defaultstate="collapsed" desc="USB_UpdateDeviceList">
    public int USB_UpdateDeviceList(int listID, int vendorID) {
        int retVal = -103;

        if (cMuri == null) {
            return retVal;
        }

        // Unlike the creators, this method and USB_ReleaseDeviceList do not check the session id;
        // listID goes straight to the server.
        try {
            if (cDebugLogOn) {
                atomicWriteDebugLog("USB_UpdateDeviceList");
            }

            retVal = cMuri.usbrUpdateDeviceList(listID, vendorID);
        } catch (Exception ex) {
            retVal = -142;
        }

        if (cDebugLogOn) {
            atomicWriteDebugLog("USB_UpdateDeviceList " + listID + "," + vendorID + " r=" + retVal);
        }
        return retVal;
    }

    //</editor-fold>
    // <editor-fold defaultstate="collapsed" desc="USB_ReleaseDeviceList">
    public int USB_ReleaseDeviceList(int listID) {
        int retVal = -103;

        if (cMuri == null) {
            return retVal;
        }

        try {
            if (cDebugLogOn) {
                atomicWriteDebugLog("USB_ReleaseDeviceList");
            }

            retVal = cMuri.usbrReleaseDeviceList(listID);
        } catch (Exception ex) {
            retVal = -142;
        }

        if (cDebugLogOn) {
            atomicWriteDebugLog("USB_ReleaseDeviceList " + listID + " r=" + retVal);
        }

        return retVal;
    }

    //</editor-fold>
    // <editor-fold defaultstate="collapsed" desc="USB_GetDeviceList">
    public String[] USB_GetDeviceList(int deviceListID) {
        String[] retVal = new String[0];

        if (cMuri == null) {
            return retVal;
        }

        try {
            if (cDebugLogOn) {
                atomicWriteDebugLog("USB_GetDeviceList");
            }

            // Costs count + 1 remote calls, one for the count and then one per entry; for example,
            // a count of 3 makes four calls.
            int count = cMuri.usbrGetDeviceListCount(deviceListID);
            retVal = new String[count];
            for (int i = 0; i < count; i++) {
                retVal[i] = cMuri.usbrGetDeviceInfo(deviceListID, i);
            }
        } catch (Exception ex) {
            // A failure on any entry discards the entries already fetched, so the caller gets
            // either the whole list or an empty array, and never null.
            retVal = new String[0];
        }

        if (cDebugLogOn) {
            atomicWriteDebugLog("USB_GetDeviceList " + deviceListID + " r=" + ((retVal.length > 0) ? retVal.length : "empty"));
        }

        return retVal;
    }

    //</editor-fold>
    // <editor-fold defaultstate="collapsed" desc="USB_GetChangeList">
    @Deprecated
    public MPLABCommChangeInfo[] USB_GetChangeList(int deviceListID) {
        // Returns null, not an empty array, when no interface is loaded or any remote call fails.
        MPLABCommChangeInfo[] retVal = null;

        if (cMuri == null) {
            return retVal;
        }

        int count = 0;
        boolean flag = true;
        try {
            // count entries until the server returns an empty string
            while (flag) {
                String s = cMuri.usbrGetChangeInfo(deviceListID, count);
                if (s.length() > 0) {
                    count++;
                } else {
                    flag = false;
                }
            }
            // The second pass fetches every entry again, so n entries cost 2n + 1 remote calls in
            // all.
            retVal = new MPLABCommChangeInfo[count];
            for (int i = 0; i < count; i++) {
                String s = cMuri.usbrGetChangeInfo(deviceListID, i);
                // The first character is a flag: "1ABC" gives state 1 with text "ABC", while
                // "0ABC" or "xABC" give state 0 with the same text.
                int state = (s.startsWith("1")) ? 1 : 0;
                retVal[i] = new MPLABCommChangeInfo(deviceListID, i, s.substring(1), state);
            }
        } catch (Exception ex) {
            retVal = null;
        }

        return retVal;
    }

    //</editor-fold>
    // <editor-fold defaultstate="collapsed" desc="USB_GetDeviceCount">
    public int USB_GetDeviceCount(int deviceListID) {
        int retVal = 0;

        if (cMuri == null) {
            return retVal;
        }

        try {
            if (cDebugLogOn) {
                atomicWriteDebugLog("USB_GetDeviceCount");
            }

            retVal = cMuri.usbrGetDeviceListCount(deviceListID);
        } catch (Exception ex) {
            // A remote failure returns 0, the same value as an empty list, so callers cannot tell
            // the two apart from this result.
            retVal = 0;
        }

        if (cDebugLogOn) {
            atomicWriteDebugLog("USB_GetDeviceCount " + deviceListID + " r=" + retVal);
        }

        return retVal;
    }

    //</editor-fold>
    // <editor-fold defaultstate="collapsed" desc="USB_OpenDevice">
    public int USB_OpenDevice(int deviceListID, int deviceListIndex) {
        int retVal = -103;

        if (cMuri == null) {
            return retVal;
        }

        try {
            if (cDebugLogOn) {
                atomicWriteDebugLog("USB_OpenDevice");
            }

            retVal = cMuri.usbrOpenDevice(deviceListID, deviceListIndex);
        } catch (ConnectException ex) {
            // A refused connection gives -152 here, a different code from the -155 that
            // USB_Initialize returns for the same exception.
            retVal = -152;
        } catch (Exception ex) {
            retVal = -142;
        }

        if (cDebugLogOn) {
            atomicWriteDebugLog("USB_OpenDevice " + deviceListID + "," + deviceListIndex + " r=" + retVal);
        }

        return retVal;
    }

    //</editor-fold>
    // <editor-fold defaultstate="collapsed" desc="USB_CloseDevice">
    public int USB_CloseDevice(int deviceListID, int deviceListIndex) {
        int retVal = -103;

        if (cMuri == null) {
            return retVal;
        }

        try {
            if (cDebugLogOn) {
                atomicWriteDebugLog("USB_CloseDevice");
            }

            retVal = cMuri.usbrCloseDevice(deviceListID, deviceListIndex);
        } catch (Exception ex) {
            retVal = -142;
        }

        if (cDebugLogOn) {
            atomicWriteDebugLog("USB_CloseDevice " + deviceListID + "," + deviceListIndex + " r=" + retVal);
        }

        return retVal;
    }

    //</editor-fold>
    // <editor-fold defaultstate="collapsed" desc="USB_ResetDevice">
    public int USB_ResetDevice(int deviceListID, int deviceListIndex) {
        int retVal = -103;

        if (cMuri == null) {
            return retVal;
        }

        try {
            if (cDebugLogOn) {
                atomicWriteDebugLog("USB_ResetDevice");
            }

            retVal = cMuri.usbrResetDevice(deviceListID, deviceListIndex);
        } catch (Exception ex) {
            retVal = -142;
        }

        if (cDebugLogOn) {
            atomicWriteDebugLog("USB_ResetDevice " + deviceListID + "," + deviceListIndex + " r=" + retVal);
        }

        return retVal;
    }

    //</editor-fold>
    // <editor-fold defaultstate="collapsed" desc="USB_MonitorDevice">
    // Not supported over the remote interface.
    public int USB_MonitorDevice(int deviceListID, int deviceListIndex) {
        int retVal = MPLABCommConstants.MPLABCOMM_NOT_IMPLEMENTED;

        return retVal;
    }

    //</editor-fold>
    // <editor-fold defaultstate="collapsed" desc="USB_WriteControlPipe">
    public int USB_WriteControlPipe(int deviceListID, int deviceListIndex, int byteCount, int milliSecondTimeout, byte[] buffer) {
        int retVal = -103;

        if (cMuri == null) {
            return retVal;
        }

        try {
            if (cDebugLogOn) {
                atomicWriteDebugLog("USB_WriteControlPipe");
            }

            retVal = cMuri.usbrWriteControlPipe(deviceListID, deviceListIndex, byteCount, milliSecondTimeout, buffer);
        } catch (Exception ex) {
            retVal = -142;
        }
        if (cDebugLogOn) {
            atomicWriteDebugLog("USB_WriteControlPipe " + deviceListID + "," + deviceListIndex + ",0," + byteCount + ",0x" + Integer.toHexString(buffer[0] & 0xFF).toUpperCase() + " r=" + retVal);
        }

        return retVal;
    }

    //</editor-fold>
    // <editor-fold defaultstate="collapsed" desc="USB_ReadControlPipe">
    public int USB_ReadControlPipe(int deviceListID, int deviceListIndex, int byteCount, int milliSecondTimeout, byte[] buffer) {
        int retVal = -103;

        if (cMuri == null) {
            return retVal;
        }

        try {

            if (cDebugLogOn) {
                atomicWriteDebugLog("USB_ReadControlPipe");
            }

            // The first call performs the transfer and returns its length; only a positive length
            // triggers the second call, which fetches the bytes.
            retVal = cMuri.usbrReadControlPipe(deviceListID, deviceListIndex, byteCount, milliSecondTimeout);
            if (retVal > 0) {
                byte[] inData = cMuri.usbrGetReadControlPipeData(deviceListID, deviceListIndex);
                // Copies exactly retVal bytes, so buffer must hold at least that many. A short
                // buffer or short reply makes System.arraycopy throw inside the try, and the
                // result becomes -142 with buffer left unchanged.
                System.arraycopy(inData, 0, buffer, 0, retVal);
            }
        } catch (Exception ex) {
            retVal = -142;
        }

        if (cDebugLogOn) {
            atomicWriteDebugLog("USB_ReadControlPipe " + deviceListID + "," + deviceListIndex + ",0," + byteCount + ",0x" + Integer.toHexString(buffer[0] & 0xFF).toUpperCase() + " r=" + retVal);
        }

        return retVal;
    }

    //</editor-fold>
    // <editor-fold defaultstate="collapsed" desc="USB_WriteBulkPipe">
    public int USB_WriteBulkPipe(int deviceListID, int deviceListIndex, int endpointNumber, int byteCount, int milliSecondTimeout, byte[] buffer) {
        int retVal = -103;

        if (cMuri == null) {
            return retVal;
        }

        try {

            if (cDebugLogOn) {
                atomicWriteDebugLog("USB_WriteBulkPipe");
            }

            retVal = cMuri.usbrWriteBulkPipe(deviceListID, deviceListIndex, endpointNumber, byteCount, milliSecondTimeout, buffer);
        } catch (Exception ex) {
            retVal = -142;
        }

        if (cDebugLogOn) {
            atomicWriteDebugLog("USB_WriteBulkPipe " + deviceListID + "," + deviceListIndex + "," + endpointNumber + "," + byteCount + ",0x" + Integer.toHexString(buffer[0] & 0xFF).toUpperCase() + " r=" + retVal);
        }

        return retVal;
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="USB_WriteBulkPipeEx">
    @Override
    public int USB_WriteBulkPipeEx(int deviceListID, int deviceListIndex, int endpointNumber, int byteCount, int milliSecondTimeout, byte[] buffer, int packetSize, int isZeroLengthTerminationNeeded) {
        int retVal = -103;

        if (cMuri == null) {
            return retVal;
        }

        try {
            // Packet size and the zero-length-termination flag are passed on unchanged, and this
            // variant writes no trace.
            retVal = cMuri.usbrWriteBulkPipeEx(deviceListID, deviceListIndex, endpointNumber, byteCount, milliSecondTimeout, buffer, packetSize, isZeroLengthTerminationNeeded);
        } catch (Exception ex) {
            retVal = -142;
        }

        return retVal;
    }

    //</editor-fold>
    // <editor-fold defaultstate="collapsed" desc="USB_ReadBulkPipe">
    public int USB_ReadBulkPipe(int deviceListID, int deviceListIndex, int endpointNumber, int byteCount, int milliSecondTimeout, byte[] buffer) {
        int retVal = -103;

        // This entry trace is written before the interface check, so it appears even when the call
        // ends with -103.
        if (cDebugLogOn) {
            atomicWriteDebugLog("USB_ReadBulkPipe in");
        }

        if (cMuri == null) {
            return retVal;
        }

        try {
            if (cDebugLogOn) {
                atomicWriteDebugLog("USB_ReadBulkPipe");
            }

            retVal = cMuri.usbrReadBulkPipe(deviceListID, deviceListIndex, endpointNumber, byteCount, milliSecondTimeout);
            if (retVal > 0) {
                if (cDebugLogOn) {
                    atomicWriteDebugLog("Read get");
                }
                byte[] inData = cMuri.usbrGetReadBulkPipeData(deviceListID, deviceListIndex, endpointNumber);
                // Nothing limits the copy to byteCount here, unlike the interrupt reads: the
                // server's count alone sets how many bytes are copied.
                System.arraycopy(inData, 0, buffer, 0, retVal);
            }
        } catch (Exception ex) {
            retVal = -142;
        }

        if (cDebugLogOn) {
            atomicWriteDebugLog("USB_ReadBulkPipe " + deviceListID + "," + deviceListIndex + "," + endpointNumber + "," + byteCount + ",0x" + Integer.toHexString(buffer[0] & 0xFF).toUpperCase() + " r=" + retVal);
        }

        return retVal;
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="USB_ReadBulkPipeEx">
    @Override
    public int USB_ReadBulkPipeEx(int deviceListID, int deviceListIndex, int endpointNumber, int byteCount, int milliSecondTimeout, byte[] buffer, int packetSize, int isZeroLengthTerminationNeeded) {
        int retVal = -103;

        if (cMuri == null) {
            return retVal;
        }

        try {
            // Both round trips carry packetSize and the termination flag, and the fetch also names
            // the endpoint whose data it wants.
            retVal = cMuri.usbrReadBulkPipeEx(deviceListID, deviceListIndex, endpointNumber, byteCount, milliSecondTimeout, packetSize, isZeroLengthTerminationNeeded);
            if (retVal > 0) {
                byte[] inData = cMuri.usbrGetReadBulkPipeExData(deviceListID, deviceListIndex, endpointNumber, packetSize, isZeroLengthTerminationNeeded);
                System.arraycopy(inData, 0, buffer, 0, retVal);
            }
        } catch (Exception ex) {
            retVal = -142;
        }

        return retVal;
    }

    //</editor-fold>
    // <editor-fold defaultstate="collapsed" desc="USB_WriteInterruptPipe">
    public int USB_WriteInterruptPipe(int deviceListID, int deviceListIndex, int endpointNumber, int byteCount, int milliSecondTimeout, byte[] buffer) {
        int retVal = -103;

        if (cMuri == null) {
            return retVal;
        }

        try {
            retVal = cMuri.usbrWriteInterruptPipe(deviceListID, deviceListIndex, endpointNumber, byteCount, milliSecondTimeout, buffer);
        } catch (Exception ex) {
            retVal = -142;
        }

        if (cDebugLogOn) {
            atomicWriteDebugLog("USB_WriteInterruptPipe " + deviceListID + "," + deviceListIndex + "," + endpointNumber + "," + byteCount + ",0x" + Integer.toHexString(buffer[0] & 0xFF).toUpperCase() + " r=" + retVal);
        }

        return retVal;
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="USB_WriteInterruptPipeEx">
    @Override
    public int USB_WriteInterruptPipeEx(int deviceListID, int deviceListIndex, int endpointNumber, int byteCount, int milliSecondTimeout, byte[] buffer, int packetSize, int isZeroLengthTerminationNeeded) {
        int retVal = -103;

        if (cMuri == null) {
            return retVal;
        }

        try {
            retVal = cMuri.usbrWriteInterruptPipeEx(deviceListID, deviceListIndex, endpointNumber, byteCount, milliSecondTimeout, buffer, packetSize, isZeroLengthTerminationNeeded);
        } catch (Exception ex) {
            retVal = -142;
        }

        return retVal;
    }

    //</editor-fold>
    // <editor-fold defaultstate="collapsed" desc="USB_ReadInterruptPipe">
    public int USB_ReadInterruptPipe(int deviceListID, int deviceListIndex, int endpointNumber, int byteCount, int milliSecondTimeout, byte[] buffer) {
        int retVal = -103;

        if (cMuri == null) {
            return retVal;
        }

        try {
            retVal = cMuri.usbrReadInterruptPipe(deviceListID, deviceListIndex, endpointNumber, byteCount, milliSecondTimeout);
            if (retVal > 0) {
                byte[] inData = cMuri.usbrGetReadInterruptPipeData(deviceListID, deviceListIndex, endpointNumber);
                // Limits the copy length to byteCount, so a reply longer than requested is cut
                // short: a reported 70 with byteCount 64 copies and returns 64.
                if (retVal > byteCount) {
                    retVal = byteCount;
                }
                System.arraycopy(inData, 0, buffer, 0, retVal);
            }
        } catch (Exception ex) {
            retVal = -142;
        }

        if (cDebugLogOn) {
            atomicWriteDebugLog("USB_ReadInterruptPipe " + deviceListID + "," + deviceListIndex + "," + endpointNumber + "," + byteCount + ",0x" + Integer.toHexString(buffer[0] & 0xFF).toUpperCase() + " r=" + retVal);
        }

        return retVal;
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="USB_ReadInterruptPipeEx">
    @Override
    public int USB_ReadInterruptPipeEx(int deviceListID, int deviceListIndex, int endpointNumber, int byteCount, int milliSecondTimeout, byte[] buffer, int packetSize, int isZeroLengthTerminationNeeded) {
        int retVal = -103;

        if (cMuri == null) {
            return retVal;
        }

        try {
            retVal = cMuri.usbrReadInterruptPipeEx(deviceListID, deviceListIndex, endpointNumber, byteCount, milliSecondTimeout, packetSize, isZeroLengthTerminationNeeded);
            if (retVal > 0) {
                byte[] inData = cMuri.usbrGetReadInterruptPipeExData(deviceListID, deviceListIndex, endpointNumber, packetSize, isZeroLengthTerminationNeeded);
                // Same limit as USB_ReadInterruptPipe, applied after the packetSize-aware fetch.
                if (retVal > byteCount) {
                    retVal = byteCount;
                }
                System.arraycopy(inData, 0, buffer, 0, retVal);
            }
        } catch (Exception ex) {
            retVal = -142;
        }

        return retVal;
    }

    //</editor-fold>
    // <editor-fold defaultstate="collapsed" desc="USB_CancelPipeTransfer">
    public int USB_CancelPipeTransfer(int deviceListID, int deviceListIndex, int endpointNumber) {
        int retVal = -103;

        if (cMuri == null) {
            return retVal;
        }

        try {
            // The result and failures follow the same -103/-142 scheme as the pipe calls.
            retVal = cMuri.usbrCancelPipeTransfer(deviceListID, deviceListIndex, endpointNumber);
        } catch (Exception ex) {
            retVal = -142;
        }

        if (cDebugLogOn) {
            atomicWriteDebugLog("USB_CancelPipeTransfer " + deviceListID + "," + deviceListIndex + "," + endpointNumber + ", r=" + retVal);
        }

        return retVal;
    }

    //</editor-fold>
    // <editor-fold defaultstate="collapsed" desc="USB_GetSerialNumberString">
    public String USB_GetSerialNumberString(int deviceListID, int deviceListIndex) {
        return null;
    }

    //</editor-fold>
    // <editor-fold defaultstate="collapsed" desc="USB_GetManufacturerString">
    public String USB_GetManufacturerString(int deviceListID, int deviceListIndex) {
        return null;
    }

    //</editor-fold>
    // <editor-fold defaultstate="collapsed" desc="USB_GetProductString">
    public String USB_GetProductString(int deviceListID, int deviceListIndex) {
        return null;
    }

    //</editor-fold>
    // <editor-fold defaultstate="collapsed" desc="USB_GetDeviceDescriptor">
    public int USB_GetDeviceDescriptor(int deviceListID, int deviceListIndex, byte[] buffer) {
        int retVal = -103;

        if (cMuri == null) {
            return retVal;
        }

        try {
            // Type 0x01 is the USB device descriptor, which is 18 bytes long, so 18 bytes are
            // requested.
            retVal = cMuri.usbrGetDeviceDescriptor(deviceListID, deviceListIndex, 0x01, 0x00, 0x00, 18);
            if (retVal >= 0) {
                byte[] inData = cMuri.usbrGetDeviceDescriptorData(deviceListID, deviceListIndex, 0x01, 0x00, 0x00);
                // Copies a fixed 18 bytes whenever the result is non-negative, even 0, so buffer
                // needs at least 18 bytes; a shorter buffer or reply ends in -142 with buffer
                // unchanged.
                System.arraycopy(inData, 0, buffer, 0, 18);
            }
        } catch (Exception ex) {
            retVal = -142;
        }

        if (cDebugLogOn) {
            atomicWriteDebugLog("USB_GetDeviceDescriptor " + deviceListID + "," + deviceListIndex + ",0x" + Integer.toHexString(buffer[0] & 0xFF).toUpperCase() + " r=" + retVal);
        }

        return retVal;
    }

    //</editor-fold>
    // <editor-fold defaultstate="collapsed" desc="USB_GetConfigurationDescriptor">
    @Override
    public int USB_GetConfigurationDescriptor(int deviceListID, int deviceListIndex, int configId, byte[] buffer) {
        int retVal = -103;

        if (cMuri == null) {
            return retVal;
        }

        try {
            // Type 0x02 is the USB configuration descriptor; this variant writes no trace.
            retVal = cMuri.usbrGetDeviceDescriptor(deviceListID, deviceListIndex, 0x02, 0x00, configId, configId);
            if (retVal >= 0) {
                byte[] inData = cMuri.usbrGetDeviceDescriptorData(deviceListID, deviceListIndex, 0x02, 0x00, configId);
                System.arraycopy(inData, 0, buffer, 0, configId);
            }
        } catch (Exception ex) {
            retVal = -142;
        }

        return retVal;
    }

    //</editor-fold>
    // <editor-fold defaultstate="collapsed" desc="USB_GetEndpointDescriptor">
    public int USB_GetEndpointDescriptor(int deviceListID, int deviceListIndex, int endpointAddress, byte[] buffer) {
        int retVal = -103;

        if (cMuri == null) {
            return retVal;
        }

        try {
            // Type 0x05 is the USB endpoint descriptor, 7 bytes long; endpointAddress takes the
            // descriptor-index slot.
            retVal = cMuri.usbrGetDeviceDescriptor(deviceListID, deviceListIndex, 0x05, endpointAddress, 0x00, 0x07);
            // A zero result skips the fetch here, unlike USB_GetDeviceDescriptor, which also
            // copies on 0.
            if (retVal > 0) {
                byte[] inData = cMuri.usbrGetDeviceDescriptorData(deviceListID, deviceListIndex, 0x05, endpointAddress, 0x00);
                System.arraycopy(inData, 0, buffer, 0, retVal);
            }
        } catch (Exception ex) {
            retVal = -142;
        }

        if (cDebugLogOn) {
            atomicWriteDebugLog("USB_GetEndpointDescriptor " + deviceListID + "," + deviceListIndex + "," + endpointAddress + ",0x" + Integer.toHexString(buffer[0] & 0xFF).toUpperCase() + " r=" + retVal);
        }

        return retVal;
    }

    //</editor-fold>
    // <editor-fold defaultstate="collapsed" desc="USB_GetStringDescriptor">
    public int USB_GetStringDescriptor(int deviceListID, int deviceListIndex, int stringId, int languageId, byte[] buffer) {
        int retVal = -103;

        if (cMuri == null) {
            return retVal;
        }

        try {
            // Type 0x03 is the USB string descriptor; the length requested is buffer.length, and
            // only the count the server reports is copied.
            retVal = cMuri.usbrGetDeviceDescriptor(deviceListID, deviceListIndex, 0x03, stringId, languageId, buffer.length);
            if (retVal > 0) {
                byte[] inData = cMuri.usbrGetDeviceDescriptorData(deviceListID, deviceListIndex, 0x03, stringId, languageId);
                System.arraycopy(inData, 0, buffer, 0, retVal);
            }
        } catch (Exception ex) {
            retVal = -142;
        }

        if (cDebugLogOn) {
            atomicWriteDebugLog("USB_GetStringDescriptor " + deviceListID + "," + deviceListIndex + "," + stringId + "," + languageId + ",0x" + Integer.toHexString(buffer[0] & 0xFF).toUpperCase() + " r=" + retVal);
        }

        return retVal;
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="USB_GetEndpointList">
    @Override
    public int USB_GetEndpointList(int deviceListID, int deviceListIndex, byte[] buffer) {
        int retVal = -103;

        if (cMuri == null) {
            return retVal;
        }

        try {
            retVal = cMuri.usbrGetEndpointList(deviceListID, deviceListIndex);
            if (retVal >= 0) {
                byte[] inData = cMuri.usbrGetEndpointListData(deviceListID, deviceListIndex);
                // Copies the shorter of the two arrays: a 16-byte buffer and a 32-byte reply copy
                // 16 bytes, while a 4-byte reply copies 4 and leaves the rest of buffer as it was.
                System.arraycopy(inData, 0, buffer, 0, Math.min(buffer.length, inData.length));
            }
        } catch (Exception ex) {
            retVal = -142;
        }

        return retVal;
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="USB_RestartDevice">
    @Override
    public int USB_RestartDevice(int deviceListID, int deviceListIndex) {
        int retVal = -103;

        if (cMuri == null) {
            return retVal;
        }

        try {
            // Passed on as is; the result follows the -103/-142 scheme, and no trace is written.
            retVal = cMuri.usbrRestartDevice(deviceListID, deviceListIndex);
        } catch (Exception ex) {
            retVal = -142;
        }

        return retVal;
    }

    //</editor-fold>
    // <editor-fold defaultstate="collapsed" desc="USB_GetLibVersion">
    public int USB_GetLibVersion() {
        int retVal = -103;

        if (cMuri == null) {
            return retVal;
        }

        try {
            // Needs a loaded interface but no session; returns the server's value, or -103/-142.
            retVal = cMuri.usbrGetLibVersion();
        } catch (Exception ex) {
            retVal = -142;
        }

        return retVal;
    }

    //</editor-fold>
}
