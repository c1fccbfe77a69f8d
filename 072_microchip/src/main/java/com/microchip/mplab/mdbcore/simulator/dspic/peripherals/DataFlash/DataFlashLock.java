/*
 * Simulates a two-write key lock on DFKEY. setup maps DFKEY and builds two observers, and
 * systemEnable attaches them, so setup must run first. Each internally driven DFKEY write is
 * stored and passed to updateLockState, which steps through IDLE, KEY_VALUE_1 and KEY_VALUE_2 and
 * sets unlocked only on the last step. The processor observer resets the lock on any peripheral
 * bus access that is not to DFCON, so only DFCON accesses keep an unlock alive.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.DataFlash;

import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFRDefault;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFRData;

public class DataFlashLock extends PeripheralDefault {

    /**
     * A PERIPH_BUS_RW event keeps the lock state only when its object is an SFRDefault named like
     * DFCON; a null object, another object type or any other SFR name calls reset. Other event
     * types are ignored.
     */
    public class PeriphBusObserver implements Processor.ProcessorObserver {

        @Override
        public void notify(ProcessorEvent event, Object eventObject) {
            if (event == ProcessorEvent.PERIPH_BUS_RW) {
                boolean abortLock = false;
                if (eventObject != null && eventObject instanceof SFRDefault) {
                    SFR sfrEval = (SFR) eventObject;
                    SFR sfrControl = controlData.getMappedSFR(DataFlashField.DataFlashSFR.DFCON);
                    if (!sfrEval.getName().equals(sfrControl.getName())) {
                        abortLock = true;
                    }
                } else {
                    abortLock = true;
                }

                if (abortLock) {
                    reset();
                }
            }
        }
    }
    /**
     * True only while currentStep is KEY_VALUE_2; every path back to IDLE clears it.
     */
    private boolean unlocked;
    private Processor processor;
    private PeripheralSFRData<DataFlashField.DataFlashSFR, DataFlashField> controlData;
    private LockStep currentStep;
    private SFR dfKeySFR = null;
    private PeriphBusObserver periphBusObserver = null;
    private boolean systemEnabled;

    /**
     * Both observers and dfKeySFR are created in init, so calling this before setup throws
     * NullPointerException.
     */
    @Override
    public void systemEnable() {
        systemEnabled = true;
        //hook into the write observer for DFKEY
        dfKeySFR.addObserver(dfLockWriteObserver, SFR.SFRObserver.SFRObserverType.WRITE);
        processor.addObserver(periphBusObserver);
    }

    @Override
    public void systemDisable() {
        systemEnabled = false;
        dfKeySFR.removeObserver(dfLockWriteObserver, SFR.SFRObserver.SFRObserverType.WRITE);
        processor.removeObserver(periphBusObserver);
    }

    @Override
    public boolean isSystemEnabled() {
        return systemEnabled;
    }

    /**
     * Returns to IDLE and locks; used by the bus observer and by updateLockState on a wrong key.
     */
    @Override
    public void reset() {
        currentStep = LockStep.IDLE;
        unlocked = false;
    }

    public static enum LockStep {

        IDLE(0),
        /**
         * Example: from IDLE, writing 0xEDB7 then 0x1248 unlocks; 0xEDB7 followed by any other
         * value returns to IDLE.
         */
        KEY_VALUE_1(0xEDB7L),
        KEY_VALUE_2(0x1248L);
        private final long expectedValue;

        LockStep(long expectedValue) {
            this.expectedValue = expectedValue;
        }

        public long expectedValue() {
            return expectedValue;
        }
    }

    public DataFlashLock(String name) {
        super(name);
    }

    public void setup(SimulatorDataStore dataStore, PeripheralSFRData<DataFlashField.DataFlashSFR, DataFlashField> data,
            MessageHandler messageHandler) {
        this.controlData = data;
        this.dataStore = dataStore;
        this.processor = dataStore.getProcessor();
        init();
    }

    LockStep getCurrentStep() {
        return currentStep;
    }

    private void init() {
        dfKeySFR = controlData.getMappedSFR(DataFlashField.DataFlashSFR.DFKEY);
        dfLockWriteObserver = new DFLockWriteObserver();
        currentStep = LockStep.IDLE;
        periphBusObserver = new PeriphBusObserver();
    }

    /**
     * Advances the lock by one DFKEY write. A wrong first key stays in IDLE, and a wrong second
     * key resets. From KEY_VALUE_2 the default branch resets on any further write, even 0xEDB7, so
     * that write only relocks and the full pair is needed again afterwards.
     */
    void updateLockState(long keyVal) {
        switch (currentStep) {
            case IDLE:
                if (keyVal == LockStep.KEY_VALUE_1.expectedValue()) {
                    currentStep = LockStep.KEY_VALUE_1;
                } else {
                    currentStep = LockStep.IDLE;
                }
                unlocked = false;
                break;
            case KEY_VALUE_1:
                if (keyVal == LockStep.KEY_VALUE_2.expectedValue()) {
                    currentStep = LockStep.KEY_VALUE_2;
                    unlocked = true;
                } else {
                    reset();
                }
                break;
            default:
                reset();
        }
    }

    public boolean isUnlocked() {
        return unlocked;
    }
    private DFLockWriteObserver dfLockWriteObserver;

    private class DFLockWriteObserver implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            // Only INTERNAL writes are handled; the name check then confirms the generator is
            // DFKEY.
            if (source == SFREventSource.INTERNAL) {//trap internally driven writes
                boolean dfKeyUpdate = generator.getName().equals(dfKeySFR.getName());
                if (dfKeyUpdate) {
                    //take DFKEY state before it is altered
                    controlData.takeSnapshot(DataFlashField.DataFlashSFR.DFKEY);
                    // The snapshot keeps the prior value and the stored value records the new one
                    // before the lock advances.
                    long val = generator.read();
                    controlData.setStoredValue(DataFlashField.DataFlashSFR.DFKEY, val);
                    updateLockState(val);
                }
            }
        }
    }
}
