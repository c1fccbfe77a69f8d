/*
 * Holds a compiler version as a list of integers plus a text suffix, ordered part by part. The
 * constructor splits on each non-digit character; tokens that parse as an int are kept in order,
 * and the last token that does not parse replaces the suffix, which starts empty.
 */
package com.microchip.mplab.nbide.toolchainC30;

import com.microchip.crownking.opt.Version;

import java.util.ArrayList;
import java.util.List;

public class C30Version extends Version {
    private List<Integer> elements = new ArrayList<>();
    private String extensions = "";

    public C30Version(String version) {
        String[] tokens = version.split("\\D");
        for (int n = 0; n < tokens.length; n++)
            try {
                elements.add(Integer.parseInt(tokens[n]));
            } catch (NumberFormatException ex) {
                extensions = tokens[n];
            }
    }

    /**
     * The argument must be a C30Version or the cast throws. Example: [3, 25] against [3, 30]
     * returns -1 at the second part, and a shorter list that ties so far counts as lower.
     */
    @Override public int compareTo(Version v) {
        C30Version c30v = (C30Version)v;
        for (int n = 0; n < elements.size() && n < c30v.elements.size(); n++) {
            if (elements.get(n) < c30v.elements.get(n))
                return -1;
            if (elements.get(n) > c30v.elements.get(n))
                return 1;
        }
        if (elements.size() < c30v.elements.size())
            return -1;
        if (elements.size() > c30v.elements.size())
            return 1;
        return extensions.compareTo(c30v.extensions);
    }
}
