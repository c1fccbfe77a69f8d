/*
 * Adapts the controller's MessageOutput calls onto an RIMessagesInterface, sending error text and
 * normal text to separate outputs and passing raw progress text straight through.
 */
package com.microchip.mplab.mdbcore.pa;

import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.pa.controller.MessageOutput;

/**
 *
 * Forwards PA controller messages to the RI message output
 */
public class MessageOutputProvider implements MessageOutput {
    RIMessagesInterface msgs;

    public MessageOutputProvider(RIMessagesInterface riMsgs) {
        msgs = riMsgs;
    }

    @Override
    public void displayMessage(String message, boolean error) {
        // The error flag alone picks the error or the normal channel; false is passed as the
        // second argument either way.
        if (error)
            msgs.OutputErrorMessage(message, false);
        else
            msgs.OutputMessage(message, false);
    }

    @Override
    public void displayMessageDirect(String message) {
        msgs.OutputMessageDirect(message);
    }
}
