/*
 * Records one register trace sample: the cycle it was taken at, an optional control point UUID,
 * and values keyed by variable name. Setting a name again replaces its value. clear resets the
 * entry so it can be reused.
 */
package com.microchip.mplab.mdbcore.common.streamingdata;

import java.util.HashMap;
import java.util.UUID;

public class RegisterTraceEntry {

    // Cycle count at which this entry was taken.
    private long cycleCount = 0;
    private UUID controlPointUUID = null;
    private HashMap<String, Long> registerTraceEntryMap = new HashMap<>();

    public RegisterTraceEntry() {}
    public RegisterTraceEntry(long cyc) {
        setCycle(cyc);
    }

    public void clear() {
        cycleCount = 0;
        controlPointUUID = null;
        registerTraceEntryMap.clear();
    }

    public final void setCycle(long cyc) {
        this.cycleCount = cyc;
    }

    public void setControlPointUUID(UUID cp) {
        this.controlPointUUID = cp;
    }

    public void setRegisterTraceVariableValue(String name, long value) {
        this.registerTraceEntryMap.put(name, value);
    }

    public long getCycle() {
        return(cycleCount);
    }

    public UUID getCP() {
        return(controlPointUUID);
    }

    /**
     * Returns the live map, so changes made by callers alter this entry.
     */
    public HashMap<String, Long> getRegisterTraceEntryMap() {
        return registerTraceEntryMap;
    }

}
