/*
 * Keeps recently used device names as one colon-joined string under a single key in the
 * "UserPreferences" node of the NbPreferences root. setDevicesList writes that string, and
 * getDevicesList splits it back into names.
 */
package com.microchip.mplab.ipe.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import org.openide.util.NbPreferences;

public class UserPreferences implements Serializable {

    private ArrayList<String> devicesList = new ArrayList<String>();
    private Preferences userPreferences = NbPreferences.root().node("UserPreferences");
    private static final String DELIMITER = ":";
    private static final String LIST_OF_RECENTLY_USED_DEVICES = "listofrecentlyuseddevices";

    public UserPreferences() {
    }

    public void setDevicesList(ArrayList<String> devList) {
        StringBuilder devicesBList = new StringBuilder();
        // Each name is followed by ":", so ["A","B"] is stored as "A:B:", and an empty list stores
        // ""; the old value is replaced but not flushed.
        for (String dev : devList) {
            devicesBList.append(dev);
            devicesBList.append(DELIMITER);
        }

        userPreferences.put(LIST_OF_RECENTLY_USED_DEVICES, devicesBList.toString());
    }

    /**
     * Refills the same instance list from the stored string on every call; empty
     * pieces from the trailing ":" are skipped.
     */
    public ArrayList getDevicesList() {
        // A missing key yields "", which splits into one empty piece that is skipped, giving an
        // empty list.
        String[] recentlyUsedDevices = userPreferences.get(LIST_OF_RECENTLY_USED_DEVICES, "").split(":");
        devicesList.clear();

        for (String dev : recentlyUsedDevices) {
            if (!dev.isEmpty() && !dev.equals("")) {
                devicesList.add(dev);
            }
        }

        return this.devicesList;
    }

    public void setPreferencesObj(Preferences obj) {
        userPreferences = obj;
    }

    public Preferences getPreferences() {
        return userPreferences;
    }
}
