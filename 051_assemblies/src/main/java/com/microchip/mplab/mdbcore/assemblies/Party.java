/*
 * Component bound to an assembly: Engage attaches it and Dismiss releases it.
 */
package com.microchip.mplab.mdbcore.assemblies;

public interface Party {
    public abstract void Engage(Assembly aReference) throws PartyException;

    public abstract void Dismiss();
}
