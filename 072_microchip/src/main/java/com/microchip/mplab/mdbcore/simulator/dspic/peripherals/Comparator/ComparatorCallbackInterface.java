package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.Comparator;

/**
 * Implemented by the comparator peripheral so its handlers can map a configuration key to the
 * field name the device uses for it.
 */
public interface ComparatorCallbackInterface {

    /**
     * Handlers pass a configuration key and get the device's name for it.
     */
    public String getFieldName(String key);
}
