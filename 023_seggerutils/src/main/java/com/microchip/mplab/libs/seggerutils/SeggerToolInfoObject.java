/*
 * Groups everything known about one tool: its comm service provider, list and tool indexes,
 * descriptive strings, system ids, device path, a SeggerCommTool reference, a changed flag and a
 * state code. All fields are public and set directly by callers.
 */
package com.microchip.mplab.libs.seggerutils;

import com.microchip.mplab.comm.MPLABCommServiceProviderInterface;

class SeggerToolInfoObject {
  public int cIndex;
  public MPLABCommServiceProviderInterface cCommServiceProvider;
  public int cListId;
  public int cToolIndex;
  public int cLastUid;
  public String cDescription;
  public String cFullDescription;
  public String cVid;
  public String cPid;
  public String cRev;
  public String cManufacturer;
  public String cFullProductName;
  public String cProduct;
  public String cSerialNumber;
  public String cDriver;
  public String cTransport;
  public String cFriendlyName;
  public int cSystemMajorId;
  public int cSystemMinorId;
  public String cPhysDevPath;
  public String cPidSn;
  public String cMajMin;
  public SeggerCommTool cTool;
  public boolean cChanged;
  public int cState;
  
  /**
   * Every int field starts at -1 and every reference at null, with cChanged false, so readers
   * should test against -1 or null to tell an unset value from a set one.
   */
  public SeggerToolInfoObject() {
    cIndex= -1;
    cCommServiceProvider= null;
    cListId= -1;
    cToolIndex= -1;
    cLastUid= -1;
    cDescription= null;
    cFullDescription= null;
    cVid= null;
    cPid= null;
    cRev= null;
    cManufacturer= null;
    cFullProductName= null;
    cProduct= null;
    cSerialNumber= null;
    cDriver= null;
    cTransport= null;
    cFriendlyName= null;
    cSystemMajorId= -1;
    cSystemMinorId= -1;
    cPhysDevPath= null;
    cPidSn= null;
    cMajMin= null;
    cTool= null;
    cChanged= false;
    cState= -1;
  }
}
