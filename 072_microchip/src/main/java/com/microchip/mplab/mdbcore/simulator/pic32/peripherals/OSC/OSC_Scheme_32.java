package com.microchip.mplab.mdbcore.simulator.pic32.peripherals.OSC;

import com.microchip.mplab.mdbcore.simulator.Config;
import com.microchip.mplab.mdbcore.simulator.Config.ConfigObserver;
import com.microchip.mplab.mdbcore.simulator.Config.ConfigObserver.ConfigEvent;
import com.microchip.mplab.mdbcore.simulator.Peripheral;
import com.microchip.mplab.mdbcore.simulator.Peripheral.PeripheralObserver;
import com.microchip.mplab.mdbcore.simulator.Peripheral.PeripheralObserver.PeripheralEvent;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.Pin.IOState;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver.SFREvent;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver.SFREventSource;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.OSC.OSCHandlerInterface;
import com.microchip.mplab.mdbcore.simulator.pic16.peripherals.OSC.OSCUtilities;
import com.microchip.mplab.mdbcore.simulator.pic32.peripherals.SYSKEYLock;

/**
 * Simulates the PIC32 OSCCON register, keeping its fields in step with the oscillator fuses, the
 * system lock and clock switch requests.
 */
public class OSC_Scheme_32 extends PeripheralDefault implements OSCHandlerInterface {
	public static final long OSC32_CONFIG_FNOSC_FRC							= 0x0;
	public static final long OSC32_CONFIG_FNOSC_FRCDIVPLL					= 0x1;	// configuration for parts with a PLL
	public static final long OSC32_CONFIG_FNOSC_PRIMOSC_XT_HS_EC			= 0x2;
	public static final long OSC32_CONFIG_FNOSC_PRIMOSC_XTPLL_HSPLL_ECPLL	= 0x3;	// configuration for parts with a PLL
	public static final long OSC32_CONFIG_FNOSC_SECONDARY_OSC				= 0x4;
	public static final long OSC32_CONFIG_FNOSC_LPRC						= 0x5;
	public static final long OSC32_CONFIG_FNOSC_FRCDIV16					= 0x6;
	public static final long OSC32_CONFIG_FNOSC_FRCDIVN						= 0x7;
	public static final long OSC32_CONFIG_SECONDARY_OSC_ENABLED				= 0x1;
	public static final long OSC32_CONFIG_POSCMOD_EC						= 0x0;
	public static final long OSC32_CONFIG_POSCMOD_XT						= 0x1;
	public static final long OSC32_CONFIG_POSCMOD_HS						= 0x2;
	public static final long OSC32_CONFIG_POSCMOD_DISABLED					= 0x3;
	public static final long OSC32_CONFIG_OSCIOFNC_OUTPUT					= 0x1;
	public static final long OSC32_CONFIG_FCKSM_SEN_FSCMEN					= 0x0;
	public static final long OSC32_CONFIG_FCKSM_SEN_FSCMDIS					= 0x1;
	public static final long OSC32_CONFIG_FCKSM_SDIS_FSCMDIS				= 0x2;
	public static final long OSC32_CONFIG_FPBDIV_DIV_BY_8					= 0x3;
	public static final long OSC32_CONFIG_FPLLODIV_DIV_BY_256				= 0x7;
	public static final long OSC32_CONFIG_FPLLMUL_MUL_BY_24					= 0x7;
	public static final long OSC32_OSCCON_OSWEN								= 0x1;					///< Oscillator Switch Enable
	public static final long OSC32_OSCCON_SECONDARY_OSC_ENABLED				= 0x2;					///< Secondary Oscillator Enable
	public static final long OSC32_OSCCON_USB_FRC_CLOCK_ENABLED				= 0x4;					///< USB FRC Clock Enable
	public static final long OSC32_OSCCON_CF_FAILDETECTED					= 0x8;					///< Clock Fail Detect
	public static final long OSC32_OSCCON_PLL_LOCKED						= 0x20;					///< PLL Lock Status
	public static final long OSC32_OSCCON_USB_PLL_LOCKED					= 0x40;					///< USB PLL Lock Status
	public static final long OSC32_OSCCON_CLKSWITCH_DISABLED				= 0x80;					///< Clock Switching Disable
	public static final long OSC32_OSCCON_NEWOSC							= (7 << 8);				///< New Oscillator Select
	public static final long OSC32_OSCCON_NEWOSC_FRC						= (0x0 << 8);			///< New Oscillator Select
	public static final long OSC32_OSCCON_NEWOSC_FRCDIVPLL					= (0x1 << 8);			///< New Oscillator Select
	public static final long OSC32_OSCCON_NEWOSC_PRIMOSC_XT_HS_EC			= (0x2 << 8);			///< New Oscillator Select
	public static final long OSC32_OSCCON_NEWOSC_PRIMOSC_XTPLL_HSPLL_ECPLL	= (0x3 << 8);			///< New Oscillator Select
	public static final long OSC32_OSCCON_NEWOSC_SECONDARY_OSC				= (0x4 << 8);			///< New Oscillator Select
	public static final long OSC32_OSCCON_NEWOSC_LPRC						= (0x5 << 8);			///< New Oscillator Select
	public static final long OSC32_OSCCON_NEWOSC_FRCDIV16					= (0x6 << 8);			///< New Oscillator Select
	public static final long OSC32_OSCCON_NEWOSC_FRCDIVN					= (0x7 << 8); 			///< New Oscillator Select
	public static final long OSC32_OSCCON_CUROSC							= (7 << 12);			///< Current Oscillator
	public static final long OSC32_OSCCON_CUROSC_FRC						= (0x0 << 12);			///< Current Oscillator
	public static final long OSC32_OSCCON_CUROSC_FRCDIVPLL					= (0x1 << 12);			///< Current Oscillator
	public static final long OSC32_OSCCON_CUROSC_PRIMOSC_XT_HS_EC			= (0x2 << 12);			///< Current Oscillator
	public static final long OSC32_OSCCON_CUROSC_PRIMOSC_XTPLL_HSPLL_ECPLL	= (0x3 << 12);			///< Current Oscillator
	public static final long OSC32_OSCCON_CUROSC_SECONDARY_OSC				= (0x4 << 12);			///< Current Oscillator
	public static final long OSC32_OSCCON_CUROSC_LPRC						= (0x5 << 12);			///< Current Oscillator
	public static final long OSC32_OSCCON_CUROSC_FRCDIV16					= (0x6 << 12);			///< Current Oscillator
	public static final long OSC32_OSCCON_CUROSC_FRCDIVN					= (0x7 << 12); 			///< Current Oscillator
	public static final long OSC32_OSCCON_PLLMULT							= (0x7 << 16);			///< PLL Multiplier
	public static final long OSC32_OSCCON_PLLMULT_X15						= (0x0L << 16);			///< PLL Multiplier
	public static final long OSC32_OSCCON_PLLMULT_X16						= (0x1L << 16);			///< PLL Multiplier
	public static final long OSC32_OSCCON_PLLMULT_X17						= (0x2L << 16);			///< PLL Multiplier
	public static final long OSC32_OSCCON_PLLMULT_X18						= (0x3L << 16);			///< PLL Multiplier
	public static final long OSC32_OSCCON_PLLMULT_X19						= (0x4L << 16);			///< PLL Multiplier
	public static final long OSC32_OSCCON_PLLMULT_X20						= (0x5L << 16);			///< PLL Multiplier
	public static final long OSC32_OSCCON_PLLMULT_X21						= (0x6L << 16);			///< PLL Multiplier
	public static final long OSC32_OSCCON_PLLMULT_X24						= (0x7L << 16);			///< PLL Multiplier
	public static final long OSC32_OSCCON_PBDIV								= (3L << 19);			///< Peripheral Bus CLK Divisor
	public static final long OSC32_OSCCON_PBDIV_D1							= (0L << 19);			///< Peripheral Bus CLK Divisor
	public static final long OSC32_OSCCON_PBDIV_D2							= (1L << 19);			///< Peripheral Bus CLK Divisor
	public static final long OSC32_OSCCON_PBDIV_D4							= (2L << 19);			///< Peripheral Bus CLK Divisor
	public static final long OSC32_OSCCON_PBDIV_D8							= (3L << 19);			///< Peripheral Bus CLK Divisor
	public static final long OSC32_OSCCON_PBCLK_DIV_READY					= (1L << 21);			///< Peripheral Clock Divisor Ready
	public static final long OSC32_OSCCON_SECONDARY_OSC_READY				= (1L << 22);			///< Secondary Oscillator Ready
	public static final long OSC32_OSCCON_PLLODIV							= (7L << 27);			///< PLL Output Divide
	public static final long OSC32_OSCCON_PLLODIV_D1						= (0L << 27);			///< PLL Output Divide
	public static final long OSC32_OSCCON_PLLODIV_D2						= (1L << 27);			///< PLL Output Divide
	public static final long OSC32_OSCCON_PLLODIV_D4						= (2L << 27);			///< PLL Output Divide
	public static final long OSC32_OSCCON_PLLODIV_D8						= (3L << 27);			///< PLL Output Divide
	public static final long OSC32_OSCCON_PLLODIV_D16						= (4L << 27);			///< PLL Output Divide
	public static final long OSC32_OSCCON_PLLODIV_D32						= (5L << 27);			///< PLL Output Divide
	public static final long OSC32_OSCCON_PLLODIV_D64						= (6L << 27); 			///< PLL Output Divide
	public static final long OSC32_OSCCON_PLLODIV_D256						= (7L << 27);			///< PLL Output Divide
	public OSC_Scheme_32(String localName) {
		super(localName);
	}

	public void init(SimulatorDataStore dataStore, SimulatorDataStore.PeriphDesc periphDesc) {
		super.init(dataStore, periphDesc);
		
		cDataStore = dataStore;
		cPeriphDesc = periphDesc;
	}
	
	public void configure(String detail) {
		cOSCCONUnlocked = true;
		cLastOSCCONValue = 0;
		cOSCUtilities = new OSCUtilities(cDataStore, cPeriphDesc);
		
		cDetailSelect = detail.substring(0);

		// after we set up the oscillator sfr and config information to suit the safest power up conditions, then
		// we will read the appropriate config fuses and update the sfr states based on that information
		
		// check whether this is one of the 3xx or 4xx devices
		String partName = cDataStore.getDeviceName().substring(0);
		partName = partName.toUpperCase();
		
		// these devices have a FCLKOUT bit which is set initially and disables output of the slow clk
		// newer devices have a FCKSW bit which is cleared initially and enables output of the slow clk
		c3xxOr4xxPart = partName.contains("32MX32") || partName.contains("32MX34") || partName.contains("32MX36") || partName.contains("32MX42") || partName.contains("32MX44") || partName.contains("32MX46");

		// power-up defaults for the oscillator states
		cCfgState_InitialOscillatorSelect = OSC32_CONFIG_FNOSC_FRCDIVN; 	// 0
		cCfgState_SecondaryOscEnabled = true; 								// 1
		cCfgState_PrimaryOscillatorMode = OSC32_CONFIG_POSCMOD_DISABLED;	// 2
		cCfgState_ClkOutEnabled = true; 									// 3
		cCfgState_ClockSwitchAndFailSafeMonitor = OSC32_CONFIG_FCKSM_SDIS_FSCMDIS;	// 4
		cCfgState_EnableUSBPLL = false; 									// 5
		cCfgState_PeripheralBusClkDiv = OSC32_CONFIG_FPBDIV_DIV_BY_8;		// 6
		cCfgState_PLLOutputDiv = OSC32_CONFIG_FPLLODIV_DIV_BY_256;			// 7
		cCfgState_PLLMul = OSC32_CONFIG_FPLLMUL_MUL_BY_24;					// 8
		
		cSfrState_OscillatorSwitchInProcess = false;
		cSfrState_SecondaryOscillatorEnabled = cCfgState_SecondaryOscEnabled;
		cSfrState_USBFRCSourceEnabled = false;
		cSfrState_ClockSwitchingEnabled = false; 							// will init properly when cfg is read
		cSfrState_NewOscillatorSelection = OSC32_OSCCON_NEWOSC_FRCDIVN;		// 0x700
		cSfrState_CurrentOscillatorSelection = OSC32_OSCCON_CUROSC_FRCDIVN;	// 0x7000
		
		cSfrObserver_OSCCON = new SfrObserver_OSCCON();
		cCanAccessSfr_OSCCON = true;
		cSfr_OSCCON = getSFR("OSCCON");
		cSfr_OSCCON.addObserver(cSfrObserver_OSCCON);

		// PBDIVRDY is present only if the device description defines that field
		try {
			cOSCUtilities.getSFRFieldBitNumberFromKeys("OSCCON", "PBDIVRDY");
			cPresent_PBDIVRDY = true;
		} catch (Exception e) {
			cPresent_PBDIVRDY = false;
		}
		
		cPin_CLKIN_OSC1 = getPin("CLKIN");		
		cPinName_CLKIN_OSC1 = getRealPinNameFromKeyValue("CLKIN");
		cPinAcquired_CLKIN_OSC1 = false;
		
		cPin_CLKOUT_OSC2 = getPin("CLKOUT");		
		cPinName_CLKOUT_OSC2 = getRealPinNameFromKeyValue("CLKOUT");
		cPinAcquired_CLKOUT_OSC2 = false;

		// Secondary and reference clock pins are optional; when the lookup throws, name and pin
		// are both left null.
		try {
			cPinName_SOSCI = "SOSCI";
			cPin_SOSCI = cDataStore.getProcessor().getPinSet().getPin(dataStore.getPinNameMatchingPattern(cPinName_SOSCI));
		} catch (Exception e) {
			cPinName_SOSCI = null;
			cPin_SOSCI = null;
		}
		cPinAcquired_SOSCI = false;

		try {
			cPinName_SOSCO = "SOSCO";
			cPin_SOSCO = cDataStore.getProcessor().getPinSet().getPin(dataStore.getPinNameMatchingPattern(cPinName_SOSCO));
		} catch (Exception e) {
			cPinName_SOSCO = null;
			cPin_SOSCO = null;
		}
		cPinAcquired_SOSCO = false;

		try {
			cPinName_REFCLKI = "REFCLKI";
			cPin_REFCLKI = cDataStore.getProcessor().getPinSet().getPin(dataStore.getPinNameMatchingPattern(cPinName_REFCLKI));
		} catch (Exception e) {
			cPinName_REFCLKI = null;
			cPin_REFCLKI = null;
		}
		cPinAcquired_REFCLKI = false;

		try {
			cPinName_REFCLKO = "REFCLKO";
			cPin_REFCLKO = cDataStore.getProcessor().getPinSet().getPin(dataStore.getPinNameMatchingPattern(cPinName_REFCLKO));
		} catch (Exception e) {
			cPinName_REFCLKO = null;
			cPin_REFCLKO = null;
		}
		cPinAcquired_REFCLKO = false;
		
		// Create the individual fuse observers and then update them with the current values
		cConfigObserver_FNOSC = new ConfigObserver_FNOSC();
		cCfg_FNOSC = getConfig("CONFIG_FNOSC");
		if (cCfg_FNOSC != null) {
			// The flag must be true before the first update call, or that call would be skipped by
			// the observer's own guard.
			cCanAccessCfg_FNOSC = true; // this had to be set true before adding observer
			cCfg_FNOSC.addObserver(cConfigObserver_FNOSC);
			// Pushes the current fuse value into OSCCON straight away instead of waiting for a
			// later change event.
			cConfigObserver_FNOSC.update(ConfigEvent.CONFIG_CHANGED);
		}
		else
			cCanAccessCfg_FNOSC = false;

		cConfigObserver_SOSCEN = new ConfigObserver_SOSCEN();
		cCfg_SOSCEN = getConfig("CONFIG_SOSCEN");
		if (cCfg_SOSCEN != null) {
			cCanAccessCfg_SOSCEN = true; // this had to be set true before adding observer
			cCfg_SOSCEN.addObserver(cConfigObserver_SOSCEN);
			cConfigObserver_SOSCEN.update(ConfigEvent.CONFIG_CHANGED);
		}
		else
			cCanAccessCfg_SOSCEN = false;

		cConfigObserver_POSCMOD = new ConfigObserver_POSCMOD();
		cCfg_POSCMOD = getConfig("CONFIG_POSCMOD");
		if (cCfg_POSCMOD != null) {
			cCanAccessCfg_POSCMOD = true; // this had to be set true before adding observer
			cCfg_POSCMOD.addObserver(cConfigObserver_POSCMOD);
			cConfigObserver_POSCMOD.update(ConfigEvent.CONFIG_CHANGED);
		}
		else
			cCanAccessCfg_POSCMOD = false;
		
		cConfigObserver_OSCIOFNC = new ConfigObserver_OSCIOFNC();
		cCfg_OSCIOFNC = getConfig("CONFIG_OSCIOFNC");
		if (cCfg_OSCIOFNC != null) {
			cCanAccessCfg_OSCIOFNC = true; // this had to be set true before adding observer
			cCfg_OSCIOFNC.addObserver(cConfigObserver_OSCIOFNC);
			cConfigObserver_OSCIOFNC.update(ConfigEvent.CONFIG_CHANGED);
		}
		else
			cCanAccessCfg_OSCIOFNC = false;
		
		cConfigObserver_FCKSM = new ConfigObserver_FCKSM();
		cCfg_FCKSM = getConfig("CONFIG_FCKSM");
		if (cCfg_FCKSM != null) {
			cCanAccessCfg_FCKSM = true; // this had to be set true before adding observer
			cCfg_FCKSM.addObserver(cConfigObserver_FCKSM);
			cConfigObserver_FCKSM.update(ConfigEvent.CONFIG_CHANGED);
		}
		else
			cCanAccessCfg_FCKSM = false;

		cConfigObserver_USBPLLEN = new ConfigObserver_USBPLLEN();
		cCfg_USBPLLEN = getConfig("CONFIG_USBPLLEN");
		if (cCfg_USBPLLEN != null) {
			cCanAccessCfg_USBPLLEN = true; // this had to be set true before adding observer
			cCfg_USBPLLEN.addObserver(cConfigObserver_USBPLLEN);
			cConfigObserver_USBPLLEN.update(ConfigEvent.CONFIG_CHANGED);
		}
		else
			cCanAccessCfg_USBPLLEN = false;

		cConfigObserver_FPBDIV = new ConfigObserver_FPBDIV();
		cCfg_FPBDIV = getConfig("CONFIG_FPBDIV");
		if (cCfg_FPBDIV != null) {
			cCanAccessCfg_FPBDIV = true; // this had to be set true before adding observer
			cCfg_FPBDIV.addObserver(cConfigObserver_FPBDIV);
			cConfigObserver_FPBDIV.update(ConfigEvent.CONFIG_CHANGED);
		}
		else
			cCanAccessCfg_FPBDIV = false;
		
		cConfigObserver_FPLLODIV = new ConfigObserver_FPLLODIV();
		cCfg_FPLLODIV = getConfig("CONFIG_FPLLODIV");
		if (cCfg_FPLLODIV != null) {
			cCanAccessCfg_FPLLODIV = true; // this had to be set true before adding observer
			cCfg_FPLLODIV.addObserver(cConfigObserver_FPLLODIV);
			cConfigObserver_FPLLODIV.update(ConfigEvent.CONFIG_CHANGED);
		}
		else
			cCanAccessCfg_FPLLODIV = false;
		
		cConfigObserver_FPLLMUL = new ConfigObserver_FPLLMUL();
		cCfg_FPLLMUL = getConfig("CONFIG_FPLLMUL");
		if (cCfg_FPLLMUL != null) {
			cCanAccessCfg_FPLLMUL = true; // this had to be set true before adding observer
			cCfg_FPLLMUL.addObserver(cConfigObserver_FPLLMUL);
			cConfigObserver_FPLLMUL.update(ConfigEvent.CONFIG_CHANGED);
		}
		else
			cCanAccessCfg_FPLLMUL = false;
		
		// remember OSCCON so that writes while it is locked can be undone
		cLastOSCCONValue = cSfr_OSCCON.read();

		// OSCCON starts out locked
		cOSCCONUnlocked = false;
		
		// setup when the SYSKEYLOCK peripheral is available for this device
		cPeriph_SYSKEYLock = null;
		cPeriphObserver_SYSKEYLock = null;
		// SYSKEYLOCK events switch cOSCCONUnlocked; until the first event OSCCON stays locked.
		cPeriph_SYSKEYLock = cDataStore.getProcessor().getPeripheralSet().getPeripheral("SYSKEYLOCK");
		if (cPeriph_SYSKEYLock != null) {
			cPeriphObserver_SYSKEYLock = new PeriphObserver_SYSKEYLock();
			cPeriph_SYSKEYLock.addObserver(cPeriphObserver_SYSKEYLock);
		}
		else {
			cOSCCONUnlocked = true;	// without the SYSKEYLOCK peripheral OSCCON is always writable
		}
	}
	
	protected class ConfigObserver_FNOSC implements ConfigObserver {
		public void update(ConfigEvent configEvent) {
			if (cCanAccessCfg_FNOSC) {
				try {
					// Cleared while handling so a config change raised by this update is ignored
					// instead of recursing; restored in finally.
					cCanAccessCfg_FNOSC = false;

					switch (configEvent) {
						case CONFIG_CHANGED:
							// a PIC32 + 'setting' has changed
							// this handler is not aware of the read/write status of the sfrs so each
							// sub-routine in here is responsible for the proper execution
							long configValue = cCfg_FNOSC.get();

							updateOscillator(1, configValue);	// FNOSC

							break;
						default:
							break;
					}
				} finally {
					cCanAccessCfg_FNOSC = true;
				}
			}
		}
	}
	
	protected class ConfigObserver_SOSCEN implements ConfigObserver {
		public void update(ConfigEvent configEvent) {
			if (cCanAccessCfg_SOSCEN) {
				try {
					cCanAccessCfg_SOSCEN = false;
					switch (configEvent) {
						case CONFIG_CHANGED:
							// a PIC32 + 'setting' has changed
							// this handler is not aware of the read/write status of the sfrs so each
							// sub-routine in here is responsible for the proper execution
							long configValue = cCfg_SOSCEN.get();
							updateOscillator(12, configValue);	// SOSCEN
							break;
						default:
							break;
					}
				} finally {
					cCanAccessCfg_SOSCEN = true;
				}
			}
		}
	}
	
	protected class ConfigObserver_POSCMOD implements ConfigObserver {
		public void update(ConfigEvent configEvent) {
			if (cCanAccessCfg_POSCMOD) {
				try {
					cCanAccessCfg_POSCMOD = false;

					switch (configEvent) {
						case CONFIG_CHANGED:
							// a PIC32 + 'setting' has changed
							// this handler is not aware of the read/write status of the sfrs so each
							// sub-routine in here is responsible for the proper execution
							long configValue = cCfg_POSCMOD.get();

							updateOscillator(6, configValue);	// POSCMOD

							break;
						default:
							break;
					}
				} finally {
					cCanAccessCfg_POSCMOD = true;
				}
			}
		}
	} 

	protected class ConfigObserver_OSCIOFNC implements ConfigObserver {
		public void update(ConfigEvent configEvent) {
			if (cCanAccessCfg_OSCIOFNC) {
				try {
					cCanAccessCfg_OSCIOFNC = false;
					switch (configEvent) {
						case CONFIG_CHANGED:
							// a PIC32 + 'setting' has changed
							// this handler is not aware of the read/write status of the sfrs so each
							// sub-routine in here is responsible for the proper execution
							long configValue = cCfg_OSCIOFNC.get();

							updateOscillator(7, configValue);	// OSCIOFNC

							break;
						default:
							break;
					}
				} finally {
					cCanAccessCfg_OSCIOFNC = true;
				}
			}
		}
	}
	
	protected class ConfigObserver_FCKSM implements ConfigObserver {
		public void update(ConfigEvent configEvent) {
			if (cCanAccessCfg_FCKSM) {
				try {
					cCanAccessCfg_FCKSM = false;

					switch (configEvent) {
						case CONFIG_CHANGED:
							// a PIC32 + 'setting' has changed
							// this handler is not aware of the read/write status of the sfrs so each
							// sub-routine in here is responsible for the proper execution
							long configValue = cCfg_FCKSM.get();
							
							updateOscillator(8, configValue);	// FCKSM
	
							break;
						default:
							break;
					}
				} finally {
					cCanAccessCfg_FCKSM = true;
				}
			}
		}
	}
	
	protected class ConfigObserver_USBPLLEN implements ConfigObserver {
		public void update(ConfigEvent configEvent) {
			if (cCanAccessCfg_USBPLLEN) {
				try {
					cCanAccessCfg_USBPLLEN = false;

					switch (configEvent) {
						case CONFIG_CHANGED:
							// a PIC32 + 'setting' has changed
							// this handler is not aware of the read/write status of the sfrs so each
							// sub-routine in here is responsible for the proper execution
							long configValue = cCfg_USBPLLEN.get();
														
							updateOscillator(13, configValue);	// USBPLLEN
	
							break;
						default:
							break;
					}
				} finally {
					cCanAccessCfg_USBPLLEN = true;
				}
			}
		}
	}

	protected class ConfigObserver_FPBDIV implements ConfigObserver {
		public void update(ConfigEvent configEvent) {
			if (cCanAccessCfg_FPBDIV) {
				try {
					cCanAccessCfg_FPBDIV = false;

					switch (configEvent) {
						case CONFIG_CHANGED:
							// a PIC32 + 'setting' has changed
							// this handler is not aware of the read/write status of the sfrs so each
							// sub-routine in here is responsible for the proper execution
							long configValue = cCfg_FPBDIV.get();

							updateOscillator(27, configValue);	// FPBDIV

							break;
						default:
							break;
					}
				} finally {
					cCanAccessCfg_FPBDIV = true;
				}
			}
		}
	}
	
	protected class ConfigObserver_FPLLODIV implements ConfigObserver {
		public void update(ConfigEvent configEvent) {
			if (cCanAccessCfg_FPLLODIV) {
				try {
					cCanAccessCfg_FPLLODIV = false;

					switch (configEvent) {
						case CONFIG_CHANGED:
							// a PIC32 + 'setting' has changed
							// this handler is not aware of the read/write status of the sfrs so each
							// sub-routine in here is responsible for the proper execution
							long configValue = cCfg_FPLLODIV.get();

							updateOscillator(25, configValue);	// FPLLODIV

							break;
						default:
							break;
					}
				} finally {
					cCanAccessCfg_FPLLODIV = true;
				}
			}
		}
	}
	
	protected class ConfigObserver_FPLLMUL implements ConfigObserver {
		public void update(ConfigEvent configEvent) {
			if (cCanAccessCfg_FPLLMUL) {
				try {
					cCanAccessCfg_FPLLMUL = false;

					switch (configEvent) {
						case CONFIG_CHANGED:
							// a PIC32 + 'setting' has changed
							// this handler is not aware of the read/write status of the sfrs so each
							// sub-routine in here is responsible for the proper execution
							long configValue = cCfg_FPLLMUL.get();

							updateOscillator(26, configValue);	// FPLLMUL

							break;
						default:
							break;
					}
				} finally {
					cCanAccessCfg_FPLLMUL = true;
				}
			}
		}
	}
	
	protected class SfrObserver_OSCCON implements SFRObserver {
		public void update(SFR generator, SFREvent sfrEvent, SFREventSource eventSource) {
			// Only internal writes are handled here; external changes leave the oscillator state
			// and cLastOSCCONValue untouched.
			if (eventSource == SFREventSource.EXTERNAL)
				return;

			boolean inReset = cDataStore.getProcessor().getInReset();
			if (cCanAccessSfr_OSCCON) {
				try {
					// This guard stops recursion when updateOscillator writes OSCCON back; the
					// finally block reopens it even if the update throws.
					cCanAccessSfr_OSCCON = false;

					// while OSCCON is locked (and not in reset) undo the write by restoring the last value
					if (!cOSCCONUnlocked && !inReset) {
						// Restoring without notify keeps this observer from firing again on its
						// own undo.
						cSfr_OSCCON.privilegedWriteWithoutNotify(cLastOSCCONValue);
						
						return;
					}
					
					switch (sfrEvent) {
						case SFR_CHANGED:
							updateOscillator(0, cSfr_OSCCON.read());	// OSCCON written

							break;
						default:
							break;
					}
				} finally {
					cCanAccessSfr_OSCCON = true;
				}
			}
		}
	}
	
	// tracks the system lock state that guards writes to OSCCON
	protected class PeriphObserver_SYSKEYLock implements PeripheralObserver {

		public void notify(Peripheral generator, PeripheralEvent peripheralEvent, Object eventObject) {
			if (peripheralEvent == PeripheralEvent.PERIPH_EVENT) {
				if (eventObject instanceof SYSKEYLock.LockEvent) {
					switch((SYSKEYLock.LockEvent)eventObject) {
						case LOCKED:
							// OSCCON can no longer be written
							cOSCCONUnlocked = false;

							break;
						case UNLOCKED:
							// OSCCON can be written
							cOSCCONUnlocked = true;

							break;
						default:
							break;
					}
				}
			}
		}
	}
	
	/**
	 * Routes a fuse or OSCCON change by the select code (0 OSCCON, 1 FNOSC, 6 POSCMOD, 7 OSCIOFNC,
	 * 8 FCKSM, 12 SOSCEN, 13 USBPLLEN, 25 FPLLODIV, 26 FPLLMUL, 27 FPBDIV), then refreshes pins
	 * and status bits.
	 */
	protected void updateOscillator(int select, long value) {
		boolean doUpdate = true;
		// Codes that leave OSCCON alone, such as 0, 7, 8 and 13, go on with this value as read.
		long oscconValue = cSfr_OSCCON.read();

		switch (select) {		
			case 1:		// FNOSC
				// this affects NOSC and COSC bits in the sfrs while it is being observed
				cCfgState_InitialOscillatorSelect = value;
                
				oscconValue = setNOSCandCOSC();

				break;
			case 6:		// POSCMOD
				cCfgState_PrimaryOscillatorMode = value;
				
				// this affects the NOSC and COSC bits in the sfrs
				oscconValue = setNOSCandCOSC();

				break;
			case 7:		// OSCIOFNC
				// this affects the CLKO bit in the sfrs
				if (c3xxOr4xxPart) {		
					cCfgState_ClkOutEnabled = (value != 0);
				}
				else {
					cCfgState_ClkOutEnabled = (value == 0);
				}

				break;
			case 8:		// FCKSM
				cCfgState_ClockSwitchAndFailSafeMonitor = value;

				break;
			case 12:	// SOSCEN
				// this affects the SOSCEN and SOSCRDY bits in the sfrs
				cCfgState_SecondaryOscEnabled = (value == 1);
				
				oscconValue = setNOSCandCOSC();
				
				// clear the SOSCEN & SOSCRDY bits
				oscconValue &= ~OSC32_OSCCON_SECONDARY_OSC_ENABLED;
				oscconValue &= ~OSC32_OSCCON_SECONDARY_OSC_READY;
				
				// reset the SOSCEN & SOSCRDY bits appropriately
				if (cCfgState_SecondaryOscEnabled) {
					oscconValue |= OSC32_OSCCON_SECONDARY_OSC_ENABLED;
					oscconValue |= OSC32_OSCCON_SECONDARY_OSC_READY;
				}
				
				cSfr_OSCCON.writeWithoutNotify(oscconValue);
	
				break;
			case 13:	// USBPLLEN
				// The USB PLL counts as enabled when the fuse value is 0.
				cCfgState_EnableUSBPLL = (value == 0);

				break;
			case 27:	// FPBDIV
				// this affects the PBDIV bits in the sfrs
				cCfgState_PeripheralBusClkDiv = value;
				
				// clear the bits first
				oscconValue &= ~OSC32_OSCCON_PBDIV_D8;
				
				// now set the bits appropriately
				switch ((int)value) {
					case (int)OSC32_CONFIG_FPBDIV_DIV_BY_8:
						oscconValue |= OSC32_OSCCON_PBDIV_D8;

						break;
					case 2:
						oscconValue |= OSC32_OSCCON_PBDIV_D4;

						break;
					case 1:
						oscconValue |= OSC32_OSCCON_PBDIV_D2;

						break;
					case 0:
						oscconValue |= OSC32_OSCCON_PBDIV_D1;

						break;
				}

				cSfr_OSCCON.writeWithoutNotify(oscconValue);

				break;
			case 25:	// FPLLODIV
				// this affects the PLLODIV bits in the sfrs
				cCfgState_PLLOutputDiv = value;
					
				// clear PLLODIV bits
				oscconValue &= ~OSC32_OSCCON_PLLODIV_D256;
					
				// now set the bits appropriately
				switch ((int)value) {
					case 0x7:		// DIV_BY_256
						oscconValue |= OSC32_OSCCON_PLLODIV_D256;
	
						break;
					case 0x6:
						oscconValue |= OSC32_OSCCON_PLLODIV_D64;
	
						break;
					case 0x5:
						oscconValue |= OSC32_OSCCON_PLLODIV_D32;
	
						break;
					case 0x4:
						oscconValue |= OSC32_OSCCON_PLLODIV_D16;
	
						break;
					case 0x3:
						oscconValue |= OSC32_OSCCON_PLLODIV_D8;
	
						break;
					case 0x2:
						oscconValue |= OSC32_OSCCON_PLLODIV_D4;

						break;
					case 0x1:
						oscconValue |= OSC32_OSCCON_PLLODIV_D2;
	
						break;
					case 0x0:
						oscconValue |= OSC32_OSCCON_PLLODIV_D1;
	
						break;
				}
	
				cSfr_OSCCON.writeWithoutNotify(oscconValue);
	
				break;
			case 26:	// FPLLMUL
				// this affects the PLLMUL bit in the sfrs
				cCfgState_PLLMul = value;
				
				// clear the PLLMUL bits
				oscconValue &= ~OSC32_OSCCON_PLLMULT_X24;
	
				// set the PLLMUL bits appropriately
				switch ((int)value) {
					case 0x7:
						oscconValue |= OSC32_OSCCON_PLLMULT_X24;

						break;
					case 0x6:
						oscconValue |= OSC32_OSCCON_PLLMULT_X21;

						break;
					case 0x5:
						oscconValue |= OSC32_OSCCON_PLLMULT_X20;
	
						break;
					case 0x4:
						oscconValue |= OSC32_OSCCON_PLLMULT_X19;
	
						break;
					case 0x3:
						oscconValue |= OSC32_OSCCON_PLLMULT_X18;
	
						break;
					case 0x2:
						oscconValue |= OSC32_OSCCON_PLLMULT_X17;
	
						break;
					case 0x1:
						oscconValue |= OSC32_OSCCON_PLLMULT_X16;
	
						break;
					case 0:
						oscconValue |= OSC32_OSCCON_PLLMULT_X15;
	
						break;
				}

				cSfr_OSCCON.writeWithoutNotify(oscconValue);
	
				break;
		}
		
		if (doUpdate) {
			
			// handle a requested clock switch and update the status bits
			updateClockAndStatusBits(oscconValue);
			
			// while in reset, rebuild OSCCON from the config states
			if (cDataStore.getProcessor().getInReset())
				setCfgStates(oscconValue);

			// update the pin ownership
			updatePinOwnership(cSfr_OSCCON.read());
		}

		// Saved after all writes so a later locked write is reverted to this final value.
		cLastOSCCONValue = cSfr_OSCCON.read();
	}
	
	/**
	 * Rebuilds COSC and NOSC from FNOSC and writes them to OSCCON, returning the written value so
	 * callers can go on editing it.
	 */
	protected long setNOSCandCOSC() {
		// clear COSC bits
		long oscconValue = cSfr_OSCCON.read() & ~(OSC32_OSCCON_CUROSC);
		
		// clear NOSC bits
		oscconValue &= ~(OSC32_OSCCON_NEWOSC);

		// now set NOSC and COSC from the configured oscillator
		if (cCfgState_PrimaryOscillatorMode != OSC32_CONFIG_POSCMOD_DISABLED
				|| (cCfgState_InitialOscillatorSelect != OSC32_CONFIG_FNOSC_PRIMOSC_XT_HS_EC
					&& cCfgState_InitialOscillatorSelect != OSC32_CONFIG_FNOSC_PRIMOSC_XTPLL_HSPLL_ECPLL)) {

			if (cCfgState_InitialOscillatorSelect != OSC32_CONFIG_FNOSC_SECONDARY_OSC || 
				(cCfgState_InitialOscillatorSelect == OSC32_CONFIG_FNOSC_SECONDARY_OSC && cCfgState_SecondaryOscEnabled)) {
				// FNOSC codes match the COSC and NOSC field codes, so e.g. FNOSC 3 yields 0x3000 |
				// 0x300.
				oscconValue |= (cCfgState_InitialOscillatorSelect << 12);

				oscconValue |= (cCfgState_InitialOscillatorSelect << 8);
			}
		}

		cSfr_OSCCON.writeWithoutNotify(oscconValue);

		return oscconValue;
	}
	
	/**
	 * Builds the full reset value of OSCCON from all fuse states and writes it with privilege and
	 * without notify.
	 */
	protected void setCfgStates(long oscconValue) {
		// clear COSC bits
		oscconValue &= ~(OSC32_OSCCON_CUROSC);
		
		// clear NOSC bits
		oscconValue &= ~(OSC32_OSCCON_NEWOSC);

		// now set NOSC and COSC from the configured oscillator
		if (cCfgState_PrimaryOscillatorMode != OSC32_CONFIG_POSCMOD_DISABLED
				|| (cCfgState_InitialOscillatorSelect != OSC32_CONFIG_FNOSC_PRIMOSC_XT_HS_EC
					&& cCfgState_InitialOscillatorSelect != OSC32_CONFIG_FNOSC_PRIMOSC_XTPLL_HSPLL_ECPLL)) {
			if (cCfgState_InitialOscillatorSelect != OSC32_CONFIG_FNOSC_SECONDARY_OSC || 
				(cCfgState_InitialOscillatorSelect == OSC32_CONFIG_FNOSC_SECONDARY_OSC && cCfgState_SecondaryOscEnabled)) {
				oscconValue |= (cCfgState_InitialOscillatorSelect << 12);

				oscconValue |= (cCfgState_InitialOscillatorSelect << 8);
			}
		}

		// clear the SOSCEN & SOSCRDY bits
		oscconValue &= ~OSC32_OSCCON_SECONDARY_OSC_ENABLED;
		oscconValue &= ~OSC32_OSCCON_SECONDARY_OSC_READY;
				
		// now set the SOSCEN & SOSCRDY bits appropriately
		if (cCfgState_SecondaryOscEnabled) {
			oscconValue |= OSC32_OSCCON_SECONDARY_OSC_ENABLED;
			oscconValue |= OSC32_OSCCON_SECONDARY_OSC_READY;
		}
				
		// clear the PBDIV bits
		oscconValue &= ~OSC32_OSCCON_PBDIV_D8;

		// now set the PBDIV bits appropriately
		switch ((int)cCfgState_PeripheralBusClkDiv) {
			case (int)OSC32_CONFIG_FPBDIV_DIV_BY_8:
				oscconValue |= OSC32_OSCCON_PBDIV_D8;

				break;
			case 2:
				oscconValue |=  OSC32_OSCCON_PBDIV_D4;

				break;
			case 1:
				oscconValue |= OSC32_OSCCON_PBDIV_D2;

				break;
			case 0:
				oscconValue |= OSC32_OSCCON_PBDIV_D1;

				break;
		}

		// clear PLLODIV
		oscconValue &= ~OSC32_OSCCON_PLLODIV_D256;
				
		// now set the bits appropriately
		switch ((int)cCfgState_PLLOutputDiv) {
			case 0x7:        // DIV_BY_256
				oscconValue |= OSC32_OSCCON_PLLODIV_D256;

				break;
			case 0x6:
				oscconValue |= OSC32_OSCCON_PLLODIV_D64;

				break;
			case 0x5:
				oscconValue |= OSC32_OSCCON_PLLODIV_D32;

				break;
			case 0x4:
				oscconValue |= OSC32_OSCCON_PLLODIV_D16;

				break;
			case 0x3:
				oscconValue |= OSC32_OSCCON_PLLODIV_D8;

				break;
			case 0x2:
				oscconValue |= OSC32_OSCCON_PLLODIV_D4;

				break;
			case 0x1:
				oscconValue |= OSC32_OSCCON_PLLODIV_D2;

				break;
			case 0x0:
				oscconValue |= OSC32_OSCCON_PLLODIV_D1;

				break;
		}

		// clear the PLLMUL bits
		oscconValue &= ~OSC32_OSCCON_PLLMULT_X24;

		// now set the PLLMUL bits appropriately
		switch ((int)cCfgState_PLLMul) {
			case 0x7:
				oscconValue |= OSC32_OSCCON_PLLMULT_X24;

				break;
			case 0x6:
				oscconValue |= OSC32_OSCCON_PLLMULT_X21;

				break;
			case 0x5:
				oscconValue |= OSC32_OSCCON_PLLMULT_X20;

				break;
			case 0x4:
				oscconValue |= OSC32_OSCCON_PLLMULT_X19;

				break;
			case 0x3:
				oscconValue |= OSC32_OSCCON_PLLMULT_X18;

				break;
			case 0x2:
				oscconValue |= OSC32_OSCCON_PLLMULT_X17;

				break;
			case 0x1:
				oscconValue |= OSC32_OSCCON_PLLMULT_X16;

				break;
			case 0:
				oscconValue |= OSC32_OSCCON_PLLMULT_X15;

				break;
		}
		
		// LOCK follows whether the current oscillator is a PLL source
		if (isPLLSelected(oscconValue & (OSC32_OSCCON_CUROSC))) {
			oscconValue |= OSC32_OSCCON_PLL_LOCKED;
		}
		else {
			oscconValue &= ~OSC32_OSCCON_PLL_LOCKED;
		}
		
		// set the PBDIVRDY bit appropriately
		if (cPresent_PBDIVRDY) {
			oscconValue |= OSC32_OSCCON_PBCLK_DIV_READY;
		}
		else
			oscconValue &= ~OSC32_OSCCON_PBCLK_DIV_READY;

		// update the USB status bit appropriately
		if (((oscconValue & OSC32_OSCCON_USB_FRC_CLOCK_ENABLED) == 0) && cCfgState_EnableUSBPLL) {
			oscconValue |= OSC32_OSCCON_USB_PLL_LOCKED;
		}
		else
			oscconValue &= ~OSC32_OSCCON_USB_PLL_LOCKED;

		// write the updated value to the sfr without notify
		cSfr_OSCCON.privilegedWriteWithoutNotify(oscconValue);
	}
	
	protected void updateClockAndStatusBits(long oscconValue) {
		long newOSCCON = oscconValue;
		
		// clock switching is enabled while the CLKSWITCH_DISABLED bit is clear
		cSfrState_ClockSwitchingEnabled = ((oscconValue & OSC32_OSCCON_CLKSWITCH_DISABLED) == 0);
		
		// check to see if we need to change clks
		if ((oscconValue & OSC32_OSCCON_OSWEN) != 0) {
			// clk switch has been requested
			// examine the new oscillator selection
			// and compare it to the current one
			// only consider changing the clk if the two values are different
			
			long newOscSelect = (oscconValue & OSC32_OSCCON_NEWOSC) << 4;
			long curOscSelect = (oscconValue & OSC32_OSCCON_CUROSC);
			if (newOscSelect != curOscSelect) {
				// now check whether this switch is allowed
				if (isValidClockSwitch(curOscSelect, newOscSelect)) {
									
					// now update the value to be written to the sfr
					newOSCCON &= ~(OSC32_OSCCON_OSWEN |
							OSC32_OSCCON_CF_FAILDETECTED | OSC32_OSCCON_CUROSC);
					newOSCCON |= newOscSelect;
					
					// set the PBDIVRDY bit appropriately
					if (cPresent_PBDIVRDY) {
						newOSCCON |= OSC32_OSCCON_PBCLK_DIV_READY;
					}
					else
						newOSCCON &= ~OSC32_OSCCON_PBCLK_DIV_READY;
					
					// update the USB status bit appropriately
					if (((oscconValue & OSC32_OSCCON_USB_FRC_CLOCK_ENABLED) == 0) && cCfgState_EnableUSBPLL) {
						newOSCCON |= OSC32_OSCCON_USB_PLL_LOCKED;
					}
					else
						newOSCCON &= ~OSC32_OSCCON_USB_PLL_LOCKED;

					// we now need to update the state bits according to the new oscillator value selected
					if (isPLLSelected(newOscSelect)) {
						newOSCCON |= OSC32_OSCCON_PLL_LOCKED;
					}
					else {
						newOSCCON &= ~OSC32_OSCCON_PLL_LOCKED;
					}
				}
				else {
					// but we must turn off the switch since we don't try to change clks
					
					newOSCCON &= ~(OSC32_OSCCON_OSWEN);
				}
			}
			else {
				// but we must turn off the switch since we don't try to change clks

				newOSCCON &= ~(OSC32_OSCCON_OSWEN);
			}
		}

		// The write is privileged and without notify so it cannot re-enter the OSCCON observer or
		// be undone by the lock check there.
		cSfr_OSCCON.privilegedWriteWithoutNotify(newOSCCON);
	}
	
	/**
	 * Claims or frees oscillator pins to match COSC and the fuses; the acquired flags make repeat
	 * calls do nothing until the state changes.
	 */
	protected void updatePinOwnership(long oscconValue) {
		long cosc = (oscconValue & OSC32_OSCCON_CUROSC);

		// manage CLKOUT
		if (cCfgState_ClkOutEnabled || ((cCfgState_PrimaryOscillatorMode == OSC32_CONFIG_POSCMOD_XT || cCfgState_PrimaryOscillatorMode == OSC32_CONFIG_POSCMOD_HS) && 
                (cosc == OSC32_OSCCON_CUROSC_PRIMOSC_XT_HS_EC || cosc == OSC32_OSCCON_CUROSC_PRIMOSC_XTPLL_HSPLL_ECPLL))) {
			if (!cPinAcquired_CLKOUT_OSC2) {
				cPinAcquired_CLKOUT_OSC2 = true;
				cPin_CLKOUT_OSC2.acquireOwnership(cPinName_CLKOUT_OSC2);
				cPin_CLKOUT_OSC2.setIOState(IOState.OUTPUT);
			}
		}
		else {
			// need to release it
			if (cPinAcquired_CLKOUT_OSC2) {
				cPinAcquired_CLKOUT_OSC2 = false;
				cPin_CLKOUT_OSC2.releaseOwnership(cPinName_CLKOUT_OSC2);
			}
		}

		// manage CLKIN
		if (cosc == OSC32_OSCCON_CUROSC_PRIMOSC_XT_HS_EC || cosc == OSC32_OSCCON_CUROSC_PRIMOSC_XTPLL_HSPLL_ECPLL) {
			if (!cPinAcquired_CLKIN_OSC1) {
				cPinAcquired_CLKIN_OSC1 = true;
				cPin_CLKIN_OSC1.acquireOwnership(cPinName_CLKIN_OSC1);
				cPin_CLKIN_OSC1.setIOState(IOState.INPUT);
			}
		}
		else {
			// need to release it
			if (cPinAcquired_CLKIN_OSC1) {
				cPinAcquired_CLKIN_OSC1 = false;
				cPin_CLKIN_OSC1.releaseOwnership(cPinName_CLKIN_OSC1);
			}
		}

		// Skipped when either secondary pin was not found during configure, because the pin fields
		// are then null.
		if (cPinName_SOSCI != null && cPinName_SOSCO != null) {
			// manage SOSC
			if (cosc == OSC32_OSCCON_CUROSC_SECONDARY_OSC && cCfgState_PrimaryOscillatorMode == OSC32_CONFIG_POSCMOD_DISABLED) {
				if (!cPinAcquired_SOSCI) {
					cPinAcquired_SOSCI = true;
					cPin_SOSCI.acquireOwnership(cPinName_SOSCI);
					cPin_SOSCI.setIOState(IOState.INPUT);
				}
				if (!cPinAcquired_SOSCO) {
					cPinAcquired_SOSCO = true;
					cPin_SOSCO.acquireOwnership(cPinName_SOSCO);
					cPin_SOSCO.setIOState(IOState.OUTPUT);
				}
			}
			else {
				// need to release them
				if (cPinAcquired_SOSCI) {
					cPinAcquired_SOSCI = false;
					cPin_SOSCI.releaseOwnership(cPinName_SOSCI);
				}
				if (cPinAcquired_SOSCO) {
					cPinAcquired_SOSCO = false;
					cPin_SOSCO.releaseOwnership(cPinName_SOSCO);
				}
			}
		}
	}
	
	protected boolean isValidClockSwitch(long curOscValue, long newOscValue) {
		// FCKSM values 2 and 3 both have bit 1 set, so either one rejects every switch; only
		// values 0 and 1 reach the later checks.
		if ((cCfgState_ClockSwitchAndFailSafeMonitor & OSC32_CONFIG_FCKSM_SDIS_FSCMDIS) != 0) {
			// case: Clock Switch Disabled
			return false;
		}
		
		// This branch only runs when the FCKSM disable bit is clear, so clock switching then
		// depends on CLKSWITCH_DISABLED in OSCCON, which is captured in
		// cSfrState_ClockSwitchingEnabled just before this method is called.
		if ((cCfgState_ClockSwitchAndFailSafeMonitor & OSC32_CONFIG_FCKSM_SDIS_FSCMDIS) == 0
				&& cSfrState_ClockSwitchingEnabled == false) {
			return false;
		}

		// no direct switch between the two PLL sources
		if (((curOscValue == OSC32_OSCCON_CUROSC_FRCDIVPLL) && (newOscValue == OSC32_OSCCON_CUROSC_PRIMOSC_XTPLL_HSPLL_ECPLL))
				|| ((curOscValue == OSC32_OSCCON_CUROSC_PRIMOSC_XTPLL_HSPLL_ECPLL) && (newOscValue == OSC32_OSCCON_CUROSC_FRCDIVPLL))) {
			return false;
		}

		// all is okay
		return true;
	}
	
	/**
	 * True for the FRC PLL and primary PLL COSC codes; the value must already be placed at bits
	 * 12-14.
	 */
	protected boolean isPLLSelected(long newOscValue) {
		if (newOscValue == OSC32_OSCCON_CUROSC_FRCDIVPLL || newOscValue == OSC32_OSCCON_CUROSC_PRIMOSC_XTPLL_HSPLL_ECPLL) {
			return true;
		}
		return false;
	}
	
	/**
	 * Detaches every observer that configure added and frees pins still owned; null checks cover
	 * configs absent on this device.
	 */
	public void releaseAll() {
		if (cCfg_FNOSC != null)
			cCfg_FNOSC.removeObserver(cConfigObserver_FNOSC);
		if (cCfg_SOSCEN != null)
			cCfg_SOSCEN.removeObserver(cConfigObserver_SOSCEN);
		if (cCfg_POSCMOD != null)
			cCfg_POSCMOD.removeObserver(cConfigObserver_POSCMOD);
		if (cCfg_OSCIOFNC != null)
			cCfg_OSCIOFNC.removeObserver(cConfigObserver_OSCIOFNC);
		if (cCfg_FCKSM != null)
			cCfg_FCKSM.removeObserver(cConfigObserver_FCKSM);
		if (cCfg_USBPLLEN != null)
			cCfg_USBPLLEN.removeObserver(cConfigObserver_USBPLLEN);
		if (cSfr_OSCCON != null)
			cSfr_OSCCON.removeObserver(cSfrObserver_OSCCON);
		if (cPeriph_SYSKEYLock != null)
			cPeriph_SYSKEYLock.removeObserver(cPeriphObserver_SYSKEYLock);
		if (cCfg_FPBDIV != null)
			cCfg_FPBDIV.removeObserver(cConfigObserver_FPBDIV);
		if (cCfg_FPLLODIV != null)
			cCfg_FPLLODIV.removeObserver(cConfigObserver_FPLLODIV);
		if (cCfg_FPLLMUL != null)
			cCfg_FPLLMUL.removeObserver(cConfigObserver_FPLLMUL);

		if (cPinAcquired_CLKOUT_OSC2 && cPin_CLKOUT_OSC2 != null)
			cPin_CLKOUT_OSC2.releaseOwnership(cPinName_CLKOUT_OSC2);

		if (cPinAcquired_CLKIN_OSC1 && cPin_CLKIN_OSC1 != null)
			cPin_CLKIN_OSC1.releaseOwnership(cPinName_CLKIN_OSC1);

		if (cPinAcquired_SOSCI && cPin_SOSCI != null)
			cPin_SOSCI.releaseOwnership(cPinName_SOSCI);

		if (cPinAcquired_SOSCO && cPin_SOSCO != null)
			cPin_SOSCO.releaseOwnership(cPinName_SOSCO);
	}
	
	protected SimulatorDataStore cDataStore;
	protected SimulatorDataStore.PeriphDesc cPeriphDesc;
	
	// general member variables
	protected OSCUtilities cOSCUtilities;
	
	// config related member variables
	protected Config cCfg_FNOSC;
	protected ConfigObserver_FNOSC cConfigObserver_FNOSC;
	protected boolean cCanAccessCfg_FNOSC;
	protected Config cCfg_SOSCEN;
	protected ConfigObserver_SOSCEN cConfigObserver_SOSCEN;
	protected boolean cCanAccessCfg_SOSCEN;
	protected Config cCfg_POSCMOD;
	protected ConfigObserver_POSCMOD cConfigObserver_POSCMOD;
	protected boolean cCanAccessCfg_POSCMOD;
	protected Config cCfg_OSCIOFNC;
	protected ConfigObserver_OSCIOFNC cConfigObserver_OSCIOFNC;
	protected boolean cCanAccessCfg_OSCIOFNC;
	protected Config cCfg_FCKSM;
	protected ConfigObserver_FCKSM cConfigObserver_FCKSM;
	protected boolean cCanAccessCfg_FCKSM;
	protected Config cCfg_USBPLLEN;
	protected ConfigObserver_USBPLLEN cConfigObserver_USBPLLEN;
	protected boolean cCanAccessCfg_USBPLLEN;
	protected Config cCfg_FPBDIV;
	protected ConfigObserver_FPBDIV cConfigObserver_FPBDIV;
	protected boolean cCanAccessCfg_FPBDIV;
	protected Config cCfg_FPLLODIV;
	protected ConfigObserver_FPLLODIV cConfigObserver_FPLLODIV;
	protected boolean cCanAccessCfg_FPLLODIV;
	protected Config cCfg_FPLLMUL;
	protected ConfigObserver_FPLLMUL cConfigObserver_FPLLMUL;
	protected boolean cCanAccessCfg_FPLLMUL;
	
	// sfr related member variables
	protected SFR cSfr_OSCCON;
	protected SfrObserver_OSCCON cSfrObserver_OSCCON;
	protected boolean cCanAccessSfr_OSCCON;
	protected boolean cPresent_PBDIVRDY;
	protected Peripheral cPeriph_SYSKEYLock;
	protected PeriphObserver_SYSKEYLock cPeriphObserver_SYSKEYLock;
	protected boolean cOSCCONUnlocked;

	// pins that are controlled by various configs and sfrs
	protected Pin cPin_CLKIN_OSC1;
	protected String cPinName_CLKIN_OSC1;
	protected boolean cPinAcquired_CLKIN_OSC1;
	protected Pin cPin_CLKOUT_OSC2;
	protected String cPinName_CLKOUT_OSC2;
	protected boolean cPinAcquired_CLKOUT_OSC2;
	protected Pin cPin_SOSCI;
	protected String cPinName_SOSCI;
	protected boolean cPinAcquired_SOSCI;
	protected Pin cPin_SOSCO;
	protected String cPinName_SOSCO;
	protected boolean cPinAcquired_SOSCO;
	protected Pin cPin_REFCLKI;
	protected String cPinName_REFCLKI;
	protected boolean cPinAcquired_REFCLKI;
	protected Pin cPin_REFCLKO;
	protected String cPinName_REFCLKO;
	protected boolean cPinAcquired_REFCLKO;

	// config states
	protected long cCfgState_InitialOscillatorSelect;
	protected boolean cCfgState_SecondaryOscEnabled;
	protected long cCfgState_PrimaryOscillatorMode;
	protected boolean cCfgState_ClkOutEnabled;
	protected long cCfgState_ClockSwitchAndFailSafeMonitor;
	protected boolean cCfgState_EnableUSBPLL;
	protected long cCfgState_PeripheralBusClkDiv;
	protected long cCfgState_PLLOutputDiv;
	protected long cCfgState_PLLMul;
	
	// sfr states
	protected boolean cSfrState_OscillatorSwitchInProcess;
	protected boolean cSfrState_SecondaryOscillatorEnabled;
	protected boolean cSfrState_USBFRCSourceEnabled;
	protected boolean cSfrState_ClockSwitchingEnabled;
	protected long cSfrState_NewOscillatorSelection;
	protected long cSfrState_CurrentOscillatorSelection;

	// detail configured
	protected String cDetailSelect;
	
	// true for PIC32MX3xx/4xx parts
	protected boolean c3xxOr4xxPart;
	
	protected long cLastOSCCONValue;
}
