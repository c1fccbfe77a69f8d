/*
 * Plugs PM5 Ethernet support into the base Ethernet provider and registers it as a lookup service.
 * The base class calls createAccess for the access object and createTool for each tool.
 */
package com.microchip.mplab.comm;

import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = MPLABCommServiceProviderInterface.class)
public class MPLABCommPM5EthernetServiceProvider extends MPLABCommBaseEthernetServiceProvider {
    @Override
    protected MPLABCommEthernetAccess createAccess() {
        return new MPLABCommPM5EthernetAccess();
    }

    @Override
    protected MPLABCommEthernetTool createTool(int listHandle, int toolIndex,
                                               MPLABCommBaseEthernetServiceProvider provider, MPLABCommEthernetAccess access) {
        // The cast needs access to be an MPLABCommPM5EthernetAccess, which is the type
        // createAccess returns.
        return new MPLABCommPM5EthernetTool(listHandle, toolIndex, provider, (MPLABCommPM5EthernetAccess) access);
    }

}
