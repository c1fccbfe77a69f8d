/*
 * Posts notifications through the default NotificationDisplayer, each with a blue information
 * icon; clicking a notification opens an information dialog showing its action text. A static map
 * remembers the latest notification posted under each caller-chosen key, and showNotification
 * updates it while holding the map's lock. With the clear flag set, an earlier notification under
 * the same key is removed from display before the new one is posted.
 */
package com.microchip.mplab.ipe.common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.ImageIcon;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.awt.Notification;
import org.openide.awt.NotificationDisplayer;
import org.openide.util.ImageUtilities;

public final class StatusBarMessage {

    /**
     * Maps each key to the most recent notification posted under it; package-visible and static.
     */
    static final ConcurrentHashMap<String, Notification> postedNotifications = new ConcurrentHashMap<>();
    private final static String INFOICON = "com/microchip/mplab/ipe/resources/exclaim-blue.png";

    public static Notification NotificationDisplayerWarn(String title, String text, final String actionText, final boolean clear) {
        // The second argument false requests the icon without a localized variant lookup.
        ImageIcon infoIcon = ImageUtilities.loadImageIcon(INFOICON, false);
       
            Notification n = NotificationDisplayer.getDefault().notify(title, infoIcon, text,
                    new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent ev) {
                            // The action text is shown as the message of an information dialog,
                            // not as the notification's own text.
                            DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(actionText, NotifyDescriptor.INFORMATION_MESSAGE));
                        }
                    });
            return n;
    }

    private static class LazyHolder {
        /**
         * Holder idiom: the JVM initialises this class, and thus the instance, once, on the first
         * getDefault call.
         */
        private static final StatusBarMessage INSTANCE = new StatusBarMessage();
    }

    public static StatusBarMessage getDefault() {
        return LazyHolder.INSTANCE;
    }

    public static void showNotification(String key, String title, String message, String actionText,
            boolean clear) {

        // Locking the map makes the lookup, removal and insertion one step relative to other
        // callers of this method.
        synchronized (postedNotifications) {
            if ((postedNotifications != null) && postedNotifications.containsKey(key)) {

                if (clear) {
                    // Replacing with clear: the old notification is removed from display before
                    // the new one is posted.
                    Notification n = postedNotifications.remove(key);
                    n.clear();
                    postedNotifications.put(key, StatusBarMessage.NotificationDisplayerWarn(title, message, actionText, false));
                } else {
                    // Without clear the earlier notification is not cleared by this code; the map
                    // now references only the new one.
                    postedNotifications.put(key, StatusBarMessage.NotificationDisplayerWarn(title, message, actionText, false));
                }
            } else {
                postedNotifications.put(key, StatusBarMessage.NotificationDisplayerWarn(title, message, actionText, false));
            }
        }
    }
}
