/*
 * Holds an address, a value and a select code, each -1 until a caller assigns it.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

public class InstrumentedTraceDelayInfo
{
    public long cAddress;
    public long cValue;
    public int cSelect;

    public InstrumentedTraceDelayInfo()
    {
        cAddress = -1;
        cValue = -1;
        cSelect = -1;
    }

}
