/*
 * Holds a choice among a list of Selection entries, stored as the chosen entry's text, and emits
 * it as a prefix plus that text. Like BooleanOption it starts at the preferred value, with
 * hardReset returning to it and softReset to the default. assign accepts only text that names a
 * selection and then runs the modifiers keyed by that text. load takes any text and corrects only
 * its case, and only when asked to. Selection carries each entry's name, description, version
 * support and hidden and suppressed flags, which the emit and index methods consult.
 */
package com.microchip.crownking.opt;

import com.microchip.crownking.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class EnumOption extends Option {

	protected String defaultValue = "";
	protected String preferredValue = "";
	protected String value = "";

	protected String emissionPrefix;
	/**
	 * emitsWhenDefault lets the option emit even when the value equals the default. neverEmits
	 * overrides everything and makes emit always return an empty string.
	 */
	protected boolean emitsWhenDefault;
	protected boolean neverEmits;
	/**
	 * ignoresCaseWhileLoading affects only load and ignoresCase affects assign; setIgnoresCase
	 * sets both.
	 */
	protected boolean ignoresCaseWhileLoading;
	protected boolean ignoresCase;

	protected List<Selection> selections;

	/**
	 * Maps a selection text to the modifiers to run when the value becomes that text. Keys compare
	 * case-sensitively.
	 */
	protected Map<String, List<Modifier>> modifiers;
	protected boolean hasModifiers = false;

	public EnumOption(String id, String name, String desc, String defaultValue, String preferredValue,
			String emissionPrefix, boolean emitsWhenDefault, boolean neverEmits) {
		super(id, name, desc);

		this.defaultValue = defaultValue;
		this.preferredValue = preferredValue;
		this.value = this.preferredValue;
		this.emissionPrefix = emissionPrefix;
		this.emitsWhenDefault = emitsWhenDefault;
		this.neverEmits = neverEmits;
		this.ignoresCaseWhileLoading = false;
		this.ignoresCase = false;

		this.selections = new ArrayList<Selection>();
		this.modifiers = new TreeMap<String, List<Modifier>>();
	}

	public void setIgnoresCaseWhileLoading(boolean ignoresCaseWhileLoading) {

		this.ignoresCaseWhileLoading = ignoresCaseWhileLoading;
	}

	public void setIgnoresCase(boolean ignoresCase) {

		this.ignoresCaseWhileLoading = ignoresCase;
		this.ignoresCase = ignoresCase;
	}

	public String toString() {

		return "EnumOption";
	}

	public void addSelection(Selection selection) {

		this.selections.add(selection);
	}

	public List<Selection> getSelections() {

		return this.selections;
	}

	/**
	 * Builds a new list in the same order without hidden entries, so adding to or removing from it
	 * leaves the option's selections unchanged.
	 */
	public List<Selection> getVisibleSelections() {

		List<Selection> visibleSelections = new ArrayList<Selection>();

		for ( Selection selection : this.selections ) {
			if ( selection.isHidden() ) continue;
			visibleSelections.add(selection);
		}
		return visibleSelections;
	}

	public void addModifier(String text, Modifier modifier) {

		// Creates the list on the first use of a text, so several modifiers can share one key and
		// run in insertion order.
		if ( !this.modifiers.containsKey(text) ) {
			this.modifiers.put(text, new ArrayList<Modifier>());
		}
		this.modifiers.get(text).add(modifier);
		this.hasModifiers = true;
	}

	public void hardReset() {

		super.reset();
		this.value = this.preferredValue;
	}

	public void softReset() {

		super.reset();
		this.value = this.defaultValue;
	}

	public String emit() {

		// The checks run in this order: never emits, suppressed, empty value, default value
		// without emitsWhenDefault, unknown value, suppressed selection. For example, with default
		// "O1" and prefix "-O", a value of "O1" gives "" unless emitsWhenDefault is set, and a
		// value of "2" that names an unsuppressed selection gives "-O2".
		if ( this.neverEmits ) {
			return "";
		}

		if ( this.isSuppressed ) {
			return "";
		}

		if ( this.value.length() == 0 ) {
			return "";
		}

		if ( this.value.equals(this.defaultValue) && !emitsWhenDefault ) {
			return "";
		}

		// A value with no matching selection, such as free text stored by load, emits nothing.
		Selection selection = this.getSelection(); 

		if ( selection == null ) {
			return "";
		}

		if ( selection.isSuppressed() ) {
			return "";
		}

		return this.emissionPrefix + this.value;
	}

	public String emit(Version v) {

		// Both the option and the current selection must support the version, and a null version
		// passes both checks.
		if ( !this.isSupported(v) ) {
			return "";
		}
		Selection s = this.getSelection(); 
		if ( s == null ) {
			return "";
		}
		if ( !s.isSupported(v) ) {
			return "";
		}
		return emit();
	}

	public void load(String value) {

		// The raw text is stored first, so text that matches no selection is still kept as the
		// value.
		this.value = value;

		Selection selection = this.getSelection(); 

		if ( selection != null ) {
			return;
		}

		// With case-insensitive loading, a near match is replaced by the selection's own spelling;
		// for example "fast" becomes "Fast" when that selection exists.
		if ( this.ignoresCaseWhileLoading ) {
			selection = this.getSelectionIgnoreCase();

			if ( selection != null ) {
				this.value = selection.getText();
			}
		}
	}

	public Pair<String, String> store() {

		// Stores the value text as it is, keyed by the option id.
		return new Pair<String, String>(this.id, this.value);
	}

	public String getValue() {
		
		return this.value;
	}

	public String getValueAsString() {
		
		return this.value;
	}

	public Selection getSelection() {
		
		for ( Selection selection : this.selections ) {
			
			// The first exact, case-sensitive match wins. The result is null when the value names
			// no selection.
			if ( selection.getText().equals(this.value) ) {
				return selection;
			}
		}
		return null;
	}

	private Selection getSelectionIgnoreCase() {
		
		for ( Selection selection : this.selections ) {
			
			if ( selection.getText().equalsIgnoreCase(this.value) ) {
				return selection;
			}
		}
		return null;
	}

	/**
	 * Gives the position in the full selection list, hidden entries included, or -1 when no entry
	 * matches.
	 */
	public int getIndexOfSelection() {
		
		int n = 0;
		
		for ( Selection selection : this.selections ) {
			
			if ( selection.getText().equals(this.value) ) {
				return n;
			}
			n++;
		}
		
		return -1;
	}

	/**
	 * Counts only visible entries. With selections A (hidden), B and C and value C this returns 1,
	 * where getIndexOfSelection returns 2. A value that names a hidden entry gives -1.
	 */
	public int getIndexOfVisibleSelection() {
		
		int n = 0;
		
		for ( Selection selection : this.selections ) {
			
			if ( selection.isHidden() ) {
				continue;
			}
			if ( selection.getText().equals(this.value) ) {
				return n;
			}
			n++;
		}
		
		return -1;
	}

	public void assign(String value) {
		
		for ( Selection selection : this.selections ) {
			
			// Text that names no selection is ignored, with no error and no modifiers fired. On a
			// match the selection's own text is stored, so with ignoresCase "FAST" is kept as
			// "Fast".
			if ( ( this.ignoresCase ) ? selection.getText().equalsIgnoreCase(value) : selection.getText().equals(value) ) {
				this.value = selection.getText();
				this.fireModifiers();
				return;
			}
		}
	}

	public boolean hasModifiers() {

		return this.hasModifiers;
	}

	public void fireModifiers() {

		if ( this.isSuppressed ) return;

		// Only the list for the exact current text runs; a value with no entry fires nothing.
		if ( this.modifiers.containsKey(this.value) ) {
			for ( Modifier modifier : this.modifiers.get(this.value) ) {
				modifier.modify();
			}
		}
	}

	public static class Assigner extends Modifier {

		protected String text;

		public Assigner() {
			super();
		}

		public void setValue(String text) {
			this.text = text;
		}

		public Assigner(OptionBook book, String idref, String text) {
			super(book, idref);

			this.text = text;
		}

		public void modify() {

			// Requires book and idref to be set before it runs.
			this.book.assignOption(this.idref, this.text);
		}
	}


	public static class Selection {

		protected String id;
		protected String text;
		protected String name;
		protected List<Pair<Version, Version>> supportHistory;
		protected String desc;
		protected String fontFace;
		protected boolean isHidden = false;
		protected boolean isSuppressed = false;
		
		public Selection(String id, String text, String name, String desc) {
			
			this.supportHistory = new ArrayList<Pair<Version, Version>>();
			this.id = id;
			this.text = text;
			this.name = name;
			// An empty name falls back to the selection text.
			if ( this.name.length() == 0 ) this.name = this.text;
			this.desc = desc;
		}
		
		public String getID() {

			return this.id;
		}

		public String getText() {

			return this.text;
		}

		public List<Pair<Version, Version>> getSupportHistory() {

			return this.supportHistory;
		}

		public void setSupportHistory(List<Pair<Version, Version>> supportHistory) {

			this.supportHistory = supportHistory;
		}

		public boolean isSupported(Version v) {

			if ( v == null ) return true;
			return v.isInRangeList(this.supportHistory);
		}

		public Pair<Version, Version> getUnsupportedInterval(Version v) {

			// Unlike isSupported, v must not be null here because it is dereferenced. A supported
			// version gives a pair of nulls; otherwise the interval comes from Version.getInterval
			// over the support history.
			return ( v.isInRangeList(this.supportHistory) ) ? new Pair<Version, Version>(null, null) : v.getInterval(this.supportHistory);
		}

		public String getName() {

			return this.name;
		}

		public void setName(String name) {

			this.name = name;
		}

		public String getDesc() {

			return this.desc;
		}

		public void setDesc(String desc) {

			this.desc = desc;
		}

		public String getFontFace() {

			return this.fontFace;
		}

		public void setFontFace(String fontFace) {

			this.fontFace = fontFace;
		}

		public boolean isHidden() {

			return this.isHidden;
		}
		
		public boolean isSuppressed() {
			
			return this.isSuppressed;
		}
		
		public void hide(boolean isHidden) {

			this.isHidden = isHidden;
		}
		
		public void suppress(boolean isSuppressed) {

			this.isSuppressed = isSuppressed;
		}

		public boolean isMutable() {

			// Unlike Option.isMutable, there is no gray flag to check.
			return !this.isSuppressed && !this.isHidden;
		}

		public interface Provider {

			List<Selection> getSelections();
		}
	}
}
