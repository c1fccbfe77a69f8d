package com.microchip.mplab.mdbcore.PM3.utils;

import com.microchip.mplab.mdbcore.RealICETool.utils.RIEvent;

/**
 * Set/reset event the PM3 threads signal each other with; the same event object the Real ICE
 * driver uses (SetEvent, ResetEvent, IsSet, WaitForSingleObject...).
 */
public class PM3Event extends RIEvent {

    public PM3Event(boolean InitialState) {
        // Passes InitialState to RIEvent unchanged; this class adds no state.
        super(InitialState);
    }
}
