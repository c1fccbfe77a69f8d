/*
 * Groups child options into one composite emission: a prefix followed by the non-empty child
 * emissions joined with a separator. It is hidden from the start. Resetting it restores its gray
 * and suppressed flags and runs each child's flag reset. Assigned strings go to every child, and
 * it has no value of its own to load or store.
 */
package com.microchip.crownking.opt;

import com.microchip.crownking.Pair;
import com.microchip.crownking.opt.util.StringJoiner;

import java.util.ArrayList;
import java.util.List;

public class ComplexOption extends Option {

	String emissionPrefix;
	String emissionSeparator;

	List<Option> options;


	public ComplexOption(String id, String name, String desc, String emissionPrefix, String emissionSeparator) {

		super(id, name, desc);

		this.isHidden = true;

		this.emissionPrefix = emissionPrefix;
		this.emissionSeparator = emissionSeparator;

		this.options = new ArrayList<Option>();
	}


	public String toString() {

		return "ComplexOption";
	}


	public void hardReset() {

		this.softReset();
	}


	public void softReset() {

		this.isGrayed = this.isGrayedReset;
		this.isSuppressed = this.isSuppressedReset;

		// Only the children's flags are restored here; their values stay as they were, since
		// reset() is Option's flag-only reset.
		for ( Option o : this.options ) o.reset();
	}


	public void assign(String value) {

		for ( Option o : this.options ) {
			// Each child gets the same text. A child without a string assign only prints an error.
			o.assign(value);
		}
	}


	public String emit() {

		if ( this.isSuppressed ) {
			return "";
		}

		List<String> emissions = new ArrayList<String>();

		for ( Option option : this.options ) {
			String emission = option.emit();
			// Empty child emissions are dropped before joining, and if none remain the whole
			// option emits nothing, prefix included.
			if ( emission.length() > 0 ) {
				emissions.add(emission);
			}
		}

		if ( emissions.isEmpty() ) {
			return "";
		}

		return this.emissionPrefix + StringJoiner.join(emissions, this.emissionSeparator);
	}


	public String emit(Version v) {

		if ( !this.isSupported(v) ) {
			return "";
		}
		if ( this.isSuppressed ) {
			return "";
		}

		List<String> emissions = new ArrayList<String>();

		for ( Option option : this.options ) {
			// Children get the version too, so each applies its own support check.
			String emission = option.emit(v);
			if ( emission.length() > 0 ) {
				emissions.add(emission);
			}
		}

		if ( emissions.isEmpty() ) {
			return "";
		}

		return this.emissionPrefix + StringJoiner.join(emissions, this.emissionSeparator);
	}


	public void addOption(Option option) {

		this.options.add(option);
	}


	public void load(String value) {

		// intentionally blank
	}


	public Pair<String, String> store() {

		// intentionally blank, same as load()

		return new Pair<String, String>("", "");
	}
}
