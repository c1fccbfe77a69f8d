/*
 * Maps the timer's special function registers (SFRs) to their bit fields and uses regexes to
 * decide which timer owner strings, such as "4" or "3GC", have each register and each field. A
 * register's field set can name fields that some of its owners lack. Consumers therefore filter
 * twice: first the register against the owner, then each field against the same owner.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.Timer;

import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralField;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFR;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;
import java.util.regex.Pattern;

public enum TimerSFRField implements PeripheralField {
    WHOLE("",false),
    /**
     * Both ^…$ alternatives must match the whole owner string, so "4" and "10" match, and "7"
     * matches only as "7GC".
     */
    TMRXIE("(^[01234568]$)|(^1[02]$)|(^[1357]GC$)",false),
    TMRXIF("(^[01234568]$)|(^1[02]$)|(^[1357]GC$)",false),
    TMRXON("(^[01234568]$)|(^1[02]$)|(^[1357]GC$)",false),
    TX8BIT("[0]",false),
    TXCS("(^[0135]$)|(^[1357]GC$)",false),
    /**
     * Constants given true here report true from `optional()`, and all other constants report
     * false.
     */
    TXSE("[0]",true),
    PSA("[0]",false),
    RD16("(^[13]$)|(^[1357]GC$)",false),
    TXSYNC("(^[135]$)|(^[1357]GC$)",false),
    TXCKPS("(^[01234568]$)|(^1[02]$)|(^[1357]GC$)",false),
    /**
     * Has no GC form, so only the plain owners 2, 4, 6, 8, 10 and 12 match.
     */
    TOUTPS("(^[2468]$)|(^1[02]$)",false),
    TXMOD("[5]",false),
    TXSEN("[5]",false),
    TMRXGE("[1357](GC)?",true),
    TXGSS("[1357](GC)?",true),
    TXGPOL("[1357](GC)?",false),
    TXGTM("[1357](GC)?",false),
    TXGSPM("[1357](GC)?",false),
    TXGGO("[1357](GC)?",false),
    TXGVAL("[1357](GC)?",false),
    TMRXGIE("[1357](GC)?",true),
    TMRXGIF("[1357](GC)?",true),
    TXGSEL("[1357](GC)?",true);
    
    private Pattern ownerPattern;
    private boolean optional;

    @Override
    public boolean ownerMatches(String owner){
        return ownerPattern.matcher(owner).matches();
    }

    @Override
    public boolean optional() {
        return optional;
    }
    
    public enum TimerSFR implements PeripheralSFR<TimerSFRField> {
        TMRXL("(^[01234568]$)|(^1[02]$)|(^[1357]GC$)", TimerSFRField.WHOLE), 
        TMRXH("[0135]|(^[1357]GC$)", TimerSFRField.WHOLE),
        INTCON("[0]", TimerSFRField.TMRXIE, TimerSFRField.TMRXIF), 
        /**
         * PIE and PIR exclude owner "0". For that owner, TMRXIE and TMRXIF are placed in INTCON
         * instead, and INTCON matches only "0".
         */
        PIE("(^[1234568]$)|(^1[02]$)|(^[1357]GC$)",
                TimerSFRField.TMRXIE, TimerSFRField.TMRXGIE), 
        PIR("(^[1234568]$)|(^1[02]$)|(^[1357]GC$)",
                TimerSFRField.TMRXIF, TimerSFRField.TMRXGIF), 
        /**
         * Matches owners 2, 4, 5, 6, 8, 10 and 12. PRH matches only owner "5".
         */
        PRL("(^[24568]$)|(^1[02]$)", TimerSFRField.WHOLE), 
        PRH("[5]", TimerSFRField.WHOLE),
        /**
         * Lists the control fields of every timer variant. For owner "0", printMembers keeps
         * TMRXON, TX8BIT, TXCS, TXSE, PSA and TXCKPS, and drops RD16, TXSYNC, TOUTPS, TXMOD and
         * TXSEN.
         */
        TXCON("(^[01234568]$)|(^1[02]$)|(^[1357]GC$)", TimerSFRField.RD16,
                TimerSFRField.TMRXON, TimerSFRField.TX8BIT,
                TimerSFRField.TXSYNC, TimerSFRField.TXCS,
                TimerSFRField.TXSE, TimerSFRField.PSA,
                TimerSFRField.TXCKPS, TimerSFRField.TOUTPS,
                TimerSFRField.TXMOD, TimerSFRField.TXSEN
                ), 
        /**
         * This pattern has no plain-digit form, so only 1GC, 3GC, 5GC and 7GC have this register.
         */
        TXGCON("[1357]GC", TimerSFRField.TMRXGE,
                TimerSFRField.TXGPOL, TimerSFRField.TXGTM,
                TimerSFRField.TXGSPM, TimerSFRField.TXGGO,
                TimerSFRField.TXGVAL, TimerSFRField.TXGSS),
        ;

        private final Pattern ownerPattern;
        private final Set<TimerSFRField> fieldSet;

        private TimerSFR(String ownerExpression, TimerSFRField... bits) {
            ownerPattern = Pattern.compile(ownerExpression);
            // An EnumSet iterates in declaration order, not argument order. So TXCON yields TMRXON
            // before RD16, even though RD16 is passed first.
            fieldSet = EnumSet.copyOf(Arrays.asList(bits));
        }

        @Override
        public String key() {
            return name();
        }

        @Override
        public boolean ownerMatches(String owner) {
            return ownerPattern.matcher(owner).matches();
        }

        @Override
        public Set<TimerSFRField> fieldSet() {
            return fieldSet;
        }

        @Override
        public void printMembers(String owner) {
            if (ownerMatches(owner)) {
                System.out.println("SFR: " + name());
                for (TimerSFRField f : fieldSet()) {
                    if (f.ownerMatches(owner)) {
                        System.out.println("Field: " + f.name());
                    }
                }
            }
        }
    }
    
    /**
     * The pattern is compiled when the enum class loads, so a malformed expression would make the
     * whole enum fail to initialize.
     */
    private TimerSFRField(String owner, boolean optional){
        ownerPattern = Pattern.compile(owner);
        this.optional = optional;
    }

    @Override
    public String key() {
        return name();
    }
}
