/*
 * Declares the remote USB operations a client calls over Java RMI: because the interface extends
 * Remote, every method must declare RemoteException, which a caller gets when the remote call
 * itself fails. Calls are grouped by the id they take: session calls take a sessionId, list calls
 * take a deviceListID with a device index, and pipe calls take a deviceHandle. Each read is split
 * in two parts: a read method that takes the length and returns an int, and a matching Get...Data
 * method that returns the bytes for the same handle, or the same list and index. The flag
 * constants are distinct single bits, so they can be combined in one mask.
 */
package com.microchip.mplab.comm;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface MCHPUSBRemoteInterface extends Remote
{   // flags for write/read control/bulk/interrupt USB library functions.
    /**
     * Each flag is a separate bit (1, 2, 4, 8), so read-control plus read-bulk gives the mask 3
     * and any mix can still be taken apart bit by bit.
     */
    public static final int iFidReadControl = 1;
    public static final int iFidReadBulk = 2;
    public static final int iFidReadInterrupt = 4;
    public static final int iFidReadDevDesc = 8;
    
    public int usbrInitialize(String client) throws RemoteException;
    
    public int usbrRelease(int sessionId) throws RemoteException;
    
    public int usbrCreateDeviceList(int sessionId, int vendorUsbId) throws RemoteException;
    
    public int usbrUpdateDeviceList(int sessionId, int deviceListID) throws RemoteException;
    
    public int usbrReleaseDeviceList(int sessionId) throws RemoteException;
    
    public int usbrGetDeviceListCount(int deviceListID) throws RemoteException;
    
    public String usbrGetDeviceInfo(int deviceListID, int deviceIndex) throws RemoteException;
    
    public String usbrGetChangeInfo(int sessionId, int changeIndex) throws RemoteException;
    
    public int usbrOpenDevice(int deviceListID, int device) throws RemoteException;
    
    public int usbrCloseDevice(int deviceHandle, int flags) throws RemoteException;
    
    public int usbrResetDevice(int deviceHandle, int flags) throws RemoteException;
    
    /**
     * Control writes address the transfer through requestType, request and value instead of an
     * endpoint, unlike the bulk and interrupt writes that follow.
     */
    public int usbrWriteControlPipe(int deviceHandle, int requestType, int request, int value, byte[] data) throws RemoteException;
    
    public int usbrWriteBulkPipe(int deviceHandle, int opcode, int endpoint, int length, int flags, byte[] data) throws RemoteException;
    
    public int usbrWriteInterruptPipe(int deviceHandle, int opcode, int endpoint, int length, int flags, byte[] data) throws RemoteException;
    
    public int usbrCancelPipeTransfer(int deviceHandle, int opcode, int endpoint) throws RemoteException;
    
    public int usbrReadControlPipe (int deviceHandle, int requestType, int request, int value) throws RemoteException;
    
    /**
     * Control-pipe data is fetched by handle and length only; the bulk and interrupt fetches below
     * also take the opcode passed to the matching read.
     */
    public byte[] usbrGetReadControlPipeData(int deviceHandle, int length) throws RemoteException;
    
    public int usbrReadBulkPipe (int deviceHandle, int opcode, int endpoint, int length, int flags) throws RemoteException;
    
    public byte[] usbrGetReadBulkPipeData(int deviceHandle, int opcode, int length) throws RemoteException;
    
    public int usbrReadInterruptPipe (int deviceHandle, int opcode, int endpoint, int length, int flags) throws RemoteException;
    
    public byte[] usbrGetReadInterruptPipeData(int deviceHandle, int opcode, int length) throws RemoteException;  
            
    public int usbrGetDeviceDescriptor (int deviceHandle, int opcode, int type, int index, int flags, int length) throws RemoteException;
    
    public byte[] usbrGetDeviceDescriptorData(int deviceHandle, int opcode, int type, int index, int length) throws RemoteException;

    public int usbrMonitorHotplug() throws RemoteException;

    /**
     * Takes several vendor ids in one array, where usbrCreateDeviceList takes a single one.
     */
    public int usbrCreateDeviceList2(int sessionId, int[] vendorUsbIds) throws RemoteException;

    /**
     * The Ex transfers name the device by list and index and carry the packet size and whether a
     * zero-length packet must end a transfer that is a multiple of it.
     */
    public int usbrWriteBulkPipeEx(int deviceListID, int deviceIndex, int endpoint, int length, int timeout, byte[] data, int packetSize, int zeroLengthTermination) throws RemoteException;

    public int usbrReadBulkPipeEx(int deviceListID, int deviceIndex, int endpoint, int length, int timeout, int packetSize, int zeroLengthTermination) throws RemoteException;

    /**
     * The Ex data fetches take no length; they are keyed by list, index, endpoint and the same
     * packet settings passed to the Ex read.
     */
    public byte[] usbrGetReadBulkPipeExData(int deviceListID, int deviceIndex, int endpoint, int packetSize, int zeroLengthTermination) throws RemoteException;

    public int usbrWriteInterruptPipeEx(int deviceListID, int deviceIndex, int endpoint, int length, int timeout, byte[] data, int packetSize, int zeroLengthTermination) throws RemoteException;

    public int usbrReadInterruptPipeEx(int deviceListID, int deviceIndex, int endpoint, int length, int timeout, int packetSize, int zeroLengthTermination) throws RemoteException;

    public byte[] usbrGetReadInterruptPipeExData(int deviceListID, int deviceIndex, int endpoint, int packetSize, int zeroLengthTermination) throws RemoteException;

    /**
     * Returns the endpoint count; usbrGetEndpointListData then fetches the list itself.
     */
    public int usbrGetEndpointList(int deviceListID, int deviceIndex) throws RemoteException;

    public byte[] usbrGetEndpointListData(int deviceListID, int deviceIndex) throws RemoteException;

    /**
     * Restart names the device by list and index, whereas usbrResetDevice takes an open
     * deviceHandle plus flags.
     */
    public int usbrRestartDevice(int deviceListID, int deviceIndex) throws RemoteException;

    public int usbrGetLibVersion() throws RemoteException;
   }
