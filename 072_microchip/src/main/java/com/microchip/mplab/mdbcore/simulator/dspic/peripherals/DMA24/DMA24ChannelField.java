/*
 * Describes the registers of one numbered DMA channel and the bit fields they hold, for the
 * simulator's generic peripheral field and register interfaces. Each field and each register keeps
 * a compiled regular expression that an owner string must match in full. DMACHN and DMAINTN group
 * the channel control and interrupt fields, the source, destination and count registers each carry
 * the single WHOLE field, and IFS carries DMAIF.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.DMA24;

import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralField;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFR;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;
import java.util.regex.Pattern;

public enum DMA24ChannelField implements PeripheralField {
  WHOLE("", true),

  NULLW("[0-9]+", false),
  RELOAD("[0-9]+", false),
  CHREQ("[0-9]+", false),
  SAMODE("[0-9]+", false),
  DAMODE("[0-9]+", false),
  TRMODE("[0-9]+", false),
  SIZE("[0-9]+", false),
  CHEN("[0-9]+", false),

  DBUFWF("[0-9]+", false), 
  CHSEL("[0-9]+", false), 
  HIGHIF("[0-9]+", false), 
  LOWIF("[0-9]+", false), 
  DONEIF("[0-9]+", false), 
  HALFIF("[0-9]+", false), 
  OVRUNIF("[0-9]+", false), 
  HALFEN("[0-9]+", false),

  DMAIF("[0-9]+", false);

  /**
   * Compiled once per constant; ownerMatches uses matches, so the whole string must fit, e.g. "3"
   * and "12" match "[0-9]+" but "ch3" does not.
   */
  private final Pattern owner;
  private final boolean optional;

  DMA24ChannelField(String ownerExpression, boolean optional) {
    owner = Pattern.compile(ownerExpression);
    this.optional = optional;
  }

  @Override
  public String key() {
    return name();
  }

  @Override
  public boolean ownerMatches(String o) {
    return owner.matcher(o).matches();
  }

  @Override
  public boolean optional() {
    return optional;
  }

  public enum DMA24ChannelSFR implements PeripheralSFR<DMA24ChannelField> {
    
    DMACHN("[0-9]+", DMA24ChannelField.NULLW, DMA24ChannelField.RELOAD, DMA24ChannelField.CHREQ, DMA24ChannelField.SAMODE, DMA24ChannelField.DAMODE, DMA24ChannelField.TRMODE, DMA24ChannelField.SIZE, DMA24ChannelField.CHEN),
    DMAINTN("[0-9]+", DMA24ChannelField.DBUFWF, DMA24ChannelField.CHSEL, DMA24ChannelField.HIGHIF, DMA24ChannelField.LOWIF, DMA24ChannelField.DONEIF, DMA24ChannelField.HALFIF, DMA24ChannelField.OVRUNIF, DMA24ChannelField.HALFEN),
    DMASRCN("[0-9]+", DMA24ChannelField.WHOLE),
    DMADSTN("[0-9]+", DMA24ChannelField.WHOLE),
    DMACNTN("[0-9]+", DMA24ChannelField.WHOLE),
    
    IFS("[0-9]+", DMA24ChannelField.DMAIF);
    
    
    private final Set<DMA24ChannelField> fieldMembers;
    private final Pattern owner;

    DMA24ChannelSFR(String ownerExpression, DMA24ChannelField... fields) {
      owner = Pattern.compile(ownerExpression);
      // EnumSet.copyOf on a collection throws IllegalArgumentException if the list is empty, so
      // each register constant must name at least one field; the set then iterates in field
      // declaration order.
      fieldMembers = EnumSet.copyOf(Arrays.asList(fields));
    }

    @Override
    public Set<DMA24ChannelField> fieldSet() {
      return fieldMembers;
    }

    @Override
    public String key() {
      return name();
    }

    @Override
    public boolean ownerMatches(String s) {
      return owner.matcher(s).matches();
    }

    // PeripheralSFR
    @Override
    public void printMembers(String arg) {
      // Nothing is printed when the register's own pattern rejects arg; each field is then listed
      // only if its pattern accepts arg as well.
      if (ownerMatches(arg)) {
        System.out.println("SFR: " + name());
        for (DMA24ChannelField f : fieldSet()) {
          if (f.ownerMatches(arg)) {
            System.out.println("Field: " + f.name());
          }
        }
      }
    }
  }
}
