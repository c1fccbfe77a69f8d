/*
 * Declares a diagnostics view of a debug tool: its command interface, custom send and receive with
 * an option to fetch response data, and the response poll interval.
 */
package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;

public interface RIDiagnostics {
    public RIDbgToolCommandInterface GetCommandInterface();
    public int SendCustomData(byte[] buf, boolean retrieveRspnsData) throws RIExceptions;
    public int ReceiveCustomData(byte[] buf, int msgLen, boolean retrieveRspnsData) throws RIExceptions;
    public void SetCommandResponsePollInterval(int pollInterval);
}
