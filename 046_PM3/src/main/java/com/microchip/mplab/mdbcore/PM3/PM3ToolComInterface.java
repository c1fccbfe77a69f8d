package com.microchip.mplab.mdbcore.PM3;

import com.microchip.mplab.comm.MPLABCommDeviceDescriptor;
import com.microchip.mplab.comm.MPLABCommToolInterface;
import com.microchip.mplab.mdbcore.PM3.utils.PM3Exceptions;
import com.microchip.mplab.util.observers.Observer;

/**
 * The USB link to the PM3 (implemented by PM3ToolCom): block transfers on the endpoints, firmware
 * download, timeouts, plug-and-play observers and the connection itself.
 */
public interface PM3ToolComInterface {

    int BlockSend(byte[] Buf, int NumBytes, int Endpoint, int MsTimeout) throws PM3Exceptions;

    int BlockReceive(byte[] Buf, int NumBytes, int Endpoint, int MsTimeout) throws PM3Exceptions;

    int GetStandardTimeout();

    /**
     * Gives the timeout for a transfer of BytesToTransmit bytes. GetStandardTimeout takes no size.
     */
    int CalculateTimeout(int BytesToTransmit);

    int SendFirmware(byte[] buf, int MsTimeout) throws PM3Exceptions;

    void SetPlugNPlayObserver(Observer Obsvr);

    void RemovePlugNPlayObserver(Observer Obsvr);

    /**
     * Connect reports failure only through its result and declares no checked exception;
     * Disconnect reports nothing.
     */
    boolean Connect(MPLABCommToolInterface Tool);

    void Disconnect();

    MPLABCommDeviceDescriptor getDeviceDescriptor() throws PM3Exceptions;
}
