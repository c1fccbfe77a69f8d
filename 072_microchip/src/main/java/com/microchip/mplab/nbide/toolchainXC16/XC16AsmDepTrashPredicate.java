/*
 * Yields the option "-t" when the given name ends in ".S" (a case-sensitive match) and an empty
 * string otherwise, including for null; the configuration and debug flag are not read.
 */
package com.microchip.mplab.nbide.toolchainXC16;

import com.microchip.mplab.nbide.embedded.makeproject.api.configurations.MakeConfiguration;

public class XC16AsmDepTrashPredicate
{
    public XC16AsmDepTrashPredicate()
    {
    }

    public String getStringToEmit(MakeConfiguration conf, boolean debug, String stringToEmit)
    {
        String ret = "";

        if (stringToEmit != null && stringToEmit.endsWith(".S"))
        {
            ret = "-t";
        }
        
        return ret;
    }    
}
