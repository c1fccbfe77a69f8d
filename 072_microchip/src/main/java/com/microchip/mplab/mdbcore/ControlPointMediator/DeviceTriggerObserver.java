/*
 * Callback that DefaultDeviceTriggerController.Notify calls on each registered observer.
 */
package com.microchip.mplab.mdbcore.ControlPointMediator;

public interface DeviceTriggerObserver {
    public void updateTriggers();
}
