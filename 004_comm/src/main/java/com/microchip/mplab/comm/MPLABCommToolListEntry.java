/*
 * Holds a listed tool's descriptive data in public fields. These cover the provider, vendor and
 * product ids as both text and number, the revision, the manufacturer, product and serial strings,
 * and the driver and transport type.
 */
package com.microchip.mplab.comm;

//------------------------------------------------------------------------------
public class MPLABCommToolListEntry
{

  public int cToolMapKeyValue;
  public String cProvider;
  public String cVIDasString;
  public int cVIDasValue;
  public String cPIDasString;
  public int cPIDasValue;
  public String cREVasString;
  public String cManufacturer;
  public String cProduct;
  public String cSerialNumber;
  public String cDriver;
  public String cTransportType;

  public MPLABCommToolListEntry()
  {
    // A value of -1 in the key and numeric ids, and null in every string, marks a field that has
    // not been filled in.
    cToolMapKeyValue = -1;
    cProvider = null;
    cVIDasString = null;
    cVIDasValue = -1;
    cPIDasString = null;
    cPIDasValue = -1;
    cREVasString = null;
    cManufacturer = null;
    cProduct = null;
    cSerialNumber = null;
    cDriver = null;
    cTransportType = null;
  }

}
