/*
 * Simulates one CCP module by owning a capture, a compare and one PWM sub-peripheral and routing
 * each change of its CCPXCON register to them. init must run first: it registers an SFR observer
 * on CCPXCON, parses the descriptor's comma-separated parameter pattern into a CCPConfiguration
 * shared by all sub-peripherals, then creates and configures each one. The observer, process and
 * observer-registration methods dereference those objects. On each register change the observer
 * classifies the low four mode bits as capture, compare or PWM, lets the previously active
 * sub-peripheral see the value when the class changes, then hands it to the new one.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.CCP;

import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

public class CCP_18_A extends PeripheralDefault {

	protected SimulatorDataStore cDataStore;
	protected SimulatorDataStore.PeriphDesc cPeriphDesc;
	
    protected CCPCONObserver cCCPCONObserver;
    /**
     * Re-entry guard: the observer clears it while handling an event and restores it in a finally
     * block, so any update arriving during that handling is ignored rather than processed
     * recursively.
     */
    protected boolean cCanAccessCCPCON;
    protected SFR cSfrCCPXCON; 
	
	public CCPConfiguration cConfiguration;
	
	public int  cCapSelect;
	public int  cCmpSelect;
	/**
	 * A value from 1 to 6 picks CCPPWMEnhanced1 to 6, and any other value, including the
	 * constructor's 0, picks CCPPWMStandard. Only the chosen PWM field is created; the other six
	 * stay null.
	 */
	public int  cPwmSelect;
		
	public CCPCaptureStandard cCapture;
	public CCPCompareStandard cCompare;
	
	public CCPPWMStandard cPWMS;
	public CCPPWMEnhanced1 cPWME1;
	public CCPPWMEnhanced2 cPWME2;
	public CCPPWMEnhanced3 cPWME3;
	public CCPPWMEnhanced4 cPWME4;
	public CCPPWMEnhanced5 cPWME5;
	public CCPPWMEnhanced6 cPWME6;
	
	/**
	 * Holds the CCP_SUBPER_* value of the last classified mode, or the raw mode when no range
	 * matched. It starts at 0, which the dispatch treats like PWM.
	 */
	public int cLastSubperipheralInuse = 0;
	
	public CCP_18_A(String name) {
		super(name);

		cCapSelect = 0; 
		cCmpSelect = 0;
		cPwmSelect = 0;
		
	}
	
	/**
	 * One detector is registered on all three sub-peripherals, so this works only after init has
	 * created them.
	 */
	@Override
	public void addObserver(Peripheral.PeripheralObserver detector) {
		addCapObserver(detector);
		addCmpObserver(detector);
		addPwmObserver(detector);
	}

	@Override
	public void removeObserver(Peripheral.PeripheralObserver detector) {
		removeCapObserver(detector);
		removeCmpObserver(detector);
		removePwmObserver(detector);
	}


    	@Override
	public void init(SimulatorDataStore dStore, SimulatorDataStore.PeriphDesc pDesc) {
		super.init(dStore, pDesc); 
	
		cDataStore = dStore;
		cPeriphDesc = pDesc;
                        
        cSfrCCPXCON = getSFR("CCPXCON");
        cCCPCONObserver = new CCPCONObserver();
        cSfrCCPXCON.addObserver(cCCPCONObserver); 
        cCanAccessCCPCON = true;
		
		// The split result replaces the 12-element array. Fields 1 to 10 are read, so the pattern
		// needs at least 11 comma-separated entries or an ArrayIndexOutOfBoundsException is
		// thrown, and field 0 is not read here.
		String pStr[] = new String[12];
		pStr = pDesc.getParam(0).getPattern().split(",");
		
		/************************************************************************
		 * 1 - prescaler
		 * 2 - capture handling
		 * 3 - capture timer scheme
		 * 4 - compare handling
		 * 5 - compare timer scheme
		 * 6 - special event
		 * 7 - PWM timer scheme
		 * 8 - PWM handling, also mode 12
		 * 9 - extended modes 13, 14 and 15
		 * 10 - exclusions
		 * *********************************************************************/
		
		cCapSelect = CCPConfiguration.getHandlingFromValue(pStr[2]);
		cCmpSelect = CCPConfiguration.getHandlingFromValue(pStr[4]);
		cPwmSelect = CCPConfiguration.getHandlingFromValue(pStr[8]);
		
		// The configuration must exist before the sub-peripherals, because each one's configure
		// call receives it.
		cConfiguration = new CCPConfiguration(dStore, pDesc, 
                                              Integer.parseInt(pStr[1]), // prescaler
                                              CCPTimerScheme.getCapTimerSchemeFromValue(pStr[3]),
                                              CCPTimerScheme.getCmpTimerSchemeFromValue(pStr[5]),
                                              CCPTimerScheme.getPwmTimerSchemeFromValue(pStr[7]),
                                              CCPConfiguration.getSpecialEventFromValue(pStr[6]),
                                              CCPConfiguration.getMode12FromValue(pStr[8]),
                                              CCPConfiguration.getMode13FromValue(pStr[9]),
                                              CCPConfiguration.getMode14FromValue(pStr[9]),
                                              CCPConfiguration.getMode15FromValue(pStr[9]),
                                              CCPConfiguration.getExclusionsFromValue(pStr[10]));
		
		// Each sub-peripheral is built by init followed by configure. All must exist before any
		// observer registration or CCPXCON dispatch runs.
		initializeCap();
		initializeCmp();
		initializePwm();
		
	}
    
    @Override
    public void deInit() {
        super.deInit();
        // The null check lets deInit run even when init never reached getSFR.
        if (cSfrCCPXCON != null) {
            cSfrCCPXCON.removeObserver(cCCPCONObserver);
        }
    }
    
    // -------------------------------------------------------
    // ---- Controlling CCPCON notification
    // -------------------------------------------------------

    protected class CCPCONObserver implements SFR.SFRObserver {

        @Override
        public void update(SFR generator, SFREvent event, SFREventSource source) {
            if (cCanAccessCCPCON) {
                try {
                    // The flag is cleared before any work and restored in finally, so an exception
                    // from a sub-peripheral still re-enables later updates.
                    cCanAccessCCPCON = false;
                    switch (event) {
                        case SFR_CHANGED: {
                            int ccpcon = (int) cSfrCCPXCON.readWithNotify();
                            int per = (ccpcon & CCPUtilities.CCP_MODE_MASK);
                            
                            // Classification examples: 0x3B masks to 0x0B, a compare mode, giving
                            // 2. 0x05 gives capture (1), 0x0E gives PWM (4), and 0x00 matches no
                            // range and stays 0.
                            if (per == CCPUtilities.CCP_MODE_COMPARE_TOGGLE_ON_MATCH
                                    || (per >= CCPUtilities.CCP_MODE_COMPARE_SET_ON_MATCH && per <= CCPUtilities.CCP_MODE_COMPARE_TRIGGER_SPECIAL_EVENT))
                                per = CCPUtilities.CCP_SUBPER_COMPARE;
                                else if (per >= CCPUtilities.CCP_MODE_CAPTURE_FALLING_EDGE && per <= CCPUtilities.CCP_MODE_CAPTURE_16TH_RISING_EDGE)
                                    per = CCPUtilities.CCP_SUBPER_CAPTURE;
                                else if (per >= CCPUtilities.CCP_MODE_PWM_CHIGH_DHIGH && per <= CCPUtilities.CCP_MODE_PWM_CLOW_DLOW)
                                    per = CCPUtilities.CCP_SUBPER_PWM;
                                   
                            // let the previously active subperipheral see the new mode first
                            if (per != cLastSubperipheralInuse) {
                                // For example, going from capture (0x05) to PWM (0x0C), capture's
                                // processCCPCON receives 0x0C, then PWM receives it below. A last
                                // value other than capture or compare, including the initial 0,
                                // falls to the PWM branch.
                                if (cLastSubperipheralInuse == CCPUtilities.CCP_SUBPER_CAPTURE)
                                    processCapCCPCON(ccpcon);
                                else if (cLastSubperipheralInuse == CCPUtilities.CCP_SUBPER_COMPARE)
                                    processCmpCCPCON(ccpcon);
                                else processPwmCCPCON(ccpcon);
                            }
                            
                            // When the class is unchanged, e.g. 0x04 to 0x05, the step above is
                            // skipped and the value reaches the current sub-peripheral once.
                            cLastSubperipheralInuse = per;
                            
                            // Unmatched modes such as off (0) reach the PWM handler through the
                            // else branch.
                            if (cLastSubperipheralInuse == CCPUtilities.CCP_SUBPER_CAPTURE)
                                processCapCCPCON(ccpcon);
                            else if (cLastSubperipheralInuse == CCPUtilities.CCP_SUBPER_COMPARE)
                                processCmpCCPCON(ccpcon);
                            else processPwmCCPCON(ccpcon);

                            break;
                        }
                        // Other event kinds are ignored.
                        default:
                            
                            break;
                    }
                } finally {
                    cCanAccessCCPCON = true;
                }
            }
        }
    }
	
	/**
	 * Each sub-peripheral is given this peripheral's name, data store and descriptor, then the
	 * shared configuration.
	 */
	protected void initializeCap()
	{
		cCapture = new CCPCaptureStandard(name);
		cCapture.init(cDataStore, cPeriphDesc);
		cCapture.configure(cConfiguration); 
	}
	
	protected void processCapCCPCON(int ccpcon)
	{
		cCapture.processCCPCON(ccpcon); 
	}
	
	protected void addCapObserver(Peripheral.PeripheralObserver detector)
	{
		cCapture.addObserver(detector);
	}
	
	protected void removeCapObserver(Peripheral.PeripheralObserver detector)
	{
		cCapture.removeObserver(detector);
	}
	
	protected void initializeCmp()
	{
		cCompare = new CCPCompareStandard(name);
		cCompare.init(cDataStore, cPeriphDesc);
		cCompare.configure(cConfiguration); 
	}
	
	protected void processCmpCCPCON(int ccpcon)
	{
		cCompare.processCCPCON(ccpcon); 
	}
	
	protected void addCmpObserver(Peripheral.PeripheralObserver detector)
	{
		cCompare.addObserver(detector);
	}
	
	protected void removeCmpObserver(Peripheral.PeripheralObserver detector)
	{
		cCompare.removeObserver(detector);
	}
	
	protected void initializePwm()
	{
		// The branch taken here must match the one in the process, add and remove methods, which
		// dereference the same field without a null check.
		switch (cPwmSelect)
		{
			case 1:
				cPWME1 = new CCPPWMEnhanced1(name);
				cPWME1.init(cDataStore, cPeriphDesc);
				cPWME1.configure(cConfiguration); 
				break;
			case 2:
				cPWME2 = new CCPPWMEnhanced2(name);
				cPWME2.init(cDataStore, cPeriphDesc);
				cPWME2.configure(cConfiguration); 
				break;
			case 3:
				cPWME3 = new CCPPWMEnhanced3(name);
				cPWME3.init(cDataStore, cPeriphDesc);
				cPWME3.configure(cConfiguration); 
				break;
			case 4:
				cPWME4 = new CCPPWMEnhanced4(name);
				cPWME4.init(cDataStore, cPeriphDesc);
				cPWME4.configure(cConfiguration); 
				break;
			case 5:
				cPWME5 = new CCPPWMEnhanced5(name);
				cPWME5.init(cDataStore, cPeriphDesc);
				cPWME5.configure(cConfiguration); 
				break;
			case 6:
				cPWME6 = new CCPPWMEnhanced6(name);
				cPWME6.init(cDataStore, cPeriphDesc);
				cPWME6.configure(cConfiguration); 
				break;
			default:
				cPWMS = new CCPPWMStandard(name);
				cPWMS.init(cDataStore, cPeriphDesc);
				cPWMS.configure(cConfiguration); 
				break;
		}
	}
	
	protected void processPwmCCPCON(int ccpcon)
	{
		// Reads cPwmSelect on each call, so if it were changed after init the matching field could
		// be null and this call would throw.
		switch (cPwmSelect)
		{
			case 1:
				cPWME1.processCCPCON(ccpcon); 
				break;
			case 2:
				cPWME2.processCCPCON(ccpcon); 
				break;
			case 3:
				cPWME3.processCCPCON(ccpcon); 
				break;
			case 4:
				cPWME4.processCCPCON(ccpcon); 
				break;
			case 5:
				cPWME5.processCCPCON(ccpcon); 
				break;
			case 6:
				cPWME6.processCCPCON(ccpcon); 
				break;
			default:
				cPWMS.processCCPCON(ccpcon); 
				break;
		}
	}
	
	protected void addPwmObserver(Peripheral.PeripheralObserver detector)
	{
		// Registers the detector only on the PWM variant that initializePwm created.
		switch (cPwmSelect)
		{
			case 1:
				cPWME1.addObserver(detector);
				break;
			case 2:
				cPWME2.addObserver(detector);
				break;
			case 3:
				cPWME3.addObserver(detector);
				break;
			case 4:
				cPWME4.addObserver(detector);
				break;
			case 5:
				cPWME5.addObserver(detector);
				break;
			case 6:
				cPWME6.addObserver(detector);
				break;
			default:
				cPWMS.addObserver(detector);
				break;
		}
	}
	
	protected void removePwmObserver(Peripheral.PeripheralObserver detector)
	{
		switch (cPwmSelect)
		{
			case 1:
				cPWME1.removeObserver(detector);
				break;
			case 2:
				cPWME2.removeObserver(detector);
				break;
			case 3:
				cPWME3.removeObserver(detector);
				break;
			case 4:
				cPWME4.removeObserver(detector);
				break;
			case 5:
				cPWME5.removeObserver(detector);
				break;
			case 6:
				cPWME6.removeObserver(detector);
				break;
			default:
				cPWMS.removeObserver(detector);
				break;
		}
	}
	
}
