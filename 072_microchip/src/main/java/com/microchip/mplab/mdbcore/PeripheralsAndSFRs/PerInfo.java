/*
 * Collects, for one peripheral named in the persfr data, its SFR and field rules in document
 * order; duplicates are kept and getPerSFRs returns the live list.
 */
package com.microchip.mplab.mdbcore.PeripheralsAndSFRs;

import java.util.ArrayList;

public class PerInfo {
    
    private String name = null;
    private ArrayList<PERSFRInfo> persfrs = new ArrayList<PERSFRInfo>();

    public PerInfo(String name) {
        this.name = name;
    }

    public void addPERSFRInfo(PERSFRInfo info) {
        persfrs.add(info);
    }

    public String getName() {
        return name;
    }

    public ArrayList<PERSFRInfo> getPerSFRs() {
        return persfrs;
    }
}
