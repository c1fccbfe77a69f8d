package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.Comparator;

import java.util.ArrayList;

/**
 * This is the interface that is implemented by all Comparator components, within this package.
 */
public interface ComparatorIntermoduleInterface {

    /**
     * The boolean is named createStep by the implementations; here it is named undo.
     */
    public void initializeComparatorComponent(ComparatorConfiguration config, ArrayList<ComparatorIntermoduleInterface> feedFrom,
            ArrayList<ComparatorIntermoduleInterface> feedTo, boolean undo);

    public void removeComparatorComponent(ComparatorConfiguration config);

    /**
     * The boolean is passed on unchanged to downstream components.
     */
    public void updateComparatorComponent(ComparatorUpdateEvent event, boolean undo);
}
