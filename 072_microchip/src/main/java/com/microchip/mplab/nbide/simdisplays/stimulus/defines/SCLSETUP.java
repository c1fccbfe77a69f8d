package com.microchip.mplab.nbide.simdisplays.stimulus.defines;

/**
 * Text pieces of the stimulus setup (.sbs) files that the stimulus pages write and read back.
 */
public class SCLSETUP
{
	/**
	 * Ends each line of a setup file; the platform line separator, as in the generated SCL.
	 */
	public final static String EOL = System.getProperty("line.separator");
}
