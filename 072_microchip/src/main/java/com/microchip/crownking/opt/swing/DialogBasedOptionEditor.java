package com.microchip.crownking.opt.swing;

import com.microchip.crownking.opt.Option;

import java.awt.Window;

/**
 * An editor that sets an option's value through a modal dialog: the option table shows it,
 * then takes the value if the user committed it.
 */
public interface DialogBasedOptionEditor
{
	/**
	 * A base folder relative to which chosen paths may be written; null for none.
	 */
	void setBaseDir(String baseDir);

	/**
	 * The folder a file chooser opens in; null leaves the choice to the chooser.
	 */
	void setInitialDir(String initialDir);

	/**
	 * Shows the dialog and returns when it is dismissed.
	 */
	void display();

	/**
	 * True when the user accepted the dialog, so getValue holds the new value.
	 */
	boolean commitChanges();

	/**
	 * Holds the chosen value only when commitChanges returned true; otherwise it may be whatever
	 * the editor started with.
	 */
	String getValue();

	/**
	 * Makes editors for a string option whose grammar names this factory class; the class needs a
	 * public no-argument constructor.
	 */
	public interface Factory
	{
		DialogBasedOptionEditor create(Window owner, Option option);
	}
}
