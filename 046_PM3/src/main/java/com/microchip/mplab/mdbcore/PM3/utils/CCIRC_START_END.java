/*
 * A package-private enum with three constants: Current, Start and End.
 */
package com.microchip.mplab.mdbcore.PM3.utils;

enum CCIRC_START_END
{
	Current,
	Start,
	End
}
