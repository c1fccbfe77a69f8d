/*
 * Keeps the analog-or-digital state of a simulated PIC18's analog-capable pins in step with
 * whichever analog-configuration registers the device has. init looks up the registers, the ANx
 * pins and the port pins, then their fields, sorts the layout into one APHType, rejects layouts it
 * cannot use, and attaches the matching kind of observer. Each observer reads its register once
 * when it is built, to set the starting pin states. After that, on every change event it re-reads
 * the register and touches pins only when the value differs from the last one. deInit detaches
 * whichever observers were attached.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals;

import com.microchip.mplab.mdbcore.simulator.NMMR;
import com.microchip.mplab.mdbcore.simulator.NMMR.NMMRObserver;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SFR.SFRObserver;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore.PeriphDesc;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;

import java.util.Arrays;

public class AnalogPinHandler extends PeripheralDefault {
	private static final String PATTERN_ADCON1 = "ADCON1";
	private static final String[] PATTERN_ANCON = {"ANCON0", "ANCON1", "ANCON2", "ANCON3"};
	private static final String PATTERN_ANSEL = "ANSEL";
	private static final String PATTERN_ANSELH = "ANSELH";
	/**
	 * Index equals the AN bit number 0..23, and the optional "(EL)" group matches both the ANSn
	 * and ANSELn spellings; determineFields also uses entries 0..2 as the names of the ANSELn
	 * registers themselves.
	 */
	private static final String[] PATTERN_ANSELN = {"ANS(EL)?0", "ANS(EL)?1", "ANS(EL)?2", "ANS(EL)?3", "ANS(EL)?4",
			"ANS(EL)?5", "ANS(EL)?6", "ANS(EL)?7", "ANS(EL)?8", "ANS(EL)?9", "ANS(EL)?10", "ANS(EL)?11",
			"ANS(EL)?12", "ANS(EL)?13", "ANS(EL)?14", "ANS(EL)?15", "ANS(EL)?16", "ANS(EL)?17", "ANS(EL)?18",
			"ANS(EL)?19", "ANS(EL)?20", "ANS(EL)?21", "ANS(EL)?22", "ANS(EL)?23"};
	private static final String[] PATTERN_ANSELP = {"ANSELA", "ANSELB", "ANSELC", "ANSELD", "ANSELE"};
	private static final String[][] PATTERN_ANSELPX = { {"ANSA0", "ANSA1", "ANSA2", "ANSA3", "ANSA4", "ANSA5", "ANSA6", "ANSA7"},
			{"ANSB0", "ANSB1", "ANSB2", "ANSB3", "ANSB4", "ANSB5", "ANSB6", "ANSB7"},
			{"ANSC0", "ANSC1", "ANSC2", "ANSC3", "ANSC4", "ANSC5", "ANSC6", "ANSC7"},
			{"ANSD0", "ANSD1", "ANSD2", "ANSD3", "ANSD4", "ANSD5", "ANSD6", "ANSD7"},
			{"ANSE0", "ANSE1", "ANSE2", "ANSE3", "ANSE4", "ANSE5", "ANSE6", "ANSE7"} };
	private static final String[] PATTERN_ANX = {"AN0", "AN1", "AN2", "AN3", "AN4", "AN5", "AN6", "AN7",
			"AN8", "AN9", "AN10", "AN11", "AN12", "AN13", "AN14", "AN15",
			"AN16", "AN17", "AN18", "AN19", "AN20", "AN21", "AN22", "AN23",
			"AN24", "AN25", "AN26", "AN27"};
	/**
	 * Entry 0 is looked up in ADCON1 or ANCON0, entry 1 only in ANCON1.
	 */
	private static final String[] PATTERN_PCFG = {"PCFG(L)?", "PCFG(H)?"};
	private static final String[] PATTERN_PCFG_HL = {"PCFGL", "PCFGH"};
	private static final String[] PATTERN_PCFGX = {"PCFG0", "PCFG1", "PCFG2", "PCFG3", "PCFG4", "PCFG5", "PCFG6",
			"PCFG7", "PCFG8", "PCFG9", "PCFG10", "PCFG11", "PCFG12", "PCFG13", "PCFG14", "PCFG15"};
	private static final String[][] PATTERN_RX = { {"RA0", "RA1", "RA2", "RA3", "RA4", "RA5", "RA6", "RA7"},
			{"RB0", "RB1", "RB2", "RB3", "RB4", "RB5", "RB6", "RB7"},
			{"RC0", "RC1", "RC2", "RC3", "RC4", "RC5", "RC6", "RC7"},
			{"RD0", "RD1", "RD2", "RD3", "RD4", "RD5", "RD6", "RD7"},
			{"RE0", "RE1", "RE2", "RE3", "RE4", "RE5", "RE6", "RE7"} };
	// digital pin mask for each PCFG value on parts with up to 8 analog pins
	private static final int[] PCFG_7_PINMASK = new int[]{0, 0, 96, 96, 112, 112, 127, 127, 0, 64, 64, 64 , 96, 112, 126, 114};

	private static final int MAX_ANX = 28;
	private static final int MAX_PCFG = 2;
	private static final int MAX_PCFGX = 16;
	private static final int MAX_ANCON = 4;
	private static final int MAX_ANSELN = 3;
	private static final int MAX_ANSELPX = 8;
	/**
	 * 3 * 8 = 24 slots, one for each entry of PATTERN_ANSELN.
	 */
	private static final int MAX_ANSELX = MAX_ANSELN * MAX_ANSELPX;
	private static final int MAX_ANSELP = 5;

	private enum APHType { ADCON1_PCFG_BINARY_ENCODED,
							ADCON1_PCFG_7_PIN,
							ADCON1_BIT_ENCODED,
							ANCON0_ANSEL,
							ANCON1_ANSEL,
							ANCON_PCFG,
							ANSEL,
							ANSEL_PORT,
							UNKNOWN};
	/**
	 * Set once by determineAPHType; if it is still UNKNOWN, sanityCheck throws before any observer
	 * is created.
	 */
	private APHType aphType = APHType.UNKNOWN;	// default not set
	private String fieldANSEL;
	private String fieldANSELH;
	/**
	 * Indexed [port][bit] with ports A..E, filled only from the per-port ANSELx registers.
	 */
	private String[][] fieldANSELPX = new String[MAX_ANSELP][MAX_ANSELPX];
	/**
	 * Indexed by AN number; several branches of determineFields may write the same slot, and the
	 * last branch that writes it wins.
	 */
	private String[] fieldANSELX = new String[MAX_ANSELX];
	private String[] fieldPCFG = new String[MAX_PCFG];
	/**
	 * Slots 0..7 come from ADCON1 or ANCON0, slots 8..15 from ADCON1 or ANCON1.
	 */
	private String[] fieldPCFGX = new String[MAX_PCFGX];
	private boolean hasANSEL;
	/**
	 * Per-register flags, true when that register gave at least one usable field; the combined
	 * hasANSEL/hasPCFG flags OR these together.
	 */
	private boolean[] hasANSEL_ANCON = new boolean[MAX_ANCON];
	private boolean hasANSEL_ANSEL;
	private boolean hasANSEL_ANSELH;
	private boolean[] hasANSEL_ANSELN = new boolean[MAX_ANSELN];
	private boolean[] hasANSEL_ANSELP = new boolean[MAX_ANSELP];
	private boolean hasPCFG;
	private boolean hasPCFG_ADCON1;
	private boolean[] hasPCFG_ANCON = new boolean[MAX_ANCON];
	private boolean hasPCFG_ANSEL;
	/**
	 * Index of the highest ANx pin present, not a count; stays -1 when the device has no ANx pin.
	 */
	private int highestPinFound = -1;
	private Pin[] pinAN = new Pin[MAX_ANX];
	/**
	 * Indexed [port][bit]; an entry stays null unless that port pin also carries an ANx name.
	 */
	private Pin[][] pinPort = new Pin[PATTERN_RX.length][PATTERN_RX[0].length];
	private SFR sfrADCON1;
	private NMMR[] nmmrANCON = new NMMR[MAX_ANCON];
	private SFR[] sfrANCON = new SFR[MAX_ANCON];
	private SFR sfrANSEL;
	private SFR sfrANSELH;
	private SFR[] sfrANSELN = new SFR[MAX_ANSELN];
	private SFR[] sfrANSELP = new SFR[MAX_ANSELP];
	private SFRObserver observerADCON1;
	private NMMRObserver[] observerANCON_NMMR = new NMMRObserver[MAX_ANCON];
	private SFRObserver[] observerANCON = new SFRObserver[MAX_ANCON];
	private SFRObserver observerANSEL;
	private SFRObserver observerANSELH;
	private SFRObserver[] observerANSELN = new SFRObserver[MAX_ANSELN];
	private SFRObserver[] observerANSELP = new SFRObserver[MAX_ANSELP];
	/**
	 * Width of the PCFG setting, taken either from the combined field's size or from the highest
	 * PCFGx index found plus one; an ANCON1 PCFG field adds its own size on top.
	 */
	private int sizePCFG;

	public AnalogPinHandler(String name) {
		super(name);
	}

	@Override
	public void init(SimulatorDataStore ds, PeriphDesc pd) {
		super.init(ds, pd);

		// The order matters: determineAPHType needs the flags from determineFields and
		// highestPinFound from retrievePins, and the observer constructors read pinAN, pinPort,
		// the field names and aphType.
		retrieveSFRs();
		retrievePins();
		matchPortAndPins();
		determineFields();
		determineAPHType();
		// Throwing here leaves nothing to clean up, because no observer has been attached yet.
		sanityCheck();
		createObservers();
	}

    @Override
    public void deInit() {
        super.deInit();

        releaseObservers();
    }

    /**
     * Each register/observer pair is checked for null, because only the observers for the chosen
     * type exist; clearing each reference makes a second call do nothing.
     */
    private void releaseObservers() {
        if (sfrADCON1 != null && observerADCON1 != null) {
            sfrADCON1.removeObserver(observerADCON1);
            observerADCON1 = null;
        }
        for (int a = 0; a < MAX_ANCON; a++) {
            if (sfrANCON[a] != null && observerANCON[a] != null) {
                sfrANCON[a].removeObserver(observerANCON[a]);
                observerANCON[a] = null;
            }
            if (nmmrANCON[a] != null && observerANCON_NMMR[a] != null) {
                // NMMR observers are removed for both observer types, matching the single
                // addObserver call that attached them.
                nmmrANCON[a].removeObserver(observerANCON_NMMR[a], NMMRObserver.NMMRObserverType.BOTH);
                observerANCON_NMMR[a] = null;
            }
        }
        if (sfrANSEL != null && observerANSEL != null) {
            sfrANSEL.removeObserver(observerANSEL);
            observerANSEL = null;
        }
        if (sfrANSELH != null && observerANSELH != null) {
            sfrANSELH.removeObserver(observerANSELH);
            observerANSELH = null;
        }
        for (int a = 0; a < MAX_ANSELN; a++) {
            if (sfrANSELN[a] != null && observerANSELN[a] != null) {
                sfrANSELN[a].removeObserver(observerANSELN[a]);
                observerANSELN[a] = null;
            }
        }
        for (int p = 0; p < MAX_ANSELP; p++) {
            if (sfrANSELP[p] != null && observerANSELP[p] != null) {
                sfrANSELP[p].removeObserver(observerANSELP[p]);
                observerANSELP[p] = null;
            }
        }
    }

    private void retrieveSFRs() {
		sfrADCON1 = retrieveSFR(PATTERN_ADCON1);
		for (int a=0; a<MAX_ANCON; a++) {
			sfrANCON[a] = retrieveSFR(PATTERN_ANCON[a]);
			// Each ANCON name is looked up as both an SFR and an NMMR; either may come back null,
			// and null is how the rest of the class treats a register as absent.
			nmmrANCON[a] = retrieveNMMR(PATTERN_ANCON[a]);
		}
		sfrANSEL = retrieveSFR(PATTERN_ANSEL);
		sfrANSELH = retrieveSFR(PATTERN_ANSELH);
		for (int a=0; a<MAX_ANSELN; a++) {
			sfrANSELN[a] = retrieveSFR(PATTERN_ANSELN[a]);
		}
		for (int a=0; a<MAX_ANSELP; a++) {
			sfrANSELP[a] = retrieveSFR(PATTERN_ANSELP[a]);
		}
	}

	private void retrievePins() {
		for  (int p=0; p<MAX_ANX; p++) {
			pinAN[p] = retrievePin(PATTERN_ANX[p]);
			// Gaps are allowed; with AN0..AN4 and AN8 present, highestPinFound ends at 8.
			if (pinAN[p] != null) {
				highestPinFound = p;
			}
		}
	}

	/**
	 * For each register that exists, looks up its combined field and its per-bit fields and sets
	 * that register's has-flags. fieldANSEL is reassigned by every branch that runs, so it ends up
	 * holding the name found by the last existing register in this order.
	 */
	private void determineFields() {
		if (sfrADCON1 != null) {
			// get PCFG
			fieldPCFG[0] = retrieveSFRField(PATTERN_ADCON1, PATTERN_PCFG[0]);
			boolean tempHas = fieldPCFG[0] != null;
			if (tempHas) {
				sizePCFG = (int)sfrADCON1.getDesc().getField(fieldPCFG[0]).getSize();
			}
			for (int a = 0; a < MAX_PCFGX; a++) {
				fieldPCFGX[a] = retrieveSFRField(PATTERN_ADCON1, PATTERN_PCFGX[a]);
				if (fieldPCFGX[a] != null) {
					tempHas = true;
					// A per-bit field replaces the combined field's size; with PCFG0..PCFG3
					// present, sizePCFG becomes 4.
					sizePCFG = a+1;
				}
			}
			hasPCFG |= tempHas;
			// This flag is checked first by determineAPHType, so any ADCON1 PCFG field makes the
			// device an ADCON1 type.
			hasPCFG_ADCON1 = tempHas;
		}

		if (sfrANCON[0] != null) {
			// get ANSEL
			fieldANSEL = retrieveSFRField(PATTERN_ANCON[0], PATTERN_ANSEL);
			boolean tempHas = fieldANSEL != null;
			for (int a = 0; a < MAX_ANSELPX; a++) {
				fieldANSELX[a] = retrieveSFRField(PATTERN_ANCON[0], PATTERN_ANSELN[a]);
				tempHas |= fieldANSELX[a] != null;
			}
			hasANSEL |= tempHas;
			hasANSEL_ANCON[0] = tempHas;

			// get PCFG
			if (!hasPCFG_ADCON1) {
				fieldPCFG[0] = retrieveSFRField(PATTERN_ANCON[0], PATTERN_PCFG[0]);
				tempHas = fieldPCFG[0] != null;
				if (tempHas) {
					sizePCFG = (int)sfrANCON[0].getDesc().getField(fieldPCFG[0]).getSize();
				}
				// ANCON0 carries only the lower half, PCFG0..PCFG7.
				for (int a = 0; a < MAX_PCFGX/2; a++) {
					fieldPCFGX[a] = retrieveSFRField(PATTERN_ANCON[0], PATTERN_PCFGX[a]);
					if (fieldPCFGX[a] != null) {
						tempHas = true;
						sizePCFG = a+1;
					}
				}
				hasPCFG |= tempHas;
				hasPCFG_ANCON[0] = tempHas;
			}
		}

		if (nmmrANCON[0] != null) {
			// get ANSEL
			fieldANSEL = retrieveNMMRField(PATTERN_ANCON[0], PATTERN_ANSEL);
			boolean tempHas = fieldANSEL != null;
			for (int a = 0; a < MAX_ANSELPX; a++) {
				fieldANSELX[a] = retrieveNMMRField(PATTERN_ANCON[0], PATTERN_ANSELN[a]);
				tempHas |= fieldANSELX[a] != null;
			}
			hasANSEL |= tempHas;
			hasANSEL_ANCON[0] = tempHas;

			// get PCFG
			fieldPCFG[0] = retrieveNMMRField(PATTERN_ANCON[0], PATTERN_PCFG[0]);
			tempHas = fieldPCFG[0] != null;
			if (tempHas) {
				sizePCFG = (int)nmmrANCON[0].getDesc().getField(fieldPCFG[0]).getSize();
			}
			for (int a = 0; a < MAX_PCFGX/2; a++) {
				fieldPCFGX[a] = retrieveNMMRField(PATTERN_ANCON[0], PATTERN_PCFGX[a]);
				if (fieldPCFGX[a] != null) {
					tempHas = true;
					sizePCFG = a+1;
				}
			}
			hasPCFG |= tempHas;
			hasPCFG_ANCON[0] = tempHas;
		}

		if (sfrANCON[1] != null) {
			// get ANSEL
			fieldANSEL = retrieveSFRField(PATTERN_ANCON[1], PATTERN_ANSEL);
			boolean tempHas = fieldANSEL != null;
			// Scans AN0..AN15 but fills only slots still empty, so names already found in ANCON0
			// are kept.
			for (int a = 0; a < MAX_ANSELPX*2; a++) {
				if (fieldANSELX[a] == null) {	// if not already assigned by above
					fieldANSELX[a] = retrieveSFRField(PATTERN_ANCON[1], PATTERN_ANSELN[a]);
					tempHas |= fieldANSELX[a] != null;
				}
			}
			hasANSEL |= tempHas;
			hasANSEL_ANCON[1] = tempHas;

			// get PCFG
			fieldPCFG[1] = retrieveSFRField(PATTERN_ANCON[1], PATTERN_PCFG[1]);
			tempHas = fieldPCFG[1] != null;
			if (tempHas) {
				// Adds the upper field's width to the lower one; for example, an 8-bit PCFGL and a
				// 5-bit PCFGH give 13.
				sizePCFG += (int)sfrANCON[1].getDesc().getField(fieldPCFG[1]).getSize();
			}
			// Unlike the lower half, these upper bits set only the flag and leave sizePCFG alone.
			for (int a = MAX_PCFGX/2; a < MAX_PCFGX; a++) {
				fieldPCFGX[a] = retrieveSFRField(PATTERN_ANCON[1], PATTERN_PCFGX[a]);
				tempHas |= fieldPCFGX[a] != null;
			}
			hasPCFG |= tempHas;
			hasPCFG_ANCON[1] = tempHas;
		}

		if (nmmrANCON[1] != null) {
			// get ANSEL
			fieldANSEL = retrieveNMMRField(PATTERN_ANCON[1], PATTERN_ANSEL);
			boolean tempHas = fieldANSEL != null;
			for (int a = 0; a < MAX_ANSELPX*2; a++) {
				if (fieldANSELX[a] == null) {	// if not already assigned by above
					fieldANSELX[a] = retrieveNMMRField(PATTERN_ANCON[1], PATTERN_ANSELN[a]);
					tempHas |= fieldANSELX[a] != null;
				}
			}
			hasANSEL |= tempHas;
			hasANSEL_ANCON[1] = tempHas;

			// get PCFG
			fieldPCFG[1] = retrieveNMMRField(PATTERN_ANCON[1], PATTERN_PCFG[1]);
			tempHas = fieldPCFG[1] != null;
			if (tempHas) {
				sizePCFG += (int)nmmrANCON[1].getDesc().getField(fieldPCFG[1]).getSize();
			}
			for (int a = MAX_PCFGX/2; a < MAX_PCFGX; a++) {
				fieldPCFGX[a] = retrieveNMMRField(PATTERN_ANCON[1], PATTERN_PCFGX[a]);
				tempHas |= fieldPCFGX[a] != null;
			}
			hasPCFG |= tempHas;
			hasPCFG_ANCON[1] = tempHas;
		}

		if (sfrANCON[2] != null) {
			// get ANSEL
			fieldANSEL = retrieveSFRField(PATTERN_ANCON[2], PATTERN_ANSEL);
			boolean tempHas = fieldANSEL != null;
			// MAX_ANSELX/3 is 8, so ANCON2 fills AN8..AN15.
			for (int a = MAX_ANSELX/3; a < MAX_ANSELPX*2; a++) {
				fieldANSELX[a] = retrieveSFRField(PATTERN_ANCON[2], PATTERN_ANSELN[a]);
				tempHas |= fieldANSELX[a] != null;
			}
			hasANSEL |= tempHas;
			hasANSEL_ANCON[2] = tempHas;
		}

		if (sfrANCON[3] != null) {
			// get ANSEL
			fieldANSEL = retrieveSFRField(PATTERN_ANCON[3], PATTERN_ANSEL);
			boolean tempHas = fieldANSEL != null;
			// MAX_ANSELX/3*2 is 16, so ANCON3 fills AN16..AN23.
			for (int a = MAX_ANSELX/3*2; a < MAX_ANSELX; a++) {
				fieldANSELX[a] = retrieveSFRField(PATTERN_ANCON[3], PATTERN_ANSELN[a]);
				tempHas |= fieldANSELX[a] != null;
			}
			hasANSEL |= tempHas;
			hasANSEL_ANCON[3] = tempHas;
		}

		if (sfrANSEL != null) {
			// get ANSEL
			fieldANSEL = retrieveSFRField(PATTERN_ANSEL, PATTERN_ANSEL);
			boolean tempHas = fieldANSEL != null;
			// ANSEL covers AN0..AN7 and overwrites anything the ANCON branches stored in those
			// slots.
			for (int a = 0; a < MAX_ANSELPX; a++) {
				fieldANSELX[a] = retrieveSFRField(PATTERN_ANSEL, PATTERN_ANSELN[a]);
				tempHas |= fieldANSELX[a] != null;
			}
			hasANSEL |= tempHas;
			hasANSEL_ANSEL = tempHas;
		}

		if (sfrANSELH != null) {
			// get ANSEL
			fieldANSELH = retrieveSFRField(PATTERN_ANSELH, PATTERN_ANSELH);
			boolean tempHas = fieldANSELH != null;
			// ANSELH covers AN8..AN15.
			for (int a = MAX_ANSELPX; a < MAX_ANSELPX*2; a++) {
				fieldANSELX[a] = retrieveSFRField(PATTERN_ANSELH, PATTERN_ANSELN[a]);
				tempHas |= fieldANSELX[a] != null;
			}
			hasANSEL |= tempHas;
			hasANSEL_ANSELH = tempHas;
		}

		for (int s = 0; s < MAX_ANSELN; s++) {
			if (sfrANSELN[s] != null) {
				// get ANSEL
				fieldANSEL = retrieveSFRField(PATTERN_ANSELN[s], PATTERN_ANSEL);
				boolean tempHas = fieldANSEL != null;
				// Register s holds AN s*8 to s*8+7; for example, s = 2 covers AN16..AN23.
				for (int a = s*MAX_ANSELPX; a < (s+1)*MAX_ANSELPX; a++) {
					fieldANSELX[a] = retrieveSFRField(PATTERN_ANSELN[s], PATTERN_ANSELN[a]);
					tempHas |= fieldANSELX[a] != null;
				}
				hasANSEL |= tempHas;
				hasANSEL_ANSELN[s] = tempHas;
			}
		}

		for (int s = 0; s < MAX_ANSELP; s++) {
			if (sfrANSELP[s] != null) {
				// get ANSEL
				fieldANSEL = retrieveSFRField(PATTERN_ANSELP[s], PATTERN_ANSEL);
				boolean tempHas = fieldANSEL != null;
				for (int a = 0; a < MAX_ANSELPX; a++) {
					// Per-port names such as ANSB3 go into fieldANSELPX, not fieldANSELX, so they
					// map to port bits rather than AN numbers.
					fieldANSELPX[s][a] = retrieveSFRField(PATTERN_ANSELP[s], PATTERN_ANSELPX[s][a]);
					tempHas |= fieldANSELPX[s][a] != null;
				}
				hasANSEL |= tempHas;
				hasANSEL_ANSELP[s] = tempHas;
			}
		}
	}

	private void sanityCheck() {
		// Only ADCON1, ANCON0/ANCON1 (as SFR or NMMR), ANSEL, the first ANSELn and the first
		// ANSELx count here; the other registers alone do not prevent this throw.
		if (sfrADCON1 == null && sfrANCON[0] == null && sfrANCON[1] == null && nmmrANCON[0] == null && nmmrANCON[1] == null && sfrANSEL == null && sfrANSELN[0] == null && sfrANSELP[0] == null) {
			throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing sfr: any");
		}
		if (!hasPCFG && !hasANSEL) {
			throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "missing field: PCFG or ANSEL");
		}
		if (aphType == APHType.UNKNOWN)
		{
			throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "unknown ADC type");
		}
	}

	/**
	 * Runs after determineAPHType because the observer constructors branch on aphType; each
	 * constructor also applies the starting pin states straight away.
	 */
	private void createObservers() {
		switch (aphType) {
			case ADCON1_BIT_ENCODED:
			case ADCON1_PCFG_7_PIN:
			case ADCON1_PCFG_BINARY_ENCODED:
				observerADCON1 = new ObserverADCON1();
				sfrADCON1.addObserver(observerADCON1);
				break;
			case ANCON0_ANSEL:
			case ANCON_PCFG:
				if (sfrANCON[0] != null) {
					observerANCON[0] = new ObserverANCON(0);
					sfrANCON[0].addObserver(observerANCON[0]);
				}
				if (sfrANCON[1] != null) {
					observerANCON[1] = new ObserverANCON(1);
					sfrANCON[1].addObserver(observerANCON[1]);
				}
				if (nmmrANCON[0] != null) {
					observerANCON_NMMR[0] = new ObserverANCON_NMMR(0);
					nmmrANCON[0].addObserver(observerANCON_NMMR[0]);
				}
				if (nmmrANCON[1] != null) {
					observerANCON_NMMR[1] = new ObserverANCON_NMMR(1);
					nmmrANCON[1].addObserver(observerANCON_NMMR[1]);
				}
				break;
			case ANCON1_ANSEL:
				// No null checks are needed here, because this type is chosen only when the
				// ANCON1, ANCON2 and ANCON3 SFRs all exist.
				observerANCON[1] = new ObserverANCON(1);
				sfrANCON[1].addObserver(observerANCON[1]);
				observerANCON[2] = new ObserverANCON(2);
				sfrANCON[2].addObserver(observerANCON[2]);
				observerANCON[3] = new ObserverANCON(3);
				sfrANCON[3].addObserver(observerANCON[3]);
				break;
			case ANSEL:
				if (sfrANSEL != null) {
					// Index 0 stands for AN0..AN7 and 1 for AN8..AN15, the same groups as ANSELn
					// index 0 and 1; if ANSEL and the first ANSELn both exist, both observers
					// drive AN0..AN7.
					observerANSEL = new ObserverANSEL(0);
					sfrANSEL.addObserver(observerANSEL);
				}
				if (sfrANSELH != null) {
					observerANSELH = new ObserverANSEL(1);
					sfrANSELH.addObserver(observerANSELH);
				}
				for (int a = 0; a < MAX_ANSELN; a++) {
					if (sfrANSELN[a] != null) {
						observerANSELN[a] = new ObserverANSEL(a);
						sfrANSELN[a].addObserver(observerANSELN[a]);
					}
				}
				break;
			case ANSEL_PORT:
				for (int p = 0; p < MAX_ANSELP; p++) {
					// Ports whose register gave no field get no observer, so their pins keep
					// whatever state they have.
					if ((sfrANSELP[p] != null) && hasANSEL_ANSELP[p]) {
						observerANSELP[p] = new ObserverANSELP(p);
						sfrANSELP[p].addObserver(observerANSELP[p]);
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * The first matching layout wins, and if none matches aphType stays UNKNOWN. For ADCON1 parts,
	 * a 7-bit PCFG or AN3 as the highest pin means bit-encoded, up to AN7 uses the lookup table,
	 * and anything higher uses the binary count; for example, highestPinFound 12 with sizePCFG 4
	 * gives ADCON1_PCFG_BINARY_ENCODED.
	 */
	private void determineAPHType() {
		if (sfrADCON1 != null && hasPCFG_ADCON1) {
			if (sizePCFG == 7 || highestPinFound == 3) {
				aphType = APHType.ADCON1_BIT_ENCODED;
			} else if (highestPinFound <= 7) {
				aphType = APHType.ADCON1_PCFG_7_PIN;
			} else {
				aphType = APHType.ADCON1_PCFG_BINARY_ENCODED;
			}
		} else if ((sfrANCON[0] != null || nmmrANCON[0] != null) && hasANSEL_ANCON[0] &&
				(sfrANCON[1] != null || nmmrANCON[1] != null) && hasANSEL_ANCON[1]) {
			aphType = APHType.ANCON0_ANSEL;
		} else if ((sfrANCON[0] != null || nmmrANCON[0] != null) && hasPCFG_ANCON[0] &&
				(sfrANCON[1] != null || nmmrANCON[1] != null) && hasPCFG_ANCON[1]) {
			aphType = APHType.ANCON_PCFG;
		} else if (sfrANCON[1] != null && hasANSEL_ANCON[1] &&
				sfrANCON[2] != null && hasANSEL_ANCON[2] &&
				sfrANCON[3] != null && hasANSEL_ANCON[3]) {
			aphType = APHType.ANCON1_ANSEL;
		} else if ((sfrANSEL != null && hasANSEL_ANSEL && sfrANSELH != null && hasANSEL_ANSELH) ||
				(sfrANSELN[0] != null && hasANSEL_ANSELN[0])) {
			aphType = APHType.ANSEL;
		} else if (sfrANSELP[0] != null && hasANSEL_ANSELP[0]) {
			aphType = APHType.ANSEL_PORT;
		}
	}

	// map port pins that also carry an AN function
	private void matchPortAndPins() {
		for (int p=0; p<PATTERN_RX.length; p++) {
			for (int q=0; q< PATTERN_RX[0].length; q++) {
				Pin pin = retrievePin(PATTERN_RX[p][q]);
				if (pin != null) {
					for (int a=0; a<MAX_ANX; a++) {
						// Checks the names AN0..AN27 and stops at the first match, because one
						// match is enough to store the pin.
						if (pin.isNamed("AN"+a)) {
							pinPort[p][q] = pin;
							break;
						}
					}
				}
			}
		}
	}

	private class ObserverADCON1 implements SFRObserver {
		private int prevPCFG;

		public ObserverADCON1() {
			// Reads PCFG through both the combined field name and the per-bit names, then sets the
			// pins at once so they match the reset value.
			prevPCFG = readField(sfrADCON1, fieldPCFG[0], fieldPCFGX);
			setADStates(prevPCFG);
		}

		@Override
		public void update(SFR generator, SFREvent event, SFREventSource source) {
			// Other event kinds are ignored.
			if(event == SFREvent.SFR_CHANGED) {
				int curPCFG = readField(sfrADCON1, fieldPCFG[0], fieldPCFGX);
				// An unchanged value triggers no pin updates, so writes to other ADCON1 bits cost
				// nothing.
				if (curPCFG != prevPCFG) {
					setADStates(curPCFG);
					prevPCFG = curPCFG;
				}
			}
		}

		private void setADStates(int pcfg) {
			switch (aphType) {
				case ADCON1_BIT_ENCODED:
					for (int p=0; p<8; p++)
					{
						Pin pin = pinAN[p];
						if (pin != null) {
							Pin.ADState adState = pin.getADState();
							// Bit p low means analog and high means digital, for AN0..AN7 only;
							// for example, PCFG 0b101 makes AN0 and AN2 digital and the rest
							// analog.
							int bit = (pcfg >> p) & 1;
							if (bit == 0 && adState != Pin.ADState.ANALOG) {
								pin.setADState(Pin.ADState.ANALOG);
							} else if (bit == 1 && adState != Pin.ADState.DIGITAL) {
								pin.setADState(Pin.ADState.DIGITAL);
							}
						}
					}
					break;
				case ADCON1_PCFG_7_PIN:
					for (int p=0; p<8; p++)
					{
						Pin pin = pinAN[p];
						if (pin != null) {
							Pin.ADState adState = pin.getADState();
							// pcfg is used directly as the table index, so it must be 0..15; for
							// example, PCFG 2 gives 96, which makes AN5 and AN6 digital.
							int bit = (PCFG_7_PINMASK[pcfg] >> p) & 1;
							if (bit == 0 && adState != Pin.ADState.ANALOG) {
								pin.setADState(Pin.ADState.ANALOG);
							} else if (bit == 1 && adState != Pin.ADState.DIGITAL) {
								pin.setADState(Pin.ADState.DIGITAL);
							}
						}
					}
					break;
				case ADCON1_PCFG_BINARY_ENCODED:
					for (int p=0; p<16; p++)
					{
						Pin pin = pinAN[p];
						if (pin != null) {
							Pin.ADState adState = pin.getADState();
							// the highest pcfg pins (counting down from AN15) are digital
							if (!(p >= (15-pcfg) && (pcfg != 0)) && (adState != Pin.ADState.ANALOG)) {
								pin.setADState(Pin.ADState.ANALOG);
							} else if ((p >= (15-pcfg)) && (adState != Pin.ADState.DIGITAL)) {
								pin.setADState(Pin.ADState.DIGITAL);
							}
						}
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Maps one ANCON register to eight ANx pins. Polarity depends on the type: for the ANSEL types
	 * a set bit means analog, and for ANCON_PCFG a set bit means digital.
	 */
	private class ObserverANCON implements SFRObserver {
		private int ancon;
		private int bitStart;
		private int bitEnd;
		private int analogState;
		private int digitalState;
		private int prevANSEL;
		private int prevPCFG;
		private String[] localANSELX;
		private String[] localPCFGX;

		public ObserverANCON(int ancon) {
			this.ancon = ancon;
			bitStart = ancon * 8;
			if (aphType == APHType.ANCON1_ANSEL) {
				// For ANCON1_ANSEL the mapping shifts down one register, so ANCON1 gives AN0..AN7,
				// ANCON2 AN8..AN15 and ANCON3 AN16..AN23; otherwise ANCON0 gives AN0..AN7 and
				// ANCON1 AN8..AN15.
				bitStart -= 8;
			}
			bitEnd = bitStart + 8;
			analogState = 0;
			if ((aphType == APHType.ANCON1_ANSEL) || (aphType == APHType.ANCON0_ANSEL)) {
				analogState = 1;
			}
			digitalState = 1-analogState;

			if (hasANSEL_ANCON[ancon]) {
				// Takes the slice of per-bit names for this register's eight pins, in bit order
				// 0..7.
				localANSELX = Arrays.copyOfRange(fieldANSELX, bitStart, bitEnd);
				prevANSEL = readField(sfrANCON[ancon], fieldANSEL, localANSELX);
			}
			if (hasPCFG_ANCON[ancon]) {
				localPCFGX = Arrays.copyOfRange(fieldPCFGX, bitStart, bitEnd);
				prevPCFG = readField(sfrANCON[ancon], fieldPCFG[ancon], localPCFGX);
			}
			setADStates(prevANSEL, prevPCFG);
		}

		@Override
		public void update(SFR generator, SFREvent event, SFREventSource source) {
			if(event == SFREvent.SFR_CHANGED) {
				// Both values start from the previous ones, so a register lacking one kind of
				// field keeps that value fixed and only the other kind can trigger an update.
				int curANSEL = prevANSEL;
				int curPCFG = prevPCFG;
				if (hasANSEL_ANCON[ancon]) {
					curANSEL = readField(sfrANCON[ancon], fieldANSEL, localANSELX);
				}
				if (hasPCFG_ANCON[ancon]) {
					curPCFG = readField(sfrANCON[ancon], fieldPCFG[ancon], localPCFGX);
				}
				if ((curANSEL != prevANSEL) ||
					(curPCFG != prevPCFG)) {
					setADStates(curANSEL, curPCFG);
					prevANSEL = curANSEL;
					prevPCFG = curPCFG;
				}
			}
		}

		private void setADStates(int ansel, int pcfg)
		{
			// Only one of the two values matters for the chosen type, and p%8 picks the bit inside
			// the register; for example, AN10 in ANCON1 under ANCON0_ANSEL reads bit 2.
			int val = aphType == APHType.ANCON_PCFG ? pcfg : ansel;
			for (int p=bitStart; p<bitEnd; p++) {
				Pin pin = pinAN[p];
				if (pinAN[p] != null) {
					Pin.ADState adstate = pin.getADState();
					int bit = (val >> (p%8)) & 1;
					if ((bit == analogState) && (adstate != Pin.ADState.ANALOG)) {
						pin.setADState(Pin.ADState.ANALOG);
					} else if ((bit == digitalState) && (adstate != Pin.ADState.DIGITAL)) {
						pin.setADState(Pin.ADState.DIGITAL);
					}
				}
			}
		}
	}

	/**
	 * Same pin mapping and polarity as ObserverANCON, but it reads the NMMR's combined field
	 * values directly with getFieldValue instead of per-bit names.
	 */
	private class ObserverANCON_NMMR implements NMMRObserver {
		private int ancon;
		private int bitStart;
		private int bitEnd;
		private int analogState;
		private int digitalState;
		private int prevANSEL;
		private int prevPCFG;
		private String localANSEL;
		private String[] localANSELX;
		private String[] localPCFGX;

		public ObserverANCON_NMMR(int ancon) {
			this.ancon = ancon;
			bitStart = ancon * 8;
			if (aphType == APHType.ANCON1_ANSEL) {
				bitStart -= 8;
			}
			bitEnd = bitStart + 8;
			analogState = 0;
			if ((aphType == APHType.ANCON1_ANSEL) || (aphType == APHType.ANCON0_ANSEL)) {
				analogState = 1;
			}
			digitalState = 1-analogState;

			if (hasANSEL_ANCON[ancon]) {
				// The name is looked up again for this register, because the shared fieldANSEL
				// holds whichever name determineFields found last.
				localANSEL = retrieveNMMRField(PATTERN_ANCON[ancon], PATTERN_ANSEL);
				prevANSEL = (int)nmmrANCON[ancon].getFieldValue(localANSEL);
			}
			if (hasPCFG_ANCON[ancon]) {
				prevPCFG = (int)nmmrANCON[ancon].getFieldValue(fieldPCFG[ancon]);
			}
			setADStates(prevANSEL, prevPCFG);
		}

		@Override
		public void update(NMMR generator, NMMREvent event, NMMREventSource source) {
			// Only NMMR_CHANGED events cause a re-read.
			if(event == NMMREvent.NMMR_CHANGED) {
				int curANSEL = prevANSEL;
				int curPCFG = prevPCFG;
				if (hasANSEL_ANCON[ancon]) {
					curANSEL = (int)nmmrANCON[ancon].getFieldValue(localANSEL);
				}
				if (hasPCFG_ANCON[ancon]) {
					curPCFG = (int)nmmrANCON[ancon].getFieldValue(fieldPCFG[ancon]);
				}
				if ((curANSEL != prevANSEL) ||
					(curPCFG != prevPCFG)) {
					setADStates(curANSEL, curPCFG);
					prevANSEL = curANSEL;
					prevPCFG = curPCFG;
				}
			}
		}

		private void setADStates(int ansel, int pcfg)
		{
			int val = aphType == APHType.ANCON_PCFG ? pcfg : ansel;
			for (int p=bitStart; p<bitEnd; p++) {
				Pin pin = pinAN[p];
				if (pinAN[p] != null) {
					Pin.ADState adstate = pin.getADState();
					int bit = (val >> (p%8)) & 1;
					if ((bit == analogState) && (adstate != Pin.ADState.ANALOG)) {
						pin.setADState(Pin.ADState.ANALOG);
					} else if ((bit == digitalState) && (adstate != Pin.ADState.DIGITAL)) {
						pin.setADState(Pin.ADState.DIGITAL);
					}
				}
			}
		}
	}

	/**
	 * Group index 0 covers AN0..AN7, 1 covers AN8..AN15 and 2 covers AN16..AN23. For each group
	 * the named ANSEL/ANSELH register is preferred over the numbered ANSELn one.
	 */
	private class ObserverANSEL implements SFRObserver {
		private SFR sfr;
		private int ansel;
		private int bitStart;
		private int bitEnd;
		private String field;
		private int prevANSEL;
		private String[] localANSELX;
		public ObserverANSEL(int ansel)
		{
			this.ansel = ansel;
			bitStart = ansel*MAX_ANSELPX;
			bitEnd = bitStart + MAX_ANSELPX;
			localANSELX = Arrays.copyOfRange(fieldANSELX, bitStart, bitEnd);
			switch(ansel) {
				case 0:
					if (sfrANSEL != null) {
						sfr = sfrANSEL;
					} else if (sfrANSELN[0] != null) {
						sfr = sfrANSELN[0];
					}
					field = fieldANSEL;
					break;
				case 1:
					if (sfrANSELH != null) {
						sfr = sfrANSELH;
					} else if (sfrANSELN[1] != null) {
						sfr = sfrANSELN[1];
					}
					// Only group 1 uses the ANSELH field name; groups 0 and 2 use the shared
					// fieldANSEL.
					field = fieldANSELH;
					break;
				case 2:
					if (sfrANSELN[2] != null) {
						sfr = sfrANSELN[2];
					}
					field = fieldANSEL;
					break;
				default:
					break;
			}
			// If no register was found, prevANSEL stays 0 and the call below makes every existing
			// pin in the group digital.
			if (sfr != null) {
				prevANSEL = readField(sfr, field, localANSELX);
			}
			setADStates(prevANSEL);
		}

		@Override
		public void update(SFR generator, SFREvent event, SFREventSource source) {
			if(event == SFREvent.SFR_CHANGED) {
				// Reads from the register that fired the event, not the stored sfr.
				int curANSEL = readField(generator, field, localANSELX);
				if (curANSEL != prevANSEL) {
					setADStates(curANSEL);
					prevANSEL = curANSEL;
				}
			}
		}

		private void setADStates(int ansel)
		{
			for (int p=bitStart; p<bitEnd; p++) {
				Pin pin = pinAN[p];
				if (pin != null) {
					Pin.ADState adstate = pin.getADState();
					// A set bit means analog here, the opposite of PCFG; for example, 0x03 in
					// group 1 makes AN8 and AN9 analog and AN10..AN15 digital.
					int bit = (ansel >> (p%8)) & 1;
					if ((bit == 1) && (adstate != Pin.ADState.ANALOG)) {
						pin.setADState(Pin.ADState.ANALOG);
					} else if ((bit == 0) && (adstate != Pin.ADState.DIGITAL)) {
						pin.setADState(Pin.ADState.DIGITAL);
					}
				}
			}
		}
	}

	private class ObserverANSELP implements SFRObserver {
		private int port;
		private int prevANSEL;
		public ObserverANSELP(int port)
		{
			this.port = port;
			// No combined field name is passed, so the value is built only from this port's
			// ANS<port>0..7 names.
			prevANSEL = readField(sfrANSELP[port], null, fieldANSELPX[port]);
			setADStates(prevANSEL);
		}

		@Override
		public void update(SFR generator, SFREvent event, SFREventSource source) {
			if(event == SFREvent.SFR_CHANGED) {
				int curANSEL = readField(generator, null, fieldANSELPX[port]);
				if (curANSEL != prevANSEL) {
					setADStates(curANSEL);
					prevANSEL = curANSEL;
				}
			}
		}

		/**
		 * Works by port bit rather than AN number; for example, bit 3 set in the port B register
		 * makes RB3 analog, but only if RB3 also carries an ANx name, because otherwise its
		 * pinPort entry is null.
		 */
		private void setADStates(int ansel)
		{
			for (int p=0; p<MAX_ANSELPX; p++) {
				Pin pin = pinPort[port][p];
				if (pin != null) {
					Pin.ADState adstate = pin.getADState();
					int bit = (ansel >> (p%8)) & 1;
					if ((bit == 1) && (adstate != Pin.ADState.ANALOG)) {
						pin.setADState(Pin.ADState.ANALOG);
					} else if ((bit == 0) && (adstate != Pin.ADState.DIGITAL)) {
						pin.setADState(Pin.ADState.DIGITAL);
					}
				}
			}
		}
	}

}
