/*
 * Carries one notification's payload; m_eOperation says which other field is current, since the
 * notifier reuses a single instance.
 */
package com.microchip.mplab.ipelib.tools;

import com.microchip.mplab.mdbcore.MessageMediator.Message;

import java.util.ArrayList;

/**
 * Class holding notify data for all observers
 *
 */

public class NotifyData {

    public IPENotifier.Operation m_eOperation;
    public ArrayList toolArrayList;
    public String msgNotification;
    public boolean MemoryChange;
    public Message objMessage;
    public int ActionID;
}
