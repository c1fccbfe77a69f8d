package com.microchip.mplab.nbide.SelfTest;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;

/**
 * SelfTestAction
 * This is the main action class SelfTest. It is called when the menu item calling this utility is pressed.
 */
@ActionID(category = "Tools", id = "com.microchip.mplab.nbide.SelfTest.SelfTestAction")
@ActionRegistration(displayName = "#CTL_SelfTestMenu", lazy = false)
@ActionReference(path = "Menu/Tools")
public class SelfTestAction extends CallableSystemAction {
	/**
	 * Called when the menu item is pressed
	 */
	@Override
	public void performAction() {
		// The self test dialog is built and shown from the constructor, so creating the object is
		// enough and the instance is not kept.
		new SelfTester();
	}

	/**
	 * Gets the menu item name
	 * @return Returns a menu item name as string
	 */
	@Override
	public String getName() {
		return NbBundle.getMessage(SelfTestAction.class, "CTL_SelfTestMenu");
	}

	/**
	 * Return the help context identifier for the action.
	 * @return Returns the action's help context
	 */
	@Override
	public HelpCtx getHelpCtx() {
		return HelpCtx.DEFAULT_HELP;
	}

	@Override
	public boolean asynchronous() {
		// Returning false runs performAction on the calling thread, where the modal dialog is
		// shown.
		return false;
	}
}
