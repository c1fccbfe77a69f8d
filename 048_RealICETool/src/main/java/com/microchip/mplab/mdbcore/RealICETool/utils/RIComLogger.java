package com.microchip.mplab.mdbcore.RealICETool.utils;

import com.microchip.mplab.mdbcore.RealICETool.RIDbgToolCom;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes the bytes sent to and received from the tool to the tool's logger at FINEST level, one
 * line per transfer ("TRANSMIT IN: " / "TRANSMIT OUT: " followed by the bytes in hex).
 */
public class RIComLogger {

    private Logger Log = null;

    public void SetLogger(Logger Log) {
        this.Log = Log;
    }

    public void LogData(byte[] Buf, int NumBytes, RIDbgToolCom.ComDir Direction) {
        // FINEST is checked first, so the hex text is built only when it will be logged.
        if (Log == null || Buf == null || !Log.isLoggable(Level.FINEST)) {
            return;
        }
        StringBuilder Data = new StringBuilder(Direction == RIDbgToolCom.ComDir.In ? "TRANSMIT IN: " : "TRANSMIT OUT: ");
        // Never logs past the end of Buf, even if NumBytes is larger. A count of zero or less logs
        // just the prefix.
        int Count = Math.min(NumBytes, Buf.length);
        for (int i = 0; i < Count; i++) {
            // A negative byte prints as its unsigned value, e.g. "a5". There is no zero padding,
            // so 0x05 prints as "5".
            Data.append(String.format("%x ", Buf[i]));
        }
        Log.finest(Data.toString());
    }
}
