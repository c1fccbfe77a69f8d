/*
 * Public holder pairing an address with a size and byte array.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

class ItemMap
{
    public long cAddress;
    public int cSize;
    public byte[] cData;
}
