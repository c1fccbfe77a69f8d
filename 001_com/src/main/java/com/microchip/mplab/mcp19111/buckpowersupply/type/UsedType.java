/*
 * Groups two nested enums: UsedLangage with two constants and BtWriteStat with three.
 */
package com.microchip.mplab.mcp19111.buckpowersupply.type;

public class UsedType {

    public static enum UsedLangage {

        HTC,
        ASM
    }
    
    public static enum BtWriteStat
    {
        DB_OFF,
        DB_ON,
        DB_WRITTING
    }
}
