/*
 * Orders map entries from register name to SFRegisterDefault by comparing their string keys
 * lexicographically, ignoring the values.
 */
package com.microchip.mplab.mdbcore.registerview.sfr;

import java.util.Comparator;
import java.util.Map;

public class CompareRegisterName implements Comparator<Map.Entry<String,SFRegisterDefault> > {
    public CompareRegisterName(){

    }

    public int compare( Map.Entry<String,SFRegisterDefault> c1, Map.Entry<String,SFRegisterDefault> c2 ) {
        return c1.getKey().compareTo(c2.getKey());
    }
}
