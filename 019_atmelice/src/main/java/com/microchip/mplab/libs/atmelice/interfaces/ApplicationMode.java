/*
 * Switches a device into another operating mode, given as an integer code.
 */
package com.microchip.mplab.libs.atmelice.interfaces;

public interface ApplicationMode {
  void changeMode(int mode);
}
