/*
 * Models a deep-sleep watchdog: while the enable config allows it and the processor is in deep
 * sleep, a counter gains one instruction period in nanoseconds per update, or per rising T1CK edge
 * when the external clock is chosen. When the counter reaches a postscale-derived target it is
 * cleared and the processor is asked to return to RUN with a deep-sleep watchdog wake source.
 * Config changes, power-save entry and wake events all funnel into checkWDTRunState, which starts,
 * retargets or stops the timer and keeps the active peripheral list in step.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.peripheral.DeepSleep.ProcessorWakeSource;

/**
 * Deep sleep watchdog timer for PIC18 devices. It only runs while the processor is in
 * deep sleep and wakes the processor when it overflows.
 */
public class DSWatchdogTimer extends PeripheralDefault
{
    /**
     * Each postscale step is worth 1,000,000 ns, so the target in nanoseconds is postscale times
     * this.
     */
    static final long NS_PER_WDT_TICK = 1000000L;

    private Config configDSWDTEN = null;
    private Config configDSWDTPS = null;
    private Config configDSWDTOSC = null;
    private Pin t1ckPin = null;
    /**
     * True when DSWDTOSC reads 1; the counter then advances on every update instead of on T1CK
     * edges.
     */
    private boolean internalClock = false;
    private long nanosPerCycle = 0;
    private int numModes = 0;

    private PeripheralSet periphSet = null;
    private Processor processor = null;

    /**
     * Overflow threshold in nanoseconds, recomputed by checkWDTRunState whenever the timer is
     * found running.
     */
    private long targetWDT = 0;
    /**
     * Set while a config notice is being handled so that a nested notice does not re-enter
     * checkWDTRunState.
     */
    private boolean updating = false;
    long wdtCounter = 0;
    boolean wdtRunning = false;
    /**
     * Remembers whether T1CK was last seen low so only a low-to-high transition counts; starting
     * true lets a pin already high on the first update count once.
     */
    private boolean prevPinStateLow = true;
    private boolean periphActive;


    protected class Observer implements Config.ConfigObserver, Processor.ProcessorObserver
    {
        @Override
        public void update(Config.ConfigObserver.ConfigEvent signalType)
        {
            if (updating == false)
            {
                MPLABLogger.mplog.fine("Peripheral WatchdogTimer received config word changed notice");
                updating = true;

                checkWDTRunState();
                updating = false;
            }
        }

        @Override
        public void notify(Processor.ProcessorObserver.ProcessorEvent event, Object eventObject)
        {
            handleProcessorEvent( event, eventObject );
        }
    }

    public DSWatchdogTimer(String ID)
    {
        super(ID);
    }

    @Override
    public void init( SimulatorDataStore dataStore, SimulatorDataStore.PeriphDesc PD )
    {
        super.init(dataStore, PD);

        processor = dataStore.getProcessor();
        periphSet = processor.getPeripheralSet();
        nanosPerCycle = processor.getNanoSecondsPerInstruction();
        configDSWDTEN = getConfig("DSWDTEN");
        configDSWDTPS = getConfig("DSWDTPS");
        configDSWDTOSC = getConfig("DSWDTOSC");
        t1ckPin = getPin("T1CK");
        Observer observer  = new Observer();
        configDSWDTEN.addObserver( observer );
        configDSWDTPS.addObserver( observer );
        configDSWDTOSC.addObserver( observer );
        processor.addObserver( observer );

        // only enable fields with two or four options are supported
        numModes = configDSWDTEN.getConfigFieldDesc().getNumOptions();
        // Any other option count aborts init with a SIM006 peripheral-init failure before the run
        // state is evaluated.
        if (numModes != 2 && numModes != 4)
        {
            throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, PD.getPeriphID());
        }

        checkWDTRunState();
    }

    protected void checkWDTRunState()
    {
        // The counter is zeroed only on a stopped-to-running transition; a timer already running
        // keeps its count but gets a fresh target, so a postscale change takes effect against the
        // time already counted.
        boolean prevWDTRunning = wdtRunning;
        wdtRunning = determineRunState();
        if (wdtRunning)
        {
            targetWDT = determineTargetWDT();
            if (configDSWDTOSC.get() == 1L)
            {
                internalClock = true;
            }
            else
            {
                internalClock = false;
            }
            if (prevWDTRunning == false)
            {
                wdtCounter = 0;
                addToActiveList();
            }
        }
        else
        {
            // Stopping removes the peripheral from the active list but leaves wdtCounter as it is.
            removeFromActiveList();
        }

    }


    private void addToActiveList()
    {
        periphSet.addToActivePeripheralList(this);
        periphActive = true;
    }

    private void removeFromActiveList()
    {
        periphSet.removeFromActivePeripheralList(this);
        periphActive = false;
    }

    /**
     * Tells whether this peripheral is currently in the active peripheral list.
     *
     * @return     True if this peripheral is active
     */
    protected boolean isActive()
    {
        return periphActive;
    }


    public boolean determineRunState()
    {
        boolean retVal = false;

        switch (numModes)
        {
            case 2:
                // A two-option enable field runs the timer only when the value is 1 and the
                // processor currently reports DEEP_SLEEP; 0 and any other value mean stopped.
                switch ((int)configDSWDTEN.get())
                {
                    case 0x00:
                    default:
                        // disabled
                        retVal = false;
                        break;

                    case 0x01:
                        // enabled, runs only in deep sleep
                        boolean deepSleepActive = processor.getOperatingMode() == OperatingMode.DEEP_SLEEP;
                        retVal = deepSleepActive;
                        break;
                }
                break;
        }

        return retVal;
    }

    protected long determineTargetWDT()
    {
        long postscale = 0;
        long tempWDT = 0L;
        // Each code k from 0x00 to 0x0F gives postscale 2 to the power 2k+1, e.g. 0x03 gives 128
        // and a target of 128,000,000 ns; an out-of-range code leaves postscale 0, so the target
        // is 0 and the first update while running overflows.
        switch ((int)configDSWDTPS.get())
        {
            case 0x00:
                postscale = 2L;
                break;
            case 0x01:
                postscale = 8L;
                break;
            case 0x02:
                postscale = 32L;
                break;
            case 0x03:
                postscale = 128L;
                break;
            case 0x04:
                postscale = 512L;
                break;
            case 0x05:
                postscale = 2048L;
                break;
            case 0x06:
                postscale = 8192L;
                break;
            case 0x07:
                postscale = 32768L;
                break;
            case 0x08:
                postscale = 131072L;
                break;
            case 0x09:
                postscale = 524288L;
                break;
            case 0x0A:
                postscale = 2097152L;
                break;
            case 0x0B:
                postscale = 8388608L;
                break;
            case 0x0C:
                postscale = 33554432L;
                break;
            case 0x0D:
                postscale = 134217728L;
                break;
            case 0x0E:
                postscale = 536870912L;
                break;
            case 0x0F:
                postscale = 2147483648L;
                break;
        }
        tempWDT = postscale * NS_PER_WDT_TICK;
        return tempWDT;
    }

    @Override
    public void update()
    {
        if (wdtRunning)
        {
            if (internalClock == true)
            {
                // Example: with a 250 ns instruction period and DSWDTPS 0x00 (target 2,000,000
                // ns), overflow comes on the 8,000th update.
                wdtCounter += nanosPerCycle;
            }
            else //pin clocked
            {
                // With the external clock selected and no T1CK pin, the counter never advances.
                if (t1ckPin != null)
                {
                    // Each counted edge adds one instruction period rather than a fixed pin
                    // period, and a HIGH seen while prevPinStateLow is false adds nothing.
                    if (t1ckPin.get() == Pin.PinState.HIGH && prevPinStateLow == true)
                    {
                        wdtCounter += nanosPerCycle;
                        prevPinStateLow = false;
                    }
                    else if (t1ckPin.get() == Pin.PinState.LOW)
                    {
                        prevPinStateLow = true;
                    }
                }
            }

            if (wdtCounter >= targetWDT)
            {
                overflow();
            }
        }
    }


    protected void overflow()
    {
        // Clearing the counter before requesting RUN stops the next update from overflowing again
        // at once.
        wdtCounter = 0L;
        processor.requestOperatingMode( OperatingMode.RUN, ProcessorWakeSource.DEEP_SLEEP_WDT);
    }

    // from the Processor objects
    protected void handleProcessorEvent(Processor.ProcessorObserver.ProcessorEvent event, Object eventObject)
    {
        switch (event)
        {
            case POWER_SAVE_ENTERED:
                // Only entry into DEEP_SLEEP with the two-option enable field set to 1 triggers a
                // run-state check, which can start the timer and reset its count.
                if (eventObject != null && eventObject instanceof OperatingMode
                    && eventObject == OperatingMode.DEEP_SLEEP)
                {
                    switch (numModes)
                    {
                        case 2:
                            if ((int) configDSWDTEN.get() == 1L)
                            {
                                //Sync up DSWDT when going into deep sleep
                                checkWDTRunState();
                            }
                            break;
                    }
                }
                break;

            case WAKEUP:
                // Re-check the run state, since it only runs in deep sleep
                switch (numModes)
                {
                    case 2:
                        if ((int) configDSWDTEN.get() == 1L)
                        {
                            // The count is saved so that, if the recheck clears it through a
                            // stopped-to-running restart, the accumulated time is put back instead
                            // of being lost.
                            long oldWDTCounter = wdtCounter;
                            checkWDTRunState();
                            if (wdtCounter == 0 && oldWDTCounter != 0L)
                            {
                                // keep the count if the run state check cleared it
                                wdtCounter = oldWDTCounter;
                            }
                        }
                        break;
                }
                break;
        }
    }

    @Override
    public void reset()
    {
        // The counter is zeroed here because checkWDTRunState only clears it on a
        // stopped-to-running transition, and a timer running across reset would otherwise keep its
        // old count.
        wdtCounter = 0L;
        checkWDTRunState();
    }
}
