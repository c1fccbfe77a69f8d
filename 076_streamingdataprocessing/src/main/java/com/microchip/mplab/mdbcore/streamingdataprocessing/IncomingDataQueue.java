/*
 * Keeps a byte count with its own copy of a byte array.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

// Internal data items and structures
class IncomingDataQueue
{
    public byte[] cData;
    public int cCount;
    
    public IncomingDataQueue(int count, byte[] data)
    {
        // Cloning means later writes to the caller's array do not reach this copy; a null array
        // throws here.
        cData = data.clone();
        cCount = count;
    }
}
