package com.microchip.mplab.nbide.SelfTest;

import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.MessageMediator.MessageMediator;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;

/**
 * SelfTester
 * This class manages the MPLAB IDE NBIDE self test routines when the tool has a self test interface enabled.
 * For the list of tools which currently support self test see: SelfTestOperations.
 */
public class SelfTester {

	protected SelfTestOperations Operations = null;
	MessageMediator MessageMed = null;

	/**
	 * Implements the action when the menu item is pressed.
	 */
	public SelfTester() {
		try {
			MessageMed = Lookup.getDefault().lookup(MessageMediator.class);

			SelfTestPanel Dlg = new SelfTestPanel();

			final DialogDescriptor[] descriptorPtr = new DialogDescriptor[1];
			final Dialog[] dialogPtr = new Dialog[1];

			ActionListener ButtonListener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ev) {
					try {
						// The listener runs for both buttons, so the chosen value decides whether
						// a test starts.
						if(descriptorPtr[0].getValue() == DialogDescriptor.OK_OPTION) {
							String Id = Dlg.SelectedTool();
							String Type = Dlg.SelectedToolType();
							Operations = new SelfTestOperations(Id, Type);
							// The test runs off the event thread so connecting to the tool does
							// not block the user interface.
							Runnable r = new SelfTestThread();
							Thread t = new Thread(r);
							t.start();
						} else if (descriptorPtr[0].getValue() == DialogDescriptor.CANCEL_OPTION) {
						}                    
					} catch (Exception Ex) {
						OutputMessage(Ex.getMessage());
					}
				}
			};

			DialogDescriptor descriptor = new DialogDescriptor(
				Dlg,
				"",
				true, 
				NotifyDescriptor.OK_CANCEL_OPTION,
				DialogDescriptor.OK_OPTION,
				DialogDescriptor.DEFAULT_ALIGN, 
				null,
				ButtonListener
			);
			Dialog d = DialogDisplayer.getDefault().createDialog(descriptor);
			d.pack();
			// The descriptor and dialog are stored in one-element arrays so the listener, created
			// before them, can read them.
			descriptorPtr[0] = descriptor;
			dialogPtr[0] = d;
			// The dialog is modal, so this call blocks until it is closed.
			d.setVisible(true);

		}	catch (Exception Ex) {
			OutputMessage(Ex.getMessage());
		}
	}

	/**
	 * Runs the self test operations in a separate thread.
	 */
	class SelfTestThread implements Runnable {
		public SelfTestThread() {
		}

		@Override
		public void run() {
			try {
				if (Operations != null) {
					Operations.Init();
					Operations.RunSelfTest();
					// Unload is skipped when Init or RunSelfTest throws, so the assembly stays
					// loaded after a failure.
					Operations.Unload();
				}
			} catch (Exception Ex) {
				OutputMessage(Ex.getMessage());
			}
		}
	}

	/**
	 * Sends a message to the IDE message mediator.
	 * @param message Holds a message string to display
	 */
	protected final void OutputMessage(String message) {
		String Title = ResourceBundle.getBundle("com.microchip.mplab.nbide.SelfTest.Bundle").getString("WINDOW_TITLE");
		if (MessageMed != null && Title != null) {
			// The first message differs from the others only by its extra true flag and carries no
			// text.
			MessageMed.handleMessage(new Message("", Title, Color.RED, false, false, true), 5);
			if (message != null && !message.isEmpty()) {
				MessageMed.handleMessage(new Message("", Title, Color.RED, false, false), 5);
				try {
					// The short pause separates the blank line from the message text in the
					// output.
					Thread.sleep(100);
				} catch (InterruptedException ex) {
					Exceptions.printStackTrace(ex);
				}
				MessageMed.handleMessage(new Message(message, Title, Color.RED, false, false), 5);
			}
		}
	}

}
