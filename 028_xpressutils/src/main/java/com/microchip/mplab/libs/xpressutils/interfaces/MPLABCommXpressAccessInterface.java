/*
 * Declares the local USB access of the Xpress bridge, addressed by session id, list handle and
 * device index. Unlike the remote interface, each read takes its destination array and returns an
 * int, with no separate data call.
 */
package com.microchip.mplab.libs.xpressutils.interfaces;

import com.microchip.mplab.comm.MPLABCommChangeInfo;

/**
 * USB access through the Xpress bridge: tools are addressed by list handle and device index.
 * Negative results are the common comm error codes.
 */
public interface MPLABCommXpressAccessInterface {

    public int USB_Initialize(String usbAccessLibName);

    public int USB_Release(int sessionId);

    public int USB_CreateDeviceList(int sessionId, int vendorId);

    public int USB_UpdateDeviceList(int listHandle, int vendorId);

    public int USB_ReleaseDeviceList(int listHandle);

    /**
     * Gives one string per device of the list, where USB_GetDeviceCount gives only how many there
     * are.
     */
    public String[] USB_GetDeviceList(int listHandle);

    /**
     * Deprecated; the change list comes back as MPLABCommChangeInfo objects rather than strings.
     */
    @Deprecated
    public MPLABCommChangeInfo[] USB_GetChangeList(int listHandle);

    public int USB_GetDeviceCount(int listHandle);

    public int USB_OpenDevice(int listHandle, int deviceIndex);

    public int USB_CloseDevice(int listHandle, int deviceIndex);

    public int USB_ResetDevice(int listHandle, int deviceIndex);

    public int USB_MonitorDevice(int listHandle, int deviceIndex);

    public int USB_WriteControlPipe(int listHandle, int deviceIndex, int byteCount, int timeout, byte[] data);

    public int USB_ReadControlPipe(int listHandle, int deviceIndex, int byteCount, int timeout, byte[] data);

    public int USB_WriteBulkPipe(int listHandle, int deviceIndex, int endpointNumber, int byteCount, int timeout, byte[] data);

    public int USB_ReadBulkPipe(int listHandle, int deviceIndex, int endpointNumber, int byteCount, int timeout, byte[] data);

    public int USB_WriteInterruptPipe(int listHandle, int deviceIndex, int endpointNumber, int byteCount, int timeout, byte[] data);

    public int USB_ReadInterruptPipe(int listHandle, int deviceIndex, int endpointNumber, int byteCount, int timeout, byte[] data);

    /**
     * Takes an endpoint address, where the pipe transfers take an endpoint number.
     */
    public int USB_CancelPipeTransfer(int listHandle, int deviceIndex, int endpointAddress);

    public String USB_GetSerialNumberString(int listHandle, int deviceIndex);

    public String USB_GetManufacturerString(int listHandle, int deviceIndex);

    public String USB_GetProductString(int listHandle, int deviceIndex);

    public int USB_GetDeviceDescriptor(int listHandle, int deviceIndex, byte[] buffer);

    public int USB_GetEndpointDescriptor(int listHandle, int deviceIndex, int endpointAddress, byte[] buffer);

    /**
     * The only descriptor call here that takes a length limit, maxLength, beside its buffer.
     */
    public int USB_GetStringDescriptor(int listHandle, int deviceIndex, int stringIndex, int maxLength, byte[] buffer);
}
