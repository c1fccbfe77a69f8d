/*
 * Holds a halt reason and an index, both starting at zero.
 */
package com.microchip.mplab.libs.seggerutils;

public class SeggerStruct_JLINKARM_MOE_INFO {
  public int cHaltReason;
  public int cIndex;
  public SeggerStruct_JLINKARM_MOE_INFO() {
    cHaltReason= 0;
    cIndex= 0;
  }
  
}
