package com.microchip.mplab.mdbcore.objectfileparsing.section;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of one location list, in the order they were listed.
 */
public class LocationList {

    private final List<LocationEntry> locations = new ArrayList<>();

    /**
     * The live list is returned, so changes made by callers change this location list.
     */
    public List<LocationEntry> getLocations() {
        return locations;
    }

    public void add(LocationEntry entry) {
        locations.add(entry);
    }
}
