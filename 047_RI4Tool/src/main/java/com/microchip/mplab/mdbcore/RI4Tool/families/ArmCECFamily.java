/*
 * Specializes the 32-bit ARM family with a fixed 0x1000 program boundary and a ROM boot region,
 * whatever the device name.
 */
package com.microchip.mplab.mdbcore.RI4Tool.families;

import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;

public class ArmCECFamily extends RI4ARM32BitFamily {
  public ArmCECFamily() throws RIExceptions {
    super();
  }

  @Override
  public int GetProgramBoundary(String DeviceName) {
    return 0x1000;
  }  
  @Override
  public boolean bootRegionIsROM() {
    return true;
  }
}
