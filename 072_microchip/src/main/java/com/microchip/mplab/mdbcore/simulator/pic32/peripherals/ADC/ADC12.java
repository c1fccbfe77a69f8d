/*
 * Simulates a 12-bit ADC with five dedicated sample-and-hold (S&H) circuits and one shared one,
 * stepped in ADC clock periods (TAD) derived from the system cycle time. Peripheral events,
 * software trigger bits and scan selection queue channel triggers through fireTriggers. Each S&H
 * latches a pin voltage into a pooled Result, and each TAD at most one held result is formatted
 * and pushed into a ten-stage pipeline. A result leaving the last stage is written to its data
 * register, raises ready and interrupt flags, and feeds the digital comparators and oversampling
 * filters. Register observers start, stop and calibrate the module, re-derive TAD and the
 * reference voltage, and clear status flags when firmware reads them.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Each update() call advances the ADC clock by one system cycle and runs the state machine below;
 * setting ADCEN runs startADC, which calibrates for 160 TAD before conversions begin.
 */
public class ADC12 extends ADC12Common {
	/**
	 * OFF until ADCEN is set, CALIBRATING for 160 TAD after a start or a CAL rising edge, then
	 * RUNNING, the only state in which TADs are counted.
	 */
	private enum ADCState
	{
		OFF,
		CALIBRATING,
		RUNNING;
	}

	/**
	 * The shared S&H goes IDLE, SAMPLING, HOLDING, TRANSFERING and back to IDLE; dedicated S&Hs
	 * skip SAMPLING and latch as soon as a trigger is pending.
	 */
	private enum SHState
	{
		IDLE,
		SAMPLING,
		HOLDING,
		TRANSFERING;
	}

	/**
	 * One conversion in flight. Objects come from the 16-entry resultPool and are reused
	 * round-robin, so the MAX_VALUE initial values are only seen before an object's first use.
	 */
	private class Result
	{
		/**
		 * Channel the result is written for; a dedicated S&H's alternate input is recorded as the
		 * S&H's own channel.
		 */
		public int an = Integer.MAX_VALUE;
		/**
		 * Positive input voltage minus the negative input voltage, clamped by formatResult.
		 */
		public double rawAnalog = Double.MAX_VALUE;
		/**
		 * Unformatted code 0..4095; the oversampling filters accumulate this value rather than
		 * result.
		 */
		public long rawDigital = Integer.MAX_VALUE;
		/**
		 * Register value after sign and fractional formatting; this is what the comparators test.
		 */
		public long result = Long.MAX_VALUE;
	}

	/**
	 * trigger queues a channel, update advances the S&H by one TAD, and getLatchedResult hands
	 * over a held result and moves the S&H from HOLDING to TRANSFERING.
	 */
	private interface SampleAndHold
	{
		public	void		trigger(int src);
		public	void		update();
		public	Result		getLatchedResult();
		public	SHState		getState();
	}

	/**
	 * pendingTriggers is kept sorted ascending, so the lowest channel number is served first; a
	 * channel that is already pending is not queued twice.
	 */
	private class SampleAndHoldDefault implements SampleAndHold
	{
		protected	SHState				state = SHState.IDLE;
		protected	Result				latchedResult;
		/**
		 * TAD at which TRANSFERING ends, set to one past curTAD when the result is taken.
		 */
		protected	long				targetTAD;
		protected	ArrayList<Integer>	pendingTriggers = new ArrayList<Integer>();
		
		/**
		 * An external trigger also restarts the accumulation of any enabled oversampling filter
		 * for this channel, via resetOversamples.
		 */
		@Override
		public void trigger(int src) {
			if (!pendingTriggers.contains(src))				// don't double trigger
			{
				pendingTriggers.add(src);
				Collections.sort(pendingTriggers);
				resetOversamples(src);
			}
		}

		@Override
		public void update() {}

		/**
		 * Has a side effect: a call while HOLDING starts the transfer. updatePipeline is the only
		 * caller and calls it only when the state is HOLDING.
		 */
		@Override
		public Result getLatchedResult() {
			if (state == SHState.HOLDING)
			{
				state = SHState.TRANSFERING;
				// Example: taken at curTAD 7, the S&H returns to IDLE in the first update that
				// sees curTAD at 8 or more.
				targetTAD = curTAD + 1;
			}
			return latchedResult;
		}		

		@Override
		public SHState getState() {
			return state;
		}
		
		/**
		 * Queues like trigger but leaves the oversampling accumulators alone, so a filter's
		 * running sum continues across back-to-back conversions.
		 */
		protected void retrigger(int src)
		{
			if (!pendingTriggers.contains(src))				// don't double trigger
			{
				pendingTriggers.add(src);
				Collections.sort(pendingTriggers);
			}
		}
	}

	/**
	 * S&H n reads AN n as positive input, AN(45+n) as alternate positive input and AN(5+n) as
	 * negative input; for example S&H 2 uses AN2, AN47 and AN7.
	 */
	private class DedicatedSampleAndHold extends SampleAndHoldDefault
	{
		private	Pin		pinPosIn;
		private	Pin		pinNegIn;
		private	Pin		pinAltPosIn;
		private	int		shNum;

		public DedicatedSampleAndHold(int num)
		{
			super();
			shNum = num;
			pinPosIn = pinAN[0 + num];
			pinAltPosIn = pinAN[45 + num];
			pinNegIn = pinAN[5 + num];
		}
		
		@Override
		public void update()
		{
			// There is no sampling time here: a pending trigger is latched in the same TAD it is
			// seen.
			switch (state)
			{
			case IDLE:
				if (!pendingTriggers.isEmpty())
				{
					latchPin();
					state = SHState.HOLDING;
				}
				break;
			case TRANSFERING:
				if (curTAD >= targetTAD)
				{
					state = SHState.IDLE;
					// While any enabled filter watches this channel, every finished transfer
					// queues another conversion, so the channel converts back to back.
					if (oversampleRetriggerNeeded(shNum))
					{
						retrigger(shNum);
					}
				}
				break;
			default:
				break;
			}
		}
		
		/**
		 * Takes the lowest pending trigger. The positive input is read only when the trigger is
		 * this S&H's own channel or its alternate input 45+n, which is stored as the own channel.
		 * SHALT or an alternate trigger picks the alternate pin. For other channel
		 * numbers, rawAnalog keeps whatever the pooled Result last held.
		 */
		private void latchPin()
		{
			latchedResult = getNextAvailResultObject();
			Integer trigger = pendingTriggers.get(0);
			// Example: for S&H 1 a trigger of 46 sets altTrigger, records channel 1 and reads
			// AN46.
			boolean altTrigger = (trigger == 45 + shNum);
			latchedResult.an = altTrigger ? shNum : trigger;
			pendingTriggers.remove(0);
			if (latchedResult.an == shNum)
			{
				if (adcSHALT[shNum] == 0 && !altTrigger && pinPosIn != null)
				{
					latchedResult.rawAnalog = pinPosIn.getAnalogValue();
				}
				else if ((adcSHALT[shNum] == 1 || altTrigger) && pinAltPosIn != null)
				{
					latchedResult.rawAnalog = pinAltPosIn.getAnalogValue();
				}
			}
			// The negative pin is subtracted whichever positive input was read.
			if (pinNegIn != null)
			{
				latchedResult.rawAnalog -= pinNegIn.getAnalogValue();
			}
		}
	}
	
	/**
	 * Serves every channel routed to sampleAndHold[5] one at a time, with AN[channel] as positive
	 * input and AN10 as negative input.
	 */
	private class SharedSampleAndHold extends SampleAndHoldDefault
	{
		/**
		 * TAD at which sampling ends and the pin is latched.
		 */
		private	long	tadSampleEnd;
		/**
		 * Channel being converted, kept until the transfer ends so it can be retriggered.
		 */
		private	int		sampling;

		@Override
		public void update()
		{
			switch (state)
			{
			case IDLE:
				if (!pendingTriggers.isEmpty())
				{
					sampling = pendingTriggers.get(0);
					pendingTriggers.remove(0);
					// Sampling lasts SAMC+1 TAD; for example curTAD 20 and SAMC 3 latch once
					// curTAD reaches 24.
					tadSampleEnd = curTAD + adcSAMC + 1;
					state = SHState.SAMPLING;
				}
				break;
			case SAMPLING:
				if (curTAD >= tadSampleEnd)
				{
					latchPin();
					state = SHState.HOLDING;
				}
				break;
			case TRANSFERING:
				if (curTAD >= targetTAD)
				{
					state = SHState.IDLE;
					if (oversampleRetriggerNeeded(sampling))
					{
						retrigger(sampling);
					}
				}
				break;
			default:
				break;
			}
		}

		private void latchPin()
		{
			int trigger = 0;
			latchedResult = getNextAvailResultObject();
			int an = latchedResult.an = sampling;
			// Channels 45 and above get no pin read here, so rawAnalog keeps the value the pooled
			// object already held.
			if (an < 45 && pinAN[an] != null)
			{
				latchedResult.rawAnalog = pinAN[an].getAnalogValue();
			}
			// AN10 is subtracted for every conversion on the shared S&H.
			if (pinAN[10] != null)
			{
				latchedResult.rawAnalog -= pinAN[10].getAnalogValue();
			}
		}
	}

	/**
	 * Index n below 5 is the dedicated S&H for channel n; index 5 is the shared one.
	 */
	private SampleAndHold[] sampleAndHold = new SampleAndHold[6];		// 5 dedicated and one shared

	/**
	 * adcClock value when RUNNING began; TADs are counted from here.
	 */
	private	long	adcClockStart;
	/**
	 * Simulated ADC time in nanoseconds, reset to 0 by startADC and advanced by update().
	 */
	private	long	adcClock;
	/**
	 * adcClock value at which calibration completes.
	 */
	private	long	operationTargetCycle;
	/**
	 * Whole TADs elapsed since RUNNING began.
	 */
	private	long	curTAD;
	/**
	 * Countdowns in update() clock steps until GSWTRG or RQCONVRT is cleared; 0 means none is
	 * pending.
	 */
	private	int		clearGSWTRGIn;
	private	int		clearRQCONVRTIn;

	private double vref;
	private double vrefh;
	private double vrefl;
	/**
	 * Next index into resultPool, wrapping from 15 to 0.
	 */
	private	int		curResult;

	private	ADCState adcState;
	private	VrefObserver			vrefObserver;
	/**
	 * Ten conversion stages: index 0 takes a new result and the result at index 9 is written out.
	 */
	private	Result[]				pipeline = new Result[10];
	private	Result[]				resultPool = new Result[16];
	/**
	 * Per-filter running sum of rawDigital codes and sample count, reset when a filter completes
	 * or its channel is triggered externally.
	 */
	private	long[]					osAccumulator = new long[6];
	private	int[]					osCount = new int[6];

	private	Peripheral.PeripheralObserver	observerOC1;
	private	Peripheral.PeripheralObserver	observerOC3;
	private	Peripheral.PeripheralObserver	observerOC5;
	private	Peripheral.PeripheralObserver	observerTMR1;
	private	Peripheral.PeripheralObserver	observerTMR3;
	private	Peripheral.PeripheralObserver	observerTMR5;
	private	Peripheral.PeripheralObserver	observerCOMP1;
	private	Peripheral.PeripheralObserver	observerCOMP2;
	private	Peripheral.PeripheralObserver	observerINT0;
	/**
	 * One read observer per data register, each clearing its channel's ready bit.
	 */
	private	ObserverAD1DATA[]				observerAD1DATA = new ObserverAD1DATA[45];

	
	public ADC12(String periphName) {
		super(periphName);
	}

	/**
	 * The module starts OFF; the S&H objects and all 16 pooled results are created once here and
	 * reused for every conversion.
	 */
	@Override
	public void init(SimulatorDataStore dataStore, SimulatorDataStore.PeriphDesc periphDesc) {
		super.init(dataStore, periphDesc);
		adcState = ADCState.OFF;
		createSampleAndHolds();
		for (int p = 0; p < 16; ++p)
		{
			resultPool[p] = new Result();
		}
	}

	/**
	 * Detaches the read and pin observers attached in setupObservers.
	 */
	@Override
	public void deInit() {
		super.deInit();
		if (sfrAD1STAT1 != null)
		{
			sfrAD1STAT1.removeObserver(observerAD1STAT1, SFR.SFRObserver.SFRObserverType.READ);
		}
		if (sfrAD1STAT2 != null)
		{
			sfrAD1STAT2.removeObserver(observerAD1STAT2, SFR.SFRObserver.SFRObserverType.READ);
		}
		for (int c = 0; c < 6; ++c)
		{
			if (sfrAD1CMPCON[c] != null)
			{
				sfrAD1CMPCON[c].removeObserver(observerAD1CMPCON[c], SFR.SFRObserver.SFRObserverType.READ);
			}
			if (sfrAD1FLTR[c] != null)
			{
				sfrAD1FLTR[c].removeObserver(observerAD1FLTR[c], SFR.SFRObserver.SFRObserverType.READ);
			}
		}
		if (pinAVDD != null)
		{
			pinAVDD.removeObserver(vrefObserver);
		}
		if (pinAVSS != null)
		{
			pinAVSS.removeObserver(vrefObserver);
		}
		if (pinVREFN != null)
		{
			pinVREFN.removeObserver(vrefObserver);
		}
		if (pinVREFP != null)
		{
			pinVREFP.removeObserver(vrefObserver);
		}
		for (int a = 0; a < 45; ++a)
		{
			if (sfrAD1DATA[a] != null)
			{
				sfrAD1DATA[a].removeObserver(observerAD1DATA[a], SFR.SFRObserver.SFRObserverType.READ);
			}
		}
	}

	/**
	 * Reports each missing pin, register or field. Comparator fields are checked only for
	 * comparators whose register exists, and interrupt flag fields only where the matching ready
	 * field exists.
	 */
	@Override
	protected void sanityCheck() {
		if (pinAVDD == null) { missingPin("AVDD"); }
		if (pinAVSS == null) { missingPin("AVSS"); }
		if (pinVREFP == null) { missingPin("VREFP|Vref\\+|VREF\\+"); }
		if (pinVREFN == null) { missingPin("VREFN|Vref\\-|VREF\\-"); }
		if (pinAN[10] == null) { missingPin(PATTERN_AN[10]); }			// negative input of the shared S&H

		if (sfrAD1IF == null) { missingSFR("AD1IF"); }
		if (sfrAD1CON1 == null) { missingSFR("AD1CON1"); }
		if (sfrAD1CON2 == null) { missingSFR("AD1CON2"); }
		if (sfrAD1CON3 == null) { missingSFR("AD1CON3"); }
		if (sfrAD1CSS1 == null) { missingSFR("AD1CSS1"); }
		if (sfrAD1GIRQEN1 == null) { missingSFR("AD1[G]?IRQEN1"); }
		if (sfrAD1GIRQEN2 == null) { missingSFR("AD1[G]?IRQEN2"); }
		if (sfrAD1IMOD == null) { missingSFR("AD1[I]?MOD"); }
		if (sfrAD1STAT1 == null) { missingSFR("AD1[D|I]?STAT1"); }
		if (sfrAD1STAT2 == null) { missingSFR("AD1[D|I]?STAT2"); }
		for (int t = 0; t < 3; ++t) { if (sfrAD1TRGR[t] == null) { missingSFR(PATTERN_AD1TRGR[t]); } }
		
		if (!hasADCEN) { missingSFRField("AD1CON1", "ADCEN"); }
		if (!hasADSIDL) { missingSFRField("AD1CON1", "ADSIDL"); }
		if (!hasEIE) { missingSFRField("AD1CON1", "EIE"); }
		if (!hasFILTRDLY) { missingSFRField("AD1CON1", "FILTRDLY"); }
		if (!hasFRACT) { missingSFRField("AD1CON1", "FRACT"); }
		if (!hasSTRGSRC) { missingSFRField("AD1CON1", "STRGSRC"); }

		if (!hasADCDIV) { missingSFRField("AD1CON2", "ADCDIV"); }
		if (!hasADCRDY) { missingSFRField("AD1CON2", "ADCRDY"); }
		if (!hasADCSEL) { missingSFRField("AD1CON2", "ADCSEL"); }
		if (!hasSAMC) { missingSFRField("AD1CON2", "SAMC"); }
		if (!hasBOOST) { missingSFRField("AD1CON2", "BOOST"); }
		if (!hasLOWPWR) { missingSFRField("AD1CON2", "LOWPWR"); }

		if (!hasADINSEL) { missingSFRField("AD1CON3", "ADINSEL"); }
		if (!hasCAL) { missingSFRField("AD1CON3", "CAL"); }
		if (!hasGSWTRG) { missingSFRField("AD1CON3", "GSWTRG"); }
		if (!hasRQCONVRT) { missingSFRField("AD1CON3", "RQCONVRT"); }
		if (!hasVREFSEL) { missingSFRField("AD1CON3", "VREFSEL"); }

		for (int s = 0; s < 5; ++s) { if (!hasSHALT[s]) { missingSFRField("AD1[I]?MOD", PATTERN_SHALT[s]); } }
		for (int s = 0; s < 6; ++s) { if (!hasSHMOD[s]) { missingSFRField("AD1[I]?MOD", PATTERN_SHMOD[s]); } }

		for (int c = 0; c < 6; ++c) { if (sfrAD1CMPCON[c] != null)
		{
			if (!hasAINID[c]) { missingSFRField(PATTERN_AD1CMPCON[c], "AINID"); }
			if (!hasDCMPED[c]) { missingSFRField(PATTERN_AD1CMPCON[c], "DCMPED"); }
			if (!hasDCMPGIEN[c]) { missingSFRField(PATTERN_AD1CMPCON[c], "DCMPGIEN"); }
			if (!hasENDCMP[c]) { missingSFRField(PATTERN_AD1CMPCON[c], "ENDCMP"); }
			if (!hasIEBTWN[c]) { missingSFRField(PATTERN_AD1CMPCON[c], "IEBTWN"); }
			if (!hasIEHIHI[c]) { missingSFRField(PATTERN_AD1CMPCON[c], "IEHIHI"); }
			if (!hasIEHILO[c]) { missingSFRField(PATTERN_AD1CMPCON[c], "IEHILO"); }
			if (!hasIELOHI[c]) { missingSFRField(PATTERN_AD1CMPCON[c], "IELOHI"); }
			if (!hasIELOLO[c]) { missingSFRField(PATTERN_AD1CMPCON[c], "IELOLO"); }
			if (hasDCMPED[c] && !hasAD1DCIF[c]) { missingSFRField("IFS[0-9]", PATTERN_AD1DCIF[c]); }
		} }

		for (int a = 0; a < 45; ++a)
		{
			if (hasARDY[a] && !hasAD1DIF[a]) { missingSFRField("IFS[0-9]", PATTERN_AD1DIF[a]); }
		}
		for (int o = 0; o < 6; ++o)
		{
			if (hasAFRDY[o] && !hasAD1DFIF[o]) { missingSFRField("IFS[0-9]", PATTERN_AD1DIF[o]); }
		}
	}

	@Override
	public void update() {
		// Example: nanosPerCycle 10 and nanosPerTAD 125 give one 10 ns step per call, while
		// nanosPerTAD 5 would give two 5 ns steps.
		long	targetCycle = adcClock + nanosPerCycle;
		long	cycleInc = Math.min(nanosPerCycle, nanosPerTAD);
		long	newTAD;
		int		numTAD;

		// Advance the ADC clock over one system cycle in steps no larger than a TAD, and derive the
		// ADC core ticks from the elapsed time.
		while (adcClock < targetCycle)
		{
			adcClock += cycleInc;
			if (adcClock > targetCycle)			// don't overshoot the end of this cycle
			{
				adcClock = targetCycle;
			}

			switch (adcState)
			{
			case OFF:
				// In OFF each step calls stopADC, which releases the trigger observers, clears
				// ADCRDY and DCMPED and removes the module from the active peripheral list.
				stopADC();
				break;
			case CALIBRATING:
				// Calibration ends once adcClock reaches the target set in stateTransition; ADCRDY
				// is then set and TAD counting starts from zero.
				if (adcClock >= operationTargetCycle)
				{
					sfrAD1CON3.setFieldValue(fieldCAL, 0);		// calibration done, de-assert CAL
					sfrAD1CON2.privilegedSetFieldValue(fieldADCRDY, 1);
					stateTransition(ADCState.RUNNING);
				}
				break;
			case RUNNING:
				// Example: adcClockStart 0, adcClock 1000 and nanosPerTAD 125 give newTAD 8.
				newTAD = (adcClock - adcClockStart)/ nanosPerTAD;
				if (newTAD > curTAD)
				{
					numTAD = (int)(newTAD - curTAD);
					// Each elapsed TAD is processed separately, S&Hs before the pipeline, so a
					// result latched in a TAD can enter stage 0 in that same TAD. curTAD is
					// assigned only after the batch, so every step of one batch sees the same
					// curTAD.
					for (int t = 0; t < numTAD; ++t)
					{
						for (int s = 0; s < 6; ++s)
						{
							sampleAndHold[s].update();
						}
						updatePipeline();
					}
					curTAD = newTAD;
				}
				break;
			default:
				break;
			}
			
			// The trigger bits are cleared on the second clock step after fireTriggers sets the
			// countdown; the count is in steps, not TADs.
			if (clearGSWTRGIn > 0)
			{
				--clearGSWTRGIn;
				if (clearGSWTRGIn == 0)
				{
					sfrAD1CON3.setFieldValue(fieldGSWTRG, 0);
				}
			}
			if (clearRQCONVRTIn > 0)
			{
				--clearRQCONVRTIn;
				if (clearRQCONVRTIn == 0)
				{
					sfrAD1CON3.setFieldValue(fieldRQCONVRT, 0);
				}
			}
		}
	}
	
	/**
	 * Sets up the timing for the new state before switching to it; OFF needs no setup.
	 */
	private void	stateTransition(ADCState newState)
	{
		switch (newState)
		{
		case OFF:
			break;
		case CALIBRATING:
			// Example: nanosPerTAD 125 places the end 20000 ns after the current adcClock.
			operationTargetCycle = adcClock + 160 * nanosPerTAD;	// calibration takes 160 TAD
			break;
		case RUNNING:
			// Restarting curTAD at 0 makes all TAD numbers relative to the start of RUNNING.
			adcClockStart = adcClock;
			curTAD = 0;
			break;
		default:
			break;
		}
		adcState = newState;
	}

	/**
	 * Resets the clock, recomputes TAD and vref, subscribes to the peripherals used as triggers,
	 * empties the pipeline, enters calibration and adds the module to the active peripheral list.
	 */
	private void	startADC()
	{
		adcClock = 0;
		determineTAD();
		latchVREF();
		checkPeriphObservers();
		// Emptying the stages stops results from a previous run from being written out after the
		// restart.
		for (int p = 0; p < 10; ++p)
		{
			pipeline[p] = null;
		}
		stateTransition(ADCState.CALIBRATING);
		periphSet.addToActivePeripheralList(this);
	}
	
	private void	stopADC()
	{
		releaseAllPeriphObservers();
		sfrAD1CON2.privilegedSetFieldValue(fieldADCRDY, 0);
		for (int c = 0; c < 6; ++c)
		{
			if (sfrAD1CMPCON[c] != null && fieldDCMPED[c] != null)
			{
				sfrAD1CMPCON[c].privilegedSetFieldValue(fieldDCMPED[c], 0);
			}
		}
		stateTransition(ADCState.OFF);
		periphSet.removeFromActivePeripheralList(this);
	}

	/**
	 * Called once per TAD. A result placed in stage 0 reaches stage 9 nine TADs later and is
	 * written out in that call.
	 */
	private void	updatePipeline()
	{
		// Moves stages 0-8 up by one; whatever was in stage 9 is overwritten and so leaves the
		// pipeline.
		System.arraycopy(pipeline, 0, pipeline, 1, 9);
		pipeline[0] = null;

		if (pipeline[9] != null)
		{
			int an = pipeline[9].an;
			sfrAD1DATA[an].privilegedWrite(pipeline[9].result);									// put the result in the correct buffer
			// Channels 0-31 report readiness in AD1STAT1 and channels 32-44 in AD1STAT2.
			if (an < 32)
			{
				sfrAD1STAT1.privilegedSetFieldValue(fieldARDY[an], 1);							// flag that the result is ready
			}
			else
			{
				sfrAD1STAT2.privilegedSetFieldValue(fieldARDY[an], 1);							// flag that the result is ready
			}
			if (adcADGIEN[an] == 1)
			{
				sfrAD1IF.privilegedSetFieldValue(fieldAD1IF, 1);								// global interrupt flag if enabled for this channel
			}
			else																				// otherwise just the current channel
			{
				sfrAD1DIF[an].privilegedSetFieldValue(fieldAD1DIF[an], 1);						// flag that the result is ready
			}

			// Comparators and filters both read pipeline[9], so they must run before the next
			// shift.
			checkComparators();
			updateOversamplers();
		}
		// Only one S&H may transfer per TAD. The lowest HOLDING index wins and the others wait, so
		// dedicated S&Hs take precedence over the shared one.
		for (int s = 0; s < 6; ++s)
		{
			if (sampleAndHold[s].getState() == SHState.HOLDING)
			{
				Result result = sampleAndHold[s].getLatchedResult();
				formatResult(result);
				pipeline[0] = result;
				break;
			}
		}
	}
	
	/**
	 * Scratch state used only by checkComparators; formatResult and updateOversamplers declare
	 * locals with the same names.
	 */
	boolean	signed;
	long	result;
	long	hi;
	long	lo;
	int		modNum;
	
	/**
	 * For each enabled comparator that selects this channel, tests the formatted result under each
	 * enabled condition. Any match stores the channel in AINID, sets the comparator flag, and sets
	 * either the global AD1IF or DCMPED.
	 */
	private void	checkComparators()
	{
		boolean genEvent = false;
		int an = pipeline[9].an;

		for (int c = 0; c < 6; ++c)
		{
			if (adcENDCMP[c] == 1 && adcCMPE[c][an] == 1)													// is this comparator enabled for the channel
			{
				genEvent = false;
				result = pipeline[9].result;
				hi = adcADCMPHI[c];
				lo = adcADCMPLO[c];
				modNum = an;
				// Channels 5 and up use the mode of S&H 5, as in formatResult.
				if (modNum >= 6) { modNum = 5; }
				signed = adcSHMOD[modNum] == 1 || adcSHMOD[modNum] == 3;
				// In signed modes the result is sign-extended, so each 12-bit limit is extended
				// the same way from its own sign bit. This makes the comparisons agree in
				// sign.
				if (signed)
				{
					if ((hi & 0x800) != 0) { hi |= 0xFFFFFFFFFFFFF000L; }
					if ((lo & 0x800) != 0) { lo |= 0xFFFFFFFFFFFFF000L; }
				}
				// Example: in a signed mode hi 0x800 becomes -2048, so a result of -100 counts as
				// at or above hi.
				if (adcIEBTWN[c] == 1 && result >= lo && result < hi)
				{
					genEvent = true;
				}
				if (adcIEHIHI[c] == 1 && result >= hi)
				{
					genEvent = true;
				}
				if (adcIEHILO[c] == 1 && result < hi)
				{
					genEvent = true;
				}
				if (adcIELOHI[c] == 1 && result >= lo)
				{
					genEvent = true;
				}
				if (adcIELOLO[c] == 1 && result < lo)
				{
					genEvent = true;
				}

				if (genEvent)
				{
					sfrAD1CMPCON[c].privilegedSetFieldValue(fieldAINID[c], an);
					sfrAD1DCIF[c].privilegedSetFieldValue(fieldAD1DCIF[c], 1);
					if (adcADGIEN[an] == 1)
					{
						sfrAD1IF.privilegedSetFieldValue(fieldAD1IF, 1);
					}
					else
					{
						sfrAD1CMPCON[c].privilegedSetFieldValue(fieldDCMPED[c], 1);
					}
				}
			}
		}
	}
	
	/**
	 * Adds the raw code of the finished conversion to each enabled filter watching its channel,
	 * and completes the filter when the count for its OVRSAM setting is reached.
	 */
	private void	updateOversamplers()
	{
		int an = pipeline[9].an;
		boolean done;
		long	result;

		for (int o = 0; o < 6; ++o)
		{
			if (adcAFEN[o] == 1 && adcCHNLID[o] == an)
			{
				osAccumulator[o] += pipeline[9].rawDigital;
				osCount[o] += 1;
				done = false;
				result = 0;
				// OVRSAM 0-3 take 4, 16, 64 or 256 samples shifted right by 1-4 bits; OVRSAM 4-7
				// take 2, 8, 32 or 128 samples shifted by 0-3 bits. Example: mode 0 with four
				// samples of 1000 sums to 4000 and yields 2000.
				switch ((int)adcOVRSAM[o])
				{
				case 0:
					done = osCount[o] >= 4;
					result = osAccumulator[o] >> 1;
					break;
				case 1:
					done = osCount[o] >= 16;
					result = osAccumulator[o] >> 2;
					break;
				case 2:
					done = osCount[o] >= 64;
					result = osAccumulator[o] >> 3;
					break;
				case 3:
					done = osCount[o] >= 256;
					result = osAccumulator[o] >> 4;
					break;
				case 4:
					done = osCount[o] >= 2;
					result = (osAccumulator[o]);
					break;
				case 5:
					done = osCount[o] >= 8;
					result = osAccumulator[o] >> 1;
					break;
				case 6:
					done = osCount[o] >= 32;
					result = osAccumulator[o] >> 2;
					break;
				case 7:
					done = osCount[o] >= 128;
					result = osAccumulator[o] >> 3;
					break;
				}
				if (done)
				{
					// On completion the filtered value and filter flag are set, then the global
					// interrupt or AFRDY, and the sum and count restart from zero.
					sfrAD1FLTR[o].privilegedSetFieldValue(fieldFLTRDATA[o], result);
					sfrAD1DFIF[o].privilegedSetFieldValue(fieldAD1DFIF[o], 1);
					if (adcADGIEN[an] == 1)
					{
						sfrAD1IF.privilegedSetFieldValue(fieldAD1IF, 1);
					}
					else
					{
						sfrAD1FLTR[o].privilegedSetFieldValue(fieldAFRDY[o], 1);
					}
					osAccumulator[o] = 0;
					osCount[o] = 0;
				}
			}
		}
	}
	
	/**
	 * True when any enabled filter is set to this channel; checked each time a transfer finishes.
	 */
	private boolean oversampleRetriggerNeeded(int an)
	{
		boolean retrigger = false;
		for (int o = 0; o < 6; ++o)
		{
			if (adcAFEN[o] == 1 && adcCHNLID[o] == an)
			{
				retrigger = true;
				break;
			}
		}
		return retrigger;
	}
	
	/**
	 * Called from trigger, so an externally started sequence sums from zero.
	 */
	private void	resetOversamples(int an)
	{
		for (int o = 0; o < 6; ++o)
		{
			if (adcAFEN[o] == 1 && adcCHNLID[o] == an)
			{
				osAccumulator[o] = 0;
				osCount[o] = 0;
			}
		}
	}
	
	/**
	 * Clamps the voltage, converts it to a 12-bit code using vref, then shapes the register value
	 * according to the S&H mode and FRACT.
	 */
	private void formatResult(Result result)
	{
		// massage according to format
		int		modNum = result.an;
		
		// Channels 5 and above take their mode from S&H 5.
		if (modNum >= 6)
		{
			modNum = 5;
		}
		
		if (result.rawAnalog > vref)
		{
			result.rawAnalog = vref;
		}

		// Modes 0 and 1 clamp the low end at 0, modes 2 and 3 at -vref.
		switch ((int)adcSHMOD[modNum])
		{
		case 0:
		case 1:
			if (result.rawAnalog < 0)
			{
				result.rawAnalog = 0;
			}
			break;
		case 2:
		case 3:
			if (result.rawAnalog < -vref)
			{
				result.rawAnalog = -vref;
			}
			break;
		}

		double scale;
		switch ((int)adcSHMOD[modNum])
		{
		case 0:
		case 1:
			// Example: vref 3.3 and rawAnalog 1.65 give code 2048.
			scale = vref / 4096;
			result.rawDigital = (long)(result.rawAnalog / scale);
			break;
		case 2:
		case 3:
			scale = vref * 2 / 4096;
			// The input is offset by vref over a span of 2*vref, so rawAnalog 0 maps to 2048 for
			// any vref.
			result.rawDigital = (long)((result.rawAnalog + vref) / scale);
			break;
		}
		// A full-scale input gives exactly 4096, which is held to 4095.
		if (result.rawDigital >= 4096)
		{
			result.rawDigital = 0xFFF;
		}
		
		switch ((int)adcSHMOD[modNum])
		{
		case 0:
		case 2:
			result.result = result.rawDigital & 0xFFF;
			break;
		case 1:
		case 3:
			// Example: code 1000 becomes -1048, masks to 0xBE8, and since bit 11 is set it extends
			// back to -1048.
			result.result = result.rawDigital - 2048;
			result.result &= 0xFFF;
			if ((result.result & 0x800) == 0x800)
			{
				result.result |= 0xFFFFFFFFFFFFF000L;				// sign extend to 64 bit
			}
		}
		
		if (adcFRACT == 1)
		{
			// Keeps the low 12 bits and left-aligns them in a 32-bit word; for example 0xFFF
			// becomes 0xFFF00000.
			result.result = (result.result & 0xFFF) << 20;
		}
	}

	/**
	 * Peripheral observers are created only for peripherals that are present and are attached
	 * later by checkPeriphObservers. Filter observers are created together with comparator
	 * observers, only when the comparator register exists.
	 */
	@Override
	protected void createObservers() {
		super.createObservers();
		if (sfrAD1CON1 != null) { observerAD1CON1 = new ObserverAD1CON1(); }
		if (sfrAD1CON2 != null) { observerAD1CON2 = new ObserverAD1CON2(); }
		if (sfrAD1CON3 != null) { observerAD1CON3 = new ObserverAD1CON3(); }
		for (int t = 0; t < 3; ++t) { if (sfrAD1TRGR[t] != null) { observerAD1TRGR[t] = new ObserverAD1TRGR(t); } }
		vrefObserver = new VrefObserver();
		
		if (periphCOMP1 != null)	{ observerCOMP1 = new ObserverCOMP(0); }
		if (periphCOMP2 != null)	{ observerCOMP2 = new ObserverCOMP(1); }
		if (periphINT0 != null)		{ observerINT0 = new ObserverINT0(); }
		if (periphOC1 != null)		{ observerOC1 = new ObserverOC(0); }
		if (periphOC3 != null)		{ observerOC3 = new ObserverOC(1); }
		if (periphOC5 != null)		{ observerOC5 = new ObserverOC(2); }
		if (periphTMR1 != null)		{ observerTMR1 = new ObserverTMR(0); }
		if (periphTMR3 != null)		{ observerTMR3 = new ObserverTMR(1); }
		if (periphTMR5 != null)		{ observerTMR5 = new ObserverTMR(2); }

		for (int c = 0; c < 6; ++c) { if (sfrAD1CMPCON[c] != null) { observerAD1CMPCON[c] = new ObserverAD1CMPCON(c); observerAD1FLTR[c] = new ObserverAD1FLTR(c); } }
		for (int a = 0; a < 45; ++a) { observerAD1DATA[a] = new ObserverAD1DATA(a); }
	}

	/**
	 * Attaches read observers so firmware reads clear status bits, and pin observers so vref
	 * follows the reference pins.
	 */
	@Override
	protected void setupObservers() {
		super.setupObservers();
		if (sfrAD1STAT1 != null) { sfrAD1STAT1.addObserver(observerAD1STAT1, SFR.SFRObserver.SFRObserverType.READ); }
		if (sfrAD1STAT2 != null) { sfrAD1STAT2.addObserver(observerAD1STAT2, SFR.SFRObserver.SFRObserverType.READ); }
		for (int c = 0; c < 6; ++c)
		{
			if (sfrAD1CMPCON[c] != null)
			{
				sfrAD1CMPCON[c].addObserver(observerAD1CMPCON[c], SFR.SFRObserver.SFRObserverType.READ);
			}
			if (sfrAD1FLTR[c] != null)
			{
				sfrAD1FLTR[c].addObserver(observerAD1FLTR[c], SFR.SFRObserver.SFRObserverType.READ);
			}
		}
		if (pinAVDD != null)
		{
			pinAVDD.addObserver(vrefObserver);
		}
		if (pinAVSS != null)
		{
			pinAVSS.addObserver(vrefObserver);
		}
		if (pinVREFN != null)
		{
			pinVREFN.addObserver(vrefObserver);
		}
		if (pinVREFP != null)
		{
			pinVREFP.addObserver(vrefObserver);
		}
		for (int a = 0; a < 45; ++a)
		{
			if (sfrAD1DATA[a] != null)
			{
				sfrAD1DATA[a].addObserver(observerAD1DATA[a], SFR.SFRObserver.SFRObserverType.READ);
			}
		}
	}

	/**
	 * Index n below 5 gets the dedicated S&H for channel n; index 5 gets the shared one.
	 */
	private void	createSampleAndHolds()
	{
		for (int s = 0; s < 5; ++s)
		{
			sampleAndHold[s] = new DedicatedSampleAndHold(s);
		}
		sampleAndHold[5] = new SharedSampleAndHold();
	}

	/**
	 * Round-robin: a Result is handed out again after 16 further calls; for example curResult 15
	 * returns entry 15 and wraps to 0.
	 */
	private Result getNextAvailResultObject()
	{
		Result nextAvail = resultPool[curResult++];
		if (curResult >= 16)
		{
			curResult = 0;
		}
		return nextAvail;
	}

	// --------------------------------------------------
	// Observers
	// --------------------------------------------------

	private class ObserverAD1CON1 extends ADC12Common.ObserverAD1CON1Common {
		/**
		 * Acts only on changes of ADCEN and STRGSRC. The updating flag is shared by these
		 * observers and stops writes made while handling a change from re-entering this handler.
		 */
		@Override
		public void update(SFR sfrGenerator, SFREvent event, SFREventSource eventSource) {
			super.update(sfrGenerator, event, eventSource);
			if ((event == SFREvent.SFR_CHANGED) && !updating)
			{
				updating = true;
				// An ADCEN edge starts the module, which calibrates first, or stops it.
				if (adcADCEN != prevADCEN)
				{
					if (adcADCEN == 1)
					{
						startADC();
					}
					else
					{
						stopADC();
					}
				}
				// A new scan trigger source changes which peripherals must be observed.
				if (adcSTRGSRC != prevSTRGSRC)
				{
					checkPeriphObservers();
				}
				updating = false;
			}
		}
	}

	private class ObserverAD1CON2 extends ADC12Common.ObserverAD1CON2Common {
		/**
		 * A change of clock source or divider recomputes TAD at once, even while the module is
		 * running.
		 */
		@Override
		public void update(SFR sfrGenerator, SFREvent event, SFREventSource eventSource) {
			super.update(sfrGenerator, event, eventSource);
			if ((event == SFREvent.SFR_CHANGED) && !updating)
			{
				updating = true;
				if (adcADCSEL != prevADCSEL || adcADCDIV != prevADCDIV)
				{
					determineTAD();
					
				}
				updating = false;
			}
		}
	}

	private class ObserverAD1CON3 extends ADC12Common.ObserverAD1CON3Common {
		/**
		 * Only rising edges of GSWTRG, RQCONVRT and CAL act; GSWTRG fires trigger type 1 and
		 * RQCONVRT fires the type 99 used for ADINSEL conversions.
		 */
		@Override
		public void update(SFR sfrGenerator, SFREvent event, SFREventSource eventSource) {
			super.update(sfrGenerator, event, eventSource);
			if ((event == SFREvent.SFR_CHANGED) && !updating)
			{
				updating = true;

				if (adcVREFSEL != prevVREFSEL)
				{
					latchVREF();
				}
				if (adcGSWTRG == 1 && prevGSWTRG == 0)
				{
					fireTriggers(1);
				}
				if (adcRQCONVRT == 1 && prevRQCONVRT == 0)
				{
					fireTriggers(99);
				}
				// CAL restarts calibration only while the module is enabled.
				if (adcCAL == 1 && prevCAL == 0 && adcADCEN == 1)
				{
					stateTransition(ADCState.CALIBRATING);
				}

				updating = false;
			}
		}
	}
	
	private class ObserverAD1TRGR extends ADC12Common.ObserverAD1TRGRCommon {
		public ObserverAD1TRGR(int reg) {
			super(reg);
		}

		@Override
		public void update(SFR generator, SFREvent event, SFREventSource source) {
			// Any change to a trigger-select register re-evaluates which peripheral observers are
			// needed.
			super.update(generator, event, source);
			if (event == SFREvent.SFR_CHANGED && !updating)
			{
				updating = true;

				checkPeriphObservers();

				updating = false;
			}
		}
	}

	private class ObserverAD1CMPCON extends ADC12Common.ObserverAD1CMPCONCommon {
		/**
		 * Once added to the active list, clears DCMPED in its first update and removes itself from
		 * the list.
		 */
		private class DelayedClear extends PeripheralDefault
		{
			public DelayedClear(String name) { super(name); }
			public void	Go()
			{
				periphSet.addToActivePeripheralList(this);
			}
			@Override
			public void update() {
				updating = true;
				if (hasDCMPED[comp])
				{
					sfrAD1CMPCON[comp].privilegedSetFieldValue(fieldDCMPED[comp], 0);
				}
				periphSet.removeFromActivePeripheralList(this);
				updating = false;
			}
		}

		private DelayedClear delayedClear;

		public ObserverAD1CMPCON(int comp) {
			super(comp);
			delayedClear = new DelayedClear("delayedClearAD1CMPCON" + comp);
		}

		@Override
		public void update(SFR sfrGenerator, SFREvent event, SFREventSource eventSource) {
			super.update(sfrGenerator, event, eventSource);
			// Only internal reads arm the clear.
			if ((event == SFREvent.SFR_READ) && (eventSource == SFREventSource.INTERNAL) && !updating)
			{
				updating = true;
				// clear DCMPED on the next peripheral update rather than immediately
				delayedClear.Go();
				updating = false;
			}
		}
	}

	/**
	 * Uses the same deferred clearing as ObserverAD1CMPCON, applied to the filter's AFRDY bit.
	 */
	protected class ObserverAD1FLTR extends ADC12Common.ObserverAD1FLTRCommon {
		protected int 					comp;
		private DelayedClear			delayedClear;

		private class DelayedClear extends PeripheralDefault
		{
			public DelayedClear(String name) { super(name); }
			public void	Go()
			{
				periphSet.addToActivePeripheralList(this);
			}
			@Override
			public void update() {
				updating = true;
				if (hasAFRDY[comp])
				{
					sfrAD1FLTR[comp].privilegedSetFieldValue(fieldAFRDY[comp], 0);
				}
				periphSet.removeFromActivePeripheralList(this);
				updating = false;
			}
		}

		public ObserverAD1FLTR(int comp) {
			super(comp);
			this.comp = comp;
			delayedClear = new DelayedClear("delayedClearAD1FLTR" + comp);
		}

		@Override
		public void update(SFR sfrGenerator, SFREvent event, SFREventSource eventSource) {
			super.update(sfrGenerator, event, eventSource);
			if ((event == SFREvent.SFR_READ) && (eventSource == SFREventSource.INTERNAL) && !updating)
			{
				updating = true;
				delayedClear.Go();
				updating = false;
			}
		}
	}

	/**
	 * Comparator n fires trigger 11+n when it reports PERIPH_DONE; the other peripheral observers
	 * map in the same way.
	 */
	private class ObserverCOMP implements Peripheral.PeripheralObserver
	{
		int comp;
		public ObserverCOMP(int p) { comp = p; }
		@Override
		public void notify(Peripheral generator, PeripheralEvent event, Object eventObject)
		{
			if (event == Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_DONE)
			{
				fireTriggers(11 + comp);
			}
		}
	}

	/**
	 * External interrupt 0 fires trigger type 4.
	 */
	private class ObserverINT0 implements Peripheral.PeripheralObserver
	{
		@Override
		public void notify(Peripheral generator, PeripheralEvent event, Object eventObject)
		{
			if (event == Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_DONE)
			{
				fireTriggers(4);
			}
		}
	}

	/**
	 * OC1, OC3 and OC5 fire trigger types 8, 9 and 10.
	 */
	private class ObserverOC implements Peripheral.PeripheralObserver
	{
		int oc;
		public ObserverOC(int p) { oc = p; }
		@Override
		public void notify(Peripheral generator, PeripheralEvent event, Object eventObject)
		{
			if (event == Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_DONE)
			{
				fireTriggers(8 + oc);
			}
		}
	}

	/**
	 * TMR1, TMR3 and TMR5 fire trigger types 5, 6 and 7.
	 */
	private class ObserverTMR implements Peripheral.PeripheralObserver
	{
		int t;
		public ObserverTMR(int p) { t = p; }
		@Override
		public void notify(Peripheral generator, PeripheralEvent event, Object eventObject)
		{
			if (event == Peripheral.PeripheralObserver.PeripheralEvent.PERIPH_DONE)
			{
				fireTriggers(5 + t);
			}
		}
	}

	/**
	 * An internal read of a data register clears that channel's ready bit; for example channel 40
	 * clears AD1STAT2 bit 8.
	 */
	private class ObserverAD1DATA implements SFR.SFRObserver
	{
		private int	an;

		public ObserverAD1DATA(int an)
		{
			this.an = an;
		}

		@Override
		public void update(SFR generator, SFREvent event, SFREventSource source)
		{
			if ((event == SFREvent.SFR_READ) && (source == SFREventSource.INTERNAL) && !updating)
			{
				updating = true;

				if (an < 32)
				{
					sfrAD1STAT1.privilegedClearBit(an);
				}
				else
				{
					sfrAD1STAT2.privilegedClearBit(an - 32);
				}

				updating = false;
			}
		}
	}

	/**
	 * Any change on a reference or supply pin re-latches vref, so later conversions scale with the
	 * new voltage.
	 */
	private class VrefObserver implements Pin.PinObserver
	{
		@Override
		public void update(Pin generator, PinEvent event) {
			if (event == PinEvent.PIN_CHANGED)
			{
				latchVREF();
			}
		}
	}

	/**
	 * Channels 0-4 trigger their own dedicated S&H and channels 5-11 queue on the shared one. A
	 * channel with source 3 and its scan bit set fires when the scan source matches, and channels
	 * 12-44 fire only through the scan.
	 */
	private void fireTriggers(long type)
	{
		for (int t = 0; t < 5; ++t) { if (adcTRGSRC[t] == type) { sampleAndHold[t].trigger(t); } }
		for (int t = 5; t < 12; ++t) { if (adcTRGSRC[t] == type) { sampleAndHold[5].trigger(t); } }
		if (adcSTRGSRC == type)
		{
			for (int t = 0; t < 5; ++t) { if (adcCSS[t] == 1 && adcTRGSRC[t] == 3) { sampleAndHold[t].trigger(t); } }
			for (int t = 5; t < 12; ++t) { if (adcCSS[t] == 1 && adcTRGSRC[t] == 3) { sampleAndHold[5].trigger(t); } }
			for (int t = 12; t < 45; ++t) { if (adcCSS[t] == 1) { sampleAndHold[5].trigger(t); } }
		}
		// For the software trigger, GSWTRG is cleared two clock steps later in update().
		if (type == 1)
		{
			clearGSWTRGIn = 2;
		}
		if (type == 99)
		{
			// ADINSEL 0-4 and 45-49 go to dedicated S&H n, where 45+n is read as its alternate
			// input; any other value goes to the shared S&H.
			switch ((int)adcADINSEL)
			{
			case 0:
			case 45:
				sampleAndHold[0].trigger((int)adcADINSEL);
				break;
			case 1:
			case 46:
				sampleAndHold[1].trigger((int)adcADINSEL);
				break;
			case 2:
			case 47:
				sampleAndHold[2].trigger((int)adcADINSEL);
				break;
			case 3:
			case 48:
				sampleAndHold[3].trigger((int)adcADINSEL);
				break;
			case 4:
			case 49:
				sampleAndHold[4].trigger((int)adcADINSEL);
				break;
			default:
				sampleAndHold[5].trigger((int)adcADINSEL);
				break;
			}
			clearRQCONVRTIn = 2;
		}
	}

	/**
	 * ADCSEL 0-2 use the system cycle (0 warns only while enabled, 2 always warns), and 3 uses a
	 * fixed 125 ns. A nonzero ADCDIV multiplies the period by 2*ADCDIV; for example ADCSEL 3 and
	 * ADCDIV 4 give 1000 ns.
	 */
	private void determineTAD()
	{
		nanosPerTAD = nanosPerCycle;
		switch ((int)adcADCSEL)
		{
		case 0:
			nanosPerTAD = nanosPerCycle;
			if (adcADCEN == 1)
			{
				msgHandler.outputWarning(MessageHandler.WARNING.ADC_W008_UNSUPPORTED_CLOCK_SOURCE, "ADCSEL Reserved");
			}
			break;
		case 1:
			nanosPerTAD = nanosPerCycle;
			break;
		case 2:
			nanosPerTAD = nanosPerCycle;	// no alt clock available
			msgHandler.outputWarning(MessageHandler.WARNING.ADC_W008_UNSUPPORTED_CLOCK_SOURCE, "ADCSEL Reserved");
			break;
		case 3:
			nanosPerTAD = 125;
			break;
		}
		if (adcADCDIV != 0)
		{
			nanosPerTAD *= 2 * adcADCDIV;
		}
		// Warns only while enabled and only if a TAD is shorter than 36 ns.
		if (nanosPerTAD < 36 && adcADCEN == 1)
		{
			msgHandler.outputWarning(MessageHandler.WARNING.ADC_W004_TAD_TOO_SMALL, "36 ns");
		}
	}

	private void	checkPeriphObservers()
	{
		// release everything, then observe only the peripherals that are used as trigger sources
		releaseAllPeriphObservers();

		if (adcADCEN == 1)
		{
			// called when the module is turned on and when a trigger source changes
			if (periphCOMP1 != null && observerCOMP1 != null && shouldObserve(11))
			{
				periphCOMP1.addObserver(observerCOMP1);
			}
			if (periphCOMP2 != null && observerCOMP2 != null && shouldObserve(12))
			{
				periphCOMP2.addObserver(observerCOMP2);
			}
			if (periphINT0 != null && observerINT0 != null && shouldObserve(4))
			{
				periphINT0.addObserver(observerINT0);
			}
			if (periphOC1 != null && observerOC1 != null && shouldObserve(8))
			{
				periphOC1.addObserver(observerOC1);
			}
			if (periphOC3 != null && observerOC3 != null && shouldObserve(9))
			{
				periphOC3.addObserver(observerOC3);
			}
			if (periphOC5 != null && observerOC5 != null && shouldObserve(10))
			{
				periphOC5.addObserver(observerOC5);
			}
			if (periphTMR1 != null && observerTMR1 != null && shouldObserve(5))
			{
				periphTMR1.addObserver(observerTMR1);
			}
			if (periphTMR3 != null && observerTMR3 != null && shouldObserve(6))
			{
				periphTMR3.addObserver(observerTMR3);
			}
			if (periphTMR5 != null && observerTMR5 != null && shouldObserve(7))
			{
				periphTMR5.addObserver(observerTMR5);
			}
		}
	}

	/**
	 * True when any of channels 0-11 names this source directly, or uses source 3 while the scan
	 * source is this one.
	 */
	private boolean shouldObserve(long trigSrc)
	{
		boolean should = false;
		for (int t = 0; t < 12; ++t)
		{
			if (adcTRGSRC[t] == trigSrc || (adcTRGSRC[t] == 3 && adcSTRGSRC == trigSrc))
			{
				should = true;
				break;
			}
		}
		return should;
	}

	/**
	 * Detaches each of the nine peripheral observers that were created.
	 */
	private void    releaseAllPeriphObservers()
	{
		if (periphCOMP1 != null && observerCOMP1 != null)
		{
			periphCOMP1.removeObserver(observerCOMP1);
		}
		if (periphCOMP2 != null && observerCOMP2 != null)
		{
			periphCOMP2.removeObserver(observerCOMP2);
		}
		if (periphINT0 != null && observerINT0 != null)
		{
			periphINT0.removeObserver(observerINT0);
		}
		if (periphOC1 != null && observerOC1 != null)
		{
			periphOC1.removeObserver(observerOC1);
		}
		if (periphOC3 != null && observerOC3 != null)
		{
			periphOC3.removeObserver(observerOC3);
		}
		if (periphOC5 != null && observerOC5 != null)
		{
			periphOC5.removeObserver(observerOC5);
		}
		if (periphTMR1 != null && observerTMR1 != null)
		{
			periphTMR1.removeObserver(observerTMR1);
		}
		if (periphTMR3 != null && observerTMR3 != null)
		{
			periphTMR3.removeObserver(observerTMR3);
		}
		if (periphTMR5 != null && observerTMR5 != null)
		{
			periphTMR5.removeObserver(observerTMR5);
		}
	}

	/**
	 * VREFSEL 0 uses AVDD-AVSS, 1 uses VREFP-AVSS, 2 uses AVDD-VREFN and 3 uses VREFP-VREFN; any
	 * other value keeps the previous limits. Example: 3.3 V and 0 V give a vref of 3.3.
	 */
	private void	latchVREF()
	{
		switch ((int)adcVREFSEL)
		{
		case 0:
			vrefh = pinAVDD.getAnalogValue();
			vrefl = pinAVSS.getAnalogValue();
			break;
		case 1:
			vrefh = pinVREFP.getAnalogValue();
			vrefl = pinAVSS.getAnalogValue();
			break;
		case 2:
			vrefh = pinAVDD.getAnalogValue();
			vrefl = pinVREFN.getAnalogValue();
			break;
		case 3:
			vrefh = pinVREFP.getAnalogValue();
			vrefl = pinVREFN.getAnalogValue();
			break;
		}
		vref = vrefh - vrefl;
	}
}
