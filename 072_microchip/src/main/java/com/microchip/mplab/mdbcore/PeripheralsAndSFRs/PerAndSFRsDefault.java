/*
 * Holds one peripheral's name and its sorted, duplicate-free SFR names, plus a comparator that
 * orders such entries by peripheral name.
 */
package com.microchip.mplab.mdbcore.PeripheralsAndSFRs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PerAndSFRsDefault implements PeripheralsAndSFRs.PerAndSFRs {

    private String periphName = null;
    private ArrayList<String> sfrs = new ArrayList<String>();

    public PerAndSFRsDefault(String periphName) {
        this.periphName = periphName;
    }

    /**
     * Re-sorts after each insertion so the list stays alphabetical; a name already present is
     * ignored.
     */
    public void AddSFR(String newSFR) {
        if (!sfrs.contains(newSFR)) {
            sfrs.add(newSFR);
            Collections.sort(sfrs);
        }
    }

    public String getPeripheralName() {
        return periphName;
    }

    public ArrayList<String> getSFRs() {
        return sfrs;
    }

    public static class PerAndSFRsComparator implements Comparator{

        /**
         * Both arguments must be PerAndSFRsDefault with non-null names, or a cast or null-pointer
         * exception follows.
         */
        public int compare(Object o1, Object o2) {
            String p1 = ((PerAndSFRsDefault)o1).getPeripheralName();
            String p2 = ((PerAndSFRsDefault)o2).getPeripheralName();
            return p1.compareTo(p2);
        }
    }
}
