/*
 * Binds a peripheral value, named by one field pattern or by an ordered list of bit patterns, to
 * fields of the SFR that its PerSFR found. init must run after the PerSFR has found its SFR, and
 * it turns the patterns into field names; update then caches the value and set writes one back. A
 * resolved single name takes precedence over the list in every method.
 */
package com.microchip.mplab.mdbcore.simulator.peripheral;

import com.microchip.mplab.mdbcore.simulator.NMMR;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.List;

public class PerField {
    public PerField(String regExp, String[] regExps) {
        this.regExp = regExp;
        this.regExps = regExps;

        if (regExps != null) {
            // fieldStrings has the same length as regExps, one slot per bit; a slot whose pattern
            // does not resolve stays null.
            fieldStrings = new String[regExps.length];
        }
    }

    public void init(SimulatorDataStore dataStore, PerSFR perSFR) {
        this.dataStore = dataStore;
        this.perSFR = perSFR;

        // With no PerSFR, or one whose SFR was not found (including an NMMR-only match), the names
        // stay null and exists stays false, so update and set do nothing.
        if (perSFR != null) {
            sfr = perSFR.getSFR();
            nmmr = perSFR.getNMMR();

            if (sfr != null) {
                String sfrRegExp = perSFR.getRegExp();

                fieldString = retrieveSFRField(sfrRegExp, regExp);

                // This loop runs only with a non-null regExps, like the constructor and set.
                if (regExps != null) {
                    for (int f = 0; f < regExps.length; f++) {
                        fieldStrings[f] = retrieveSFRField(sfrRegExp, regExps[f]);
                    }
                }

                // Only the first list entry is checked, so a list whose later patterns failed
                // still counts as existing.
                fieldExists = (fieldString != null) || (fieldStrings != null && fieldStrings[0] != null);
            }
        }
    }

    /**
     * Returns null when the pattern matches no field or more than one, so an ambiguous pattern is
     * treated like an absent field.
     */
    protected String retrieveSFRField(String pattern, String field) {
        String fieldStr = null;
        List<SimulatorDataStore.SFRFieldDesc> sfrFieldDescs = dataStore.getSFRFieldsMatchingPattern(pattern, field);

        // Only set this field from xml if regexp search results in a single field.
        if (sfrFieldDescs != null && sfrFieldDescs.size() == 1) {
            fieldStr = sfrFieldDescs.get(0).getName();
        }

        return fieldStr;
    }

    public String getFieldString() {
        if (fieldString != null) {
            return fieldString;
        }

        return (fieldStrings != null) ? fieldStrings[0] : null;
    }

    public void update() {
        // prevVal keeps the value from the previous update; if no field is resolved, curVal is
        // left unchanged.
        this.prevVal = this.curVal;

        if (this.sfr != null) {
            if (fieldString != null) {
                curVal = this.sfr.getFieldValue(fieldString);
            } else if (fieldStrings != null && fieldStrings[0] != null) {
                curVal = 0;

                for (String str : fieldStrings) {
                    curVal = curVal << 1;
                    curVal |= this.sfr.getFieldValue(str);
                }
            }
        }
    }

    public void set(long newVal) {
        if (this.sfr != null) {
            if (fieldString != null) {
                this.sfr.setFieldValue(fieldString, newVal);
            } else if (fieldStrings != null) {
                // For example, 2 (binary 10) over two fields puts 0 in the second field and 1 in
                // the first.
                for (int f = fieldStrings.length - 1; f >= 0; f--) {
                    if (fieldStrings[f] != null) {
                        // Bits are assigned least significant first, so the last listed field
                        // takes bit 0, matching the order update reads them in. A missing
                        // field still uses up its bit.
                        this.sfr.setFieldValue(fieldStrings[f], newVal & 0x01);
                    }

                    newVal = newVal >> 1;
                }
            }
        }
    }

    public boolean exists() {
        return fieldExists;
    }

    public String getRegExp() {
        return regExp;
    }

    public String[] getRegExps() {
        return regExps;
    }

    public long value() {
        return curVal;
    }

    private long curVal;
    private long prevVal;
    private String regExp;
    private String[] regExps;
    private PerSFR perSFR;
    private SimulatorDataStore dataStore;
    private SFR sfr;
    private NMMR nmmr;
    private boolean fieldExists;
    private String fieldString;
    private String[] fieldStrings;
}
