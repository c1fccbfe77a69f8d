/*
 * Declares conversions between buffer byte sizes and address spans for a memory type, with
 * shortcuts for Pgm memory. It also declares factories for TransferInfo objects whose end address
 * or data buffer is derived from the other end of the conversion.
 */
package com.microchip.mplab.libs.RI4ToolsController.interfaces;

import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;
import com.microchip.mplab.libs.RI4ToolsController.RI4ControllerException;

public interface MemoryHelperInterface {

    long codeSizeToAddres(long codeSize) throws RI4ControllerException;

    long bufferSizeToAddres(long codeSize, MemoryTypes.Type type) throws RI4ControllerException;

    long addressToBufferSize(long address, MemoryTypes.Type type) throws RI4ControllerException;

    long addressToCodeSize(long address) throws RI4ControllerException;

    int getLength(TransferInfo transfer) throws RI4ControllerException;

    /**
     * A call whose second argument is an int binds here and derives the end address. A long second
     * argument selects the overload below, which derives the buffer length instead.
     */
    TransferInfo createTransfer(long start, int len, MemoryTypes.Type type) throws RI4ControllerException;

    TransferInfo createTransfer(long start, long end, MemoryTypes.Type type) throws RI4ControllerException;
}
