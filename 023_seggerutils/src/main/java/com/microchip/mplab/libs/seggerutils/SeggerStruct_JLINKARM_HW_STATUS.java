package com.microchip.mplab.libs.seggerutils;

/**
 * Plain holder for pin and voltage status; fields are read directly with no accessors, and the
 * voltage is in millivolts.
 */
public class SeggerStruct_JLINKARM_HW_STATUS {
  public int cVTarget; // Vtarget voltage in mV
  public byte cTCK; // TCK status
  public byte cTDI; // TDI status
  public byte cTDO; // TDO status
  public byte cTMS; // TMS status
  public byte cTRES; // RESET status
  public byte cTRST; // TRST status
}
