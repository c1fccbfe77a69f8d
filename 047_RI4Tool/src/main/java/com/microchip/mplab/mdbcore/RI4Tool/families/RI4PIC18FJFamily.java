/*
 * Adds no members and inherits every behavior of RI4PIC18FEggFamily unchanged.
 */
package com.microchip.mplab.mdbcore.RI4Tool.families;

import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;

public class RI4PIC18FJFamily extends RI4PIC18FEggFamily
{

    public RI4PIC18FJFamily() throws RIExceptions {
    }
}
