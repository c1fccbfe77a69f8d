/*
 * Declares the pipe operations the debugger uses on a tool connection: chunked and blocking
 * transfers, asynchronous receives that pair with SetSynchronizeEvent and GetEndpointData, timeout
 * helpers, endpoint numbers, plug-and-play observers, connect and disconnect, and streaming
 * cancellation.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.comm.MPLABCommToolInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIEvent;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.util.observers.Observer;

public interface RIDbgToolComInterface {
    
    public void Unload();
    
    public int BlockSend(byte[] Buf, int NumBytes, int Endpoint, int MsTimeout) throws RIExceptions;

    public int BlockReceive(byte[] Buf, int NumBytes, int Endpoint, int MsTimeout) throws RIExceptions;

    public int Receive(int NumBytes, int EndpointNum, boolean Continuous) throws RIExceptions;
    public int GetStandardTimeout();
    public int CalculateTimeout(int BytesToTransmit);
    public int GetDebugOutEndpointNum();
    public int GetDebugINEndpointNum();

    /**
     * Returns the count for EndpointNum and puts its buffer into Buf[0].
     */
    public int GetEndpointData(int EndpointNum, byte[][] Buf);

    /**
     * The event is waited on and set by the read completion for EndpointNum.
     */
    public void SetSynchronizeEvent(int EndpointNum, RIEvent SynchEvent);

    public void SetPlugNPlayObserver(Observer Obsvr);
    public void RemovePlugNPlayObserver(Observer Obsvr);
    public boolean Connect(MPLABCommToolInterface Tool);
    public void Disconnect();

    public void CancelStreamingData();
    public boolean IsStreamingDataDone();

    public String GetManufuctureString();
    public String GetProductNameString();

    public int GetMaxStreamingDataSize();

    
}
