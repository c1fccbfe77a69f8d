/*
 * Broadcasts login, logout, enable, disable, hide and unhide calls to every registered
 * CallBackNotification, in registration order. Receivers are added through setNotificationReceiver
 * on the single instance from getCallBackInstance, and the first call to that method creates the
 * receiver list.
 */
package com.microchip.mplab.ipe.events;

import java.util.ArrayList;
import java.util.List;

public class CallBackNotifier {

    private static List<CallBackNotification> callBackObjs;
    private static CallBackNotifier inst = null;

    private CallBackNotifier() {
        callBackObjs = new ArrayList<CallBackNotification>();
    }

    /**
     * There is no duplicate check, so a receiver added twice is called twice per broadcast.
     */
    public void setNotificationReceiver(CallBackNotification obj) {
        callBackObjs.add(obj);
    }

    public void doLogout() {
        for (CallBackNotification cbn : callBackObjs) {
            cbn.logout();
        }
    }

    public void doLogin() {
        for (CallBackNotification cbn : callBackObjs) {
            cbn.login();
        }
    }

    /**
     * The type is passed through unchanged, and each receiver acts on it in its own way.
     */
    public void doEnable(NotificationType type) {
        for (CallBackNotification cbn : callBackObjs) {
            cbn.enable(type);
        }
    }

    public void doDisable(NotificationType type) {
        for (CallBackNotification cbn : callBackObjs) {
            cbn.disable(type);
        }
    }

    public void doHide() {
        for (CallBackNotification cbn : callBackObjs) {
            cbn.hide();
        }
    }

    public void doUnhide() {
        for (CallBackNotification cbn : callBackObjs) {
            cbn.unhide();
        }
    }

    /**
     * The instance is created lazily on the first call, and later calls return the same instance,
     * so every caller shares one receiver list.
     */
    public static CallBackNotifier getCallBackInstance() {
        if (inst == null) {
            inst = new CallBackNotifier();
            return inst;
        } else {
            return inst;
        }
    }

    public enum NotificationType {
        PM3_CONNECTION,
        TOOL_CONNECTION,
        AVR_SAM,
        NONE,
        CHIPERASE_DEVICEACTIONS,
        CHANGEMODE_TO_HOLDINRESET;
    }
}
