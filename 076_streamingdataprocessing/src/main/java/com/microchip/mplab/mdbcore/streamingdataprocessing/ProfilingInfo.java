package com.microchip.mplab.mdbcore.streamingdataprocessing;

//********************************************************************
// Class Name: ProfilingInfo
// Description:
//  This class holds data used by the System and Traceless Function Context Profiling.
//
//********************************************************************
public class ProfilingInfo {

    /**
     * Sample intervals for fast, medium and slow PC sampling; nothing here sets or checks them.
     */
    public int cPCSamplingFastInterval;
    public int cPCSamplingMediumInterval;
    public int cPCSamplingSlowInterval;

    public ProfilingInfo() {
    }
}
