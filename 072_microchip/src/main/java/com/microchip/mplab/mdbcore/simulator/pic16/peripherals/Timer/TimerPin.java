/*
 * Lists the timer clock and gate input pins, each with an owner regular expression that must match
 * a timer's whole owner string.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.Timer;

import java.util.regex.Pattern;

public enum TimerPin
{
  TXCKI("([A0135])|([135]G[CS])"),
  TXG("[135]GC");

  TimerPin(String owner)
  {
    this.owner = Pattern.compile(owner);
  }

  public boolean ownerMatches(String candidate)
  {
    return owner.matcher(candidate).matches();
  }
  private Pattern owner;
}
