package com.microchip.mplab.nbide.displays.vars;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A set of vars keyed by name.
 */
public class MPVars {

    /**
     * Sorted by name; putting a name again replaces its var.
     */
    public SortedMap<String, MPVar> m_mapVars = new TreeMap<>();

    public void ClearAll() {
        m_mapVars.clear();
    }
}
