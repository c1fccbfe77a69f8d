/*
 * Plain record that ties a list id and index to a tool, its serial, interface number, tool index
 * and family status.
 */
package com.microchip.mplab.comm;

//------------------------------------------------------------------------------
public class MPLABCommToolListInfo
{

  public int cListId;
  public int cIndex;
  public String cSerialNumber;
  public int cInterfaceNumber;
  public MPLABCommUSBTool cTool;
  public int cToolIndex;
  public int cFamilyStatus;
}
