package com.microchip.mplab.mdb.debugcommands;

import com.microchip.mplab.mdb.debugapi.CommandInterpreter;
import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.MessageMediator.MessageMediatorListener;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.openide.util.lookup.ServiceProvider;

/**
 * <p>Title: MessageMediatorCMDListener</p>
 *
 * <p>Description: Message handler for console application</p>
 *
 */
@ServiceProvider(service = MessageMediatorListener.class, position = 50)
public class MessageMediatorCMDListener implements MessageMediatorListener {

    public MessageMediatorCMDListener() {
        System.out.println("");
    }

    public int handleMessage(Message message, int ActionID) {
        // Return codes: 0 yes, 1 no, 2 cancel.
        int RetVal = 0; // pressed button is "yes" by default
        // Outside an mdb session (no interpreter) the message is left to the next listener, the
        // programmer's; with messages disabled every question is answered yes without output.
        if (CommandInterpreter.getCommandInterpreter() == null) {
            return -1;
        }
        if (DisableErrorMsg()) {
            return RetVal;
        }
        String DisplayMessage = message.getMessageString();
        int DialogType = message.getDialogBoxType();
        // The dialog type only chooses the hint appended to the prompt; the action ID decides
        // whether input is read.
        switch (DialogType) {  // check standard question message types for 'cancel' buttons
            // dialog types with yes/no/cancel buttons
            case 3:
            case 4:
            case 10:
            case 11:
            case 17:
            case 18:
            case 24:
            case 25:
            case 31:
            case 32:
                DisplayMessage += " [yes/no/cancel] ";
                break;
            // dialog types with yes/no buttons
            case 5:
            case 6:
            case 12:
            case 13:
            case 19:
            case 20:
            case 26:
            case 27:
            case 33:
            case 34:
                DisplayMessage += " [yes/no] ";
                break;
            default:
                break;
        }
        // these actions ask the user for an answer on the console
        switch (ActionID) {
            case 12:
            case 13:
            case 14:
                {
                    System.out.println(DisplayMessage);

                    System.out.print("\n>");

                    // The answer is read from standard input a byte at a time up to its end of line,
                    // unbuffered like the command prompt's reader, so the lines after it (typed
                    // ahead or piped) stay for the prompt. At the end of input the answer is empty.
                    StringBuilder line = new StringBuilder();
                    try {
                        InputStream in = new FileInputStream(FileDescriptor.in);
                        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
                            if (c != '\r') {
                                line.append((char) c);
                            }
                        }
                    } catch (IOException e) {
                        // what was read so far is the answer
                    }

                    // Any answer other than n/no or c/cancel, ignoring case, counts as yes.
                    String input = line.toString();
                    if (input.compareToIgnoreCase("n") == 0 || (input.compareToIgnoreCase("no") == 0)) {
                        RetVal = 1;
                    }
                    if (input.compareToIgnoreCase("c") == 0 || (input.compareToIgnoreCase("cancel") == 0)) {
                    RetVal = 2;
                    }
                }
                break;
            default:
                // Other actions only print the message, with no newline, and return yes.
                System.out.print(DisplayMessage);
        }

        return RetVal;
    }

    protected boolean DisableErrorMsg() {
        // Treated as disabled until a command interpreter exists.
        boolean ret = true; // disabled by default
        CommandInterpreter cmder = CommandInterpreter.getCommandInterpreter();
        if (cmder != null) {
            ret = cmder.DisableErrorMsg();
        }
        return ret;
    }
}
