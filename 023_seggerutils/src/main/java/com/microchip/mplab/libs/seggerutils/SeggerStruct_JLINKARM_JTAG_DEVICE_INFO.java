/*
 * Holds a JTAG device's name, IR length and IR print, starting as null and zero and set through
 * the setters.
 */
package com.microchip.mplab.libs.seggerutils;

public class SeggerStruct_JLINKARM_JTAG_DEVICE_INFO {
  public String csName;
  public long cIRLen;
  public long cIRPrint;
  
  public SeggerStruct_JLINKARM_JTAG_DEVICE_INFO() {
    csName= null;
    cIRLen = 0L;
    cIRPrint = 0L;  
  }
  
  public void setName(String name) {
    // Null is handled separately because calling substring on null would throw
    // NullPointerException.
    if (name == null) {
      csName= null;
    }
    else {
      csName= name.substring(0);
    }
  }
  
  public void setIRLen(long irLen) {
    cIRLen= irLen;
  }
    
  public void setIRPrint(long irPrint) {
    cIRPrint= irPrint;
  }
}
