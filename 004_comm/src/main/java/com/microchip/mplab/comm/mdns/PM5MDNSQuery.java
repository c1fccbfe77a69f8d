package com.microchip.mplab.comm.mdns;

import com.microchip.mplab.comm.MPLABCommPM5EthernetMDNSUnit;

import java.io.IOException;
import java.util.List;

/**
 * This interface has the same shape as MDNSQuery but is typed to PM5 units. start and stop default
 * to no-ops.
 */
public interface PM5MDNSQuery {
    public List<MPLABCommPM5EthernetMDNSUnit> queryNetworkTools();
    public default void start() throws IOException {
        // do nothing by default
    }
    
    public default void stop() throws IOException {
        // do nothing by default
    }
}
