/*
 * Pairs one device SFR name with its field names, kept in insertion order without removing
 * duplicates, for matching against peripheral rules.
 */
package com.microchip.mplab.mdbcore.PeripheralsAndSFRs;

import java.util.ArrayList;

public class SFRInfo {
    
    private String name = null;
    private ArrayList<String> fields = new ArrayList<String>();

    public SFRInfo(String name) {
        this.name = name;
    }

    public void addField(String field) {
        fields.add(field);
    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getFields() {
        return fields;
    }
}
