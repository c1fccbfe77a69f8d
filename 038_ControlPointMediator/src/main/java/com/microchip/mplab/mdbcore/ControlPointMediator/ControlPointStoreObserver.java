/*
 * Callback told when a store's contents change or when its software-breakpoint enablement changes.
 */
package com.microchip.mplab.mdbcore.ControlPointMediator;

public interface ControlPointStoreObserver {

    public enum ControlPointStoreEvent {CPS_STORE_CHANGED, SW_BP_ENABLED_CHANGED };

    public void update(ControlPointStore ControlPointStoreBundle, ControlPointStoreEvent status);
}
