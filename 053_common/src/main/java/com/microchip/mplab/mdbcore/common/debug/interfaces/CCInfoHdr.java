/*
 * Declares accessors for a code-coverage header's flags, sizes, version, reserved bytes and
 * coverage bit-set value.
 */
package com.microchip.mplab.mdbcore.common.debug.interfaces;

public interface CCInfoHdr {
  
  public byte getFlags();
  public byte getCoverageBitsUsed();
  public byte[] getReserved();
  public byte getSize();
  public byte getUnitSize();
  public int getVersion();
  
  public long getCoverageBitSetValue();   

}
