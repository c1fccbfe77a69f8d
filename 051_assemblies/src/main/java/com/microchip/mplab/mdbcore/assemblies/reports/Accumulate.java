/*
 * Transforms a byte block, given a second Accumulate to work with.
 */
package com.microchip.mplab.mdbcore.assemblies.reports;

public interface Accumulate 
{
    public byte[] TallyData(byte [] Data,Accumulate ACC);
}
