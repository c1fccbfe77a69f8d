/*
 * Holds one message-format entry: a mask, tag value, tag length and bit length set by the
 * constructor.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

class MessageMap
{
    public int cMask;
    public int cTagVal;
    public int cTagLen;
    public int cBitLen;
    
    public MessageMap(int mask, int tagVal, int tagLen, int bitLength)
    {
        cMask = mask;
        cTagVal = tagVal;
        cTagLen = tagLen;
        cBitLen = bitLength;
    }
}
