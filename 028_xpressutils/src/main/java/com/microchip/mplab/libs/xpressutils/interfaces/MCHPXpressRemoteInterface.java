/*
 * Declares the RMI calls of the bridge, each able to fail with RemoteException: session setup and
 * release, device lists, device open, close, reset and restart, control, bulk and interrupt
 * transfers, descriptors and endpoint lists. RMI serializes array arguments, so bytes a server
 * writes into a passed byte[] do not reach the caller. Read results therefore come back through
 * the matching Get...Data call, which repeats the list handle, device index and, where present,
 * the endpoint, packet size and fill value of the read.
 */
package com.microchip.mplab.libs.xpressutils.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Calls that the Xpress bridge server forwards to the remote USB bridge application. Data reads
 * come in two steps: the read call gives the status, the matching Get...Data call the bytes.
 */
public interface MCHPXpressRemoteInterface extends Remote {

    public int usbrInitialize(String usbAccessLibName) throws RemoteException;

    public int usbrRelease(int sessionId) throws RemoteException;

    public int usbrCreateDeviceList(int sessionId, int vendorId) throws RemoteException;

    /**
     * Takes several vendor ids in one array, where usbrCreateDeviceList takes only one.
     */
    public int usbrCreateDeviceList2(int sessionId, int[] vendorIdList) throws RemoteException;

    public int usbrUpdateDeviceList(int listHandle, int vendorId) throws RemoteException;

    public int usbrReleaseDeviceList(int listHandle) throws RemoteException;

    public int usbrGetDeviceListCount(int listHandle) throws RemoteException;

    /**
     * Device and change entries are returned as strings, picked by index within a list handle.
     */
    public String usbrGetDeviceInfo(int listHandle, int devIndex) throws RemoteException;

    public String usbrGetChangeInfo(int listHandle, int changeIndex) throws RemoteException;

    public int usbrOpenDevice(int listHandle, int deviceIndex) throws RemoteException;

    public int usbrCloseDevice(int listHandle, int deviceIndex) throws RemoteException;

    public int usbrResetDevice(int listHandle, int deviceIndex) throws RemoteException;

    public int usbrWriteControlPipe(int listHandle, int deviceIndex, int byteCount, int timeout, byte[] data) throws RemoteException;

    public int usbrWriteBulkPipe(int listHandle, int deviceIndex, int endpointNumber, int byteCount, int timeout, byte[] data) throws RemoteException;

    public int usbrWriteBulkPipe_FirmwareDownload(int listHandle, int deviceIndex, int endpointNumber, int byteCount, int timeout, byte[] data) throws RemoteException;

    public int usbrWriteInterruptPipe(int listHandle, int deviceIndex, int endpointNumber, int byteCount, int timeout, byte[] data) throws RemoteException;

    /**
     * Takes an endpoint address, where the transfer calls take an endpoint number.
     */
    public int usbrCancelPipeTransfer(int listHandle, int deviceIndex, int endpointAddress) throws RemoteException;

    /**
     * The Ex transfers add packetSize and fillValue to the parameters of the plain transfers.
     */
    public int usbrWriteInterruptPipeEx(int listHandle, int devIndex, int endpointNumber, int byteCount, int timeout, byte[] data, int packetSize, int fillValue) throws RemoteException;

    public int usbrWriteBulkPipeEx(int listHandle, int devIndex, int endpointNumber, int byteCount, int timeout, byte[] data, int packetSize, int fillValue) throws RemoteException;

    public int usbrReadControlPipe(int listHandle, int deviceIndex, int byteCount, int timeout, byte[] data) throws RemoteException;

    /**
     * Takes no endpoint, just as usbrReadControlPipe has none.
     */
    public byte[] usbrGetReadControlPipeData(int listHandle, int deviceIndex) throws RemoteException;

    public int usbrReadBulkPipe(int listHandle, int deviceIndex, int endpointNumber, int byteCount, int timeout, byte[] data) throws RemoteException;

    public byte[] usbrGetReadBulkPipeData(int listHandle, int deviceIndex, int endpointNumber) throws RemoteException;

    public int usbrReadInterruptPipe(int listHandle, int deviceIndex, int endpointNumber, int byteCount, int timeout, byte[] data) throws RemoteException;

    public byte[] usbrGetReadInterruptPipeData(int listHandle, int deviceIndex, int endpointNumber) throws RemoteException;

    public int usbrGetDeviceDescriptor(int listHandle, int deviceIndex, int select, int subselect, int addInfo, byte[] buffer) throws RemoteException;

    /**
     * Repeats the select, subselect and addInfo values of the usbrGetDeviceDescriptor call it goes
     * with.
     */
    public byte[] usbrGetDeviceDescriptorData(int listHandle, int deviceIndex, int select, int subselect, int addInfo) throws RemoteException;

    public int usbrReadInterruptPipeEx(int listHandle, int deviceIndex, int endpointNumber, int byteCount, int timeout, byte[] data, int packetSize, int fillValue) throws RemoteException;

    /**
     * Repeats the packetSize and fillValue of the Ex read, but not its byteCount or timeout.
     */
    public byte[] usbrGetReadInterruptPipeExData(int listHandle, int deviceIndex, int endpointNumber, int packetSize, int fillValue) throws RemoteException;

    public int usbrReadBulkPipeEx(int listHandle, int deviceIndex, int endpointNumber, int byteCount, int timeout, byte[] data, int packetSize, int fillValue) throws RemoteException;

    public byte[] usbrGetReadBulkPipeExData(int listHandle, int deviceIndex, int endpointNumber, int packetSize, int fillValue) throws RemoteException;

    public int usbrGetEndpointList(int listHandle, int deviceIndex, byte[] buffer) throws RemoteException;

    public byte[] usbrGetEndpointListData(int listHandle, int deviceIndex) throws RemoteException;

    public int usbrRestartDevice(int listHandle, int devIndex) throws RemoteException;

    public int usbrGetLibVersion() throws RemoteException;

    public int usbrMonitorHotplug() throws RemoteException;
}
