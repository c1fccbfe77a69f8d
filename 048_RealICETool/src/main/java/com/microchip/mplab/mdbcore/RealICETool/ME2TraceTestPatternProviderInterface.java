package com.microchip.mplab.mdbcore.RealICETool;

/**********************************************************************
 * Test data has to come back from the MEC in a thread, so this facilitates
 * that
 **********************************************************************/
public interface ME2TraceTestPatternProviderInterface {
    /**
     * May return null or an empty array when no data is ready; Run treats both as nothing to
     * check.
     */
    public byte[] GetTestPatterData();

}
