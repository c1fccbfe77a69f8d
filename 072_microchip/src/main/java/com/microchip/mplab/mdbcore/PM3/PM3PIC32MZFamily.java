/*
 * Overrides the inherited program boundary query to return a fixed 2048 for this family.
 */
package com.microchip.mplab.mdbcore.PM3;

public class PM3PIC32MZFamily extends PM3DaytonaFamily
{
	@Override
	public int GetProgramBoundary()
	{
		return 2048;
	}
}
