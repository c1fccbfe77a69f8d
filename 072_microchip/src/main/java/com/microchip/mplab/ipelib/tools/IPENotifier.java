/*
 * Broadcasts tool lists, message strings, message objects and memory changes to registered
 * observers through one shared instance from getIPENotifierController. Each setter tags the reused
 * NotifyData with an Operation, fills that operation's field, then notifies; observers should read
 * only the field matching m_eOperation.
 */
package com.microchip.mplab.ipelib.tools;

import com.microchip.mplab.mdbcore.MessageMediator.Message;

import java.util.ArrayList;
import java.util.Observable;

/**
 * Class for notifying objects about particular action
 *
 */

public class IPENotifier extends Observable {

    private static IPENotifier singleton = null;
    /**
     * Reused for every notification, so fields set by earlier calls stay set, and observers
     * receive the same object each time.
     */
    private NotifyData notifyData = new NotifyData();

    public enum Operation {
        ID_MSG_NOTIFY,
        ID_TOOL_NOTIFY,
        ID_MSG_OBJECT,
        MEMORY_NOTIFY
    }

    public boolean setToolList(ArrayList toolsList) {
        notifyData.m_eOperation = Operation.ID_TOOL_NOTIFY;
        notifyData.toolArrayList = toolsList;
        // Observable skips notifyObservers unless the changed flag is set, and it clears the flag
        // after notifying.
        setChanged();
        notifyObservers(notifyData);
        return true;
    }

    public void setMessageNotification(String msg) {
        notifyData.m_eOperation = Operation.ID_MSG_NOTIFY;
        notifyData.msgNotification = msg;
        setChanged();
        notifyObservers(notifyData);
    }

    public void setMemoryChangedNotification() {
        notifyData.m_eOperation = Operation.MEMORY_NOTIFY;
        notifyData.MemoryChange = true;
        setChanged();
        notifyObservers(notifyData);
    }

    public void SetMessageObjectNotify(Message objMessage, int ActionID) {
        notifyData.m_eOperation = Operation.ID_MSG_OBJECT;
        notifyData.objMessage = objMessage;
        notifyData.ActionID = ActionID;
        setChanged();
        notifyObservers(notifyData);
    }

    IPENotifier() {
    }

    public static IPENotifier getIPENotifierController() {
        if (singleton == null) {
            singleton = new IPENotifier();
        }
        return singleton;
    }
}
