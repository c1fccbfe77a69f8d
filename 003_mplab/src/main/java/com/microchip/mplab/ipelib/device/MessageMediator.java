/*
 * Receives messages from the debugger core as a registered listener and routes them by UI mode. In
 * GUI mode, a message is handed to the IPE notifier and the call blocks until a user response is
 * recorded in SharedData. In command-line mode, the text is reworded, and some messages end the
 * process or return a fixed code. The rest are shown through the notifier unless an action code
 * turned output off or the text starts with a filtered prefix.
 */
package com.microchip.mplab.ipelib.device;

import com.microchip.mplab.ipelib.common.SharedData;
import com.microchip.mplab.ipelib.tools.IPENotifier;
import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.MessageMediator.MessageMediatorListener;
import org.openide.util.lookup.ServiceProvider;

/**
 * Position 100 orders this listener among the other MessageMediatorListener services found by
 * lookup.
 */
@ServiceProvider(service = MessageMediatorListener.class, position = 100)
public class MessageMediator implements MessageMediatorListener {

   /**
    * Set by action codes in checkForsetAction, and the setting is kept across calls.
    */
   private boolean isOutputWindow = true;
   private IPENotifier ipeNotify = null;
   private SharedData sharedData;

   private enum OutputType {
      Message, Error, Color, ErrorLink
   }

   /*
    * ctor
    */
   public MessageMediator() {
      ipeNotify = IPENotifier.getIPENotifierController();
      System.out.println("");
   }



	public int handleMessage(Message msg, int action) {
		sharedData = SharedData.getSingletonObject();
		if (sharedData.getUIMode() == true) // GUI
		{
			// The GUI takes the messages of its own tool operations; others (the IDE's, in a host
			// that runs both) go on to the next listener.
			if (!ToolsLookup.isOperationRunning()) {
				return -1;
			}
			ipeNotify.SetMessageObjectNotify(msg, action);
			// Spins without sleeping until the response flag is set elsewhere. The flag is then
			// cleared so that the next message waits again, and the stored code is returned to the
			// caller.
			while (sharedData.getUserResponseFlag() == false) {
				// this loop is for assitant wait
			}
			sharedData.setUserResponseFlag(false);
			return sharedData.getUserResponseCode();
		}

		String messag = msg.getMessageString();
		if (msg.getClearOutputWindow())
		{
		}
		// Messages naming the IDE are reworded for the IPE. Each ". " becomes a line break,
		// sentences mentioning project properties are emptied, and every piece is re-joined with
		// ".\n", so an emptied sentence still leaves a bare ".\n".
		if (messag.contains("IDE")) {
			messag = messag.replace("MPLAB IDE", "MPLAB IPE");
			messag = messag.replace("wold", "would");
			messag = messag.replace(". ", ".\n");
			String[] sortedMsgList = messag.split(".\n");
			// Drop lines that refer to project properties
			for (int i = 0; i < sortedMsgList.length; i++) {
				if (sortedMsgList[i].contains("project properties")) {
					sortedMsgList[i] = "";
				}
			}
			messag = "";
			for (int i = 0; i < sortedMsgList.length; i++) {
				messag = messag.concat(sortedMsgList[i] + ".\n");
			}
		}

		if (sharedData.getUIMode() == false && messag.contains("MPLAB PM3 Card file not found.")) {
			messag = messag.replace("MPLAB PM3 Card file not found.", "");
		}

		if (sharedData.getUIMode() == false && messag.contains("Please toggle the power on the target device")) {
			ipeNotify.setMessageNotification(messag);
		}

		// A bad device ID ends the process with status 1, and a protected-device or DAL message
		// ends it with status 0 after the text is shown.
		if (sharedData.getUIMode() == false && messag.contains("Invalid Device ID. Please check your connections to the Target Device")) {
			System.out.print("IPE:"+messag);
			System.out.print("IPE:Operation Failed");
			System.exit(1);
		}

		// Handle Programmer to go
		if (sharedData.getUIMode() == false && messag.contains("PICkit 3 is in Programmer-to-go mode.")) {
			// Returns 1 without showing the message.
			return 1;
		}

		if (sharedData.getUIMode() == false && (messag.contains("Device is protected") || messag.contains("DAL is now"))) {
			ipeNotify.setMessageNotification(messag);
			System.exit(0);
		}

		// do we ever want any of these messages output?
		checkForsetAction(action);
		if (isOutputWindow && !isFilterRequired(messag)) {
			ipeNotify.setMessageNotification(messag);
		}
		return 0;
	}

  /**
   * Action 5 turns output on and 12 turns it off. Action 4 only sets the return value, and other
   * codes change nothing.
   */
  private boolean checkForsetAction(Integer action) {
    boolean retVal = false;
    switch (action) {
    case 4:
         retVal = true;
      break;
    case 5:
      isOutputWindow = true;
      break;
    case 12:
      isOutputWindow = false;
      break;
    default: break;
    }
    return retVal;
  }
  /**
   * The message is trimmed and matched with startsWith, so "  Reading completed" is filtered, but
   * text that holds a prefix later in the string is not.
   */
  public boolean isFilterRequired(String msg) {
    boolean isFilterRequired = false;
    String[] filters = {"PM3 Versions Details",
			"MPLAB OS Suite Version",
			"BIOS Version",
			"OS Version",
			"Power Monitor Version",
			"CPLD Version",
			"FPGA Version",
			"ICSP Monitor Version",
			"USB Version",
			"Database Version",
			"Verifying",
			"Verify completed",
			"Programming target",
			"Programming completed",
			"Reading",
			"Reading completed"
    };

    for (int i = 0; i < filters.length; i++) {
      msg = msg.trim();
      if(msg.startsWith(filters[i])) {
        isFilterRequired = true;
        break;
      }
    }
    return isFilterRequired;
  }
}
