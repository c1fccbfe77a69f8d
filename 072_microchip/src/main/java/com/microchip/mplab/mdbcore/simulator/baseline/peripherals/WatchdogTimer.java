/*
 * Simulates a baseline watchdog timer that adds instruction time to a nanosecond counter and
 * resets the processor when the counter reaches a target. The target is the prescale factor times
 * 18 ms, taken from the PSA and PS option fields. A single observer listens to the WDTE config,
 * the option register and the processor. Config or option changes re-run checkWDTRunState, which
 * recomputes the target and adds or removes this module from the active peripheral list. A
 * processor WATCHDOG_TIMER_CLEARED event zeroes the counter. update, called while the module is
 * active, accumulates time and calls overflow on expiry.
 */
package com.microchip.mplab.mdbcore.simulator.baseline.peripherals;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.NMMR;
import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.ProcessorDefault;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.peripheral.DeepSleep.ProcessorWakeSource;

/**
 * Baseline watchdog timer. Runs while the WDTE config bit is set, counts
 * instruction time and resets the processor when the scaled period expires.
 */
public class WatchdogTimer extends PeripheralDefault {
    protected static final String KEY_PS = "PS";
    protected static final String KEY_PSA = "PSA";
    protected static final String KEY_OPTION_REG = "OPTION_REG";
    protected static final String KEY_OPTION = "OPTION";
    protected static final String KEY_TO = "TO";

    protected static final String KEY_WDTE = "WDTE";

    // WDT period per postscale step... 18ms
    protected static final long NS_PER_WDT_TICK = (long) (18e6);

    protected Config configWDTE = null;
    /**
     * Starts at 128, and keeps its last value whenever PS is outside 0..7 or no option register is
     * present.
     */
    protected int currentScale = 128;
    protected String fieldTO = null;
    protected long nanosPerCycle = 0;
    protected PeripheralSet periphSet = null;
    protected Processor processor = null;
    protected NMMR nmmrOPTION_REG = null;
    protected SFR sfrTO = null;
    /**
     * Expiry threshold in nanoseconds, recomputed by determineTargetWDT each time checkWDTRunState
     * finds the timer running.
     */
    protected long targetWDT = 0;
    /**
     * Set while an observer callback runs checkWDTRunState, so a notification raised during that
     * call is ignored instead of re-entering.
     */
    protected boolean updating = false;
    /**
     * Nanoseconds accumulated since the last clear, overflow, reset, scale change or start.
     */
    protected long wdtCounter = 0;
    protected boolean wdtRunning = false;

    /**
     * Instantiate a module with the given name
     *
     * @param moduleName preferred name for new module
     */
    public WatchdogTimer(String moduleName) {
        super(moduleName);
    }

    @Override
    public void init(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd) {
        super.init(ds, pd);
        this.processor = this.dataStore.getProcessor();
        this.periphSet = this.processor.getPeripheralSet();
        this.configWDTE = getConfig(KEY_WDTE);
        this.nmmrOPTION_REG = this.processor.getNMMRSet().getNMMR(KEY_OPTION_REG);
        if (this.nmmrOPTION_REG == null) {
            this.nmmrOPTION_REG = this.processor.getNMMRSet().getNMMR(KEY_OPTION);
        }
        // The TO field name is taken from the peripheral's SFR field description, so overflow
        // clears whatever field this device maps to the TO key.
        this.sfrTO = getSFR(KEY_TO);
        if(this.sfrTO != null){
            this.fieldTO = this.getSFRFieldDesc(KEY_TO).getName();
        }

        // One observer object is registered with three sources and dispatches by which interface
        // method is called.
        Observer observer = new Observer();
        this.nmmrOPTION_REG.addObserver(observer);
        this.configWDTE.addObserver(observer);
        this.processor.addObserver(observer);

        checkWDTRunState();
    }

    /**
     * Only a stopped-to-running transition zeroes the counter and adds the module to the active
     * list. While it is already running, only the target is refreshed, and the counter survives
     * unless the scale changed. When not running, removal is requested on every call.
     */
    protected void checkWDTRunState() {
        boolean prevWDTRunning = this.wdtRunning;
        this.wdtRunning = determineRunState();

        if (this.wdtRunning) {
            this.targetWDT = determineTargetWDT();
            if (!prevWDTRunning) {
                this.wdtCounter = 0;
                this.periphSet.addToActivePeripheralList(this);
            }
        } else {
            this.periphSet.removeFromActivePeripheralList(this);
        }
    }

    /**
     * The timer runs exactly when the WDTE config bit reads 1, whatever the option register holds.
     */
    public boolean determineRunState() {
        return (this.configWDTE.get() == 1);
    }

    /**
     * With PSA=1 the prescaler is on the watchdog and PS 0..7 selects 1..128; with PSA=0 the
     * watchdog runs at 1:1.
     */
    protected long determineTargetWDT() {
        // Example: PSA=1 and PS=3 select scale 8, giving 8 × 18,000,000 = 144,000,000 ns. With
        // PSA=0 the scale is 1, giving 18,000,000 ns.
        int prevScale = this.currentScale;
        int psValue = Integer.MAX_VALUE;

        if ((this.nmmrOPTION_REG != null) &&
                (this.nmmrOPTION_REG.getFieldValue(KEY_PSA) == 1)) {
            psValue = (int) this.nmmrOPTION_REG.getFieldValue(KEY_PS);
            switch (psValue) {
                case 0:
                    this.currentScale = 1;
                    break;
                case 1:
                    this.currentScale = 2;
                    break;
                case 2:
                    this.currentScale = 4;
                    break;
                case 3:
                    this.currentScale = 8;
                    break;
                case 4:
                    this.currentScale = 16;
                    break;
                case 5:
                    this.currentScale = 32;
                    break;
                case 6:
                    this.currentScale = 64;
                    break;
                case 7:
                    this.currentScale = 128;
                    break;
                default:
                    // keep the current scale
                    break;
            }
        } else if (this.nmmrOPTION_REG != null) {
            this.currentScale = 1;
        }
        // A changed scale discards elapsed time, so the new period starts from zero instead of
        // being measured partly at the old rate.
        if (this.currentScale != prevScale) {
            this.wdtCounter = 0;
        }

        return (this.currentScale * NS_PER_WDT_TICK);
    }

    /**
     * Only WATCHDOG_TIMER_CLEARED has an effect; every other processor event is ignored.
     */
    protected void handleProcessorEvent(Processor.ProcessorObserver.ProcessorEvent event) {
        switch (event) {
            case WATCHDOG_TIMER_CLEARED:
                this.wdtCounter = 0;
                break;
            default:
                break;
        }
    }

    @Override
    public void update() {
        if (this.wdtRunning) {
            // Each call adds one instruction's duration. At 1,000 ns per instruction and scale 1,
            // expiry comes after 18,000 calls.
            this.wdtCounter += this.processor.getNanoSecondsPerInstruction();
            if (this.wdtCounter >= this.targetWDT) {
                overflow();
            }
        }
    }

    /**
     * The order is: zero the counter, announce expiry to processor observers, leave power saving
     * with the watchdog as wake source, reset, and set the PC to the maximum address.
     */
    protected void overflow() {
        this.wdtCounter = 0;
        this.processor.notifyObservers(Processor.ProcessorObserver.ProcessorEvent.WATCHDOG_TIMER_EXPIRED, this);
        if (this.processor.getOperatingMode().isPowerSavingMode()) {
            this.processor.requestOperatingMode(OperatingMode.RUN, ProcessorWakeSource.WATCHDOG_TIMER);
        }
        ((ProcessorDefault) this.processor).resetMCLR();
        this.processor.setPC(dataStore.getMaxPC());
        // Written after resetMCLR, so TO reads 0 afterwards whatever the reset left there.
        this.sfrTO.privilegedSetFieldValue(this.fieldTO, 0);
    }

    @Override
    public void reset() {
        // The counter is zeroed here because checkWDTRunState only zeroes it on a
        // stopped-to-running transition or a scale change.
        this.wdtCounter = 0;
        checkWDTRunState();
    }

    public void triggerWatchdogOverflow(){

    }

    public void notifySpecialEventObservers(){

    }

    protected class Observer implements Config.ConfigObserver, NMMR.NMMRObserver, Processor.ProcessorObserver {

        @Override
        public void update(Config.ConfigObserver.ConfigEvent event) {
            // The flag is set before the call and cleared after it, so nested notifications caused
            // by checkWDTRunState are dropped.
            if ( !WatchdogTimer.this.updating ) {
                MPLABLogger.mplog.fine("Peripheral WatchdogTimer received config word changed notice");
                WatchdogTimer.this.updating = true;
                WatchdogTimer.this.checkWDTRunState();
                WatchdogTimer.this.updating = false;
            }
        }

        @Override
        public void update(NMMR generator, NMMR.NMMRObserver.NMMREvent event, NMMR.NMMRObserver.NMMREventSource source) {
            if (!WatchdogTimer.this.updating) {
                MPLABLogger.mplog.fine("Peripheral WatchdogTimer received OPTION_REG change notice ");
                WatchdogTimer.this.updating = true;
                WatchdogTimer.this.checkWDTRunState();
                WatchdogTimer.this.updating = false;
            }
        }

        @Override
        public void notify(Processor.ProcessorObserver.ProcessorEvent event, Object eventObject) {
            // Processor events are not guarded by the updating flag, since handling them only
            // touches the counter.
            handleProcessorEvent(event);
        }
    }
}
