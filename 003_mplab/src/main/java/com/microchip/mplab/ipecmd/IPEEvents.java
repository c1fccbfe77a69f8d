/*
 * Turns engine notifications and mediator messages into console output through
 * SharedData.IPEPrint. addObserver must run before notifications can arrive; IPECMD's
 * initApplication calls it once at startup. Notify messages are reworded for the JTAG-board and
 * preserve-range cases, and a power-toggle request starts a timed wait. Mediator messages are
 * rebranded and stripped of project-property sentences. They are then dropped if they start with a
 * listed prefix or arrive while the message type has switched output off.
 */
package com.microchip.mplab.ipecmd;

import com.microchip.mplab.ipecmd.common.SharedData;
import com.microchip.mplab.ipelib.tools.IPENotifier;
import com.microchip.mplab.ipelib.tools.NotifyData;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.MessageMediator.MessageMediatorListener;

import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;

public class IPEEvents implements Observer, MessageMediatorListener {

    public IPENotifier imp;
    private SharedData sharedData;
    /**
     * Kept across handleMessage calls and starts on: message type 12 turns printing off and type 5
     * turns it back on.
     */
    private boolean isOutputWindow = true;
    /**
     * Milliseconds slept per countdown step; ten steps plus one final sleep make the wait 11000
     * ms.
     */
    private int timerUserPowerToggle = 1000;
    private int counterUserPowerToggle = 10;

    public IPEEvents() {
        imp = null;
        sharedData = SharedData.getSingletonObject();
    }

    public void addObserver() {
        imp = IPENotifier.getIPENotifierController();
        imp.addObserver(this);
    }

    /**
     * Assumes the notifier always passes a NotifyData; any other argument makes the cast throw
     * ClassCastException.
     */
    public void update(Observable o, Object arg) {
        String msg;
        NotifyData msgData = (NotifyData) arg;
        if (msgData.m_eOperation == IPENotifier.Operation.ID_MSG_NOTIFY) {
            msg = msgData.msgNotification;
            if (msg.contains("The JTAG board appears to be inserted into the REAL ICE")) {
                msg = "The JTAG board appears to be inserted into the REAL ICE. If you wish to use it, please use the -OJ argument.";
                // The flag is stored in the shared singleton, so it outlives this message.
                sharedData.setJtagArgNotUsedFlag(true);
            }
            if (msg.contains("preserve memory ranges")) {
                String warningKey = "IPECMD.PRESERVE_MEM_RANGE_WONT_BE_PROGRAMMED";
                String[] msgArray = msg.split(" ");
                String preserveMemRanges = sharedData.getCoreParameters().getProperty("programoptions.preserveprogram.ranges", "0-0");
                // The message's 26th space-separated word goes into the bundle's warning text
                // beside the configured preserve ranges, which default to "0-0". A message with
                // fewer than 26 words makes msgArray[25] throw.
                msg = String.format(sharedData.getStringFromBundle(warningKey), preserveMemRanges, msgArray[25]);
            }
            sharedData.IPEPrint(msg);

            if (msg.contains("Please toggle the power on the target device")) {
                try {
                    // Count the seconds while the user toggles the target power
                    for (int i = 1; i <= counterUserPowerToggle; i++) {
                        // Two backspaces before each number let the count redraw in place on
                        // consoles that honour backspace. An interruption is logged and ends the
                        // wait early.
                        System.out.print("\b\b");
                        System.out.print(i);
                        Thread.sleep(timerUserPowerToggle);
                    }
                    sharedData.IPEPrint("\n");
                    Thread.sleep(timerUserPowerToggle);

                } catch (InterruptedException e) {
                    MPLABLogger.mplog.log(Level.INFO, e.toString());
                }
            }

        } else if (msgData.m_eOperation == IPENotifier.Operation.ID_TOOL_NOTIFY) {

        }
    }

    private enum OutputType {

        Message, Error, Color, ErrorLink
    }

    /**
     * Returns 1 for an invalid device ID or a programmer-to-go notice, which skip the type and
     * filter checks; every other message returns 0.
     */
    public int handleMessage(Message message, int type) {
        String messageString;
        String msgs = "";
        String[] msgsSplited;

        messageString = message.getMessageString();
        if (message.getClearOutputWindow()) {
        }
        // Trace: "Use MPLAB IDE. Check project properties. Done" becomes "Use MPLAB IPE.\nCheck
        // project properties.\nDone". Splitting on ".\n" and blanking the middle piece gives "Use
        // MPLAB IPE.\n.\nDone.\n", so a dropped sentence leaves a lone "." line.
        if (messageString.contains("IDE")) {
            msgs = messageString.replace("MPLAB IDE", "MPLAB IPE");
            msgs = msgs.replace("wold", "would");
            msgs = msgs.replace(". ", ".\n");
            msgsSplited = msgs.split("\\.\n");
            // Drop sentences that refer to project properties
            for (int i = 0; i < msgsSplited.length; i++) {
                if (msgsSplited[i].contains("project properties")) {
                    msgsSplited[i] = "";
                }
            }
            msgs = "";
            for (int i = 0; i < msgsSplited.length; i++) {
                msgs = msgs.concat(msgsSplited[i] + ".\n");
            }
            messageString = msgs;
        }
        // An invalid-ID message is printed unless it asks whether to continue; either way the
        // caller gets 1.
        if (messageString.contains("Invalid Device ID")) {
            if (!messageString.contains("Would you like to continue?")) {
                sharedData.IPEPrint(messageString);
            }
            return 1;
        }
        if (messageString.contains("MPLAB PM3 Card file not found.")) {
            messageString = messageString.replace("MPLAB PM3 Card file not found.", "");
        }
        if (messageString.contains("PICkit 3 is in Programmer-to-go mode.")) {
            return 1;
        }

        // The type is applied before the check below, so a type-12 message is itself hidden and a
        // type-5 message is shown.
        checkForsetAction(type);
        if (isOutputWindow && !isFilterRequired(messageString)) {
            sharedData.IPEPrint(messageString);
        }
        return 0;
    }

    /**
     * Only types 4, 5 and 12 have an effect: 5 and 12 switch output on and off, and 4 makes the
     * result true.
     */
    private boolean checkForsetAction(Integer newSetting) {
        boolean isError = false;

        switch (newSetting.intValue()) {
            case 4:
                isError = true;
                break;

            case 0:
                break;

            case 5:
                isOutputWindow = true;
                break;

            case 10:
                break;

            case 1:
                break;

            case 11:
                break;

            case 3:
                break;

            case 7:
                break;

            case 6:
                break;

            case 2:
                break;

            case 9:
                break;

            case 8:
                break;

            case 12:
                isOutputWindow = false;
                break;

        }
        return isError;
    }

    /**
     * Prefixes of progress and version lines that handleMessage keeps off the console.
     */
    private String[] outputMsgForFilter={"PM3 Versions Details",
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

    /**
     * Trims the message and reports whether it starts with any listed prefix; for example "
     * Verifying..." matches "Verifying".
     */
    public boolean isFilterRequired(String msgs) {
        boolean isFilter = false;

        for (int i = 0; i < outputMsgForFilter.length; i++) {
            msgs = msgs.trim();
            if (msgs.startsWith(outputMsgForFilter[i])) {
                isFilter = true;
                break;
            }
        }
        return isFilter;
    }
}
