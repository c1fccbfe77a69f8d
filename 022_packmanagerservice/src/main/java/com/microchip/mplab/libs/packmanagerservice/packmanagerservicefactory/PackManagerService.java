/*
 * Finds the pack repo, component and device provider implementations registered in the NetBeans
 * default Lookup and returns them from static accessors. Each accessor looks the provider up again
 * on every call. When no implementation is registered, it throws UnsupportedOperationException, so
 * callers never get null back.
 */
package com.microchip.mplab.libs.packmanagerservice.packmanagerservicefactory;

import com.microchip.mplab.libs.packmanagerservice.interfaces.ComponentProvider;
import com.microchip.mplab.libs.packmanagerservice.interfaces.DeviceProvider;
import com.microchip.mplab.libs.packmanagerservice.interfaces.PackRepoProvider;

import org.openide.util.Lookup;

/**
 *
 * Factory methods that provide the pack repo, component and device providers
 */
public class PackManagerService {

    /**
     * Lookup.lookup returns a matching registered instance, or null when there is none. Here null
     * becomes an exception, so callers need no null checks.
     */
    public static PackRepoProvider getPackRepoProvider() {
        PackRepoProvider packRepoProvider = Lookup.getDefault().lookup(PackRepoProvider.class);
        if (packRepoProvider != null) {
            return packRepoProvider;
        } else {
            throw new UnsupportedOperationException("Could not find pack repo provider");

        }
    }
    
    public static ComponentProvider getComponentProvider() {
        ComponentProvider componentProvider = Lookup.getDefault().lookup(ComponentProvider.class);
        if (componentProvider != null) {
            return componentProvider;
        } else {
            throw new UnsupportedOperationException("Could not find component provider");
            
        }
    }

    public static DeviceProvider getDeviceProvider() {
        DeviceProvider deviceProvider = Lookup.getDefault().lookup(DeviceProvider.class);
        if (deviceProvider != null) {
            return deviceProvider;
        } else {
            throw new UnsupportedOperationException("Could not find device provider");

        }
    }
   

   
}
