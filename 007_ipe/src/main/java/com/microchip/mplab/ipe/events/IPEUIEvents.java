/*
 * Carries one UI event of a given EventType to observers, together with its context. Each
 * constructor records the device currently selected in SharedData, and a String or String[]
 * argument is stored in the field that matches the event type. The getters for device name, hex
 * file and environment data return what was captured at construction. The tool, pack, debugger and
 * SQTP getters read SharedData again when they are called.
 */
package com.microchip.mplab.ipe.events;

import com.microchip.mplab.ipe.common.SharedData;
import com.microchip.mplab.mdbcore.debugger.Debugger;

public class IPEUIEvents {

    public EventType event;

    private final SharedData sharedData;

    private String deviceName = "NA"; //store device information for device change event
    private String envPath = "NA";
    private String devicePack = "NA";
    private String toolPack = "NA";
    private String hexFile = "NA";
    private String[] environmentData = null;

    public IPEUIEvents(EventType event) {

        sharedData = SharedData.getSingletonObject();
        this.event = event;
        deviceName = sharedData.GetDevice();
    }

    public IPEUIEvents(EventType event, String[] argValue) {

        sharedData = SharedData.getSingletonObject();
        this.event = event;
        deviceName = sharedData.GetDevice();

        switch (event) {
            case ENVIRONMENT_NOTIFICATION:
                // Only ENVIRONMENT_NOTIFICATION keeps the array; for any other type it is dropped,
                // and getEnvrionmentData returns null.
                environmentData = argValue;
                break;
            default:
                break;
        }
    }

    public IPEUIEvents(EventType event, String argValue) {

        sharedData = SharedData.getSingletonObject();
        this.event = event;
        deviceName = sharedData.GetDevice();

        // For DEVICE_CHANGE, the argument replaces the device name read from SharedData; types not
        // listed leave every field at "NA", apart from that name.
        switch (event) {
            case DEVICE_CHANGE:
                deviceName = argValue;
                break;
            case DEVICE_PACK_SWITCH:
                devicePack = argValue;
                break;
            case TOOL_PACK_SWITCH:
                toolPack = argValue;
                break;
            case HEX_LOAD:
                hexFile = argValue;
                break;
            default:
                break;
        }
    }

    public String[] getEnvrionmentData() {
        return environmentData;
    }

    public String getSelectedDeviceName() {
        return deviceName;
    }

    public Debugger getSelectedDebugger() {
        return sharedData.getDebugger();
    }

    public String getConnectedToolName() {
        return sharedData.getConnectedToolName();
    }

    public String getConnectedToolPackName() {
        return sharedData.getToolPackName();
    }

    public String getSelectedToolName() {
        return sharedData.getSelectedToolName();
    }

    /**
     * Reads SharedData at call time, not the pack passed with a DEVICE_PACK_SWITCH event.
     */
    public String getSelectedDevicePack() {
        return sharedData.getDevicePack();
    }

    public String getLoadedHexFilePath() {
        return hexFile;
    }

    public String getSQTPInfo() {
        return sharedData.getSQTPFileName();
    }

    public enum EventType {
        TOOL_CONNECTED,
        TOOL_DISCONNECTED,
        ENVIRONMENT_NOTIFICATION,
        HEX_LOAD,
        MULTI_HEX_LOAD,
        CLEAR_MEMORY,
        SQTP_LOAD,
        EXPORT_HEX,
        SAVE_FW_CARD,
        TOOL_CONNECT_REQUEST,
        APPLICATION_EXIT,
        PM3_SERIAL_CONNECTION,
        TOOL_SELECTION,
        DEVICE_PACK_SWITCH,
        TOOL_PACK_SWITCH,
        DEVICE_CHANGE
    }

}
