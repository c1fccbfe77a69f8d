/*
 * Receives MCU16SystemEvent notifications from a system configuration panel.
 */
package com.microchip.mplab.modules.pcg.mcu16.systemconfiguration;

import java.util.EventListener;

public interface MCU16SystemListner extends EventListener {
  public void mcu16EventAction(MCU16SystemEvent evt);
}
