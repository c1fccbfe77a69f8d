package com.microchip.mplab.mdbcore.simulator;

/**
 * A peripheral that puts itself on the peripheral set's active list while it has work to do on
 * each cycle, and takes itself off when idle.
 */
public interface ActivePeripheral extends Peripheral {

    /**
     * Puts the peripheral on the active list, once.
     */
    void addToActiveList();

    /**
     * Takes the peripheral off the active list, if it is on it.
     */
    void removeFromActiveList();

    /**
     * @return true while the peripheral is on the active list
     */
    boolean isActive();
}
