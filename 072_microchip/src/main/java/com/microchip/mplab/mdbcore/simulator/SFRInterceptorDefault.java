/*
 * An interceptor that never claims a write: both methods return false, so the SFR's own write path
 * runs.
 */
package com.microchip.mplab.mdbcore.simulator;

/**
 * A default interceptor
 * 
 */
public class SFRInterceptorDefault implements SFR.SFRInterceptor {

    public boolean write(long value) {
        return false;
    }

    public boolean writeWithoutNotify(long value) {
        return false;
    }
}
