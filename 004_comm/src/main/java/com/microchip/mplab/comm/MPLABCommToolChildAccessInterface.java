/*
 * Declares how a tool exposes child tools by USB interface number: list the interfaces, test one,
 * and fetch its child.
 */
package com.microchip.mplab.comm;

import java.util.ArrayList;

//------------------------------------------------------------------------------
public interface MPLABCommToolChildAccessInterface
{
  public ArrayList<Integer> getAvailableChildInterfaces();

  public boolean isChildForInterfaceAvailable(int interfaceNumber);

  public MPLABCommUSBTool getChildForInterface(int interfaceNumber);

}
