package com.microchip.mplab.comm;

/**
 * Service Provider cleanup Interface
 */
public interface MPLABCommProviderCleanupInterface {

    /**
     * Clean up the provider.
     * 
     * @throws java.lang.Throwable
     */
    public void cleanUp() throws Throwable;
    
}
