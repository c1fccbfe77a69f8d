// Stands in for the native USB library (libUSBAccessLink) behind 004's USB service provider: the
// provider runs over PK4StandInAccess, a Java access layer with one stand-in tool behind it.
package com.microchip.mplab.comm;

import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = MPLABCommServiceProviderInterface.class)
public class PK4StandInServiceProvider extends MPLABCommUSBServiceProvider {

    public PK4StandInServiceProvider() {
        super(new PK4StandInAccess());
    }
}
