/*
 * Lists the deep sleep bit fields and registers, each tagged with a regular expression naming the
 * device variants, "A" or "B", that have it. The nested enum maps each register to its fields and
 * its own variant pattern. Keys are the constant names. printMembers shows the registers and
 * fields that match a given variant.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.DeepSleep;

import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralField;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFR;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;
import java.util.regex.Pattern;

public enum DeepSleepField implements PeripheralField {
    /**
     * WHOLE stands for the entire register; its empty pattern matches only an empty owner string,
     * and it is the only optional field.
     */
    WHOLE("", true),
    DSEN("[AB]", false),
    DPSLP("[B]", false),
    RELEASE("[AB]", false),
    DSINT0("[AB]", false),
    DSWDT("[AB]", false),
    DSRTC("[AB]", false),
    DSMCLR("[AB]", false),
    DSPOR("[AB]", false),
    IDLEN("[A]", false),
    REGSLP("[A]", false),
    DS("[A]", false),
    /**
     * As a regular expression "B" matches exactly what "[B]" matches.
     */
    SRETEN("B", false),
    PMSLP("B", false);

    private final Pattern ownerPattern; // to restrict to relevant devices
    private final boolean optional;

    private DeepSleepField(String owner, boolean optional) {
        // matches() needs the whole string to match, so "AB" does not match "[AB]".
        ownerPattern = Pattern.compile(owner);
        this.optional = optional;
    }

    @Override
    public String key() {
        return name();
    }

    @Override
    public boolean ownerMatches(String o) {
        return ownerPattern.matcher(o).matches();
    }

    @Override
    public boolean optional() { return optional; }

    public enum DeepSleepSFR implements PeripheralSFR<DeepSleepField> {
        DSGPR0(AB,   WHOLE),
        DSGPR1(AB,   WHOLE),
        DSGPR2(B,    WHOLE),
        DSGPR3(B,    WHOLE),
        DSCONL(AB,   RELEASE),
        DSCONH(AB,   DSEN),
        OSCCON(A,    IDLEN),
        WDTCON(A,    REGSLP, DS),
        DSWAKEL(AB,  DSMCLR, DSPOR, DSRTC, DSWDT),
        DSWAKEH(AB,  DSINT0),
        RCON(B,      SRETEN, DPSLP);

        private final Pattern owner;
        private final Set<DeepSleepField> fields;

        private DeepSleepSFR(String ownerExpression, DeepSleepField... fields) {
            owner = Pattern.compile(ownerExpression);
            // EnumSet.copyOf throws on an empty collection, so each register must list at least
            // one field.
            this.fields = EnumSet.copyOf(Arrays.asList(fields));
        }

        @Override
        public Set<DeepSleepField> fieldSet() {
            return fields;
        }

        @Override
        public String key() {
            return name();
        }

        @Override
        public boolean ownerMatches(String s) {
            return (owner.matcher(s).matches());
        }

        @Override
        public void printMembers(String arg) {
            // A field is printed only if its own pattern also matches. Example: RCON with "B"
            // prints SRETEN and DPSLP, and DSGPR0 with "A" prints only the register, since WHOLE
            // matches only an empty string.
            if(ownerMatches(arg)) {
                System.out.println("SFR: " + name());
                for(DeepSleepField f : fieldSet()) {
                    if(f.ownerMatches(arg)) System.out.println("Field: " + f.name());
                }
            }
        }
    }
    private static final String AB = "[AB]";
    private static final String A  = "[A]";
    private static final String B = "[B]";
}
