package com.microchip.mplab.comm.mdns;

import com.microchip.mplab.comm.MPLABCommEthernetMDNSUnit;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.jmdns.ServiceEvent;
import javax.jmdns.impl.DNSCache;
import javax.jmdns.impl.JmDNSImpl;

import org.openide.util.Exceptions;

/**
 * Gen4 discovery is a thin adapter over a GenericMDNSDiscoverer registered for the Gen4 service
 * type.
 */
public class Gen4mDNSDiscoverer implements MDNSQuery {

    public static final String GEN4_MDNS_TYPE = "_gen4._tcp.local.";
    private GenericMDNSDiscoverer discoverer = null;

    /**
     * The supplied discoverer may already serve other types, and this constructor adds the Gen4
     * type to it.
     */
    public Gen4mDNSDiscoverer(GenericMDNSDiscoverer discoverer) throws IOException {
        this.discoverer = discoverer;
        this.discoverer.addServiceType(GEN4_MDNS_TYPE);
    }

    /**
     * If creating the JmDNS instance fails, the error is only logged. The discoverer then has no
     * Gen4 type, and queries return an empty list.
     */
    public Gen4mDNSDiscoverer() {
        try {
            // Generic discoverer to manage all of JmDNS instances
            // This discoverer requires two singlethreaded functional objects
            // 1st is a registration logic, that is required to run right before
            // discoverer is created internally
            // 2nd is defines how to map a serviceEvent to concrete DNS unit
            discoverer = new GenericMDNSDiscoverer<>(
                    // do nothing, as JmDNS registration needs no extra logic
                    () -> {
                    },
                    // map units to a concrete type only if they are Gen4
                    (ServiceEvent event) -> {
                        // Events for other service types yield no units, so sharing a discoverer
                        // never puts foreign devices into the Gen4 list.
                        if (event.getType().equals(Gen4mDNSDiscoverer.GEN4_MDNS_TYPE)) {
                            try {
                                // The cast assumes the event source is the JmDNSImpl
                                // implementation, which is where the record cache is exposed. Any
                                // failure, including this cast, gives an empty list.
                                DNSCache cache = ((JmDNSImpl) event.getDNS()).getCache();
                                return Gen4JmDNSUtil.parseGen4UnitsFromCache(cache, GEN4_MDNS_TYPE);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return Collections.emptyList();
                            }
                        } else {
                            return Collections.emptyList();
                        }

                    });
            discoverer.addServiceType(Gen4mDNSDiscoverer.GEN4_MDNS_TYPE);
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    @Override
    public void start() throws IOException {
        // Do nothing. A discoverer manages its own state internally.
    }

    @Override
    public void stop() throws IOException {
        // Do nothing. A discoverer manages its own state internally.
    }

    @Override
    public List<MPLABCommEthernetMDNSUnit> queryNetworkTools() {
        // This returns the latest snapshot stored by the listener, or an empty list before any
        // event has arrived.
        return discoverer.queryNetworkTools(GEN4_MDNS_TYPE);
    }
}
