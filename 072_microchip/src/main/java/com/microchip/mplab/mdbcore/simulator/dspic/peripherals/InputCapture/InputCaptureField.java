/*
 * Declares the register fields and registers of the Input Capture peripheral, each with an owner
 * regular expression that says which module instances have it. Legacy owners are a digit from 1 to
 * 8 followed by A/B letters, such as "3AB", and DT owners are "DT" plus one or two digits, such as
 * "DT12". Fields and registers that carry only the DT pattern, such as ICxCON2 and ICTSEL, exist
 * only on DT modules. InputCaptureSFR lists each register's fields so callers can read and set
 * values by field.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.InputCapture;

import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralField;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFR;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 *Fields used for register access in Input Capture peripheral.<BR>
 * <BR>
 */

public enum InputCaptureField implements PeripheralField
{
    WHOLE("", false),
    //OR Legacy/DT
    ICSIDL("([1-8][AB]+|DT[1-9][0-6]?)", false),
    ICTMR("([1-8][AB]+)", false),
    ICI("([1-8][AB]+|DT[1-9][0-6]?)", false),
    ICOV("([1-8][AB]+|DT[1-9][0-6]?)", false),
    ICBNE("([1-8][AB]+|DT[1-9][0-6]?)", false),
    ICM("([1-8][AB]+|DT[1-9][0-6]?)", false),
    ICXIF("([1-8][AB]+|DT[1-9][0-6]?)", false),
    //DT only
    ICTSEL("(DT[1-9][0-6]?)", false),
    IC32("(DT[1-9][0-6]?)", false),
    ICTRIG("(DT[1-9][0-6]?)", false),
    TRIGSTAT("(DT[1-9][0-6]?)", false),
    SYNCSEL("(DT[1-9][0-6]?)", false);

    private final boolean optional;
    private final Pattern ownerPattern;

    /**
     * Enum representing register addresses used in the Input Capture peripheral.<BR>
     * <BR>
     */
    public static enum InputCaptureSFR implements PeripheralSFR<InputCaptureField>{
        ICxBUF("([1-8][AB]+|DT[1-9][0-6]?)", InputCaptureField.WHOLE),
        ICxCON("([1-8][AB]+|DT[1-9][0-6]?)",
                ICSIDL,
                ICTSEL,
                ICTMR,
                ICI,
                ICOV,
                ICBNE,
                ICM),
        /**
         * Unlike TMRB, this pattern needs both letters, so "3AB" has TMRA but "3A" does not.
         */
        TMRA("([1-8]AB|DT[1-9][0-6]?)", InputCaptureField.WHOLE),
        TMRB("([1-8][AB]+|DT[1-9][0-6]?)", InputCaptureField.WHOLE),
        IFS("([1-8]([AB]+)|DT[1-9][0-6]?)", ICXIF),
        ICxTMR("(DT[1-9][0-6]?)", InputCaptureField.WHOLE),
        ICxCON2("(DT[1-9][0-6]?)",
                IC32,
                ICTRIG,
                TRIGSTAT,
                SYNCSEL);

        private final String registerKey;
        private final Pattern ownerPattern;
        private final Set<InputCaptureField> fieldSet;

        /**
         * EnumSet.copyOf on a plain list rejects an empty list, so every register constant must
         * name at least one field; the key is the constant's name.
         */
        private InputCaptureSFR(String ownerExpression, InputCaptureField ... bits){
           this.ownerPattern = Pattern.compile(ownerExpression);
           this.registerKey = name();
           this.fieldSet = EnumSet.copyOf(Arrays.asList(bits));
        }

        @Override
        public String key(){
            return registerKey;
        }

        @Override
        public boolean ownerMatches(String owner) {
           return ownerPattern.matcher(owner).matches();
        }

        @Override
        public Set<InputCaptureField> fieldSet(){
            return fieldSet;
        }

        /**
         * For an owner this register matches, prints the register and only those of its fields
         * whose own pattern also accepts that owner.
         */
        @Override
        public void printMembers(String arg) {
            if (ownerMatches(arg)) {
            System.out.println("SFR: " + name());
            for (InputCaptureField f : fieldSet()){
                if (f.ownerMatches(arg))
                {
                    System.out.println("Field: " + f.name());
                }
            }
            }
        }

    }

    private InputCaptureField(String owner, boolean optional)
    {
        this.optional = optional;
        this.ownerPattern = Pattern.compile(owner);
    }

    @Override
    public String key(){
        return this.name();
    }

    @Override
    public boolean ownerMatches(String owner) {
        return ownerPattern.matcher(owner).matches();
    }

    @Override
    public boolean optional() {
        return optional;
    }

}
