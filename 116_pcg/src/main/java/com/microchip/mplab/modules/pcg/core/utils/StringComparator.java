package com.microchip.mplab.modules.pcg.core.utils;

import java.util.Comparator;

/**
 * String comparator implementation with order. Can sort a string with embedded numbers
 * in addition to alphabetic ordering.
 * */
public class StringComparator implements Comparator<String> {

	boolean increasing;
	boolean lexicographicOrder;

	/**
	 * Matched by identity, so only this exact instance turns on natural-number order.
	 */
	public static final Object ORDER_NATURAL_NUMBER = new Object();

	public static final boolean INCREASING = true;
	public static final boolean DECREASING = false;

	/**
	 * Constructor. Will define the comparation to increasing alphabet order.
	 * */
	public StringComparator()
	{
		this(INCREASING);
	}

	/**
	 * Constructor.
	 * @param increasing Set the alphabetic order, Increasing or Decreasing
	 * */
	public StringComparator(boolean increasing)
	{
		this(increasing, null);
	}

	/**
	 * Constructor.
	 * @param increasing Set the alphabetic order, Increasing or Decreasing
	 * @param order {@code ORDER_NATURAL_NUMBER} will set the order to "Natural Number" default all
	 * other values will set to normal alphabetic order.
	 * */
	public StringComparator(boolean increasing, Object order)
	{
		lexicographicOrder = false;
		this.increasing = increasing;

		if (order != null){
			if (order == ORDER_NATURAL_NUMBER){
				lexicographicOrder = true;
			}
		}
	}

	@Override
	public int compare(String o1, String o2) {
		int i = 0;
		if (lexicographicOrder){
			// Trailing digits are removed, so "PIN10" and "PIN9" share the prefix "PIN" and are
			// then ordered by number.
			final String string1 = o1.replaceAll("\\d+$", "");
			final String string2 = o2.replaceAll("\\d+$", "");
			i = increasing ? string1.compareTo(string2) : string2.compareTo(string1);
			if (i == 0){
				// Whatever follows the last non-digit character is kept as the number; if either
				// side fails to parse, the prefix comparison (0) stands.
				final String number1 = o1.replaceAll(".*[^\\d+$]", "");
				final String number2 = o2.replaceAll(".*[^\\d+$]", "");
				try{
					final int n1 = Integer.parseInt(number1);
					final int n2 = Integer.parseInt(number2);
					if (n1 != n2){
						// Example: "PIN9" is ordered before "PIN10", whereas plain compareTo would
						// put "PIN10" first.
						i = n1 < n2 ? -1 : 1;
						i = increasing ? i : -i;
					}
				}catch (NumberFormatException e) {
					//Just a non Integer
				}
			}
		} else {
			i = increasing ? o1.compareTo(o2) : o2.compareTo(o1);
		}
		return i;
	}
}
