/*
 * Links one peripheral to another by name so that events can be passed to it. An instance is built
 * with the data store, the owning peripheral's description and an optional observer.
 * connectPeripheral then reads the regular expression stored under the key's parameter, scans the
 * processor's peripheral set for names matching it, records a target and attaches the observer.
 * triggerEvent later pushes events to that target's observers, so it has an effect only after a
 * successful connect.
 */
package com.microchip.mplab.mdbcore.simulator.peripheral;

import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.regex.Pattern;

/**
 * This class establishes a standard for peripherals that use other peripherals
 * for specialized interaction. The best example is the special event bit for
 * the CCP, which can trigger special events in other peripherals.
 * 
 *
 */
public class PeripheralSpecialEvent {

    

    private  Peripheral target = null;
    
    private SimulatorDataStore DS = null;
    private SimulatorDataStore.PeriphDesc PD = null;
    private Peripheral.PeripheralObserver targetObserver = null;
    /**
     * Starts as NOT_CONNECTED; connectPeripheral sets NOT_FOUND before searching and SUCCESS on
     * any match.
     */
    private SpecialEventInit status = SpecialEventInit.NOT_CONNECTED;
    

    public enum SpecialEventKey {
        SPECIAL_EVENT_ADC,
        SPECIAL_EVENT_CCP,
        SPECIAL_EVENT_IC,
        SPECIAL_EVENT_TIMER;

        /**
         * The key text is the constant's own name, for example "SPECIAL_EVENT_CCP", and must equal
         * a parameter key in the peripheral description.
         */
        private final String key = this.name();

        public String key() {
            return key;
        }

    }

    public enum SpecialEventInit {
        NOT_CONNECTED, SUCCESS, NOT_FOUND
    }

    public PeripheralSpecialEvent(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD, Peripheral.PeripheralObserver periphObserver) {
        this.DS = DS;
        this.PD = PD;
        this.status = SpecialEventInit.NOT_CONNECTED;
        this.targetObserver = periphObserver;
    }

    public SpecialEventInit connectPeripheral(SpecialEventKey key) {

        Processor proc = DS.getProcessor();
        PeripheralSet pset = proc.getPeripheralSet();
        Pattern periphPattern = getTargetPattern(key);
        setStatus(SpecialEventInit.NOT_FOUND);
        // The scan does not stop at the first match: each matching peripheral gets the observer
        // added, and the last match in the set stays as the target.
        for (int i = 0; i < pset.getNumPeripherals(); i++) {
            Peripheral periph = pset.getPeripheral(i);
            if (periphPattern.matcher(periph.getName()).matches()) {
                this.target = periph;
                setStatus(SpecialEventInit.SUCCESS);
                if(targetObserver != null){
                    this.target.addObserver(targetObserver);
                }
            }
        }
        return getStatus();
    }

    private void setStatus(SpecialEventInit s) {
        this.status = s;
    }

    public SpecialEventInit getStatus() {
        return status;
    }

    private Pattern getTargetPattern(SpecialEventKey arg) {
        // Used when no parameter carries the key; otherwise the first parameter whose key matches
        // wins.
        Pattern periphPattern = Pattern.compile("");
        for (int i = 0; i < PD.getNumParams(); i++) {
            SimulatorDataStore.PeriphParamDesc paramDesc = PD.getParam(i);

            String paramKey = paramDesc.getKey();
            if (paramKey.equals(arg.key())) {
                String pattern = paramDesc.getPattern();
                periphPattern = Pattern.compile(pattern);
                break;
            }
        }
        return periphPattern;
    }

    public void triggerEvent(Object sourceObject, Peripheral.PeripheralObserver.PeripheralEvent event) {
        // With a null target, or one not derived from PeripheralDefault, nothing is notified.
        if (this.target instanceof PeripheralDefault) {
            PeripheralDefault def = (PeripheralDefault)this.target;
            def.notifyAllObservers(event, sourceObject);
        }
    }


    public Peripheral getTarget() {
        return target;
    }

}
