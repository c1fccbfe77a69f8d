package com.microchip.mplab.mdbcore.RealICETool;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;

/** PIC18FEgg Instruction Family Class.
 *
 ****************************************************************************/

public class PIC18FEgg_Family extends PIC18F_Family {  

  @Override
  public int GetProgramBoundary() {
    return 64;
  }

  @Override
  public boolean SupportsLowVoltageProgramming(FamilyDefinitions.SubFamily SFamily, String Device, boolean InDebugMode, boolean HasPGMPin) {
    
    boolean RetVal = false;
        
    // The result depends only on HasPGMPin; sub-family, device and debug mode do not change it.
    if (!HasPGMPin) RetVal = true;   // Low voltage programming only on devices with no PGM pin
    
    return RetVal;
  }

 
 
}
