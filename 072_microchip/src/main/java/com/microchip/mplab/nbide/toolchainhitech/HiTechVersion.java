/*
 * Parses HI-TECH version strings into a list of numbers and a one-character suffix, and orders
 * versions element by element, then by element count, then by suffix. "9.65PL1" splits on P and L
 * into [9.65, 1.0], with the empty token between P and L skipped.
 */
package com.microchip.mplab.nbide.toolchainhitech;

import com.microchip.crownking.opt.Version;

import java.util.ArrayList;
import java.util.List;

public class HiTechVersion extends Version {

    private List<Double> dElements;
    private String extensions;

    public HiTechVersion(String s) {

        dElements = new ArrayList<Double>();
        extensions = "";
        String[] tokens = s.split("[plPL]");
        for (int n = 0; n < tokens.length; n++) {
            if (!tokens[n].equals("")) {
                try {
                    dElements.add(Double.parseDouble(tokens[n]));
                } catch (NumberFormatException ex) {
                    // On a non-numeric token the token is re-split on lowercase letters,
                    // and the last character is kept as the suffix. "9.81a" gives 9.81 with suffix
                    // "a".
                    String[] parts = tokens[n].split("[a-z]");
                    dElements.add(Double.parseDouble(parts[0]));
                    extensions = Character.toString(s.charAt(s.length() - 1));
                }
            }
        }
    }

    @Override
    public int compareTo(Version v) {

        // The argument must be a HiTechVersion, or the cast throws ClassCastException.
        HiTechVersion htv = (HiTechVersion) v;

        for (int n = 0; n < dElements.size() && n < htv.dElements.size(); n++) {
            if (dElements.get(n) < htv.dElements.get(n)) {
                return -1;
            } else if (dElements.get(n) > htv.dElements.get(n)) {
                return 1;
            }
        }
        // With a shared prefix of equal elements, the longer list is greater, so "9.65PL1" ranks
        // above "9.65".
        if (dElements.size() > htv.dElements.size()) {
            return 1;   // this is greater
        } else if (dElements.size() < htv.dElements.size()) {
            return -1;
        }
        return (extensions.compareTo(htv.extensions));

    }
}
