/*
 * Describes the register fields and the registers that hold them, as key and owner-pattern data
 * for a peripheral model. Each field constant carries an owner regex and an optional flag, and the
 * nested register enum groups those fields per register. The owner patterns use whole-string
 * matching, so "[1-9]" accepts "3" but rejects "10".
 */
package com.microchip.mplab.mdbcore.simulator.pic32.peripherals.InputCapture;

import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralField;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFR;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;
import java.util.regex.Pattern;

/**************************************************************************
* This enum describes the register and bit locations used by this peripheral.
**************************************************************************/
public enum InputCaptureField implements PeripheralField {
    WHOLE("", false),
    SIDL("[1-9]", false),
    ICTMR("[1-9]", false),
    ICI("[1-9]", false),
    ICOV("[1-9]", false),
    ICBNE("[1-9]", false),
    ICM("[1-9]", false),
    ICXIF("[1-9]", false),
    C32("[1-9]", false),
    ON("[1-9]", false),
    FEDGE("[1-9]", false);

    private final boolean optional;
    private final Pattern ownerPattern;

    @Override
    public String key() {
        return this.name();
    }

   public enum InputCaptureSFR implements PeripheralSFR<InputCaptureField> {
       /**
        * The field list fixes which fields each register exposes through fieldSet, whatever order
        * they are written in here.
        */
       ICxBUF("[1-9]", WHOLE), ICxCON("[1-9]", ON, SIDL, FEDGE, C32, ICTMR, ICI, ICOV, ICBNE, ICM),
       TMRA("[1-9]", WHOLE), TMRB("[1-9]", WHOLE), IFS("[1-9]", ICXIF);

       private final InputCaptureField[] bits;
       private final String registerKey;
       private final String ownerExpression;
       private final Pattern ownerPattern;
       private final Set<InputCaptureField> fieldSet;

       private InputCaptureSFR(String ownerExpression, InputCaptureField... bits) {
           this.ownerExpression = ownerExpression;
           this.ownerPattern = Pattern.compile(ownerExpression);
           this.registerKey = this.name();
           // The varargs array is copied, so later changes to the caller's array do not reach the
           // constant. EnumSet.copyOf needs at least one field, which every constant supplies.
           this.bits = Arrays.copyOf(bits, bits.length);
           this.fieldSet = EnumSet.copyOf(Arrays.asList(bits));
       }

       @Override
       public String key() {
           return registerKey;
       }

       @Override
       public boolean ownerMatches(String owner) {
           return ownerPattern.matcher(owner).matches();
       }

       @Override
       public Set<InputCaptureField> fieldSet() {
           // Iterates in field declaration order, so ICxCON yields SIDL, ICTMR, ICI, ICOV, ICBNE,
           // ICM, C32, ON, FEDGE.
           return fieldSet;
       }

       @Override
       public void printMembers(String arg) {
           // A field is printed only when both the register and that field accept the same owner
           // string.
           if (ownerMatches(arg)) {
               System.out.println("SFR: " + this.name());
               for (InputCaptureField f : fieldSet()) {
                   if (f.ownerMatches(arg)) {
                       System.out.println("Field: " + f.name());
                   }
               }
           }
       }
   }

   InputCaptureField(String owner, boolean optional) {
       this.optional = optional;
       this.ownerPattern = Pattern.compile(owner);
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
