/*
 * Returns reserved memory regions, with or without a flag argument, and lets observers attach and
 * detach, each returning a boolean.
 */
package com.microchip.mplab.mdbcore.ToolExecMediator;

import com.microchip.mplab.util.observers.Observer;

import java.util.ArrayList;

public interface ReserveMediator {
    public enum ReservedFlag {
        NONE,
        BUILD_ONLY
    }
    
    public ArrayList<ReserveRegion> GetReservedRegions(ReservedFlag f);
    public ArrayList<ReserveRegion> GetReservedRegions();
    public boolean Attach(Observer o);
    public boolean Detach(Observer o);
}
