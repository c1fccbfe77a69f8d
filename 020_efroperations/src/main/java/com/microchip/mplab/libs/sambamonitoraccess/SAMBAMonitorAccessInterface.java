package com.microchip.mplab.libs.sambamonitoraccess;

import java.util.List;

/**
 * Access to the ROM boot monitor of a device over its port. Implementations are registered as
 * services and found through the default lookup. Methods returning {@code int} give 0 on success
 * and a negative error code on failure.
 */
public interface SAMBAMonitorAccessInterface
{
    /** Prepares the access; a nonempty port path names the port to use, null or empty scans for one. */
    int initialize(String optionalPortPath);

    /** First bus scan step, taken before the device is attached. */
    int doPreScan();

    /** Second bus scan step, taken after the device is attached. */
    int doPostScan();

    /** @return the name of the port in use, or null when none is open */
    String getPortName();

    /** @return the ports that may lead to a monitor, in the order they should be tried */
    List<String> getPossiblePorts();

    /**
     * Opens the given port. Returns 0 on success, else a negative error code.
     */
    int openPort(String port);

    /**
     * Applies the port settings the monitor needs. Returns 0 on success, else a negative error
     * code.
     */
    int setConfiguration();

    /** Sets the monitor transfer mode (0 for binary). */
    int setMode(int mode);

    /**
     * The override-free close. Returns 0 on success, else a negative error code.
     */
    int closePort();

    /** Closes the port; with override set, errors are ignored. */
    int closePort(boolean override);

    /**
     * The override-free release. Returns 0 on success, else a negative error code.
     */
    int release();

    /** Releases the access; with override set, errors are ignored. */
    int release(boolean override);

    /** @return the 32-bit word at address, or a negative error code */
    long readWord(long address);

    /** Writes a 32-bit word at address. */
    int writeWord(long address, long value);

    /**
     * Reads size bytes starting at address into buffer.
     *
     * @return the number of bytes read or a negative error code
     */
    int receiveBuffer(long address, int size, byte[] buffer);
}
