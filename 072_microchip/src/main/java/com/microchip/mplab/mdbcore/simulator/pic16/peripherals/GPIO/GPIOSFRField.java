/*
 * Describes the GPIO peripheral's registers for PeripheralSFRData: GPIOSFR lists PORT and TRIS,
 * each owning the single WHOLE field, and every ownerMatches tests a peripheral argument against a
 * regex that must match the whole string.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.GPIO;

import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralField;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFR;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;
import java.util.regex.Pattern;

public enum GPIOSFRField implements PeripheralField {

  WHOLE( "", false );


  // Fields

  private Pattern ownerMatch;
  private boolean optional;

  private GPIOSFRField( String ownerExp, boolean optional ) {
    this.ownerMatch = Pattern.compile( ownerExp );
    this.optional = optional;
  }

  @Override
  public String key() {
    return name();
  }

  @Override
  public boolean ownerMatches( String ownerName ) {
    return ownerMatch.matcher( ownerName ).matches();
  }

  @Override
  public boolean optional() {
    return optional;
  }

  public enum GPIOSFR implements PeripheralSFR<GPIOSFRField> {

    /**
     * Pattern "[1A-F]" accepts exactly one character, so owner "B" matches while "AB" does not.
     */
    PORT( "[1A-F]", WHOLE ),
    TRIS( "[1A-F]", WHOLE );

    // Fields

    private Pattern owner;
    private Set<GPIOSFRField> fieldset;

    private GPIOSFR( String ownerExp, GPIOSFRField... bits ) {
      this.owner = Pattern.compile( ownerExp );
      // EnumSet.copyOf throws on an empty list, so each constant must name at least one field.
      this.fieldset = EnumSet.copyOf( Arrays.asList( bits ) );
    }

    // Methods

    @Override
    public Set<GPIOSFRField> fieldSet() {
      return fieldset;
    }

    @Override
    public String key() {
      // The key is the constant name, such as "PORT".
      return name();
    }

    @Override
    public boolean ownerMatches( String ownerName ) {
      return owner.matcher( ownerName ).matches();
    }

    @Override
    public void printMembers(String arg) {
      // Prints nothing when the argument fails this register's owner pattern.
      if( ownerMatches(arg) ) {
        System.out.println("SFR: " + name() );
        for( GPIOSFRField f : fieldSet() )
          if( f.ownerMatches(arg) )
            System.out.println("Field: " + f.name() );
      }
    }

  } // end public enum GPIOSFR implements PeripheralSFR
} // end public enum GPIOSFRField implements PeripheralField
