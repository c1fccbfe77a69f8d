/*
 * Defines a simulated peripheral: set up from a peripheral descriptor by init and released by
 * deInit, driven by reset and update, exposing its registers by name, and notifying observers of
 * enable, disable, done and other events.
 */
package com.microchip.mplab.mdbcore.simulator;

public interface Peripheral {
    public interface PeripheralObserver {
        public enum PeripheralEvent {
            PERIPH_ENABLED,
            PERIPH_DISABLED,
            PERIPH_DONE,
            PERIPH_EVENT
        };
        public void notify(Peripheral perip, PeripheralEvent periphEvent, Object param);
    }

    public void init(SimulatorDataStore MCU_DS, SimulatorDataStore.PeriphDesc desc);
    public void deInit();
    public void reset();
    public void update();
    public String getName();
    public void addObserver(PeripheralObserver o);
    public void removeObserver(PeripheralObserver o);
    public SFR getSFR(String name);
    public void systemEnable();
    public void systemDisable();
    public boolean isSystemEnabled();
}
