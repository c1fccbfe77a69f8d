/*
 * Lists timer register bit fields and the registers that hold them, each tagged with a regular
 * expression over owner strings so that one table serves several timer variants. An entry applies
 * to a variant only when its pattern matches the whole owner string. Registers list their fields,
 * and printMembers prints a field only when both the register's and the field's patterns match.
 * Fields marked optional may be absent for an owner.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.Timer;

import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralField;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFR;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;
import java.util.regex.Pattern;

public enum TimerField implements PeripheralField
{
  WHOLE(""),
  /**
   * For example, owner "2A" matches through "([246]A)" and owner "10" through "(10)".
   */
  TMRXIE("([A01234568])|(10)|([246]A)|([135]G[CS])|(1GSNN)"),
  TMRXIF("([A01234568])|(10)|([246]A)|([135]G[CS])|(1GSNN)"),
  /**
   * "0" is missing from this character class, so owner "0" has no TMRXON field.
   */
  TMRXON("([A1234568])|(10)|([246]A)|([135]G[CS])|(1GSNN)"),
  TXCS("([A0135])|([135]G[CS])|(1GSNN)"),
  TXSE("[A0]"),
  PSA("[A0]"),
  TXSYNC("([135])|([135]G[CS])|(1GSNN)", true),
  TXCKPS("([A01234568])|(10)|([246]A)|([135]G[CS])|(1GSNN)"),
  /**
   * TOUTPS is optional, which is why Timer2 checks isFieldAvailable before reading it.
   */
  TOUTPS("([2468])|(10)|([246]A)", true),
  TXMOD("[5]"),
  TXSEN("[5]"),
  TXGINV("1GS", true),
  TMRXGE("([135](G[CS]))|(1GSNN)", true),
  TXGSS("[135](G[CS])", true),
  TXACS("1GS", true),
  TXGPOL("[135](G[CS])"),
  TXGTM("[135]GC"),
  TXGSPM("[135]GC"),
  TXGGO("[135]GC"),
  TXGVAL("[135]GC"),
  TMRXGIE("[135]GC"),
  TMRXGIF("[135]GC"),
  /**
   * Hardware limit timers (owners "2A", "4A", "6A") have a TXHLT register with these fields.
   */
  PSYNC("[246]A"),
  CPOL("[246]A"),
  TXMODE("[246]A");

  TimerField(String owner)
  {
    ownerPattern = Pattern.compile(owner);
    this.optional = false;
  }

  TimerField(String owner, boolean optional)
  {
    ownerPattern = Pattern.compile(owner);
    this.optional = optional;
  }

  @Override
  public String key()
  {
    return name();
  }

  @Override
  public boolean ownerMatches(String owner)
  {
    // matches() requires the whole string to match, so "1" matches "([A01234568])" but "12" does
    // not.
    return ownerPattern.matcher(owner).matches();
  }

  @Override
  public boolean optional()
  {
    return optional;
  }
  private Pattern ownerPattern;
  private boolean optional;

  public static enum TimerSFR implements PeripheralSFR<TimerField>
  {
    TMRXL("([A01234568])|(10)|([246]A)|([135]G[CS])|(1GSNN)", TimerField.WHOLE),
    TMRXH("([135])|([135]G[CS])|(1GSNN)", TimerField.WHOLE),
    INTCON("[A0]", TimerField.TMRXIE, TimerField.TMRXIF),
    PIE("([1234568])|(10)|([246]A)|([135]G[CS])|(1GSNN)", TimerField.TMRXIE, TimerField.TMRXGIE),
    PIR("([1234568])|(10)|([246]A)|([135]G[CS])|(1GSNN)", TimerField.TMRXIF, TimerField.TMRXGIF),
    PRL("([24568])|(10)|([246]A)", TimerField.WHOLE),
    PRH("[5]", TimerField.WHOLE),
    CMCON("1GS", TimerField.TXACS, TimerField.TXGSS),
    TXGCON("[135]GC", TimerField.TMRXGE, TimerField.TXGPOL, TimerField.TXGTM, TimerField.TXGSPM,
    TimerField.TXGGO, TimerField.TXGVAL, TimerField.TXGSS),
    TXCON("([A01234568])|(10)|([246]A)|([135]G[CS])|(1GSNN)", TimerField.TMRXON, TimerField.TXSYNC, TimerField.TXCS,
    TimerField.TXSE, TimerField.PSA, TimerField.TXCKPS, TimerField.TOUTPS, TimerField.TXMOD, TimerField.TXSEN,
    TimerField.TXGINV, TimerField.TMRXGE),
    /**
     * Hardware limit control and external reset source select; TXERS is used as a whole value.
     */
    TXHLT("[246]A", TimerField.PSYNC, TimerField.CPOL, TimerField.TXMODE),
    TXERS("[246]A", TimerField.WHOLE);

    TimerSFR(String ownerExpression, TimerField... bits)
    {
      ownerPattern = Pattern.compile(ownerExpression);
      // EnumSet.copyOf throws IllegalArgumentException on an empty list; every constant here
      // passes at least one field.
      fieldSet = EnumSet.copyOf(Arrays.asList(bits));
    }

    @Override
    public String key()
    {
      return name();
    }

    @Override
    public boolean ownerMatches(String owner)
    {
      return ownerPattern.matcher(owner).matches();
    }

    @Override
    public Set<TimerField> fieldSet()
    {
      return fieldSet;
    }

    @Override
    public void printMembers(String arg)
    {
      // Fields of a matching register are printed only if their own owner pattern also matches, so
      // "0" lists TXCON without TMRXON.
      if (ownerMatches(arg)) {
        System.out.println("SFR: " + name());
        for (TimerField f : fieldSet()) {
          if (f.ownerMatches(arg)) {
            System.out.println("Field: " + f.name());
          }
        }
      }
    }
    private final Pattern ownerPattern;
    private final Set<TimerField> fieldSet;
  };
}
