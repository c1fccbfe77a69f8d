/*
 * Names the timer's external clock input pin, whose owner pattern accepts only the exact string
 * "0".
 */
package com.microchip.mplab.mdbcore.simulator.baseline.peripherals.Timer;

import java.util.regex.Pattern;

public enum TimerPin {
    TXCKI ("0");

    private final Pattern owner;

    private TimerPin(String ownerExp) {
        owner = Pattern.compile(ownerExp);
    }

    public boolean ownerMatches(String o) {
        return owner.matcher(o).matches();
    }
}
