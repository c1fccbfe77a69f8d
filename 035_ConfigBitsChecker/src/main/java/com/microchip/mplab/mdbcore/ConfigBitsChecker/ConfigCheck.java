/*
 * Holds one configuration-bit check as public fields: the address, the mask, the value it tests
 * for and a message, plus an optional linked check, a user-response flag and a second value. Each
 * constructor fills a different subset of these fields, and the fields it leaves out keep their
 * defaults.
 */
package com.microchip.mplab.mdbcore.ConfigBitsChecker;

public class ConfigCheck
{
  public ConfigCheck(long Address, long Mask, long DesiredValue, String DisplayMessage)
  {
    this.Addr = Address;
    this.Mask = Mask;
    this.SetValue = DesiredValue;
    this.Message = DisplayMessage;
  }

  public ConfigCheck(long Address, long Mask, long DesiredValue, String DisplayMessage, long GoodVal)
  {
    this.Addr = Address;
    this.Mask = Mask;
    this.SetValue = DesiredValue;
    this.Message = DisplayMessage;
    this.GoodValue = GoodVal;
  }

  public ConfigCheck(long Address, long Mask, long DesiredValue, String DisplayMessage, ConfigCheck Dependent)
  {
    this.Addr = Address;
    this.Mask = Mask;
    this.SetValue = DesiredValue;
    this.Message = DisplayMessage;
    this.Dependent = Dependent;
  }

  public ConfigCheck(long Address, long Mask, long DesiredValue, String DisplayMessage, ConfigCheck Dependent, boolean UserResponse)
  {
    this.Addr = Address;
    this.Mask = Mask;
    this.SetValue = DesiredValue;
    this.Message = DisplayMessage;
    this.Dependent = Dependent;
    this.UserResponse = UserResponse;
  }
  public long Addr;
  public long Mask;
  public long SetValue;
  public String Message;
  /**
   * Stays null unless one of the last two constructors supplies it; the field is public and can be
   * reassigned later.
   */
  public ConfigCheck Dependent = null;
  public boolean UserResponse = true;
  /**
   * Remains Long.MAX_VALUE unless the constructor ending in a long GoodVal sets it.
   */
  public long GoodValue = Long.MAX_VALUE;
}
