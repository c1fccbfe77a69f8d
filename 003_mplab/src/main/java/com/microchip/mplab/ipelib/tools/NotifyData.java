/*
 * Plain holder of the payload that IPENotifier fills and sends. m_eOperation tells which of the
 * other public fields the current event set.
 */
package com.microchip.mplab.ipelib.tools;

import com.microchip.mplab.mdbcore.MessageMediator.Message;

import java.util.ArrayList;

public class NotifyData
{
        public ArrayList toolArrayList;
        public String msgNotification;
        public Message objMessage;
        public IPENotifier.Operation m_eOperation;
        public boolean MemoryChange;
        public String disconnectedTool;
        public int ActionID;
        
}
