package com.microchip.mplab.mdbcore.RI4Tool.dmareads;

import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;

import java.util.Map;

/*
 * An interface to allow things to ask for and receive data.
 */
public interface DmaReadAction
{
    /*
     * Provides the action with Addr/Data pairs that can be used to satisfy.
     * required reads.
     * \param reads the data to provide to the action.
     * \throws RIExceptions if there are any errors in processing the reads.
     */
    public void applyReads(Map<Long, byte[]> reads) throws RIExceptions;
    /*
     * Returns the reads that must be satisfied.
     * \returns the reads that must be satisfied.
     */
    public Map<Long, Integer> getReads();
}
