/*
 * Contract for discoverers that report the Ethernet tool units they have found; start and stop
 * default to no-ops, so an implementation need supply only queryNetworkTools.
 */
package com.microchip.mplab.comm.mdns;

import com.microchip.mplab.comm.MPLABCommEthernetMDNSUnit;

import java.io.IOException;
import java.util.List;

public interface MDNSQuery {
    
    public List<MPLABCommEthernetMDNSUnit> queryNetworkTools();
    
    public default void start() throws IOException {
        // do nothing by default
    }
    
    public default void stop() throws IOException {
        // do nothing by default
    }
}
