/*
 * Describes timer registers and their bit fields for the register layer. Each field and each
 * register carries a regular expression naming the timer instances that own it, and each register
 * lists the fields it holds. ownerMatches must match the whole instance string, so "3A" matches
 * "[1-9][ABSP]?" but "12" does not.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.Timer;

import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralField;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFR;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;
import java.util.regex.Pattern;

public enum TimerField implements PeripheralField {
	/**
	 * The empty pattern matches only an empty owner string.
	 */
	WHOLE("", true),
	TMRYIF("[2468]", false),
	TMRXIF("[1-9][ABSP]?", false),
	TMRXON("[1-9][ABSP]?", false),
	TXCKPS("[1-9][ABSP]?", false),
	TXOSCEN("[1-9]S?", false),
	TXSYNC("1", false), // superset includes only Timer 1
	TMRXCS("[1-9]S?", false),
	TMRXIP("1", false),
	CCP1IF("1", false),
	TMRXGE("[1-9]S?", false),
	TXSIDL("[1-9]S?", false),
	/**
	 * Only WHOLE, T32 and TOUTPS are marked optional.
	 */
	T32("[2-9]S?", true),
	TOUTPS("[2468]P", true);

	public enum TimerSFR implements PeripheralSFR<TimerField> {
		TMRX("[1-9][ABSP]?", WHOLE),
		TMRY("[2468]", WHOLE),
		TMRXH("[2468]", WHOLE),
		TXCON("[1-9][ABSP]?", TMRXON, TXSIDL, TMRXGE, TXCKPS, TXSYNC, TMRXCS, T32, TOUTPS),
		PR("[1-9][ASP]?", WHOLE),
		PRH("[2468]", WHOLE),  // 32 bit support for dsPICs

		IFS("[1-9][ABSP]?", TMRXIF, TMRYIF);

		TimerSFR(String ownerExpression, TimerField... bits) {
			ownerPattern = Pattern.compile(ownerExpression);
			this.bits = Arrays.copyOf(bits, bits.length);
			// EnumSet.copyOf throws on an empty list, so each register needs at least one field.
			// The set iterates in declaration order, not in the order given here.
			fieldSet = EnumSet.copyOf(Arrays.asList(bits));
		}

		public String key() {
			return registerKey;
		}

		public TimerField[] getBits()
		{
			return bits;
		}

		public boolean ownerMatches(String checkMatch) {
			return ownerPattern.matcher(checkMatch).matches();
		}

		private final TimerField bits[];
		private final String registerKey = name();
		private final Pattern ownerPattern;
		private final Set<TimerField> fieldSet;

		public Set<TimerField> fieldSet() {
			return fieldSet;
		}

		/**
		 * Example: for "2P", TXCON matches, and only TMRXON, TXCKPS and TOUTPS are printed,
		 * because the other fields' patterns reject "2P".
		 */
		public void printMembers(String arg) {
			if (ownerMatches(arg)) {
				System.out.println("SFR: " + name());
				for (TimerField f : fieldSet()) {
					if (f.ownerMatches(arg)) {
						System.out.println("Field: " + f.name());
					}
				}
			}
		}
	}

	TimerField(String owner, boolean optional) {
		ownerPattern = Pattern.compile(owner);
		this.key = name();
		this.optional = optional;
	}

	public boolean ownerMatches(String o) {
		return ownerPattern.matcher(o).matches();
	}

	public boolean optional() {
		return this.optional;
	}

	public String key() {
		return key;
	}

	private String key;

	private Pattern ownerPattern;

	private boolean optional;

}
