/*
 * Builds the simulated receive and transmit UARTs for a device, choosing the buffer depth from a
 * table keyed by data sheet ID. Both factory methods share one lookup, so the same ID gives a
 * matching receive and transmit pair. IDs missing from the table, null included, fall back to the
 * 4-level variant.
 */
package com.microchip.mplab.mdbcore.simulator.pic.peripherals.UART;

import java.util.HashMap;
import java.util.Map;

public class UARTServices {

    public enum UARTImplementation {
        GENERIC_8_LEVEL_BUFFER,
        GENERIC_4_LEVEL_BUFFER;
    }

    /**
     * Filled once by the static block below. Several IDs can map to the same depth.
     */
    protected static final Map<String, UARTImplementation> implMap = new HashMap<>();

    static {
        implMap.put("61143", UARTImplementation.GENERIC_4_LEVEL_BUFFER);
        implMap.put("61168", UARTImplementation.GENERIC_8_LEVEL_BUFFER);
        implMap.put("61156", UARTImplementation.GENERIC_8_LEVEL_BUFFER);
        implMap.put("60001156", UARTImplementation.GENERIC_8_LEVEL_BUFFER);
        implMap.put("61185", UARTImplementation.GENERIC_8_LEVEL_BUFFER);
        implMap.put("60001191", UARTImplementation.GENERIC_8_LEVEL_BUFFER);
    }

    static public GenericUART createReceive(String name, String dataSheetID) {
        UARTImplementation impl = lookupUARTImplementation(dataSheetID);
        GenericUART rxUart = null;
        // The lookup never returns null and this switch handles both enum values, so rxUart is
        // always set.
        switch (impl) {
            case GENERIC_4_LEVEL_BUFFER:
                rxUart = new RxUART(name);
                break;
            case GENERIC_8_LEVEL_BUFFER:
                rxUart = new RxUART8Level(name);
                break;
        }
        return rxUart;
    }

    static public GenericUART createTransmit(String name, String dataSheetID) {
        UARTImplementation impl = lookupUARTImplementation(dataSheetID);
        GenericUART txUart = null;
        // Mirrors createReceive, so both directions agree on depth.
        switch (impl) {
            case GENERIC_4_LEVEL_BUFFER:
                txUart = new TxUART(name);
                break;
            case GENERIC_8_LEVEL_BUFFER:
                txUart = new TxUART8Level(name);
                break;
        }
        return txUart;
    }

    private static UARTImplementation lookupUARTImplementation(String dataSheetID) {
        UARTImplementation impl = implMap.get(dataSheetID);
        if (impl == null) {
            // The default keeps the switch in each factory from getting null.
            impl = UARTImplementation.GENERIC_4_LEVEL_BUFFER;
        }
        return impl;
    }
}
