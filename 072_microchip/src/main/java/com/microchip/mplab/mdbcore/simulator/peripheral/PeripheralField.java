/*
 * Contract for a named field: its key, owner matching and whether it is optional.
 */
package com.microchip.mplab.mdbcore.simulator.peripheral;

public interface PeripheralField{
    String key();
    boolean ownerMatches(String owner);
    boolean optional();

}
