package com.microchip.mplab.mdbcore.simulator.pic16.peripherals;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.ProcessorDefault;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.peripheral.DeepSleep.ProcessorWakeSource;

/**
 * WatchdogTimer is the event driven class that implements the Microchip 
 * Watchdog Timer peripheral functionality for a PIC16 processor.  If a
 * peripheral puts itself into the PeripheralSet activation list, its update
 * routine is called periodically. In the update routine the peripheral
 * determines, based on the amount of time passed, that an event has occurred,
 * notifies the processor of the event and performs any other action.
 * To implement an event driven peripheral it is necessary to derive a class
 * from PeripheralDefault class and reimplement the init and update functions.
 * In addition, observer type classes may need to be derived from SFRObserver
 * in order to capture SFR read/write events.  To access Configs and SFR register 
 * values the peripheral can use the getConfig and getSFR functions.
 *  
 * The peripheral is added/removed from the activation list via a call to
 * addToActivePeripheralList() or removeFromActivePeripheralList().
 */
public class WatchdogTimer extends PeripheralDefault
{

    // Keywords to access the appropriate fields within the configuration words and SFRs
    protected static final String KEY_PS     = "PS";
    protected static final String KEY_PS0    = "PS0";
    protected static final String KEY_PS1    = "PS1";
    protected static final String KEY_PS2    = "PS2";
    protected static final String KEY_PSA    = "PSA";
    protected static final String KEY_TO     = "TO";
    protected static final String KEY_WDTE   = "WDTE"; // Config WDT enable

    /**
     * This is the base WDT period for a scale of 1, in nanoseconds.
     */
    protected static final long NS_PER_WDT_TICK = 17186975L; //About 17.19 millisecond


    // Config bits and words
    protected Config configWDTE = null;

    //Prescaler/Scaler, defaults to max
    protected int currentScale = 128;
    protected String fieldPS = null;
    protected String fieldPS0 = null;
    protected String fieldPS1 = null;
    protected String fieldPS2 = null;
    protected String fieldPSA = null;
    protected String fieldTO = null;
    protected long nanosPerCycle = 0;

    protected PeripheralSet periphSet = null;
    protected Processor processor = null;
    protected SFR sfrPS  = null;
    protected SFR sfrPS0 = null;
    protected SFR sfrPS1 = null;
    protected SFR sfrPS2 = null;
    protected SFR sfrPSA = null;
    protected SFR sfrTO  = null;

    protected long targetWDT = 0;

    protected boolean updating = false;
    protected long wdtCounter  = 0;
    protected boolean wdtRunning = false;

    /**
     * Observer classes so we can catch changes in registers/bits, etc.
     * that affect what the peripheral is doing or how.
     */
    protected class Observer implements Config.ConfigObserver, SFR.SFRObserver,
            Processor.ProcessorObserver
    {

        /**
         * Update is called when a change in Config states or descriptions
         * occurs.
         *
         * @param event the event that occurred.
         * @see Config.ConfigObserver
         */
        @Override
        public void update(Config.ConfigObserver.ConfigEvent event)
        {
            // The updating flag keeps a config change made during checkWDTRunState from running it
            // a second time.
            if (!updating)
            {
                MPLABLogger.mplog.fine("Peripheral WatchdogTimer received config word changed notice");
                updating = true;

                checkWDTRunState();

                updating = false;
            }
            return;
        }

        /**
         * Update is called when a change in a SFRs/bits occurs.
         *
         * @param generator the SFR that caused the event.
         * @param event the event that occurred.
         * @param source the origin or type of event that occurred.
         */
        @Override
        public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source)
        {
			// The updating flag keeps checkWDTRunState from running again while it is already
			// running.
			if (!updating)
			{
				MPLABLogger.mplog.fine("Peripheral WatchdogTimer received RCON change notice ");

				updating = true;

				checkWDTRunState();
                
				updating = false;
			}
        }


        /**
         * Notify is called when a change in the Processor occurs.
         *
         * @param event the event that occurred.
         * @param eventObject any data related to the event.
         */
        @Override
        public void notify(Processor.ProcessorObserver.ProcessorEvent event, Object eventObject)
        {
            handleProcessorEvent(event);
        }
    }

    /**
     * Constructor connects to parent's constructor.
     * 
     * @param name The peripheral name.
     */
    public WatchdogTimer(String name)
    {
        super(name);
    }

    /**
     * This routine constructs and initializes the
     * peripheral using the SimulatorDataStore. WatchdogTimer registers to 
     * receive notifications, gets the configuration word object, 
     * and checks if WDT is enabled (CONFIG1bits.WDTE==1).
     *
     * @param dataStore The object that gives access to the simulators data
     * @param descriptor Description of the peripheral that is being
     *                   instantiated
     * 
     * @see SimulatorDataStore
     */
    @Override
    public void init(SimulatorDataStore dataStore, SimulatorDataStore.PeriphDesc descriptor)
    {
        super.init(dataStore, descriptor);

        //Cache the objects for later use.
        processor = dataStore.getProcessor();
        periphSet = processor.getPeripheralSet();
        configWDTE = getConfig(KEY_WDTE);

        //Get registers and bits via keywords
        sfrPS = getSFR(KEY_PS);
        if (sfrPS != null)
            fieldPS = getSFRFieldDesc(KEY_PS).getName();

        sfrPS0 = getSFR(KEY_PS0);
        if (sfrPS0 != null)
            fieldPS0 = getSFRFieldDesc(KEY_PS0).getName();

        sfrPS1 = getSFR(KEY_PS1);
        if (sfrPS1 != null)
            fieldPS1 = getSFRFieldDesc(KEY_PS1).getName();

        sfrPS2 = getSFR(KEY_PS2);
        if (sfrPS2 != null)
            fieldPS2 = getSFRFieldDesc(KEY_PS2).getName();    

        sfrPSA = getSFR(KEY_PSA);
        if (sfrPSA != null)
            fieldPSA = getSFRFieldDesc(KEY_PSA).getName();	

          sfrTO = getSFR(KEY_TO);
        if (sfrTO != null)
            fieldTO = getSFRFieldDesc(KEY_TO).getName();

        //Register as an observer to catch changes
        Observer observer = new Observer();
        // sfrPS is absent when the prescaler is described only by separate bit fields; when
        // sfrPS and sfrPSA name the same SFR the observer is added only once.
        if (sfrPS != null)
            sfrPS.addObserver(observer);
        if (sfrPSA != sfrPS)
            sfrPSA.addObserver(observer);
        configWDTE.addObserver(observer);
        processor.addObserver(observer);

        //At this point we only support the configuration where if WDTE==1 then
        // the watchdog timer is runnning. This just keeps track of when the
        // WDT event is generated.
        checkWDTRunState();

    }

    /**
     * Reviews state and compares to previous state, refreshing the
     * targetWDT value and starting or stopping the peripheral.
     */
    protected void checkWDTRunState()
    {
        boolean prevWDTRunning = wdtRunning;

        //recheck
        wdtRunning = determineRunState();

		if (wdtRunning)
		{
			targetWDT = determineTargetWDT();
			// The counter restarts only when the timer goes from stopped to running; a scale
			// change while running is handled in determineTargetWDT.
			if (!prevWDTRunning)
			{
				wdtCounter = 0;
				//Start peripheral if have not already
				periphSet.addToActivePeripheralList(this);
			}
		}
		else
		{
			//Stop peripheral
			periphSet.removeFromActivePeripheralList(this);
		}
        return;
    }



    /**
     * Currently the trigger for the WDT event is that the configurations
     * words WDTE bit is a 1.
     * @return whether or not Watchdog_timer is running
     */
    public boolean determineRunState()
    {
        return (configWDTE.get() == 1);
    }

    /**
     * This routine looks at the PS setting and the PSA
     * Prescaler/scaler Assignment setting.
     * @return the target WDT tick time for timer.
     */
    protected long determineTargetWDT()
    {
        int prevScale = currentScale;
        //Determine the prescaler or postscaler
        int psValue = Integer.MAX_VALUE;
        // The prescaler changes the WDT period only when PSA is 1; otherwise the WDT runs at 1:1.
        if ((sfrPSA != null) && (sfrPSA.getFieldValue(fieldPSA) == 1)) //Bit is 1 affect on WDT
        {
            if (sfrPS != null)
                psValue = (int)sfrPS.getFieldValue(fieldPS);
            else if ( sfrPS0!=null && sfrPS1!=null && sfrPS2!=null)
                psValue = (int) ( (sfrPS2.getFieldValue(fieldPS2)<<2)
                        |(sfrPS1.getFieldValue(fieldPS1)<<1)
                        |(sfrPS0.getFieldValue(fieldPS0)));

            //Finish deriving the scalar.
            switch (psValue)
            {
                case 0: currentScale = 1;
                    break;
                case 1: currentScale = 2;
                    break;
                case 2: currentScale = 4;
                    break;
                case 3: currentScale = 8;
                    break;
                case 4: currentScale = 16;
                    break;
                case 5: currentScale = 32;
                    break;
                case 6: currentScale = 64;
                    break;
                case 7: currentScale = 128;
                    break;
                default: //Unknown, keep same
                    break;
            }
        }
        else if (sfrPSA != null)
            currentScale = 1;
        // A new scale restarts the count so the old elapsed time is not measured against the new
        // target.
        if (currentScale != prevScale)
            wdtCounter = 0;
        // At the default scale of 128 the target is 128 * 17186975 ns, about 2.2 s.
        return (currentScale * NS_PER_WDT_TICK);
    }

    /**
     * Handles ProcessorEvents.
     *
     * @param event the event that occurred.
     */
    protected void handleProcessorEvent(Processor.ProcessorObserver.ProcessorEvent event)
    {
        switch (event)
        {
            case WATCHDOG_TIMER_CLEARED: wdtCounter = 0;
                break;
            default: //Nothing to do
                break;
        }
    }

    /**
     * Advances the WDT counter by one instruction time.
     * If the target is reached, handles the overflow based on sleep/active.
     */
    @Override
    public void update()
    {
        if (wdtRunning)
        {
            // The counter advances one instruction time per update, so the timeout is detected at
            // the first update at or after the target.
            wdtCounter += processor.getNanoSecondsPerInstruction();
            if (wdtCounter >= targetWDT)
            {
                this.overflow();
            }
        }
    }

    /**
     * Protected routine since may want to have different behavior based
     * on sleep modes, etc.
     */
    protected void overflow()
    {
        // The counter is zeroed before observers are notified, so the count starts again from the
        // expiry.
        wdtCounter = 0;
        processor.notifyObservers(Processor.ProcessorObserver.ProcessorEvent.WATCHDOG_TIMER_EXPIRED, this);
        // In a power saving mode the timeout wakes the processor into RUN; otherwise it resets the
        // device.
        if (processor.getOperatingMode().isPowerSavingMode())
            processor.requestOperatingMode(OperatingMode.RUN, ProcessorWakeSource.WATCHDOG_TIMER);
        else
            //Reset the device directly
            ((ProcessorDefault)processor).resetMCLR();

        //Clear the TO status bit to indicate a WDT time-out happened
        if (sfrTO != null)
            sfrTO.privilegedSetFieldValue(fieldTO, 0);
    }

    /**
     * The routine handles the issues necessary once a device reset has occurred
     */
    @Override
    public void reset()
    {
        wdtCounter = 0;
        // After a device reset the run state and target are read again from the config and
        // prescaler settings.
        checkWDTRunState();
    }

    /*
     * Hooks that let the simulator drive the "hardware"; this peripheral
     * does nothing in them.
     */
    public void notifySpecialEventObservers()
    {
    }

    public void triggerWatchdogOverflow()
    {
    }


}
