/*
 * Checks, ignoring case, whether a type name equals any entry in a list. An empty list yields
 * false, and the search stops at the first match.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.ADCOld;

public class Helper 
{
    static boolean doesSFRTypeMatch(final String SFRType, final String[] strType)
    {
        boolean bEquals = false;
        for (int i=0; i<strType.length; i++)
        {
            if (SFRType.equalsIgnoreCase(strType[i]))
            {
                bEquals = true;
                break;
            }
        }
        
        return bEquals;
    }
}
