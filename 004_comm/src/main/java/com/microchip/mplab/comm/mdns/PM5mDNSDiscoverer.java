package com.microchip.mplab.comm.mdns;

import com.microchip.mplab.comm.MPLABCommPM5EthernetMDNSUnit;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.jmdns.ServiceEvent;
import javax.jmdns.impl.DNSCache;
import javax.jmdns.impl.JmDNSImpl;

import org.openide.util.Exceptions;

/**
 * PM5 discovery is a thin adapter over a GenericMDNSDiscoverer registered for the PM5 service
 * type.
 */
public class PM5mDNSDiscoverer implements PM5MDNSQuery {

    public static final String PM5_MDNS_TYPE = "_ethernetbridge._tcp.local.";
    private GenericMDNSDiscoverer<MPLABCommPM5EthernetMDNSUnit> discoverer;

    /**
     * If creating the JmDNS instance fails, the error is only logged. Queries then return an empty
     * list.
     */
    public PM5mDNSDiscoverer() {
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
                    // map units to a concrete type only if they are PM5
                    (ServiceEvent event) -> {
                        // Events for other types yield no units, so a shared discoverer keeps PM5
                        // results separate.
                        if (event.getType().equals(PM5_MDNS_TYPE)) {
                            try {
                                // The cast expects the JmDNSImpl implementation to reach its
                                // cache. Any failure, including this cast, returns an empty list.
                                DNSCache cache = ((JmDNSImpl) event.getDNS()).getCache();
                                return PM5JmDNSUtil.parsePM5UnitsFromCache(cache, PM5mDNSDiscoverer.PM5_MDNS_TYPE);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return Collections.emptyList();
                            }
                        } else {
                            return Collections.emptyList();
                        }

                    });
            discoverer.addServiceType(PM5mDNSDiscoverer.PM5_MDNS_TYPE);
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * The supplied discoverer is shared, and this constructor adds the PM5 type to it.
     */
    public PM5mDNSDiscoverer(GenericMDNSDiscoverer<MPLABCommPM5EthernetMDNSUnit> discoverer) throws IOException {
        this.discoverer = discoverer;
        this.discoverer.addServiceType(PM5_MDNS_TYPE);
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
    public List<MPLABCommPM5EthernetMDNSUnit> queryNetworkTools() {
        // This returns the last snapshot from the listener, or an empty list before any event has
        // arrived.
        if (discoverer == null) {
            return Collections.emptyList();
        }
        return discoverer.queryNetworkTools(PM5_MDNS_TYPE);
    }
}
