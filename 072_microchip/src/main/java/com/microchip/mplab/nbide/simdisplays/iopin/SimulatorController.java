/*
 * Wraps a simulator data store to answer the pin questions of the I/O pin display: which signal
 * names the device has, which Pin object a name maps to, and which signals share a physical pin.
 * Names are read from the data store's pin descriptors, while Pin objects come from the
 * processor's pin set on every lookup. The device name is captured once at construction, and the
 * project directory and status field are held for callers.
 */
package com.microchip.mplab.nbide.simdisplays.iopin;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.PinDefault;
import com.microchip.mplab.mdbcore.simulator.PinPhysical;
import com.microchip.mplab.mdbcore.simulator.Signal;
import com.microchip.mplab.mdbcore.simulator.Simulator;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolViewProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JTextField;

public class SimulatorController {

    private String m_projectDirectory;
    private JTextField editStatus = null;
    private SymbolViewProvider symbolView;
    private MPLABLogger m_logger = MPLABLogger.getLogger("com.microchip.mplab.nbide.simdisplays.stimulus");
    /**
     * Set of regular expressions. containsRegEx tests a name against each pattern with
     * String.matches, which must match the whole name, so "VSS.*" covers VSS1 but not AVSS.
     */
    private class RegExHashSet extends HashSet<String> {

        public RegExHashSet(Collection<? extends String> c) {
            super(c);
        }

        public boolean containsRegEx(String name) {
            for (String pattern : this) {
                if (name.matches(pattern)) {
                    return true;
                }
            }
            return false;
        }
    }
    /**
     * Power and reference pin families left out of getPinsNoPPS. The patterns are upper case
     * because names are upper-cased before matching.
     */
    private final static String[] arrayPinToIgnore = {
        "VPP.*",
        "VREF.*",
        "VSS.*"
    };
    private RegExHashSet setPinToIgnore = new RegExHashSet(Arrays.asList(arrayPinToIgnore));

    private SimulatorDataStore simDataStore;
    private Simulator simulator;
    private String deviceName = null;

    /**
     * The device name is cached here, so getDeviceName does not see a later change in the data
     * store.
     */
    public SimulatorController(Simulator sim, SimulatorDataStore DS) {
        simulator = sim;
        simDataStore = DS;
        deviceName = simDataStore.getDeviceName();
    }

    public SimulatorDataStore getSimulatorDataStore() {
        return simDataStore;
    }
    
    public String getDeviceName() {return deviceName;}
    
    /**
     * Return the sorted, upper-case signal names of all device pins, excluding
     * the ignored power and reference pins.
     *
     * @return list of signal names
     */
    public ArrayList<String> getPinsNoPPS() {

        // A TreeSet both sorts the names and collapses duplicates, so a signal name listed under
        // several pins appears once.
        Set<String> temp = new TreeSet<String>();

        /* First get all the pins names */
        int numPins = (simDataStore.getDeviceName() == null) ? 0 : simDataStore.getNumPins();
        for (int i = 0; i < numPins; i++) {
            SimulatorDataStore.PinDesc pinDesc = simDataStore.getPinDesc(i);
            for (SimulatorDataStore.SignalDesc signalDesc : pinDesc) {
                String name = signalDesc.getName();
                name = name.toUpperCase();
                // Empty signal names are skipped.
                if (!name.isEmpty() && !setPinToIgnore.containsRegEx(name.toUpperCase())) {
                    temp.add(name);
                }
            }
        }
        /* Convert back to desired return as a list */
        return new ArrayList<String>(temp);
    }

    public SimulatorDataStore.PinDesc getPinDesc(String pinName) {
        return simDataStore.getPinDesc(pinName);
    }

    /**
     * Goes through the processor's pin set at each call, so the data store must already have a
     * processor.
     */
    public Pin getPin(String pinName) {
        return simDataStore.getProcessor().getPinSet().getPin(pinName);
    }

    /**
     * Returns null both when no pin has that name and when the pin is some other Pin type.
     */
    public PinDefault getPinDefault(String pinName) {
        Pin pin = simDataStore.getProcessor().getPinSet().getPin(pinName);
        if(pin != null && pin instanceof PinDefault)
            return (PinDefault)pin;
        return null;
    }

    /**
     * Lists the signals of the named pin's physical pin separated by " / ", with the owning signal
     * in bold tags, or "--" when it has no physical pin.
     */
    public String getPinAliasesAndOwner(String pinName) {
        PinPhysical pinPhysical = getPinDefault(pinName).getPin();
        if (pinPhysical == null) {
            return "--";
        }

        Iterator<Signal> iter = pinPhysical.iterator();
        int s = 0;
        Signal owner = pinPhysical.getOwner();
        StringBuilder retVal = new StringBuilder(100);
        retVal.append("<html>");

        while (iter.hasNext()) {
            if (s != 0) {
                retVal.append(" / ");
            }
            Signal signal = iter.next();
            if (signal.equals(owner)) {
                retVal.append("<b>").append(signal.getName()).append("</b>");
            } else {
                retVal.append(signal.getName());
            }
            s++;
        }
        retVal.append("</html>");
        return retVal.toString();
    }

    public void setProjectDirectory(String dir) {
        m_projectDirectory = dir;
    }

    public String getProjectDirectory() {
        return m_projectDirectory;
    }

    public void setStatusArea(JTextField editStatus) {
        this.editStatus = editStatus;
    }

    public void printStatusMessage(String msg) {
    }
    public void printStatusError(String msg) {}

    
}
