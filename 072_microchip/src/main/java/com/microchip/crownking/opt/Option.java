/*
 * Forms the shared base for all options: an id, a display name, a group, a version support
 * history, and hidden, grayed and suppressed flags, each with a reset copy. Subclasses supply
 * emit, load, store and the two resets, and the resets shown call reset() first to restore the
 * flags and then restore their own value. The typed getters and assign methods here only print an
 * error and return null or nothing, so a subclass overrides just the kinds it accepts. Modifier
 * and its subclasses act on another option of an OptionBook by id when fired.
 */
package com.microchip.crownking.opt;

import com.microchip.crownking.Pair;
import com.microchip.crownking.Stream;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public abstract class Option {

	protected String id;

	/**
	 * Starts as "ungrouped", and GroupAssigner selects options by comparing this ID.
	 */
	protected String groupID;

	protected String name;
	/**
	 * Holds the version ranges in which the option is supported; isSupported checks a version
	 * against them.
	 */
	protected List<Pair<Version, Version>> supportHistory;
	protected String desc;
	protected String fontFace;

	protected boolean isHidden = false;
	protected boolean isGrayed = false;
	protected boolean isSuppressed = false;

	/**
	 * These are the values the live flags return to when reset() runs, set through hideReset,
	 * grayReset and suppressReset.
	 */
	protected boolean isHiddenReset = false;
	protected boolean isGrayedReset = false;
	protected boolean isSuppressedReset = false;

	/**
	 * isOverriding counts only while isOverridable is true.
	 */
	protected boolean isOverridable = true;
	protected boolean isOverriding = false;

	public Option(String id, String name, String desc) {

		this.supportHistory = new ArrayList<Pair<Version, Version>>();
		this.id = id;
		this.groupID = "ungrouped";
		this.name = name;
		// An empty name falls back to the id.
		if ( this.name.length() == 0 ) this.name = this.id;
		this.desc = desc;
	}

	@Override
	public abstract String toString();

	public String getID() {

		return this.id;
	}

	public String getGroupID() {

		return this.groupID;
	}

	public void setGroupID(String groupID) {

		this.groupID = groupID;
	}

	public List<Pair<Version, Version>> getSupportHistory() {

		return this.supportHistory;
	}

	public void setSupportHistory(List<Pair<Version, Version>> supportHistory) {

		this.supportHistory = supportHistory;
	}

	// deprecated: version support is held in supportHistory
	@Deprecated
	public Version getFromVersion() {

		return null;
	}

	@Deprecated
	public Version getToVersion() {

		return null;
	}

	@Deprecated
	public void setFromVersion(Version fromVersion) {

		//intentional non-effective stub
	}

	@Deprecated
	public void setToVersion(Version toVersion) {

		//intentional non-effective stub
	}

	@Deprecated
	public boolean notSupportedYet(Version v) {

		return false;
	}

	@Deprecated
	public boolean noLongerSupported(Version v) {

		return false;
	}

	public boolean isSupported(Version v) {

		// A null version means no version filtering, so the option counts as supported.
		if ( v == null ) return true;
		return v.isInRangeList(this.supportHistory);
	}
	
	public Pair<Version, Version> getUnsupportedInterval(Version v) {

		// v must not be null here, unlike in isSupported. A supported version gives a pair of
		// nulls; otherwise the range comes from Version.getInterval.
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

	public boolean isGrayed() {

		return this.isGrayed;
	}

	public boolean isSuppressed() {

		return this.isSuppressed;
	}

	public void hide(boolean isHidden) {

		this.isHidden = isHidden;
	}

	public void gray(boolean isGrayed) {

		this.isGrayed = isGrayed;
	}

	public void suppress(boolean isSuppressed) {

		this.isSuppressed = isSuppressed;
	}

	public void hideReset(boolean isHiddenReset) {

		this.isHiddenReset = isHiddenReset;
	}

	public void grayReset(boolean isGrayedReset) {

		this.isGrayedReset = isGrayedReset;
	}

	public void suppressReset(boolean isSuppressedReset) {

		this.isSuppressedReset = isSuppressedReset;
	}

	public boolean isMutable() {

		// The option is mutable only when none of the three flags is set.
		return !this.isSuppressed && !this.isGrayed && !this.isHidden;
	}

	/**
	 * Restores only the three flags; values are left to the subclass resets that call this.
	 */
	protected void reset() {

		this.isHidden = this.isHiddenReset;
		this.isGrayed = this.isGrayedReset;
		this.isSuppressed = this.isSuppressedReset;
	}

	public abstract void hardReset();

	public abstract void softReset();

	public abstract String emit();

	public String emit(Version v) {

		// A version outside the support history emits nothing; otherwise the version-free emit
		// decides.
		if ( !this.isSupported(v) ) {
			return "";
		}
		return emit();
	}

	public abstract void load(String value);

	public abstract Pair<String, String> store();

	public Boolean getValueAsBoolean() {

		// This is the default for options without a boolean value: it reports to Stream.err and
		// returns null, so callers must handle null.
		Stream.err.println("Can't get a boolean from option '" + this.id + "'.");

		return null;
	}

	public String getValueAsString() {

		Stream.err.println("Can't get a string from option '" + this.id + "'.");

		return null;
	}

	public List<String> getValueAsStringList() {

		Stream.err.println("Can't get a string list from option '" + this.id + "'.");

		return null;
	}

	public void assign(boolean value) {

		Stream.err.println("Can't assign a boolean to option '" + this.id + "'.");
	}

	public void assign(int value) {

		Stream.err.println("Can't assign an int to option'" + this.id + "'.");
	}

	public void assign(String value) {

		Stream.err.println("Can't assign a string to option '" + this.id + "'.");
	}

	public boolean hasModifiers() {

		return false;
	}

	/**
	 * Does nothing by default; options with modifiers override it.
	 */
	public void fireModifiers() {

	}

	public void addOption(Option option) {

		Stream.err.println("Can't add sub-options to option '" + this.id + "'.");
	}

	public boolean isOverridable() {

		return this.isOverridable;
	}

	public void setOverridable(boolean isOverridable) {

		this.isOverridable = isOverridable;
	}

	public boolean isOverriding() {

		// Reads as false while the option is not overridable, even if isOverriding was set
		// earlier. The stored flag shows again once overridable is set back to true.
		return ( !this.isOverridable ) ? false : this.isOverriding;
	}

	public void setOverriding(boolean isOverriding) {

		// Requests are dropped while the option is not overridable, so the stored flag keeps its
		// earlier value.
		if ( !this.isOverridable ) {
			return;
		}
		this.isOverriding = isOverriding;
	}

	/**
	 * A deferred action on the option named by idref in book. The no-argument constructor leaves
	 * both null, so setOptionBook and setTarget must be called before modify.
	 */
	public static abstract class Modifier {
		protected OptionBook book;
		protected String idref;
		/**
		 * None of Grayer, Suppressor or ModifierTrigger reads this field.
		 */
		protected Properties runtimeProps;

		public Modifier() {

			this.book = null;
			this.idref = null;
			this.runtimeProps = null;
		}
		
		public void setOptionBook(OptionBook book) {

			this.book = book;
		}

		public void setTarget(String idref) {

			this.idref = idref;
		}

		public void setRuntimeProperties(Properties runtimeProps) {

			this.runtimeProps = runtimeProps;
		}

		/**
		 * Leaves runtimeProps at its null default.
		 */
		public Modifier(OptionBook book, String idref) {

			this.book = book;
			this.idref = idref;
		}

		public abstract void modify();
	}


	public static class Grayer extends Modifier {

		protected boolean isGray;

		public Grayer() {
			
			super();
		}

		public void setState(boolean isGray) {

			this.isGray = isGray;
		}

		public Grayer(OptionBook book, String idref, boolean isGray) {

			super(book, idref);

			this.isGray = isGray;
		}

		public void modify() {

			book.grayOption(this.idref, this.isGray);
		}
	}


	public static class Suppressor extends Modifier {

		protected boolean isSuppressed;

		public Suppressor() {
			
			super();
		}


		public void setState(boolean isSuppressed) {

			this.isSuppressed = isSuppressed;
		}

		public Suppressor(OptionBook book, String idref, boolean isSuppressed) {

			super(book, idref);

			this.isSuppressed = isSuppressed;
		}

		public void modify() {

			book.suppressOption(this.idref, this.isSuppressed);
		}
	}


	public static class ModifierTrigger extends Modifier {

		public ModifierTrigger() {

			super();
		}


		public ModifierTrigger(OptionBook book, String idref) {

			super(book, idref);
		}

		public void modify() {

			// Fires the target option's modifiers through the book, so a change to one option can
			// chain into the modifiers of another.
			this.book.fireOptionModifiers(this.idref);
		}
	}


	public interface Provider {

		void setRuntimeProperties(Properties runtimeProperties);

		List<Option> getOptions();
	}


	/**
	 * validate returns whether the text is valid together with a reason, which ExprOptionValidator
	 * leaves empty when the text is valid; isValid gives just the verdict.
	 */
	public interface Validator {

		void setRuntimeProperties(Properties runtimeProperties);

		void setOptionValueMap(OptionValueMap optionValueMap);

		boolean isValid(String value);

		Pair<Boolean, String> validate(String value);
	}
}
