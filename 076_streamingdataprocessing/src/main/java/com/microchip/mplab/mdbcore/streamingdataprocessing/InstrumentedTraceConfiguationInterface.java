/*
 * Gives a timer interval for a timer selection and the delay entries for an address.
 */
package com.microchip.mplab.mdbcore.streamingdataprocessing;

import java.util.ArrayList;

public interface InstrumentedTraceConfiguationInterface
{
    public int getPCSamplingTimerInterval(int timerSelect);
    public ArrayList<InstrumentedTraceDelayInfo> getInstrumentedTraceDelay(long address);
}
