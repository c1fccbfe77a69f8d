/*
 * Simulates a peripheral that turns one selected input signal into two outputs, A and B, with
 * separate rising and falling dead bands, a polarity setting for each output, and an automatic
 * shutdown path. init() looks up the peripheral's own registers and pins, plus the comparator,
 * PWM, NCO and CLC control registers. It then picks a register-layout variant from the fields
 * present and attaches observers, which deInit() detaches again. The observers only write shared
 * fields: the CWGxCON0/1/2 observers decode configuration, source observers turn output-bit
 * changes into edge flags, and shutdown sources set CWGShutDown. update() reads those fields and
 * drives the pins, adding one instruction period of dead-band time per call.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.Pin.PinObserver;
import com.microchip.mplab.mdbcore.simulator.Pin.PinObserver.PinEvent;
import com.microchip.mplab.mdbcore.simulator.PinSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver.SFREvent;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver.SFREventSource;
import com.microchip.mplab.mdbcore.simulator.SFRSet;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore.PeriphDesc;

public class CWG extends PeripheralDefault 
{
	/**
	 * Keys resolved through the inherited getSFR and getPin lookups, whereas the names further
	 * down go straight to the processor's SFR set.
	 */
	private static final String KEY_CWGxCON0		= "CWGxCON0";
	private static final String KEY_CWGxCON1		= "CWGxCON1";
	private static final String KEY_CWGxCON2		= "CWGxCON2";
	private static final String KEY_CWGxDBF			= "CWGxDBF";
	private static final String KEY_CWGxDBR			= "CWGxDBR";
	private static final String KEY_CWGxA			= "CWGxA";
	private static final String KEY_CWGxB			= "CWGxB";
	private static final String KEY_CWGxFLT			= "CWGxFLT";
	// SFR REG fields
	private static final String FIELD_CWGxDBF		= "CWG1DBF";
	private static final String FIELD_CWGxDBR		= "CWG1DBR";
	private static final String FIELD_GxCS			= "G1CS0";
	private static final String FIELD_GxPOLA		= "G1POLA";
	private static final String FIELD_GxPOLB		= "G1POLB";
	private static final String FIELD_GxOEA			= "G1OEA";
	private static final String FIELD_GxOEB			= "G1OEB";
	private static final String FIELD_GxEN			= "G1EN";
	private static final String FIELD_GxIS0			= "G1IS0";
	private static final String FIELD_GxIS1			= "G1IS1";
	private static final String FIELD_GxIS2			= "G1IS2";
	private static final String FIELD_GxASDLA		= "G1ASDLA";
	private static final String FIELD_GxASDLB		= "G1ASDLB";
	private static final String FIELD_GxASDCLC2		= "G1ASDSCLC2";
	private static final String FIELD_GxASDCLC1		= "G1ASDSCLC1";
	private static final String FIELD_GxASDC2		= "G1ASDSC2";
	private static final String FIELD_GxASDC1		= "G1ASDSC1";
	private static final String FIELD_GxASDFLT		= "G1ASDSFLT";
	private static final String FIELD_GxARSEN		= "G1ARSEN";
	private static final String FIELD_GxASE			= "G1ASE";

	/**
	 * Control registers of other peripherals, looked up by fixed name; any that comes back null
	 * gets no observer in init().
	 */
	private static final String SOURCE_CM1CON0		= "CM1CON0";
	private static final String SOURCE_CM2CON0		= "CM2CON0";
	private static final String SOURCE_PWM1CON0		= "PWM1CON";
	private static final String SOURCE_PWM2CON0		= "PWM2CON";
	private static final String SOURCE_PWM3CON0		= "PWM3CON";
	private static final String SOURCE_PWM4CON0		= "PWM4CON";
	private static final String SOURCE_NCO1CON		= "NCO1CON";
	private static final String SOURCE_CLC1CON		= "CLC1CON";
	private static final String SOURCE_CLC2CON		= "CLC2CON";

	/**
	 * Output-bit field names read from those registers by the source and shutdown observers.
	 */
	private static final String FIELD_C1OUT			= "C1OUT";
	private static final String FIELD_C2OUT			= "C2OUT";
	private static final String FIELD_PWM1OUT		= "PWM1OUT";
	private static final String FIELD_PWM2OUT		= "PWM2OUT";
	private static final String FIELD_PWM3OUT		= "PWM3OUT";
	private static final String FIELD_PWM4OUT		= "PWM4OUT";
	private static final String FIELD_LC1OUT		= "LC1OUT";
	private static final String FIELD_LC2OUT		= "LC2OUT";
	private static final String FIELD_N1OUT			= "N1OUT";

	/**
	 * Values the CWGxCON1 observer stores in inputSource; each source observer compares its own
	 * constant with inputSource, ignoring case, to decide whether its edges drive the outputs. The
	 * comparator entries differ from their field names.
	 */
	private static final String SOURCE_C1OUT		= "async_C1OUT";
	private static final String SOURCE_C2OUT		= "async_C2OUT";
	private static final String SOURCE_PWM1OUT		= "PWM1OUT";
	private static final String SOURCE_PWM2OUT		= "PWM2OUT";
	private static final String SOURCE_PWM3OUT		= "PWM3OUT";
	private static final String SOURCE_PWM4OUT		= "PWM4OUT";
	private static final String SOURCE_LC1OUT		= "LC1OUT";
	private static final String SOURCE_N1OUT		= "N1OUT";

	// different datasheets supported
	private int datasheet;

	/**
	 * Used as the CWG clock period when G1CS0 is 1; the value is in whole nanoseconds.
	 */
	private long nanosPerHFINT = 61; /* 1/(16.4*10^6) */
	/**
	 * Both are set in init() as the instruction period and a quarter of it, using integer
	 * division, so a 250 ns instruction period gives 62 ns here.
	 */
	private long nanosPerSystemClock = 0;
	private long nanosPerInstructionCycle = 0;
	/**
	 * Zero until CWGxCON0 is first written, which makes both dead-band thresholds in update()
	 * zero.
	 */
	private long nanosPerCWGClock = 0;
	/**
	 * Last seen level of the selected input bit, shared by all source observers; only the observer
	 * whose source matches inputSource reads and writes it.
	 */
	private long preInputVal = 0;
	/**
	 * Dead-band lengths in CWG clocks, copied from CWGxDBR and CWGxDBF; update() multiplies them
	 * by nanosPerCWGClock to get nanoseconds.
	 */
	private long risingDeadBand = 0;
	private long fallingDeadBand = 0;
	/**
	 * Null until CWGxCON1 is written; equalsIgnoreCase returns false for null, so no source
	 * observer produces edges before then.
	 */
	private String inputSource = null;
	private String pinNameCWGxA = null;
	private String pinNameCWGxB = null;
	private String pinNameCWGxFLT = null;

	/**
	 * Set only when the enable bit is 1 and the pin exists; source observers use them to put
	 * enabled outputs back to OUTPUT on a rising edge.
	 */
	private boolean CWGxAOE = false;
	private boolean CWGxBOE = false;

	private boolean CWGxAInverted = false;
	private boolean CWGxBInverted = false;
	
	/**
	 * Shutdown levels decoded from G1ASDLA and G1ASDLB; at most one of the three flags for each
	 * output is true.
	 */
	private boolean SDCWGxAHigh = false;
	private boolean SDCWGxBHigh = false;
	private boolean SDCWGxALow = false;
	private boolean SDCWGxBLow = false;
	private boolean SDCWGxATriStated = false;
	private boolean SDCWGxBTriStated = false;
	
	/**
	 * CWGActive selects between the waveform branch and the shutdown branch of update();
	 * CWGShutDown mirrors G1ASE and stops a rising edge from reactivating the outputs.
	 */
	private boolean CWGEnable = false;
	private boolean CWGActive = false;
	private boolean CWGShutDown = false;

	/**
	 * Auto-restart and the per-source shutdown enables, decoded from CWGxCON2; each shutdown
	 * source observer checks its own flag.
	 */
	private boolean autoRestart = false;

	private boolean ASDFLT = false;
	private boolean ASDC1 = false;
	private boolean ASDC2 = false;
	private boolean ASDCLC1 = false;
	private boolean ASDCLC2 = false;

	/**
	 * Edge flags set by the selected source observer and held until that observer runs again, so
	 * update() sees the same edge on every call in between.
	 */
	private boolean inputRisingEdge = false;
	private boolean inputFallingEdge = false;

	private ObserverCWGxDBF observerCWGxDBF = null;
	private ObserverCWGxDBR observerCWGxDBR = null;
	private ObserverCWGxCON0 observerCWGxCON0 = null;
	private ObserverCWGxCON1 observerCWGxCON1 = null;
	private ObserverCWGxCON2 observerCWGxCON2 = null;
	private ObserverCM1CON0 observerCM1CON0 = null;
	private ObserverCM2CON0 observerCM2CON0 = null;
	private ObserverCLC1CON observerCLC1CON = null;
	private ObserverCLC2CON observerCLC2CON = null;
	private ObserverNCO1CON observerNCO1CON = null;
	private ObserverPWM1CON0 observerPWM1CON0 = null;
	private ObserverPWM2CON0 observerPWM2CON0 = null;
	private ObserverPWM3CON0 observerPWM3CON0 = null;
	private ObserverPWM4CON0 observerPWM4CON0 = null;
	private ObserverCWGxFLTPin observerCWGxFLTPin = null;

	private PeripheralSet periphSet = null;
	private PinSet pinSet = null;
	private Pin pinCWGxA = null;
	private Pin pinCWGxB = null;
	private Pin pinCWGxFLT = null;
	private SFRSet sfrSet = null;
	private SFR sfrCWGxDBF = null;
	private SFR sfrCWGxDBR = null;
	private SFR sfrCWGxCON0 = null;
	private SFR sfrCWGxCON1 = null;
	private SFR sfrCWGxCON2 = null;
	private SFR sfrCM1CON0 = null;
	private SFR sfrCM2CON0 = null;
	private SFR sfrPWM1CON0 = null;
	private SFR sfrPWM2CON0 = null;
	private SFR sfrPWM3CON0 = null;
	private SFR sfrPWM4CON0 = null;
	private SFR sfrNCO1CON = null;
	private SFR sfrCLC1CON = null;
	private SFR sfrCLC2CON = null;
	private Processor processor = null;
	/**
	 * Passed to the peripheral set from inside the CWGxCON0 observer.
	 */
	private CWG thisPeripheral = null;
	/**
	 * Nanoseconds counted toward the falling and rising dead bands; each is reset when the
	 * opposite edge is handled.
	 */
	private long DBFCount = 0;
	private long DBRCount = 0;

	public CWG(String periphName)
	{
		super(periphName);
	}

	public void init(SimulatorDataStore dataStore, PeriphDesc periphDesc)
	{
		super.init(dataStore, periphDesc);

		thisPeripheral = this;
 		processor = dataStore.getProcessor();
		periphSet = processor.getPeripheralSet();
		pinSet = processor.getPinSet();
		sfrSet = processor.getSFRSet();

		nanosPerInstructionCycle = processor.getNanoSecondsPerInstruction();
		nanosPerSystemClock = processor.getNanoSecondsPerInstruction()/4;

		sfrCWGxCON0 = getSFR(KEY_CWGxCON0);
		sfrCWGxCON1 = getSFR(KEY_CWGxCON1);
	  	sfrCWGxCON2 = getSFR(KEY_CWGxCON2);
	  	sfrCWGxDBF = getSFR(KEY_CWGxDBF);
	  	sfrCWGxDBR = getSFR(KEY_CWGxDBR);
	  	// The real pin names are kept for the ownership calls in the CWGxCON0 observer.
	  	pinCWGxA = getPin(KEY_CWGxA);
	  	pinNameCWGxA = getRealPinNameFromKeyValue(KEY_CWGxA);
	  	pinCWGxB = getPin(KEY_CWGxB);
	  	pinNameCWGxB = getRealPinNameFromKeyValue(KEY_CWGxB);
	  	pinCWGxFLT = getPin(KEY_CWGxFLT);
	  	pinNameCWGxFLT = getRealPinNameFromKeyValue(KEY_CWGxFLT);

		sfrCM1CON0 = sfrSet.getSFR(SOURCE_CM1CON0);
		sfrCM2CON0 = sfrSet.getSFR(SOURCE_CM2CON0);
		sfrPWM1CON0 = sfrSet.getSFR(SOURCE_PWM1CON0);
		sfrPWM2CON0 = sfrSet.getSFR(SOURCE_PWM2CON0);
		sfrPWM3CON0 = sfrSet.getSFR(SOURCE_PWM3CON0);
		sfrPWM4CON0 = sfrSet.getSFR(SOURCE_PWM4CON0);
		sfrNCO1CON = sfrSet.getSFR(SOURCE_NCO1CON);
		sfrCLC1CON = sfrSet.getSFR(SOURCE_CLC1CON);
		sfrCLC2CON = sfrSet.getSFR(SOURCE_CLC2CON);
		
		// The layout variant follows from which fields CWGxCON1 and CWGxCON2 contain. With G1IS2
		// present, ASDC2 gives 3, else ASDC1 gives 2, else ASDCLC2 gives 4; without G1IS2, ASDCLC1
		// gives 0, else ASDC2 gives 1. The order of the tests matters, since a layout with both
		// ASDC2 and ASDC1 must resolve to 3. If no test matches, datasheet keeps its default of 0.
		if (sfrCWGxCON1.hasField(FIELD_GxIS2))
		{
			if (sfrCWGxCON2.hasField(FIELD_GxASDC2))
			{
				datasheet = 3;
			}
			else if (sfrCWGxCON2.hasField(FIELD_GxASDC1))
			{
				datasheet = 2;
			}
			else if (sfrCWGxCON2.hasField(FIELD_GxASDCLC2))
			{
				datasheet = 4;
			}
		}
		else
		{
			if (sfrCWGxCON2.hasField(FIELD_GxASDCLC1))
			{
				datasheet = 0;
			}
			else if (sfrCWGxCON2.hasField(FIELD_GxASDC2))
			{
				datasheet = 1;
			}
		}

		// Each observer is created only when its register or pin exists, and deInit() removes only
		// non-null observers, so the two methods stay paired.
		if (sfrCWGxDBF != null)
		{
			observerCWGxDBF = new ObserverCWGxDBF();
			sfrCWGxDBF.addObserver(observerCWGxDBF);
		}

		if (sfrCWGxDBR != null)
		{
			observerCWGxDBR = new ObserverCWGxDBR();
			sfrCWGxDBR.addObserver(observerCWGxDBR);
		}

		if (sfrCWGxCON0 != null)
		{
			observerCWGxCON0 = new ObserverCWGxCON0();
			sfrCWGxCON0.addObserver(observerCWGxCON0);
		}

		if (sfrCWGxCON1 != null)
		{
			observerCWGxCON1 = new ObserverCWGxCON1();
			sfrCWGxCON1.addObserver(observerCWGxCON1);
		}

		if (sfrCWGxCON2 != null)
		{
			observerCWGxCON2 = new ObserverCWGxCON2();
			sfrCWGxCON2.addObserver(observerCWGxCON2);
		}

		if (sfrCM1CON0 != null)
		{
			observerCM1CON0 = new ObserverCM1CON0();
			sfrCM1CON0.addObserver(observerCM1CON0);
		}

		if (sfrCM2CON0 != null)
		{
			observerCM2CON0 = new ObserverCM2CON0();
			sfrCM2CON0.addObserver(observerCM2CON0);
		}

		if (sfrCLC1CON != null)
		{
			observerCLC1CON = new ObserverCLC1CON();
			sfrCLC1CON.addObserver(observerCLC1CON);
		}

		if (sfrCLC2CON != null)
		{
			observerCLC2CON = new ObserverCLC2CON();
			sfrCLC2CON.addObserver(observerCLC2CON);
		}

		if (sfrNCO1CON != null)
		{
			observerNCO1CON = new ObserverNCO1CON();
			sfrNCO1CON.addObserver(observerNCO1CON);
		}

		if (sfrPWM1CON0 != null)
		{
			observerPWM1CON0 = new ObserverPWM1CON0();
			sfrPWM1CON0.addObserver(observerPWM1CON0);
		}
		
		if (sfrPWM2CON0 != null)
		{
			observerPWM2CON0 = new ObserverPWM2CON0();
			sfrPWM2CON0.addObserver(observerPWM2CON0);
		}
		
		if (sfrPWM3CON0 != null)
		{
			observerPWM3CON0 = new ObserverPWM3CON0();
			sfrPWM3CON0.addObserver(observerPWM3CON0);
		}
		
		if (sfrPWM4CON0 != null)
		{
			observerPWM4CON0 = new ObserverPWM4CON0();
			sfrPWM4CON0.addObserver(observerPWM4CON0);
		}

		// The fault pin is watched for level changes, but it causes a shutdown only while ASDFLT
		// is set.
		if (pinCWGxFLT != null)
		{
			observerCWGxFLTPin = new ObserverCWGxFLTPin();
			pinCWGxFLT.addObserver(observerCWGxFLTPin);
		}
	}

	/**
	 * Detaches every observer that init() attached; the non-null checks mirror init(), so a
	 * register or pin that was not found is not touched here.
	 */
	public void deInit()
	{
 		if (observerCWGxDBR != null)
    	{
     		sfrCWGxDBR.removeObserver(observerCWGxDBR);
    	}

		if (observerCWGxDBF != null)
    	{
     		sfrCWGxDBF.removeObserver(observerCWGxDBF);
    	}

		if (observerCWGxCON0 != null)
    	{
     		sfrCWGxCON0.removeObserver(observerCWGxCON0);
    	}

		if (observerCWGxCON1 != null)
    	{
     		sfrCWGxCON1.removeObserver(observerCWGxCON1);
    	}

		if (observerCWGxCON2 != null)
    	{
     		sfrCWGxCON2.removeObserver(observerCWGxCON2);
    	}

		if (observerCM1CON0 != null)
    	{
     		sfrCM1CON0.removeObserver(observerCM1CON0);
    	}

		if (observerCM2CON0 != null)
    	{
     		sfrCM2CON0.removeObserver(observerCM2CON0);
    	}

		if (observerCLC1CON != null)
		{
			sfrCLC1CON.removeObserver(observerCLC1CON);
		}

		if (observerCLC2CON != null)
		{
			sfrCLC2CON.removeObserver(observerCLC2CON);
		}

		if (observerNCO1CON != null)
		{
			sfrNCO1CON.removeObserver(observerNCO1CON);
		}

		if (observerPWM1CON0 != null)
		{
			sfrPWM1CON0.removeObserver(observerPWM1CON0);
		}

		if (observerPWM2CON0 != null)
		{
			sfrPWM2CON0.removeObserver(observerPWM2CON0);
		}

		if (observerPWM3CON0 != null)
		{
			sfrPWM3CON0.removeObserver(observerPWM3CON0);
		}

		if (observerPWM4CON0 != null)
		{
			sfrPWM4CON0.removeObserver(observerPWM4CON0);
		}

		if (observerCWGxFLTPin != null)
		{
			pinCWGxFLT.removeObserver(observerCWGxFLTPin);
		}
	}

	/**
	 * Drives pins A and B from the shared state. While CWGActive is set, a rising edge drives B
	 * inactive at once and drives A active only after DBRCount reaches
	 * risingDeadBand*nanosPerCWGClock; a falling edge does the same with the roles of A and B
	 * swapped, using DBFCount. Each call adds one instruction period to the running count. While
	 * CWGActive is clear, each output takes its shutdown level, or its inactive level when no
	 * shutdown level is set.
	 */
	public void update()
	{
		if (CWGActive)
		{
			// B is driven inactive on every call during a rising edge, before the dead-band check,
			// so A is driven active only after B has been driven inactive in the same call.
			if (inputRisingEdge)
			{
				if (!CWGxBInverted)
				{
					pinCWGxB.set(Pin.PinState.LOW);
				}
				else
				{
					pinCWGxB.set(Pin.PinState.HIGH);
				}
				// Clearing the other counter makes the next falling edge start its dead band from
				// zero.
				DBFCount = 0;

				// Example: risingDeadBand 3 with a 61 ns CWG clock gives a 183 ns threshold; with
				// a 250 ns instruction period, the first call raises DBRCount to 250 and the
				// second call drives A. A dead band of zero drives A on the first call, because 0
				// < 0 is false.
				if (DBRCount < (risingDeadBand*nanosPerCWGClock))
				{
					DBRCount += nanosPerInstructionCycle;
				}
				else
				{
					if (!CWGxAInverted)
					{
						pinCWGxA.set(Pin.PinState.HIGH);
					}
					else
					{
						pinCWGxA.set(Pin.PinState.LOW);
					}
				}
			}
			// Mirror of the rising-edge branch: A goes inactive at once and B waits out
			// fallingDeadBand clocks.
			if (inputFallingEdge)
			{
				if (!CWGxAInverted)
				{
					pinCWGxA.set(Pin.PinState.LOW);
				}
				else
				{
					pinCWGxA.set(Pin.PinState.HIGH);
				}
				DBRCount = 0;

				if (DBFCount < (fallingDeadBand*nanosPerCWGClock))
				{
					DBFCount += nanosPerInstructionCycle;

				} else
				{
					if (!CWGxBInverted)
					{
						pinCWGxB.set(Pin.PinState.HIGH);
					}
					else
					{
						pinCWGxB.set(Pin.PinState.LOW);
					}
				}
			}
		}
		else
		{
			// Not active: G1ASDLA value 3 floats the pin as an input, 2 forces it high, 1 forces
			// it low, and 0 falls through to the inactive level, which is HIGH when the polarity
			// is inverted.
			if (!SDCWGxATriStated)
			{
				if (SDCWGxAHigh)
				{
					pinCWGxA.set(Pin.PinState.HIGH);
				}
				else if (SDCWGxALow)
				{
					pinCWGxA.set(Pin.PinState.LOW);
				}
				else if (CWGxAInverted)
				{
					pinCWGxA.set(Pin.PinState.HIGH);
				}
				else
				{
					pinCWGxA.set(Pin.PinState.LOW);
				}
			}
			else
			{
				// The pin stays an INPUT until a rising edge in a source observer sets enabled
				// outputs back to OUTPUT.
				pinCWGxA.setIOState(Pin.IOState.INPUT);
			}

			// B follows the same rules, using the levels decoded from G1ASDLB.
			if (!SDCWGxBTriStated)
			{
				if (SDCWGxBHigh)
				{
					pinCWGxB.set(Pin.PinState.HIGH);
				}
				else if (SDCWGxBLow)
				{
					pinCWGxB.set(Pin.PinState.LOW);
				}
				else if (CWGxBInverted)
				{
					pinCWGxB.set(Pin.PinState.HIGH);
				}
				else
				{
					pinCWGxB.set(Pin.PinState.LOW);
				}
			}
			else
			{
				pinCWGxB.setIOState(Pin.IOState.INPUT);
			}
		}
	}

	/**
	 * Copies the falling dead-band length on each change; the new value takes effect at the next
	 * comparison in update(), even in the middle of a dead band.
	 */
	private class ObserverCWGxDBF implements SFRObserver
	{
		public void update(SFR generator, SFREvent event, SFREventSource source)
		{
			if(event == SFREvent.SFR_CHANGED)
			{
				fallingDeadBand = generator.getFieldValue(FIELD_CWGxDBF);
			}
		}
	}

	/**
	 * Same as the falling-edge observer, for CWGxDBR and the rising dead band.
	 */
	private class ObserverCWGxDBR implements SFRObserver
	{
		public void update(SFR generator, SFREvent event, SFREventSource source)
		{
			if(event == SFREvent.SFR_CHANGED)
			{
				risingDeadBand = generator.getFieldValue(FIELD_CWGxDBR);
			}
		}
	}

	/**
	 * Decodes CWGxCON0: the clock period, the two polarities, the output enables together with pin
	 * ownership, and the enable bit, which adds this peripheral to the peripheral set's active
	 * list or removes it.
	 */
	private class ObserverCWGxCON0 implements SFRObserver
	{
		public void update(SFR generator, SFREvent event, SFREventSource source)
		{
			if(event == SFREvent.SFR_CHANGED)
			{
				long CWGxClockSource = generator.getFieldValue(FIELD_GxCS);
				long CWGxAPolarity = generator.getFieldValue(FIELD_GxPOLA);
				long CWGxBPolarity = generator.getFieldValue(FIELD_GxPOLB);
				long CWGxAEnable = generator.getFieldValue(FIELD_GxOEA);
				long CWGxBEnable = generator.getFieldValue(FIELD_GxOEB);
				long EnableCWG = generator.getFieldValue(FIELD_GxEN);

				// G1CS0 of 1 selects the fixed HFINT period; any other value selects the system
				// clock period derived in init().
				if (CWGxClockSource == 1)
				{
					nanosPerCWGClock = nanosPerHFINT;
				}
				else
				{
					nanosPerCWGClock = nanosPerSystemClock;
				}

				if (CWGxAPolarity == 1) 
				{
					CWGxAInverted = true;
				} 
				else 
				{
					CWGxAInverted = false;
				}

				if (CWGxBPolarity == 1) 
				{
					CWGxBInverted = true;
				} 
				else 
				{
					CWGxBInverted = false;
				}

				// Ownership is taken before the pin becomes an output, and on disable the pin
				// becomes an input before ownership is released. CWGxAOE stays false when the pin
				// is absent, so the source observers' direction calls never reach a missing pin.
				if (CWGxAEnable == 1)
				{
					if (pinCWGxA != null)
					{
						CWGxAOE = true;
						pinCWGxA.acquireOwnership(pinNameCWGxA);
						pinCWGxA.setIOState(Pin.IOState.OUTPUT);
					}
				}
				else
				{
					CWGxAOE = false;
					if (pinCWGxA != null)
					{
						pinCWGxA.setIOState(Pin.IOState.INPUT);
						pinCWGxA.releaseOwnership(pinNameCWGxA);
					}
				}

				// Same handling for output B.
				if (CWGxBEnable == 1)
				{
					if (pinCWGxB != null)
					{
						CWGxBOE = true;
						pinCWGxB.acquireOwnership(pinNameCWGxB);
						pinCWGxB.setIOState(Pin.IOState.OUTPUT);
					}
				}
				else
				{
					CWGxBOE = false;
					if (pinCWGxB != null)
					{
						pinCWGxB.setIOState(Pin.IOState.INPUT);
						pinCWGxB.releaseOwnership(pinNameCWGxB);
					}
				}

				// On enable with no shutdown pending, A starts at its inactive level and B at its
				// active level. This matches the state that follows a falling input edge.
				if (EnableCWG == 1)
				{
					// CWGActive follows the current shutdown state, so enabling while G1ASE is set
					// leaves update() in its shutdown branch.
					CWGEnable = true;
					CWGActive = !CWGShutDown;
					periphSet.addToActivePeripheralList(thisPeripheral);
					
					if ((pinCWGxA != null) && !CWGShutDown)
					{
						if (!CWGxAInverted)
						{
							pinCWGxA.set(Pin.PinState.LOW);
						}
						else
						{
							pinCWGxA.set(Pin.PinState.HIGH);
						}
					}

					if ((pinCWGxB != null) && !CWGShutDown)
					{
						if (!CWGxBInverted)
						{
							pinCWGxB.set(Pin.PinState.HIGH);
						}
						else
						{
							pinCWGxB.set(Pin.PinState.LOW);
						}
					}
				}
				else
				{
					// Disabling clears CWGEnable and removes this peripheral from the active list;
					// CWGActive and the edge flags keep their values.
					CWGEnable = false;
					periphSet.removeFromActivePeripheralList(thisPeripheral);
				}
			}
		}
	}

	/**
	 * Decodes the input-source select and the shutdown levels for both outputs.
	 */
	private class ObserverCWGxCON1 implements SFRObserver
	{
		public void update(SFR generator, SFREvent event, SFREventSource source)
		{
			if(event == SFREvent.SFR_CHANGED)
			{
				long valG1IS0 = generator.getFieldValue(FIELD_GxIS0);
				long valG1IS1 = generator.getFieldValue(FIELD_GxIS1);
				long valG1ASDLA = generator.getFieldValue(FIELD_GxASDLA);
				long valG1ASDLB = generator.getFieldValue(FIELD_GxASDLB);
				// The select value is built from its bits: IS0 + 2*IS1, plus 4*IS2 on variants 2
				// to 4. Example: IS0=1, IS1=1 and IS2=1 give 7, which selects LC1OUT on variants
				// 2, 3 and 4.
				long valG1IS = valG1IS0 + (valG1IS1 * 2);
				if (datasheet > 1)
				{
					long valG1IS2 = generator.getFieldValue(FIELD_GxIS2);
					valG1IS += (valG1IS2*4);
				}

				// Each variant maps select values to source names. Values with no mapping, such as
				// 0 on variant 2 or 0 and 1 on variant 4, leave inputSource as it was.
				switch (datasheet)
				{
					case 0:
						if (valG1IS == 0)
						{
							inputSource = SOURCE_PWM1OUT;
						}
						else if (valG1IS == 1)
						{
							inputSource = SOURCE_PWM2OUT;
						}
						else if (valG1IS == 2)
						{
							inputSource = SOURCE_N1OUT;
						}
						else if (valG1IS == 3)
						{
							inputSource = SOURCE_LC1OUT;
						}
						break;
					case 1:
						if (valG1IS == 0)
						{
							inputSource = SOURCE_C2OUT;
						}
						else if (valG1IS == 1)
						{
							inputSource = SOURCE_C1OUT;
						}
						else if (valG1IS == 2)
						{
							inputSource = SOURCE_PWM1OUT;
						}
						else if (valG1IS == 3)
						{
							inputSource = SOURCE_PWM2OUT;
						}
						break;
					case 2:
						if (valG1IS == 0)
						{
						}
						else if (valG1IS == 1)
						{
							inputSource = SOURCE_C1OUT;
						}
						else if (valG1IS == 2)
						{
							inputSource = SOURCE_PWM1OUT;
						}
						else if (valG1IS == 3)
						{
							inputSource = SOURCE_PWM2OUT;
						}
						else if (valG1IS == 4)
						{
							inputSource = SOURCE_PWM3OUT;
						}
						else if (valG1IS == 5)
						{
							inputSource = SOURCE_PWM4OUT;
						}
						else if (valG1IS == 6)
						{
							inputSource = SOURCE_N1OUT;
						}
						else if (valG1IS == 7)
						{
							inputSource = SOURCE_LC1OUT;
						}
						break;
					case 3:
						if (valG1IS == 0)
						{
							inputSource = SOURCE_C2OUT;
						}
						else if (valG1IS == 1)
						{
							inputSource = SOURCE_C1OUT;
						}
						else if (valG1IS == 2)
						{
							inputSource = SOURCE_PWM1OUT;
						}
						else if (valG1IS == 3)
						{
							inputSource = SOURCE_PWM2OUT;
						}
						else if (valG1IS == 4)
						{
							inputSource = SOURCE_PWM3OUT;
						}
						else if (valG1IS == 5)
						{
							inputSource = SOURCE_PWM4OUT;
						}
						else if (valG1IS == 6)
						{
							inputSource = SOURCE_N1OUT;
						}
						else if (valG1IS == 7)
						{
							inputSource = SOURCE_LC1OUT;
						}
						break;
					case 4:
						if (valG1IS == 0)
						{
						}
						else if (valG1IS == 1)
						{
						}
						else if (valG1IS == 2)
						{
							inputSource = SOURCE_PWM1OUT;
						}
						else if (valG1IS == 3)
						{
							inputSource = SOURCE_PWM2OUT;
						}
						else if (valG1IS == 4)
						{
							inputSource = SOURCE_PWM3OUT;
						}
						else if (valG1IS == 5)
						{
							inputSource = SOURCE_PWM4OUT;
						}
						else if (valG1IS == 6)
						{
							inputSource = SOURCE_N1OUT;
						}
						else if (valG1IS == 7)
						{
							inputSource = SOURCE_LC1OUT;
						}
						break;
				}

				// Values 3, 2 and 1 map to tri-state, high and low; any other value clears all
				// three flags, so update() falls back to the inactive level.
				if (valG1ASDLA == 3)
				{
					SDCWGxATriStated = true;
					SDCWGxAHigh = false;
					SDCWGxALow = false;
				}
				else if (valG1ASDLA == 2)
				{
					SDCWGxATriStated = false;
					SDCWGxAHigh = true;
					SDCWGxALow = false;
				}
				else if (valG1ASDLA == 1)
				{
					SDCWGxATriStated = false;
					SDCWGxAHigh = false;
					SDCWGxALow = true;
				}
				else
				{
					SDCWGxATriStated = false;
					SDCWGxAHigh = false;
					SDCWGxALow = false;
				}

				if (valG1ASDLB == 3)
				{
					SDCWGxBTriStated = true;
					SDCWGxBHigh = false;
					SDCWGxBLow = false;
				}
				else if (valG1ASDLB == 2)
				{
					SDCWGxBTriStated = false;
					SDCWGxBHigh = true;
					SDCWGxBLow = false;
				}
				else if (valG1ASDLB == 1)
				{
					SDCWGxBTriStated = false;
					SDCWGxBHigh = false;
					SDCWGxBLow = true;
				}
				else
				{
					SDCWGxBTriStated = false;
					SDCWGxBHigh = false;
					SDCWGxBLow = false;
				}
			}
		}
	}

	/**
	 * Decodes CWGxCON2: G1ASE into CWGShutDown, G1ARSEN into autoRestart, and the shutdown-source
	 * enables. Only the fields of the current variant are read: CLC1 on 0, CLC2 on 2 to 4,
	 * comparator 1 on 1 to 3, and comparator 2 on 1 and 3. Enables that are not read keep their
	 * last value.
	 */
	private class ObserverCWGxCON2 implements SFRObserver
	{
		public void update(SFR generator, SFREvent event, SFREventSource source)
		{
			if(event == SFREvent.SFR_CHANGED)
			{
				long valG1ARSEN = generator.getFieldValue(FIELD_GxARSEN);
				long valG1ASE = generator.getFieldValue(FIELD_GxASE);
				// Clearing G1ASE here clears CWGShutDown but does not set CWGActive; that happens
				// at the next rising edge of the selected input or when CWGxCON0 is written with
				// its enable bit set.
				if (valG1ASE == 1)
				{
					CWGShutDown = true;
				}
				else
				{
					CWGShutDown = false;
				}
				
				if (valG1ARSEN == 1)
				{
					autoRestart = true;
				}
				else
				{
					autoRestart = false;
				}

				long valASDFLT = generator.getFieldValue(FIELD_GxASDFLT);
				if (valASDFLT == 1)
				{
					ASDFLT = true;
				}
				else
				{
					ASDFLT = false;
				}

				if (datasheet == 0)
				{
					long valASDCLC1 = generator.getFieldValue(FIELD_GxASDCLC1);
					if (valASDCLC1 == 1)
					{
						ASDCLC1 = true;
					}
					else
					{
						ASDCLC1 = false;
					}
				}

				if ((datasheet == 2) || (datasheet == 3) || (datasheet == 4))
				{
					long valASDCLC2 = generator.getFieldValue(FIELD_GxASDCLC2);
					if (valASDCLC2 == 1)
					{
						ASDCLC2 = true;
					}
					else
					{
						ASDCLC2 = false;
					}
				}

				if ((datasheet == 1) || (datasheet == 2) || (datasheet == 3))
				{
					long valASDC1 = generator.getFieldValue(FIELD_GxASDC1);
					if (valASDC1 == 1)
					{
						ASDC1 = true;
					}
					else
					{
						ASDC1 = false;
					}
				}

				if ((datasheet == 1) || (datasheet == 3))
				{
					long valASDC2 = generator.getFieldValue(FIELD_GxASDC2);
					if (valASDC2 == 1)
					{
						ASDC2 = true;
					}
					else
					{
						ASDC2 = false;
					}
				}
			}
		}
	}

	/**
	 * Watches comparator 1 and acts on every event, not only SFR_CHANGED. When comparator 1 is the
	 * selected source, changes of C1OUT become edge flags; separately, when ASDC1 is set, a low
	 * C1OUT shuts the outputs down.
	 */
	private class ObserverCM1CON0 implements SFRObserver
	{
		public void update(SFR generator, SFREvent event, SFREventSource source)
		{
			long valC1OUT = generator.getFieldValue(FIELD_C1OUT);
			if (SOURCE_C1OUT.equalsIgnoreCase(inputSource))
			{
				// Edges come from comparing with preInputVal: 1 to 0 is falling and 0 to 1 is
				// rising, while an unchanged level clears both flags, which stops update() from
				// advancing its dead-band count.
				if ((valC1OUT == 0) && (preInputVal == 1))
				{
					inputFallingEdge = true;
				}
				else
				{
					inputFallingEdge = false;
				}

				if ((valC1OUT == 1) && (preInputVal == 0))
				{
					// Reactivation is refused while a shutdown is pending; the output directions
					// are restored because the shutdown branch of update() may have set the pins
					// to INPUT.
					if (!CWGShutDown)
					{
						CWGActive = true;

						if (CWGxAOE)
						{
							pinCWGxA.setIOState(Pin.IOState.OUTPUT);
						}
						
						if (CWGxBOE)
						{
							pinCWGxB.setIOState(Pin.IOState.OUTPUT);
						}
					}
					// The rising flag is set even when the shutdown blocks reactivation.
					inputRisingEdge = true;

				}
				else
				{
					inputRisingEdge = false;
				}

				// Stored only while this source is selected, so after a source switch the first
				// comparison uses the last level of the previously selected source.
				preInputVal = valC1OUT;
			}
			
			// A low output forces shutdown at once and writes G1ASE back as 1; with auto-restart,
			// a high output writes G1ASE as 0. CWGShutDown itself is cleared only in the CWGxCON2
			// observer.
			if (ASDC1)
			{
				if (valC1OUT == 0)
				{
					CWGShutDown = true;
					CWGActive = false;
					sfrCWGxCON2.privilegedSetFieldValue(FIELD_GxASE, 1);
				}
				else if (autoRestart)
				{
					sfrCWGxCON2.privilegedSetFieldValue(FIELD_GxASE, 0);
				}
			}
		}
	}

	/**
	 * Same as the comparator 1 observer, for C2OUT, the async_C2OUT source and ASDC2.
	 */
	private class ObserverCM2CON0 implements SFRObserver
	{
		public void update(SFR generator, SFREvent event, SFREventSource source)
		{
			long valC2OUT = generator.getFieldValue(FIELD_C2OUT);
			if (SOURCE_C2OUT.equalsIgnoreCase(inputSource))
			{
				if ((valC2OUT == 0) && (preInputVal == 1))
				{
					inputFallingEdge = true;
				}
				else
				{
					inputFallingEdge = false;
				}

				if ((valC2OUT == 1) && (preInputVal == 0))
				{
					if (!CWGShutDown)
					{
						CWGActive = true;

						if (CWGxAOE)
						{
							pinCWGxA.setIOState(Pin.IOState.OUTPUT);
						}
						
						if (CWGxBOE)
						{
							pinCWGxB.setIOState(Pin.IOState.OUTPUT);
						}
					}

					inputRisingEdge = true;
				}
				else
				{
					inputRisingEdge = false;
				}

				preInputVal = valC2OUT;
			}
			
			if (ASDC2)
			{
				if (valC2OUT == 0)
				{
					CWGShutDown = true;
					CWGActive = false;
					sfrCWGxCON2.privilegedSetFieldValue(FIELD_GxASE, 1);
				}
				else if (autoRestart)
				{
					sfrCWGxCON2.privilegedSetFieldValue(FIELD_GxASE, 0);
				}
			}
		}
	}

	/**
	 * Same pattern for LC1OUT, which can be the selected input and, with ASDCLC1 set, a shutdown
	 * source.
	 */
	private class ObserverCLC1CON implements SFRObserver
	{
		public void update(SFR generator, SFREvent event, SFREventSource source)
		{
			long valLC1OUT = generator.getFieldValue(FIELD_LC1OUT);
			if (SOURCE_LC1OUT.equalsIgnoreCase(inputSource))
			{
				if ((valLC1OUT == 0) && (preInputVal == 1))
				{
					inputFallingEdge = true;
				}
				else
				{
					inputFallingEdge = false;
				}

				if ((valLC1OUT == 1) && (preInputVal == 0))
				{
					if (!CWGShutDown)
					{
						CWGActive = true;

						if (CWGxAOE)
						{
							pinCWGxA.setIOState(Pin.IOState.OUTPUT);
						}
							
						if (CWGxBOE)
						{
							pinCWGxB.setIOState(Pin.IOState.OUTPUT);
						}
					}

					inputRisingEdge = true;
				}
				else
				{
					inputRisingEdge = false;
				}

				preInputVal = valLC1OUT;
			}

			if (ASDCLC1)
			{
				if (valLC1OUT == 0)
				{
					CWGShutDown = true;
					CWGActive = false;
					sfrCWGxCON2.privilegedSetFieldValue(FIELD_GxASE, 1);
				}
				else if (autoRestart)
				{
					sfrCWGxCON2.privilegedSetFieldValue(FIELD_GxASE, 0);
				}
			}
		}
	}

	/**
	 * No variant maps a select value to LC2OUT, so this observer handles only the ASDCLC2 shutdown
	 * and auto-restart.
	 */
	private class ObserverCLC2CON implements SFRObserver
	{
		public void update(SFR generator, SFREvent event, SFREventSource source)
		{
			long valLC2OUT = generator.getFieldValue(FIELD_LC2OUT);
			
			if (ASDCLC2)
			{
				if (valLC2OUT == 0)
				{
					CWGShutDown = true;
					CWGActive = false;
					sfrCWGxCON2.privilegedSetFieldValue(FIELD_GxASE, 1);
				}
				else if (autoRestart)
				{
					sfrCWGxCON2.privilegedSetFieldValue(FIELD_GxASE, 0);
				}
			}
		}
	}

	/**
	 * Edge detection only, for N1OUT; this source has no shutdown enable.
	 */
	private class ObserverNCO1CON implements SFRObserver
	{
		public void update(SFR generator, SFREvent event, SFREventSource source)
		{
			long valN1OUT = generator.getFieldValue(FIELD_N1OUT);
			if (SOURCE_N1OUT.equalsIgnoreCase(inputSource))
			{
				if ((valN1OUT == 0) && (preInputVal == 1))
				{
					inputFallingEdge = true;
				}
				else
				{
					inputFallingEdge = false;
				}

				if ((valN1OUT == 1) && (preInputVal == 0))
				{
					if (!CWGShutDown)
					{
						CWGActive = true;

						if (CWGxAOE)
						{
							pinCWGxA.setIOState(Pin.IOState.OUTPUT);
						}
						
						if (CWGxBOE)
						{
							pinCWGxB.setIOState(Pin.IOState.OUTPUT);
						}
					}

					inputRisingEdge = true;
				}
				else
				{
					inputRisingEdge = false;
				}

				preInputVal = valN1OUT;
			}
		}
	}

	/**
	 * PWM outputs feed edge detection only, with no shutdown path; the PWM2 to PWM4 observers
	 * below repeat this with their own fields.
	 */
	private class ObserverPWM1CON0 implements SFRObserver
	{
		public void update(SFR generator, SFREvent event, SFREventSource source)
		{
			long valPWM1OUT = generator.getFieldValue(FIELD_PWM1OUT);
			if (SOURCE_PWM1OUT.equalsIgnoreCase(inputSource))
			{
				if ((valPWM1OUT == 0) && (preInputVal == 1))
				{
					inputFallingEdge = true;
				}
				else
				{
					inputFallingEdge = false;
				}

				if ((valPWM1OUT == 1) && (preInputVal == 0))
				{
					if (!CWGShutDown)
					{
						CWGActive = true;

						if (CWGxAOE)
						{
							pinCWGxA.setIOState(Pin.IOState.OUTPUT);
						}
						
						if (CWGxBOE)
						{
							pinCWGxB.setIOState(Pin.IOState.OUTPUT);
						}
					}

					inputRisingEdge = true;
				}
				else
				{
					inputRisingEdge = false;
				}

				preInputVal = valPWM1OUT;
			}
		}
	}

	/**
	 * Same as the PWM1 observer, for PWM2OUT.
	 */
	private class ObserverPWM2CON0 implements SFRObserver
	{
		public void update(SFR generator, SFREvent event, SFREventSource source)
		{
			long valPWM2OUT = generator.getFieldValue(FIELD_PWM2OUT);
			if (SOURCE_PWM2OUT.equalsIgnoreCase(inputSource))
			{
				if ((valPWM2OUT == 0) && (preInputVal == 1))
				{
					inputFallingEdge = true;
				}
				else
				{
					inputFallingEdge = false;
				}

				if ((valPWM2OUT == 1) && (preInputVal == 0))
				{
					if (!CWGShutDown)
					{
						CWGActive = true;

						if (CWGxAOE)
						{
							pinCWGxA.setIOState(Pin.IOState.OUTPUT);
						}
						
						if (CWGxBOE)
						{
							pinCWGxB.setIOState(Pin.IOState.OUTPUT);
						}
					}

					inputRisingEdge = true;
				}
				else
				{
					inputRisingEdge = false;
				}

				preInputVal = valPWM2OUT;
			}
		}
	}

	/**
	 * Same as the PWM1 observer, for PWM3OUT.
	 */
	private class ObserverPWM3CON0 implements SFRObserver
	{
		public void update(SFR generator, SFREvent event, SFREventSource source)
		{
			long valPWM3OUT = generator.getFieldValue(FIELD_PWM3OUT);
			if (SOURCE_PWM3OUT.equalsIgnoreCase(inputSource))
			{
				if ((valPWM3OUT == 0) && (preInputVal == 1))
				{
					inputFallingEdge = true;
				}
				else
				{
					inputFallingEdge = false;
				}

				if ((valPWM3OUT == 1) && (preInputVal == 0))
				{
					if (!CWGShutDown)
					{
						CWGActive = true;

						if (CWGxAOE)
						{
							pinCWGxA.setIOState(Pin.IOState.OUTPUT);
						}
						
						if (CWGxBOE)
						{
							pinCWGxB.setIOState(Pin.IOState.OUTPUT);
						}
					}

					inputRisingEdge = true;
				}
				else
				{
					inputRisingEdge = false;
				}

				preInputVal = valPWM3OUT;
			}
		}
	}

	/**
	 * Same as the PWM1 observer, for PWM4OUT.
	 */
	private class ObserverPWM4CON0 implements SFRObserver
	{
		public void update(SFR generator, SFREvent event, SFREventSource source)
		{
			long valPWM4OUT = generator.getFieldValue(FIELD_PWM4OUT);
			if (SOURCE_PWM4OUT.equalsIgnoreCase(inputSource))
			{
				if ((valPWM4OUT == 0) && (preInputVal == 1))
				{
					inputFallingEdge = true;
				}
				else
				{
					inputFallingEdge = false;
				}

				if ((valPWM4OUT == 1) && (preInputVal == 0))
				{
					if (!CWGShutDown)
					{
						CWGActive = true;

						if (CWGxAOE)
						{
							pinCWGxA.setIOState(Pin.IOState.OUTPUT);
						}
						
						if (CWGxBOE)
						{
							pinCWGxB.setIOState(Pin.IOState.OUTPUT);
						}
					}

					inputRisingEdge = true;
				}
				else
				{
					inputRisingEdge = false;
				}

				preInputVal = valPWM4OUT;
			}
		}
	}

	/**
	 * With ASDFLT set, a LOW fault pin shuts the outputs down and writes G1ASE as 1; any other
	 * level writes G1ASE as 0, but only when auto-restart is on. Events other than PIN_CHANGED are
	 * ignored.
	 */
	private class ObserverCWGxFLTPin implements PinObserver
	{
		public void update(Pin generator, PinEvent event)
		{
			if ((event == PinEvent.PIN_CHANGED) && (ASDFLT))
			{
				if(generator.get()==Pin.PinState.LOW)
				{
					CWGShutDown = true;
					CWGActive = false;
					sfrCWGxCON2.privilegedSetFieldValue(FIELD_GxASE, 1);
				}
				else if (autoRestart)
				{
					sfrCWGxCON2.privilegedSetFieldValue(FIELD_GxASE, 0);
				}
			}
		}
	}
}
