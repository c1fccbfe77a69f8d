package com.microchip.mplab.libs.xpressutils;

import com.microchip.mplab.comm.MPLABCommChangeInfo;
import com.microchip.mplab.libs.xpressutils.interfaces.MPLABCommXpressAccessInterface;
import com.microchip.mplab.libs.xpressutils.interfaces.MPLABCommXpressAccessInterface2;
import com.microchip.mplab.libs.xpressutils.interfaces.MPLABCommXpressAccessInterface3;
import com.microchip.mplab.libs.xpressutils.socket.MPLABXpressRemoteServer;

import java.rmi.RemoteException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.openide.util.Exceptions;

/**
 * This class implements USB access by forwarding every call to a remote
 * Xpress bridge server.
 */
public class MPLABCommXpressRemoteAccess implements
        MPLABCommXpressAccessInterface, MPLABCommXpressAccessInterface2,MPLABCommXpressAccessInterface3
{

    int cSessionID = -1;
    int DeviceListCount;
    String[] DeviceNameList;
    MPLABXpressRemoteServer remote;
    private Lock cReadPipeLock;
    private static String STRING_NO_RESPONSE_FROM_BRIDGE_APP = "NoResponseFromBridgeApp";
    private static String STRING_BRIDGE_APPLICATION_CLOSED_BY_USER="UserClosedBridgeApp";

    public MPLABCommXpressRemoteAccess(MPLABXpressRemoteServer rem)
    {
        remote = rem;
        DeviceListCount = 0;
        cReadPipeLock = new ReentrantLock();
    }

    /**
     * Returns 0 when the server has at least one connected client, otherwise -131. Nothing is
     * loaded locally.
     */
    synchronized public int loadRemoteInterface()
    {
        if(remote.areClientsConnected())
            return 0;
        else
            return -131;
    }
    
    /**
     * Initializes the USB access layer.
     *
     * @param usbAccessLibName This is the file name of the custom USB access
     * library.
     *
     * @return One of the following possible values:
     *
     * > 0 The session ID of this library session. This integer value is used
     * for future accesses to the file. < 0 See "Common error codes" in this
     * document for a list of possible negative return values that correspond to
     * the given negative integer returned from this function call. = 0 This
     * value should not be returned.
     *
     */
    @Override
    public int USB_Initialize(String usbAccessLibName)
    {
        int result = 0;

        // Only the first successful call starts a session. Later calls return the stored ID
        // without contacting the bridge, until USB_Release resets it to -1.
        if (cSessionID == -1)
        {
            // The name must contain at least three "_"-separated parts, with the second and third
            // numeric; otherwise the parse exception propagates to the caller. Those two parts
            // form the minimum bridge version, for example "lib_2_15" gives 2*100+15 = 215.
            String[] vStr = usbAccessLibName.split("_");
            int eVer = Integer.parseInt(vStr[1])*100+Integer.parseInt(vStr[2]);
            int ver = -1;
            try {
                // ver is set to 1 before the remote query. If the query throws RemoteException,
                // ver stays 1 and is compared against the required version. The
                // UnsatisfiedLinkError handler also uses ver == 1 to choose -154 over -137.
                ver=1;
                try {
                    ver = remote.usbrGetLibVersion();
                } catch (RemoteException ex) {
                    Exceptions.printStackTrace(ex);
                }
                // When the bridge reports a version below the required one, initialization is
                // refused with -153 and no session is stored.
                if(ver >= eVer)
                {
                    try {
                        result = remote.usbrInitialize(usbAccessLibName);
                    } catch (RemoteException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                }
                else 
                    result = -153;
                
                // Only a positive result is kept as the session ID; 0, which is left in result
                // when usbrInitialize throws RemoteException, is not stored.
                if (result > 0)
                {
                    cSessionID = result;
                }
            } catch (UnsatisfiedLinkError e)
            {
                if(ver == 1)
                    result = -154;
                else
                    result = -137;
            }
        }
        else
        {
            result = cSessionID;
        }
        //returns value is library init success or failure
        
        return result;
    }

    public void USB_SendDiagnosticMessage(String message)
    {
        if (remote != null)
        {
            try {
                remote.usbSendDiagnosticMessage(message);
            } catch (RemoteException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    /**
     * Releases the resources used by the custom USB access
     * library file. This can only be called from the current session.
     *
     * @param sessionId The session ID of the USB access library to release.
     * @return One of the following possible values:
     * 
     * = MPLABCommBridgeAccess.USBOSERR_NOERROR No errors occurred. 
     * < 0 See "Common error codes" in this
     * document for a list of possible negative return values that correspond to
     * the given negative integer returned from this function call.
     *
     */
    @Override
    public int USB_Release(int sessionId)
    {
        int result = 0;

        // Only the currently stored session can be released; any other ID, or a call with no
        // session, gets -116.
        if ((cSessionID >= 0) && (sessionId == cSessionID))
        {
            try {
                result = remote.usbrRelease(cSessionID);
            } catch (RemoteException ex) {
                Exceptions.printStackTrace(ex);
            }
            // The session is cleared even if the remote release throws, so USB_Initialize can
            // start a new one afterwards.
            cSessionID = -1;
        }
        else
        {
            result = -116;
        }

        return result;
    }

    /**
     * Creates a list of devices for the device type represented by
     * the given vendor ID.
     *
     * @param sessionId The session ID of the USB access library to use.
     * @param vendorId The integer value representing a particular vendor ID.
     * @return One of the following possible values:
     *
     * > 0 An integer representing the newly created list handle.
     * MPLABCommBridgeAccess.USBERR_INVALID_SESSION_ID The session ID for this
     * function call was not appropriate. < 0 See "Common error codes" in this
     * document for a list of possible negative return values that correspond to
     * the given negative integer returned from this function call.
     *
     */
    synchronized
    @Override
    public int USB_CreateDeviceList(int sessionId, int vendorId)
    {
        int listHandle = 0;
        try {
            // A session ID that does not match the stored one gets -116 without a remote call. If
            // the remote call throws, the method returns 0.
            if (sessionId == cSessionID)
            {
                listHandle = remote.usbrCreateDeviceList(sessionId, vendorId);
            }
            else
            {
                listHandle = -116;
            }
        } catch (RemoteException ex) {
            Exceptions.printStackTrace(ex);
        }

        return listHandle;
    }

    synchronized public int USB_CreateDeviceList2(int sessionId, int[] vidList) {
        int listHandle = 0;
        try {
            if (sessionId == cSessionID) {
                listHandle = remote.usbrCreateDeviceList2(sessionId, vidList);
            } else {
                listHandle = -116;
            }
        } catch (RemoteException ex) {
            Exceptions.printStackTrace(ex);
        }

        return listHandle;
    }
    
    
    
    /**
     * Updates the device list for the device type represented by the given
     * vendor ID.
     *
     * @param listHandle The vendor list handle to update.
     * @param vendorId The vendor ID of the devices of interest.
     * @return One of the following possible values:
     *
     * = MPLABCommBridgeAccess.USBOSERR_NOERROR No errors occurred. < 0 See
     * "Common error codes" in this document for a list of possible negative
     * return values that correspond to the given negative integer returned from
     * this function call.
     *
     */
    synchronized
    @Override
    public int USB_UpdateDeviceList(int listHandle, int vendorId)
    {
        int result = 0;

        try {
            result = remote.usbrUpdateDeviceList(listHandle, vendorId);
        } catch (RemoteException ex) {
            Exceptions.printStackTrace(ex);
        }

        return result;
    }

    /**
     * Releases a vendor device list.
     *
     * @param listHandle The vendor list handle to release.
     *
     * @return One of the following possible values:
     *
     * = MPLABCommBridgeAccess.USBOSERR_NOERROR No errors occurred. < 0 See
     * "Common error codes" in this document for a list of possible negative
     * return values that correspond to the given negative integer returned from
     * this function call.
     *
     */
    synchronized
    @Override
    public int USB_ReleaseDeviceList(int listHandle)
    {
        int result = 0;
        try {
            result = remote.usbrReleaseDeviceList(listHandle);
        } catch (RemoteException ex) {
            Exceptions.printStackTrace(ex);
        }
        return result;

    }

    /**
     * Gets the list of devices.
     *
     * @param listHandle The vendor list handle for the devices of interest.
     *
     * @return One of the following possible values:
     *
     * > 0 The string list of USB devices related to the selected vendor list
     * handle. = null Invalid list handle.
     *
     */
    synchronized
    @Override
    public String[] USB_GetDeviceList(int listHandle)
    {
        String deviceList[] = null;
        int count;
        try {
            
            // A negative count from the bridge makes the array allocation throw
            // NegativeArraySizeException, which is not caught here.
            count = remote.usbrGetDeviceListCount(listHandle);
            deviceList = new String[count];
            for(int i=0;i<count;i++)
            {
                // If a RemoteException occurs partway through, the entries already fetched are
                // returned and the rest stay null. The method returns null only when the count
                // call itself fails.
                deviceList[i] = remote.usbrGetDeviceInfo(listHandle,i);
            }
        } catch (RemoteException ex) {
            Exceptions.printStackTrace(ex);
        }
        return deviceList;
    }

    /**
     * Device change lists are not supported by the remote access.
     *
     * @param listHandle The vendor list handle for the devices of interest.
     *
     * @deprecated
     * @return Always null.
     */
    synchronized
    @Override
    @Deprecated
    public MPLABCommChangeInfo[] USB_GetChangeList(int listHandle)
    {
        // Always null; callers must handle the absence of a change list.
        return null;

    }

    /**
     * Gets the count of devices in a list.
     *
     * @param listHandle The vendor list handle for the devices of interest.
     *
     * @return One of the following possible values:
     *
     * >= 0 The count of the devices in the list. < 0 See "Common error codes"
     * in this document for a list of possible negative return values that
     * correspond to the given negative integer returned from this function
     * call.
     *
     */
    synchronized
    @Override
    public int USB_GetDeviceCount(int listHandle)
    {
        int count = 0;
        try {
            count = remote.usbrGetDeviceListCount(listHandle);
        } catch (RemoteException ex) {
            Exceptions.printStackTrace(ex);
        }
        return count;

    }

    /**
     * Opens a device identified by the given parameters.
     *
     * @param listHandle The vendor list handle for the devices of interest.
     * @param deviceIndex The index of the device to open.
     * @return One of the following possible values:
     *
     * = MPLABCommBridgeAccess.USBOSERR_NOERROR No errors occurred. < 0 See
     * "Common error codes" in this document for a list of possible negative
     * return values that correspond to the given negative integer returned from
     * this function call.
     *
     */
    synchronized
    @Override
    public int USB_OpenDevice(int listHandle, int deviceIndex)
    {
        int result = 0;
        try {
            result = remote.usbrOpenDevice(listHandle, deviceIndex);
        } catch (RemoteException ex) {
            Exceptions.printStackTrace(ex);
        }
        return result;

    }

    /**
     * Closes a device identified by the given parameters.
     *
     * @param listHandle The vendor list handle for the devices of interest.
     * @param deviceIndex The index of the device to close.
     *
     * @return One of the following possible values:
     *
     * = MPLABCommBridgeAccess.USBOSERR_NOERROR No errors occurred. < 0 See
     * "Common error codes" in this document for a list of possible negative
     * return values that correspond to the given negative integer returned from
     * this function call.
     *
     */
    @Override
    synchronized
            public int USB_CloseDevice(int listHandle, int deviceIndex)
    {
        int result = 0;
        try {
            result = remote.usbrCloseDevice(listHandle, deviceIndex);
        } catch (RemoteException ex) {
            Exceptions.printStackTrace(ex);
        }
        return result;

    }

    /**
     * Resets a device identified by the given parameters.
     *
     * @param listHandle The vendor list handle for the devices of interest.
     * @param deviceIndex The index of the device to reset.
     *
     * @return One of the following possible values:
     *
     * = MPLABCommBridgeAccess.USBOSERR_NOERROR No errors occurred. < 0 See
     * "Common error codes" in this document for a list of possible negative
     * return values that correspond to the given negative integer returned from
     * this function call.
     *
     */
    synchronized
    @Override
    public int USB_ResetDevice(int listHandle, int deviceIndex)
    {
        int result = 0;
        try {
            result = remote.usbrResetDevice(listHandle, deviceIndex);
        } catch (RemoteException ex) {
            Exceptions.printStackTrace(ex);
        }
        return result;

    }

    /**
     * Reports the specified device as present; no monitoring is performed.
     *
     * @param listHandle The vendor list handle for the devices of interest.
     * @param deviceIndex The non-negative integer value representing the device
     * to monitor.
     *
     * @return Always 1 (the device is present).
     *
     */
    synchronized
    @Override
    public int USB_MonitorDevice(int listHandle, int deviceIndex)
    {
        // No hotplug state is queried here; the device is always reported present. Changes are
        // detected through checkForRemoteChanges instead.
        return 1;
    }

    /**
     * Writes data to the specified control pipe.
     *
     * @param listHandle The vendor list handle for the device of interest.
     * @param deviceIndex The device index of interest.
     * @param byteCount The number of bytes to write.
     * @param timeout The timeout in milliseconds.
     * @param data The data to write to the control pipe.
     *
     * @return One of the following possible values:
     *
     * >= 0 The number of bytes written. < 0 See "Common error codes" in this
     * document for a list of possible negative return values that correspond to
     * the given negative integer returned from this function call.
     *
     */
    @Override
    public int USB_WriteControlPipe(int listHandle, int deviceIndex, int byteCount, int timeout, byte[] data)
    {

        int result = 0;

        try {
            // The pipe transfer methods are not synchronized, unlike the list and device methods,
            // so transfers can run concurrently with them. On RemoteException each returns 0,
            // which reads as zero bytes transferred.
            result = remote.usbrWriteControlPipe(listHandle, deviceIndex, byteCount, timeout, data);
        } catch (RemoteException ex) {
            Exceptions.printStackTrace(ex);
        }
        return result;

    }

    /**
     * Reads data from the specified control pipe.
     *
     * @param listHandle The vendor list handle for the device of interest.
     * @param deviceIndex The device index of interest.
     * @param byteCount The number of bytes to read.
     * @param timeout The timeout in milliseconds.
     * @param data The data being read from the control pipe.
     *
     * @return One of the following possible values:
     *
     * >= 0 The number of bytes read. < 0 See "Common error codes" in this
     * document for a list of possible negative return values that correspond to
     * the given negative integer returned from this function call.
     *
     */
    @Override
    public int USB_ReadControlPipe(int listHandle, int deviceIndex, int byteCount, int timeout, byte[] data)
    {

        int result = 0;
        try {
            result = remote.usbrReadControlPipe(listHandle, deviceIndex, byteCount, timeout, data);
            
        } catch (RemoteException ex) {
            Exceptions.printStackTrace(ex);
        }
        return result;

    }

    /**
     * Writes data to the specified bulk pipe.
     *
     * @param listHandle The vendor list handle for the device of interest.
     * @param deviceIndex The device index of interest.
     * @param endpointNumber The endpoint number to address.
     * @param byteCount The number of bytes to write.
     * @param timeout The timeout in milliseconds.
     * @param data The data to write to the bulk pipe.
     *
     * @return One of the following possible values:
     *
     * >= 0 The number of bytes written. < 0 See "Common error codes" in this
     * document for a list of possible negative return values that correspond to
     * the given negative integer returned from this function call.
     *
     */
    @Override
    public int USB_WriteBulkPipe(int listHandle, int deviceIndex, int endpointNumber, int byteCount, int timeout, byte[] data)
    {
        int result = 0;
        try {
            result = remote.usbrWriteBulkPipe(listHandle, deviceIndex, endpointNumber, byteCount, timeout, data);
        } catch (RemoteException ex) {
            Exceptions.printStackTrace(ex);
        }
        return result;

    }

    public int USB_WriteBulkPipe_FirmwareDownload(int listHandle, int deviceIndex, int endpointNumber, int byteCount, int timeout, byte[] data)
    {
        int result = 0;
        try {
            result = remote.usbrWriteBulkPipe_FirmwareDownload(listHandle, deviceIndex, endpointNumber, byteCount, timeout, data);
        } catch (RemoteException ex) {
            Exceptions.printStackTrace(ex);
        }
        return result;
    }

    /**
     * Reads data from the specified bulk pipe.
     *
     * @param listHandle The vendor list handle for the device of interest.
     * @param deviceIndex The device index of interest.
     * @param endpointNumber The endpoint number to address.
     * @param byteCount The number of bytes to read.
     * @param timeout The timeout in milliseconds.
     * @param data The data being read from the bulk pipe.
     *
     * @return One of the following possible values:
     *
     * >= 0 The number of bytes read. < 0 See "Common error codes" in this
     * document for a list of possible negative return values that correspond to
     * the given negative integer returned from this function call.
     *
     */
    @Override
    public int USB_ReadBulkPipe(int listHandle, int deviceIndex, int endpointNumber, int byteCount, int timeout, byte[] data)
    {
        int result = 0;

        try {
            result = remote.usbrReadBulkPipe(listHandle, deviceIndex, endpointNumber, byteCount, timeout, data);
        } catch (RemoteException ex) {
            Exceptions.printStackTrace(ex);
        }
        return result;

    }

    /**
     * Writes data to the specified interrupt pipe.
     *
     * @param listHandle The vendor list handle for the device of interest.
     * @param deviceIndex The device index of interest.
     * @param endpointNumber The endpoint number to address.
     * @param byteCount The number of bytes to write.
     * @param timeout The timeout in milliseconds.
     * @param data The data to write to the interrupt pipe.
     *
     * @return One of the following possible values:
     *
     * >= 0 The number of bytes written. < 0 See "Common error codes" in this
     * document for a list of possible negative return values that correspond to
     * the given negative integer returned from this function call.
     *
     */
    @Override
    public int USB_WriteInterruptPipe(int listHandle, int deviceIndex, int endpointNumber, int byteCount, int timeout, byte[] data)
    {
        int result = 0;
        try {
            result = remote.usbrWriteInterruptPipe(listHandle, deviceIndex, endpointNumber, byteCount, timeout, data);
        } catch (RemoteException ex) {
            Exceptions.printStackTrace(ex);
        }
        return result;

    }

    /**
     * Reads data from the specified interrupt pipe.
     *
     * @param listHandle The vendor list handle for the device of interest.
     * @param deviceIndex The device index of interest.
     * @param endpointNumber The endpoint number to address.
     * @param byteCount The number of bytes to read.
     * @param timeout The timeout in milliseconds.
     * @param data The data being read from the interrupt pipe.
     *
     * @return One of the following possible values:
     *
     * >= 0 The number of bytes read. < 0 See "Common error codes" in this
     * document for a list of possible negative return values that correspond to
     * the given negative integer returned from this function call.
     *
     */
    @Override
    public int USB_ReadInterruptPipe(int listHandle, int deviceIndex, int endpointNumber, int byteCount, int timeout, byte[] data)
    {
        int result = 0;
        try {
            result = remote.usbrReadInterruptPipe(listHandle, deviceIndex, endpointNumber, byteCount, timeout, data);
        } catch (RemoteException ex) {
            Exceptions.printStackTrace(ex);
        }
        return result;

    }

    @Override
    public int USB_WriteInterruptPipeEx(int listHandle, int deviceIndex, int endpointNumber, int byteCount, int timeout, byte[] data, int packetSize, int fillValue)
    {
        int result = 0;
        try {
            result = remote.usbrWriteInterruptPipeEx(listHandle, deviceIndex, endpointNumber, byteCount, timeout, data, packetSize, fillValue);
        } catch (RemoteException ex) {
            Exceptions.printStackTrace(ex);
        }
        return result;

    }

    @Override
    public int USB_ReadInterruptPipeEx(int listHandle, int deviceIndex, int endpointNumber, int byteCount, int timeout, byte[] data, int packetSize, int fillValue)
    {
        int result = 0;
        try {
            result = remote.usbrReadInterruptPipeEx(listHandle, deviceIndex, endpointNumber, byteCount, timeout, data, packetSize, fillValue);
        } catch (RemoteException ex) {
            Exceptions.printStackTrace(ex);
        }
        return result;

    }

    /**
     * Writes data to the specified bulk pipe.
     *
     * @param listHandle The vendor list handle for the device of interest.
     * @param deviceIndex The device index of interest.
     * @param endpointNumber The endpoint number to address.
     * @param byteCount The number of bytes to write.
     * @param timeout The timeout in milliseconds.
     * @param data The data to write to the bulk pipe.
     *
     * @return One of the following possible values:
     *
     * >= 0 The number of bytes written. < 0 See "Common error codes" in this
     * document for a list of possible negative return values that correspond to
     * the given negative integer returned from this function call.
     *
     */
    @Override
    public int USB_WriteBulkPipeEx(int listHandle, int deviceIndex, int endpointNumber, int byteCount, int timeout, byte[] data, int packetSize, int fillValue)
    {
        int result = 0;
        try {
            result = remote.usbrWriteBulkPipeEx(listHandle, deviceIndex, endpointNumber, byteCount, timeout, data, packetSize, fillValue);
        } catch (RemoteException ex) {
            Exceptions.printStackTrace(ex);
        }
        return result;
    }

    @Override
    public int USB_ReadBulkPipeEx(int listHandle, int deviceIndex, int endpointNumber, int byteCount, int timeout, byte[] data, int packetSize, int fillValue)
    {
        int result = 0;
        try {
            result = remote.usbrReadBulkPipeEx(listHandle, deviceIndex, endpointNumber, byteCount, timeout, data, packetSize, fillValue);
        } catch (RemoteException ex) {
            Exceptions.printStackTrace(ex);
        }
        return result;

    }

    /**
     * Restarts a device identified by the given parameters.
     *
     * @param listHandle The vendor list handle for the devices of interest.
     * @param deviceIndex The index of the device to restart.
     *
     * @return One of the following possible values:
     *
     * = MPLABCommBridgeAccess.USBOSERR_NOERROR No errors occurred. < 0 See
     * "Common error codes" in this document for a list of possible negative
     * return values that correspond to the given negative integer returned from
     * this function call.
     *
     */
    @Override
    public int USB_RestartDevice(int listHandle, int deviceIndex)
    {
        int result = 0;
        try {
            result = remote.usbrRestartDevice(listHandle, deviceIndex);
        } catch (RemoteException ex) {
            Exceptions.printStackTrace(ex);
        }
        return result;
    }

    @Override
    public int USB_CancelPipeTransfer(int listHandle, int deviceIndex, int endpointAddress)
    {
        int result = 0;
        try {
            result = remote.usbrCancelPipeTransfer(listHandle, deviceIndex, endpointAddress);
        } catch (RemoteException ex) {
            Exceptions.printStackTrace(ex);
        }
        return result;

    }

    @Override
    public String USB_GetSerialNumberString(int listHandle, int deviceIndex)
    {
        String s = null;
        byte[] buffer = new byte[128];

        int result = 0;
        try {
            // Requests string descriptor (type 3) index 3 with at most 120 bytes, which leaves
            // headroom in the 128-byte buffer. If the remote call throws, result stays 0 and an
            // empty string is returned rather than null.
            result = remote.usbrGetDeviceDescriptor(listHandle, deviceIndex, 3, 3, 120, buffer);
        } catch (RemoteException ex) {
            Exceptions.printStackTrace(ex);
        }

        if (result >= 0)
        {
            // Data received: convert to string
            byte[] r = new byte[result];
            System.arraycopy(buffer, 0, r, 0, result);
            // The bytes are decoded with the platform default charset.
            s = new String(r);
        }

        return s;

    }

    @Override
    public String USB_GetManufacturerString(int listHandle, int deviceIndex)
    {
        String s = null;
        byte[] buffer = new byte[128];

        int result = 0;
        try {
            // Same as the serial number request but for string index 1; an empty string comes back
            // when the remote call fails.
            result = remote.usbrGetDeviceDescriptor(listHandle, deviceIndex, 3, 1, 120, buffer);
        } catch (RemoteException ex) {
            Exceptions.printStackTrace(ex);
        }

        if (result >= 0)
        {
            // Data received: convert to string
            byte[] r = new byte[result];
            System.arraycopy(buffer, 0, r, 0, result);
            s = new String(r);
        }

        return s;

    }

    @Override
    public String USB_GetProductString(int listHandle, int deviceIndex)
    {
        String s = null;
        byte[] buffer = new byte[128];

        int result = 0;
        try {
            // Same as the serial number request but for string index 2; an empty string comes back
            // when the remote call fails.
            result = remote.usbrGetDeviceDescriptor(listHandle, deviceIndex, 3, 2, 120, buffer);
        } catch (RemoteException ex) {
            Exceptions.printStackTrace(ex);
        }

        if (result >= 0)
        {
            // Data received: convert to string
            byte[] r = new byte[result];
            System.arraycopy(buffer, 0, r, 0, result);
            s = new String(r);
        }

        return s;

    }

    @Override
    public int USB_GetDeviceDescriptor(int listHandle, int deviceIndex, byte[] buffer)
    {
        int result = 0;

        try {
            // Descriptor type 1 with index 0 and length 0; the length of the result is left to the
            // bridge and the caller's buffer.
            result = remote.usbrGetDeviceDescriptor(listHandle, deviceIndex, 1, 0, 0, buffer);
        } catch (RemoteException ex) {
            Exceptions.printStackTrace(ex);
        }
        return result;

    }

    public class Holder<T> {
        public T value;
}
    /**
     * Each element holds its index truncated to a byte, so values wrap after 127, for example
     * index 200 gives -56.
     */
    public void createArray(Holder<byte[]> holder, int length) {
    holder.value = new byte[length];    
    for (int i=0;i<length;i++)                
        {
            holder.value[i] = (byte)i;
        }
        
    }
    
     
    @Override
    public int USB_GetEndpointDescriptor(int listHandle, int deviceIndex, int endpointAddress, byte[] buffer)
    {
        int result = 0;
        try {
            // Type 5 is requested with the endpoint address passed in the index position.
            result = remote.usbrGetDeviceDescriptor(listHandle, deviceIndex, 5, endpointAddress, 0, buffer);
        } catch (RemoteException ex) {
            Exceptions.printStackTrace(ex);
        }
        return result;

    }

    @Override
    public int USB_GetStringDescriptor(int listHandle, int deviceIndex, int stringIndex, int maxLength, byte[] buffer)
    {
        int result = 0;
        try {
            // Generic string descriptor request: type 3 with the caller's index and length limit.
            result = remote.usbrGetDeviceDescriptor(listHandle, deviceIndex, 3, stringIndex, maxLength, buffer);
        } catch (RemoteException ex) {
            Exceptions.printStackTrace(ex);
        }
        return result;

    }

    @Override
    public int USB_GetConfigurationDescriptor(int listHandle, int deviceIndex, int maxBufferSize, byte[] buffer)
    {
        int result = 0;
        try {
            // Type 2, index 0, limited to maxBufferSize bytes.
            result = remote.usbrGetDeviceDescriptor(listHandle, deviceIndex, 2, 0, maxBufferSize, buffer);
        } catch (RemoteException ex) {
            Exceptions.printStackTrace(ex);
        }
        return result;

    }

    @Override
    public int USB_GetEndpointList(int listHandle, int deviceIndex, byte[] buffer)
    {
        int result = 0;
        try {
            result = remote.usbrGetEndpointList(listHandle, deviceIndex, buffer);
        } catch (RemoteException ex) {
            Exceptions.printStackTrace(ex);
        }
        return result;

    }

    @Override
    public String USB_GetExtendedVersion()
    {
        try {
            // Reuses the device-info call with fixed negative arguments rather than a real list
            // handle and index. Returns null if the remote call throws.
            return remote.usbrGetDeviceInfo(-24, -42);
        } catch (RemoteException ex) {
            Exceptions.printStackTrace(ex);
        }
        return null;
    }

    /**
     * Polled by MPLABCommXpressRemoteMonitor. It returns "none", one of the two bridge status
     * strings, or a string starting with "a" or "r"; the monitor dispatches on those first
     * letters.
     */
    public synchronized String checkForRemoteChanges() {
        String state = "none".substring(0);
        // With no server connection, it reports no change rather than failing.
        if (remote == null) {
            return state;
        }
        int ar;
        try {
            ar = remote.usbrMonitorHotplug();
            
            // Bridge status codes are checked before the add/remove codes and are returned as the
            // fixed strings that the monitor compares against.
            if (ar == remote.NO_RESPONSE_FROM_BRIDGE_APP)
                return STRING_NO_RESPONSE_FROM_BRIDGE_APP;
            if (ar == remote.BRIDGE_APPLICATION_CLOSED_BY_USER)
                return STRING_BRIDGE_APPLICATION_CLOSED_BY_USER;
            // 1: device added, 2: device removed
            if (ar == 1) {
                state = "a:=".substring(0);
            } else if (ar == 2) {
                state = "r:=".substring(0);
            }
        } catch (Exception e) {
            state = "none".substring(0);
        }
        return state;
    }

    public static void DumpBuffer(byte[] data, int count)
    {
        // values between 32 and 126 are considered to be characters
        String s = "";
        // k ends as the index of the last byte processed, and the padding loop below continues
        // from it.
        int k = 16;
        for (int i = 0; i < count; i++)
        {
            k = i;
            // Add the character to the output
            if ((k + 1) % 8 == 0)
            {
                // A character is output for each 8 bytes
                if ((data[i] >= 32) && (data[i] <= 126))
                {
                    // Character exists
                    byte[] b = new byte[1];
                    b[0] = data[i];
                    String ts = new String(b);
                    s = s.concat(ts);
                }
                else
                {
                    // Not a valid character: just add a period as a place holder.
                    s = s.concat(".");
                }

            }

            // The text is cleared at each 16-byte boundary, so only the last partial row remains
            // after the loop.
            if ((i + 1) % 16 == 0)
            {
                // Reset ascii display at every 16 bytes
                s = "";
            }

        }

        if (s.length() > 0)
        {
            // Pads the partial row to the next multiple of 16. For example, count = 20 gives k =
            // 19, and the loop runs k through 31, adding '.' at k = 23 and k = 31.
            while ((k + 1) % 16 != 0)
            {
                if ((k + 1) % 8 == 0)
                {
                    // Fill the missing ascii display bytes with period.
                    s = s.concat(".");
                }

                k++;
            }

        }

    }
}
