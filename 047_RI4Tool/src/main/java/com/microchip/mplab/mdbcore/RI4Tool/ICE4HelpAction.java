/*
 * When an action fires, opens the help topic named by helpCtx's ID and shows an information dialog
 * with that ID if the help cannot be shown.
 */
package com.microchip.mplab.mdbcore.RI4Tool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import org.openide.util.HelpCtx;

public final class ICE4HelpAction implements ActionListener {

	HelpCtx helpCtx = new HelpCtx("MPLAB_ICE_4_USER_GUIDE");

	@Override
	public void actionPerformed(ActionEvent e) // implements ActionListener
	{
		// display() returns false on failure; the null parent centres the dialog on the screen.
		if (!helpCtx.display()) //try to display the help
		{
			String Message = String.format("Failed to open help for keyword: %s", helpCtx.getHelpID());
			JOptionPane.showMessageDialog(null, Message,
				"Tool Help Error",
				JOptionPane.INFORMATION_MESSAGE);
		}
	}

}
