/*
 * Declares the second part of the bridge USB access: Ex pipe transfers with packet size and fill
 * value, the configuration descriptor, restart and the endpoint list. It does not extend
 * MPLABCommXpressAccessInterface, so a class that offers both implements each of them.
 */
package com.microchip.mplab.libs.xpressutils.interfaces;

/**
 * Extended transfers (with packet size and fill value), descriptors, restart and endpoint list of
 * the Xpress bridge USB access.
 */
public interface MPLABCommXpressAccessInterface2 {

    public int USB_WriteInterruptPipeEx(int listHandle, int deviceIndex, int endpointNumber, int byteCount, int timeout, byte[] data, int packetSize, int fillValue);

    public int USB_ReadInterruptPipeEx(int listHandle, int deviceIndex, int endpointNumber, int byteCount, int timeout, byte[] data, int packetSize, int fillValue);

    public int USB_WriteBulkPipeEx(int listHandle, int deviceIndex, int endpointNumber, int byteCount, int timeout, byte[] data, int packetSize, int fillValue);

    public int USB_ReadBulkPipeEx(int listHandle, int deviceIndex, int endpointNumber, int byteCount, int timeout, byte[] data, int packetSize, int fillValue);

    /**
     * Takes maxBufferSize beside the buffer, unlike USB_GetDeviceDescriptor.
     */
    public int USB_GetConfigurationDescriptor(int listHandle, int deviceIndex, int maxBufferSize, byte[] buffer);

    public int USB_RestartDevice(int listHandle, int deviceIndex);

    public int USB_GetEndpointList(int listHandle, int deviceIndex, byte[] buffer);
}
