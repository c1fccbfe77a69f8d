package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.OSC;

/**
 * Implemented by classes that re-read oscillator settings when a configuration item identified by
 * a change key is altered.
 */
public interface OSCHandlerInterface {
  /**
   * Signals the class to re-examine its configuration for the given change key.
   */
  public void configure( String changeKey );
}
