package com.microchip.mplab.modules.pcg.core.elements;

import java.util.Iterator;
import java.util.List;

public interface ManagerReloadData extends ReloadModuleData {

    /**
     * Returns the list of all the interrupts in the module.
     *
     * @return The list of interrupts as an Iterator.
     */
    public Iterator<ReloadedInterrupt> getInterruptsIterator();

    /**
     * Same interrupts as getInterruptsIterator, as a List.
     */
    public List<ReloadedInterrupt> getInterrupts();
}
