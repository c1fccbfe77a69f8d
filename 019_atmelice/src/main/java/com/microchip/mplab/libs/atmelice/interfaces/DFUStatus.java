/*
 * Serializable DFU status reply carrying raw state and status bytes, readable descriptions and an
 * ok flag.
 */
package com.microchip.mplab.libs.atmelice.interfaces;

import java.io.Serializable;

public interface DFUStatus extends Serializable {
  byte state();

  byte status();

  String getStateDescription();

  String getStatusMessage();

  boolean ok();

  String toString();
}
