package com.microchip.mplab.comm.mdns;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;

/**
 * This class keeps one JmDNS instance per service type and caches the units last extracted for
 * each type. The maps are synchronized HashMaps, as they are written from listener callbacks
 * on JmDNS threads.
 */
public class GenericMDNSDiscoverer<T> implements ServiceListener {

    private final Map<String, JmDNS> mdnsMap;
    private final Map<String, List<T>> unitsMap;
    private final Runnable registrationLogic;
    private final Function<ServiceEvent, List<T>> eventUnitsExtractor;

    /**
     * Creates a new instance of this class
     *
     * @param registrationLogic custom discoverer registration logic
     * @param eventUnitsExtractor custom logic to extract a specific unit from a ServiceEvent
     */
    public GenericMDNSDiscoverer(Runnable registrationLogic, Function<ServiceEvent, List<T>> eventUnitsExtractor) {
        this.mdnsMap = Collections.synchronizedMap(new HashMap<>());
        this.unitsMap = Collections.synchronizedMap(new HashMap<>());
        this.registrationLogic = registrationLogic;
        this.eventUnitsExtractor = eventUnitsExtractor;
    }

    /**
     * Start a new discoverer for a given mDNS type
     *
     * @param mdnsType mDNS type string, eg "_foo._tcp.local."
     * @throws IOException when the underlying mDNS operation fails
     */
    public void addServiceType(String mdnsType) throws IOException {
        // The registration hook runs before each JmDNS instance is created, for example to install
        // a network topology delegate.
        registrationLogic.run();
        JmDNS jmDNS = JmDNS.create();
        // Adding a type that is already present replaces the map entry without closing the earlier
        // JmDNS instance.
        mdnsMap.put(mdnsType, jmDNS);
        // The type is seeded with an empty list, so queries return empty rather than null until
        // the first event.
        unitsMap.put(mdnsType, Collections.emptyList());
        jmDNS.addServiceListener(mdnsType, this);
    }

    /**
     * Remove discoverer for a given mDNS type.
     *
     * @param mdnsType mDNS type string, eg "_foo._tcp.local.
     * @throws IOException when the underlying mDNS operation fails
     */
    public void removeServiceType(String mdnsType) throws IOException {
        // Removing a type that was never added does nothing.
        if (mdnsMap.containsKey(mdnsType)) {
            JmDNS jmDNS = mdnsMap.get(mdnsType);
            // The listener is detached before closing, so no callback can restore the unit entry
            // after it is removed.
            jmDNS.removeServiceListener(mdnsType, this);
            jmDNS.close();
            mdnsMap.remove(mdnsType);
            unitsMap.remove(mdnsType);
        }
    }

    /**
     * Stop all mDNS discoverers, can be used to avoid resource leak.
     *
     * @throws IOException when the underlying mDNS operation fails
     */
    public void stopAll() throws IOException {
        // iterate over copy to avoid concurrent modification exception
        for (String mdnsType : new ArrayList<>(mdnsMap.keySet())) {
            removeServiceType(mdnsType);
        }
    }

    /**
     * An unknown type returns an empty list rather than null.
     */
    public List<T> queryNetworkTools(String mdnsType) {
        return unitsMap.getOrDefault(mdnsType, Collections.emptyList());
    }

    /**
     * Each event replaces the stored list for its type with a fresh full parse, so the list is a
     * whole snapshot and not a delta.
     */
    private void serviceChange(ServiceEvent event) {
        // call user-provided logic to extract units from this event
        String mdnsType = event.getType();
        List<T> units = eventUnitsExtractor.apply(event);
        unitsMap.put(mdnsType, units);
    }

    @Override
    public void serviceAdded(ServiceEvent event) {
        serviceChange(event);
    }

    @Override
    public void serviceRemoved(ServiceEvent event) {
        serviceChange(event);
    }

    /**
     * Resolution is ignored, and the unit list updates only on add and remove events.
     */
    @Override
    public void serviceResolved(ServiceEvent event) {
    }
}
