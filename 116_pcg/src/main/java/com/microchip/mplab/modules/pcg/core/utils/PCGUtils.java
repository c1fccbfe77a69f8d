/*
 * Parses frequency text such as 8, 8 MHz or 8000000 Hz. It lowercases the text, removes a MHz, kHz
 * or Hz suffix to pick a multiplier, and parses the rest as a float. checkFrequencyString and
 * checkFrequencyStringInteger turn the value into a display string, and the latter also returns
 * the value in Hz. getFrequency returns only the Hz value, and getPermutations builds single
 * entries and ordered pairs from a string array.
 */
package com.microchip.mplab.modules.pcg.core.utils;

import java.util.ArrayList;
import java.util.Locale;

public class PCGUtils {

	/**
	 * Returns a valid frequency string. Example 8000000 to 8.0 MHz
	 * @param freq Example 8 , 8 MHz, 8000000 Hz
	 * @return Null for invalid imput
	 */
	public static String checkFrequencyString(String freq){
		float frequency;
		String frequencyString, ret, order;
		double freqMultiplier;
		ret = null;
		order = "";
		frequencyString = freq;
		freqMultiplier = 1.0;
		
		// Null or empty input returns null.
		if ((frequencyString != null) && (!frequencyString.isEmpty())){
			frequencyString = frequencyString.toLowerCase(Locale.ENGLISH);
			// Once "mhz" or "khz" is removed, no "hz" remains, so the Hz branch below only applies
			// to input with a bare Hz suffix.
			if (frequencyString.contains("mhz")){
				frequencyString = frequencyString.replaceAll("mhz", "");
				order = " MHz";
				freqMultiplier = 1000000.0;
			} else if (frequencyString.contains("khz")){
				frequencyString = frequencyString.replaceAll("khz", "");
				order = " KHz";
				freqMultiplier = 1000.0;
			}
			if (frequencyString.contains("hz")){
				frequencyString = frequencyString.replaceAll("hz", "");
				order = " Hz";
				freqMultiplier = 1.0;
			}
			try {
				// Float.parseFloat ignores leading and trailing whitespace, so "8 mhz" leaves "8
				// ", which still parses.
				frequency = Float.parseFloat ( frequencyString );
				if (frequency * freqMultiplier > 0) {
					// Without a unit, the number is taken as Hz and scaled: 8000000 gives "8.0
					// MHz" and 8000 gives "8.0 kHz". Values below 1000, or at least 100000000,
					// leave ret null.
					if (order.equals("")){
						if (frequency < 100000000.0){
							if (frequency / 1000000.0f >= 1.0f){
								ret = Float.toString( frequency / 1000000.0f ) +" MHz";
							} else if (frequency / 1000.0f >= 1.0f){
								ret = Float.toString( frequency / 1000.0f ) +" kHz";
							}
						}
					} else {
						// With a unit, the parsed number is kept as typed, so "8 mhz" gives "8.0
						// MHz".
						ret = Float.toString(frequency) + order;
					}
				}
			} catch (NumberFormatException e) {
				ret = null;
			}
		}
		return ret;
	}

	/**
	 * Returns a valid frequency string in the first Argument and the frequency value in Hz in the second pair Argument
	 * Example 8000000 to 8.0 MHz
	 * @param freq Example 8 , 8 MHz, 8000000 Hz
	 * @return a pair where first field is a valid device frequency and the second is the frequency in Hz.
	 * Null for invalid input
	 */
	public static Pair<String,Double> checkFrequencyStringInteger(String freq){
		float frequency;
		String frequencyString, ret, order;
		double freqMultiplier;
		ret = null;
		order = "";
		frequencyString = freq;
		freqMultiplier = 1.0;
		
		if ((frequencyString != null) && (!frequencyString.isEmpty())){
			// All whitespace is removed before unit detection, so "8 mhz" becomes "8mhz".
			frequencyString = frequencyString.replaceAll("\\s+","");
			frequencyString = frequencyString.replaceAll("\\s+$","");

			frequencyString = frequencyString.toLowerCase(Locale.ENGLISH);
			if (frequencyString.contains("mhz")){
				frequencyString = frequencyString.replaceAll("mhz", "");
				order = " MHz";
				freqMultiplier = 1000000.0;
			} else if (frequencyString.contains("khz")){
				frequencyString = frequencyString.replaceAll("khz", "");
				order = " KHz";
				freqMultiplier = 1000.0;
			}
			if (frequencyString.contains("hz")){
				frequencyString = frequencyString.replaceAll("hz", "");
				order = " Hz";
				freqMultiplier = 1.0;
			}
			try {
				frequency = Float.parseFloat ( frequencyString );
				if (frequency * freqMultiplier > 0) {
					if (order.equals("")){
						if (frequency < 100000000.0){
							if (frequency / 1000000.0f >= 1.0f){
								ret = Float.toString( frequency / 1000000.0f ) +" MHz";
							} else if (frequency / 1000.0f >= 1.0f){
								ret = Float.toString( frequency / 1000.0f ) +" kHz";
							}
						}
					} else {
						ret = Float.toString(frequency) + order;
					}
					// The pair's string can be null for unitless values outside the kHz to MHz
					// range while the Hz value is still set; for example, "500" gives (null,
					// 500.0).
					return new Pair<String,Double>(ret, frequency * freqMultiplier );
				}
			} catch (NumberFormatException e) {
				return null;
			}
		}
		// Reached for null, empty, zero or negative input.
		return null;
	}
	
	
	/**
	 * Returns a valid frequency double value of the string value passed
	 * @param freq Example 8 , 8 MHz, 8000000 Hz
	 * @return -1.0 for invalid imput
	 */
	public static double getFrequency(String freq){
		float frequency;
		String frequencyString;
		double freqMultiplier;
		frequencyString = freq;
		freqMultiplier = 1.0;
		
		if ((frequencyString != null) && (!frequencyString.isEmpty())){
			frequencyString = frequencyString.replaceAll("\\s+","");
			frequencyString = frequencyString.replaceAll("\\s+$","");

			frequencyString = frequencyString.toLowerCase(Locale.ENGLISH);
			if (frequencyString.contains("mhz")){
				frequencyString = frequencyString.replaceAll("mhz", "");
				freqMultiplier = 1000000.0;
			} else if (frequencyString.contains("khz")){
				frequencyString = frequencyString.replaceAll("khz", "");
				freqMultiplier = 1000.0;
			}
			if (frequencyString.contains("hz")){
				frequencyString = frequencyString.replaceAll("hz", "");
				freqMultiplier = 1.0;
			}
			try {
				frequency = Float.parseFloat ( frequencyString );
				// There is no range check, so zero and negative values come back as parsed: "8
				// mhz" gives 8000000.0 and "-2 khz" gives -2000.0. The text is parsed as a float
				// before scaling.
				return frequency * freqMultiplier;
			} catch (NumberFormatException e) {
				// Unparseable text, such as a unit with no number, returns -1.0.
				return -1.0;
			}
		}
		return -1.0;
	}
	
	/**
	 * For each index from depth to the end, adds data[depth] and then data[depth] joined with
	 * every other element. For example, {"a","b","c"} from depth 0 adds a, ab, ac, b, ba, bc, c,
	 * ca, cb. Each call advances depth by one, so depth must start between 0 and data.length.
	 */
	public static void getPermutations(int depth, String[] data, ArrayList<String> permutations){
		if (depth != data.length ) {
			permutations.add(data[depth]);
			for (int i = 0; i < data.length; i++) {
				if (i != depth) {
					permutations.add(data[depth] + data[i]);
				}
			}
			depth++;
			getPermutations(depth, data, permutations);
		}

	}
        
        /**
         * The private constructor keeps the class static-only.
         */
        private PCGUtils() {
        //Should never instantiate
    }
	
}
