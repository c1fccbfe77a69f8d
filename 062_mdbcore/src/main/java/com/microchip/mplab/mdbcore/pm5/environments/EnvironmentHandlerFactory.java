/*
 * Static-only factory with a private constructor; each call returns a new
 * DefaultEnvironmentHandlerProvider.
 */
package com.microchip.mplab.mdbcore.pm5.environments;

public class EnvironmentHandlerFactory {
    private EnvironmentHandlerFactory(){
        
    };
    
    public static EnvironmentHandler getEnvironmentCreator(){
        return new DefaultEnvironmentHandlerProvider();
    }
}
