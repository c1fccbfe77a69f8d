/*
 * Lists the deep sleep bit fields and SFRs, each tagged with a regular expression over a device
 * variant letter. ownerMatches requires a full match, so "[ABC]" accepts "A", "B" or "C" but not
 * "AB". DeepSleepSFR ties each register to its fields, and printMembers shows which of them a
 * given variant owns.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.DeepSleep;

import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralField;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFR;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;
import java.util.regex.Pattern;

public enum DeepSleepField implements PeripheralField {

    //just used for internal
    WHOLE("",true),

    //real fields

    DSEN("[ABC]",false),

    //retention enabled relies on no LPCFG configuration
    RETEN("B",false),

    DPSLP("[ABC]",false),

    RELEASE("[ABC]",false),

    //wake sources
    DSINT0("[AB]",false),
    DSWDT("[AB]",false),
    DSRTC("[AB]",false),
    DSMCLR("[AB]",false),
    DSPOR("[AB]",false);

    private final Pattern ownerPattern;
    private final boolean optional;

    /**
     * An empty owner pattern, as for WHOLE, matches only the empty string.
     */
    DeepSleepField(String owner, boolean optional){
        this.ownerPattern=Pattern.compile(owner);
        this.optional=optional;
    }

    @Override
    public String key(){
        return name();
    }

    @Override
    public boolean ownerMatches(String o) {
        return ownerPattern.matcher(o).matches();
    }

    @Override
    public boolean optional() {
        return optional;
    }


    /**
     * SFRs for DS
     */
    public enum DeepSleepSFR implements PeripheralSFR<DeepSleepField>{

        //Deep Sleep GPRs
        DSGPR0("[ABC]",DeepSleepField.WHOLE),
        DSGPR1("[ABC]",DeepSleepField.WHOLE),
        DSCON("[ABC]",DSEN,RELEASE),
        /**
         * Example: printMembers("A") on RCON prints RCON and then DPSLP only, since RETEN's
         * pattern accepts only "B".
         */
        RCON("[ABC]",RETEN,DPSLP),
        /**
         * For variant "C" this SFR fails its own pattern, and each of its wake fields excludes "C"
         * as well.
         */
        DSWAKE("[AB]",DSINT0,DSMCLR,DSPOR,DSRTC,DSWDT);

        private final Pattern owner;
        private final Set<DeepSleepField> fields;

        DeepSleepSFR(String ownerExpression, DeepSleepField... fields){
            this.owner=Pattern.compile(ownerExpression);
            // EnumSet.copyOf throws IllegalArgumentException on an empty list, so each constant
            // must name at least one field; fieldSet returns this set directly.
            this.fields= EnumSet.copyOf(Arrays.asList(fields));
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
            return owner.matcher(s).matches();
        }

        @Override
        public void printMembers(String arg) {
            if ( ownerMatches(arg) ){
                System.out.println("SFR: "+name());
                for ( DeepSleepField f:fieldSet() ){
                    if ( f.ownerMatches(arg)){
                        System.out.println("Field: "+f.name());
                    }
                }
            }
        }
    }

}
