package com.microchip.mplab.mdbcore.simulator.peripheral;

import java.util.Set;

/**
 * An implementation that maps to an SFR
 *
 * @param <T> Enum extending implementation of PeripheralField interface
 */
public interface PeripheralSFR<T extends Enum<T> & PeripheralField> {

    /**
     * Returns the underlying key string for this SFR
     *
     * @return underlying key of this SFR
     */
    public String key();

    /**
     * Whether the owner of this SFR matches the owner query given by the user
     *
     * @param ownerPattern Owner pattern to match against
     *
     * @return owner of this SFR matches the provided query
     */
    public boolean ownerMatches(final String ownerPattern);

    /**
     * Returns field set associated with this implementation
     *
     * @return Field set associated with this implementation
     */
    public Set<T> fieldSet();

    /**
     * Prints peripheral SFR name plus all of its fields and field values
     */
    public void printMembers(String label);
}
