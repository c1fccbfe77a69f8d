/*
 * Declares the clock operations a panel offers: reading and setting primary and secondary
 * oscillator ints, broadcasting CPU frequency, and giving access to initializer registers and
 * settings.
 */
package com.microchip.mplab.modules.pcg.mcu16.systemconfiguration;

import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Register;

public interface MCU16ClockInterface {
  public void broadCastCPUFrequency();

  public int getPrimaryOscillator();

  public int getSecondayOscillator();

  public void setPrimaryOscillator(int primaryOscillator);

  public void setSecondayOscillator(int secondayOscillator);
  
  Register[] getInitializerRegisters(ModuleData moduleData);
  
  void setInitializerSettings(Initializer init);

}
