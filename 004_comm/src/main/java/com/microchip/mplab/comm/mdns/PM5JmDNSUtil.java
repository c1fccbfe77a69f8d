/*
 * Builds PM5 units from a JmDNS cache: server names come from PTR entries for the given service
 * type, the SRV entries cached under those names are collected, and these are grouped by the host
 * address each record arrived from, giving one unit per address with an empty port map. All
 * helpers are static and stateless; PM5mDNSDiscoverer invokes the entry point from its event
 * extractor and turns any exception into an empty list.
 */
package com.microchip.mplab.comm.mdns;

import com.microchip.mplab.comm.MPLABCommPM5EthernetMDNSUnit;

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

public class PM5JmDNSUtil {

    /**
     * Attempt to parse PM5 devices from a given DNSCache
     *
     * @param cache DNSCache to find the info from
     * @return a list of found PM5 devices
     */
    public static List<MPLABCommPM5EthernetMDNSUnit> parsePM5UnitsFromCache(DNSCache cache, String pm5ServiceType) {
        // Each PTR entry that is a DNSRecord.Pointer adds its service info's server name; two
        // pointers naming the same server add that name twice, so its SRV entries are fetched
        // twice and land twice in that host's group, still yielding one unit.
        List<String> serviceServers = enumerateServices(cache, pm5ServiceType);
        List<DNSRecord.Service> services = findServices(serviceServers, cache);
        Map<String, List<DNSRecord.Service>> toolServices = groupByHost(services);
        List<MPLABCommPM5EthernetMDNSUnit> units = new ArrayList<>(toolServices.size());
        for (String ip : toolServices.keySet()) {
            MPLABCommPM5EthernetMDNSUnit unit = createDNSUnit(ip);
            List<DNSRecord.Service> unitServices = toolServices.get(ip);
            
            units.add(unit);
        }
        return units;
    }

    private static List<String> enumerateServices(DNSCache cache, String pm5ServiceType) {
        return cache.getDNSEntryList(pm5ServiceType, DNSRecordType.TYPE_PTR, DNSRecordClass.CLASS_IN).stream()
                .filter((DNSEntry entry) -> entry instanceof DNSRecord.Pointer)
                .map((DNSEntry entry) -> (DNSRecord.Pointer) entry)
                .map(DNSRecord::getServiceInfo)
                .map(ServiceInfo::getServer)
                .collect(Collectors.toList());
    }

    private static List<DNSRecord.Service> findServices(List<String> serviceServers, DNSCache cache) {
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

    private static MPLABCommPM5EthernetMDNSUnit createDNSUnit(String ip) {
        MPLABCommPM5EthernetMDNSUnit unit = new MPLABCommPM5EthernetMDNSUnit();
        unit.cIPAddress = ip;
        unit.cPorts = new HashMap<>();
        return unit;
    }
}
