/*
 * Contract for a debug tool's communication layer, covering connection lifecycle, chunked sends
 * and blocking reads. It also covers asynchronous reads whose data is fetched per endpoint after a
 * synchronizing event, plug-and-play observer registration and streaming cancellation.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.comm.MPLABCommToolInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIEvent;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.util.observers.Observer;

public interface RIDbgToolComInterface {

	public void Unload();
    public int BlockSend( byte [] Buf, int NumBytes, int Endpoint, int MsTimeout) throws RIExceptions;
	public int BlockReceive(byte [] Buf, int NumBytes, int Endpoint, int MsTimeout) throws RIExceptions;
	public int Receive(int NumBytes, int EndpointNum, boolean Continuous) throws RIExceptions;
	public int GetStandardTimeout();
	public int CalculateTimeout(int BytesToTransmit);
	public int GetDebugOutEndpointNum();
	public int GetDebugINEndpointNum();
	/**
	 * Hands back the endpoint's buffer in Buf[0] and returns its byte count.
	 */
	public int GetEndpointData(int EndpointNum, byte [][] Buf);
	/**
	 * Registers the event that a read completion waits on and then sets once endpoint data is
	 * ready.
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
        public int RestartDevice();

}
