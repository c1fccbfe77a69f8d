package com.microchip.mplab.modules.pcg.core.utils;

import java.util.Locale;

/**
 * Utilities to handle user input values.
 * */
public class UserInputUtils {

	/** Specifies invalid long value as -1 */
	public static final Long INVALID_FORMAT = (long) -1;

	/** Extension used to display frequency values in MHz */
	public static final String EXTENSION_MHZ = "MHz";

	/** Extension used to display frequency values in KHz */
	public static final String EXTENSION_KHZ = "KHz";

	/** Extension used to display frequency values in Hz */
	public static final String EXTENSION_HZ = "Hz";

	/** Extension used to display period values in seconds */
	public static final String EXTENSION_SECOND = "s";

	/** Extension used to display period values in milisenconds */
	public static final String EXTENSION_MILI_SECOND = "ms";

	/** Extension used to display period values in microsenconds */
	public static final String EXTENSION_MICRO_SECOND = "us";

	/** Extension used to display period values in nanoseconds */
	public static final String EXTENSION_NANO_SECOND = "ns";

	/** Used by the getPeriod method to return the time in seconds without decimals */
	public static final String FORMAT_INTEGER = "%.0f %s";

	/**
	 * Returns the time divided by 1000 as a string with the ms extension.
	 * @param milliSeconds
	 * @return
	 */
	public static String getMilliSecondString(long milliSeconds){
		final double milli = milliSeconds / (1000.0);
		return Double.toString(milli) + " " + EXTENSION_MILI_SECOND;
	}

	/**
	 * Returns the time divided by 10^9 as a string with the ms extension.
	 * @param nanoSeconds
	 * @return
	 */
	public static String getNanoSecondString(long nanoSeconds){
		final double nano = nanoSeconds / (1000.0 * 1000.0 * 1000.0);
		// The value is in seconds but is labelled with the ms extension.
		return Double.toString(nano) + " " + EXTENSION_MILI_SECOND;
	}

	/**
	 * Returns the time divided by 10^6 as a string with the ms extension.
	 * @param microSeconds
	 * @return
	 */
	public static String getMicroSecondString(long microSeconds){
		final double milli = microSeconds / (1000.0 * 1000.0);
		return Double.toString(milli) + " " + EXTENSION_MILI_SECOND;
	}

	/**
	 * Generates a java String format based on the parameter precision. This parameter must be an
	 * integer between 1 and the JAVA maximum scientific notation decimal precision for double variables.<br>
	 * Negative values are used as their absolute value; 0 returns the String to integer format.
	 * @param precision the precision value to use in the String format
	 * @return A Java formatting String to display a double value with the selected precision
	 */
	public static String getDoubleFormat(int precision) {
		// Example: -3 gives "%.3f %s"; the format expects a double and a unit string.
		int prec = Math.abs(precision);
		return "%." + Integer.toString(prec) + "f" + " %s";
	}

	/**
	 * Translates the user input string into a long in Hz and a fixed string representation of the frequency value.<br>
	 * Accepts a string that contains a decimal number with or without a following descriptor of frequency (Hz, KHz, MHz).
	 * Example: 8000000 or 8.0 or 8 MHz.
	 * @param userInpudFrequencyString the string formatted according to the above description
	 * @return A pair containing in the first field a long representing the frequency string in Hz<br>
	 * A pair with values -1 and null if the frequency string is not according to the description
	 */
	public static Pair<Long,String> getFrequency(String userInpudFrequencyString){
		double freq;
		long currentClock = INVALID_FORMAT;
		String currentClockString = null;
		String number, multiplierString;
		if (!(userInpudFrequencyString == null) && !userInpudFrequencyString.isEmpty()){
			number = userInpudFrequencyString;
			// The class [aA-zZ] covers the range A to z, so it also removes some punctuation
			// between the two letter ranges.
			number = number.replaceAll("[aA-zZ]","");
			number = number.replaceAll("\\s+","");
			multiplierString = userInpudFrequencyString;
			// What is left after removing digits, dots and spaces must be exactly a unit or empty;
			// "8 GHz" is rejected.
			multiplierString = multiplierString.replaceAll("[0-9]","");
			multiplierString = multiplierString.replaceAll("\\.","");
			multiplierString = multiplierString.replaceAll("\\s+","");
			try {
				freq = Double.parseDouble ( number );
				long multiplier = -1;
				if (multiplierString.toLowerCase(Locale.ENGLISH).contentEquals(EXTENSION_HZ.toLowerCase(Locale.ENGLISH))){
					multiplier = 1;
				} else if (multiplierString.toLowerCase(Locale.ENGLISH).contentEquals(EXTENSION_KHZ.toLowerCase(Locale.ENGLISH))){
					multiplier = (long) 1000;
				} else if (multiplierString.toLowerCase(Locale.ENGLISH).contentEquals(EXTENSION_MHZ.toLowerCase(Locale.ENGLISH))){
					multiplier = (long) (1000 * 1000);
				} else if (multiplierString.isEmpty()){
					multiplier = (long) 1;
				}
				if (multiplier > -1){
					// The number is scaled down into the largest unit that fits. Example: "8000
					// kHz" gives 8.0 MHz and 8000000 Hz.
					if (freq >= 1000000){
						multiplier *= (1000 * 1000);
						freq /= (1000.0 * 1000.0);
					} else if (freq >= 1000){
						multiplier *= 1000;
						freq /= (1000.0);
					}
					// Multipliers above 10^6, such as "5000000 MHz", fall to the Hz label even
					// though the value is not in Hz.
					if (multiplier == (1000 * 1000)){
						multiplierString = EXTENSION_MHZ;
					} else if (multiplier == 1000){
						multiplierString = EXTENSION_KHZ;
					} else {
						multiplierString = EXTENSION_HZ;
					}

					// The cast to long truncates any fraction of a Hz.
					currentClock = (long) (freq * multiplier);
					currentClockString = Double.toString(freq) + " " + multiplierString;
				}
			} catch ( NumberFormatException e ){
				//Ignore the invalid format
			}
		}
		return new Pair<Long, String>(currentClock, currentClockString);
	}

	/**
	 * Represents the period value in seconds from the user input string. This user input string 
	 * accepts a string that contains a decimal number with or without a following descriptor of time ({@value #EXTENSION_NANO_SECOND}, {@value #EXTENSION_MICRO_SECOND}, {@value #EXTENSION_MILI_SECOND}, {@value #EXTENSION_SECOND}).
	 * Example: 8000 or 8 or 8 ms. If no time is specified the number is considered as seconds. 
	 * @param userInputPeriodString the string formatted according to the above description
	 * @return A pair containing a long representing the period in nanoseconds.<br>
	 * A pair with values -1 and null if the period string is not according to the description
	 * */
	public static Pair<Long,String> getPeriod(String userInputPeriodString){
		return getPeriod(userInputPeriodString, getDoubleFormat(1));
	}

	/**
	 * Represents the period value in seconds from the user input string. This user input string 
	 * accepts a string that contains a decimal number with or without a following descriptor of time ({@value #EXTENSION_NANO_SECOND}, {@value #EXTENSION_MICRO_SECOND}, {@value #EXTENSION_MILI_SECOND}, {@value #EXTENSION_SECOND}).
	 * Example: 8000 or 8 or 8 ms. If no time descriptor is specified the number is considered as seconds. 
	 * @param userInputPeriodString the string formatted according to the above description
	 * @return A pair containing a long representing the period in nanoseconds.<br>
	 * A pair with values -1 and null if the period string is not according to the description
	 * */
	public static Pair<Long, String> getPeriod(String userInputPeriodString, String formatString) {
		double time;
		long currentTime = INVALID_FORMAT;
		String result = null;
		String number, multiplierString;
		String format = formatString;
		if (!(userInputPeriodString == null) && !userInputPeriodString.isEmpty()){
			number = userInputPeriodString;
			number = number.replaceAll("[aA-zZ]","");
			number = number.replaceAll("\\s+","");
			multiplierString = userInputPeriodString;
			multiplierString = multiplierString.replaceAll("[0-9]","");
			multiplierString = multiplierString.replaceAll("\\.","");
			multiplierString = multiplierString.replaceAll("\\s+","");
			try {
				time = Double.parseDouble ( number );
				double multiplier = -1;
				long nsMultiplier = -1;
				double originalTime = time;
				// A unitless value is taken as seconds.
				if (multiplierString.toLowerCase(Locale.ENGLISH).contentEquals(EXTENSION_SECOND.toLowerCase(Locale.ENGLISH)) || multiplierString.isEmpty()){
					nsMultiplier = 1000000000;
					multiplier = 1.0;
				} else if (multiplierString.toLowerCase(Locale.ENGLISH).contentEquals(EXTENSION_MILI_SECOND.toLowerCase(Locale.ENGLISH))){
					nsMultiplier = (long) (1000000);
					multiplier = ( 0.001);
				} else if (multiplierString.toLowerCase(Locale.ENGLISH).contentEquals(EXTENSION_MICRO_SECOND.toLowerCase(Locale.ENGLISH))){
					nsMultiplier = (long) (1000);
					multiplier = (0.000001);
				} else if (multiplierString.toLowerCase(Locale.ENGLISH).contentEquals(EXTENSION_NANO_SECOND.toLowerCase(Locale.ENGLISH))){
					nsMultiplier = (long) 1;
					multiplier = (0.000000001);
				}
				// The returned value is in ns and comes from the unscaled input. Example: "1500
				// us" gives 1500000 ns.
				originalTime *= nsMultiplier;
				// An unknown unit leaves the multiplier at -1, so the pair stays (-1, null).
				if (multiplier > -1){
					// Only the display is rescaled. Example: "1500 us" becomes 1.5 ms; "2000 s"
					// stays in s, since no larger unit exists.
					if (time >= 1000000 && multiplier < 0.001){
						time /= 1000000.0;
						multiplier *= 1000000.0;
					} else if (time >= 1000 && multiplier < 1.0){
						time /= (1000.0);
						multiplier *= (1000.0);
					}
					// Float comparison through MathUtils tolerates rounding left from the scaling
					// above.
					if (MathUtils.areEqual(multiplier,0.000000001)){
						multiplierString = EXTENSION_NANO_SECOND;
					} else if (MathUtils.areEqual(multiplier, 0.000001)){
						multiplierString = EXTENSION_MICRO_SECOND;
					} else if (MathUtils.areEqual(multiplier, 0.001)){
						multiplierString = EXTENSION_MILI_SECOND;
					} else {
						multiplierString = EXTENSION_SECOND;
					}

					currentTime = (long) originalTime;
					result = String.format(format,time,multiplierString);
				}
			} catch ( NumberFormatException e ){
				//Ignore the invalid format
			}
		}
		return new Pair<Long, String>(currentTime, result);
	}

        private UserInputUtils() {
            //Should never instantiate
    }
}
