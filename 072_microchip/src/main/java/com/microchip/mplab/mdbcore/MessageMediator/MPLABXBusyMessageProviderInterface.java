package com.microchip.mplab.mdbcore.MessageMediator;

/**
 * Supplies busy message displays; registered in the default Lookup by a host that can show them,
 * absent otherwise.
 */
public interface MPLABXBusyMessageProviderInterface {

    /**
     * Callers must cope with no provider being registered in the default Lookup.
     */
    public BusyMessageHandler getMPLABXBusyStatusHandler();
}
