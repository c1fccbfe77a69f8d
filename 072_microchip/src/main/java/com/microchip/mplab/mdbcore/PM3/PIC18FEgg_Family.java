/*
 * Inherits every PIC18F_Family behaviour unchanged, adding and overriding nothing.
 */
package com.microchip.mplab.mdbcore.PM3;

public class PIC18FEgg_Family extends PIC18F_Family
{
}
