/*
 * Defines a single factory method that builds a simulator Peripheral from a SimulatorDataStore
 * peripheral descriptor.
 */
package com.microchip.mplab.mdbcore.simulator;

public interface PeripheralFactory {
    public abstract Peripheral create(SimulatorDataStore.PeriphDesc  periphDesc);
}
