package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.CCP;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

import java.util.HashMap;
import java.util.Map;

public class CCPPWMEnhanced7 extends PeripheralDefault
{
	protected SimulatorDataStore cDataStore;
	protected SimulatorDataStore.PeriphDesc cPeriphDesc;

// The mode is the lower 4 bits of the CCPXCON
	protected int cMode;
	protected int cState = 0;

// The real name of the CCPX pin
	String cPinCCPXName;

// The CCPX pin driven in single output mode
	protected Pin cPinCCPX;
	protected SFR cSfrPIRX;
	protected SFR cSfrCCPXCON;
	protected SFR cSfrCCPRXH;
	protected SFR cSfrCCPRXL;
	protected SFR cSfrTMRControl;
	protected SFR cSfrTMRX;
	protected SFR cSfrTXCON;
	protected SFR cSfrPRX;
	protected long CCP_PINBIT_CCPXIF;
	protected TimerObserver cTimerObserver;
	protected TMRControlObserver cTMRControlObserver;

	protected boolean cCanAccessTimer;
	protected boolean cCanAccessTMRControl;

	Map<Integer, CCPModeHandler> cModeHandlerMap;

	CCPModeHandler cModeHandler;

	CCPConfiguration cConfiguration;

	CCPTimerScheme cTimer;

	protected int cPWMDirectionChange;
	protected int cPWMpm;

	protected Pin.PinState cPXAactive;
	protected Pin.PinState cPXAnotactive;
	protected Pin.PinState cPXCactive;
	protected Pin.PinState cPXCnotactive;
	protected Pin.PinState cPXBactive;
	protected Pin.PinState cPXBnotactive;
	protected Pin.PinState cPXDactive;
	protected Pin.PinState cPXDnotactive;

	protected String cPinPXAName;
	protected String cPinPXCName;
	protected String cPinPXBName;
	protected String cPinPXDName;

	protected Pin cPinPXA;
	protected Pin cPinPXC;
	protected Pin cPinPXB;
	protected Pin cPinPXD;

	//fractional timer position, compared against the two low duty cycle bits
	protected double twoBitInternalClock;
	protected boolean isPIC18;

	protected boolean cCanAccessCMCON;

	public CCPPWMEnhanced7(String name)
	{
		super(name);
		cMode = 0;
		cCanAccessTimer = true;
		cCanAccessTMRControl = true;
	}

	@Override
	public void init(SimulatorDataStore dStore, SimulatorDataStore.PeriphDesc pDesc)
	{
		super.init(dStore, pDesc);
		cDataStore = dStore;
		cPeriphDesc = pDesc;
		isPIC18 = dStore.getDeviceName().startsWith("PIC18");
	}

	public void configure(CCPConfiguration cfg)
	{
		cConfiguration = cfg;
		cTimer = new CCPTimerScheme(cConfiguration);

		// First fetch the real name of the CCPX pin from the pin setting 
		// of the pin with key "CCPX"
		cPinCCPXName = getRealPinNameFromKeyValue("CCPX");
		cPinCCPX = getPin("CCPX");

		cSfrPIRX = getSFR("CCPXIF");
		cSfrCCPXCON = getSFR("CCPXCON");
		cSfrCCPRXH = getSFR("CCPRXH");
		cSfrCCPRXL = getSFR("CCPRXL");

		//default to Timer2 until the PWM timer is selected
		cSfrTXCON = getSFR("T2CON");
		cSfrTMRX = getSFR("TMR2");
		cSfrPRX = getSFR("PR2");
		// TMRCON is optional. When getSFR throws, no timer-select observer is used and the default
		// timer stays in place.
		try
		{
			cSfrTMRControl = getSFR("TMRCON");
		}
		catch (Exception e)
		{
			cSfrTMRControl = null;
		}
		cTimerObserver = null;
		cTMRControlObserver = null;
		
		cPWMDirectionChange = 0;//no PWM direction change
		cPWMpm = 0;//single output mode

		cCanAccessCMCON = true;

		// The bridge pins are optional on some devices. Each one is null when it is missing, so
		// only single output mode is usable without them.
		try
		{
			// Then fetch the real name of the CCP pin from the pin setting of the pin with key 
			// "PXA"
			cPinPXAName = getRealPinNameFromKeyValue("PXA");
			cPinPXA = getPin("PXA");
		}
		catch (Exception e)
		{
			cPinPXAName = null;
			cPinPXA = null;
		}
		try
		{
			// Then fetch the real name of the CCP pin from the pin setting of the pin with key 
			// "PXC"
			cPinPXCName = getRealPinNameFromKeyValue("PXC");
			cPinPXC = getPin("PXC");
		}
		catch (Exception e)
		{
			cPinPXCName = null;
			cPinPXC = null;
		}
		try
		{
			// Then fetch the real name of the CCP pin from the pin setting of the pin with key 
			// "PXB"
			cPinPXBName = getRealPinNameFromKeyValue("PXB");
			cPinPXB = getPin("PXB");
		}
		catch (Exception e)
		{
			cPinPXBName = null;
			cPinPXB = null;
		}
		try
		{
			// Then fetch the real name of the CCP pin from the pin setting of the pin with key 
			// "PXD"
			cPinPXDName = getRealPinNameFromKeyValue("PXD");
			cPinPXD = getPin("PXD");
		}
		catch (Exception e)
		{
			cPinPXDName = null;
			cPinPXD = null;
		}

		cModeHandler = null;

		cModeHandlerMap = new HashMap<Integer, CCPModeHandler>();

		//modes without a handler map to null
		for (int i = 0; i < 16; i++)
		{
			cModeHandlerMap.put(i, null);
		}

		cModeHandlerMap.put(0, new Mode0_Handler());//non-PWM modes release the pins
		cModeHandlerMap.put(2, new Mode0_Handler());
		cModeHandlerMap.put(4, new Mode0_Handler());
		cModeHandlerMap.put(5, new Mode0_Handler());
		cModeHandlerMap.put(6, new Mode0_Handler());
		cModeHandlerMap.put(7, new Mode0_Handler());
		cModeHandlerMap.put(8, new Mode0_Handler());
		cModeHandlerMap.put(9, new Mode0_Handler());
		cModeHandlerMap.put(10, new Mode0_Handler());
		cModeHandlerMap.put(11, new Mode0_Handler());

		cModeHandlerMap.put(12, new Mode12_Handler());//PWM mode
		cModeHandlerMap.put(13, new Mode13_Handler());
		cModeHandlerMap.put(14, new Mode14_Handler());
		cModeHandlerMap.put(15, new Mode15_Handler());

		// The interrupt-flag bit is fetched here but is not set anywhere in this class.
		CCP_PINBIT_CCPXIF = cConfiguration.cPinBitCCPxIF;
	}

	//process CCPCON writes
	public void processCCPCON(int ccpconValue)
	{
		int pwmpm = ccpconValue & 0xc0;// 1100 0000
		int mode = ccpconValue & 0x0f;// 0000 1111
		
		// In PWM mode, switching between full-bridge forward and full-bridge
		// reverse is flagged as a direction change
		if (((cMode & 12) != 0) && (pwmpm != cPWMpm) &&
				((cPWMpm == 64) || (cPWMpm == 192)) &&
				((pwmpm == 64) || (pwmpm == 192)))
		{
			cPWMDirectionChange = 1;
			cPWMpm = pwmpm;
		}
		
		// Writing the same mode again does not re-run init, so pin states and the state machine
		// carry on. Modes with no handler (1 and 3) are ignored and leave the previous mode
		// active.
		if (mode != cMode)
		{
			CCPModeHandler modeHandler = cModeHandlerMap.get(mode);

			if (modeHandler != null)
			{
				cPWMpm = pwmpm;
				cMode = mode;
				cModeHandler = modeHandler;
				cModeHandler.init();
				// A fresh init picks the bridge direction straight from CCPXCON, so any pending
				// direction change is dropped.
				cPWMDirectionChange = 0;
			}
		}
	}

	protected class TimerObserver implements SFR.SFRObserver
	{
		@Override
		public void update(SFR src, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource eventSrc)
		{
			// Prevent recursions
			if (cCanAccessTimer)
			{
				try
				{
					cCanAccessTimer = false;
					switch (event)
					{
						case SFR_CHANGED:
							cModeHandler.update();
							break;
					}
				}
				finally
				{
					cCanAccessTimer = true;
				}
			}
		}
	}

	protected class TMRControlObserver implements SFR.SFRObserver
	{
		@Override
		public void update(SFR src, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource eventSrc)
		{
			// Prevent recursions
			if (cCanAccessTMRControl)
			{
				try
				{
					cCanAccessTMRControl = false;
					switch (event)
					{
						case SFR_CHANGED:
							// When TMRCON picks another timer, the observer is moved to that
							// timer's TMRx, T<n>CON and PR<n>.
							int tSel = cTimer.getPwmTimer(cConfiguration.cCCPNumber);
							cSfrTMRX.removeObserver(cTimerObserver);
							cSfrTMRX = cDataStore.getProcessor().getSFRSet().getSFR("TMR" + tSel);
							cSfrTXCON = cDataStore.getProcessor().getSFRSet().getSFR("T" + tSel + "CON");
							cSfrPRX = cDataStore.getProcessor().getSFRSet().getSFR("PR" + tSel);
							cSfrTMRX.addObserver(cTimerObserver);
							break;
					}
				}
				finally
				{
					cCanAccessTMRControl = true;
				}
			}
		}
	}

	protected class Mode0_Handler extends CCPModeHandler
	{
		@Override
		public void init()
		{
			// Every PWM and non-PWM handler starts with this, so pins and observers from the last
			// mode are released before any new ones are acquired, and observers are never
			// registered twice.
			cPinCCPX.releaseOwnership(cPinCCPXName);
			if (cTMRControlObserver != null)
			{
				if(cSfrTMRControl != null) cSfrTMRControl.removeObserver(cTMRControlObserver);
				cTMRControlObserver = null;
			}
			if (cTimerObserver != null)
			{
				if(cSfrTMRX != null)cSfrTMRX.removeObserver(cTimerObserver);
				cTimerObserver = null;
			}
			if (cPinPXA != null)
			{
				cPinPXA.releaseOwnership(cPinPXAName);
			}
			if (cPinPXC != null)
			{
				cPinPXC.releaseOwnership(cPinPXCName);
			}
			if (cPinPXB != null)
			{
				cPinPXB.releaseOwnership(cPinPXBName);
			}
			if (cPinPXD != null)
			{
				cPinPXD.releaseOwnership(cPinPXDName);
			}
		}
	}

	protected class StateSelect
	{

		public int cState;
		public int cSelect;
	}

	protected class Mode12_Handler extends CCPModeHandler
	{

		private int cHandlerState;
		private int cPMConfigSelect;
		public StateSelect cStateSelect;
		/**
		 * This field hides the outer cMode, so it only holds the polarity chosen by the subclass
		 * constructor.
		 */
		private int cMode = 12;

		public Mode12_Handler()
		{
			cStateSelect = new StateSelect();
		}

		@Override
		public void init()
		{
			cModeHandlerMap.get(0).init();

			// Modes 12-15 set the active level of PXA/PXC and PXB/PXD. Mode 12 makes both pairs
			// active-high, mode 13 makes PXB/PXD active-low, mode 14 makes PXA/PXC active-low, and
			// mode 15 makes all of them active-low.
			switch (cMode)
			{
				case 12:
					cPXAactive = Pin.PinState.HIGH;
					cPXAnotactive = Pin.PinState.LOW;
					cPXCactive = Pin.PinState.HIGH;
					cPXCnotactive = Pin.PinState.LOW;
					cPXBactive = Pin.PinState.HIGH;
					cPXBnotactive = Pin.PinState.LOW;
					cPXDactive = Pin.PinState.HIGH;
					cPXDnotactive = Pin.PinState.LOW;
					break;
				case 13:
					cPXAactive = Pin.PinState.HIGH;
					cPXAnotactive = Pin.PinState.LOW;
					cPXCactive = Pin.PinState.HIGH;
					cPXCnotactive = Pin.PinState.LOW;
					cPXBactive = Pin.PinState.LOW;
					cPXBnotactive = Pin.PinState.HIGH;
					cPXDactive = Pin.PinState.LOW;
					cPXDnotactive = Pin.PinState.HIGH;
					break;
				case 14:
					cPXAactive = Pin.PinState.LOW;
					cPXAnotactive = Pin.PinState.HIGH;
					cPXCactive = Pin.PinState.LOW;
					cPXCnotactive = Pin.PinState.HIGH;
					cPXBactive = Pin.PinState.HIGH;
					cPXBnotactive = Pin.PinState.LOW;
					cPXDactive = Pin.PinState.HIGH;
					cPXDnotactive = Pin.PinState.LOW;
					break;
				case 15:
					cPXAactive = Pin.PinState.LOW;
					cPXAnotactive = Pin.PinState.HIGH;
					cPXCactive = Pin.PinState.LOW;
					cPXCnotactive = Pin.PinState.HIGH;
					cPXBactive = Pin.PinState.LOW;
					cPXBnotactive = Pin.PinState.HIGH;
					cPXDactive = Pin.PinState.LOW;
					cPXDnotactive = Pin.PinState.HIGH;
					break;
			}

			// P1M (CCPXCON bits 7-6) picks the output configuration: 0 single, 1 full-bridge
			// forward, 2 half bridge, 3 full-bridge reverse. For example, 0x8C gives mode 12 with
			// half bridge.
			cPMConfigSelect = (int) cSfrCCPXCON.read() >>> 6;//bit 7-6 of CCPXCON
			if (cPMConfigSelect == 0)
			{
				cHandlerState = init_single();
			}
			else if (cPMConfigSelect == 1)
			{
				cHandlerState = init_fullbridgeforward();
			}
			else if (cPMConfigSelect == 2)
			{
				cHandlerState = init_halfbridge();
			}
			else
			{
				cHandlerState = init_fullbridgereverse();
			}
			cStateSelect.cSelect = cPMConfigSelect;
			cStateSelect.cState = cHandlerState;
		}

		@Override
		public void update()
		{
			// P1M values 1 and 3 can only swap with each other; half bridge and single output
			// change only through a new init.
			switch (cPMConfigSelect)
			{
				case 0:
					cHandlerState = update_single(cStateSelect);
					break;
				case 1:
					cHandlerState = update_fullbridgeforward(cStateSelect);
					// The full-bridge updates can rewrite cSelect to change direction, so the
					// select is copied back to pick the other state machine on the next timer
					// event.
					cPMConfigSelect = cStateSelect.cSelect;
					break;
				case 2:
					cHandlerState = update_halfbridge(cStateSelect);
					break;
				case 3:
					cHandlerState = update_fullbridgereverse(cStateSelect);
					cPMConfigSelect = cStateSelect.cSelect;
					break;
			}
		}
	}

	protected class Mode13_Handler extends Mode12_Handler
	{

		public Mode13_Handler()
		{
			super();
			// selects the output polarity used by init
			super.cMode = 13;
		}

	}

	protected class Mode14_Handler extends Mode12_Handler
	{

		public Mode14_Handler()
		{
			super();
			super.cMode = 14;
		}

	}

	protected class Mode15_Handler extends Mode12_Handler
	{

		public Mode15_Handler()
		{
			super();
			super.cMode = 15;
		}

	}

	//single output mode
	public int init_single()
	{
		//acquire initial ownership of the CCPX pin
		cPinCCPX.acquireOwnership(cPinCCPXName);
		//set the pin to its inactive state
		cPinCCPX.set(cPXAnotactive);
		setTimerUsageAndObservation();

		return 0;
	}

	public int update_single(StateSelect select)
	{
		// The state machine for single output mode
		// state 0: wait for the timer to match the period register
		// state 1: reset the timer, latch the duty cycle, drive the output active
		// state 2: wait for the duty cycle match, drive the output inactive

		switch (select.cState)
		{
			case 0:
				if (!comparePRXandTimerXMatch())
				{
					break;
				}
				select.cState = 1;
				break;
			case 1:
				select.cState = 2;
				// The timer is cleared without notify so this write does not call the observer
				// back into the state machine.
				cSfrTMRX.writeWithoutNotify(0);
				// CCPRxL is copied into CCPRxH only at the start of a period, so a duty-cycle
				// write takes effect from the next period.
				cSfrCCPRXH.writeWithoutNotify(cSfrCCPRXL.read());

				// A 10-bit duty of 0 keeps the output inactive for the whole period.
				if (getDutyCycle() != 0)
				{
					cPinCCPX.set(cPXAactive);
				}
				break;
			case 2:
				if (CCPRxHAndTMRcMatch())
				{
					select.cState = 0;
					cPinCCPX.set(cPXAnotactive);
				}
				break;
		}
		return select.cState;
	}

	//half bridge mode
	public int init_halfbridge()
	{
		//acquire initial ownership of the PXA pin
		cPinPXA.acquireOwnership(cPinPXAName);
		//acquire initial ownership of the PXB pin
		cPinPXB.acquireOwnership(cPinPXBName);
		//set PXA inactive
		cPinPXA.set(cPXAnotactive);
		//set PXB active
		cPinPXB.set(cPXBactive);
		setTimerUsageAndObservation();

		return 0;
	}

	public int update_halfbridge(StateSelect select)
	{
		// The state machine for half bridge mode
		// state 0: wait for the timer to match the period register
		// state 1: reset the timer, latch the duty cycle, drive PXA active and PXB inactive
		// state 2: wait for the duty cycle match, drive PXA inactive and PXB active

		switch (select.cState)
		{
			case 0:
				if (!comparePRXandTimerXMatch())
				{
					break;
				}
				select.cState = 1;
				break;
			case 1:
				select.cState = 2;
				cSfrTMRX.writeWithoutNotify(0);
				cSfrCCPRXH.writeWithoutNotify(cSfrCCPRXL.read());

				if (getDutyCycle() != 0)
				{
					cPinPXA.set(cPXAactive);
					cPinPXB.set(cPXBnotactive);
				}
				break;
			case 2:
				if (CCPRxHAndTMRcMatch())
				{
					select.cState = 0;
					cPinPXA.set(cPXAnotactive);
					cPinPXB.set(cPXBactive);
				}
				break;
		}
		return select.cState;
	}

	//Full Bridge Forward -- active state
	public int init_fullbridgeforward()
	{
		//acquire initial ownership of all bridge PWM outputs
		cPinPXA.acquireOwnership(cPinPXAName);
		cPinPXB.acquireOwnership(cPinPXBName);
		cPinPXC.acquireOwnership(cPinPXCName);
		cPinPXD.acquireOwnership(cPinPXDName);

		//Full Bridge Forward --active state
		cPinPXA.set(cPXAactive);
		cPinPXB.set(cPXBnotactive);
		cPinPXC.set(cPXCnotactive);
		cPinPXD.set(cPXDnotactive);
		setTimerUsageAndObservation();

		return 0;
	}

	public int update_fullbridgeforward(StateSelect select)
	{
		// The state machine for full bridge forward mode
		// state 0: wait for the timer to match the period register,
		//          a pending direction change switches to reverse
		// state 1: reset the timer, latch the duty cycle, drive PXD active
		// state 2: wait for the duty cycle match, drive PXD inactive

		switch (select.cState)
		{
			case 0:
				if (!comparePRXandTimerXMatch())
				{
					break;
				}
				select.cState = 1;
				// The direction is swapped only at a period boundary. The flag moves from 1 to 2
				// here, and the next step (state 1 of the new reverse handler) drives the new pin
				// pattern.
				if (cPWMDirectionChange == 1)
				{
					cPWMDirectionChange = 2;
					select.cSelect = 3;// switch to full bridge reverse
				}
				break;
			case 1:
				select.cState = 2;
				if (cPWMDirectionChange == 2)
				{
					cPWMDirectionChange = 0;
					cPinPXA.set(cPXAactive);
					cPinPXB.set(cPXBnotactive);
					cPinPXC.set(cPXCnotactive);
					cPinPXD.set(cPXDnotactive);
				}
				cSfrTMRX.writeWithoutNotify(0);
				cSfrCCPRXH.writeWithoutNotify(cSfrCCPRXL.readWithNotify());

				if (getDutyCycle() != 0)
				{
					cPinPXD.set(cPXDactive);
				}
				break;
			case 2:
				if (CCPRxHAndTMRcMatch())
				{
					select.cState = 0;
					cPinPXD.set(cPXDnotactive);
				}
				break;
		}
		return select.cState;
	}

	//Full Bridge Reverse -- active state
	public int init_fullbridgereverse()
	{
		//acquire initial ownership of all bridge PWM outputs
		cPinPXA.acquireOwnership(cPinPXAName);
		cPinPXB.acquireOwnership(cPinPXBName);
		cPinPXC.acquireOwnership(cPinPXCName);
		cPinPXD.acquireOwnership(cPinPXDName);

		//Full Bridge Reverse --active state
		cPinPXA.set(cPXAnotactive);
		cPinPXB.set(cPXBnotactive);
		cPinPXC.set(cPXCactive);
		cPinPXD.set(cPXDnotactive);
		setTimerUsageAndObservation();

		return 0;
	}

	public int update_fullbridgereverse(StateSelect select)
	{
		// The state machine for full bridge reverse mode
		// state 0: wait for the timer to match the period register,
		//          a pending direction change switches to forward
		// state 1: reset the timer, latch the duty cycle, drive PXB active
		// state 2: wait for the duty cycle match, drive PXB inactive

		switch (select.cState)
		{
			case 0:
				if (!comparePRXandTimerXMatch())
				{
					break;
				}
				select.cState = 1;
				if (cPWMDirectionChange == 1)
				{
					cPWMDirectionChange = 2;
					select.cSelect = 1;// switch to full bridge forward
				}
				break;
			case 1:
				select.cState = 2;
				if (cPWMDirectionChange == 2)
				{
					cPWMDirectionChange = 0;
					cPinPXA.set(cPXAnotactive);
					cPinPXB.set(cPXBnotactive);
					cPinPXC.set(cPXCactive);
					cPinPXD.set(cPXDnotactive);
				}
				cSfrTMRX.writeWithoutNotify(0);
				cSfrCCPRXH.writeWithoutNotify(cSfrCCPRXL.readWithNotify());

				if (getDutyCycle() != 0)
				{
					cPinPXB.set(cPXBactive);
				}
				break;
			case 2:
				if (CCPRxHAndTMRcMatch())
				{
					select.cState = 0;
					cPinPXB.set(cPXBnotactive);
				}
				break;
		}
		return select.cState;
	}

	protected void setTimerUsageAndObservation()
	{
		int tSel = cTimer.getPwmTimer(cConfiguration.cCCPNumber);
		cSfrTMRX = cDataStore.getProcessor().getSFRSet().getSFR("TMR" + tSel);
		cSfrTXCON = cDataStore.getProcessor().getSFRSet().getSFR("T" + tSel + "CON");
		cSfrPRX = cDataStore.getProcessor().getSFRSet().getSFR("PR" + tSel);
		if(cSfrTMRControl != null)
		{
			cTMRControlObserver = new TMRControlObserver();
			cSfrTMRControl.addObserver(cTMRControlObserver);
		}
		cTimerObserver = new TimerObserver();
		cSfrTMRX.addObserver(cTimerObserver);
	}

	protected long getDutyCycle()
	{
		// The 10-bit duty is CCPRxL shifted left by 2, plus CCPXCON bits 5-4. For example, CCPRxL
		// = 0x40 and bits 5-4 = 2 give 0x102.
		return ((cSfrCCPRXL.readWithNotify() << 2) | ((cSfrCCPXCON.readWithNotify() >> 4) & 0x3));
	}

	protected long getCCPRH10Bit()
	{
		return ((cSfrCCPRXH.readWithNotify() << 2) | ((cSfrCCPXCON.readWithNotify() >> 4) & 0x3));
	}

	protected boolean comparePRXandTimerXMatch()
	{
		if (cSfrPRX.readWithNotify() == cSfrTMRX.readWithNotify())
		{
			return true;
		}
		return false;
	}

	/**
	 * The timer's low two bits are taken from TxCON, which the shown match logic does not use.
	 */
	protected long getTMRX10Bit()
	{
		//base the PWM period on Timer X
		return ((cSfrTMRX.readWithNotify() << 2) | (cSfrTXCON.readWithNotify() & 0x3));
	}

	protected boolean CCPRxHAndTMRcMatch()
	{
		boolean match = false;
		// With no prescaler bits set, each timer step counts as a whole count, so only a latch of
		// 0 can match on the high byte.
		double prescale = 1.0f;

		double twoBitInternalLatch = (cSfrCCPXCON.read() >> 4) & 0x3;

		// T2CON bits 1-0 pick the prescaler; on a non-PIC18 device the value 3 means 1:64, and on
		// a PIC18 it means 1:16, the same as 2.
		if ((cSfrTXCON.read() & 0x3) == 0x3)
		{
			if (isPIC18)
			{
				prescale = 16.00f;
			}
			else
			{
				prescale = 64.00f;
			}
		}
		else if ((cSfrTXCON.read() & 0x3) == 0x2)
		{
			prescale = 16.00f;
		}
		else if ((cSfrTXCON.read() & 0x3) == 0x1)
		{
			prescale = 4.00f;
		}

		//on a high byte match, check whether the 2-bit latch matches the clock
		if (cSfrCCPRXH.read() == cSfrTMRX.read())
		{
			// Once TMRx equals CCPRxH, the two duty-cycle LSBs are matched by a fraction that
			// steps 1/prescale per timer event. With bits 5-4 = 2 the target is 0.5: with prescale
			// 4 it takes two steps (0.25, 0.5), and with prescale 1 the clock jumps 0 to 1 and
			// never equals it until TMRx moves past CCPRxH.
			if (twoBitInternalLatch / 4.00f == twoBitInternalClock)
			{
				match = true;
				//reset internal clock
				twoBitInternalClock = 0f;
			}
			//not ready yet, advance the internal clock
			else
			{
				twoBitInternalClock += (1.00f / prescale);
			}
		}
		else if (cSfrCCPRXH.read() < cSfrTMRX.read())
		{
			match = true;
			//reset internal clock
			twoBitInternalClock = 0f;
		}

		return match;
	}
}
