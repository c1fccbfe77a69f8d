/*
 * Holds one on/off setting that turns into a fixed text per state when emitted, and that can run a
 * list of Modifier actions tied to each state. The live value starts from the preferred value;
 * hardReset returns to it and softReset returns to the default value, each after the inherited
 * flag reset. load and store move the value to and from text, while assign sets it and then fires
 * the modifiers of the new state. Assigner and GroupAssigner are modifiers that push a boolean
 * into one option or into a whole group of an OptionBook.
 */
package com.microchip.crownking.opt;

import com.microchip.crownking.Pair;
import com.microchip.crownking.opt.util.PermissiveBooleanConversion;

import java.util.ArrayList;
import java.util.List;

public class BooleanOption extends Option {

	/**
	 * defaultValue is what softReset restores, while preferredValue is both the starting value and
	 * what hardReset restores.
	 */
	protected boolean defaultValue = false;
	protected boolean preferredValue = false;
	protected boolean value = false;

	protected String falseEmission;
	protected String trueEmission;

	protected List<Modifier> falseModifiers;
	protected List<Modifier> trueModifiers;

	/**
	 * Set when any modifier is added to either list and not cleared afterwards.
	 */
	protected boolean hasModifiers = false;


	public BooleanOption(String id, String name, String desc, boolean defaultValue, boolean preferredValue,
			String falseEmission, String trueEmission) {

		super(id, name, desc);

		this.defaultValue = defaultValue;
		this.preferredValue = preferredValue;
		this.value = this.preferredValue;
		this.falseEmission = falseEmission;
		this.trueEmission = trueEmission;

		falseModifiers = new ArrayList<Modifier>();
		trueModifiers = new ArrayList<Modifier>();
	}


	/**
	 * Default and preferred values given as text ("true" / "false", any case).
	 */
	public BooleanOption(String id, String name, String desc, String defaultValue, String preferredValue,
			String falseEmission, String trueEmission) {

		// Boolean.parseBoolean gives true only for "true" in any case, so any other text, null
		// included, gives false.
		this(id, name, desc, Boolean.parseBoolean(defaultValue), Boolean.parseBoolean(preferredValue),
				falseEmission, trueEmission);
	}


	public BooleanOption(String id, String name, String desc, boolean defaultValue, String falseEmission, String trueEmission) {

		// Uses defaultValue as the preferred value too, so hardReset and softReset restore the
		// same value.
		this(id, name, desc, defaultValue, defaultValue, falseEmission, trueEmission);
	}


	@Override
	public String toString() {

		return "BooleanOption";
	}


	public boolean getDefaultValue() {

		return this.defaultValue;
	}


	public boolean getValue() {

		return this.value;
	}


	public Boolean getValueAsBoolean() {

		return value;
	}


	public String getFalseEmission() {

		return this.falseEmission;
	}


	public String getTrueEmission() {

		return this.trueEmission;
	}


	/**
	 * The flag picks the list: false goes to falseModifiers and true goes to trueModifiers. A
	 * modifier added twice runs once per entry.
	 */
	public void addModifier(boolean value, Modifier modifier) {

		if ( !value ) {
			this.falseModifiers.add(modifier);
		}
		else {
			this.trueModifiers.add(modifier);
		}
		this.hasModifiers = true;
	}


	public void hardReset() {

		super.reset();
		this.value = this.preferredValue;
	}


	public void softReset() {

		super.reset();
		this.value =  this.defaultValue;
	}


	public String emit() {

		// A suppressed option emits nothing, whatever its value.
		if ( this.isSuppressed ) {
			return "";
		}
		if ( !this.value ) {
			return this.falseEmission;
		}
		return this.trueEmission;
	}


	public void load(String value) {

		// A null result means the text was not recognised, and the current value is then kept
		// unchanged.
		Boolean b = PermissiveBooleanConversion.str2bool(value);

		if ( b != null ) {
			this.value = b.booleanValue();
		}
	}


	public Pair<String, String> store() {

		// Writes the value as lowercase "true" or "false", keyed by the option id.
		return new Pair<String, String>(this.id, (this.value) ? "true" : "false");
	}


	public void assign(boolean value) {

		this.value = value;
		// Modifiers run even when the value did not change, so assigning true twice runs the true
		// list twice.
		this.fireModifiers();
	}


	public boolean hasModifiers() {

		return hasModifiers;
	}


	public void fireModifiers() {

		// Suppression blocks the modifiers, so changes to a suppressed option trigger no modifier
		// actions.
		if ( this.isSuppressed ) return;

		if ( !this.value ) {
			for ( Modifier m : this.falseModifiers ) {
				m.modify();
			}
		}
		else {
			for ( Modifier m : this.trueModifiers ) {
				m.modify();
			}
		}
	}


	public static class Assigner extends Modifier {

		protected boolean value;

		public Assigner() {

			super();
		}


		public void setValue(boolean value) {

			this.value = value;
		}


		public Assigner(OptionBook book, String idref, boolean value) {

			super(book, idref);

			this.value = value;
		}


		public void modify() {

			// book and idref must already be set, by the three-argument constructor or the
			// Modifier setters, because book is dereferenced here.
			book.assignOption(idref, value);
		}
	}


	public static class GroupAssigner extends Modifier {

		protected boolean value;

		public GroupAssigner() {

			super();
		}


		public void setValue(boolean value) {

			this.value = value;
		}


		public GroupAssigner(OptionBook book, String groupidref, boolean value) {

			super(book, groupidref);

			this.value = value;
		}


		public void modify() {

			// Matches every option of the book whose group ID equals idref. An option that keeps
			// Option's default assign(boolean) only prints an error and does not change.
			String groupidref = this.idref;

			for ( Option option : book.getOptions() ) {
				if ( option.getGroupID().equals(groupidref) ) {
					option.assign(this.value);
				}
			}
		}
	}
}
