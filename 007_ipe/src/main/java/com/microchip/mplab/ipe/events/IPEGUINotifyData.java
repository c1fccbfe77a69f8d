package com.microchip.mplab.ipe.events;

import com.microchip.mplab.ipelib.tools.IPENotifier;
import com.microchip.mplab.mdbcore.MessageMediator.Message;

import java.util.ArrayList;

/**
 * Public field container; UINotifier reuses one instance, so observers holding it see it change on
 * the next notification.
 */
public class IPEGUINotifyData {

    /**
     * Operation Type *
     */
    public IPENotifier.Operation m_eOperation;

    /**
     * Holds the list of attached tools *
     */
    public ArrayList toolArrayList;

    /**
     * message to be displayed by notifying the client (GUI) *
     */
    public String msgNotification;

    /**
     * Message object, which holds all the message related data *
     */
    public Message objMessage;

    /**
     * Action to be done by the client based on the event received *
     */
    public int ActionID;

    /**
     * Flag to indicate whether memory state changed or not *
     */
    public boolean MemoryChange;

    /**
     * This is never set in these files.
     */
    public String disconnectedTool;

}
