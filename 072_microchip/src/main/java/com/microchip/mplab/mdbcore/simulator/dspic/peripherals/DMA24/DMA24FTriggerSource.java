/*
 * Links a DMA channel to the peripheral interrupt flag chosen by its CHSEL value and reports each
 * rising edge of that flag to a delegate. newInstance builds the object and calls
 * initTriggerSources. That call probes the interrupt registers to pick a device layout, fills the
 * map from selection numbers to trigger sources, and resolves each source to its IFS register and
 * flag field. connectTrigger then attaches an SFR observer to the selected register, and that
 * observer compares each new value with the previous one to decide whether to call
 * triggerReceived; disconnectTrigger detaches it.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.DMA24;

import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DMA24FTriggerSource {

    private SimulatorDataStore dataStore;
    private Map<DMA24FTriggerSourceField, SimulatorDataStore.SFRFieldDesc> triggerToField;
    private SFR interruptSFR;

    /**
     * This factory is the only way to build an instance, since the constructor is private; it
     * wires the delegate and message handler and resolves all trigger sources before returning.
     */
    public static DMA24FTriggerSource newInstance(SimulatorDataStore dataStore, DMA24FTriggerDelegate delegate) {
        DMA24FTriggerSource trigger = new DMA24FTriggerSource(dataStore);
        trigger.triggerDelegate = delegate;   // receives the triggers of this source
        trigger.setMessageHandler(dataStore.getMessageHandler());
        trigger.initTriggerSources();
        return trigger;
    }
    // private fields -------------------------------------------------------------------
    private DMA24FTriggerSourceField triggerSource = DMA24FTriggerSourceField.INVALID;

    /**
     * Maps a selection number to its trigger source; initTriggerSources replaces it with a fresh,
     * filled map.
     */
    private Map<Integer, DMA24FTriggerSourceField> triggerSet;
    /**
     * Previous and latest values read from the observed interrupt register; the observer compares
     * them to find a flag that just changed.
     */
    private long interruptSnapshotVal = 0L;
    private long interruptStoredVal = 0L;
    private DMAInterruptSFRObserver interruptSFRObserver;
    private DMA24FTriggerDelegate triggerDelegate;
    private Map<DMA24FTriggerSourceField, SFR> triggerToInterrupt;
    private MessageHandler messageHandler = null;
    private DMATriggerConfiguration deviceConfiguration = null;

    public interface DMA24FTriggerDelegate {

        void triggerReceived(DMA24FTriggerSourceField trigger);
    }

    private DMA24FTriggerSource(SimulatorDataStore dataStore) {
        this.dataStore = dataStore;
        interruptSFRObserver= new DMAInterruptSFRObserver();
        triggerToField = new EnumMap<>(DMA24FTriggerSourceField.class);
        triggerToInterrupt = new EnumMap<>(DMA24FTriggerSourceField.class);
        triggerSet = new HashMap<>();
    }

    // package accessible, not public
    void takeSnapshot() {
        interruptSnapshotVal = interruptStoredVal;
    }

    long getLastSnapshot() {
        return interruptSnapshotVal;
    }

    void setStoredValue(long value) {
        interruptStoredVal = value;
    }

    long getStoredValue() {
        return interruptStoredVal;
    }

    void setMessageHandler(MessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    MessageHandler getMessageHandler() {
        return messageHandler;
    }

    public DMA24FTriggerSourceField getActiveTrigger() {
        return triggerSource;
    }

    /**
     * Succeeds only when chsel maps to a trigger other than INVALID whose IFS register was
     * resolved during initialisation; otherwise it emits the DMA_W002 warning, returns false and
     * leaves the current trigger untouched.
     */
    public boolean connectTrigger(int chsel) {
        DMA24FTriggerSourceField source = triggerSet.get(chsel);
        if (source != null && source != DMA24FTriggerSourceField.INVALID && triggerToInterrupt.containsKey(source)) {
            interruptSFR = triggerToInterrupt.get(source);
            // Storing the current value as the baseline means a flag already set at connect time
            // does not fire until it clears and sets again.
            setStoredValue(interruptSFR.read());
            interruptSFR.addObserver(interruptSFRObserver);
            triggerSource = source;
            return true;
        }
        messageHandler.outputWarning(MessageHandler.WARNING.DMA_W002_INVALID_IRQ); // DMA Warning 002
        return false;
    }

    /**
     * Also true for selections mapped to INVALID, such as 61 in the GA2 layout, so a true result
     * does not promise that connectTrigger will succeed.
     */
    public boolean hasTriggerForSelection(int chsel) {
        return triggerSet.containsKey(chsel);
    }

    public void disconnectTrigger() {
        // With no trigger connected there is no observer to remove, so the call does nothing.
        if (triggerSource != DMA24FTriggerSourceField.INVALID) {
            interruptSFR.removeObserver(interruptSFRObserver);
            triggerSource = DMA24FTriggerSourceField.INVALID;
        }
    }

    /**
     * Find trigger interrupt fields used by DMA
     */
    void initTriggerSources() {
        // The configuration must be known first, because populateTriggerMap chooses its entries
        // from it.
        deviceConfiguration = identifyConfiguration();
        triggerSet = new HashMap<>();
        populateTriggerMap(triggerSet);

        for (Map.Entry<Integer, DMA24FTriggerSourceField> entry : triggerSet.entrySet()) {
            // A trigger whose flag is found in no IFS register stays unresolved, so both getters
            // return null for it and connectTrigger refuses it.
            resolveTriggerInterrupt(entry.getValue(), entry.getKey());
        }
    }

    boolean resolveTriggerInterrupt(DMA24FTriggerSourceField trigger, int key) {

        List<SimulatorDataStore.SFRDesc> sfrList = retrieveInterruptSFRForTrigger(trigger);

        if (!sfrList.isEmpty()) {
            SimulatorDataStore.SFRDesc sfrDesc = sfrList.get(0); // the first match is used
            SFR intSFR = dataStore.getProcessor().getSFRSet().getSFR(sfrDesc.getName());
            String fieldExpression = trigger.interruptFlag();
            // The field is looked up by the same flag expression that selected the register.
            SimulatorDataStore.SFRFieldDesc fieldDesc = sfrDesc.getField(fieldExpression);
            triggerToField.put(trigger, fieldDesc);
            triggerToInterrupt.put(trigger, intSFR);
            return true;
        }
        return false;
    }

    /**
     * Throws on a null trigger and returns null for a trigger that was never resolved to an
     * interrupt field.
     */
    public SimulatorDataStore.SFRFieldDesc getTriggerInterruptFieldDesc(DMA24FTriggerSourceField trigger) {
        if (trigger == null) {
            throw new IllegalArgumentException("trigger cannot be null");
        }
        if (triggerToField.containsKey(trigger)) {
            return triggerToField.get(trigger);
        }
        return null;
    }

    /**
     * Same contract as getTriggerInterruptFieldDesc, but returns the interrupt register.
     */
    public SFR getTriggerInterruptSFR(DMA24FTriggerSourceField trigger) {
        if (trigger == null) {
            throw new IllegalArgumentException("trigger cannot be null");
        }
        if (triggerToInterrupt.containsKey(trigger)) {
            return triggerToInterrupt.get(trigger);
        }
        return null;
    }

    // DMA trigger layout, identified by which interrupt flags the device has
    public enum DMATriggerConfiguration {
        GA2, GA3, GC0
    }

    /**
     * The checks run in order. A device whose IFS registers hold the SPI3 general event flag is
     * GA2; otherwise one holding the DAC_2 flag is GC0, and any other device falls back to GA3. A
     * device with both flags is therefore GA2.
     */
    private DMATriggerConfiguration identifyConfiguration() {
        DMA24FTriggerSourceField trigger;
        List<SimulatorDataStore.SFRDesc> sfrList;

        trigger = DMA24FTriggerSourceField.SPI3_GENERAL_EVENT;
        sfrList = retrieveInterruptSFRForTrigger(trigger);
        if (!sfrList.isEmpty()) {
            return DMATriggerConfiguration.GA2;
        }

        trigger = DMA24FTriggerSourceField.DAC_2;
        sfrList = retrieveInterruptSFRForTrigger(trigger);
        if (!sfrList.isEmpty()) {
            return DMATriggerConfiguration.GC0;
        }

        return DMATriggerConfiguration.GA3;
    }

    // Finds the IFSn registers holding the interrupt flag of the trigger
    private List<SimulatorDataStore.SFRDesc> retrieveInterruptSFRForTrigger(DMA24FTriggerSourceField trigger) {
        // Matches register names such as IFS0 or IFS12.
        String sfrPattern = "IFS[0-9]+";
        String fieldExpression = trigger.interruptFlag();
        List<SimulatorDataStore.SFRDesc> sfrList = dataStore.getSFRsMatchingPattern(sfrPattern, fieldExpression);

        return sfrList;
    }

    private void populateTriggerMap(Map<Integer, DMA24FTriggerSourceField> triggerMap) {
        // Each layout first assigns its own sources to selections 1, 2, 18, 19, 22, 30, 31, 40,
        // 44, 45, 50, 51 and 61 to 63.
        if (deviceConfiguration == DMATriggerConfiguration.GA2) {
            triggerMap.put(1, DMA24FTriggerSourceField.SPI3_GENERAL_EVENT);
            triggerMap.put(2, DMA24FTriggerSourceField.I2C1_SLAVE_EVENT);
            triggerMap.put(18, DMA24FTriggerSourceField.SPI2_RECEIVE);
            triggerMap.put(19, DMA24FTriggerSourceField.I2C2_MASTER_EVENT);
            triggerMap.put(22, DMA24FTriggerSourceField.SPI1_RECEIVE);
            triggerMap.put(30, DMA24FTriggerSourceField.SPI2_TRANSMIT);
            triggerMap.put(31, DMA24FTriggerSourceField.SPI2_EVENT);
            triggerMap.put(40, DMA24FTriggerSourceField.I2C2_SLAVE_EVENT);
            triggerMap.put(44, DMA24FTriggerSourceField.SPI3_RECEIVE);
            triggerMap.put(45, DMA24FTriggerSourceField.I2C1_MASTER_EVENT);
            triggerMap.put(50, DMA24FTriggerSourceField.SPI1_TRANSMIT_EVENT);
            triggerMap.put(51, DMA24FTriggerSourceField.SPI1_EVENT);
            triggerMap.put(61, DMA24FTriggerSourceField.INVALID); // no trigger
            triggerMap.put(62, DMA24FTriggerSourceField.SPI3_TRANSMIT_EVENT);
            triggerMap.put(63, DMA24FTriggerSourceField.CRYPTO_DONE);
        } else if (deviceConfiguration == DMATriggerConfiguration.GC0) {
            triggerMap.put(1, DMA24FTriggerSourceField.DAC_2);   
            triggerMap.put(2, DMA24FTriggerSourceField.LCD);
            triggerMap.put(18, DMA24FTriggerSourceField.I2C2_MASTER_EVENT);
            triggerMap.put(19, DMA24FTriggerSourceField.I2C2_SLAVE_EVENT);
            triggerMap.put(22, DMA24FTriggerSourceField.OUTPUT_COMPARE_7);
            triggerMap.put(30, DMA24FTriggerSourceField.SPI2_EVENT);
            triggerMap.put(31, DMA24FTriggerSourceField.SPI2_ERROR);
            triggerMap.put(40, DMA24FTriggerSourceField.DAC_1);
            triggerMap.put(44, DMA24FTriggerSourceField.I2C1_MASTER_EVENT);
            triggerMap.put(45, DMA24FTriggerSourceField.I2C1_SLAVE_EVENT);
            triggerMap.put(50, DMA24FTriggerSourceField.SPI1_EVENT);
            triggerMap.put(51, DMA24FTriggerSourceField.SPI1_ERROR);
            triggerMap.put(61, DMA24FTriggerSourceField.OP_AMP_2);
            triggerMap.put(62, DMA24FTriggerSourceField.OP_AMP_1);
            triggerMap.put(63, DMA24FTriggerSourceField.SIGMA_DELTA_ADC);
        } else if (deviceConfiguration == DMATriggerConfiguration.GA3) {
            triggerMap.put(1, DMA24FTriggerSourceField.JTAG);
            triggerMap.put(2, DMA24FTriggerSourceField.LCD);
            triggerMap.put(18, DMA24FTriggerSourceField.I2C2_MASTER_EVENT);
            triggerMap.put(19, DMA24FTriggerSourceField.I2C2_SLAVE_EVENT);
            triggerMap.put(22, DMA24FTriggerSourceField.OUTPUT_COMPARE_7);
            triggerMap.put(30, DMA24FTriggerSourceField.SPI2_EVENT);
            triggerMap.put(31, DMA24FTriggerSourceField.SPI2_ERROR);
            triggerMap.put(40, DMA24FTriggerSourceField.INPUT_CAPTURE_7);
            triggerMap.put(44, DMA24FTriggerSourceField.I2C1_MASTER_EVENT);
            triggerMap.put(45, DMA24FTriggerSourceField.I2C1_SLAVE_EVENT);
            triggerMap.put(50, DMA24FTriggerSourceField.SPI1_EVENT);
            triggerMap.put(51, DMA24FTriggerSourceField.SPI1_ERROR);
            triggerMap.put(61, DMA24FTriggerSourceField.INVALID); // no trigger
            triggerMap.put(62, DMA24FTriggerSourceField.INVALID); // no trigger
            triggerMap.put(63, DMA24FTriggerSourceField.INVALID); // no trigger
        }
        // Every trigger whose own value is still free is then added under that value, so the
        // layout entries above take precedence; if two triggers share a value, the one declared
        // first wins.
        for (DMA24FTriggerSourceField trigger : DMA24FTriggerSourceField.values()) {
            if (!triggerMap.containsKey(trigger.value())) {
                triggerMap.put(trigger.value(), trigger);
            }
        }
    }

    class DMAInterruptSFRObserver implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
            // the trigger fires when the selected interrupt flag changes to 1
            if ((event == SFR.SFRObserver.SFREvent.SFR_CHANGED) && triggerSource != DMA24FTriggerSourceField.INVALID) {
                String sourceName = generator.getName();
                // The observer acts only on the register chosen by connectTrigger; changes
                // reported for any other register are ignored.
                boolean matchTrigger = sourceName.equals(interruptSFR.getName());
                if (matchTrigger) {
                    long genValue = generator.read();
                    // The snapshot must be taken before storing the new value so getLastSnapshot
                    // returns the previous read.
                    takeSnapshot();
                    setStoredValue(genValue);
                    SimulatorDataStore.SFRFieldDesc fieldDesc = triggerToField.get(triggerSource); // focuses on one field
                    // Worked example with a one-bit field at bit 5: the mask is 0x20. A previous
                    // 0x00 and a new 0x20 give changed 0x20 and high 0x20, so the delegate is
                    // called. Going from 0x20 to 0x20 gives changed 0, and going from 0x20 to 0x00
                    // gives high 0, so neither fires.
                    long mask = fieldDesc.getMask() << fieldDesc.getBit();
                    long maskChanged = (getLastSnapshot() ^ genValue) & mask;       // any changed
                    long maskHigh = genValue & mask;                                // flag is set
                    if (maskChanged > 0 && maskHigh > 0) {
                        triggerDelegate.triggerReceived(triggerSource);
                    }
                }
            }
        }
    }
}
