/*
 * Simulates the dsPIC watchdog timer by adding elapsed nanoseconds each instruction cycle and, on
 * reaching a configured target, either resetting the processor or waking it. init reads the
 * FWDTEN, WDTPRE, WDTPOST and optional WINDIS config fields and the register holding SWDTEN/WDTO.
 * It then attaches one Observer to that register, to FWDTEN and to the processor. Config and
 * register changes re-run checkWDTRunState, which decides whether the timer runs, recomputes the
 * target and adds or removes the timer from the peripheral set's active list. Processor events
 * handle pausing across sleep or idle and software clears. reset loads the per-cycle time the
 * counter needs.
 */
package com.microchip.mplab.mdbcore.simulator.dspic.peripherals;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.OperatingMode;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.dspic.Processor16Bits;
import com.microchip.mplab.mdbcore.simulator.peripheral.DeepSleep.ProcessorWakeSource;

/**
 * This class emulates watchdog timers for dsPIC devices
 */
public class WatchdogTimer extends PeripheralDefault {

    /**
     * Nanoseconds per prescaler input tick. It is static, so every instance shares it, and each
     * determineTargetWDT call overwrites it with the value for the current prescaleSize.
     */
    protected static long NS_PER_WDT_TICK;

    protected Config configFWDTEN = null;
    protected Config configWDTPOST = null;
    protected Config configWDTPRE = null;
    protected Config configWINDIS = null;
    protected String fieldNameSWDTEN = null;
    protected String fieldNameWDTO = null;
    protected long nanosPerCycle = 0;
    /**
     * Holds 2 or 4 once init succeeds; it selects how FWDTEN values map to run states in
     * determineRunState.
     */
    protected int numModes = 0;
    protected PeripheralSet periphSet = null;
    /**
     * Number of WDTPRE options, 2 or 4 after init; it chooses the tick length and the
     * prescale/postscale tables.
     */
    protected int prescaleSize = 0;
    protected Processor processor = null;
    protected SFR sfrRCON = null;
    /**
     * Timeout duration in nanoseconds that wdtCounter is compared against.
     */
    protected long targetWDT = 0;
    /**
     * Re-entrancy guard: it is set while an observer callback runs checkWDTRunState, so a
     * notification raised during that call does not start it again.
     */
    protected boolean updating = false;
    /**
     * Nanoseconds elapsed since the last start, clear or timeout.
     */
    protected long wdtCounter = 0;
    protected boolean wdtRunning = false;
    
  	/**
  	 * Single listener for the FWDTEN config field, the SWDTEN register and processor events; it
  	 * works directly on the outer timer's state.
  	 */
  	protected class Observer implements Config.ConfigObserver, SFR.SFRObserver, Processor.ProcessorObserver
    {
        public void update(Config.ConfigObserver.ConfigEvent cfgEvent)
        {
            if (!updating)
            {
              MPLABLogger.mplog.fine("Peripheral WatchdogTimer received config word changed notice");
              updating = true;
              checkWDTRunState();
              updating = false;
            }
        }

        public void update(SFR sfr, SFR.SFRObserver.SFREvent sfrEvent, SFR.SFRObserver.SFREventSource eventSource)
        {
            if (!updating)
              {
                  MPLABLogger.mplog.fine("Peripheral WatchdogTimer received RCON change notice ");
                  updating = true;
                  checkWDTRunState();
                  updating = false;
              }
        }

        /**
         * Processor events bypass the updating guard; handleProcessorEvent acts only on sleep,
         * idle and wake transitions and on watchdog clears.
         */
        public void notify(Processor.ProcessorObserver.ProcessorEvent event, Object eventObject)
        {
            handleProcessorEvent(event);
        }
    }


    /**
     * Constructor
     * @param name
     */
    public WatchdogTimer(String name)
    {
        super(name);
    }

    /**
     * Initialize
     *
     * @param DS
     * @param PD
     */
    @Override
    public void init(SimulatorDataStore DS, SimulatorDataStore.PeriphDesc PD)
    {
        super.init(DS, PD);
        
        // periphSet must be set before checkWDTRunState runs at the end of init, because that call
        // adds this timer to the active list or removes it.
        processor = dataStore.getProcessor();
    	periphSet = processor.getPeripheralSet();
        
        // The register that holds the SWDTEN field; overflow also writes its WDTO field through
        // this reference.
        sfrRCON = getSFR("SWDTEN");

        configFWDTEN = getConfig("FWDTEN");
        configWDTPOST = getConfig("WDTPOST");
        configWDTPRE = getConfig("WDTPRE");
        
        // WINDIS is optional. When it is absent, configWINDIS stays null and clearing the timer
        // never triggers the early-clear check.
        if (PD.getCFGWithKey("WINDIS") != null)
        {
        	configWINDIS = getConfig("WINDIS");
        }


        SimulatorDataStore.SFRFieldDesc fieldDesc = getSFRFieldDesc("SWDTEN");
        fieldNameSWDTEN = fieldDesc.getName();
        fieldDesc = getSFRFieldDesc("WDTO");
        fieldNameWDTO = fieldDesc.getName();


        // Observers are attached only after every field above is resolved, since a notification
        // runs checkWDTRunState, which reads them.
        WatchdogTimer.Observer observer = new WatchdogTimer.Observer();
        sfrRCON.addObserver(observer);
        configFWDTEN.addObserver(observer);
        processor.addObserver(observer);


        // When the descriptor lists no options, the mode count comes from the mask width: one set
        // bit gives 2 modes and two set bits give 4. For example, mask 0x0180 has two set bits, so
        // numModes = 4. Only the low 16 bits are counted.
        SimulatorDataStore.ConfigFieldDesc configFieldDesc = configFWDTEN.getConfigFieldDesc();
        numModes = configFieldDesc.getNumOptions();
        if (numModes == 0)
        {
            long temp = configFieldDesc.getMask();

            int size = 0;
            for (int b = 0; b < 16;b++)
            {
                if((temp&0x1) == 0x1)
                {
                    size ++;
                }
                temp >>= 1;
            }
            if (size == 1)
            {
               numModes = 2;
            }
            if (size == 2)
            {
                numModes = 4;
            }
        }
        
        // Any other mode count, such as from a zero or three-bit mask, is rejected because
        // determineRunState decodes only 2 or 4 modes.
        if ((numModes != 2) && (numModes != 4))
        {
        	throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, PD.getPeriphID());
        }
        
        // WDTPRE must offer 2 or 4 options, because determineTargetWDT has tick and scale tables
        // only for those.
        prescaleSize = configWDTPRE.getConfigFieldDesc().getNumOptions();
        
        if ((prescaleSize != 2) && (prescaleSize != 4))
        {
        	throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, PD.getPeriphID());
        }

        // Initial run decision. nanosPerCycle is still 0 here, so the counter does not advance
        // until reset loads the cycle time.
        checkWDTRunState();
    }
    
    /**
     * This determines whether the watchdog timer is currently operating, and reinitializes the watchdog timer appropriately if necessary
     */
    protected void checkWDTRunState()
    {
    	// The counter is cleared and the timer enlisted only on a stopped-to-running transition.
    	// If the timer is already running, only the target is refreshed, so a config change keeps
    	// the elapsed count.
    	boolean prevWDTRunning = wdtRunning;
    	
    	wdtRunning = determineRunState();
    	
    	if (wdtRunning)
    	{
    		targetWDT = determineTargetWDT();
    		
    		if (!prevWDTRunning)
    		{
    			wdtCounter = 0;
    			periphSet.addToActivePeripheralList(this);
    		}
    	}
    	else
    	{
    		// Removal happens on every evaluation that finds the timer stopped, whether or not it
    		// was in the list.
    		periphSet.removeFromActivePeripheralList(this);
    	}
    }
    
    /**
     * This determines whether the watchdog timer is currently operating.
     * 
     * @return		{@code true} if the watchdog timer is currently operating, {@code false} if it isn't operating.
     */
    public boolean determineRunState()
    {
    	boolean retVal = false;
    	
    	// On 2-mode devices, FWDTEN 0 leaves control to the SWDTEN bit and 1 forces the timer on.
    	// On 4-mode devices, 0 is off, 1 is on except in IDLE or SLEEP, 4 is software-controlled
    	// and 5 is always on. Any other value reads as stopped.
    	switch(numModes)
        {
        	case 2:
        		switch((int) configFWDTEN.get())
                {
        	        case 0:
        	            retVal = (sfrRCON.getFieldValue(fieldNameSWDTEN) == 1);
        	            break;
        	        case 1:
        	            retVal = true;
        	            break;
        	        default:
        	        	break;
                }
        		break;
        	
        	case 4:
        		switch((int) configFWDTEN.get())
        		{
        			case 0:
        				retVal = false;
        				break;
        			case 1:
        				retVal = (processor.getOperatingMode() != OperatingMode.IDLE) && (processor.getOperatingMode() != OperatingMode.SLEEP) ;
        				break;
        			case 4:
        				retVal = (sfrRCON.getFieldValue(fieldNameSWDTEN) == 1);
        				break;
        			case 5:
        				retVal = true;
        				break;
        			default:
                	break;
        		}
        		break;
        		
        	default:
        		break;
        }
    	
    	return retVal;
    }
    
    /**
     * This returns the watchdog timer's target duration in nanoseconds
     * 
     * @return		The watchdog timer's target duration, in nanoseconds
     */
    protected long determineTargetWDT()
    {
    	// Target = prescale x postscale x tick. With 2 prescale options, WDTPRE 1 and WDTPOST 3
    	// give 128 x 8 x 30518 = 31,250,432 ns. With 4 options, WDTPRE 2 and WDTPOST 4 give 64 x 5
    	// x 2,000,000 = 640,000,000 ns.
    	long prescale = 0;
    	long postscale = 0;
    	
    	switch(prescaleSize)
    	{
	    	case 2:
	    		NS_PER_WDT_TICK = 30518L;
	    		
	        	switch((int) configWDTPRE.get())
	            {
	            	case 0:
	                    prescale = 32;
	                    break;
	                case 1:
	                    prescale = 128;
	                    break;
	                default:
	                    break;
	            }
	        	
	        	
	            // Here postscale doubles per step: value n gives 2^n, up to 32768 at 15.
	            switch((int) configWDTPOST.get())
	            {
	            	case 0:
	                    postscale = 1;
	                    break;
	                case 1:
	                    postscale = 2;
	                    break;
	                case 2:
	                    postscale = 4;
	                    break;
	                case 3:
	                    postscale = 8;
	                    break;
	                case 4:
	                    postscale = 16;
	                    break;
	                case 5:
	                    postscale = 32;
	                    break;
	                case 6:
	                    postscale = 64;
	                    break;
	                case 7:
	                    postscale = 128;
	                    break;
	                case 8:
	                    postscale = 256;
	                    break;
	                case 9:
	                    postscale = 512;
	                    break;
	                case 10:
	                    postscale = 1024;
	                    break;
	                case 11:
	                    postscale = 2048;
	                    break;
	                case 12:
	                    postscale = 4096;
	                    break;
	                case 13:
	                    postscale = 8192;
	                    break;
	                case 14:
	                    postscale = 16384;
	                    break;
	                case 15:
	                    postscale = 32768;
	                    break;
	                default:
	                    break;
	            }
	            
	            break;
	            
	    	case 4:
	    		NS_PER_WDT_TICK = 2000000L;
	    		
	        	switch((int) configWDTPRE.get())
	            {
	            	case 0:
	                    prescale = 1;
	                    break;
	            	case 1:
	                    prescale = 8;
	                    break;
	            	case 2:
	                    prescale = 64;
	                    break;
	            	case 3:
	                    prescale = 512;
	                    break;
	                default:
	                    break;
	            }
	        	
	            
	            // Here postscale grows linearly: value n gives n + 1.
	            switch((int) configWDTPOST.get())
	            {
	            	case 0:
	                    postscale = 1;
	                    break;
	            	case 1:
	                    postscale = 2;
	                    break;
	            	case 2:
	                    postscale = 3;
	                    break;
	            	case 3:
	                    postscale = 4;
	                    break;
	            	case 4:
	                    postscale = 5;
	                    break;
	            	case 5:
	                    postscale = 6;
	                    break;
	            	case 6:
	                    postscale = 7;
	                    break;
	            	case 7:
	                    postscale = 8;
	                    break;
	            	case 8:
	                    postscale = 9;
	                    break;
	            	case 9:
	                    postscale = 10;
	                    break;
	            	case 10:
	                    postscale = 11;
	                    break;
	            	case 11:
	                    postscale = 12;
	                    break;
	            	case 12:
	                    postscale = 13;
	                    break;
	            	case 13:
	                    postscale = 14;
	                    break;
	            	case 14:
	                    postscale = 15;
	                    break;
	            	case 15:
	                    postscale = 16;
	                    break;
	                default:
	                    break;
	            }
	            
	            break;
	            
	    	default:
	    		break;
    	}
    	
    	// A config value outside the tables leaves a factor at 0. The target is then 0, so the
    	// next update with a nonzero cycle time times out at once.
    	return prescale * postscale * NS_PER_WDT_TICK;
    }
 
   /**
     * Advances the watchdog counter by one instruction cycle and handles a timeout
     */
  	public void update()
    {
        if (wdtRunning)
        {
            // The counter counts nanoseconds, not cycles. With 25 ns per cycle and a 31,250,432 ns
            // target, the timeout fires on the 1,250,018th call, the first time the count reaches
            // the target.
            wdtCounter += nanosPerCycle;
            if (wdtCounter >= targetWDT)
            {
                overflow();
            }
        }
    }

    /**
     * Code to run when the watchdog timer times out
     */
    protected void overflow()
    {
        // Counting restarts from zero after every timeout.
        wdtCounter = 0;
        
        // If the processor is awake, the timeout resets the device. In IDLE or SLEEP it instead
        // wakes the processor into RUN, with a peripheral as the wake source.
        if (processor.getOperatingMode() != OperatingMode.IDLE && processor.getOperatingMode() != OperatingMode.SLEEP)
        {        
        	((Processor16Bits) processor).wdtReset();
        }
        else
        {
        	processor.requestOperatingMode(OperatingMode.RUN, ProcessorWakeSource.PERIPHERAL);
        }
        
        processor.notifyObservers(Processor.ProcessorObserver.ProcessorEvent.WATCHDOG_TIMER_EXPIRED, null);
        // Flags the timeout in the WDTO field of the same register that holds SWDTEN.
        sfrRCON.setFieldValue(fieldNameWDTO, 1);
    }
    
    protected void handleProcessorEvent(Processor.ProcessorObserver.ProcessorEvent event)
    {
    	
    	switch(event)
    	{
    		case IDLED:
    		case SLEEP_ENTERED:
    		case POWER_SAVE_ENTERED:
    		case WAKEUP:
    			
    			// Only FWDTEN 1 in 4-mode depends on the operating mode. checkWDTRunState zeroes
    			// the counter when the timer restarts, so the previous count is restored. The
    			// count therefore pauses through sleep or idle and resumes on wake instead of
    			// starting over.
    			if ((numModes == 4) && ((int) configFWDTEN.get() == 1))
    			{
    				long oldWDTCounter = wdtCounter;
    				
    				checkWDTRunState();
    				
    				if ((wdtCounter == 0) && (oldWDTCounter != 0))
    				{
    					wdtCounter = oldWDTCounter;
    				}
    			}
    			
    			break;
    		case WATCHDOG_TIMER_CLEARED:
    			
    			if (wdtRunning)
    			{
	    			// In window mode (WINDIS present and 0), a clear before 75% of the target
	    			// counts as a timeout. With a target of 1,000,000 ns, a count of 700,000 is
	    			// below 750,000 and triggers overflow; a count of 800,000 just clears.
	    			if ((configWINDIS != null) && (configWINDIS.get() == 0) && (wdtCounter < (targetWDT * 0.75)))
	    			{
	    				overflow();
	    			}
    			}
    			
    			// Every clear restarts the count, including one that followed a window-violation
    			// overflow.
    			wdtCounter = 0;
    			
    			break;
    			
    		default:
    			break;
    	}
    }

    @Override
    public void reset()
    {
       // Cleared before checkWDTRunState because that call leaves the counter alone when the timer
       // is already running.
       wdtCounter = 0;
       
       // The cycle time is read here, not in init, so update adds the processor's current
       // per-instruction duration.
       nanosPerCycle = processor.getNanoSecondsPerInstruction();
       
       checkWDTRunState();
    }

}
