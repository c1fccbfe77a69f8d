/*
 * Simulates a PIC16 analog-to-digital converter as a state machine over ADCState, driven by
 * register observers and by a nanosecond clock. Writes to ADCON0, ADCON1 or ANSEL recompute the
 * conversion clock (TAD) and move the state through stateTransition. ADON moves it between OFF and
 * IDLE, and GO starts the pre-charge, sampling and converting stages. update() advances adcClock
 * by one instruction cycle per call and checks each stage's end target. When a conversion starts,
 * the input and reference voltages are latched; when it ends, completeConversion scales the
 * latched voltage, formats it into the result registers, clears GO and sets ADIF. init must run
 * first, because it picks the result size, the divider table, the result format and the reference
 * routing from the registers, fields and pins the device provides.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.ADC;

import com.microchip.mplab.mdbcore.simulator.MessageHandler;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class ADC extends ADCCommon {
	/**
	 * Selects which table determineTAD uses to turn the ADCS field into a TAD period;
	 * determineADCSType picks it from the datasheet value.
	 */
	private enum ADCSType {
		ADCS_2_TO_64,
		ADCS_16_TO_4,
		ADCS_IOSC_4,
	}
	/**
	 * Selects how completeConversion lays out result bits: NONE for a single 8-bit ADRES,
	 * LEFT_RIGHT justification, or sign-magnitude versus two's complement, chosen by ADFM.
	 */
	private enum ADFMType {
		NONE,
		LEFT_RIGHT,
		SIGNMAG_2SCOMP,
	}
	/**
	 * Each value pairs a reference-control field (ADNREF, ADPREF, PCFG or VCFG) with the set of
	 * reference pins present; latchInputVoltages switches on it to decide which pins feed vrefh
	 * and vrefl.
	 */
	private enum VREFType {
		ADNREF_FVR_VREF_VREFN,
		ADNREF_FVR_VREF_VREFN_VREF2,
		ADPREF_AVDD_FVR_VREF,
		ADPREF_AVDD_VREF,
		ADPREF_FVR_VREF,
		ADPREF_FVR_VREF_VREF2,
		ADPREF_VREF,
		PCFG_AVDD_VREF,
		PCFG_VREF,
		PCFG_VREF_VREFN,
		VCFG_AVDD_AVSS_VREF_VRH,
		VCFG_AVDD_AVSS_VREF_VREFN,
		VCFG_AVDD_AVSS_VREF_VREFN_VRH_VRL,
		VCFG_VREF,
		VCFG_VREF_VREFN,
		VDD
	}

	/**
	 * Result width in bits (8, 10 or 12); adcSizeScale is 2 to that power, used as the full-scale
	 * count and, minus one, as the maximum code and mask.
	 */
	private int adcSize;
	private int adcSizeScale;
	/**
	 * Every change of this field goes through stateTransition, so that AADSTAT and the guard pins
	 * follow it.
	 */
	private ADCState adcState = ADCState.OFF;
	private ADCSType adcsType = ADCSType.ADCS_2_TO_64;
	private ADFMType adfmType = ADFMType.LEFT_RIGHT;
	/**
	 * Captured by latchInputVoltages when conversion starts and read by completeConversion at its
	 * end, so later pin changes do not alter the result being converted.
	 */
	private double latchedVoltage;
	private double vrefh;
	private double vrefl;
	/**
	 * Null until determineVREFType runs in init; latchInputVoltages depends on it being set.
	 */
	private VREFType vrefType;

	public ADC(String n) {
		super(n);
	}

	@Override
	public void init(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd) {
		// The superclass fills the SFR, field and pin references that every null test below relies
		// on.
		super.init(ds, pd);

		// An observer is created only for a register the device has, so an absent register leaves
		// its observer unset.
		if (sfrADCON0!=null) {
			observerADCON0 = new ObserverADCON0();
		}
		if (sfrADCON1!=null) {
			observerADCON1 = new ObserverADCON1();
		}
		if (sfrANSEL!=null) {
			observerANSEL = new ObserverANSEL();
		}
		setupObservers();

		// determineTAD reads adcsType, so determineADCSType must run before it; the size and
		// format choices depend only on whether the single ADRES register exists.
		determineADCSize();
		determineADCSType();
		determineADFMType();
		determineVREFType();
		determineTAD();
	}

	@Override
	protected void sanityCheck() {
		// Each problem is reported through missingSFR, missingSFRField or missingPin, and checking
		// continues, so one call can report several gaps.
		if (sfrADCON0==null) {
			missingSFR("ADCON[0]?");
		}
		// Either the single ADRES or the ADRESL/ADRESH pair satisfies the result-register
		// requirement.
		if (sfrADRES==null && sfrADRESL==null) {
			missingSFR("ADRES");
		}
		if (sfrADCON0!=null) {
			if (!hasADON) {
				missingSFRField("ADCON[0]?","ADON");
			}
			if (!hasCHS) {
				missingSFRField("ADCON[0]?","CHS");
			}
			if (!hasGODONE) {
				missingSFRField("ADCON[0]?","GO_DONE|GO_nDONE|GO");
			}
		}
		// ADIF is required only when a PIR register exists.
		if (sfrPIR!=null && !hasADIF) {
			missingSFRField("PIR[0-9]?|ADCON[0]?","ADIF");
		}

		// So long as one ANx exists:
		boolean pinFound = false;
		// Only the first 16 AN slots are searched, the same bound latchInputVoltages uses for the
		// channel number.
		for (int p=0; p<16; p++) {
			if (pinAN[p]!=null) {
				pinFound = true;
				break;
			}
		}
		if (pinFound==false) {
			missingPin(PATTERN_AN[0]);
		}

		if (pinVDD==null) {
			missingPin("VDD");
		}
		if (pinVSS==null) {
			missingPin("VSS|GND");
		}
	}

	@Override
	public void update() {
		// Each call advances adcClock by exactly nanosPerCycle, in steps no longer than one TAD,
		// so a stage ending inside the cycle is seen before the cycle ends. Example: nanosPerCycle
		// 250 and nanosPerTAD 125 give two steps of 125; with nanosPerTAD 1000 there is one step
		// of 250. The clamp stops the last step from overshooting targetCycle.
		long targetCycle = adcClock + nanosPerCycle;
		long cycleInc = Math.min(nanosPerCycle, nanosPerTAD);
		while (adcClock < targetCycle) {
			adcClock += cycleInc;

			if (adcClock > targetCycle) {
				adcClock = targetCycle;
			}

			switch (adcState) {
				case OFF:
					stopADC();
					break;
				case DELAY:
					// Once the delay ends, ADCONV 0 returns to IDLE; otherwise the next conversion
					// begins, skipping pre-charge and sampling when their counts are zero.
					if (adcClock>=adcClockTarget) {
						if (adcADCONV==0) {
							stateTransition(ADCState.IDLE);
						} else {
							if (adcADPRE>0) {
								stateTransition(ADCState.PRE_CHARGE);
							} else if (adcADACQ>0) {
								stateTransition(ADCState.SAMPLING);
							} else {
								stateTransition(ADCState.CONVERTING);
							}
						}
					}
					break;
				case PRE_CHARGE:
					if (adcClock>=adcClockTarget) {
						if (adcADACQ>0) {
							stateTransition(ADCState.SAMPLING);
						} else {
							stateTransition(ADCState.CONVERTING);
						}
					}
					break;
				case SAMPLING:
					// Only a nonzero ADACQ gives sampling a timed end here.
					if (adcADACQ>0 && adcClock>=adcClockTarget) {
						stateTransition(ADCState.CONVERTING);
					}
					break;
				case CONVERTING:
					// After the result is written, ADCONV decides between IDLE and another pass
					// through DELAY.
					if (adcClock>=adcClockTarget) {
						completeConversion();
						if (adcADCONV==0) {
							stateTransition(ADCState.IDLE);
						} else {
							stateTransition(ADCState.DELAY);
						}
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Runs the entry actions for newState and only then records it. The entry actions compare
	 * against the old adcState, so the assignment must stay after the switch. startADC, reached
	 * only from OFF, resets adcClock to 0 before any target is computed from it.
	 */
	protected void stateTransition(ADCState newState) {
		switch (newState) {
			case OFF:
				stopADC();
				break;
			case IDLE:
				if (adcState==ADCState.OFF) {
					startADC();
				}
				// Earliest clock at which a conversion may start without the short-sampling
				// warning.
				adcMinSampleTarget = adcClock + minSample;
				break;
			case DELAY:
				// The delay stage ends two units of adcClock later.
				adcClockTarget = adcClock + 2;
				break;
			case PRE_CHARGE:
				if (adcState==ADCState.OFF) {
					startADC();
				}
				// Example: ADPRE 3 with nanosPerCycle 250 ends pre-charge 750 ns later.
				adcClockTarget = adcClock + adcADPRE*nanosPerCycle;
				break;
			case SAMPLING:
				if (adcState==ADCState.OFF) {
					startADC();
				}
				if (adcADACQ>0) {
					adcClockTarget = adcClock + adcADACQ*nanosPerCycle;
				}
				adcMinSampleTarget = adcClock + minSample;
				break;
			case CONVERTING:
				// The input voltage is latched at the start of conversion.
				if (adcClock < adcMinSampleTarget) {
					msgHandler.outputWarning(MessageHandler.WARNING.ADC_W006_SAMP_TIME_TOO_SHORT, minSample+" nS");
				}
				latchInputVoltages();
				// Example: tadConv 11 with nanosPerTAD 1000 finishes 11000 ns after the latch.
				adcClockTarget = adcClock + tadConv*nanosPerTAD;
				break;
			default:
				break;
		}
		adcState = newState;
		updateAADSTAT();
		updateGRDPins();
	}

	// Guard pin levels indexed by [GRDPOL][ADIPEN][ADCONV][ADC state][0=ADGRDA,1=ADGRDB].
	// 0 = low, 1 = high, 2 = leave unchanged.
	private static int[][][][][] GRD_STATE =
	{
		{
			{{{2, 2},{0, 0},{0, 0},{1, 0},{1, 0},{2, 2}}, {{2, 2},{2, 2},{0, 0},{1, 0},{1, 0},{1, 0}}},
			{{{2, 2},{0, 0},{0, 0},{1, 0},{1, 0},{2, 2}}, {{2, 2},{2, 2},{1, 1},{0, 1},{0, 1},{0, 1}}},
		},
		{
			{{{2, 2},{1, 1},{1, 1},{0, 1},{0, 1},{2, 2}}, {{2, 2},{2, 2},{1, 1},{0, 1},{0, 1},{0, 1}}},
			{{{2, 2},{1, 1},{1, 1},{0, 1},{0, 1},{2, 2}}, {{2, 2},{2, 2},{0, 0},{1, 0},{1, 0},{1, 1}}},
		}
	};

	// Called on each state transition.
	// Here, we only check/apply if a given pin's state appears out of whack.
	private void updateGRDPins() {
		// Each guard pin is touched only when its output enable is 1 and the pin exists; it is
		// written only when the table value differs from its current level, and a value of 2 never
		// writes. Example: GRDPOL 0, ADIPEN 0, ADCONV 0 and a state with ordinal 3 give {1, 0}, so
		// ADGRDA is driven high and ADGRDB low.
		int curState, newState;
		// Turn off/on the guard depending on POL, IPEN, ADC state.
		if (adcGRDAOE==1 && pinADGRDA!=null) {
			curState = (pinADGRDA.get()==Pin.PinState.HIGH)?1:0;
			newState = GRD_STATE[adcGRDPOL][adcADIPEN][adcADCONV][adcState.ordinal()][0];
			if (newState!=curState && newState!=2) {
				pinADGRDA.set((newState==1)?Pin.PinState.HIGH:Pin.PinState.LOW);
			}
		}
		if (adcGRDBOE==1 && pinADGRDB!=null) {
			curState = (pinADGRDB.get()==Pin.PinState.HIGH)?1:0;
			newState = GRD_STATE[adcGRDPOL][adcADIPEN][adcADCONV][adcState.ordinal()][1];
			if (newState!=curState && newState!=2) {
				pinADGRDB.set((newState==1)?Pin.PinState.HIGH:Pin.PinState.LOW);
			}
		}
	}

	/**
	 * Mirrors the stage into ADSTG: 1 for DELAY and PRE_CHARGE, 2 for SAMPLING, 3 for CONVERTING,
	 * and 0 for every other state. It does nothing when the device lacks ADSTG.
	 */
	private void updateAADSTAT() {
		if (hasADSTG) {
			switch (adcState) {
				case DELAY:
				case PRE_CHARGE:
					writeField(sfrAADSTAT, fieldADSTG, fieldADSTGX, 1);
					break;
				case SAMPLING:
					writeField(sfrAADSTAT, fieldADSTG, fieldADSTGX, 2);
					break;
				case CONVERTING:
					writeField(sfrAADSTAT, fieldADSTG, fieldADSTGX, 3);
					break;
				default:
					writeField(sfrAADSTAT, fieldADSTG, fieldADSTGX, 0);
					break;
			}
		}
	}

	/**
	 * Builds the code either from sclInjection, when altSCL is set, or from the latched voltages.
	 * It writes the code to ADRES or to one of two ADRESL/ADRESH pairs, then clears GO, sets ADIF
	 * and may flip ADCONV.
	 */
	private void completeConversion() {
		long result = 0;
		if (altSCL) {
			result = sclInjection();
		} else {
			// One LSB in volts: with vrefh 5.0, vrefl 0 and a 10-bit scale of 1024, scale is about
			// 0.00488, so 2.5 V gives 512. vrefl is subtracted from the latched voltage before
			// dividing.
			double scale = (vrefh-vrefl)/adcSizeScale;
			result = (long) ((latchedVoltage - vrefl) / scale);
			// result is [vrefl...vrefh], but if negative (ADIPEN==1), then we subtract from vrefh.
			if (adcADCONV==1 && adcADIPEN==1) {
				result = (long) ((vrefh-latchedVoltage) / scale);
			}
			// A reading at or above vrefh (1024 or 4096) is held at the maximum code, and one below
			// vrefl at 0 where the result format has no sign.
			result = Math.min(result, adcSizeScale-1);
			if (adfmType != ADFMType.SIGNMAG_2SCOMP) result = Math.max(result, 0);
		}
		// 8-bit.
		if (sfrADRES!=null) {
			// A reading at or above vrefh (256) is held at the maximum code.
			sfrADRES.privilegedWrite(Math.min(result, adcSizeScale-1) & (adcSizeScale-1));
		} else {
			// 10-bit/12-bit, complicated trainwreck of data fields.
			// ADRES[ADCONV][0=ADRESL,1=ADRESH]
			switch (adfmType) {
				case LEFT_RIGHT:
					switch (adcADFM) {
						case 0: // LEFT, need to shift up from bit9/11 back to bit15.
							switch (adcSize) {
								case 10:
									// Example: a 10-bit 512 (0x200) becomes 0x8000, so ADRESH gets
									// 0x80 and ADRESL 0x00.
									result = (result << 6) & 0xFFC0;
									break;
								case 12:
									result = (result << 4) & 0xFFF0;
									break;
							}
							break;
						case 1: // RIGHT, need to clear the top bits
							// Example: a 10-bit 512 stays 0x200, so ADRESH gets 0x02 and ADRESL
							// 0x00.
							result &= adcSizeScale-1;
							break;
					}
					break;
				case SIGNMAG_2SCOMP:
					switch (adcADFM) {
						case 0: // SIGN-MAG, convert.
							// The magnitude is left-justified and the sign goes in bit 0. Example:
							// a 12-bit -5 becomes 5 << 4 = 0x50, and the sign makes it 0x51.
							int sign = (result<0)?1:0;
							result = Math.abs(result);
							switch (adcSize) {
								case 10:
									result = ((result<<6)&0xFFC0) | sign;
									break;
								case 12:
									result = ((result<<4)&0xFFF0) | sign;
									break;
							}
							break;
						case 1: // 2sCOMP
							// The signed result is kept as is, so ADRESH later receives the
							// sign-extended upper bits through result>>8.
							result &= 0xFFFF;
							break;
					}
					break;
				default:
					break;
			}
			// ADCONV chooses the destination pair: 0 writes ADRESL/ADRESH, 1 writes
			// ADRES1L/ADRES1H.
			if (adcADCONV==0) {
				sfrADRESL.privilegedWrite(result & 0xFF);
				sfrADRESH.privilegedWrite(result>>8);
			} else {
				sfrADRES1L.privilegedWrite(result & 0xFF);
				sfrADRES1H.privilegedWrite(result>>8);
			}
		}
		// With ADDSEN 1, GO stays set and ADIF stays clear after the ADCONV 0 conversion; both
		// happen only after the ADCONV 1 conversion.
		if (adcADDSEN==0 || adcADCONV==1) {
			sfrADCON0.setFieldValue(fieldGODONE, 0);
			if (sfrPIR!=null && hasADIF) {
				sfrPIR.setFieldValue(fieldADIF, 1);
			}
		}
		if (adcADDSEN==1 && hasADCONV) {
			// Flips the ADCONV field between 0 and 1, so the next result goes to the other
			// register pair.
			sfrAADSTAT.privilegedSetFieldValue(fieldADCONV, 1-adcADCONV);
		}
	}

	protected void startADC() {
		// Puts this peripheral on the set's active list and restarts adcClock at 0, so every stage
		// target computed afterwards counts from zero.
		periphSet.addToActivePeripheralList(this);
		adcClock = 0;
	}

	protected void stopADC() {
		// The OFF case in update also calls this on each step, so leaving the list does not depend
		// on a single call.
		periphSet.removeFromActivePeripheralList(this);
	}

	protected void determineADFMType() {
		// A single ADRES means 8-bit results with no format choice; of the rest, two datasheet
		// values use the signed formats and all others use justification.
		if (sfrADRES!=null) {
			adfmType = ADFMType.NONE;
		} else if (datasheet!=41579 && datasheet!=41637) {
			adfmType = ADFMType.LEFT_RIGHT;
		} else {
			adfmType = ADFMType.SIGNMAG_2SCOMP;
		}
	}

	protected void determineTAD() {
		// Example: ADCS_2_TO_64 with ADCS 2 and nanosPerCycle 250 gives 2000 ns per TAD. Codes 3
		// and 7 use the RC period. An ADCS value missing from a table leaves nanosPerTAD
		// unchanged.
		switch (adcsType) {
			case ADCS_IOSC_4:
				nanosPerTAD = nanosPerINTOSC*4;
				break;
			case ADCS_16_TO_4:
				switch (adcADCS) {
					case 0:
						nanosPerTAD = nanosPerCycle*4;
						break;
					case 1:
						nanosPerTAD = nanosPerCycle*2;
						break;
					case 2:
						nanosPerTAD = nanosPerCycle;
						break;
					case 3:
						nanosPerTAD = nanosPerINTOSC*4;
						break;
				}
				break;
			case ADCS_2_TO_64:
				switch (adcADCS) {
					case 0:
						nanosPerTAD = nanosPerCycle/2;
						break;
					case 1:
						nanosPerTAD = nanosPerCycle*2;
						break;
					case 2:
						nanosPerTAD = nanosPerCycle*8;
						break;
					case 3:
						nanosPerTAD = nanosPerRC;
						break;
					case 4:
						nanosPerTAD = nanosPerCycle;
						break;
					case 5:
						nanosPerTAD = nanosPerCycle*4;
						break;
					case 6:
						nanosPerTAD = nanosPerCycle*16;
						break;
					case 7:
						nanosPerTAD = nanosPerRC;
						break;
				}
				break;
		}
	}

	protected void determineADCSType() {
		// Datasheet values not listed fall back to the ADCS_2_TO_64 table.
		switch (datasheet) {
			case 41268:
			case 41326:
			case 41652:
				adcsType = ADCSType.ADCS_16_TO_4;
				break;
			case 41270:
				adcsType = ADCSType.ADCS_IOSC_4;
				break;
			default:
				adcsType = ADCSType.ADCS_2_TO_64;
				break;
		}
	}

	protected void latchInputVoltages() {
		// CHS picks the AN pin. A channel of 16 or more, or one with no pin, latches 0 V.
		int pinNum = adcCHS;
		if (pinNum<16 && pinAN[pinNum]!=null) {
			latchedVoltage = pinAN[pinNum].getAnalogValue();
		} else {
			latchedVoltage = 0;
		}
		// Where a control field holds a value not listed in its inner switch, vrefh or vrefl keeps
		// the value latched by the previous conversion.
		switch (vrefType) {
			case VDD:
				vrefh = pinVDD.getAnalogValue();
				vrefl = pinVSS.getAnalogValue();
				break;
			case VCFG_VREF:
				switch (adcVCFG) {
					case 0:
						vrefh = pinVDD.getAnalogValue();
						break;
					case 1:
						vrefh = pinVREF.getAnalogValue();
						break;
				}
				vrefl = pinVSS.getAnalogValue();
				break;
			case VCFG_VREF_VREFN:
				switch (adcVCFG) {
					case 0:
						vrefh = pinVDD.getAnalogValue();
						vrefl = pinVSS.getAnalogValue();
						break;
					case 1:
						vrefh = pinVDD.getAnalogValue();
						vrefl = pinVREFN.getAnalogValue();
						break;
					case 2:
						vrefh = pinVREF.getAnalogValue();
						vrefl = pinVSS.getAnalogValue();
						break;
					case 3:
						vrefh = pinVREF.getAnalogValue();
						vrefl = pinVREFN.getAnalogValue();
						break;
				}
				break;
			case VCFG_AVDD_AVSS_VREF_VREFN:
				switch (adcVCFG) {
					case 0:
						vrefh = pinAVDD.getAnalogValue();
						vrefl = pinAVSS.getAnalogValue();
						break;
					case 1:
						vrefh = pinAVDD.getAnalogValue();
						vrefl = pinVREFN.getAnalogValue();
						break;
					case 2:
						vrefh = pinVREF.getAnalogValue();
						vrefl = pinAVSS.getAnalogValue();
						break;
					case 3:
						vrefh = pinVREF.getAnalogValue();
						vrefl = pinVREFN.getAnalogValue();
						break;
				}
				break;
			case VCFG_AVDD_AVSS_VREF_VRH:
				switch (adcVCFG) {
					// VCFG 0 and 3 both take AVDD as the upper reference.
					case 0:
					case 3:
						vrefh = pinAVDD.getAnalogValue();
						break;
					case 1:
						vrefh = pinVREF.getAnalogValue();
						break;
					case 2:
						vrefh = pinVRH.getAnalogValue();
						break;
				}
				vrefl = pinAVSS.getAnalogValue();
				break;
			case VCFG_AVDD_AVSS_VREF_VREFN_VRH_VRL:
				switch (adcVCFG) {
					case 0:
						vrefh = pinAVDD.getAnalogValue();
						vrefl = pinAVSS.getAnalogValue();
						break;
					case 1:
						vrefh = pinVREF.getAnalogValue();
						vrefl = pinVREFN.getAnalogValue();
						break;
					case 2:
						vrefh = pinVRH.getAnalogValue();
						vrefl = pinVRL.getAnalogValue();
						break;
					case 3:
						vrefh = pinVREF.getAnalogValue();
						vrefl = pinAVSS.getAnalogValue();
						break;
					case 4:
						vrefh = pinVRH.getAnalogValue();
						vrefl = pinAVSS.getAnalogValue();
						break;
					case 5:
						vrefh = pinAVDD.getAnalogValue();
						vrefl = pinVREFN.getAnalogValue();
						break;
					case 6:
						vrefh = pinAVDD.getAnalogValue();
						vrefl = pinVRL.getAnalogValue();
						break;
					case 7:
						vrefh = pinVRL.getAnalogValue();
						vrefl = pinAVSS.getAnalogValue();
						break;
				}
				break;
			case PCFG_VREF:
				// PCFG 0, 2 and 4 use VDD; 1, 3, 5, 6 and 7 use the VREF pin; the lower reference
				// is always VSS.
				switch (adcPCFG) {
					case 0:
					case 2:
					case 4:
						vrefh = pinVDD.getAnalogValue();
						break;
					case 1:
					case 3:
					case 5:
					case 6:
					case 7:
						vrefh = pinVREF.getAnalogValue();
						break;
				}
				vrefl = pinVSS.getAnalogValue();
				break;
			case PCFG_AVDD_VREF:
				switch (adcPCFG) {
					case 0:
					case 2:
					case 4:
						vrefh = pinAVDD.getAnalogValue();
						break;
					case 1:
					case 3:
					case 5:
					case 6:
					case 7:
						vrefh = pinVREF.getAnalogValue();
						break;
				}
				vrefl = pinVSS.getAnalogValue();
				break;
			case PCFG_VREF_VREFN:
				switch (adcPCFG) {
					case 0:
					case 2:
					case 4:
					case 6:
					case 7:
					case 9:
					case 14:
						vrefh = pinVDD.getAnalogValue();
						vrefl = pinVSS.getAnalogValue();
						break;
					case 1:
					case 3:
					case 5:
					case 10:
						vrefh = pinVREF.getAnalogValue();
						vrefl = pinVSS.getAnalogValue();
						break;
					case 8:
					case 11:
					case 12:
					case 13:
					case 15:
						vrefh = pinVREF.getAnalogValue();
						vrefl = pinVREFN.getAnalogValue();
						break;
				}
				break;
			case ADPREF_AVDD_FVR_VREF:
				switch (adcADPREF) {
					case 0:
						vrefh = pinAVDD.getAnalogValue();
						break;
					case 1:
					case 3:
						vrefh = pinVDD.getAnalogValue();
						break;
					case 2:
						vrefh = pinVREF.getAnalogValue();
						break;
				}
				vrefl = pinVSS.getAnalogValue();
				break;
			case ADPREF_FVR_VREF:
				switch (adcADPREF) {
					case 0:
					case 1:
					case 3:
						vrefh = pinVDD.getAnalogValue();
						break;
					case 2:
						vrefh = pinVREF.getAnalogValue();
						break;
				}
				vrefl = pinVSS.getAnalogValue();
				break;
			case ADNREF_FVR_VREF_VREFN:
			case ADNREF_FVR_VREF_VREFN_VREF2:
				switch (adcADPREF) {
					case 0:
					case 1:
					case 3:
						vrefh = pinVDD.getAnalogValue();
						break;
					case 2:
						vrefh = pinVREF.getAnalogValue();
						break;
				}
				// ADNREF picks the lower reference independently of ADPREF: 0 is VSS, 1 is the
				// VREFN pin.
				switch (adcADNREF) {
					case 0:
						vrefl = pinVSS.getAnalogValue();
						break;
					case 1:
						vrefl = pinVREFN.getAnalogValue();
						break;
				}
				break;
			case ADPREF_FVR_VREF_VREF2:
				switch (adcADPREF) {
					case 0:
					case 3:
						vrefh = pinVDD.getAnalogValue();
						break;
					case 1:
						vrefh = pinVREF.getAnalogValue();
						break;
					case 2:
						vrefh = pinVREF2.getAnalogValue();
						break;
				}
				vrefl = pinVSS.getAnalogValue();
				break;
			case ADPREF_AVDD_VREF:
				switch (adcADPREF) {
					case 0:
						vrefh = pinAVDD.getAnalogValue();
						break;
					case 1:
					case 3:
						vrefh = pinVDD.getAnalogValue();
						break;
					case 2:
						vrefh = pinVREF.getAnalogValue();
						break;
				}
				vrefl = pinVSS.getAnalogValue();
				break;
			case ADPREF_VREF:
				switch (adcADPREF) {
					case 0:
					case 1:
					case 3:
						vrefh = pinVDD.getAnalogValue();
						break;
					case 2:
						vrefh = pinVREF.getAnalogValue();
						break;
				}
				vrefl = pinVSS.getAnalogValue();
				break;
		}
	}

	protected void determineVREFType() {
		// The tests run in a fixed order and a later match overwrites an earlier one, so a VCFG
		// match wins over a PCFG match. With no match, VDD stays. Example: VCFG present with only
		// VREF among the reference pins gives VCFG_VREF.
		boolean hasAVDD = (pinAVDD!=null);
		boolean hasAVSS = (pinAVSS!=null);
		boolean hasVREF = (pinVREF!=null);
		boolean hasVREF2 = (pinVREF2!=null);
		boolean hasVREFN = (pinVREFN!=null);
		boolean hasVRH = (pinVRH!=null);
		boolean hasVRL = (pinVRL!=null);

		// VDD is default
		vrefType = VREFType.VDD;

		if (hasADNREF) {
			if ((!hasAVDD) && (!hasAVSS) && hasVREF && hasVREFN && !hasVREF2 && !hasVRH && !hasVRL) {
				vrefType = VREFType.ADNREF_FVR_VREF_VREFN;
			}
			if ((!hasAVDD) && (!hasAVSS) && hasVREF && hasVREFN && hasVREF2 && !hasVRH && !hasVRL) {
				vrefType = VREFType.ADNREF_FVR_VREF_VREFN_VREF2;
			}
		}

		if (hasADPREF && !hasADNREF) {
			if (hasAVDD && (!hasAVSS) && hasVREF && !hasVREFN && !hasVREF2 && !hasVRH && !hasVRL) {
				vrefType = VREFType.ADPREF_AVDD_FVR_VREF;
			}
			if ((!hasAVDD) && (!hasAVSS) && hasVREF && !hasVREFN && !hasVREF2 && !hasVRH && !hasVRL) {
				vrefType = VREFType.ADPREF_FVR_VREF;
			}
			if ((!hasAVDD) && (!hasAVSS) && hasVREF && !hasVREFN && !hasVREF2 && !hasVRH && !hasVRL) {
				vrefType = VREFType.ADPREF_VREF;
			}
		}

		if (hasPCFG) {
			if (hasAVDD && (!hasAVSS) && hasVREF && !hasVREFN && !hasVRH && !hasVRL) {
				vrefType = VREFType.PCFG_AVDD_VREF;
			}
			if ((!hasAVDD) && (!hasAVSS) && hasVREF && !hasVREFN && !hasVRH && !hasVRL) {
				vrefType = VREFType.PCFG_VREF;
			}
			if ((!hasAVDD) && (!hasAVSS) && hasVREF && hasVREFN && !hasVRH && !hasVRL) {
				vrefType = VREFType.PCFG_VREF_VREFN;
			}
		}

		if (hasVCFG) {
			if (hasAVDD && hasAVSS && hasVREF && hasVREFN && !hasVRH && !hasVRL) {
				vrefType = VREFType.VCFG_AVDD_AVSS_VREF_VREFN;
			}
			if (hasAVDD && hasAVSS && hasVREF && hasVREFN && hasVRH && hasVRL) {
				vrefType = VREFType.VCFG_AVDD_AVSS_VREF_VREFN_VRH_VRL;
			}
			if (hasAVDD && hasAVSS && hasVREF && !hasVREFN && hasVRH && !hasVRL) {
				vrefType = VREFType.VCFG_AVDD_AVSS_VREF_VRH;
			}
			if ((!hasAVDD) && (!hasAVSS) && hasVREF && hasVREFN && !hasVRH && !hasVRL) {
				vrefType = VREFType.VCFG_VREF_VREFN;
			}
			if ((!hasAVDD) && (!hasAVSS) && hasVREF && !hasVREFN && !hasVRH && !hasVRL) {
				vrefType = VREFType.VCFG_VREF;
			}
		}
	}

	protected void determineADCSize() {
		// Example: on one of the listed 12-bit datasheets, adcSizeScale is 4096 and the maximum
		// code is 4095.
		if (sfrADRES!=null) {
			adcSize = 8;
			adcSizeScale = 1<<8;
		} else {
			adcSize = 10;
			adcSizeScale = 1<<10;
			// Datasheets with a 12-bit converter.
			switch (datasheet) {
				case 30275:
				case 41120:
				case 41579:
					adcSize = 12;
					adcSizeScale = 1<<12;
					break;
			}
		}
	}

	protected class ObserverADCON0 extends ADCCommon.ObserverADCON0Common {
		protected ObserverADCON0() {
			super();
		}

		@Override
		public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
			// The base update refreshes the cached field values and their prev copies first. The
			// updating flag keeps a nested change event from reentering while this handler runs.
			// TAD is recomputed before the ADON and GO edges, so a new divider applies to any
			// conversion started by the same write.
			super.update(generator, event, source);
			// ADON edge triggered
			if (event==SFR.SFRObserver.SFREvent.SFR_CHANGED && !updating) {
				updating = true;
				// any ADCS/ADON change?
				if (adcADCS!=prevADCS) {
					determineTAD();
				}
				if (adcADON!=prevADON) {
					if (adcADON==1) {
						stateTransition(ADCState.IDLE);
					} else {
						stateTransition(ADCState.OFF);
					}
				}
				// GO edges are ignored while ADON is 0. A GO rising edge starts at the first stage
				// with a nonzero count, and a falling edge aborts to IDLE.
				if (adcGODONE!=prevGODONE && adcADON==1) {
					// start conversion process.
					if (adcGODONE==1) {
						if (adcADPRE>0) {
							stateTransition(ADCState.PRE_CHARGE);
						} else if (adcADACQ>0) {
							stateTransition(ADCState.SAMPLING);
						} else {
							stateTransition(ADCState.CONVERTING);
						}
					} else { // GO set off mid-way, reset.
						stateTransition(ADCState.IDLE);
					}
				}
				updating = false;
			}
		}
	}

	protected class ObserverADCON1 extends ADCCommon.ObserverADCON1Common {
		protected ObserverADCON1() {
			super();
		}

		@Override
		public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
			// Only an ADCS change matters here; it recomputes TAD under the same updating guard.
			super.update(generator, event, source);
			if (event==SFR.SFRObserver.SFREvent.SFR_CHANGED && !updating) {
				updating = true;
				if (adcADCS!=prevADCS) {
					determineTAD();
				}
				updating = false;
			}
		}
	}

	protected class ObserverANSEL extends ADCCommon.ObserverANSELCommon {
		protected ObserverANSEL() {
			super();
		}

		@Override
		public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
			// As with ADCON1, only an ADCS change triggers a TAD recomputation.
			super.update(generator, event, source);
			if (event==SFR.SFRObserver.SFREvent.SFR_CHANGED && !updating) {
				updating = true;
				if (adcADCS!=prevADCS) {
					determineTAD();
				}
				updating = false;
			}
		}
	}
}
