/*
 * Models a watchdog that runs only while the processor is in Deep Sleep and brings it back to RUN
 * when its nanosecond counter reaches a target derived from the DSWDTPS config value. Config-word
 * changes and processor power-save and wakeup events arrive through the inner Observer, and each
 * leads to checkWDTRunState, which recomputes whether the timer runs, its target and its clock
 * source. While running, the peripheral sits on the peripheral set's active list, so update is
 * called once per simulated instruction cycle and adds that cycle's nanoseconds to the counter.
 * init must run before any event arrives, because it fetches the processor, configs and option
 * count that every other method reads.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.peripheral.DeepSleep.ProcessorWakeSource;

/**
 * Deep Sleep Watchdog Timer peripheral model.
 * <p/>
 * The timer is configured by the DSWDTEN, DSWDTPS and DSWDTOSC config bits. When enabled it
 * runs while the processor is in Deep Sleep and wakes the processor on overflow.
 */
public class DSWatchdogTimer extends PeripheralDefault
{

    /**
     * How fast the WDT ticks (nanoseconds per tick)
     */
    final static long NS_PER_WDT_TICK = 31250;

    private Config configDSWDTEN = null;
    private Config configDSWDTPS = null;
    private Config configDSWDTOSC = null;
    private boolean internalClock = false;
    private long nanosPerCycle = 0;
    private int numModes = 0;
    private PeripheralSet periphSet = null;
    private Processor processor = null;
    /**
     * Overflow threshold in nanoseconds, cached by checkWDTRunState so update does not read the
     * config each cycle.
     */
    private long targetWDT = 0;
    private boolean updating = false;
    /**
     * Elapsed Deep Sleep time in nanoseconds; it is zeroed on a stopped-to-running transition, on
     * overflow and on reset.
     */
    long wdtCounter = 0;
    protected boolean wdtRunning = false;

    private boolean prevPinStateLow = true;
    /**
     * Mirrors whether this peripheral is currently on the active list, so isActive reflects
     * whether update is being driven.
     */
    private boolean periphActive;

    protected class Observer implements Config.ConfigObserver, Processor.ProcessorObserver
    {

        public void update(Config.ConfigObserver.ConfigEvent event)
        {
            //Continually reconfigure the wdt based on chosen params
            if (!updating) //guard against reentrant updates
            {
                MPLABLogger.mplog.fine("Peripheral WatchdogTimer received config word changed notice");

                // The flag is set before and cleared after the check, so a config notification
                // raised while the check is in progress is ignored instead of recursing.
                updating = true;
                checkWDTRunState();
                updating = false;
            }
        }


        public void notify(Processor.ProcessorObserver.ProcessorEvent event, Object eventObject)
        {
            handleProcessorEvent(event,eventObject);
       }

    }

    public DSWatchdogTimer(String name)
    {
        super(name);
    }

    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD)
    {
        super.init(DS, PD);

        processor = dataStore.getProcessor();
        periphSet = processor.getPeripheralSet();

        nanosPerCycle = processor.getNanoSecondsPerInstruction();


        //Look for the proper config bits
        configDSWDTEN = getConfig("DSWDTEN");
        configDSWDTPS = getConfig("DSWDTPS");
        configDSWDTOSC = getConfig("DSWDTOSC");

        Observer observer = new Observer();

        //Add observer
        configDSWDTEN.addObserver(observer);
        configDSWDTPS.addObserver(observer);
        configDSWDTOSC.addObserver(observer);

        //Add processor observer
        processor.addObserver(observer);

        // The option count of DSWDTEN selects how determineRunState interprets the enable value;
        // only 2 and 4 options are accepted.
        numModes = configDSWDTEN.getConfigFieldDesc().getNumOptions();
        // Check in case of peripheral defs with an unsupported number of enable options
        if (numModes != 2 && numModes != 4)
        {
            throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, PD.getPeriphID());
        }

        /*Initial run state check*/
        checkWDTRunState();

    }

    /**
     * This method is responsible for calculating and storing the current running state of the WDT.
     */
    protected void checkWDTRunState()
    {
        // The previous state is kept so the counter reset and the active-list add happen only when
        // the timer starts, not on every event while it already runs.
        boolean prevWDTRunning = wdtRunning;

        wdtRunning = determineRunState();
        if (wdtRunning == true)
        {
            targetWDT = determineTargetWDT();
            // A DSWDTOSC value of 1 selects counting by instruction time in update; any other
            // value leaves the counter unchanged by update.
            if (configDSWDTOSC.get() == 1)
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
            // Removal is requested on every stopped result, including when the peripheral was not
            // on the list.
            removeFromActiveList();
        }
    }

    /*
    determine the run state of the WDT based on the config bit settings & DSWDTEN bit value.
     */
    public boolean determineRunState()
    {
        boolean retVal = false;

        // With four enable options no case matches, so the timer never runs; with two options it
        // runs only when enabled and the processor is in DEEP_SLEEP.
        switch (numModes)
        {

            case 2: /* Two-option DSWDTEN config */
                switch ((int) configDSWDTEN.get())
                {
                    case 0:  /* Deep sleep WDT is disabled */
                        retVal = false;
                        break;
                    case 1:/* Deep sleep WDT is enabled */
                        retVal = (processor.getOperatingMode() == OperatingMode.DEEP_SLEEP);
                        break;
                }
            default:
                break;
        }

        return (retVal);
    }



    /*
    determine the target WDT value so we don't have to keep checking this, which requires
    pulling it from the config bits every time
     */
    protected long determineTargetWDT()
    {
        long postscale = 0;
        long retVal = 0;

        // Each step doubles the postscale, so it equals 32 shifted left by the config value for 0
        // to 31; a value outside that range leaves postscale and the target at 0.
        switch ((int) configDSWDTPS.get())
        {
            case 0:
                postscale=32;
                break;
            case 1:
                postscale=64;
                break;
            case 2:
                postscale=128;
                break;
            case 3:
                postscale=256;
                break;
            case 4:
                postscale=512;
                break;
            case 5:
                postscale=1024;
                break;
            case 6:
                postscale=2048;
                break;
            case 7:
                postscale=4096;
                break;
            case 8:
                postscale=8192;
                break;
            case 9:
                postscale=16384;
                break;
            case 10:
                postscale=32768;
                break;
            case 11:
                postscale=65536;
                break;
            case 12:
                postscale=131072;
                break;
            case 13:
                postscale=262144;
                break;
            case 14:
                postscale=524288;
                break;
            case 15:
                postscale=1048576;
                break;
            case 16:
                postscale=2097152;
                break;
            case 17:
                postscale=4194304;
                break;
            case 18:
                postscale=8388608;
                break;
            case 19:
                postscale=16777216;
                break;
            case 20:
                postscale=33554432;
                break;
            case 21:
                postscale=67108864;
                break;
            case 22:
                postscale=134217728;
                break;
            case 23:
                postscale=268435456;
                break;
            case 24:
                postscale=536870912;
                break;
            case 25:
                postscale=1073741824;
                break;
            case 26:
                postscale=2147483648L;
                break;
            case 27:
                postscale=4294967296L;
                break;
            case 28:
                postscale=8589934592L;
                break;
            case 29:
                postscale=17179869184L;
                break;
            case 30:
                postscale=34359738368L;
                break;
            case 31:
                postscale=68719476736L;
                break;
        }
        // Example: DSWDTPS = 5 gives 1024 ticks × 31250 ns = 32,000,000 ns, a 32 ms timeout. At
        // 31250 ns per tick the timer ticks 32,000 times per second, and the largest case still
        // fits in a long.
        retVal=postscale*NS_PER_WDT_TICK;
        return retVal;
    }


    /**
     * Periodically update the wdt.
     */
    @Override
    public void update()
    {
        if (wdtRunning)
        {
            // Example: with 100 ns per instruction and a 32,000,000 ns target, overflow occurs
            // after 320,000 update calls.
            if (internalClock)
            {
                wdtCounter += nanosPerCycle;
            }


            // The comparison is greater-or-equal because the counter advances in whole-cycle steps
            // that can pass the target without landing on it exactly.
            if (wdtCounter >= targetWDT)
            {
               overflow();
            }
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

    protected boolean isActive()
    {
        return (periphActive);
    }

    /**
     * Overflow of the counter. Clear the counter and wake the processor.
     */
    protected void overflow()
    {
        // The counter is cleared before the wake request, because that request produces a WAKEUP
        // event that re-runs the state check through handleProcessorEvent.
        wdtCounter = 0;
        processor.requestOperatingMode(OperatingMode.RUN, ProcessorWakeSource.DEEP_SLEEP_WDT);
    }

    protected void handleProcessorEvent(Processor.ProcessorObserver.ProcessorEvent event, Object eventObject)
    {
        //Handler for watchdog timer events
        switch (event)
        {
            case POWER_SAVE_ENTERED:
                if (eventObject!=null && eventObject instanceof OperatingMode)
                {
                    // The timer is started only on entry to DEEP_SLEEP with a two-option, enabled
                    // config; other power-save modes are ignored here.
                    if (eventObject==OperatingMode.DEEP_SLEEP && numModes==2 && (int)configDSWDTEN.get()==1)
                    {
                        checkWDTRunState();
                    }
                }
                break;
            case WAKEUP:
                if (numModes==2 && (int)configDSWDTEN.get()==1)
                {
                    // The count is saved because checkWDTRunState zeroes it if the timer is
                    // restarted at wakeup.
                    long oldWDTCounter = wdtCounter;
                    checkWDTRunState();
                    // The old count is put back only when the check zeroed a nonzero count, so
                    // time already accumulated carries over across the wakeup.
                    if (wdtCounter==0 && oldWDTCounter!=0)
                    {
                        wdtCounter = oldWDTCounter;
                    }
                }
                break;
            default:
                break;

        }
    }

    /* Reset the current state of the WDT timer */
    @Override
    public void reset()
    {
        // The counter is zeroed here because checkWDTRunState leaves it untouched when the timer
        // was already running.
        wdtCounter = 0;
        checkWDTRunState();
    }
}
