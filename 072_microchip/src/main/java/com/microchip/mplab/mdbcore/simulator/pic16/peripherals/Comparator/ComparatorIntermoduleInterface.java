/*
 * Contract shared by comparator parts that pass values to one another.
 * initializeComparatorComponent gives a part its configuration and its upstream and downstream
 * lists. updateComparatorComponent delivers events such as changed register values or analog
 * values. removeComparatorComponent detaches a part.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.Comparator;

import java.util.ArrayList;

public interface ComparatorIntermoduleInterface {
    public void initializeComparatorComponent(ComparatorConfiguration compConfig,
                                              ArrayList<ComparatorIntermoduleInterface> feedFrom,
                                              ArrayList<ComparatorIntermoduleInterface> feedTo,
                                              boolean internalUpdate);
    
    public void updateComparatorComponent(ComparatorUpdateEvent compUpdateEvent,
                                          boolean internalUpdate);
    
    public void removeComparatorComponent(ComparatorConfiguration compConfig);
    
}
