/*
 * Decides from a per-pin regex which timer owner strings, such as "3" or "5GC", have a clock-input
 * or gate pin.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.Timer;

import java.util.regex.Pattern;

public enum TimerPin {
    TXCKI("(^[0135]$)|(^[1357]GC$)"),
    TXG("(^[1357]GC$)");
    
    private final Pattern owner;

    private TimerPin(String pattern){
        owner = Pattern.compile(pattern);
    }
    
    public boolean ownerMatches(String owner){
        return this.owner.matcher(owner).matches();
    }
}
