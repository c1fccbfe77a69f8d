package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.Comparator;

import java.util.ArrayList;

/**
 * One stage in a comparator chain; each stage pushes changes to the cFeedTo list it received at
 * initialization.
 */
public interface ComparatorIntermoduleInterface {
    
    //initializes anything and creates objects used in communication
    public void initializeComparatorComponent(ComparatorConfiguration compConfig, 
                                              ArrayList<ComparatorIntermoduleInterface> feedFrom, 
                                              ArrayList<ComparatorIntermoduleInterface> feedTo,
                                              boolean internalUpdate);
    //removes observers
    public void removeComparatorComponent(ComparatorConfiguration compConfig);
    
    //provides way for interfaced components to communicate
    public void updateComparatorComponent(ComparatorUpdateEvent compUpdateEvent, 
                                          boolean internalUpdate);

}
