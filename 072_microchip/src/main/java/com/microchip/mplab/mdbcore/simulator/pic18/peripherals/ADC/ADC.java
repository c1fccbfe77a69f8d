/*
 * Simulates a PIC18 analog-to-digital converter. At init it works out the result width, the
 * trigger-source family and the voltage-reference scheme from the datasheet number and the
 * register fields present, then puts observers on ADCON0-2. Setting ADON adds the converter to the
 * active peripheral list. Each update() then advances an internal nanosecond clock by one
 * instruction cycle, stepping through sampling, an optional acquisition delay and conversion. At
 * the end of a conversion the latched input and reference voltages are scaled into a code and
 * written to the two ADRES bytes, GO/DONE is cleared and ADIF is set. A selected CCP, ECCP or TMR1
 * peripheral can start a conversion by setting GO/DONE through a shared observer.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;

/**
 * analog to digital converter
 */
public class ADC extends ADCCommon {
	/**
	 * Which register fields select the high and low references; chosen by determineVrefType, and
	 * UNKNOWN makes sanityCheck throw so init fails.
	 */
	private enum VREFType {
		VCFG_VNCFG,	// VCFG[1:0], VNCFG
		PVCFG_NVCFG,	// PVCFG[1:0], NVCFG[1:0]
		PCFG,		// PCFG[3:0]
		VCFG_AVDD,	// VCFG[1:0] with AVDD/AVSS
		VCFG_VDD,	// VCFG[1:0] with VDD/VSS
		UNKNOWN, // for mis-labeling datasheets being caught early
	};
	
	/**
	 * Which group of peripherals the TRIGSEL field chooses from; chosen by datasheet number, and
	 * UNKNOWN leaves every trigger observer detached.
	 */
	private enum TRIGSELType {
		CCP2_CTMU,
		CCP5_CTMU,
		ECCP1_CTMU,
		ECCP2_CTMU,
		UNKNOWN,
	};
	
	/**
	 * Lookup keys passed to periphSet.getPeripheral when the device has a TRIGSEL field.
	 */
	private static final String PATTERN_CCP2	= "CCP2";
	private static final String PATTERN_CCP5	= "CCP5";
	private static final String PATTERN_ECCP1	= "ECCP1";
	private static final String PATTERN_ECCP2	= "ECCP2";
	private static final String PATTERN_TMR1	= "TMR1";
	
	private VREFType	vrefType	= VREFType.UNKNOWN;
	private TRIGSELType	trigselType	= TRIGSELType.UNKNOWN;

	/**
	 * Changed only at the end of stateTransition, so a transition can still see the state being
	 * left.
	 */
	private ADCState	adcState		= ADCState.OFF;
	/**
	 * Captured once when conversion begins and read by completeConversion, so later pin changes do
	 * not affect the result in progress.
	 */
	private double		latchedVoltage;
	private double		latchedVoltageNeg;
	private double		vrefh;
	private double		vrefl;
	
	private Peripheral	periphCCP2;
	private Peripheral	periphCCP5;
	private Peripheral	periphECCP1;
	private Peripheral	periphECCP2;
	private Peripheral	periphTMR1;
	
	/**
	 * One instance is shared by every trigger peripheral, so removeObserver can detach it from all
	 * of them by reference.
	 */
	private PeriphObserver	observerPeriph	= new PeriphObserver();
	
	public ADC(String name) {
		super(name);
	} // constructor

	/**
	 * The order matters: the sub-types must be known before sanityCheck and movePeriphObserver use
	 * them, and the trigger peripherals must be looked up before an observer can be attached.
	 */
	@Override
	public void init(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd) {
		super.init(ds, pd);
		
		determineSubTypes();
		retrievePeripherals();
		sanityCheck();
		// Register observers are created only for registers that exist, before setupObservers
		// runs.
		if(sfrADCON0 != null) observerADCON0 = new ObserverADCON0();
		if(sfrADCON1 != null) observerADCON1 = new ObserverADCON1();
		if(sfrADCON2 != null) observerADCON2 = new ObserverADCON2();
		setupObservers();
		movePeriphObserver();
		determineTAD();
	} // init()
	
	@Override
	public void deInit() {
		// Also detaches the shared trigger observer, which the base deInit has no reference to.
		super.deInit();
		removePeriphObservers();
	} // deInit

	/**
	 * Each peripheral may be null because of a failed lookup or because the device has no TRIGSEL,
	 * hence the per-field checks.
	 */
	private void removePeriphObservers() {
		if(periphCCP2 != null) periphCCP2.removeObserver(observerPeriph);
		if(periphCCP5 != null) periphCCP5.removeObserver(observerPeriph);
		if(periphECCP1 != null) periphECCP1.removeObserver(observerPeriph);
		if(periphECCP2 != null) periphECCP2.removeObserver(observerPeriph);
		if(periphTMR1 != null) periphTMR1.removeObserver(observerPeriph);		
	} // removePeriphObservers()
	
	/**
	 * Without TRIGSEL all five fields stay null, and every later use skips them.
	 */
	private void retrievePeripherals() {
		if(hasTRIGSEL) {
			periphCCP2 = periphSet.getPeripheral(PATTERN_CCP2);
			periphCCP5 = periphSet.getPeripheral(PATTERN_CCP5);
			periphECCP1 = periphSet.getPeripheral(PATTERN_ECCP1);
			periphECCP2 = periphSet.getPeripheral(PATTERN_ECCP2);
			periphTMR1 = periphSet.getPeripheral(PATTERN_TMR1);
		} // Peripherals
	} // retrievePeripherals
	
	@Override
	protected void sanityCheck() {
		// Missing registers and fields are reported through missingSFR and missingSFRField; only
		// an unknown vref type throws here.
		if(sfrADCON0 == null) missingSFR("ADCON0");
		if(sfrADCON1 == null) missingSFR("ADCON1");
		
		// Index 0 is the low result byte and index 1 the high byte, matching the writes in
		// completeConversion.
		for(int idx=0; idx<2; idx++)
			if(sfrADRES[idx] == null) missingSFR(PATTERN_ADRES[idx]);
		
		// if most of these mandatory datapoints do not exist, we probably may not have the datasheet type correct
		
		if(sfrADCON0 != null) {
			if(!hasADON) missingSFRField("ADCON0", "ADON");
			if(!hasCHS) missingSFRField("ADCON0", "CHS");
			if(!hasGODONE) missingSFRField("ADCON0", "GO(_n)?DONE");
		} // sfrADCON0
		
		if(vrefType == VREFType.UNKNOWN)
			throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "unknown vref type");
		
	} // sanityCheck()
	
	/**
	 * Advances adcClock by one instruction cycle in steps no longer than one TAD, so targets are
	 * checked at TAD resolution. With 250 ns cycles and a 125 ns TAD there are two 125 ns steps;
	 * with a 1000 ns TAD there is one 250 ns step.
	 */
	@Override
	public void update() {
		long targetCycle = adcClock + nanosPerCycle;
		long cycleInc = Math.min(nanosPerCycle, nanosPerTAD);
		while(adcClock < targetCycle) {
			
			adcClock += cycleInc;
			// The clamp makes the clock end exactly on targetCycle when the step does not divide
			// the cycle evenly.
			if(adcClock > targetCycle) adcClock = targetCycle;
			
			switch(adcState) {
			case OFF:
				stopADC();
				break;
			// Sampling lasts until software or a trigger sets GO/DONE; with ACQT 0 there is no
			// programmed acquisition delay before conversion.
			case SAMPLING:
				if(adcGODONE == 1) {
					if(adcACQT == 0) {
						stateTransition(ADCState.CONVERTING);
					} else {
						stateTransition(ADCState.ACQT_SAMPLING);
					}
				} // GO/DONE bit == 1
				break;
			case ACQT_SAMPLING:
				if(adcClock >= adcClockTarget)
					stateTransition(ADCState.CONVERTING);
				break;
			case CONVERTING:
				if(adcClock >= adcClockTarget) {
					// After a result the state returns to SAMPLING, which starts a fresh minSample
					// window for the next conversion.
					completeConversion();
					stateTransition(ADCState.SAMPLING);
				} // convert complete
				break;
			default:
				break;
			} // switch(adcState)
		} // while()
	} // update()
	
	/**
	 * Computes the new clock target for the entered state before assigning adcState, so the check
	 * against OFF sees the previous state.
	 */
	private void stateTransition(ADCState newState) {
		// on new state
		switch(newState) {
		case OFF:
			stopADC();
			break;
		case SAMPLING:
			// Only leaving OFF registers the peripheral, zeroes adcClock and re-selects the
			// trigger observer; re-entry after a conversion just restarts the sample window.
			if(adcState == ADCState.OFF) {
				startADC();
				movePeriphObserver();
			}
			adcClockTarget = adcClock + minSample;
			break;
		case ACQT_SAMPLING:
			adcClockTarget = adcClock + acqtDelay();
			break;
		case CONVERTING: // latch inputs
			// Rule: acquisition - sampling - conversion
			// if ACQT is programmed >= minSample then we don't have to worry about this can happen (ie. ACQT = 0 and minSample < nanosPerTAD)
			if(adcClock < adcClockTarget) {
				// Reached when GO/DONE arrives before minSample has elapsed since sampling began;
				// the conversion still proceeds with the latched values.
				msgHandler.outputWarning(MessageHandler.WARNING.ADC_W006_SAMP_TIME_TOO_SHORT, minSample + " nS");
			}
			latchInputVoltages();
			// Conversion takes adcSize + 2 TADs, for example (10 + 2) * 1000 ns = 12000 ns for a
			// 10-bit result with a 1000 ns TAD.
			adcClockTarget = adcClock + ((adcSize + 2) * nanosPerTAD);
			break;
		default:
			break;
		} // state transition
		adcState = newState;
	} // stateTransition()
	
	private void startADC() {
		periphSet.addToActivePeripheralList(this);
		// The clock restarts from zero each time the converter is switched on, so all targets are
		// relative to that point.
		adcClock = 0L;
	} // startADC()
	
	private void stopADC() {
		periphSet.removeFromActivePeripheralList(this);
	} // stopADC()
	
	private void determineSubTypes() {
		determineSize();
		determineTrigSelType();
		determineVrefType();
	} // determineSubTypes()
	
	/**
	 * When neither branch matches, adcSize and adcSizeScale keep the values set before this method
	 * runs; ADCSEL 0 gives 12 bits and 1 gives 10.
	 */
	private void determineSize() {
		if(configADCSEL != null) {
			switch(adcADCSEL) {
			case 0:
				adcSize = 12;
				adcSizeScale = 4096; // 2^adcSize
				break;
			case 1:
				adcSize = 10;
				adcSizeScale = 1024; // 2^adcSize
				break;
			default:
				break;
			} // switch
		} else switch(datasheet) {
		case 39755:
		case 39887:
		case 39894:
		case 39896:
		case 39948:
		case 39957:
		case 39960:
		case 39977:
		case 39979:
			adcSize = 12;
			adcSizeScale = 4096; // 2^adcSize
			break;
		default:
			break;
		} // datasheet switch
	} // determineSize()
	
	/**
	 * Combined field pairs are tested first; VCFG alone is split by whether an AVDD or a VDD pin
	 * exists, and nothing matching leaves UNKNOWN.
	 */
	private void determineVrefType() {
		if(hasVCFG && hasVNCFG) {
			vrefType = VREFType.VCFG_VNCFG;
		} else if(hasPVCFG && hasNVCFG) {
			vrefType = VREFType.PVCFG_NVCFG;
		} else if(hasVCFG) {
			if(pinAVDD != null)
				vrefType = VREFType.VCFG_AVDD;
			else if(pinVDD != null)
				vrefType = VREFType.VCFG_VDD;
		} else if(hasPCFG) {
			vrefType = VREFType.PCFG;
		}
	} // determineVrefType()
	
	/**
	 * Datasheets not listed keep UNKNOWN, so movePeriphObserver attaches nothing for them.
	 */
	private void determineTrigSelType() {
		switch(datasheet) {
		case 30684:
		case 39933:
		case 39948:
		case 39979:
			trigselType = TRIGSELType.CCP2_CTMU;
			break;
		case 39957:
		case 39960:
			trigselType = TRIGSELType.ECCP2_CTMU;
			break;
		case 39977:
			trigselType = TRIGSELType.ECCP1_CTMU;
			break;
		case 41412:
			trigselType = TRIGSELType.CCP5_CTMU;
			break;
		default:
			break;
		} // switch
	} // determineTrigSelType()
	
	/**
	 * Maps the ADCS code to a TAD length. Codes 3 and 7 use the RC period, the others are
	 * multiples of the instruction cycle: code 2 with a 250 ns cycle gives 2000 ns. Unlisted codes
	 * keep the previous TAD.
	 */
	private void determineTAD() {
		switch(adcADCS) {
		case 0:
			nanosPerTAD = nanosPerCycle / 2;
			break;
		case 1:
			nanosPerTAD = nanosPerCycle * 2;
			break;
		case 2:
			nanosPerTAD = nanosPerCycle * 8;
			break;
		case 3:
			nanosPerTAD = nanosPerRC;
			break;
		case 4:
			nanosPerTAD = nanosPerCycle;
			break;
		case 5:
			nanosPerTAD = nanosPerCycle * 4;
			break;
		case 6:
			nanosPerTAD = nanosPerCycle * 16;
			break;
		case 7:
			nanosPerTAD = nanosPerRC;
			break;
		default:
			break;
		} // Fosc select
		
		// warn when tAD is below the minimum
		if((nanosPerTAD < 700L) && (adcADON == 1))
			msgHandler.outputWarning(MessageHandler.WARNING.ADC_W004_TAD_TOO_SMALL, "700 nS");
			
	} // determineTAD()
	
	// do it now, only do it once for reference, worst case the ADC will take longer than it already does
	private void latchInputVoltages() {
		// Reset first so an absent pin or an out-of-range channel reads 0 V instead of a stale
		// value.
		latchedVoltage = 0;
		latchedVoltageNeg = 0;
		
		// POSITIVE INPUT
		if((adcCHS >= 0) && (adcCHS < 28) && (pinAN[adcCHS] != null))
			latchedVoltage = pinAN[adcCHS].getAnalogValue();

		// NEGATIVE INPUT - not all devices
		if(adcCHSN == 0) {
			// CHSN 0 selects VSS; any other value n selects pinAN[n - 1], for example CHSN 3 reads
			// AN2.
			if(pinVSS != null) latchedVoltageNeg = pinVSS.getAnalogValue();
		} else if(pinAN[adcCHSN - 1] != null) {
			latchedVoltageNeg = pinAN[adcCHSN - 1].getAnalogValue();
		}

		// VOLTAGE REFERENCES - lots of different ways to get 2 references
		vrefh = 0;
		vrefl = 0;
		
		// Each scheme maps its field codes to pins or fixed values; codes outside the listed cases
		// leave that reference at 0 V.
		switch(vrefType) {
		case VCFG_VNCFG: // VCFG[1:0], VNCFG
			switch(adcVCFG) {
			case 0: vrefh = pinAVDD.getAnalogValue(); break;
			case 1: vrefh = pinVREFP.getAnalogValue(); break;
			// Fixed internal levels replace a pin reading for these two codes.
			case 2: vrefh = 4.096; break; // internal fixed voltage source
			case 3: vrefh = 2.048; break; // internal fixed voltage source
			default: break;
			} // adcVCFG
			switch(adcVNCFG) {
			case 0: vrefl = pinAVSS.getAnalogValue(); break;
			case 1: vrefl = pinVREFN.getAnalogValue(); break;
			default: break;
			} // adcVNCFG
			break;
		case PVCFG_NVCFG: // PVCFG[1:0], NVCFG[1:0]
			switch(adcPVCFG) {
			case 0: vrefh = pinVDD.getAnalogValue(); break;
			case 1: vrefh = pinVREFP.getAnalogValue(); break;
			default: break;
			} // adcPVCFG
			switch(adcNVCFG) {
			case 0: vrefl = pinVSS.getAnalogValue(); break;
			case 1: vrefl = pinVREFN.getAnalogValue(); break;
			default: break;
			} // adcNVCFG
			break;
		case PCFG: // PCFG[3:0]
			switch(adcPCFG) {
			// PCFG codes are grouped by which pair of references they select: supply rails, VREF+
			// with VSS, or both external references.
			case 0: case 2: case 4: case 9: case 14:
				vrefh = pinVDD.getAnalogValue();
				vrefl = pinVSS.getAnalogValue();
				break;
			case 1: case 3: case 5: case 10:
				vrefh = pinVREFP.getAnalogValue();
				vrefl = pinVSS.getAnalogValue();
				break;
			case 8: case 11: case 12: case 13: case 15:
				vrefh = pinVREFP.getAnalogValue();
				vrefl = pinVREFN.getAnalogValue();
				break;
			default:
				break;
			} // adcPCFG
			break;
		case VCFG_AVDD: // VCFG[1:0]
			switch(adcVCFG) {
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
			default:
				break;
			} // adcVCFG
			break;
		case VCFG_VDD: // VCFG[1:0]
			switch(adcVCFG) {
			case 0:
				vrefh = pinVDD.getAnalogValue();
				vrefl = pinVSS.getAnalogValue();
				break;
			case 1:
				vrefh = pinVREFP.getAnalogValue();
				vrefl = pinVSS.getAnalogValue();
				break;
			case 2:
				vrefh = pinVDD.getAnalogValue();
				vrefl = pinVREFN.getAnalogValue();
				break;
			case 3:
				vrefh = pinVREFP.getAnalogValue();
				vrefl = pinVREFN.getAnalogValue();
				break;
			default:
				break;
			} // adcVCFG
			break;
		default:
			break;
		} // vrefType
		
	} // latchInputVoltages()
	
	/**
	 * Example: vrefh 5.0, vrefl 0, 10-bit scale 1024 and 2.5 V in give 512. Right justified, that
	 * writes high 0x02 and low 0x00. Left justified, 512 << 6 = 0x8000, so high 0x80 and low 0x00.
	 */
	private void completeConversion() {
		long result = 0;
		// CONSIDER: there are probably conditions and timing that could cause the ADRES value to change prematurely
		if(altSCL) {
			// An injected SCL value replaces the computed code and is written without clamping or
			// justification.
			result = sclInjection();
		} else {
			double scale = (vrefh - vrefl) / adcSizeScale;
			// Without a negative channel select, the input is measured from the low reference.
			result = (long)((latchedVoltage - (hasCHSN ? latchedVoltageNeg : vrefl)) / scale);
			// Inputs at or above the positive reference saturate to the largest code instead of
			// wrapping, and a single-ended input below the low reference reads 0.
			if(result >= adcSizeScale) result = adcSizeScale - 1;
			// A differential result may stay negative; with right justification the mask then
			// keeps its low bits, so -1 becomes 1023 at 10 bits.
			if(result < 0 && !hasCHSN) result = 0;
			// While ADCAL is set the result is forced to zero after clamping.
			if(adcADCAL == 1) result = 0x0000;
			
			switch(adcADFM) {
			case 1: // right justified
				result = result & (adcSizeScale - 1);
				break;
			case 0: // left justified
				switch(adcSize) {
				case 12:
					result = (result << 4) & 0xFFF0;
					break;
				case 10:
					result = (result << 6) & 0xFFC0;
					break;
				default:
					break;
				} // adcSize
				break;
			default:
				break;
			} // adcADFM
		} // SCL (alt. input source)
		
		// LOW - HIGH
		sfrADRES[0].privilegedWrite(result & 0xFF);
		// The high byte takes every bit above 8, which holds the top bits of either justification.
		sfrADRES[1].privilegedWrite(result >> 8);
		// Clearing GO/DONE tells firmware the result is ready; SAMPLING then waits for it to be
		// set again.
		sfrADCON0.setFieldValue(fieldGODONE, 0L);
		// ADIF is set only when a PIR register and an ADIF field exist on the device.
		if((sfrPIR != null) && hasADIF)
			sfrPIR.setFieldValue(fieldADIF, 1L);
	} // completeConversion()
	
	/**
	 * ACQT codes 1 to 7 give 2, 4, 6, 8, 12, 16 and 20 TADs, for example code 3 with a 1000 ns TAD
	 * gives 6000 ns; code 0 and unlisted codes give no delay.
	 */
	private long acqtDelay() {
		long delay = 0;
		
		switch(adcACQT) {
		case 0:
			delay = 0L;
			break;
		case 1:
			delay = 2L * nanosPerTAD;
			break;
		case 2:
			delay = 4L * nanosPerTAD;
			break;
		case 3:
			delay = 6L * nanosPerTAD;
			break;
		case 4:
			delay = 8L * nanosPerTAD;
			break;
		case 5:
			delay = 12L * nanosPerTAD;
			break;
		case 6:
			delay = 16L * nanosPerTAD;
			break;
		case 7:
			delay = 20L * nanosPerTAD;
			break;
		default:
			break;
		} // adcACQT
		return delay;
	} // acqtDelay()

	/**
	 * Detaches the shared observer everywhere first, so at most one trigger source is watched
	 * after any TRIGSEL change; unlisted TRIGSEL codes leave none attached.
	 */
	private void movePeriphObserver() {
		if(hasTRIGSEL) {
			removePeriphObservers();
			switch(trigselType) {
			case CCP2_CTMU:
				switch(adcTRIGSEL) {
				case 0:
					if(periphCCP2 != null) periphCCP2.addObserver(observerPeriph);
					break;
				default:
					break;
				} // adcTRIGSEL
				break;
			case CCP5_CTMU:
				switch(adcTRIGSEL) {
				case 0:
					if(periphCCP5 != null) periphCCP5.addObserver(observerPeriph);
					break;
				default:
					break;
				} // adcTRIGSEL
				break;
			case ECCP1_CTMU:
				switch(adcTRIGSEL) {
				case 0:
					if(periphECCP1 != null) periphECCP1.addObserver(observerPeriph);
					break;
				// Only the ECCP1 and ECCP2 families offer TMR1 as a trigger; the ECCP1 family also
				// offers CCP2 on code 3.
				case 2:
					if(periphTMR1 != null) periphTMR1.addObserver(observerPeriph);
					break;
				case 3:
					if(periphCCP2 != null) periphCCP2.addObserver(observerPeriph);
					break;
				default:
					break;
				} // adcTRIGSEL
				break;
			case ECCP2_CTMU:
				switch(adcTRIGSEL) {
				case 0:
					if(periphECCP2 != null) periphECCP2.addObserver(observerPeriph);
					break;
				case 2:
					if(periphTMR1 != null) periphTMR1.addObserver(observerPeriph);
					break;
				default:
					break;
				} // adcTRIGSEL
				break;
			default:
				break;
			} // trigselType
		} // hasTRIGSEL
	} // movePeriphObserver()
	
	// PeriphObserver - generic class used as needed
	private class PeriphObserver implements Peripheral.PeripheralObserver {
		/**
		 * Every event from the watched peripheral counts as a trigger, whatever its type; with
		 * ADON clear it is ignored, and setting GO/DONE is what moves SAMPLING toward conversion.
		 */
		@Override
		public void notify(Peripheral generator,
				Peripheral.PeripheralObserver.PeripheralEvent event, Object eventObject) {
			// an event from the selected trigger source starts a conversion while the ADC is on
			if(adcADON == 1) sfrADCON0.setFieldValue(fieldGODONE, 1L);
		} // notify()
	} // PeriphObserver()
	
	/**
	 * The updating flag makes nested SFR_CHANGED events raised while a change is handled pass
	 * through without repeating this work.
	 */
	private class ObserverADCON0 extends ObserverADCON0Common {
		@Override
		public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
			super.update(generator, event, source);
			if((event == SFR.SFRObserver.SFREvent.SFR_CHANGED) && !updating) { // value changed
				updating = true;
				// ADCS, ADON and TRIGSEL are compared with values the common base keeps from
				// before the write, so work is done only on a real change.
				if(adcADCS != prevADCS) determineTAD();
				
				if(adcADON != prevADON) {
					if(adcADON == 1) {
						stateTransition(ADCState.SAMPLING);
						// A TAD already too short is reported again on each power-up, not only
						// when ADCS changes.
						if(nanosPerTAD < 700L) {
							msgHandler.outputWarning(MessageHandler.WARNING.ADC_W004_TAD_TOO_SMALL, "700 nS");
						}
					} else
						stateTransition(ADCState.OFF);
				} // if(adcADON != prevADON)
				updating = false;
			} // if((event == SFREvent.SFR_CHANGED) && !updating)
		} // update()
	} // ObserverADCON0
	
	/**
	 * TRIGSEL changes re-select which peripheral drives conversions, in addition to recomputing
	 * TAD when ADCS moves.
	 */
	private class ObserverADCON1 extends ObserverADCON1Common {
		@Override
		public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
			super.update(generator, event, source);
			if((event == SFR.SFRObserver.SFREvent.SFR_CHANGED) && !updating) { // value changed
				updating = true;
				if(adcADCS != prevADCS) determineTAD();
				if(adcTRIGSEL != prevTRIGSEL) movePeriphObserver();
				updating = false;
			} // if((event == SFREvent.SFR_CHANGED) && !updating)
		} // update()
	} // ObserverADCON1

	/**
	 * Only the clock-select field is followed for this register; other fields are read where they
	 * are used.
	 */
	private class ObserverADCON2 extends ObserverADCON2Common {
		@Override
		public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
			super.update(generator, event, source);
			if((event == SFR.SFRObserver.SFREvent.SFR_CHANGED) && !updating) { // value changed
				updating = true;
				if(adcADCS != prevADCS) determineTAD();
				updating = false;
			} // if((event == SFREvent.SFR_CHANGED) && !updating)
		} // update()
	} // ObserverADCON2
	

} // class ADC
