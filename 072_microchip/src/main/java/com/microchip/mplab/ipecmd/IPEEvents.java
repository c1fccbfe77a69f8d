/*
 * Prints message notifications from the shared IPE notifier through SharedData.IPEPrint, so quiet
 * mode suppresses them too, and ignores tool notifications. addObserver must be called before any
 * event arrives, and update treats every argument as a NotifyData.
 */
package com.microchip.mplab.ipecmd;

import com.microchip.mplab.ipecmd.common.SharedData;
import com.microchip.mplab.ipelib.tools.IPENotifier;
import com.microchip.mplab.ipelib.tools.NotifyData;

import java.util.Observable;
import java.util.Observer;

public class IPEEvents implements Observer {

    public IPENotifier imp = null;
    private SharedData sharedData = SharedData.getSingletonObject();

    IPEEvents() {

    }

    /**
     * Takes the notifier controller and registers this instance with it, so update starts
     * receiving notifications.
     */
    public void addObserver() {
        imp = IPENotifier.getIPENotifierController();
        imp.addObserver(this);
    }

    @Override
    public void update(Observable arg0, Object arg1) {
        NotifyData nData = (NotifyData) arg1;

        if (nData.m_eOperation == IPENotifier.Operation.ID_MSG_NOTIFY) {
            sharedData.IPEPrint(nData.msgNotification);
        } else if (nData.m_eOperation == IPENotifier.Operation.ID_TOOL_NOTIFY) {
            // Tool notifications are ignored
        }

    }
}
