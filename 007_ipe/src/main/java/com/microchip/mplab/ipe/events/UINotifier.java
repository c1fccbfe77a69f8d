package com.microchip.mplab.ipe.events;

import com.microchip.mplab.ipe.ui.device.DeviceFxController;
import com.microchip.mplab.ipe.ui.environment.EnvSettingsController;
import com.microchip.mplab.ipe.ui.settings.IPESettingsController;
import com.microchip.mplab.ipelib.tools.IPENotifier;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * UI event hub that keeps its own observer list; only setToolList uses the Observable mechanism
 * inherited from Observable.
 */
public class UINotifier extends Observable {

    private static UINotifier singleton = null;

    /**
     * The same data object is reused and overwritten by every setToolList call.
     */
    private final IPEGUINotifyData notifyData = new IPEGUINotifyData();
    private final ArrayList<Observer> obsList = new ArrayList<>();

    /**
     * To add and publish the information about the tool notified by the IPELibs
     * to the UI *
     */
    public boolean setToolList(ArrayList toolsList) {

        notifyData.m_eOperation = IPENotifier.Operation.ID_TOOL_NOTIFY;
        // The list is stored as it is, not copied.
        notifyData.toolArrayList = toolsList;

        // setChanged is required, otherwise notifyObservers does nothing.
        this.setChanged();
        // notify observers about updated data//
        this.notifyObservers(notifyData);
        return true;
    }

    /**
     * The constructor is package-private so that classes outside this package
     * cannot instantiate the UINotifier object. This is part of the
     * singleton pattern, along with the static instance of this class.
     *
     */
    UINotifier() {

    }

    /**
     * This is the method available to other classes so that they can get an
     * instance of this UINotifier object.
     *
     * @return the only instance of the UINotifier object.
     */
    public static UINotifier getUINotifierController() {
        // If the UINotifier object is not yet instantiated, then create one
        // if already we have a UINotifier object, then return it.
        if (singleton == null) {
            // The lazy creation is unsynchronized; it assumes the first call happens on a single
            // thread.
            singleton = new UINotifier();
        }
        // return the reference to the singleton UINotifier object.
        return singleton;
    }

    public boolean envLoaded(String[] envNameAndPath) {
        for (Observer ob : obsList) {
            if (ob instanceof EnvSettingsController) {
                // Only the first EnvSettingsController is notified; later ones are skipped because
                // of the break.
                notifyObserver(ob, new IPEUIEvents(IPEUIEvents.EventType.ENVIRONMENT_NOTIFICATION, envNameAndPath));
                break;
            }
        }
        return true;
    }

    public boolean viewEnvInfo(String[] envPath) {

        for (Observer ob : obsList) {
            if (ob instanceof EnvSettingsController) {
                notifyObserver(ob, new IPEUIEvents(IPEUIEvents.EventType.ENVIRONMENT_NOTIFICATION, envPath));
                break;
            }
        }
        return true;
    }

    public void changeToEnvironmentDevice(String devName) {

        for (Observer ob : obsList) {
            if (ob instanceof DeviceFxController) {
                notifyObserver(ob, new IPEUIEvents(IPEUIEvents.EventType.DEVICE_CHANGE, devName));
                break;
            }
        }
    }

    public void changeDevice(String devName) {

        for (Observer ob : obsList) {
            // The device and settings controllers are excluded, presumably because they start the
            // change themselves and must not be told about it again.
            if (!(ob instanceof DeviceFxController || ob instanceof IPESettingsController)) {
                notifyObserver(ob, new IPEUIEvents(IPEUIEvents.EventType.DEVICE_CHANGE, devName));
            }
        }
    }

    public void deviceChangeNotify(String devName) {

        for (Observer ob : obsList) {
            // Unlike changeDevice, settings controllers are notified here as well.
            if (!(ob instanceof DeviceFxController)) {
                notifyObserver(ob, new IPEUIEvents(IPEUIEvents.EventType.DEVICE_CHANGE, devName));
            }
        }
    }

    /**
     * ****** Code related to Tool ***************************
     */
    public void toolConnectRequest() {

        for (Observer ob : obsList) {
            if (ob instanceof DeviceFxController) {
                notifyObserver(ob, new IPEUIEvents(IPEUIEvents.EventType.TOOL_CONNECT_REQUEST));
                break;
            }
        }
    }

    public void toolPackSwitchNotify(String toolPack) {

        for (Observer ob : obsList) {
            notifyObserver(ob, new IPEUIEvents(IPEUIEvents.EventType.TOOL_PACK_SWITCH, toolPack));
        }
    }

    /**
     * Function which is called when clear memory is triggered
     */
    public void clearAllMemory() {

        for (Observer ob : obsList) {
            if (ob instanceof DeviceFxController) {
                notifyObserver(ob, new IPEUIEvents(IPEUIEvents.EventType.CLEAR_MEMORY));
                break;
            }
        }
    }

    /**
     * Function which is called when hex load is triggered
     */
    public void loadHexAction(String path) {

        for (Observer ob : obsList) {
            notifyObserver(ob, new IPEUIEvents(IPEUIEvents.EventType.HEX_LOAD, path));
        }
    }

    /**
     * Function which is called when SQTP load is triggered
     */
    public void loadSQTPAction() {

        for (Observer ob : obsList) {
            notifyObserver(ob, new IPEUIEvents(IPEUIEvents.EventType.SQTP_LOAD));
        }
    }

    /**
     * Function which is called to export the downloaded memory contents
     */
    public void exportHexAction() {

        for (Observer ob : obsList) {
            if (ob instanceof DeviceFxController) {
                notifyObserver(ob, new IPEUIEvents(IPEUIEvents.EventType.EXPORT_HEX));
                break;
            }
        }
    }

    /**
     * Function which is called for ToolConnect event
     */
    public boolean notifyToolConnected() {

        for (Observer ob : obsList) {
            if (!(ob instanceof DeviceFxController)) {
                notifyObserver(ob, new IPEUIEvents(IPEUIEvents.EventType.TOOL_CONNECTED));
            }
        }
        return true;
    }

    /**
     * Function which is called for tool disconnect
     */
    public boolean notifyToolDisconnected() {

        for (Observer ob : obsList) {
            if (!(ob instanceof DeviceFxController)) {
                notifyObserver(ob, new IPEUIEvents(IPEUIEvents.EventType.TOOL_DISCONNECTED));
            }
        }
        return true;
    }

    /**
     * Function which is called for tool serial connection event
     */
    public void notifyPM3SerialConnect() {

        for (Observer ob : obsList) {
            if (ob instanceof DeviceFxController) {
                notifyObserver(ob, new IPEUIEvents(IPEUIEvents.EventType.PM3_SERIAL_CONNECTION));
                break;
            }
        }
    }

    /**
     * Function which is called for application exit event
     */
    public void appExitNotify() {

        for (Observer ob : obsList) {
            notifyObserver(ob, new IPEUIEvents(IPEUIEvents.EventType.APPLICATION_EXIT));
        }
    }

    /**
     * Function which is invoked to programm multiple hexfiles
     */
    public void notifyMultiHexLoad() {

        for (Observer ob : obsList) {
            if (ob instanceof DeviceFxController) {
                notifyObserver(ob, new IPEUIEvents(IPEUIEvents.EventType.MULTI_HEX_LOAD));
                break;
            }
        }
    }

    /**
     * Function which notifies all observers about a tool selection
     */
    public void notifyToolSelection() {

        for (Observer ob : obsList) {
            notifyObserver(ob, new IPEUIEvents(IPEUIEvents.EventType.TOOL_SELECTION));
        }
    }

    /**
     * Function which will notify information on device pack selection
     */
    public void notifyDevicePackSwitch(String packInfo) {

        for (Observer ob : obsList) {
            notifyObserver(ob, new IPEUIEvents(IPEUIEvents.EventType.DEVICE_PACK_SWITCH, packInfo));
        }
    }

    public void notifyEnvLoad(String envPath) {
        for (Observer ob : obsList) {
            notifyObserver(ob, new IPEUIEvents(IPEUIEvents.EventType.ENVIRONMENT_NOTIFICATION, new String[] {envPath}));

        }
    }

    /**
     * Calls update directly, skipping setChanged and the inherited observer list, so every
     * delivery is synchronous and unconditional.
     */
    private void notifyObserver(Observer arg, Object notification) {

        arg.update(this, notification);

    }

    /**
     * Overriding this keeps observers out of the inherited list, so setToolList notifications
     * reach none of them.
     */
    @Override
    public void addObserver(Observer obj) throws NullPointerException {

        // Duplicate observers are ignored; a null is stored and would fail when it is notified,
        // not when it is added.
        if (!obsList.contains(obj)) {

            obsList.add(obj);
        }
    }
}
