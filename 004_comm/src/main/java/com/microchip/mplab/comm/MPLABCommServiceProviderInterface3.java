/*
 * Optional provider interface that hands out the provider's USB access object.
 */
package com.microchip.mplab.comm;

public interface MPLABCommServiceProviderInterface3 {

    public MPLABCommUSBAccess getUSBAccessor();

}
