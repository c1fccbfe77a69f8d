/*
 * Simulates the register side of one of up to four PWM modules. init turns the peripheral's first
 * parameter into a zero-based module index, looks up that module's special function registers and
 * three shared ones by name, resolves which named bit fields each register has, finds the output
 * pin, and then attaches one observer per register found. Each observer caches what it sees in
 * protected int fields of the enclosing instance: control registers are split into per-field
 * values, and high and low byte registers are joined into 16-bit duty cycle, offset, phase, period
 * and timer values. All observers of one instance share the updating flag, so a change
 * notification that arrives while another is being handled is ignored. deInit detaches the same
 * observers, and the empty sanityCheck hook runs after the observers are built but before they are
 * attached.
 */
package com.microchip.mplab.mdbcore.simulator.pic16.peripherals.PWM;

import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Pin;
import com.microchip.mplab.mdbcore.simulator.PinDefault;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.SimulatorException;

/**
 * State is kept protected so that subclasses can read the cached register values and override the
 * steps init calls in order: retrieveSFRs, determineFields, createObservers, sanityCheck and
 * setupObservers.
 */
public class PWMCommon extends PeripheralDefault {

	/**
	 * Named integer codes for the control fields; the observers here store raw field values
	 * without translating them, so these codes only take effect where the cached pwm* ints are
	 * compared against them.
	 */
	protected static final int CS_FOSC = 0;
	protected static final int CS_HFINTOSC = 1;
	protected static final int CS_LFINTOSC = 2;

	protected static final int EN_DISABLED = 0;
	protected static final int EN_ENABLED = 1;

	protected static final int LDA_DISARMED = 0;
	protected static final int LDA_ARMED = 1;

	protected static final int LDT_DISABLED = 0;
	protected static final int LDT_ENABLED = 1;

	/**
	 * Caps the module index: init rejects a pwmNum of 4 or more, and every name table and
	 * per-module array below has exactly this many entries, indexed by pwmNum or by the loop
	 * variable p.
	 */
	protected static final int MAX_PWMS = 4;

	protected static final int MODE_STANDARD = 0;
	protected static final int MODE_SET_ON_MATCH = 1;
	protected static final int MODE_TOGGLE_ON_MATCH = 2;
	protected static final int MODE_CENTER_ALIGNED = 3;

	protected static final int OE_DISABLED = 0;
	protected static final int OE_ENABLED = 1;

	protected static final int OFS_NONE = 0;
	protected static final int OFS_OF1 = 1;
	protected static final int OFS_OF2 = 2;
	protected static final int OFS_OF3 = 3;

	protected static final int OFO_INC = 0;
	protected static final int OFO_DEC = 1;

	protected static final int OFM_INDEP_RUN = 0;
	protected static final int OFM_INDEP_SLAVE = 1;
	protected static final int OFM_ONESHOT_SLAVE = 2;
	protected static final int OFM_CONT_SLAVE_SYNC = 3;

	/**
	 * Field name patterns passed as the second argument of retrieveSFRField together with a
	 * register pattern; the name it resolves is kept in the matching field* member.
	 */
	protected static final String PATTERN_FIELD_CS = "CS";
	protected static final String PATTERN_FIELD_DCIE = "DCIE";
	protected static final String PATTERN_FIELD_DCIF = "DCIF";
	protected static final String PATTERN_FIELD_EN = "EN";
	protected static final String PATTERN_FIELD_LDA = "LDA";
	protected static final String PATTERN_FIELD_LDS = "LDS";
	protected static final String PATTERN_FIELD_LDT = "LDT";
	protected static final String PATTERN_FIELD_MODE = "MODE";
	protected static final String PATTERN_FIELD_OE = "OE";
	protected static final String PATTERN_FIELD_OFIE = "OFIE";
	protected static final String PATTERN_FIELD_OFIF = "OFIF";
	protected static final String PATTERN_FIELD_OFM = "OFM";
	protected static final String PATTERN_FIELD_OFO = "OFO";
	protected static final String PATTERN_FIELD_OFS = "OFS";
	protected static final String PATTERN_FIELD_OUT = "OUT";
	protected static final String PATTERN_FIELD_PHIE = "PHIE";
	protected static final String PATTERN_FIELD_PHIF = "PHIF";
	protected static final String PATTERN_FIELD_POL = "POL";
	protected static final String PATTERN_FIELD_PRIE = "PRIE";
	protected static final String PATTERN_FIELD_PRIF = "PRIF";
	protected static final String PATTERN_FIELD_PS = "PS";
	/**
	 * Per-module field names inside the shared PWMEN, PWMLD and PWMOUT registers; entry p belongs
	 * to module p+1, and each instance resolves all four, not only its own.
	 */
	protected static final String[] PATTERN_FIELD_PWMEN_A = {"PWM1EN_A", "PWM2EN_A", "PWM3EN_A", "PWM4EN_A"};
	protected static final String[] PATTERN_FIELD_PWMLDA_A = {"PWM1LDA_A", "PWM2LDA_A", "PWM3LDA_A", "PWM4LDA_A"};
	protected static final String[] PATTERN_FIELD_PWMOUT_A = {"PWM1OUT_A", "PWM2OUT_A", "PWM3OUT_A", "PWM4OUT_A"};

	/**
	 * Pin name patterns indexed by pwmNum, so module index 0 looks up PWM1.
	 */
	protected static final String[] PATTERN_PIN_PWM = {"PWM1", "PWM2", "PWM3", "PWM4"};

	/**
	 * Per-module register name tables, each indexed by pwmNum in retrieveSFRs and determineFields;
	 * for pwmNum 2 they give PWM3CLKCON, PWM3CON and so on.
	 */
	protected static final String[] PATTERN_SFR_PWMCLKCON = {"PWM1CLKCON", "PWM2CLKCON", "PWM3CLKCON", "PWM4CLKCON"};
	protected static final String[] PATTERN_SFR_PWMCON = {"PWM1CON", "PWM2CON", "PWM3CON", "PWM4CON"};
	protected static final String[] PATTERN_SFR_PWMDCH = {"PWM1DCH", "PWM2DCH", "PWM3DCH", "PWM4DCH"};
	protected static final String[] PATTERN_SFR_PWMDCL = {"PWM1DCL", "PWM2DCL", "PWM3DCL", "PWM4DCL"};
	/**
	 * A single name with no index: every PWM instance looks up and observes the same PWMEN
	 * register, and likewise PWMLD and PWMOUT.
	 */
	protected static final String PATTERN_SFR_PWMEN = "PWMEN";
	/**
	 * Each entry joins two register names with a bar, and the whole string is handed unchanged to
	 * retrieveSFR and retrieveSFRField, so both spellings go through one lookup call.
	 */
	protected static final String[] PATTERN_SFR_PWMIE = {"PWM1IE|PWM1INTE", "PWM2IE|PWM2INTE", "PWM3IE|PWM3INTE", "PWM4IE|PWM4INTE"};
	protected static final String[] PATTERN_SFR_PWMIR = {"PWM1IR|PWM1INTF", "PWM2IR|PWM2INTF", "PWM3IR|PWM3INTF", "PWM4IR|PWM4INTF"};
	protected static final String PATTERN_SFR_PWMLD = "PWMLD";
	protected static final String[] PATTERN_SFR_PWMLDCON = {"PWM1LDCON", "PWM2LDCON", "PWM3LDCON", "PWM4LDCON"};

protected static final String[] PATTERN_SFR_PWMOFCON = {"PWM1OFCON", "PWM2OFCON", "PWM3OFCON", "PWM4OFCON"};
	protected static final String[] PATTERN_SFR_PWMOFH = {"PWM1OFH", "PWM2OFH", "PWM3OFH", "PWM4OFH"};
	protected static final String[] PATTERN_SFR_PWMOFL = {"PWM1OFL", "PWM2OFL", "PWM3OFL", "PWM4OFL"};
	protected static final String PATTERN_SFR_PWMOUT = "PWMOUT";
	protected static final String[] PATTERN_SFR_PWMPHH = {"PWM1PHH", "PWM2PHH", "PWM3PHH", "PWM4PHH"};
	protected static final String[] PATTERN_SFR_PWMPHL = {"PWM1PHL", "PWM2PHL", "PWM3PHL", "PWM4PHL"};
	protected static final String[] PATTERN_SFR_PWMPRH = {"PWM1PRH", "PWM2PRH", "PWM3PRH", "PWM4PRH"};
	protected static final String[] PATTERN_SFR_PWMPRL = {"PWM1PRL", "PWM2PRL", "PWM3PRL", "PWM4PRL"};
	protected static final String[] PATTERN_SFR_PWMTMRH = {"PWM1TMRH", "PWM2TMRH", "PWM3TMRH", "PWM4TMRH"};
	protected static final String[] PATTERN_SFR_PWMTMRL = {"PWM1TMRL", "PWM2TMRL", "PWM3TMRL", "PWM4TMRL"};

	/**
	 * Field names as resolved by retrieveSFRField; each stays null when its register was not
	 * found, because then no lookup is made for it.
	 */
	protected String fieldCS;
	protected String fieldDCIE;
	protected String fieldDCIF;
	protected String fieldEN;
	protected String fieldLDA;
	protected String fieldLDS;
	protected String fieldLDT;
	protected String fieldMODE;
	protected String fieldOE;
	protected String fieldOFIE;
	protected String fieldOFIF;
	protected String fieldOFM;
	protected String fieldOFO;
	protected String fieldOFS;
	protected String fieldOUT;
	protected String fieldPHIE;
	protected String fieldPHIF;
	protected String fieldPOL;
	protected String fieldPRIE;
	protected String fieldPRIF;
	protected String fieldPS;
	protected String[] fieldPWMEN_A = new String[MAX_PWMS];
	protected String[] fieldPWMLDA_A = new String[MAX_PWMS];
	protected String[] fieldPWMOUT_A = new String[MAX_PWMS];

	/**
	 * True only when the matching field name resolved; observers test these before every
	 * getFieldValue call, so a missing field leaves its cached value untouched.
	 */
	protected boolean hasCS;
	protected boolean hasDCIE;
	protected boolean hasDCIF;
	protected boolean hasEN;
	protected boolean hasLDA;
	protected boolean hasLDS;
	protected boolean hasLDT;
	protected boolean hasMODE;
	protected boolean hasOE;
	protected boolean hasOFIE;
	protected boolean hasOFIF;
	protected boolean hasOFM;
	protected boolean hasOFO;
	protected boolean hasOFS;
	protected boolean hasOUT;
	protected boolean hasPHIE;
	protected boolean hasPHIF;
	protected boolean hasPOL;
	protected boolean hasPRIE;
	protected boolean hasPRIF;
	protected boolean hasPS;
	protected boolean[] hasPWMEN_A = new boolean[MAX_PWMS];
	protected boolean[] hasPWMLDA_A = new boolean[MAX_PWMS];
	protected boolean[] hasPWMOUT_A = new boolean[MAX_PWMS];

	/**
	 * One observer per register; each is null when its register was not found, and deInit sets it
	 * back to null after detaching it.
	 */
	protected ObserverPWMCLKCONCommon observerPWMCLKCON;
	protected ObserverPWMCONCommon observerPWMCON;
	protected ObserverPWMDCHCommon observerPWMDCH;
	protected ObserverPWMDCLCommon observerPWMDCL;
	protected ObserverPWMENCommon observerPWMEN;
	protected ObserverPWMLDCommon observerPWMLD;
	protected ObserverPWMLDCONCommon observerPWMLDCON;
	protected ObserverPWMIECommon observerPWMIE;

	protected ObserverPWMIRCommon observerPWMIR;
	protected ObserverPWMOFCONCommon observerPWMOFCON;
	protected ObserverPWMOFHCommon observerPWMOFH;
	protected ObserverPWMOFLCommon observerPWMOFL;
	protected ObserverPWMOUTCommon observerPWMOUT;
	protected ObserverPWMPHHCommon observerPWMPHH;
	protected ObserverPWMPHLCommon observerPWMPHL;
	protected ObserverPWMPRHCommon observerPWMPRH;
	protected ObserverPWMPRLCommon observerPWMPRL;
	protected ObserverPWMTMRHCommon observerPWMTMRH;
	protected ObserverPWMTMRLCommon observerPWMTMRL;

	/**
	 * Signal name of the PWM pin, set only when retrievePin found a pin; otherwise it is left
	 * unset, which is null on a first init.
	 */
	protected String pinName;

	/**
	 * Null when no pin matches the module's pin pattern.
	 */
	protected Pin pinPWM;
	protected PeripheralSet periphSet; // peripherals belonging to the processor of this PWM
	protected Processor processor; // processor owning this PWM

	/**
	 * Cached field values, written in this class only by the observers' update methods; they start
	 * at zero and are not loaded at construction, so they stay zero until the first SFR_CHANGED
	 * event on their register.
	 */
	protected int pwmCS;

	/**
	 * Sixteen-bit duty cycle built from pwmDCH (bits 15 to 8) and pwmDCL (bits 7 to 0) by the two
	 * byte observers; pwmOF, pwmPH and pwmPR are built the same way from their register pairs.
	 */
	protected int pwmDC;
	protected int pwmDCH;
	protected int pwmDCIE;
	protected int pwmDCIF;
	protected int pwmDCL;
	protected int pwmEN;

	protected int pwmLDA;
	protected int pwmLDS;
	protected int pwmLDT;
	protected int pwmMODE;
	protected int pwmNum; // 0-based index of this PWM, taken from the peripheral's first parameter

	protected int pwmOE;
	protected int pwmOF;
	protected int pwmOFH;
	protected int pwmOFIE;
	protected int pwmOFIF;
	protected int pwmOFL;
	protected int pwmOFM;
	protected int pwmOFO;
	protected int pwmOFS;
	protected int pwmOUT;

	protected int pwmPH;
	protected int pwmPHH;
	protected int pwmPHL;
	protected int pwmPHIE;
	protected int pwmPHIF;
	protected int pwmPOL;
	protected int pwmPR;
	protected int pwmPRH;
	protected int pwmPRL;
	protected int pwmPRIE;
	protected int pwmPRIF;
	protected int pwmPS;

	/**
	 * Built like pwmDC, but pwmTMR has no cached byte fields of its own: its two observers compare
	 * against their private prev values instead.
	 */
	protected int pwmTMR;
	/**
	 * Per-module values read from the shared PWMEN, PWMLD and PWMOUT registers, indexed like the
	 * PATTERN_FIELD_*_A tables.
	 */
	protected int[] pwmPWMEN_A = new int[MAX_PWMS];
	protected int[] pwmPWMLDA_A = new int[MAX_PWMS];
	protected int[] pwmPWMOUT_A = new int[MAX_PWMS];

	/**
	 * Register references stored by retrieveSFRs; each is tested for null before a field lookup,
	 * an observer or a removal uses it.
	 */
	protected SFR sfrPWMCLKCON;
	protected SFR sfrPWMCON;
	protected SFR sfrPWMDCH;
	protected SFR sfrPWMDCL;
	protected SFR sfrPWMEN;
	protected SFR sfrPWMIE;
	protected SFR sfrPWMIR;
	protected SFR sfrPWMLD;
	protected SFR sfrPWMLDCON;
	protected SFR sfrPWMOFCON;
	protected SFR sfrPWMOFH;
	protected SFR sfrPWMOFL;
	protected SFR sfrPWMOUT;
	protected SFR sfrPWMPHH;
	protected SFR sfrPWMPHL;
	protected SFR sfrPWMPRH;
	protected SFR sfrPWMPRL;
	protected SFR sfrPWMTMRH;
	protected SFR sfrPWMTMRL;

	/**
	 * Re-entrancy guard shared by every observer of this instance: update sets it, reads its
	 * register and clears it, and an SFR_CHANGED event delivered to any observer of this instance
	 * while it is set is ignored, so a nested notification cannot overwrite the caches mid-update.
	 */
	protected boolean updating;

	/**
	 * Only records the symbol through the base class; registers, fields, pin and observers are all
	 * set up later in init.
	 */
	public PWMCommon(String symbol) {
		super(symbol);
	}

	@Override
	public void deInit() {
		// The base class is torn down first; then each observer is removed from the register it
		// was added to, one pair at a time.
		super.deInit();
		if (sfrPWMCLKCON != null && observerPWMCLKCON != null) {
			sfrPWMCLKCON.removeObserver(observerPWMCLKCON);
			// Clearing the reference makes a repeated deInit skip this register, since the null
			// check above then fails.
			observerPWMCLKCON = null;
		}
		if (sfrPWMCON != null && observerPWMCON != null) {
			sfrPWMCON.removeObserver(observerPWMCON);
			observerPWMCON = null;
		}
		if (sfrPWMDCH != null && observerPWMDCH != null) {
			sfrPWMDCH.removeObserver(observerPWMDCH);
			observerPWMDCH = null;
		}
		if (sfrPWMDCL != null && observerPWMDCL != null) {
			sfrPWMDCL.removeObserver(observerPWMDCL);
			observerPWMDCL = null;
		}
		if (sfrPWMEN != null && observerPWMEN != null) {
			sfrPWMEN.removeObserver(observerPWMEN);
			observerPWMEN = null;
		}
		if (sfrPWMIE != null && observerPWMIE != null) {
			sfrPWMIE.removeObserver(observerPWMIE);
			observerPWMIE = null;
		}
		if (sfrPWMIR != null && observerPWMIR != null) {
			sfrPWMIR.removeObserver(observerPWMIR);
			observerPWMIR = null;
		}
		if (sfrPWMLD != null && observerPWMLD != null) {
			sfrPWMLD.removeObserver(observerPWMLD);
			observerPWMLD = null;
		}
		if (sfrPWMLDCON != null && observerPWMLDCON != null) {
			sfrPWMLDCON.removeObserver(observerPWMLDCON);
			observerPWMLDCON = null;
		}
		if (sfrPWMOFCON != null && observerPWMOFCON != null) {
			sfrPWMOFCON.removeObserver(observerPWMOFCON);
			observerPWMOFCON = null;
		}
		if (sfrPWMOFH != null && observerPWMOFH != null) {
			sfrPWMOFH.removeObserver(observerPWMOFH);
			observerPWMOFH = null;
		}
		if (sfrPWMOFL != null && observerPWMOFL != null) {
			sfrPWMOFL.removeObserver(observerPWMOFL);
			observerPWMOFL = null;
		}
		if (sfrPWMOUT != null && observerPWMOUT != null) {
			sfrPWMOUT.removeObserver(observerPWMOUT);
			observerPWMOUT = null;
		}
		if (sfrPWMPHH != null && observerPWMPHH != null) {
			sfrPWMPHH.removeObserver(observerPWMPHH);
			observerPWMPHH = null;
		}
		if (sfrPWMPHL != null && observerPWMPHL != null) {
			sfrPWMPHL.removeObserver(observerPWMPHL);
			observerPWMPHL = null;
		}
		if (sfrPWMPRH != null && observerPWMPRH != null) {
			sfrPWMPRH.removeObserver(observerPWMPRH);
			observerPWMPRH = null;
		}
		if (sfrPWMPRL != null && observerPWMPRL != null) {
			sfrPWMPRL.removeObserver(observerPWMPRL);
			observerPWMPRL = null;
		}
		if (sfrPWMTMRH != null && observerPWMTMRH != null) {
			sfrPWMTMRH.removeObserver(observerPWMTMRH);
			observerPWMTMRH = null;
		}
		if (sfrPWMTMRL != null && observerPWMTMRL != null) {
			sfrPWMTMRL.removeObserver(observerPWMTMRL);
			observerPWMTMRL = null;
		}
	}

	@Override
	public void init(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd) {
		// The base init runs first because dataStore, read a few lines down, is not set in this
		// class.
		super.init(ds, pd);

		// The first parameter is a one-based module number read by Integer.decode, which also
		// accepts hex and octal forms: "2" gives pwmNum 1 and "0x4" gives pwmNum 3.
		pwmNum = Integer.decode(pd.getParam(0).getPattern()) - 1;
		// A module number of 5 or more yields pwmNum 4 or more, which would index past every
		// four-entry table, so init fails with SIM006 before any lookup.
		if (pwmNum >= MAX_PWMS) {
			throw new SimulatorException(SimulatorException.FailType.SIM006_FAILED_TO_INIT_PERIPHERAL, "Invalid PWM number " + pwmNum);
		}

		processor = dataStore.getProcessor();
		periphSet = processor.getPeripheralSet();

		// Order matters: determineFields only resolves fields of registers already found, and
		// observer constructors read both the registers and the has* flags, so registers come
		// first, then fields, then observers.
		retrieveSFRs();
		determineFields();

		pinPWM = retrievePin(PATTERN_PIN_PWM[pwmNum]);
		if (pinPWM != null) {
			// The cast requires retrievePin to return a PinDefault; any other Pin type would throw
			// ClassCastException here.
			pinName = ((PinDefault) pinPWM).getSignal().getName();
		}

		// Observers are built, then sanityCheck can inspect the resolved state, and only
		// afterwards are they attached, so no register notification reaches an observer before
		// sanityCheck has run.
		createObservers();
		sanityCheck();
		setupObservers();
	}

	/**
	 * Creates an observer only for each register that retrieveSFRs found; each constructor reads
	 * its register at once, which is why this runs after retrieveSFRs and determineFields.
	 */
	protected void createObservers() {
		if (sfrPWMCLKCON != null) {
			observerPWMCLKCON = new ObserverPWMCLKCONCommon();
		}
		if (sfrPWMCON != null) {
			observerPWMCON = new ObserverPWMCONCommon();
		}
		if (sfrPWMDCH != null) {
			observerPWMDCH = new ObserverPWMDCHCommon();
		}
		if (sfrPWMDCL != null) {
			observerPWMDCL = new ObserverPWMDCLCommon();
		}
		if (sfrPWMEN != null) {
			observerPWMEN = new ObserverPWMENCommon();
		}
		if (sfrPWMIE != null) {
			observerPWMIE = new ObserverPWMIECommon();
		}
		if (sfrPWMLD != null) {
			observerPWMLD = new ObserverPWMLDCommon();
		}
		if (sfrPWMLDCON != null) {
			observerPWMLDCON = new ObserverPWMLDCONCommon();
		}
		if (sfrPWMIR != null) {
			observerPWMIR = new ObserverPWMIRCommon();
		}
		if (sfrPWMOFCON != null) {
			observerPWMOFCON = new ObserverPWMOFCONCommon();
		}
		if (sfrPWMOFH != null) {
			observerPWMOFH = new ObserverPWMOFHCommon();
		}
		if (sfrPWMOFL != null) {
			observerPWMOFL = new ObserverPWMOFLCommon();
		}
		if (sfrPWMOUT != null) {
			observerPWMOUT = new ObserverPWMOUTCommon();
		}
		if (sfrPWMPHH != null) {
			observerPWMPHH = new ObserverPWMPHHCommon();
		}
		if (sfrPWMPHL != null) {
			observerPWMPHL = new ObserverPWMPHLCommon();
		}
		if (sfrPWMPRH != null) {
			observerPWMPRH = new ObserverPWMPRHCommon();
		}
		if (sfrPWMPRL != null) {
			observerPWMPRL = new ObserverPWMPRLCommon();
		}
		if (sfrPWMTMRH != null) {
			observerPWMTMRH = new ObserverPWMTMRHCommon();
		}
		if (sfrPWMTMRL != null) {
			observerPWMTMRL = new ObserverPWMTMRLCommon();
		}
	}

	/**
	 * Resolves field names only inside registers that exist, so a has* flag can be true only when
	 * its register is non-null.
	 */
	protected void determineFields() {

		// PWMxCON
		if (sfrPWMCON != null) {
			// Each lookup pairs this module's register pattern with a field pattern, so for module
			// index 0 the EN field is searched in PWM1CON.
			fieldEN = retrieveSFRField(PATTERN_SFR_PWMCON[pwmNum], PATTERN_FIELD_EN);
			hasEN = (fieldEN != null);
			fieldMODE = retrieveSFRField(PATTERN_SFR_PWMCON[pwmNum], PATTERN_FIELD_MODE);
			hasMODE = (fieldMODE != null);
			fieldOE = retrieveSFRField(PATTERN_SFR_PWMCON[pwmNum], PATTERN_FIELD_OE);
			hasOE = (fieldOE != null);
			fieldOUT = retrieveSFRField(PATTERN_SFR_PWMCON[pwmNum], PATTERN_FIELD_OUT);
			hasOUT = (fieldOUT != null);
			fieldPOL = retrieveSFRField(PATTERN_SFR_PWMCON[pwmNum], PATTERN_FIELD_POL);
			hasPOL = (fieldPOL != null);
		}

		// PWMxIE|PWMxINTE
		if (sfrPWMIE != null) {
			fieldDCIE = retrieveSFRField(PATTERN_SFR_PWMIE[pwmNum], PATTERN_FIELD_DCIE);
			hasDCIE = (fieldDCIE != null);
			fieldOFIE = retrieveSFRField(PATTERN_SFR_PWMIE[pwmNum], PATTERN_FIELD_OFIE);
			hasOFIE = (fieldOFIE != null);
			fieldPHIE = retrieveSFRField(PATTERN_SFR_PWMIE[pwmNum], PATTERN_FIELD_PHIE);
			hasPHIE = (fieldPHIE != null);
			fieldPRIE = retrieveSFRField(PATTERN_SFR_PWMIE[pwmNum], PATTERN_FIELD_PRIE);
			hasPRIE = (fieldPRIE != null);
		}

		// PWMxIR|PWMxINTF
		if (sfrPWMIR != null) {
			fieldDCIF = retrieveSFRField(PATTERN_SFR_PWMIR[pwmNum], PATTERN_FIELD_DCIF);
			hasDCIF = (fieldDCIF != null);
			fieldOFIF = retrieveSFRField(PATTERN_SFR_PWMIR[pwmNum], PATTERN_FIELD_OFIF);
			hasOFIF = (fieldOFIF != null);
			fieldPHIF = retrieveSFRField(PATTERN_SFR_PWMIR[pwmNum], PATTERN_FIELD_PHIF);
			hasPHIF = (fieldPHIF != null);
			fieldPRIF = retrieveSFRField(PATTERN_SFR_PWMIR[pwmNum], PATTERN_FIELD_PRIF);
			hasPRIF = (fieldPRIF != null);
		}

		// PWMxCLKCON
		if (sfrPWMCLKCON != null) {
			fieldCS = retrieveSFRField(PATTERN_SFR_PWMCLKCON[pwmNum], PATTERN_FIELD_CS);
			hasCS = (fieldCS != null);
			fieldPS = retrieveSFRField(PATTERN_SFR_PWMCLKCON[pwmNum], PATTERN_FIELD_PS);
			hasPS = (fieldPS != null);
		}

		// PWMxLDCON
		if (sfrPWMLDCON != null) {
			fieldLDA = retrieveSFRField(PATTERN_SFR_PWMLDCON[pwmNum], PATTERN_FIELD_LDA);
			hasLDA = (fieldLDA != null);
			fieldLDS = retrieveSFRField(PATTERN_SFR_PWMLDCON[pwmNum], PATTERN_FIELD_LDS);
			hasLDS = (fieldLDS != null);
			fieldLDT = retrieveSFRField(PATTERN_SFR_PWMLDCON[pwmNum], PATTERN_FIELD_LDT);
			hasLDT = (fieldLDT != null);
		}

		// PWMxOFCON
		if (sfrPWMOFCON != null) {
			fieldOFM = retrieveSFRField(PATTERN_SFR_PWMOFCON[pwmNum], PATTERN_FIELD_OFM);
			hasOFM = (fieldOFM != null);
			fieldOFO = retrieveSFRField(PATTERN_SFR_PWMOFCON[pwmNum], PATTERN_FIELD_OFO);
			hasOFO = (fieldOFO != null);
			fieldOFS = retrieveSFRField(PATTERN_SFR_PWMOFCON[pwmNum], PATTERN_FIELD_OFS);
			hasOFS = (fieldOFS != null);
		}

		// PWMEN
		if (sfrPWMEN != null) {
			// All four enable fields are resolved, so every instance tracks the enable bits of
			// every module, not just pwmNum.
			for (int p = 0; p < MAX_PWMS; p++) {
				fieldPWMEN_A[p] = retrieveSFRField(PATTERN_SFR_PWMEN, PATTERN_FIELD_PWMEN_A[p]);
				hasPWMEN_A[p] = (fieldPWMEN_A[p] != null);
			}
		}

		// PWMLD
		if (sfrPWMLD != null) {
			for (int p = 0; p < MAX_PWMS; p++) {
				fieldPWMLDA_A[p] = retrieveSFRField(PATTERN_SFR_PWMLD, PATTERN_FIELD_PWMLDA_A[p]);
				hasPWMLDA_A[p] = (fieldPWMLDA_A[p] != null);
			}
		}

		// PWMOUT
		if (sfrPWMOUT != null) {
			for (int p = 0; p < MAX_PWMS; p++) {
				fieldPWMOUT_A[p] = retrieveSFRField(PATTERN_SFR_PWMOUT, PATTERN_FIELD_PWMOUT_A[p]);
				hasPWMOUT_A[p] = (fieldPWMOUT_A[p] != null);
			}
		}
	}

	/**
	 * Looks up every register by name pattern: the per-module ones through pwmNum, the three
	 * shared ones through one fixed name; whatever retrieveSFR returns, null included, is stored
	 * and tested later before use.
	 */
	protected void retrieveSFRs() {

		sfrPWMCLKCON = retrieveSFR(PATTERN_SFR_PWMCLKCON[pwmNum]);
		sfrPWMCON = retrieveSFR(PATTERN_SFR_PWMCON[pwmNum]);
		sfrPWMDCH = retrieveSFR(PATTERN_SFR_PWMDCH[pwmNum]);

		sfrPWMDCL = retrieveSFR(PATTERN_SFR_PWMDCL[pwmNum]);
		sfrPWMEN = retrieveSFR(PATTERN_SFR_PWMEN);
		sfrPWMIE = retrieveSFR(PATTERN_SFR_PWMIE[pwmNum]);
		sfrPWMIR = retrieveSFR(PATTERN_SFR_PWMIR[pwmNum]);

		sfrPWMLD = retrieveSFR(PATTERN_SFR_PWMLD);
		sfrPWMLDCON = retrieveSFR(PATTERN_SFR_PWMLDCON[pwmNum]);
		sfrPWMOFCON = retrieveSFR(PATTERN_SFR_PWMOFCON[pwmNum]);
		sfrPWMOFH = retrieveSFR(PATTERN_SFR_PWMOFH[pwmNum]);

		sfrPWMOFL = retrieveSFR(PATTERN_SFR_PWMOFL[pwmNum]);
		sfrPWMOUT = retrieveSFR(PATTERN_SFR_PWMOUT);
		sfrPWMPHH = retrieveSFR(PATTERN_SFR_PWMPHH[pwmNum]);
		sfrPWMPHL = retrieveSFR(PATTERN_SFR_PWMPHL[pwmNum]);

		sfrPWMPRH = retrieveSFR(PATTERN_SFR_PWMPRH[pwmNum]);
		sfrPWMPRL = retrieveSFR(PATTERN_SFR_PWMPRL[pwmNum]);
		sfrPWMTMRH = retrieveSFR(PATTERN_SFR_PWMTMRH[pwmNum]);
		sfrPWMTMRL = retrieveSFR(PATTERN_SFR_PWMTMRL[pwmNum]);
	}

	/**
	 * Empty hook that init calls after the observers exist but before they are attached; overrides
	 * can check the resolved registers, fields and pin here.
	 */
	protected void sanityCheck() {

	}

	/**
	 * Attaches each created observer to its register; the double null test mirrors deInit, so
	 * registers missing on a device are skipped in both places.
	 */
	protected void setupObservers() {
        if (sfrPWMCLKCON != null && observerPWMCLKCON != null) {
            sfrPWMCLKCON.addObserver(observerPWMCLKCON);
        }
        if (sfrPWMCON != null && observerPWMCON != null) {
            sfrPWMCON.addObserver(observerPWMCON);
        }
        if (sfrPWMDCH != null && observerPWMDCH != null) {
            sfrPWMDCH.addObserver(observerPWMDCH);
        }
        if (sfrPWMDCL != null && observerPWMDCL != null) {
            sfrPWMDCL.addObserver(observerPWMDCL);
        }
        if (sfrPWMEN != null && observerPWMEN != null) {
            sfrPWMEN.addObserver(observerPWMEN);
        }
        if (sfrPWMIE != null && observerPWMIE != null) {
            sfrPWMIE.addObserver(observerPWMIE);
        }
        if (sfrPWMLD != null && observerPWMLD != null) {
            sfrPWMLD.addObserver(observerPWMLD);
        }
        if (sfrPWMLDCON != null && observerPWMLDCON != null) {
            sfrPWMLDCON.addObserver(observerPWMLDCON);
        }
        if (sfrPWMIR != null && observerPWMIR != null) {
            sfrPWMIR.addObserver(observerPWMIR);
        }
		if (sfrPWMOFCON != null && observerPWMOFCON != null) {
			sfrPWMOFCON.addObserver(observerPWMOFCON);
		}
		if (sfrPWMOFH != null && observerPWMOFH != null) {
			sfrPWMOFH.addObserver(observerPWMOFH);
		}
		if (sfrPWMOFL != null && observerPWMOFL != null) {
			sfrPWMOFL.addObserver(observerPWMOFL);
		}
		if (sfrPWMOUT != null && observerPWMOUT != null) {
			sfrPWMOUT.addObserver(observerPWMOUT);
		}
		if (sfrPWMPHH != null && observerPWMPHH != null) {
			sfrPWMPHH.addObserver(observerPWMPHH);
		}
		if (sfrPWMPHL != null && observerPWMPHL != null) {
			sfrPWMPHL.addObserver(observerPWMPHL);
		}
		if (sfrPWMPRH != null && observerPWMPRH != null) {
			sfrPWMPRH.addObserver(observerPWMPRH);
		}
		if (sfrPWMPRL != null && observerPWMPRL != null) {
			sfrPWMPRL.addObserver(observerPWMPRL);
		}
		if (sfrPWMTMRH != null && observerPWMTMRH != null) {
			sfrPWMTMRH.addObserver(observerPWMTMRH);
		}
		if (sfrPWMTMRL != null && observerPWMTMRL != null) {
			sfrPWMTMRL.addObserver(observerPWMTMRL);
		}
	}

	// observer classes

	protected class ObserverPWMCLKCONCommon implements SFR.SFRObserver {

		/**
		 * Register field values read at construction; from the first change on, update overwrites
		 * them with the previously cached pwmCS and pwmPS.
		 */
		protected int prevCS;
		protected int prevPS;

		/**
		 * Runs inside createObservers, after determineFields, so the has* flags are already set
		 * and sfrPWMCLKCON was found non-null.
		 */
		public ObserverPWMCLKCONCommon() {
			if (hasCS) {
				prevCS = (int) sfrPWMCLKCON.getFieldValue(fieldCS);
			}
			if (hasPS) {
				prevPS = (int) sfrPWMCLKCON.getFieldValue(fieldPS);
			}
		}

		@Override
		public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
			// Only SFR_CHANGED events are handled; any other event, or any event while another
			// observer of this instance is mid-update, leaves every cached value as it was.
			if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED && !updating) {
				updating = true;
				// The old cached values move into prev before the new ones are read, so after the
				// update prev and pwm* hold the before and after states.
				prevCS = pwmCS;
				prevPS = pwmPS;
				if (hasCS) {
					pwmCS = (int) generator.getFieldValue(fieldCS);
				}
				if (hasPS) {
					pwmPS = (int) generator.getFieldValue(fieldPS);
				}
				updating = false;
			}
		}
	}

	/**
	 * Tracks the five control fields of this module's PWMxCON in the same way: prev values seeded
	 * from the register, then shifted from the cached pwm* values on each change.
	 */
	protected class ObserverPWMCONCommon implements SFR.SFRObserver {

		protected int prevEN;
		protected int prevMODE;
		protected int prevOE;
		protected int prevOUT;
		protected int prevPOL;

		public ObserverPWMCONCommon() {
			if (hasEN) {
				prevEN = (int) sfrPWMCON.getFieldValue(fieldEN);
			}
			if (hasMODE) {
				prevMODE = (int) sfrPWMCON.getFieldValue(fieldMODE);
			}
			if (hasOE) {
				prevOE = (int) sfrPWMCON.getFieldValue(fieldOE);
			}
			if (hasOUT) {
				prevOUT = (int) sfrPWMCON.getFieldValue(fieldOUT);
			}
			if (hasPOL) {
				prevPOL = (int) sfrPWMCON.getFieldValue(fieldPOL);
			}
		}

		@Override
		public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
			if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED && !updating) {
				updating = true;
				prevEN = pwmEN;
				prevMODE = pwmMODE;
				prevOE = pwmOE;
				prevOUT = pwmOUT;
				prevPOL = pwmPOL;
				// Each field is read only when it resolved; an absent field keeps its cached
				// value, so pwmEN stays 0 on a register without EN.
				if (hasEN) {
					pwmEN = (int) generator.getFieldValue(fieldEN);
				}
				if (hasMODE) {
					pwmMODE = (int) generator.getFieldValue(fieldMODE);
				}
				if (hasOE) {
					pwmOE = (int) generator.getFieldValue(fieldOE);
				}
				if (hasOUT) {
					pwmOUT = (int) generator.getFieldValue(fieldOUT);
				}
				if (hasPOL) {
					pwmPOL = (int) generator.getFieldValue(fieldPOL);
				}
				updating = false;
			}
		}
	}

	/**
	 * Mirrors the high duty cycle register into pwmDCH and into bits 15 to 8 of pwmDC.
	 */
	protected class ObserverPWMDCHCommon implements SFR.SFRObserver {

		protected int prevDCH;

		public ObserverPWMDCHCommon() {
			// Reads the whole register with read() rather than a field, because the full byte is
			// the high half of the duty cycle.
			prevDCH = (int) sfrPWMDCH.read();
		}

		@Override
		public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
			if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED && !updating) {
				updating = true;
				prevDCH = pwmDCH;
				pwmDCH = (int) sfrPWMDCH.read();
				// A write of the same byte leaves pwmDC as it is; the rebuild only runs when the
				// byte differs from the cached pwmDCH.
				if (pwmDCH != prevDCH) {
					// Keeps the low byte and replaces the high one: with pwmDC 0x1234 and a new
					// DCH of 0x56, (0x1234 & 0x00FF) | (0x56 << 8) gives 0x5634.
					pwmDC = (pwmDC & 0x00FF) | (pwmDCH << 8);
				}
				updating = false;
			}
		}
	}

	protected class ObserverPWMDCLCommon implements SFR.SFRObserver {

		protected int prevDCL;

		public ObserverPWMDCLCommon() {
			prevDCL = (int) sfrPWMDCL.read();
		}

		@Override
		public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
			if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED && !updating) {
				updating = true;
				prevDCL = pwmDCL;
				pwmDCL = (int) sfrPWMDCL.read();
				if (pwmDCL != prevDCL) {
					// Keeps the high byte and replaces the low one: with pwmDC 0x5634 and a new
					// DCL of 0x78 the result is 0x5678; the OR relies on read() returning no more
					// than eight bits here.
					pwmDC = (pwmDC & 0xFF00) | pwmDCL;
				}
				updating = false;
			}
		}
	}

	/**
	 * Observes the shared PWMEN register, which holds one enable field per module; every instance
	 * attached to it refreshes all four entries on each change.
	 */
	protected class ObserverPWMENCommon implements SFR.SFRObserver {

		protected int[] prevPWMEN_A = new int[MAX_PWMS];

		public ObserverPWMENCommon() {
			for (int p = 0; p < MAX_PWMS; p++) {
				if (hasPWMEN_A[p]) {
					prevPWMEN_A[p] = (int) sfrPWMEN.getFieldValue(fieldPWMEN_A[p]);
				}
			}
		}

		@Override
		public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
			if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED && !updating) {
				updating = true;
				// Only modules whose enable field resolved are touched; the rest keep their
				// earlier prev and cached values.
				for (int p = 0; p < MAX_PWMS; p++) {
					if (hasPWMEN_A[p]) {
						prevPWMEN_A[p] = pwmPWMEN_A[p];
						pwmPWMEN_A[p] = (int) sfrPWMEN.getFieldValue(fieldPWMEN_A[p]);
					}
				}
				updating = false;
			}
		}
	}

	/**
	 * Same scheme as the PWMEN observer, applied to the shared PWMLD register and caching each
	 * module's LDA field in pwmPWMLDA_A.
	 */
	protected class ObserverPWMLDCommon implements SFR.SFRObserver {

		protected int[] prevPWMLDA_A = new int[MAX_PWMS];

		public ObserverPWMLDCommon() {
			for (int p = 0; p < MAX_PWMS; p++) {
				if (hasPWMLDA_A[p]) {
					prevPWMLDA_A[p] = (int) sfrPWMLD.getFieldValue(fieldPWMLDA_A[p]);
				}
			}
		}

		@Override
		public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
			if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED && !updating) {
				updating = true;
				for (int p = 0; p < MAX_PWMS; p++) {
					if (hasPWMLDA_A[p]) {
						prevPWMLDA_A[p] = pwmPWMLDA_A[p];
						pwmPWMLDA_A[p] = (int) sfrPWMLD.getFieldValue(fieldPWMLDA_A[p]);
					}
				}
				updating = false;
			}
		}
	}

	/**
	 * Caches the LDA, LDS and LDT fields of this module's PWMxLDCON, shifting the old cached
	 * values into prev on each change.
	 */
	protected class ObserverPWMLDCONCommon implements SFR.SFRObserver {

		protected int prevLDA;
		protected int prevLDS;
		protected int prevLDT;

		public ObserverPWMLDCONCommon() {
			if (hasLDA) {
				prevLDA = (int) sfrPWMLDCON.getFieldValue(fieldLDA);
			}
			if (hasLDS) {
				prevLDS = (int) sfrPWMLDCON.getFieldValue(fieldLDS);
			}
			if (hasLDT) {
				prevLDT = (int) sfrPWMLDCON.getFieldValue(fieldLDT);
			}
		}

		@Override
		public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
			if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED && !updating) {
				updating = true;
				prevLDA = pwmLDA;
				prevLDS = pwmLDS;
				prevLDT = pwmLDT;
				if (hasLDA) {
					pwmLDA = (int) generator.getFieldValue(fieldLDA);
				}
				if (hasLDS) {
					pwmLDS = (int) generator.getFieldValue(fieldLDS);
				}
				if (hasLDT) {
					pwmLDT = (int) generator.getFieldValue(fieldLDT);
				}
				updating = false;
			}
		}
	}

	/**
	 * Caches the four interrupt enable fields of this module's PWMxIE or PWMxINTE register.
	 */
	protected class ObserverPWMIECommon implements SFR.SFRObserver {

		protected int prevDCIE;
		protected int prevOFIE;
		protected int prevPHIE;
		protected int prevPRIE;

		public ObserverPWMIECommon() {
			if (hasDCIE) {
				prevDCIE = (int) sfrPWMIE.getFieldValue(fieldDCIE);
			}
			if (hasOFIE) {
				prevOFIE = (int) sfrPWMIE.getFieldValue(fieldOFIE);
			}
			if (hasPHIE) {
				prevPHIE = (int) sfrPWMIE.getFieldValue(fieldPHIE);
			}
			if (hasPRIE) {
				prevPRIE = (int) sfrPWMIE.getFieldValue(fieldPRIE);
			}
		}

		@Override
		public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
			if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED && !updating) {
				updating = true;
				prevDCIE = pwmDCIE;
				prevOFIE = pwmOFIE;
				prevPHIE = pwmPHIE;
				prevPRIE = pwmPRIE;
				if (hasDCIE) {
					pwmDCIE = (int) generator.getFieldValue(fieldDCIE);
				}
				if (hasOFIE) {
					pwmOFIE = (int) generator.getFieldValue(fieldOFIE);
				}
				if (hasPHIE) {
					pwmPHIE = (int) generator.getFieldValue(fieldPHIE);
				}
				if (hasPRIE) {
					pwmPRIE = (int) generator.getFieldValue(fieldPRIE);
				}
				updating = false;
			}
		}
	}

	/**
	 * Caches the four interrupt flag fields; it only mirrors register changes and never sets or
	 * clears a flag itself.
	 */
	protected class ObserverPWMIRCommon implements SFR.SFRObserver {

		protected int prevDCIF;
		protected int prevOFIF;
		protected int prevPHIF;
		protected int prevPRIF;

		public ObserverPWMIRCommon() {
			if (hasDCIF) {
				prevDCIF = (int) sfrPWMIR.getFieldValue(fieldDCIF);
			}
			if (hasOFIF) {
				prevOFIF = (int) sfrPWMIR.getFieldValue(fieldOFIF);
			}
			if (hasPHIF) {
				prevPHIF = (int) sfrPWMIR.getFieldValue(fieldPHIF);
			}
			if (hasPRIF) {
				prevPRIF = (int) sfrPWMIR.getFieldValue(fieldPRIF);
			}
		}

		@Override
		public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
			if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED && !updating) {
				updating = true;
				prevDCIF = pwmDCIF;
				prevOFIF = pwmOFIF;
				prevPHIF = pwmPHIF;
				prevPRIF = pwmPRIF;
				if (hasDCIF) {
					pwmDCIF = (int) generator.getFieldValue(fieldDCIF);
				}
				if (hasOFIF) {
					pwmOFIF = (int) generator.getFieldValue(fieldOFIF);
				}
				if (hasPHIF) {
					pwmPHIF = (int) generator.getFieldValue(fieldPHIF);
				}
				if (hasPRIF) {
					pwmPRIF = (int) generator.getFieldValue(fieldPRIF);
				}
				updating = false;
			}
		}
	}

	/**
	 * Caches the OFM, OFO and OFS fields of this module's PWMxOFCON.
	 */
	protected class ObserverPWMOFCONCommon implements SFR.SFRObserver {

		protected int prevOFM;
		protected int prevOFO;
		protected int prevOFS;

		public ObserverPWMOFCONCommon() {
			if (hasOFM) {
				prevOFM = (int) sfrPWMOFCON.getFieldValue(fieldOFM);
			}
			if (hasOFO) {
				prevOFO = (int) sfrPWMOFCON.getFieldValue(fieldOFO);
			}
			if (hasOFS) {
				prevOFS = (int) sfrPWMOFCON.getFieldValue(fieldOFS);
			}
		}

		@Override
		public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
			if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED && !updating) {
				updating = true;
				prevOFM = pwmOFM;
				prevOFO = pwmOFO;
				prevOFS = pwmOFS;
				if (hasOFM) {
					pwmOFM = (int) generator.getFieldValue(fieldOFM);
				}
				if (hasOFO) {
					pwmOFO = (int) generator.getFieldValue(fieldOFO);
				}
				if (hasOFS) {
					pwmOFS = (int) generator.getFieldValue(fieldOFS);
				}
				updating = false;
			}
		}
	}

	/**
	 * High byte of the offset: bits 15 to 8 of pwmOF are replaced only when the register differs
	 * from pwmOFH.
	 */
	protected class ObserverPWMOFHCommon implements SFR.SFRObserver {

		protected int prevOFH;

		public ObserverPWMOFHCommon() {
			prevOFH = (int) sfrPWMOFH.read();
		}

		@Override
		public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
			if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED && !updating) {
				updating = true;
				prevOFH = pwmOFH;
				pwmOFH = (int) sfrPWMOFH.read();
				if (pwmOFH != prevOFH) {
					// With pwmOF 0x00A0 and a new OFH of 0x01, the result is 0x01A0.
					pwmOF = (pwmOF & 0x00FF) | (pwmOFH << 8);
				}
				updating = false;
			}
		}
	}

	/**
	 * Low byte of the offset; the high byte of pwmOF is kept, so pwmOF 0x01A0 with a new OFL of
	 * 0x05 gives 0x0105.
	 */
	protected class ObserverPWMOFLCommon implements SFR.SFRObserver {

		protected int prevOFL;

		public ObserverPWMOFLCommon() {
			prevOFL = (int) sfrPWMOFL.read();
		}

		@Override
		public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
			if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED && !updating) {
				updating = true;
				prevOFL = pwmOFL;
				pwmOFL = (int) sfrPWMOFL.read();
				if (pwmOFL != prevOFL) {
					pwmOF = (pwmOF & 0xFF00) | pwmOFL;
				}
				updating = false;
			}
		}
	}

	/**
	 * Same scheme for the shared PWMOUT register, caching one output field per module in
	 * pwmPWMOUT_A.
	 */
	protected class ObserverPWMOUTCommon implements SFR.SFRObserver {

		protected int[] prevPWMOUT_A = new int[MAX_PWMS];

		public ObserverPWMOUTCommon() {
			for (int p = 0; p < MAX_PWMS; p++) {
				if (hasPWMOUT_A[p]) {
					prevPWMOUT_A[p] = (int) sfrPWMOUT.getFieldValue(fieldPWMOUT_A[p]);
				}
			}
		}

		@Override
		public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
			if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED && !updating) {
				updating = true;
				for (int p = 0; p < MAX_PWMS; p++) {
					if (hasPWMOUT_A[p]) {
						prevPWMOUT_A[p] = pwmPWMOUT_A[p];
						pwmPWMOUT_A[p] = (int) sfrPWMOUT.getFieldValue(fieldPWMOUT_A[p]);
					}
				}
				updating = false;
			}
		}
	}

	/**
	 * High byte of the phase, merged into bits 15 to 8 of pwmPH only when pwmPHH changes.
	 */
	protected class ObserverPWMPHHCommon implements SFR.SFRObserver {

		protected int prevPHH;

		public ObserverPWMPHHCommon() {
			prevPHH = (int) sfrPWMPHH.read();
		}

		@Override
		public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
			if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED && !updating) {
				updating = true;
				prevPHH = pwmPHH;
				pwmPHH = (int) sfrPWMPHH.read();
				if (pwmPHH != prevPHH) {
					pwmPH = (pwmPH & 0x00FF) | (pwmPHH << 8);
				}
				updating = false;
			}
		}
	}

	/**
	 * Low byte of the phase, merged into bits 7 to 0 of pwmPH only when pwmPHL changes.
	 */
	protected class ObserverPWMPHLCommon implements SFR.SFRObserver {

		protected int prevPHL;

		public ObserverPWMPHLCommon() {
			prevPHL = (int) sfrPWMPHL.read();
		}

		@Override
		public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
			if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED && !updating) {
				updating = true;
				prevPHL = pwmPHL;
				pwmPHL = (int) sfrPWMPHL.read();
				if (pwmPHL != prevPHL) {
					pwmPH = (pwmPH & 0xFF00) | pwmPHL;
				}
				updating = false;
			}
		}
	}

	/**
	 * High byte of the period, merged into bits 15 to 8 of pwmPR.
	 */
	protected class ObserverPWMPRHCommon implements SFR.SFRObserver {

		protected int prevPRH;

		public ObserverPWMPRHCommon() {
			prevPRH = (int) sfrPWMPRH.read();
		}

		@Override
		public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
			if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED && !updating) {
				updating = true;
				prevPRH = pwmPRH;
				pwmPRH = (int) sfrPWMPRH.read();
				if (pwmPRH != prevPRH) {
					// With pwmPR 0x00FF and a new PRH of 0x03 the result is 0x03FF.
					pwmPR = (pwmPR & 0x00FF) | (pwmPRH << 8);
				}
				updating = false;
			}
		}
	}

	/**
	 * Low byte of the period; pwmPR 0x03FF with a new PRL of 0x10 gives 0x0310.
	 */
	protected class ObserverPWMPRLCommon implements SFR.SFRObserver {

		protected int prevPRL;

		public ObserverPWMPRLCommon() {
			prevPRL = (int) sfrPWMPRL.read();
		}

		@Override
		public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
			if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED && !updating) {
				updating = true;
				prevPRL = pwmPRL;
				pwmPRL = (int) sfrPWMPRL.read();
				if (pwmPRL != prevPRL) {
					pwmPR = (pwmPR & 0xFF00) | pwmPRL;
				}
				updating = false;
			}
		}
	}

	/**
	 * Timer high byte: unlike the other byte observers it keeps no cached byte in the enclosing
	 * class and compares with its own prevTMRH instead.
	 */
	protected class ObserverPWMTMRHCommon implements SFR.SFRObserver {

		protected int newTMRH;
		/**
		 * Seeded from the register at construction and replaced only when a new value differs, so
		 * a first write equal to the value read at construction leaves pwmTMR alone.
		 */
		protected int prevTMRH;

		public ObserverPWMTMRHCommon() {
			prevTMRH = (int) sfrPWMTMRH.read();
		}

		@Override
		public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
			if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED && !updating) {
				updating = true;
				newTMRH = (int) sfrPWMTMRH.read();
				// The comparison is against the last value this observer saw, not against pwmTMR,
				// so if pwmTMR is changed elsewhere it is overwritten only when the register
				// itself changes.
				if (newTMRH != prevTMRH) {
					// With pwmTMR 0x0034 and a new TMRH of 0x12 the result is 0x1234.
					pwmTMR = (pwmTMR & 0x00FF) | (newTMRH << 8);
					prevTMRH = newTMRH;
				}
				updating = false;
			}
		}
	}

	/**
	 * Timer low byte, following the same scheme as the high byte observer with its own prevTMRL.
	 */
	protected class ObserverPWMTMRLCommon implements SFR.SFRObserver {

		protected int newTMRL;
		protected int prevTMRL;

		public ObserverPWMTMRLCommon() {
			prevTMRL = (int) sfrPWMTMRL.read();
		}

		@Override
		public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
			if (event == SFR.SFRObserver.SFREvent.SFR_CHANGED && !updating) {
				updating = true;
				newTMRL = (int) sfrPWMTMRL.read();
				if (newTMRL != prevTMRL) {
					// With pwmTMR 0x1234 and a new TMRL of 0xFF, bits 7 to 0 become 0xFF, giving
					// 0x12FF.
					pwmTMR = (pwmTMR & 0xFF00) | newTMRL;
					prevTMRL = newTMRL;
				}
				updating = false;
			}
		}
	}
}
