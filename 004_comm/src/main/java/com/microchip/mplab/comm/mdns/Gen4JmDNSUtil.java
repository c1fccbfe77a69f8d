/*
 * Turns the records held in a JmDNS cache into Gen4 units, one per host address. PTR entries for
 * the given service type yield server names, the SRV entries stored under those names are
 * gathered, and those SRV entries are grouped by the address each record came from. The helpers
 * are static and keep no state; Gen4mDNSDiscoverer calls the entry point from its event extractor,
 * which catches any exception and returns an empty list instead.
 */
package com.microchip.mplab.comm.mdns;

import com.microchip.mplab.comm.MPLABCommEthernetMDNSUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.jmdns.ServiceInfo;
import javax.jmdns.impl.DNSCache;
import javax.jmdns.impl.DNSEntry;
import javax.jmdns.impl.DNSRecord;
import javax.jmdns.impl.constants.DNSRecordClass;
import javax.jmdns.impl.constants.DNSRecordType;

public class Gen4JmDNSUtil {

    /**
     * Attempt to parse Gen4 devices from a given DNSCache
     *
     * @param cache DNSCache to find the info from
     * @return a list of found Gen4 devices
     */
    public static List<MPLABCommEthernetMDNSUnit> parseGen4UnitsFromCache(DNSCache cache, String gen4ServiceType) {
        // Only entries that are DNSRecord.Pointer instances are kept, so an empty cache gives an
        // empty list and, in turn, no units.
        List<String> serviceServers = enumerateServices(cache, gen4ServiceType);
        List<DNSRecord.Service> services = findServices(serviceServers, cache);
        Map<String, List<DNSRecord.Service>> toolServices = groupByHost(services);
        List<MPLABCommEthernetMDNSUnit> units = new ArrayList<>(toolServices.size());
        for (String ip : toolServices.keySet()) {
            MPLABCommEthernetMDNSUnit unit = createDNSUnit(ip);
            List<DNSRecord.Service> unitServices = toolServices.get(ip);
            
            units.add(unit);
        }
        return units;
    }

    private static List<String> enumerateServices(DNSCache cache, String gen4ServiceType) {
        return cache.getDNSEntryList(gen4ServiceType, DNSRecordType.TYPE_PTR, DNSRecordClass.CLASS_IN).stream()
                .filter((DNSEntry entry) -> entry instanceof DNSRecord.Pointer)
                .map((DNSEntry entry) -> (DNSRecord.Pointer) entry)
                .map(DNSRecord::getServiceInfo)
                .map(ServiceInfo::getServer)
                .collect(Collectors.toList());
    }

    private static List<DNSRecord.Service> findServices(List<String> serviceServers, DNSCache cache) {
        // Each SRV entry is cast to DNSRecord.Service, so an entry of another class would throw
        // ClassCastException out of the whole parse.
        return serviceServers.stream()
                .flatMap((String serviceKey)
                        -> cache.getDNSEntryList(serviceKey, DNSRecordType.TYPE_SRV, DNSRecordClass.CLASS_IN).stream())
                .map((DNSEntry entry) -> (DNSRecord.Service) entry)
                .collect(Collectors.toList());
    }

    private static Map<String, List<DNSRecord.Service>> groupByHost(List<DNSRecord.Service> services) {
        return services.stream()
                .collect(Collectors.groupingBy((DNSRecord.Service entry) -> entry.getRecordSource().getHostAddress()));
    }

    /**
     * The unit carries only the address and an empty, mutable port map.
     */
    private static MPLABCommEthernetMDNSUnit createDNSUnit(String ip) {
        MPLABCommEthernetMDNSUnit unit = new MPLABCommEthernetMDNSUnit();
        unit.cIPAddress = ip;
        unit.cPorts = new HashMap<>();
        return unit;
    }
}
