package com.microchip.mplab.mdbcore.simulator.peripheral.DeepSleep;

import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

/**
 * Superclass for the Deep Sleep module.
 */
public abstract class DeepSleep extends PeripheralDefault {

    public DeepSleep(String name) {
        super(name);
    }

    @Override
    public void init(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd) {
        super.init(ds, pd);
        // The processor is kept so update and reset can add or remove this module from the active
        // list; those calls fail if init has not run first.
        processor = ds.getProcessor();
    }

    //#######################################################[ Method Signatures ]#######################################################
    /**
     * This method determines whether the instruction window has been met or exceeded.
     *
     * @return true if the instruction window has been met. False otherwise.
     */
    abstract protected boolean countIsReady();

    /**
     * The number of instructions that must be executed before the event is allowed to wake
     * the processor back up again.
     *
     * @return the number of instructions. The instruction counter must be >= this number.
     */
    abstract protected int getCycleWindow();

    /**
     * Configure the peripheral.
     */
    abstract protected void configure();

    /**
     * CPU state transitions. Observers require this method... It can be empty, if it's not required.
     *
     * @param event - The event we want to observe/handle
     * @param coreMode - The operating mode we want to listen to.
     */
    abstract protected void processCoreTransition(Processor.ProcessorObserver.ProcessorEvent event, OperatingMode coreMode);

    //#################################################[ GENERAL PURPOSE COUNTER ]#######################################################
    private boolean isActive = false;
    /**
     * Decremented on every update, whatever the state, so it can go below zero.
     */
    protected int currentCount;   //counts down from the cycle window, once per update

    /**
     * This is the method invoked when a reset occurs.
     */
    @Override
    public void reset() {
        // a reset while in a deep sleep mode leaves the deep sleep state untouched
        if ((this.deepSleepMode == OperatingMode.DEEP_SLEEP || this.deepSleepMode == OperatingMode.RETENTION_DEEP_SLEEP)) {
            return;
        }

        deepSleepMode = OperatingMode.RUN;
        // Restarts the window count from the subclass value before going idle.
        currentCount = getCycleWindow();
        setState(DeepSleepState.IDLE);
        removeFromActiveList();
    }

    /**
     * This code executes when the simulator is running and the CPU and peripherals are ticked.
     */

    @Override
    public void update() {

        //If the instruction window is not met while checking, return to idle and stop being ticked.
        if (getState() == DeepSleepState.COUNTER_CHECK || getState() == DeepSleepState.READY_FOR_POWER_SAVE) {

            if (!countIsReady()) {
                setState(DeepSleepState.IDLE);
                removeFromActiveList();
            } else {
                /* The interval between processor execution cycles has been satisfied;
                 * the core may enter low power mode.
                 */
                setState(DeepSleepState.READY_FOR_POWER_SAVE);
            }
        }
        // Runs after the check, so countIsReady sees the count from before this tick.
        currentCount--;
    }

    //#######################################################[ DEEP SLEEP ]#######################################################
    protected OperatingMode deepSleepMode = OperatingMode.RUN;
    private DeepSleepState state = DeepSleepState.IDLE;
    protected Processor processor = null;

    /**
     * We are not a true peripheral but we do act like one. We need to be added to the active list so that we can get ticked during
     * the simulator runtime.
     */
    protected void addToActiveList() {
        // The flag stops double registration and unbalanced removal; both methods depend on it
        // matching the real list membership.
        if (!isActive) {
            processor.getPeripheralSet().addToActivePeripheralList(this);
            isActive = true;
        }
    }

    /**
     * Remove the Deep Sleep peripheral from the active peripherals list.
     */
    protected void removeFromActiveList() {
        if (isActive) {
            processor.getPeripheralSet().removeFromActivePeripheralList(this);
            isActive = false;
        }
    }

    public DeepSleepState getState() {
        return state;
    }

    protected void setState(DeepSleepState state) {
        this.state = state;
    }

}
