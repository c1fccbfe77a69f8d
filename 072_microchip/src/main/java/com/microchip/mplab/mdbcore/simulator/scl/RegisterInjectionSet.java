package com.microchip.mplab.mdbcore.simulator.scl;

import java.util.HashMap;

/**
 * This class contains a Hash Map of the RegisterInjections of each register.
 * 
 */
public class RegisterInjectionSet
{
    protected static SCLDataStore sclDataStore = null;
    protected HashMap<String, RegisterInjectionDefault> map = new HashMap<String, RegisterInjectionDefault>();

    /**
     * 	This method sets the dataStore for this class.
     * 
     * @param dataStore - the data store that is being set.
     */
    public static void init(SCLDataStore dataStore)
    {
        sclDataStore = dataStore;
    }

    /**
     * This method fetches the RegisterInjection assoc with the register name if one exists, otherwise
     * it returns null.
     * 
     * @param registerName - the register name of the register injection we want to retrieve.
     * @return retVal - the register injection associated with the register name
     */
    public RegisterInjection getRegisterInjection(String registerName)
    {
        RegisterInjectionDefault registerInjection = null;
        // Each register name gets one injection, created lazily and reused afterwards.
        if (map.containsKey(registerName))
        {
            registerInjection = map.get(registerName);
        }
        else if (sclDataStore.getSimulatorDataStore().getSFR(registerName) != null)
        {
            registerInjection = new RegisterInjectionDefault();
            map.put(registerName, registerInjection);
        }
        return registerInjection;
    }
}
