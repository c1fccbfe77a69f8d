package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.Timer;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;
import com.microchip.mplab.mdbcore.simulator.peripheral.PeripheralSFRData;

import java.util.Arrays;
import java.util.HashMap;

public class Timer2 extends Timer {
	
	private boolean timerOn;
	
	public Timer2(String name) {
		super(name);
	}
	
	@Override
	protected void configure() {
		long txconVal = sfrTXCON.read();
		
		// check for timer on
		if (data.getFieldValue(TimerSFRField.TimerSFR.TXCON, TimerSFRField.TMRXON, txconVal) == 1) {
			setEnabled(true); // tell parent timer mgr that this timer is active
			long prescaler;
			setPostVal(getPostscalerValue());
			
			prescaler = getPrescalerValue();
			
			if (prescaler == 0) {
				// Re-seed the state only when coming from a prescaled state or from off. Otherwise
				// the current phase of the count is kept across a TXCON write.
				if (isPSEnabled() || (timerState == AbstractState.INVALID)) {
					timerState = AbstractState.NOPS_REGINC;
				}
				// If the count already sits on PR, the next tick must roll over rather than count
				// past the period.
				if ((getTMR() == getPR()) && (timerState == AbstractState.NOPS_REGINC)) {
					timerState = AbstractState.NOPS_ROLLREG;
				}
				setPSCount(0);
				setCurrentStateNoPS(AbstractMode.TIMER, timerState);
			} else {
				
				setPSVal(prescaler);
				// Same rule as above: only a switch into prescaled mode, or from off, restarts at
				// the prescaler-increment state.
				if (!isPSEnabled() || (timerState == AbstractState.INVALID)) {
					timerState = AbstractState.WITHPS_PSINC;
				}
				// Keep the phase, but move to the rollover variant when TMR already equals PR.
				if (getTMR() == getPR()) {
					if (timerState == AbstractState.WITHPS_PSINC) {
						timerState = AbstractState.WITHPS_ROLLPSINC;
					} else if (timerState == AbstractState.WITHPS_REGINC) {
						timerState = AbstractState.WITHPS_ROLLREGINC;
					}
				}
				setCurrentStateWithPS(AbstractMode.TIMER, timerState);
			}
			delayedAddPeripheral(); // does not immediately update list of timers needing update
			
		} else {
			// INVALID makes the next enable pick a fresh starting state.
			timerState = AbstractState.INVALID;
			setEnabled(false);
			setPSCount(0);
			delayedRemovePeripheral(); // does not immediately update list of timers needing update
		}
	}
	
	/**
	 * This probably only pertains to timer 0
	 * @param mode8Bit
	 */
	@Override
	protected void set8BitMode(boolean mode8Bit) {
		// Timer2 has a fixed 8-bit width (timerMax comes from Mode8Bit), so this always throws.
		throw new UnsupportedOperationException("Not supported yet.");
	}
	
	@Override
	/**
	 * write the timer count register
	 */
	protected void initCounter(long tmr) {
		super.initCounter(tmr);
		setPSCount(0);
		if (isPSEnabled()) {
			if (tmr == getPR()) {
				timerState = AbstractState.WITHPS_ROLLPSINC;
			} else {
				timerState = AbstractState.WITHPS_PSINC;
			}
			currentState = this.getMappedState(timerMode, timerState); // force initial state
		} else {
			if (tmr == getPR()) {
				timerState = AbstractState.NOPS_ROLLREG;
			} else {
				timerState = AbstractState.NOPS_REGINC;
			}
			currentState = this.getMappedState(timerMode, timerState); // force initial state
		}
	}
	
	@Override
	protected void setTMR(long tmrValue) {
		// Timer2 only uses the L half of the timer
		internalWrite = true;
		// internalWrite brackets this write so the TMRXL observer skips initCounter and
		// resetPostCount. Without it every simulated tick would restart the state machine. The
		// mask keeps 8 bits, so a count of 0x100 is written as 0.
		data.getMappedSFR(TimerSFRField.TimerSFR.TMRXL).write(tmrValue & 0xFF);
		internalWrite = false;
	}
	
	@Override
	protected long getTMR() {
		return data.getMappedSFR(TimerSFRField.TimerSFR.TMRXL).read();
	}
	
	@Override
	public void inputCaptureClear() {
	}
	
	public enum Timer2Mode {
		Mode8Bit(0xFF); // just the L register.
		
		int overflow;
		
		Timer2Mode(int overflow) {
			this.overflow = overflow;
		}
		
		public int overflow() {
			return overflow;
		}
	}
	
    protected SFR.SFRObserver controlObserver = null;
    protected long postCount = 0;
    
    protected long postVal = 0;
    protected boolean postEnabled = false;
    
    protected class TimerSFRObserver implements SFR.SFRObserver {
    	private boolean timerOn;
    	
    	@Override
    	public void update(SFR generator, SFR.SFRObserver.SFREvent preOrPost, SFR.SFRObserver.SFREventSource intOrExt) {
    		MPLABLogger.mplog.fine(Timer.peripheralObserverNotice(name, generator.getName(), preOrPost.name()));
    		if (preOrPost == SFR.SFRObserver.SFREvent.SFR_CHANGED && intOrExt == SFR.SFRObserver.SFREventSource.INTERNAL) { // post processing for internal writes
    			if (generator.getName().equals(data.getMappedSFR(TimerSFRField.TimerSFR.TMRXL).getName())) {
    				if (!internalWrite) {
	    				// A TMRXL write from outside the timer re-derives the state from the new
	    				// count. For example, a value equal to PR makes the next tick a rollover.
	    				// The write also clears the postscaler count.
	    				initCounter(generator.read());
	    				resetPostCount();
	    				if (isEnabled()) {
	    					delayExecution();
	    				}
    				}
    			} else if (generator.getName().equals(sfrTXCON.getName())) {
    				// Any TXCON write is re-read in full, so on/off, prescaler and postscaler
    				// changes all take effect here.
    				configure();
    			}
    		}
    	}
    }
	
	@Override
	public void init(SimulatorDataStore dataStore, SimulatorDataStore.PeriphDesc periphDesc) {
		super.init(dataStore, periphDesc);
		/*
		 * timer name is derived from the parameter name.
		 * The pattern = T2 for the first, T4 for the second
		 */
		String periphArg = periphDesc.getParam(0).getPattern();

		processor = dataStore.getProcessor();
		// prescaler count limits for the 1:1, 1:4 and 1:16 prescaler values
		prescalerLookup = Arrays.asList(0, 3, 15);
		
		data = new PeripheralSFRData<TimerSFRField.TimerSFR, TimerSFRField>(dataStore,	periphDesc, periphArg, TimerSFRField.TimerSFR.class, TimerSFRField.class, null);
		try {
 			sfrTXCON = data.getMappedSFR(TimerSFRField.TimerSFR.TXCON);
			assert sfrTXCON != null;
			SFR sfrTMRXL = data.getMappedSFR(TimerSFRField.TimerSFR.TMRXL);
			assert sfrTMRXL != null;
			
			// Control Observer
			if (controlObserver != null) {
				sfrTXCON.removeObserver(controlObserver);
				sfrTMRXL.removeObserver(controlObserver);
			}
			// Any observer from an earlier init is removed first, so a repeated init does not
			// leave two observers both calling configure.
			controlObserver = new TimerSFRObserver();
			sfrTXCON.addObserver(controlObserver);
			sfrTMRXL.addObserver(controlObserver);
		}
		catch (AssertionError assertionError) {
			// Turns a missing mapped SFR into a SimulatorException with the data store's failure
			// type and message.
			SimulatorException.FailType failType = data.getInitFailType();
			String failMessage = data.getInitFailMessage();
			throw new SimulatorException(failType, failMessage);
		}
		
		// determine the timers characteristics
		timerMax = Timer2Mode.Mode8Bit.overflow();
		
		// A ratio of 0 leaves the postscaler disabled. setTMR sets internalWrite, so the observer
		// does not call initCounter on this clear.
		setPostVal(0);
		initStateTable();
		setTMR(0);
		modeIs8Bit = true;
	}
	
	protected void resetPostCount() {
		postCount = 0;
	}
	
	@Override
	public void reset() {
		super.reset();
		setRunInPowerSave(false);
		resetPostCount();
		
		modeIs8Bit = true;
	}
	
	@Override
	protected void initStateTable() {
		stateMap = new HashMap<ModeState, TimerDiscreteState>(6);
		stateMap.put(new ModeState(AbstractMode.TIMER, AbstractState.NOPS_REGINC), TimerDiscreteState.TIMER_REGINCREMENT_NOPS);
		stateMap.put(new ModeState(AbstractMode.TIMER, AbstractState.NOPS_ROLLREG), TimerDiscreteState.TIMER_ROLLOVER_NOPS);
		stateMap.put(new ModeState(AbstractMode.TIMER, AbstractState.WITHPS_PSINC), TimerDiscreteState.TIMER_PSINCREMENT);
		stateMap.put(new ModeState(AbstractMode.TIMER, AbstractState.WITHPS_REGINC), TimerDiscreteState.TIMER_REGINCREMENT_WithPS);
		stateMap.put(new ModeState(AbstractMode.TIMER, AbstractState.WITHPS_ROLLPSINC), TimerDiscreteState.TIMER_ROLLOVERPSINCREMENT);
		stateMap.put(new ModeState(AbstractMode.TIMER, AbstractState.WITHPS_ROLLREGINC), TimerDiscreteState.TIMER_ROLLOVERREGINCREMENT_WITHPS);
		
	}
	
	@Override
	public void update() {
		switch (currentState) {
		case TIMER_REGINCREMENT_NOPS:
			timerRegIncrementNoPS();
			break;
		case TIMER_ROLLOVER_NOPS:
			timerRollOverNoPS();
			break;
		case TIMER_PSINCREMENT:
			timerPSIncrement();
			break;
		case TIMER_REGINCREMENT_WithPS:
			timerRegIncrementWithPS();
			break;
		case TIMER_ROLLOVERPSINCREMENT:
			timerRollOverPSIncrement();
			break;
		case TIMER_ROLLOVERREGINCREMENT_WITHPS:
			timerRollOverRegIncrementWithPS();
			break;
		case WAIT_ONE_CYCLE:
			waitOneCycle();
			break;
		case DELAY_REMOVAL:
			delayRemoval();
		default:
			break;
		}
	}
	
	/**
	 * return the timer prescaler value from the Control Register value
	 */
	@Override
	public long getPrescalerValue() {
		long txconVal = sfrTXCON.read();
		long prescalerRatio = data.getFieldValue(TimerSFRField.TimerSFR.TXCON, TimerSFRField.TXCKPS, txconVal);
		assert prescalerRatio >= 0 && prescalerRatio <= 0x03;
		/*
		 * Because the prescalar is 0,1, or 2 maps to 0,4,16 we just pick bit 0 or 1
		 * to choose between 0,4 or 16 value. We really need a lookup function.
		 */
		int prescalerIndex = (int)((prescalerRatio > 1) ? (prescalerRatio & 0x2) : (prescalerRatio & 0x1));
		return prescalerLookup.get(prescalerIndex);
	}
	
	protected long getPostscalerValue() {
		long txconVal = sfrTXCON.read();
		long postScale = data.getFieldValue(TimerSFRField.TimerSFR.TXCON, TimerSFRField.TOUTPS, txconVal);
		// TOUTPS 0..15 maps to a ratio of 1..16. A ratio of 1 leaves the postscaler disabled.
		postScale += 1;
		assert (postScale >= 1) && (postScale <= 16);
		return postScale;
	}

	protected void setPostVal(long postVal) {
		this.postVal = postVal;
		// postVal 0 or 1 sends the interrupt straight from every rollover, bypassing
		// incrementPost.
		if (postVal > 1) {
			postEnabled = true;
		} else {
			postEnabled = false;
		}
	}
	
	/**
	 * Timer register increment with no prescaler.
	 * */
	protected void timerRegIncrementNoPS() {
		long tmrVal;
		long period = getPR();
		// A period of 0 holds the timer still; no state in this machine advances while PR is 0.
		if (period != 0) {
			tmrVal = getTMR();
			tmrVal += 1;
			setTMR(tmrVal);
			// After reaching PR, the next tick clears TMR. With PR = 3 the count runs 0,1,2,3,0,
			// giving a period of PR + 1 ticks.
			if (tmrVal == period) {
				timerState = AbstractState.NOPS_ROLLREG;
				currentState = TimerDiscreteState.TIMER_ROLLOVER_NOPS;
			}
		}
	}
	
	/**
	 * set the TMRnIF interrupts
	 */
	@Override
	protected void setInterrupt() {
		SFR pir = data.getFieldSFR(TimerSFRField.TMRXIF);
		long pirVal = pir.read();
		// Read-modify-write sets only TMRXIF and keeps the other flags in the same PIR register.
		pirVal = data.setFieldValue(TimerSFRField.TimerSFR.PIR, TimerSFRField.TMRXIF, pirVal, 1);
		pir.write(pirVal);
	}
	
	/**
	 * The timer rolled over to zero with no Prescaler.
	 */
	protected void timerRollOverNoPS() {
		long period = getPR();
		if (period != 0) {
			if (isPostEnabled()) {
				incrementPost();
			} else {
				setInterrupt();
			}
			setTMR(0);
			updatePWMAndCCP();
			timerState = AbstractState.NOPS_REGINC;
			currentState = TimerDiscreteState.TIMER_REGINCREMENT_NOPS;
		}
	}
	
	/**
	 * TimerN Mode = TIMER
	 * Increment the timer once the prescaler has rolled over
	 */
	protected void timerRegIncrementWithPS() {
		long tmrVal;
		long period = getPR();
		if (period != 0) {
			tmrVal = getTMR();
			setPSCount(0);
			tmrVal += 1;
			setTMR(tmrVal);
			if (tmrVal == period) { // about to roll over on the next PS
				timerState = AbstractState.WITHPS_ROLLPSINC;
				currentState = TimerDiscreteState.TIMER_ROLLOVERPSINCREMENT;
			} else {
				timerState = AbstractState.WITHPS_PSINC;
				currentState = TimerDiscreteState.TIMER_PSINCREMENT;
			}
		}
	}
	
	/**
	 * This state should be temporary.
	 * Increment PS until is is time to roll over (about to roll over based on PS count)
	 * The timer stays at the same point but the prescaler rolls over.
	 */
	protected void timerRollOverPSIncrement() {
		// TMR stays at PR while the prescaler runs out. TMR is then cleared rather than
		// incremented in the next state.
		if (getPR() != 0) {
			incPSCount();
			if (prescaleIsMax()) {
				timerState = AbstractState.WITHPS_ROLLREGINC;
				currentState = TimerDiscreteState.TIMER_ROLLOVERREGINCREMENT_WITHPS;
			}
		}
	}

	/**
	 * timerRollOverRegIncrementWithPS()
	 * <p>
	 * This state should be temporary.
	 */
	protected void timerRollOverRegIncrementWithPS() {
		if (getPR() != 0) {
			setPSCount(0);
			if (isPostEnabled()) {
				incrementPost();
			} else {
				setInterrupt();
			}
			setTMR(0);
			updatePWMAndCCP();
			// return to previous state
			timerState = AbstractState.WITHPS_PSINC;
			currentState = TimerDiscreteState.TIMER_PSINCREMENT;
		}
	}

	/**
	 * With a 1:4 prescaler the limit is 3, so prescaler ticks run until prescaleIsMax before one
	 * TMR increment.
	 */
	protected void timerPSIncrement() {
		if (getPR() != 0) {
			incPSCount();
			if (prescaleIsMax()) {
				timerState = AbstractState.WITHPS_REGINC;
				currentState = TimerDiscreteState.TIMER_REGINCREMENT_WithPS;
			}
		}
	}
	
	protected void updatePWMAndCCP() {
	}
	
	protected long getPR() {
		return data.getMappedSFR(TimerSFRField.TimerSFR.PRL).read();
	}
	
	/**
	 * <code>incrementPost</code> - do postscaler increment
	 */
	protected void incrementPost() {
		postCount += 1;
		// With postVal 4, the interrupt is raised on the fourth rollover and the count restarts at
		// 0.
		if (postCount >= postVal) {
			setInterrupt();
			resetPostCount();
		}
	}
	
	/**
	 * Convenience method to test if Postscaller is enabled.
	 */
	protected boolean isPostEnabled() {
		return postEnabled;
	}
}
