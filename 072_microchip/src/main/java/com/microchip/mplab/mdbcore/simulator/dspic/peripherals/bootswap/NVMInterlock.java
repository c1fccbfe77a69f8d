package com.microchip.mplab.mdbcore.simulator.dspic.peripherals.bootswap;

import com.microchip.mplab.mdbcore.simulator.ActivePeripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver.SFRObserverType;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.peripherals.bootswap.NVMInterlockField.NVMInterlockSFR;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFRData;

/**
 * The NVM Interlock works by requiring a certain sequence of values written to
 * the NVMKEY register. Once written, the interlock stays "unlocked" for two
 * clock cycles. This is modeled by keeping the Interlock "unlocked" for
 * two bus transactions.
 *
 * The NVMKEY register contains a write-only pattern. However, because the
 * sequence is simulated here, the data is known and will be in the data
 * store.
 *
 * A write of 0x55 is considered the partial unlocking value. Then a write of
 * 0xAA will unlock the interlock. Every other value written results in a
 * locked state.
 */
public class NVMInterlock extends PeripheralDefault implements ActivePeripheral {

    public static final int KEY_0_VALUE = 0x55;
    public static final int KEY_1_VALUE = 0xAA;

    private PeripheralSFRData<NVMInterlockSFR, NVMInterlockField> controlData;
    private PeripheralSet periphSet = null;
    private NVMInterlockState interlockState = null;
    private boolean peripheralActive = false;

    public static final String PERIPHERAL_NAME = "NVMINTERLOCK";

    public NVMInterlock(String name) {
        super(name);
    }

    /**
     * Initialize the interlock data store and register observers. Configure
     * the interlock state as well.
     *
     * @param DS the data store
     * @param PD the descriptor object
     */
    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD) {
        super.init(DS, PD);

        String argPattern = PD.getParam(0).getPattern();
        controlData = new PeripheralSFRData<>(DS, PD, argPattern,
                NVMInterlockSFR.class, NVMInterlockField.class, null);

        // Only writes are observed, since the interlock reacts to key writes and never to reads.
        SFR sfrNVMKEY = controlData.getMappedSFR(NVMInterlockSFR.NVMKEY);
        NVMKEYObserver observer = new NVMKEYObserver();
        sfrNVMKEY.addObserver(observer, SFRObserverType.WRITE);

        // The state machine starts locked, and reset() returns it here as well.
        interlockState = NVMInterlockState.IDLE;
        periphSet = DS.getProcessor().getPeripheralSet();
    }

    /**
     * Provide an interface for the unit test software to compare the interlock
     * store with the expected values during tests. Do not use in other
     * situations.
     *
     * @return the data object for this peripheral
     */
    PeripheralSFRData<NVMInterlockSFR, NVMInterlockField> getData() {
        return controlData;
    }

    @Override
    public void addToActiveList() {
        if (!peripheralActive) {
            periphSet.addToActivePeripheralList(this);
            peripheralActive = true;
        }
    }

    @Override
    public void removeFromActiveList() {
        if (peripheralActive) {
            periphSet.removeFromActivePeripheralList(this);
            peripheralActive = false;
        }
    }

    @Override
    public void reset() {
        // Reset drops any partial or open unlock sequence and stops the per-cycle updates.
        interlockState = NVMInterlockState.IDLE;
        removeFromActiveList();
    }

    @Override
    public boolean isActive() {
        return peripheralActive;
    }

    NVMInterlockState getInterlockState() {
        return interlockState;
    }

    /**
     * Process a write to the key register. Go through the state machine and
     * handle the values as they occur. Once the Key is written, schedule the
     * interlock to unlock for two transactions.
     *
     * @param value the value written to the NVMKEY register
     */
    @SuppressWarnings("fallthrough")
    void processWrite(long value) {
        // Sequence: 0x55 moves to RECEIVED_FIRST_VALUE, and 0xAA directly after it unlocks. Any
        // other second value starts over from IDLE.
        switch (interlockState) {
            case IDLE:
                // In IDLE a wrong value is simply ignored, so stray writes before 0x55 do not
                // prevent a later unlock.
                if (value == KEY_0_VALUE) {
                    interlockState = NVMInterlockState.RECEIVED_FIRST_VALUE;
                }
                break;
            case RECEIVED_FIRST_VALUE:
                if (value == KEY_1_VALUE) {
                    interlockState = NVMInterlockState.UNLOCKED_CYCLE_0;
                    // Only the unlocked states need per-cycle updates, so the peripheral registers
                    // itself just while unlocked.
                    addToActiveList();
                } else {
                    interlockState = NVMInterlockState.IDLE;
                }
                break;
            case UNLOCKED_CYCLE_0:
            case UNLOCKED_CYCLE_1:
                /* A write while unlocked relocks the interlock: whatever value
                 * is sent in, go back to IDLE and remove from the active list. */
                interlockState = NVMInterlockState.IDLE;
                removeFromActiveList();
                break;
        }
    }

    @SuppressWarnings("fallthrough")
    @Override
    public void update() {
        // The unlock lasts two updates: UNLOCKED_CYCLE_0, then UNLOCKED_CYCLE_1, then IDLE. The
        // peripheral leaves the active list once it is locked again.
        switch (interlockState) {
            case UNLOCKED_CYCLE_0:
                interlockState = NVMInterlockState.UNLOCKED_CYCLE_1;
                break;
            case UNLOCKED_CYCLE_1:
                interlockState = NVMInterlockState.IDLE;
                removeFromActiveList();
                break;
        }
    }

    /**
     * Used by other peripherals to verify that an interlocked operation is
     * valid to perform.
     *
     * @return true if the subsystem is in the correct/unlocked state to perform
     * the operation.
     */
    public boolean isUnlocked() {
        // True only in the two UNLOCKED_CYCLE states.
        return interlockState.unlocked();
    }

    public enum NVMInterlockState {
        IDLE(false),
        RECEIVED_FIRST_VALUE(false),
        UNLOCKED_CYCLE_0(true),
        UNLOCKED_CYCLE_1(true);

        private final boolean unlocked;

        private NVMInterlockState(boolean unlocked) {
            this.unlocked = unlocked;
        }

        public boolean unlocked() {
            return this.unlocked;
        }
    }

    /**
     * Observe for changes to the NVMKEY register. When it's updated with a new
     * value, force the new value to be the stored value (allowing writes), but
     * then process the new value in the interlock mechanism.
     */
    public class NVMKEYObserver implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            // Only internally sourced changes are processed, so other value changes to NVMKEY do
            // not advance the state machine.
            if (SFREvent.SFR_CHANGED == event && SFREventSource.INTERNAL == source) {
                long val = generator.read();
                // The snapshot is taken before the stored value is overwritten, so the previous
                // stored value is captured first.
                controlData.takeSnapshot(NVMInterlockSFR.NVMKEY);
                controlData.setStoredValue(NVMInterlockSFR.NVMKEY, val);
                processWrite(val);
            }
        }
    }

}
