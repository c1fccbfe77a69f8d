package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADC.Multichannel;

import com.microchip.mplab.mdbcore.simulator.MessageHandler;

public class ADCMCTime {
	private final static int MIN_TAD_TIME = 416;	// Minimum time per TAD in ns.
	// Acquisition times
	private static final int [] ACQT_FACTOR = {0, 2, 4, 6, 8, 10, 12, 16, 20, 24, 28, 32, 36, 40, 48, 64};
	private final int typicalTADTimeForRC = 1000;		// default typical TAD time of FRC in ns
	private long simultaneousAcquireTime;		// Time required to acquire an analog signal in simultaneousMode
	private float icPerTAD;	// Value of time period needed for 1 bit conversion (TAD)
	private int sequentialTime;
	private long simultaneousConversionTime;	// Holds time required by ADC to compute a conversion once a channel has finished acquiring
	private int adcSize;
	
	private long nsPerIC;	// ns per instruction cycle
	private long nsPerRC;
	private boolean internalRC;
	private MessageHandler messageHandler;
	private long twoTAD = 0;
	
	public void setMessageHandler(MessageHandler mhdlr) { messageHandler = mhdlr; }
	
	public long getSimultaneousAcquireTime() { return this.simultaneousAcquireTime; }
	public long getSequentialTime() { return this.sequentialTime; }
	
	public void setADCSize(int size) { adcSize = size; }
	public void setNSPerInstructionCycle(long ns) { nsPerIC = ns; }
	public void setNSPerRC(long ns) { nsPerRC = ns; }

	public void configureTimeForControl(int osc, int acqt) {
		icPerTAD = calculateICPerTADForOsc(osc); // Convert osc value to icPerTAD
		// The cast drops the fraction before doubling, so 0.5 cycles per TAD gives a twoTAD of 0.
		twoTAD = (long) icPerTAD << 1;
		// Conversion takes adcSize + 1 TADs, rounded up to whole cycles; e.g. 10 bits at 2 cycles
		// per TAD gives 22.
		simultaneousConversionTime = (long) Math.ceil((adcSize + 1) * icPerTAD);
		simultaneousAcquireTime = calculateAcquTime(acqt);	// Convert acqt value into acquisition time.
		// Sequential time is acquisition plus conversion, computed before the zero-acquisition
		// adjustment below.
		sequentialTime = (int) (simultaneousAcquireTime + simultaneousConversionTime);
		// With ACQT 0 the simultaneous conversion time gets one extra cycle; the sequential time
		// already computed is unchanged.
		if(simultaneousAcquireTime == 0) { simultaneousConversionTime += 1; } 
		
	}
	public long getSimultaneousConversionTime() { return simultaneousConversionTime; }

	private void setInternalRC(boolean val) { internalRC = val; }
	public boolean isInternalRC() { return internalRC; }
	
	public long getTwoTAD() { return twoTAD; }

	/** Returns the number of instruction cycles per TAD
	 *  @param oscSelection - The value of the ADCS bits
	 *  @return IC cycles per TAD (ADC time period)
	 *  Operates by mapping the value in oscSelection to the ClockSelect enumerator, then
	 *  calling the conversion() method of the enumerator.
	 */
	public float calculateICPerTADForOsc(int oscSelection) {
		float result = 0f;
		setInternalRC(false);
		// Check for correct enum definition.
		ClockSelect clockSelection = ClockSelect.getClockSelection(oscSelection);
		// An ADCS value with no matching selection leaves the result at 0, which then triggers the
		// too-small TAD warning.
		if(clockSelection != null) {
			switch(clockSelection) {
				case FRC:
				case FRC_4:
					// Integer division in long before widening to float, so a nsPerIC above 1000
					// yields 0; a zero nsPerIC throws ArithmeticException.
					result = typicalTADTimeForRC / nsPerIC;
					setInternalRC(true);
					if(clockSelection == ClockSelect.FRC_4) { result *= 4f; }	// Mult by 4
					setInternalRC(true);
					break;
				case FOSC_2:
				case FOSC_4:
				case FOSC_8:
				case FOSC_16:
				case FOSC_32:
				case FOSC_64:
					result = clockSelection.conversion();
				break;
			}
		}
		// TAD in ns is cycles times ns per cycle; e.g. FOSC_2 at 100 ns per cycle gives 50 ns,
		// below the 416 ns minimum.
		long resultScaled = (long) (nsPerIC * result);
		if(resultScaled < MIN_TAD_TIME) {
			printWarning(MessageHandler.WARNING.ADC_W004_TAD_TOO_SMALL, String.valueOf(MIN_TAD_TIME) + " ns");
		}
		return result;	// Return TAD in instruction cycles.
	}
	
	/* Converts the value for ACQT from the ADCON2 register into an acquisition time
	 * in instruction cycles. */
	private long calculateAcquTime(int acqtVal) {
		assert 0 <= acqtVal && acqtVal <= 15 : "ADC: Invalid ACQT value.";
		// Index must be 0..15; outside that the array access throws when assertions are disabled.
		int factor = ACQT_FACTOR[acqtVal];
		return (long) Math.ceil((factor * icPerTAD));
	}

	private void printWarning(MessageHandler.WARNING warning, String message) {
		if(messageHandler != null) { messageHandler.outputWarning(warning, message); } 
	}
	/**
	 * Conversion is instruction cycles per TAD for the Fosc divisors; the RC selections use 0 here
	 * and are computed from the RC time instead.
	 */
	public enum ClockSelect {
		FOSC_2(0, 0.5f), FOSC_8(1, 2f), FOSC_32(2, 8f),
		FRC_4(3, 0f), FOSC_4(4, 1f), FOSC_16(5, 4F), FOSC_64(6, 16f),
		FRC(7, 0f);
		
		private final int adcsValue;
		private final float conversion;
		
		private ClockSelect(int adcsValue, float conversion) {
			this.adcsValue = adcsValue;
			this.conversion = conversion;
		}
	
		public int adcsValue() { return adcsValue; }
		public float conversion() { return conversion; }
		/**
		 * Returns null for any ADCS value without a matching constant.
		 */
		public static ClockSelect getClockSelection(int adcs) {
			for(final ClockSelect cs : ClockSelect.values()) {
				if(adcs == cs.adcsValue) { return cs; }
			}
			return null;
		}
	}
}
