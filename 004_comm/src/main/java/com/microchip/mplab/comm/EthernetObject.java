package com.microchip.mplab.comm;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * A tool on the network as held in a device list of MPLABCommEthernetAccess: its description
 * string (the tagged format of the USB description, transport "e", plus its IP address and mode)
 * and one TCP connection per endpoint while it is open. Writes go to the connection of the OUT
 * endpoint, reads come from the connection of the IN endpoint (address with bit 7 set).
 */
class EthernetObject {

    /** How long opening a connection may take, in milliseconds. */
    private static final int CONNECT_TIMEOUT = 3000;
    /** The copy length used by MPLABCommEthernetAccess.getConfigurationDescriptor. */
    private static final int CONFIGURATION_DESCRIPTOR_LENGTH = 135;

    /**
     * cSockets maps an endpoint address to its connection. It and cOpened change only under this
     * object's lock.
     */
    private final MPLABCommEthernetMDNSUnit cUnit;
    private final String cIPAddress;
    private final String cDescriptionString;
    private final boolean cPresent;
    /**
     * Volatile, so writePort and readPort can test it without taking the lock.
     */
    private volatile boolean cOpened;
    private final byte[] cDeviceDescriptor;
    private final byte[] cConfigurationDescriptor;
    private final Map<Integer, Socket> cSockets = new HashMap<>();

    EthernetObject(MPLABCommEthernetMDNSUnit unit) {
        cUnit = unit;
        cIPAddress = unit.cIPAddress;
        // Absent or empty fields become "?", so every tag keeps a value. Values must not contain
        // ":=", which ends a field in getField.
        cDescriptionString = ":=MPLABComm-Ethernet:=<vid>" + orUnknown(unit.cVID) +
                ":=<pid>" + orUnknown(unit.cPID) +
                ":=<rev>" + orUnknown(unit.cRev) +
                ":=<man>" + orUnknown(unit.cManufacturer) +
                ":=<prod>" + orUnknown(unit.cProduct) +
                ":=<sn>" + orUnknown(unit.cSerialNumber) +
                ":=<drv>x" +
                ":=<xpt>e" +
                ":=<ipa>" + unit.cIPAddress +
                ":=<mode>" + unit.cConfiguredMode +
                ":=end";
        cPresent = true;
        cOpened = false;
        // Callers read element 0 of both descriptors without a null check; a missing descriptor
        // is an array whose first byte matches no descriptor length.
        cDeviceDescriptor = (unit.cDeviceDescriptor != null && unit.cDeviceDescriptor.length > 0)
                ? unit.cDeviceDescriptor.clone() : new byte[18];
        byte[] cd = unit.cConfigurationDescriptor;
        // Padded with zeros to at least 135 bytes so that copy never runs past the end; a longer
        // descriptor is kept whole. Example: a 9-byte descriptor becomes 135 bytes, with bytes 9
        // to 134 zero.
        cConfigurationDescriptor = (cd != null && cd.length > 0)
                ? Arrays.copyOf(cd, Math.max(cd.length, CONFIGURATION_DESCRIPTOR_LENGTH)) : new byte[CONFIGURATION_DESCRIPTOR_LENGTH];
    }

    private static String orUnknown(String s) {
        return (s == null || s.isEmpty()) ? "?" : s;
    }

    String getIPAddress() {
        return cIPAddress;
    }

    boolean getPresent() {
        return cPresent;
    }

    boolean getOpened() {
        return cOpened;
    }

    String getDescription() {
        return cDescriptionString;
    }

    byte[] getDeviceDescriptor() {
        return cDeviceDescriptor;
    }

    byte[] getConfigurationDescriptor() {
        return cConfigurationDescriptor;
    }

    String getVIDFromDescription() {
        return getField("vid");
    }

    String getPIDFromDescription() {
        return getField("pid");
    }

    String getRevFromDescription() {
        return getField("rev");
    }

    String getManufacturerFromDescription() {
        return getField("man");
    }

    String getProductFromDescription() {
        return getField("prod");
    }

    String getSerialNumberFromDescription() {
        return getField("sn");
    }

    /**
     * @return the value after ":=&lt;tag&gt;" up to the next ":=", or "" if the tag is missing
     */
    private String getField(String tag) {
        // Example: for ":=<sn>A12:=<drv>x" and tag "sn" the result is "A12".
        String key = ":=<" + tag + ">";
        int start = cDescriptionString.indexOf(key);
        if (start < 0) {
            return "";
        }
        start += key.length();
        int end = cDescriptionString.indexOf(":=", start);
        return (end < 0) ? cDescriptionString.substring(start) : cDescriptionString.substring(start, end);
    }

    /**
     * Connects to every endpoint port of the tool. A tool whose ports are not known yet is asked
     * for them first.
     *
     * @return 0, or a negative error code (nothing stays connected then)
     */
    synchronized int openAllPorts() {
        if (cOpened) {
            return MPLABCommConstants.MPLABCOMM_ALREADY_OPEN;
        }
        // Only a unit with no ports yet is asked. A nonzero answer means the query failed.
        if ((cUnit.cPorts == null || cUnit.cPorts.isEmpty()) && cUnit.getToolInformation() != 0) {
            return MPLABCommConstants.MPLABCOMM_OPEN_FAILED;
        }
        // The query can succeed and still leave no ports.
        if (cUnit.cPorts == null || cUnit.cPorts.isEmpty()) {
            return MPLABCommConstants.MPLABCOMM_OPEN_FAILED;
        }
        try {
            for (Map.Entry<Integer, Integer> e : cUnit.cPorts.entrySet()) {
                Socket s = new Socket();
                // Put in the map before connecting, so closeSockets closes the socket whose
                // connect failed as well as those already connected.
                cSockets.put(e.getKey(), s);
                // Small command packets go out at once instead of being held back to be joined.
                s.setTcpNoDelay(true);
                // Each port may take up to CONNECT_TIMEOUT, so opening waits at most 3 s per port.
                s.connect(new InetSocketAddress(cIPAddress, e.getValue()), CONNECT_TIMEOUT);
            }
        } catch (IOException | IllegalArgumentException ex) {
            // IllegalArgumentException comes from an address with a null host or a port outside 0
            // to 65535.
            MPLABCommException.LogInfo("MCSP:Ethernet: cannot connect to " + cIPAddress + ": " + ex.getMessage());
            closeSockets();
            return MPLABCommConstants.MPLABCOMM_OPEN_FAILED;
        }
        // Set only after every port connected, so a failed open leaves the object closed.
        cOpened = true;
        return 0;
    }

    /**
     * @return 0, or MPLABCOMM_NOT_OPEN if the tool was not open
     */
    synchronized int closeAllPorts() {
        if (!cOpened) {
            return MPLABCommConstants.MPLABCOMM_NOT_OPEN;
        }
        closeSockets();
        cOpened = false;
        return 0;
    }

    private void closeSockets() {
        for (Socket s : cSockets.values()) {
            try {
                s.close();
            } catch (IOException ex) {
                // closing anyway
            }
        }
        cSockets.clear();
    }

    private Socket socketOf(int endpoint) {
        // Only the lookup holds the lock; the transfer runs outside it. closeAllPorts can
        // therefore close a socket while a read blocks on it, and that read then ends with an
        // IOException.
        synchronized (this) {
            return cOpened ? cSockets.get(endpoint) : null;
        }
    }

    /**
     * Sends byteCount bytes of data to an OUT endpoint.
     *
     * @return 0 when all bytes are sent, or a negative error code
     */
    int writePort(int endpoint, int byteCount, int timeout, byte[] data) {
        if (!cOpened) {
            return MPLABCommConstants.MPLABCOMM_NOT_OPEN;
        }
        // socketOf tests cOpened again under the lock, because another thread may close the tool
        // between the two tests.
        Socket s = socketOf(endpoint);
        if (s == null || byteCount < 0 || byteCount > data.length) {
            return MPLABCommConstants.MPLABCOMM_INVALID_SELECTION;
        }
        try {
            s.getOutputStream().write(data, 0, byteCount);
            s.getOutputStream().flush();
            return 0;
        } catch (IOException ex) {
            MPLABCommException.LogInfo("MCSP:Ethernet: write to " + cIPAddress + " failed: " + ex.getMessage());
            return MPLABCommConstants.MPLABCOMM_PIPE_WRITE_FAILED;
        }
    }

    /**
     * Reads what an IN endpoint sends, at most byteCount bytes, waiting at most timeout
     * milliseconds (0: no limit) for the first of them.
     *
     * @return the number of bytes read (0 if none came in time), or a negative error code
     */
    int readPort(int endpoint, int byteCount, int timeout, byte[] data) {
        if (!cOpened) {
            return MPLABCommConstants.MPLABCOMM_NOT_OPEN;
        }
        Socket s = socketOf(endpoint);
        if (s == null || byteCount < 0 || byteCount > data.length) {
            return MPLABCommConstants.MPLABCOMM_INVALID_SELECTION;
        }
        try {
            // A negative timeout is clamped to 0, which setSoTimeout takes as no limit. Passed as
            // it is, a negative value would throw.
            s.setSoTimeout(Math.max(timeout, 0));
            InputStream in = s.getInputStream();
            // May return fewer than byteCount bytes. With byteCount 0 it returns 0 at once.
            int n = in.read(data, 0, byteCount);
            // -1 means the tool closed its end of the connection.
            return (n < 0) ? MPLABCommConstants.MPLABCOMM_CONNECTION_CLOSED_OR_LOST : n;
        } catch (SocketTimeoutException ex) {
            // A timeout is no error: zero bytes were read.
            return 0;
        } catch (IOException ex) {
            MPLABCommException.LogInfo("MCSP:Ethernet: read from " + cIPAddress + " failed: " + ex.getMessage());
            return MPLABCommConstants.MPLABCOMM_PIPE_READ_FAILED;
        }
    }
}
