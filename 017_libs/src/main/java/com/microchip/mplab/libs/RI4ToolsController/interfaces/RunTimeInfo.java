/*
 * Callback used by a running target to report a halt, a fatal error or streamed data, each paired
 * with an exception code.
 */
package com.microchip.mplab.libs.RI4ToolsController.interfaces;

import com.microchip.mplab.libs.RI4ToolsController.RI4EnumExceptions;

public interface RunTimeInfo {
    public static enum RunTimeMessages {fatalError,halted};
    void SendRunTimeMessage(RunTimeMessages messageType, byte[] data, RI4EnumExceptions exception);
    void SendStreamingData(byte[] data, RI4EnumExceptions exception);
}
