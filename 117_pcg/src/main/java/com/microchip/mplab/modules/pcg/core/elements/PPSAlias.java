/*
 * Pairs a PPS alias name with the list of pin names available for it; cleanUp releases both.
 */
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.ArrayList;
import java.util.List;

/**
 * PPS alias as a placeholder for available pins for usage in manager.
 */
public class PPSAlias {
    private String name;
    private List<String> availablePinList;

    public PPSAlias(final String name) {
        this.name = name;
        this.availablePinList = new ArrayList<String>();
    }

    public String getName() {
        return name;
    }

    /**
     * Stores the given list itself, so the caller's later changes show through and cleanUp clears
     * the caller's list too.
     */
    public void setAvailablePinList(final List<String> list) {
        availablePinList = list;
    }

    public List<String> getAvailablePinList() {
        return availablePinList;
    }

    public void cleanUp() {
        this.name = null;

        if (this.availablePinList != null) {
            availablePinList.clear();
        }

        this.availablePinList = null;
    }
}
