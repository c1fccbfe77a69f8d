package com.microchip.mplab.mdbcore.simulator.pic32;

/**
 * Takes the pending interrupt requests of one cycle: the interrupt controller itself, or the
 * interrupt proximity timer while it holds requests back.
 */
public interface IQRHandler {

    /**
     * Handles the pending interrupt requests against the CPU's current priority.
     */
    void process(long cpupri);
}
