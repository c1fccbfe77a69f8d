/*
 * Save data that adds a list of interrupts, each paired with a PCGObject, to the inherited
 * initializer list.
 */
package com.microchip.mplab.modules.pcg.core.elements;

import com.microchip.mplab.modules.pcg.core.PCGObject;
import com.microchip.mplab.modules.pcg.core.utils.Pair;

import java.util.Iterator;
import java.util.List;

public class ManagerSaveConfigurationData extends SaveConfigurationData {

    protected List<Pair<PCGObject, Interrupt>> interrupts;

    public ManagerSaveConfigurationData() {
        this(null, null);
    }

    public ManagerSaveConfigurationData(List<Initializer> initializers) {
        this(initializers, null);
    }

    public ManagerSaveConfigurationData(List<Initializer> initializers, List<Pair<PCGObject, Interrupt>> interrupts) {
        super(initializers);
        this.interrupts = interrupts;
    }

    public ManagerSaveConfigurationData(SaveConfigurationData data) {
        // Copying from plain save data leaves the interrupt list null.
        super(data);
    }

    public Iterator<Pair<PCGObject, Interrupt>> getInterruptsIterator() {
        // Returns null, not an empty iterator, when no interrupt list was given, so callers must
        // check before iterating.
        return interrupts != null ? interrupts.iterator() : null;
    }
}
