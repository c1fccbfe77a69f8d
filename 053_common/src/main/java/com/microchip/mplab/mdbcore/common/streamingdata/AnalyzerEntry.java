/*
 * Holds one sample: the cycle it was taken at, an optional control point UUID, and digital states
 * and analog values keyed by pin name. Setting the same pin again replaces its earlier value.
 * clear resets everything for reuse. Getters return UNDEFINED or 0 for pins never set.
 */
package com.microchip.mplab.mdbcore.common.streamingdata;

import java.util.HashMap;
import java.util.UUID;

public class AnalyzerEntry {
    public enum PinState {
        HIGH(1),
        LOW(0),
        /**
         * UNDEFINED shares the value 0 with LOW, so getValue cannot tell the two apart.
         */
        UNDEFINED(0);

        private final int value;

        PinState(int val) {
            value = val;
        }

        public final int getValue() {
            return value;
        }
    }

    // Cycle count at which this entry was taken.
    private long cycleCount = 0;
    private UUID controlPointUUID = null;
    private HashMap<String, PinState> digitalPinStates = new HashMap<>();
    private HashMap<String, Double> analogPinStates = new HashMap<>();

    public AnalyzerEntry() {}
    /**
     * setCycle is final, so calling it from the constructor cannot reach a subclass override.
     */
    public AnalyzerEntry(long cyc) {
        setCycle(cyc);
    }
    public void clear() {
        cycleCount = 0;
        controlPointUUID = null;
        digitalPinStates.clear();
        analogPinStates.clear();
    }
    public final void setCycle(long cyc) {
        this.cycleCount = cyc;
    }
    public void setControlPointUUID(UUID cp) {
        this.controlPointUUID = cp;
    }
    public void setDigitalPin(String pinName, PinState state) {
        this.digitalPinStates.put(pinName, state);
    }
    public void setAnalogPin(String pinName, double val) {
        this.analogPinStates.put(pinName, val);
    }

    public long getCycle() {
        return(cycleCount);
    }
    public UUID getCP() {
        return(controlPointUUID);
    }
    public PinState getDigitalPin(String pinName) {
        // Pins never set give UNDEFINED instead of null. A pin explicitly stored with a null state
        // still returns null.
        return digitalPinStates.containsKey(pinName) ? digitalPinStates.get(pinName) : PinState.UNDEFINED;
    }
    public double getAnalogPin(String pinName) {
        return analogPinStates.containsKey(pinName) ? analogPinStates.get(pinName) : 0;
    }
}
