/*
 * Pairs a name with a list of pin names. The list starts empty and can be replaced as a whole.
 * After cleanUp both getters return null.
 */
package com.microchip.mplab.modules.pcg.core.elementsimpl;

import java.util.ArrayList;
import java.util.List;

public class PPSAlias {

    private String name;
    private List<String> availablePinList;

    public PPSAlias(String name) {
        this.name = name;
        availablePinList = new ArrayList<>();
    }

    public String getName() {
        return name;
    }

    public void setAvailablePinList(List<String> availablePinList) {
        // Stores the given reference without copying it, so a later cleanUp empties the caller's
        // list too.
        this.availablePinList = availablePinList;
    }

    public List<String> getAvailablePinList() {
        return availablePinList;
    }

    public void cleanUp() {
        name = null;
        if (availablePinList != null) {
            availablePinList.clear();
        }
        availablePinList = null;
    }

}
