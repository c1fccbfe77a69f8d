/*
 * Lists processor modes, each carrying a power-saving flag and a sleep flag. Every mode with the
 * sleep flag also has the power-saving flag, and RUN is the only mode with neither.
 */
package com.microchip.mplab.mdbcore.simulator;

public enum OperatingMode {
    RUN(false, false),
    IDLE(true, false),
    SLEEP(true, true),
    RETENTION_DEEP_SLEEP(true, true),
    DEEP_SLEEP(true, true),
    DOZE(true, false),
    WAKING_UP(true, false);

    private final boolean powerSaving;
    private final boolean sleep;

    OperatingMode(boolean powerSaving, boolean sleep) {
        this.powerSaving = powerSaving;
        this.sleep = sleep;
    }

    public boolean isPowerSavingMode() {
        return powerSaving;
    }

    public boolean isSleep() {
        return sleep;
    }
}
