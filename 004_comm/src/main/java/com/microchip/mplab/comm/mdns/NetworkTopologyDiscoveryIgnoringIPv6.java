package com.microchip.mplab.comm.mdns;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;

import javax.jmdns.NetworkTopologyDiscovery;
import javax.jmdns.impl.NetworkTopologyDiscoveryImpl;

public class NetworkTopologyDiscoveryIgnoringIPv6 extends NetworkTopologyDiscoveryImpl {

    /**
     * Use a given InetAddress for multicaster only if it's not an Inet6Address.
     *
     * @return whether interfaceAddress passes the basic usable criteria and is not an Inet6Address
     */
    @Override
    public boolean useInetAddress(NetworkInterface networkInterface, InetAddress interfaceAddress) {
        // IPv6 addresses are excluded before the usual checks, so the multicaster binds only
        // non-IPv6 addresses.
        if (interfaceAddress instanceof Inet6Address) {
            return false;
        }
        return super.useInetAddress(networkInterface, interfaceAddress);
    }

    /**
     * Register a NetworkTopologyDiscovery implementation that ignores IPv6 addresses for multicaster.
     */
    public static void register() {
        // This sets the global factory delegate, so it must run before JmDNS.create() for later
        // instances to use this filter.
        NetworkTopologyDiscovery.Factory.setClassDelegate(() -> new NetworkTopologyDiscoveryIgnoringIPv6());
    }
}
