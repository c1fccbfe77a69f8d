/*
 * Marks switchovers per common serial number with begin and end, and reports which are in
 * progress.
 */
package com.microchip.mplab.comm;

public interface SwitchoverGuard {

    public boolean isAnySwitchoverInProgress();
    public boolean isSwitchoverInProgress(String CommonSerialNumber);
    public void begin(String CommonSerialNumber);
    public void end(String CommonSerialNumber);
    
}
