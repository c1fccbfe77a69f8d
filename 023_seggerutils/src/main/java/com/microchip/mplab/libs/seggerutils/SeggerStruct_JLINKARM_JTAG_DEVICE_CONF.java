/*
 * Plain holder for one JTAG device's name, IR length, id and IR print values.
 */
package com.microchip.mplab.libs.seggerutils;

public class SeggerStruct_JLINKARM_JTAG_DEVICE_CONF {
  public String csName;
  public long cIRLen;
  public long cId;
  public long cIRPrint;
}
