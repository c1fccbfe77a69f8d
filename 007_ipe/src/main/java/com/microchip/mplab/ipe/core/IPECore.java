/*
 * Builds the lists behind the device pickers from the DeviceSupport database: one list of
 * families, headed by two fixed text entries, and one list of the names of devices that are not
 * deprecated. Each method fetches the DeviceSupport singleton itself, and the two share no state.
 * If the database raises a DeviceSupportException, the method writes a red error line to the
 * shared status output and returns an empty list, because no entry is added before the database
 * calls succeed.
 */
package com.microchip.mplab.ipe.core;

import com.microchip.crownking.mplabinfo.DeviceSupport;
import com.microchip.crownking.mplabinfo.DeviceSupportException;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.ipe.common.SharedData;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class IPECore {

    /**
     * The list mixes String labels with Family objects, so it is typed Object, and callers must
     * tell the two kinds apart.
     */
    public static ArrayList<Object> getFamilyList() {

        ArrayList<Object> familyList = new ArrayList<>();
        DeviceSupport deviceSupport;
        try {
            deviceSupport = DeviceSupport.getInstance();
            List<FamilyDefinitions.Family> listOfFamilies = deviceSupport.getAllFamiliesForDisplay();
            familyList.add("All Families");
            familyList.add("Recently Used");
            listOfFamilies.stream().forEach((f) -> {
                familyList.add(f);
            });

        } catch (DeviceSupportException e) {
            SharedData.getSingletonObject().setStatusMessage(Color.RED, "Error in loading device database.\n\n");
        }
        return familyList;
    }

    public static ArrayList<String> getDeviceList() {

        ArrayList<String> resultDeviceList = new ArrayList<>();
        TreeSet<String> deviceListTree = new TreeSet<>();
        DeviceSupport deviceSupport;
        try {
            deviceSupport = DeviceSupport.getInstance();
            // Names are added in the order getDevices returns them, with no sorting or duplicate
            // removal here.
            List<DeviceSupport.Device> deviceList = deviceSupport.getDevices("ipe");
            deviceList
                    .stream()
                    .filter((device) -> (!device.getIsDeprecated()))
                    .forEach((device) -> {
                        resultDeviceList.add(device.getName());
                    });
        } catch (DeviceSupportException e) {
            SharedData.getSingletonObject().setStatusMessage(Color.RED, "Error in loading device database.\n\n");
        }
        return resultDeviceList;
    }

}
