/*
 * Models a DMA controller of up to eight channels for the simulator. During init it looks up the
 * global and per-channel DMA registers by name, then the named fields inside each register, and
 * records in has flags which of them exist on the current device. For each DMA register found, it
 * builds an observer. The observer's constructor copies the current field values into protected
 * dma mirror fields. Its update method refreshes those mirrors on every SFR_CHANGED event and
 * keeps the value from before the change in its own prev field. All observers share one updating
 * flag, and init must call the lookup steps in the order shown because each step reads what the
 * previous one filled in.
 */
package com.microchip.mplab.mdbcore.simulator.pic32.peripherals.DMA;

import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.simulator.PeripheralDefault;
import com.microchip.mplab.mdbcore.simulator.PeripheralSet;
import com.microchip.mplab.mdbcore.simulator.Processor;
import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;

//------------------------------------------------------------------------------
/**
 * Common DMA peripheral base: resolves the DMA SFRs and their fields and
 * mirrors the field values through SFR observers.
 */
public class DMACommon extends PeripheralDefault {

	//==========================================================================
	// Definitions
	//==========================================================================


	//--------------------------------------------------------------------------
	// Simulator Peripheral specific
	//--------------------------------------------------------------------------
	protected Processor processor;
	/**
	 * Both this and processor are set in init from the data store. In this class they are only
	 * stored.
	 */
	protected PeripheralSet periphSet;

	/**
	 * Handle for file memory plus its start and end addresses, copied from the data store in init.
	 * The bounds are stored as given, with no check that start lies below end.
	 */
	protected Memory fileMem;
	protected long fileMemStartAddr;
	protected long fileMemEndAddr;

	/**
	 * Handle and address bounds for program memory, filled in init the same way as the file memory
	 * trio.
	 */
	protected Memory progMem;
	protected long progMemStartAddr;
	protected long progMemEndAddr;

	/**
	 * Handle and address bounds for SFR memory, also copied unchanged from the data store in init.
	 */
	protected Memory sfrMem;
	protected long sfrMemStartAddr;
	protected long sfrMemEndAddr;


	//--------------------------------------------------------------------------
	// Field Values
	//--------------------------------------------------------------------------
	protected static final int BYTO_NO_SWAP = 0;
	/**
	 * Named codes for the BYTO field, for comparison with dmaBYTO once the observer has cast the
	 * field value to int.
	 */
	protected static final int BYTO_BYTE_SWAP = 1;
	protected static final int BYTO_HALF_WORD_SWAP = 2;
	protected static final int BYTO_WORD_SWAP = 3;

	/**
	 * Codes for the per-channel CABORT field, to match against the values mirrored in
	 * dmaCABORT[c].
	 */
	protected static final int CABORT_NOT_ABORTED = 0;
	protected static final int CABORT_ABORTED = 1;

	/**
	 * Codes for the per-channel CFORCE field, matching what dmaCFORCE[c] holds after an update.
	 */
	protected static final int CFORCE_NOT_FORCED = 0;
	protected static final int CFORCE_FORCED = 1;

	/**
	 * Codes for the per-channel CHBUSY field, as read into dmaCHBUSY[c].
	 */
	protected static final int CHBUSY_INACTIVE = 0;
	protected static final int CHBUSY_ACTIVE = 1;

	/**
	 * Codes for the per-channel CHEDET field, as read into dmaCHEDET[c].
	 */
	protected static final int CHEDET_NOT_DETECTED = 0;
	protected static final int CHEDET_DETECTED = 1;

	/**
	 * Codes for CHPATLEN, compared with dmaCHPATLEN[c]: 0 is named for one byte and 1 for two.
	 */
	protected static final int CHPATLEN_1_BYTE = 0;
	protected static final int CHPATLEN_2_BYTE = 1;

	/**
	 * Codes for CRCTYP, compared with dmaCRCTYP: 0 is named CRC and 1 checksum.
	 */
	protected static final int CRCTYP_CRC = 0;
	protected static final int CRCTYP_CHECKSUM = 1;

	/**
	 * Generic zero and one codes, usable with any single-valued enable mirror such as dmaON,
	 * dmaCHEN or dmaCRCEN.
	 */
	protected static final int DISABLED = 0;
	protected static final int ENABLED = 1;

	/**
	 * Codes for RDWR, compared with dmaRDWR: 0 is named write and 1 read.
	 */
	protected static final int RDWR_WRITE = 0;
	protected static final int RDWR_READ = 1;

	/**
	 * Codes for SUSPEND, compared with dmaSUSPEND: 0 is named active and 1 suspended.
	 */
	protected static final int SUSPEND_ACTIVE = 0;
	protected static final int SUSPEND_SUSPENDED = 1;


	//--------------------------------------------------------------------------
	// Resource Counts
	//--------------------------------------------------------------------------
	protected static final int MAX_CHANNELS = 8;
	/**
	 * MAX_IFS is the number of IFS registers looked up and equals the length of PATTERN_SFR_IFS.
	 * MAX_CHANNELS sizes every per-channel array and bounds every channel loop. Each per-channel
	 * name table below therefore needs exactly MAX_CHANNELS entries; otherwise the lookup loops
	 * throw ArrayIndexOutOfBoundsException.
	 */
	protected static final int MAX_IFS = 8;


	//--------------------------------------------------------------------------
	// Resource Names
	//--------------------------------------------------------------------------
	protected static final String PATTERN_SFR_DCRCCON = "DCRCCON";
	/**
	 * Names of the global DMA registers passed to retrieveSFR. When a name does not resolve, its
	 * sfr field stays null, and createObservers builds no observer for it.
	 */
	protected static final String PATTERN_SFR_DCRCXOR = "DCRCXOR";
	protected static final String PATTERN_SFR_DCRCDATA = "DCRCDATA";
	protected static final String PATTERN_SFR_DMAADDR = "DMAADDR";
	protected static final String PATTERN_SFR_DMACON = "DMACON";
	protected static final String PATTERN_SFR_DMASTAT = "DMASTAT";

	/**
	 * Per-channel register names indexed by channel, 0 to 7. Entry c must name channel c's
	 * register, because retrieveSFRs stores the result in slot c of the matching handle array.
	 */
	protected static final String[] PATTERN_SFR_DCHCON = {
		"DCH0CON",
		"DCH1CON",
		"DCH2CON",
		"DCH3CON",
		"DCH4CON",
		"DCH5CON",
		"DCH6CON",
		"DCH7CON"};
	/**
	 * These entries carry a bracketed alternative where the other tables have a fixed letter. When
	 * retrieveSFR matches names as patterns, one entry can cover both spellings of channel c's
	 * register.
	 */
	protected static final String[] PATTERN_SFR_DCHCPTR = {
		"DC[H|S]0CPTR",
		"DC[H|S]1CPTR",
		"DC[H|S]2CPTR",
		"DC[H|S]3CPTR",
		"DC[H|S]4CPTR",
		"DC[H|S]5CPTR",
		"DC[H|S]6CPTR",
		"DC[H|S]7CPTR"};
	/**
	 * Same layout as the other per-channel tables: index c for channel c, eight entries.
	 */
	protected static final String[] PATTERN_SFR_DCHCSIZ = {
		"DCH0CSIZ",
		"DCH1CSIZ",
		"DCH2CSIZ",
		"DCH3CSIZ",
		"DCH4CSIZ",
		"DCH5CSIZ",
		"DCH6CSIZ",
		"DCH7CSIZ"};
	/**
	 * Data registers per channel. The field later looked up inside them is the one named by
	 * PATTERN_FIELD_CHPDAT, not a field called DAT.
	 */
	protected static final String[] PATTERN_SFR_DCHDAT = {
		"DCH0DAT",
		"DCH1DAT",
		"DCH2DAT",
		"DCH3DAT",
		"DCH4DAT",
		"DCH5DAT",
		"DCH6DAT",
		"DCH7DAT"};
	protected static final String[] PATTERN_SFR_DCHDPTR = {
		"DCH0DPTR",
		"DCH1DPTR",
		"DCH2DPTR",
		"DCH3DPTR",
		"DCH4DPTR",
		"DCH5DPTR",
		"DCH6DPTR",
		"DCH7DPTR"};
	/**
	 * Per-channel registers whose field names come from the per-channel table PATTERN_FIELD_CHDSA
	 * rather than from a single shared name.
	 */
	protected static final String[] PATTERN_SFR_DCHDSA = {
		"DCH0DSA",
		"DCH1DSA",
		"DCH2DSA",
		"DCH3DSA",
		"DCH4DSA",
		"DCH5DSA",
		"DCH6DSA",
		"DCH7DSA"};
	protected static final String[] PATTERN_SFR_DCHDSIZ = {
		"DCH0DSIZ",
		"DCH1DSIZ",
		"DCH2DSIZ",
		"DCH3DSIZ",
		"DCH4DSIZ",
		"DCH5DSIZ",
		"DCH6DSIZ",
		"DCH7DSIZ"};
	protected static final String[] PATTERN_SFR_DCHECON = {
		"DCH0ECON",
		"DCH1ECON",
		"DCH2ECON",
		"DCH3ECON",
		"DCH4ECON",
		"DCH5ECON",
		"DCH6ECON",
		"DCH7ECON"};
	protected static final String[] PATTERN_SFR_DCHINT = {
		"DCH0INT",
		"DCH1INT",
		"DCH2INT",
		"DCH3INT",
		"DCH4INT",
		"DCH5INT",
		"DCH6INT",
		"DCH7INT"};
	protected static final String[] PATTERN_SFR_DCHSPTR = {
		"DCH0SPTR",
		"DCH1SPTR",
		"DCH2SPTR",
		"DCH3SPTR",
		"DCH4SPTR",
		"DCH5SPTR",
		"DCH6SPTR",
		"DCH7SPTR"};
	/**
	 * Per-channel registers whose field names come from the per-channel table PATTERN_FIELD_CHSSA,
	 * as with the DSA registers.
	 */
	protected static final String[] PATTERN_SFR_DCHSSA = {
		"DCH0SSA",
		"DCH1SSA",
		"DCH2SSA",
		"DCH3SSA",
		"DCH4SSA",
		"DCH5SSA",
		"DCH6SSA",
		"DCH7SSA"};
	protected static final String[] PATTERN_SFR_DCHSSIZ = {
		"DCH0SSIZ",
		"DCH1SSIZ",
		"DCH2SSIZ",
		"DCH3SSIZ",
		"DCH4SSIZ",
		"DCH5SSIZ",
		"DCH6SSIZ",
		"DCH7SSIZ"};

	/**
	 * Field names searched for inside particular registers. determineFields always pairs a name
	 * with one register name, so the same field name appearing in two registers does not clash.
	 */
	protected static final String PATTERN_FIELD_BITO = "BITO";
	protected static final String PATTERN_FIELD_BYTO = "BYTO";
	protected static final String PATTERN_FIELD_CRCAPP = "CRCAPP";
	protected static final String PATTERN_FIELD_CRCCH = "CRCCH";
	protected static final String PATTERN_FIELD_CRCEN = "CRCEN";
	protected static final String PATTERN_FIELD_CRCTYP = "CRCTYP";
	/**
	 * DCRCXOR and DCRCDATA are looked up as fields of the registers of the same name. Their has
	 * flags gate the whole-register reads that the matching observers make.
	 */
	protected static final String PATTERN_FIELD_DCRCXOR = "DCRCXOR";
	protected static final String PATTERN_FIELD_DCRCDATA = "DCRCDATA";
	protected static final String PATTERN_FIELD_PLEN = "PLEN";
	protected static final String PATTERN_FIELD_WBO = "WBO";
	/**
	 * DMAADDR is also both a register name and a field name inside it. Its has flag gates a read()
	 * of the whole register.
	 */
	protected static final String PATTERN_FIELD_DMAADDR = "DMAADDR";
	protected static final String PATTERN_FIELD_DMABUSY = "DMABUSY";
	protected static final String PATTERN_FIELD_FRZ = "FRZ";
	protected static final String PATTERN_FIELD_ON = "ON";
	protected static final String PATTERN_FIELD_SIDL = "SIDL";
	protected static final String PATTERN_FIELD_SUSPEND = "SUSPEND";
	protected static final String PATTERN_FIELD_DMACH = "DMACH";
	protected static final String PATTERN_FIELD_DMARCH = "DMARCH";
	protected static final String PATTERN_FIELD_DMAWCH = "DMAWCH";
	protected static final String PATTERN_FIELD_RDWR = "RDWR";
	protected static final String PATTERN_FIELD_AIRQEN = "AIRQEN";
	protected static final String PATTERN_FIELD_CABORT = "CABORT";
	protected static final String PATTERN_FIELD_CFORCE = "CFORCE";
	protected static final String PATTERN_FIELD_CHAIRQ = "CHAIRQ";
	protected static final String PATTERN_FIELD_CHSIRQ = "CHSIRQ";
	protected static final String PATTERN_FIELD_PATEN = "PATEN";
	protected static final String PATTERN_FIELD_SIRQEN = "SIRQEN";
	protected static final String PATTERN_FIELD_CHCPTR = "CHCPTR";
	protected static final String PATTERN_FIELD_CHCSIZ = "CHCSIZ";
	/**
	 * Two alternatives joined by a bar, so a pattern-matching lookup finds the data field under
	 * either name.
	 */
	protected static final String PATTERN_FIELD_CHPDAT = "DCHPDAT|CHPDAT";
	protected static final String PATTERN_FIELD_CHDPTR = "CHDPTR";
	/**
	 * Per-channel field names indexed like the register tables. Entry c offers channel c's
	 * prefixed name or the bare CHDSA, so the lookup succeeds with either naming.
	 */
	protected static final String[] PATTERN_FIELD_CHDSA = {
		"DCH0DSA|CHDSA", "DCH1DSA|CHDSA", "DCH2DSA|CHDSA", "DCH3DSA|CHDSA",
		"DCH4DSA|CHDSA", "DCH5DSA|CHDSA", "DCH6DSA|CHDSA", "DCH7DSA|CHDSA"};
	protected static final String PATTERN_FIELD_CHDSIZ = "CHDSIZ";
	protected static final String PATTERN_FIELD_CHAED = "CHAED";
	protected static final String PATTERN_FIELD_CHAEN = "CHAEN";
	protected static final String PATTERN_FIELD_CHBUSY = "CHBUSY";
	protected static final String PATTERN_FIELD_CHCHN = "CHCHN";
	protected static final String PATTERN_FIELD_CHCHNS = "CHCHNS";
	protected static final String PATTERN_FIELD_CHEDET = "CHEDET";
	protected static final String PATTERN_FIELD_CHEN = "CHEN";
	protected static final String PATTERN_FIELD_CHPATLEN = "CHPATLEN";
	protected static final String PATTERN_FIELD_CHPIGN = "CHPIGN";
	protected static final String PATTERN_FIELD_CHPIGNEN = "CHPIGNEN";
	protected static final String PATTERN_FIELD_CHPRI = "CHPRI";
	protected static final String PATTERN_FIELD_CHBCIE = "CHBCIE";
	protected static final String PATTERN_FIELD_CHBCIF = "CHBCIF";
	protected static final String PATTERN_FIELD_CHCCIE = "CHCCIE";
	protected static final String PATTERN_FIELD_CHCCIF = "CHCCIF";
	protected static final String PATTERN_FIELD_CHDDIE = "CHDDIE";
	protected static final String PATTERN_FIELD_CHDDIF = "CHDDIF";
	protected static final String PATTERN_FIELD_CHDHIE = "CHDHIE";
	protected static final String PATTERN_FIELD_CHDHIF = "CHDHIF";
	protected static final String PATTERN_FIELD_CHERIE = "CHERIE";
	protected static final String PATTERN_FIELD_CHERIF = "CHERIF";
	protected static final String PATTERN_FIELD_CHSDIE = "CHSDIE";
	protected static final String PATTERN_FIELD_CHSDIF = "CHSDIF";
	protected static final String PATTERN_FIELD_CHSHIE = "CHSHIE";
	protected static final String PATTERN_FIELD_CHSHIF = "CHSHIF";
	protected static final String PATTERN_FIELD_CHTAIE = "CHTAIE";
	protected static final String PATTERN_FIELD_CHTAIF = "CHTAIF";
	protected static final String PATTERN_FIELD_CHSPTR = "CHSPTR";
	/**
	 * Per-channel field names for the SSA registers, built the same way as PATTERN_FIELD_CHDSA:
	 * entry c holds channel c's prefixed name or the bare CHSSA.
	 */
	protected static final String[] PATTERN_FIELD_CHSSA = {
		"DCH0SSA|CHSSA", "DCH1SSA|CHSSA", "DCH2SSA|CHSSA", "DCH3SSA|CHSSA",
		"DCH4SSA|CHSSA", "DCH5SSA|CHSSA", "DCH6SSA|CHSSA", "DCH7SSA|CHSSA"};
	protected static final String PATTERN_FIELD_CHSSIZ = "CHSSIZ";

	/**
	 * Fixed IFS register names, looked up one by one into sfrIFS. The count matches MAX_IFS.
	 */
	protected static final String[] PATTERN_SFR_IFS = {
		"IFS0","IFS1","IFS2","IFS3","IFS4","IFS5","IFS6","IFS7"};

	/**
	 * Register pattern used together with a DMAnIF field name. For each channel it finds whichever
	 * IFS register holds that channel's flag.
	 */
	protected static final String PATTERN_SFR_IFSX = "IFS[0-8]";
	/**
	 * Interrupt flag field names, one per channel. Each is paired with PATTERN_SFR_IFSX both when
	 * finding the register and when resolving the field.
	 */
	protected static final String[] PATTERN_FIELD_DMAIF = {
		"DMA0IF",
		"DMA1IF",
		"DMA2IF",
		"DMA3IF",
		"DMA4IF",
		"DMA5IF",
		"DMA6IF",
		"DMA7IF"};


	//--------------------------------------------------------------------------
	// Resource Lists
	//--------------------------------------------------------------------------
	protected SFR sfrDCRCCON;
	/**
	 * Resolved handles for the global registers. A null value means the name did not resolve, and
	 * createObservers checks for null before building an observer on one.
	 */
	protected SFR sfrDCRCDATA;
	protected SFR sfrDCRCXOR;
	protected SFR sfrDMAADDR;
	protected SFR sfrDMACON;
	protected SFR sfrDMASTAT;

	/**
	 * Per-channel handles, with slot c for channel c. Any slot may be null on a device that lacks
	 * that register for the channel.
	 */
	protected SFR[] sfrDCHCON = new SFR[MAX_CHANNELS];
	protected SFR[] sfrDCHCPTR = new SFR[MAX_CHANNELS];
	protected SFR[] sfrDCHCSIZ = new SFR[MAX_CHANNELS];
	protected SFR[] sfrDCHDAT = new SFR[MAX_CHANNELS];
	protected SFR[] sfrDCHDPTR = new SFR[MAX_CHANNELS];
	protected SFR[] sfrDCHDSA = new SFR[MAX_CHANNELS];
	protected SFR[] sfrDCHDSIZ = new SFR[MAX_CHANNELS];
	protected SFR[] sfrDCHECON = new SFR[MAX_CHANNELS];
	protected SFR[] sfrDCHINT = new SFR[MAX_CHANNELS];
	protected SFR[] sfrDCHSPTR = new SFR[MAX_CHANNELS];
	protected SFR[] sfrDCHSSA = new SFR[MAX_CHANNELS];
	protected SFR[] sfrDCHSSIZ = new SFR[MAX_CHANNELS];

	/**
	 * sfrDMAIFS holds, for each channel, the IFS register found through that channel's DMAnIF
	 * field, so several slots can hold the same register. sfrIFS holds every IFS register by its
	 * index.
	 */
	protected SFR[] sfrDMAIFS = new SFR[MAX_CHANNELS];
	protected SFR[] sfrIFS = new SFR[MAX_IFS];


	//--------------------------------------------------------------------------
	// Field Names
	//--------------------------------------------------------------------------
	protected String fieldBITO;
	/**
	 * Resolved field names returned by retrieveSFRField and later passed to getFieldValue. A null
	 * name leaves its has flag false, and no observer ever reads that field.
	 */
	protected String fieldBYTO;
	protected String fieldCRCAPP;
	protected String fieldCRCCH;
	protected String fieldCRCEN;
	protected String fieldCRCTYP;
	protected String fieldDCRCXOR;
	protected String fieldDCRCDATA;
	protected String fieldPLEN;
	protected String fieldWBO;
	protected String fieldDMAADDR;
	protected String fieldDMABUSY;
	protected String fieldFRZ;
	protected String fieldON;
	protected String fieldSIDL;
	protected String fieldSUSPEND;
	protected String fieldDMACH;
	protected String fieldDMARCH;
	protected String fieldDMAWCH;
	protected String fieldRDWR;

	/**
	 * Per-channel resolved field names, with slot c for channel c. A slot stays null when its
	 * lookup returns null.
	 */
	protected String[] fieldAIRQEN = new String[MAX_CHANNELS];
	protected String[] fieldCABORT = new String[MAX_CHANNELS];
	protected String[] fieldCFORCE = new String[MAX_CHANNELS];
	protected String[] fieldCHAED = new String[MAX_CHANNELS];
	protected String[] fieldCHAEN = new String[MAX_CHANNELS];
	protected String[] fieldCHAIRQ = new String[MAX_CHANNELS];
	protected String[] fieldCHSIRQ = new String[MAX_CHANNELS];
	protected String[] fieldPATEN = new String[MAX_CHANNELS];
	protected String[] fieldSIRQEN = new String[MAX_CHANNELS];
	protected String[] fieldCHCPTR = new String[MAX_CHANNELS];
	protected String[] fieldCHCSIZ = new String[MAX_CHANNELS];
	protected String[] fieldCHPDAT = new String[MAX_CHANNELS];
	protected String[] fieldCHDPTR = new String[MAX_CHANNELS];
	protected String[] fieldCHDSA = new String[MAX_CHANNELS];
	protected String[] fieldCHDSIZ = new String[MAX_CHANNELS];
	protected String[] fieldCHBUSY = new String[MAX_CHANNELS];
	protected String[] fieldCHCHN = new String[MAX_CHANNELS];
	protected String[] fieldCHCHNS = new String[MAX_CHANNELS];
	protected String[] fieldCHEDET = new String[MAX_CHANNELS];
	protected String[] fieldCHEN = new String[MAX_CHANNELS];
	protected String[] fieldCHPATLEN = new String[MAX_CHANNELS];
	protected String[] fieldCHPIGN = new String[MAX_CHANNELS];
	protected String[] fieldCHPIGNEN = new String[MAX_CHANNELS];
	protected String[] fieldCHPRI = new String[MAX_CHANNELS];
	protected String[] fieldCHBCIE = new String[MAX_CHANNELS];
	protected String[] fieldCHBCIF = new String[MAX_CHANNELS];
	protected String[] fieldCHCCIE = new String[MAX_CHANNELS];
	protected String[] fieldCHCCIF = new String[MAX_CHANNELS];
	protected String[] fieldCHDDIE = new String[MAX_CHANNELS];
	protected String[] fieldCHDDIF = new String[MAX_CHANNELS];
	protected String[] fieldCHDHIE = new String[MAX_CHANNELS];
	protected String[] fieldCHDHIF = new String[MAX_CHANNELS];
	protected String[] fieldCHERIE = new String[MAX_CHANNELS];
	protected String[] fieldCHERIF = new String[MAX_CHANNELS];
	protected String[] fieldCHSDIE = new String[MAX_CHANNELS];
	protected String[] fieldCHSDIF = new String[MAX_CHANNELS];
	protected String[] fieldCHSHIE = new String[MAX_CHANNELS];
	protected String[] fieldCHSHIF = new String[MAX_CHANNELS];
	protected String[] fieldCHTAIE = new String[MAX_CHANNELS];
	protected String[] fieldCHTAIF = new String[MAX_CHANNELS];
	protected String[] fieldCHSPTR = new String[MAX_CHANNELS];
	protected String[] fieldCHSSA = new String[MAX_CHANNELS];
	protected String[] fieldCHSSIZ = new String[MAX_CHANNELS];

	/**
	 * Resolved DMAnIF names. They are looked up only for channels whose IFS register was found, so
	 * the other slots stay null.
	 */
	protected String[] fieldDMAIF = new String[MAX_CHANNELS];


	//--------------------------------------------------------------------------
	// Field Presence
	//--------------------------------------------------------------------------
	protected boolean hasBITO;
	/**
	 * Presence flags, each set to whether its field name resolved. All start false, so a field in
	 * a register that was never found keeps false. Each observer checks its flag before calling
	 * getFieldValue.
	 */
	protected boolean hasBYTO;
	protected boolean hasCRCAPP;
	protected boolean hasCRCCH;
	protected boolean hasCRCEN;
	protected boolean hasCRCTYP;
	protected boolean hasDCRCXOR;
	protected boolean hasDCRCDATA;
	protected boolean hasPLEN;
	protected boolean hasWBO;
	protected boolean hasDMAADDR;
	protected boolean hasDMABUSY;
	protected boolean hasFRZ;
	protected boolean hasON;
	protected boolean hasSIDL;
	protected boolean hasSUSPEND;
	protected boolean hasDMACH;
	protected boolean hasDMARCH;
	protected boolean hasDMAWCH;
	protected boolean hasRDWR;

	/**
	 * Per-channel presence flags, with slot c for channel c. They are set alongside the field name
	 * arrays in determineFields.
	 */
	protected boolean[] hasAIRQEN = new boolean[MAX_CHANNELS];
	protected boolean[] hasCABORT = new boolean[MAX_CHANNELS];
	protected boolean[] hasCFORCE = new boolean[MAX_CHANNELS];
	protected boolean[] hasCHAED = new boolean[MAX_CHANNELS];
	protected boolean[] hasCHAEN = new boolean[MAX_CHANNELS];
	protected boolean[] hasCHAIRQ = new boolean[MAX_CHANNELS];
	protected boolean[] hasCHSIRQ = new boolean[MAX_CHANNELS];
	protected boolean[] hasPATEN = new boolean[MAX_CHANNELS];
	protected boolean[] hasSIRQEN = new boolean[MAX_CHANNELS];
	protected boolean[] hasCHCPTR = new boolean[MAX_CHANNELS];
	protected boolean[] hasCHCSIZ = new boolean[MAX_CHANNELS];
	protected boolean[] hasCHPDAT = new boolean[MAX_CHANNELS];
	protected boolean[] hasCHDPTR = new boolean[MAX_CHANNELS];
	protected boolean[] hasCHDSA = new boolean[MAX_CHANNELS];
	protected boolean[] hasCHDSIZ = new boolean[MAX_CHANNELS];
	protected boolean[] hasCHBUSY = new boolean[MAX_CHANNELS];
	protected boolean[] hasCHCHN = new boolean[MAX_CHANNELS];
	protected boolean[] hasCHCHNS = new boolean[MAX_CHANNELS];
	protected boolean[] hasCHEDET = new boolean[MAX_CHANNELS];
	protected boolean[] hasCHEN = new boolean[MAX_CHANNELS];
	protected boolean[] hasCHPATLEN = new boolean[MAX_CHANNELS];
	protected boolean[] hasCHPIGN = new boolean[MAX_CHANNELS];
	protected boolean[] hasCHPIGNEN = new boolean[MAX_CHANNELS];
	protected boolean[] hasCHPRI = new boolean[MAX_CHANNELS];
	protected boolean[] hasCHBCIE = new boolean[MAX_CHANNELS];
	protected boolean[] hasCHBCIF = new boolean[MAX_CHANNELS];
	protected boolean[] hasCHCCIE = new boolean[MAX_CHANNELS];
	protected boolean[] hasCHCCIF = new boolean[MAX_CHANNELS];
	protected boolean[] hasCHDDIE = new boolean[MAX_CHANNELS];
	protected boolean[] hasCHDDIF = new boolean[MAX_CHANNELS];
	protected boolean[] hasCHDHIE = new boolean[MAX_CHANNELS];
	protected boolean[] hasCHDHIF = new boolean[MAX_CHANNELS];
	protected boolean[] hasCHERIE = new boolean[MAX_CHANNELS];
	protected boolean[] hasCHERIF = new boolean[MAX_CHANNELS];
	protected boolean[] hasCHSDIE = new boolean[MAX_CHANNELS];
	protected boolean[] hasCHSDIF = new boolean[MAX_CHANNELS];
	protected boolean[] hasCHSHIE = new boolean[MAX_CHANNELS];
	protected boolean[] hasCHSHIF = new boolean[MAX_CHANNELS];
	protected boolean[] hasCHTAIE = new boolean[MAX_CHANNELS];
	protected boolean[] hasCHTAIF = new boolean[MAX_CHANNELS];
	protected boolean[] hasCHSPTR = new boolean[MAX_CHANNELS];
	protected boolean[] hasCHSSA = new boolean[MAX_CHANNELS];
	protected boolean[] hasCHSSIZ = new boolean[MAX_CHANNELS];

	/**
	 * True only for channels whose IFS register was found and whose DMAnIF field name then
	 * resolved.
	 */
	protected boolean[] hasDMAIF = new boolean[MAX_CHANNELS];


	//--------------------------------------------------------------------------
	// Fields
	//--------------------------------------------------------------------------
	protected int dmaCFORCE[] = new int[MAX_CHANNELS];
	/**
	 * Mirrors of the register fields. The observer constructors write them from the SFR at
	 * creation, and the update methods rewrite them on every change. A mirror whose field is
	 * absent stays at the Java default of 0. Field values are cast to int, which keeps only the
	 * low 32 bits.
	 */
	protected int dmaFRZ;
	protected int dmaSIDL;
	protected int dmaSUSPEND;
	/**
	 * Kept as long because the DCRCDATA, DCRCXOR and DMAADDR observers store the whole-register
	 * value from read() with no cast.
	 */
	protected long dmaDCRCDATA;
	protected long dmaDCRCXOR;
	protected int dmaCRCEN;
	protected int dmaCRCAPP;
	protected int dmaCRCTYP;
	protected int dmaCRCCH;
	protected int dmaBYTO;
	protected int dmaWBO;
	protected int dmaBITO;
	protected int dmaPLEN;
	protected long dmaDMAADDR;
	protected int dmaDMABUSY;
	protected int dmaON;
	protected int dmaDMACH;
	protected int dmaDMAWCH;
	protected int dmaDMARCH;
	protected int dmaRDWR;
	/**
	 * Per-channel mirrors, slot c for channel c. Each is written only by the observer built for
	 * that channel's register.
	 */
	protected int[] dmaAIRQEN = new int[MAX_CHANNELS];
	protected int[] dmaCABORT = new int[MAX_CHANNELS];
	protected int[] dmaPATEN = new int[MAX_CHANNELS];
	protected int[] dmaSIRQEN = new int[MAX_CHANNELS];
	protected int[] dmaCHAIRQ = new int[MAX_CHANNELS];
	protected int[] dmaCHSIRQ = new int[MAX_CHANNELS];
	protected int[] dmaCHPDAT = new int[MAX_CHANNELS];
	protected int[] dmaCHPATLEN = new int[MAX_CHANNELS];
	protected int[] dmaCHAEN = new int[MAX_CHANNELS];
	protected int[] dmaCHAED = new int[MAX_CHANNELS];
	protected int[] dmaCHCHNS = new int[MAX_CHANNELS];
	protected int[] dmaCHCHN = new int[MAX_CHANNELS];
	protected int[] dmaCHEN = new int[MAX_CHANNELS];
	protected int[] dmaCHEDET = new int[MAX_CHANNELS];
	protected int[] dmaCHBUSY = new int[MAX_CHANNELS];
	protected int[] dmaCHPIGNEN = new int[MAX_CHANNELS];
	protected int[] dmaCHPIGN = new int[MAX_CHANNELS];
	protected int[] dmaCHPRI = new int[MAX_CHANNELS];
	protected int[] dmaCHTAIF = new int[MAX_CHANNELS];
	protected int[] dmaCHSHIF = new int[MAX_CHANNELS];
	protected int[] dmaCHDHIF = new int[MAX_CHANNELS];
	protected int[] dmaCHBCIF = new int[MAX_CHANNELS];
	protected int[] dmaCHCCIF = new int[MAX_CHANNELS];
	protected int[] dmaCHDDIF = new int[MAX_CHANNELS];
	protected int[] dmaCHERIF = new int[MAX_CHANNELS];
	protected int[] dmaCHSDIF = new int[MAX_CHANNELS];
	protected int[] dmaCHTAIE = new int[MAX_CHANNELS];
	protected int[] dmaCHSHIE = new int[MAX_CHANNELS];
	protected int[] dmaCHDHIE = new int[MAX_CHANNELS];
	protected int[] dmaCHBCIE = new int[MAX_CHANNELS];
	protected int[] dmaCHCCIE = new int[MAX_CHANNELS];
	protected int[] dmaCHDDIE = new int[MAX_CHANNELS];
	protected int[] dmaCHERIE = new int[MAX_CHANNELS];
	protected int[] dmaCHSDIE = new int[MAX_CHANNELS];
	protected int[] dmaCHCSIZ = new int[MAX_CHANNELS];
	protected int[] dmaCHCPTR = new int[MAX_CHANNELS];
	protected int[] dmaCHDSIZ = new int[MAX_CHANNELS];
	protected int[] dmaCHSSIZ = new int[MAX_CHANNELS];
	protected int[] dmaCHDPTR = new int[MAX_CHANNELS];
	protected int[] dmaCHSPTR = new int[MAX_CHANNELS];
	/**
	 * Kept as long because their observers store the getFieldValue result without the int cast
	 * used for the other per-channel mirrors.
	 */
	protected long[] dmaCHDSA = new long[MAX_CHANNELS];
	protected long[] dmaCHSSA = new long[MAX_CHANNELS];


	//--------------------------------------------------------------------------
	// Field Observers
	//--------------------------------------------------------------------------
	protected SFR.SFRObserver observerDCRCCON;
	/**
	 * Observer objects built by createObservers, one for each register handle that resolved. A
	 * null entry means the register was not found.
	 */
	protected SFR.SFRObserver observerDCRCXOR;
	protected SFR.SFRObserver observerDCRCDATA;
	protected SFR.SFRObserver observerDMAADDR;
	protected SFR.SFRObserver observerDMACON;
	protected SFR.SFRObserver observerDMASTAT;
	/**
	 * Per-channel observers, slot c for channel c. Each one is built with its channel index so
	 * that it writes only that channel's mirrors.
	 */
	protected SFR.SFRObserver[] observerDCHCON = new SFR.SFRObserver[MAX_CHANNELS];
	protected SFR.SFRObserver[] observerDCHCPTR = new SFR.SFRObserver[MAX_CHANNELS];
	protected SFR.SFRObserver[] observerDCHCSIZ = new SFR.SFRObserver[MAX_CHANNELS];
	protected SFR.SFRObserver[] observerDCHDAT = new SFR.SFRObserver[MAX_CHANNELS];
	protected SFR.SFRObserver[] observerDCHDPTR = new SFR.SFRObserver[MAX_CHANNELS];
	protected SFR.SFRObserver[] observerDCHDSA = new SFR.SFRObserver[MAX_CHANNELS];
	protected SFR.SFRObserver[] observerDCHINT = new SFR.SFRObserver[MAX_CHANNELS];
	protected SFR.SFRObserver[] observerDCHDSIZ = new SFR.SFRObserver[MAX_CHANNELS];
	protected SFR.SFRObserver[] observerDCHECON = new SFR.SFRObserver[MAX_CHANNELS];
	protected SFR.SFRObserver[] observerDCHSPTR = new SFR.SFRObserver[MAX_CHANNELS];
	protected SFR.SFRObserver[] observerDCHSSA = new SFR.SFRObserver[MAX_CHANNELS];
	protected SFR.SFRObserver[] observerDCHSSIZ = new SFR.SFRObserver[MAX_CHANNELS];

	/**
	 * Re-entry guard shared by every observer of this instance. Each update sets it while
	 * refreshing mirrors and clears it afterwards. Any SFR_CHANGED event that arrives while it is
	 * set is ignored, even one for a different register. Nothing resets it in a finally block, so
	 * an exception from getFieldValue or read leaves it set and later events are skipped.
	 */
	protected boolean updating;


    //==========================================================================
    // Constructors
    //==========================================================================
    public DMACommon(String name) {
        // Only passes the name up. Every lookup waits for init, so until then the handles, names
        // and observers are null and every flag is false.
        super(name);
    }


	//==========================================================================
	// Peripheral Interface
	//==========================================================================
    @Override
    public void init(SimulatorDataStore ds, SimulatorDataStore.PeriphDesc pd) {
        // super.init runs first. The inherited dataStore field is read only after it.
        super.init(ds, pd);

        // The processor comes from the data store and supplies the peripheral set, so these two
        // lines must stay in this order.
        processor = dataStore.getProcessor();
        periphSet = processor.getPeripheralSet();

        fileMem = dataStore.getFileMemory();
        fileMemStartAddr = dataStore.getFileStartAddr();
        fileMemEndAddr = dataStore.getFileEndAddr();

        progMem = dataStore.getProgMemory();
        progMemStartAddr = dataStore.getProgMemStartAddr();
        progMemEndAddr = dataStore.getProgMemEndAddr();

        sfrMem = dataStore.getSFRMemory();
        sfrMemStartAddr = dataStore.getSFRStartAddr();
        sfrMemEndAddr = dataStore.getSFREndAddr();

        // The order of these steps matters. determineFields tests the handles set by retrieveSFRs,
        // and the observer constructors in createObservers read the names and has flags from
        // determineFields. Run in another order, createObservers would see null handles or false
        // flags and leave the mirrors at 0.
        retrieveSFRs();
		determineFields();
		createObservers();
		// Called last, once every handle, name, flag and initial mirror is in place. It is empty
		// here, so an override in a subclass runs with all of that state already set.
		sanityCheck();
    }


	//==========================================================================
	// Internal methods
	//==========================================================================
	protected void retrieveSFRs() {
		//--------------------------------------------------------------------
		// SFRs.
		//--------------------------------------------------------------------
    	sfrDCRCCON = retrieveSFR(PATTERN_SFR_DCRCCON);
    	// Each global register is looked up by its fixed name. A missing one leaves its handle
    	// null.
    	sfrDCRCDATA = retrieveSFR(PATTERN_SFR_DCRCDATA);
    	sfrDCRCXOR = retrieveSFR(PATTERN_SFR_DCRCXOR);
    	sfrDMAADDR = retrieveSFR(PATTERN_SFR_DMAADDR);
		sfrDMACON = retrieveSFR(PATTERN_SFR_DMACON);
		sfrDMASTAT = retrieveSFR(PATTERN_SFR_DMASTAT);

		// One pass per channel fills slot c of each per-channel handle array from entry c of the
		// matching name table. A name that does not resolve leaves that slot null, and
		// createObservers skips it.
		for (int c = 0; c < MAX_CHANNELS; c++) {
			sfrDCHCON[c] = retrieveSFR(PATTERN_SFR_DCHCON[c]);
			sfrDCHCPTR[c] = retrieveSFR(PATTERN_SFR_DCHCPTR[c]);
			sfrDCHCSIZ[c] = retrieveSFR(PATTERN_SFR_DCHCSIZ[c]);
			sfrDCHDAT[c] = retrieveSFR(PATTERN_SFR_DCHDAT[c]);
			sfrDCHDPTR[c] = retrieveSFR(PATTERN_SFR_DCHDPTR[c]);
			sfrDCHDSA[c] = retrieveSFR(PATTERN_SFR_DCHDSA[c]);
			sfrDCHDSIZ[c] = retrieveSFR(PATTERN_SFR_DCHDSIZ[c]);
			sfrDCHECON[c] = retrieveSFR(PATTERN_SFR_DCHECON[c]);
			sfrDCHINT[c] = retrieveSFR(PATTERN_SFR_DCHINT[c]);
			sfrDCHSPTR[c] = retrieveSFR(PATTERN_SFR_DCHSPTR[c]);
			sfrDCHSSA[c] = retrieveSFR(PATTERN_SFR_DCHSSA[c]);
			sfrDCHSSIZ[c] = retrieveSFR(PATTERN_SFR_DCHSSIZ[c]);
			// Two-argument lookup that combines the IFS pattern with the channel's DMAnIF field
			// name. The handle is chosen by the field it contains, not by taking IFS register c.
			sfrDMAIFS[c] = retrieveSFR(PATTERN_SFR_IFSX, PATTERN_FIELD_DMAIF[c]);
		}

		// A separate loop bounded by MAX_IFS, independent of the channel count, filling sfrIFS
		// from the fixed names.
		for (int i = 0; i < MAX_IFS; i++) {
			sfrIFS[i] = retrieveSFR(PATTERN_SFR_IFS[i]);
		}
	}

	/**
	 * Resolves each field name within its register and sets the matching has flag from whether the
	 * result is non-null. Lookups go by register name, not through the handle. The global handles
	 * only decide whether a group of lookups is attempted.
	 */
	protected void determineFields() {
		//--------------------------------------------------------------------
		// DCRCCON Fields.
		//--------------------------------------------------------------------
		if (sfrDCRCCON != null) {
			// The eight DCRCCON fields are resolved in turn, each result feeding its own has flag.
			fieldBITO = retrieveSFRField(PATTERN_SFR_DCRCCON, PATTERN_FIELD_BITO);
			hasBITO = fieldBITO != null;
			fieldBYTO = retrieveSFRField(PATTERN_SFR_DCRCCON, PATTERN_FIELD_BYTO);
			hasBYTO = fieldBYTO != null;
			fieldCRCAPP = retrieveSFRField(PATTERN_SFR_DCRCCON, PATTERN_FIELD_CRCAPP);
			hasCRCAPP = fieldCRCAPP != null;
			fieldCRCEN = retrieveSFRField(PATTERN_SFR_DCRCCON, PATTERN_FIELD_CRCEN);
			hasCRCEN = fieldCRCEN != null;
			fieldCRCCH = retrieveSFRField(PATTERN_SFR_DCRCCON, PATTERN_FIELD_CRCCH);
			hasCRCCH = fieldCRCCH != null;
			fieldCRCTYP = retrieveSFRField(PATTERN_SFR_DCRCCON, PATTERN_FIELD_CRCTYP);
			hasCRCTYP = fieldCRCTYP != null;
			// Example: DCRCCON exists but has no PLEN field. fieldPLEN is then null and hasPLEN
			// false, so the DCRCCON observer never reads PLEN and dmaPLEN stays 0.
			fieldPLEN = retrieveSFRField(PATTERN_SFR_DCRCCON, PATTERN_FIELD_PLEN);
			hasPLEN = fieldPLEN != null;
			fieldWBO = retrieveSFRField(PATTERN_SFR_DCRCCON, PATTERN_FIELD_WBO);
			hasWBO = fieldWBO != null;
		}

		//--------------------------------------------------------------------
		// DCRCDATA Field.
		//--------------------------------------------------------------------
		if (sfrDCRCDATA != null) {
			// Only the presence of this field is used downstream. The DCRCDATA observer reads the
			// whole register with read(), not this field.
			fieldDCRCDATA = retrieveSFRField(PATTERN_SFR_DCRCDATA, PATTERN_FIELD_DCRCDATA);
			hasDCRCDATA = fieldDCRCDATA != null;
		}

		//--------------------------------------------------------------------
		// DCRCXOR Field.
		//--------------------------------------------------------------------
		if (sfrDCRCXOR != null) {
			// As with DCRCDATA, this flag gates a whole-register read() in the DCRCXOR observer.
			fieldDCRCXOR = retrieveSFRField(PATTERN_SFR_DCRCXOR, PATTERN_FIELD_DCRCXOR);
			hasDCRCXOR = fieldDCRCXOR != null;
		}

		//--------------------------------------------------------------------
		// DMAADDR Field.
		//--------------------------------------------------------------------
		if (sfrDMAADDR != null) {
			// As with DCRCDATA, this flag gates a whole-register read() in the DMAADDR observer.
			fieldDMAADDR = retrieveSFRField(PATTERN_SFR_DMAADDR, PATTERN_FIELD_DMAADDR);
			hasDMAADDR = fieldDMAADDR != null;
		}

		//--------------------------------------------------------------------
		// DMACON Fields.
		//--------------------------------------------------------------------
		if (sfrDMACON != null) {
			// The five DMACON fields are resolved here. Each flag decides whether the DMACON
			// observer refreshes the matching mirror.
			fieldDMABUSY = retrieveSFRField(PATTERN_SFR_DMACON, PATTERN_FIELD_DMABUSY);
			hasDMABUSY = fieldDMABUSY != null;
			fieldFRZ = retrieveSFRField(PATTERN_SFR_DMACON, PATTERN_FIELD_FRZ);
			hasFRZ = fieldFRZ != null;
			fieldON = retrieveSFRField(PATTERN_SFR_DMACON, PATTERN_FIELD_ON);
			hasON = fieldON != null;
			fieldSIDL = retrieveSFRField(PATTERN_SFR_DMACON, PATTERN_FIELD_SIDL);
			hasSIDL = fieldSIDL != null;
			fieldSUSPEND = retrieveSFRField(PATTERN_SFR_DMACON, PATTERN_FIELD_SUSPEND);
			hasSUSPEND = fieldSUSPEND != null;
		}

		//--------------------------------------------------------------------
		// DMASTAT Fields.
		//--------------------------------------------------------------------
		if (sfrDMASTAT != null) {
			// The four DMASTAT fields are resolved here for the DMASTAT observer.
			fieldDMACH = retrieveSFRField(PATTERN_SFR_DMASTAT, PATTERN_FIELD_DMACH);
			hasDMACH = fieldDMACH != null;
			fieldDMARCH = retrieveSFRField(PATTERN_SFR_DMASTAT, PATTERN_FIELD_DMARCH);
			hasDMARCH = fieldDMARCH != null;
			fieldDMAWCH = retrieveSFRField(PATTERN_SFR_DMASTAT, PATTERN_FIELD_DMAWCH);
			hasDMAWCH = fieldDMAWCH != null;
			fieldRDWR = retrieveSFRField(PATTERN_SFR_DMASTAT, PATTERN_FIELD_RDWR);
			hasRDWR = fieldRDWR != null;
		}

		//--------------------------------------------------------------------
		// DCHnCON Fields.
		//--------------------------------------------------------------------
		for (int c = 0; c < MAX_CHANNELS; c++) {
			if (sfrDCHCON != null) {
				// Each lookup names the register through PATTERN_SFR_DCHCON[c], so the names and
				// flags in slot c describe channel c's register only.
				fieldCHAED[c] = retrieveSFRField(PATTERN_SFR_DCHCON[c], PATTERN_FIELD_CHAED);
				hasCHAED[c] = fieldCHAED[c] != null;
				fieldCHAEN[c] = retrieveSFRField(PATTERN_SFR_DCHCON[c], PATTERN_FIELD_CHAEN);
				hasCHAEN[c] = fieldCHAEN[c] != null;
				fieldCHBUSY[c] = retrieveSFRField(PATTERN_SFR_DCHCON[c], PATTERN_FIELD_CHBUSY);
				hasCHBUSY[c] = fieldCHBUSY[c] != null;
				fieldCHCHN[c] = retrieveSFRField(PATTERN_SFR_DCHCON[c], PATTERN_FIELD_CHCHN);
				hasCHCHN[c] = fieldCHCHN[c] != null;
				fieldCHCHNS[c] = retrieveSFRField(PATTERN_SFR_DCHCON[c], PATTERN_FIELD_CHCHNS);
				hasCHCHNS[c] = fieldCHCHNS[c] != null;
				fieldCHEDET[c] = retrieveSFRField(PATTERN_SFR_DCHCON[c], PATTERN_FIELD_CHEDET);
				hasCHEDET[c] = fieldCHEDET[c] != null;
				fieldCHEN[c] = retrieveSFRField(PATTERN_SFR_DCHCON[c], PATTERN_FIELD_CHEN);
				hasCHEN[c] = fieldCHEN[c] != null;
				fieldCHPATLEN[c] = retrieveSFRField(PATTERN_SFR_DCHCON[c], PATTERN_FIELD_CHPATLEN);
				hasCHPATLEN[c] = fieldCHPATLEN[c] != null;
				fieldCHPIGN[c] = retrieveSFRField(PATTERN_SFR_DCHCON[c], PATTERN_FIELD_CHPIGN);
				hasCHPIGN[c] = fieldCHPIGN[c] != null;
				fieldCHPIGNEN[c] = retrieveSFRField(PATTERN_SFR_DCHCON[c], PATTERN_FIELD_CHPIGNEN);
				hasCHPIGNEN[c] = fieldCHPIGNEN[c] != null;
				fieldCHPRI[c] = retrieveSFRField(PATTERN_SFR_DCHCON[c], PATTERN_FIELD_CHPRI);
				hasCHPRI[c] = fieldCHPRI[c] != null;
			}

			//--------------------------------------------------------------------
			// DCHnCPTR Field.
			//--------------------------------------------------------------------
			if (sfrDCHCPTR != null) {
				// Field names that are shared by all channels, such as CHCPTR, become
				// channel-specific through the register name passed alongside them.
				fieldCHCPTR[c] = retrieveSFRField(PATTERN_SFR_DCHCPTR[c], PATTERN_FIELD_CHCPTR);
				hasCHCPTR[c] = fieldCHCPTR[c] != null;
			}

			//--------------------------------------------------------------------
			// DCHnCSIZ Field.
			//--------------------------------------------------------------------
			if (sfrDCHCSIZ != null) {
				fieldCHCSIZ[c] = retrieveSFRField(PATTERN_SFR_DCHCSIZ[c], PATTERN_FIELD_CHCSIZ);
				hasCHCSIZ[c] = fieldCHCSIZ[c] != null;
			}

			//--------------------------------------------------------------------
			// DCHnDAT Field.
			//--------------------------------------------------------------------
			if (sfrDCHDAT != null) {
				// Uses the two-alternative field pattern, so the data field is found under either
				// name the register uses.
				fieldCHPDAT[c] = retrieveSFRField(PATTERN_SFR_DCHDAT[c], PATTERN_FIELD_CHPDAT);
				hasCHPDAT[c] = fieldCHPDAT[c] != null;
			}

			//--------------------------------------------------------------------
			// DCHnDPTR Field.
			//--------------------------------------------------------------------
			if (sfrDCHDPTR != null) {
				fieldCHDPTR[c] = retrieveSFRField(PATTERN_SFR_DCHDPTR[c], PATTERN_FIELD_CHDPTR);
				hasCHDPTR[c] = fieldCHDPTR[c] != null;
			}

			//--------------------------------------------------------------------
			// DCHnDSA Field.
			//--------------------------------------------------------------------
			if (sfrDCHDSA != null) {
				// Here the field name table is also indexed by c, unlike most fields, whose name
				// is the same for every channel.
				fieldCHDSA[c] = retrieveSFRField(PATTERN_SFR_DCHDSA[c], PATTERN_FIELD_CHDSA[c]);
				hasCHDSA[c] = fieldCHDSA[c] != null;
			}

			//--------------------------------------------------------------------
			// DCHnDSIZ Field.
			//--------------------------------------------------------------------
			if (sfrDCHDSIZ != null) {
				fieldCHDSIZ[c] = retrieveSFRField(PATTERN_SFR_DCHDSIZ[c], PATTERN_FIELD_CHDSIZ);
				hasCHDSIZ[c] = fieldCHDSIZ[c] != null;
			}

			//--------------------------------------------------------------------
			// DCHnECON Fields.
			//--------------------------------------------------------------------
			if (sfrDCHECON != null) {
				// The seven DCHnECON fields are resolved for channel c, filling the flags the
				// DCHECON observer checks.
				fieldAIRQEN[c] = retrieveSFRField(PATTERN_SFR_DCHECON[c], PATTERN_FIELD_AIRQEN);
				hasAIRQEN[c] = fieldAIRQEN[c] != null;
				fieldCABORT[c] = retrieveSFRField(PATTERN_SFR_DCHECON[c], PATTERN_FIELD_CABORT);
				hasCABORT[c] = fieldCABORT[c] != null;
				fieldCFORCE[c] = retrieveSFRField(PATTERN_SFR_DCHECON[c], PATTERN_FIELD_CFORCE);
				hasCFORCE[c] = fieldCFORCE[c] != null;
				fieldCHAIRQ[c] = retrieveSFRField(PATTERN_SFR_DCHECON[c], PATTERN_FIELD_CHAIRQ);
				hasCHAIRQ[c] = fieldCHAIRQ[c] != null;
				fieldCHSIRQ[c] = retrieveSFRField(PATTERN_SFR_DCHECON[c], PATTERN_FIELD_CHSIRQ);
				hasCHSIRQ[c] = fieldCHSIRQ[c] != null;
				fieldPATEN[c] = retrieveSFRField(PATTERN_SFR_DCHECON[c], PATTERN_FIELD_PATEN);
				hasPATEN[c] = fieldPATEN[c] != null;
				fieldSIRQEN[c] = retrieveSFRField(PATTERN_SFR_DCHECON[c], PATTERN_FIELD_SIRQEN);
				hasSIRQEN[c] = fieldSIRQEN[c] != null;
			}

			//--------------------------------------------------------------------
			// DCHnINT Fields.
			//--------------------------------------------------------------------
			if (sfrDCHINT != null) {
				// Sixteen field names for channel c, in pairs ending IE and IF, are resolved here.
				// Each has flag decides whether the DCHINT observer refreshes that mirror.
				fieldCHBCIE[c] = retrieveSFRField(PATTERN_SFR_DCHINT[c], PATTERN_FIELD_CHBCIE);
				hasCHBCIE[c] = fieldCHBCIE[c] != null;
				fieldCHBCIF[c] = retrieveSFRField(PATTERN_SFR_DCHINT[c], PATTERN_FIELD_CHBCIF);
				hasCHBCIF[c] = fieldCHBCIF[c] != null;
				fieldCHCCIE[c] = retrieveSFRField(PATTERN_SFR_DCHINT[c], PATTERN_FIELD_CHCCIE);
				hasCHCCIE[c] = fieldCHCCIE[c] != null;
				fieldCHCCIF[c] = retrieveSFRField(PATTERN_SFR_DCHINT[c], PATTERN_FIELD_CHCCIF);
				hasCHCCIF[c] = fieldCHCCIF[c] != null;
				fieldCHDDIE[c] = retrieveSFRField(PATTERN_SFR_DCHINT[c], PATTERN_FIELD_CHDDIE);
				hasCHDDIE[c] = fieldCHDDIE[c] != null;
				fieldCHDDIF[c] = retrieveSFRField(PATTERN_SFR_DCHINT[c], PATTERN_FIELD_CHDDIF);
				hasCHDDIF[c] = fieldCHDDIF[c] != null;
				fieldCHDHIE[c] = retrieveSFRField(PATTERN_SFR_DCHINT[c], PATTERN_FIELD_CHDHIE);
				hasCHDHIE[c] = fieldCHDHIE[c] != null;
				fieldCHDHIF[c] = retrieveSFRField(PATTERN_SFR_DCHINT[c], PATTERN_FIELD_CHDHIF);
				hasCHDHIF[c] = fieldCHDHIF[c] != null;
				fieldCHERIE[c] = retrieveSFRField(PATTERN_SFR_DCHINT[c], PATTERN_FIELD_CHERIE);
				hasCHERIE[c] = fieldCHERIE[c] != null;
				fieldCHERIF[c] = retrieveSFRField(PATTERN_SFR_DCHINT[c], PATTERN_FIELD_CHERIF);
				hasCHERIF[c] = fieldCHERIF[c] != null;
				fieldCHSDIE[c] = retrieveSFRField(PATTERN_SFR_DCHINT[c], PATTERN_FIELD_CHSDIE);
				hasCHSDIE[c] = fieldCHSDIE[c] != null;
				fieldCHSDIF[c] = retrieveSFRField(PATTERN_SFR_DCHINT[c], PATTERN_FIELD_CHSDIF);
				hasCHSDIF[c] = fieldCHSDIF[c] != null;
				fieldCHSDIF[c] = retrieveSFRField(PATTERN_SFR_DCHINT[c], PATTERN_FIELD_CHSDIF);
				hasCHSDIF[c] = fieldCHSDIF[c] != null;
				fieldCHSHIE[c] = retrieveSFRField(PATTERN_SFR_DCHINT[c], PATTERN_FIELD_CHSHIE);
				hasCHSHIE[c] = fieldCHSHIE[c] != null;
				fieldCHSHIF[c] = retrieveSFRField(PATTERN_SFR_DCHINT[c], PATTERN_FIELD_CHSHIF);
				hasCHSHIF[c] = fieldCHSHIF[c] != null;
				fieldCHSHIF[c] = retrieveSFRField(PATTERN_SFR_DCHINT[c], PATTERN_FIELD_CHSHIF);
				hasCHSHIF[c] = fieldCHSHIF[c] != null;
				fieldCHTAIE[c] = retrieveSFRField(PATTERN_SFR_DCHINT[c], PATTERN_FIELD_CHTAIE);
				hasCHTAIE[c] = fieldCHTAIE[c] != null;
				fieldCHTAIF[c] = retrieveSFRField(PATTERN_SFR_DCHINT[c], PATTERN_FIELD_CHTAIF);
				hasCHTAIF[c] = fieldCHTAIF[c] != null;
			}

			//--------------------------------------------------------------------
			// DCHnSPTR Field.
			//--------------------------------------------------------------------
			if (sfrDCHSPTR != null) {
				// Single-field register for channel c, resolved the same way as CPTR and DPTR.
				fieldCHSPTR[c] = retrieveSFRField(PATTERN_SFR_DCHSPTR[c], PATTERN_FIELD_CHSPTR);
				hasCHSPTR[c] = fieldCHSPTR[c] != null;
			}

			//--------------------------------------------------------------------
			// DCHnSSA Field.
			//--------------------------------------------------------------------
			if (sfrDCHSSA != null) {
				fieldCHSSA[c] = retrieveSFRField(PATTERN_SFR_DCHSSA[c], PATTERN_FIELD_CHSSA[c]);
				hasCHSSA[c] = fieldCHSSA[c] != null;
			}

			//--------------------------------------------------------------------
			// DCHnSSIZ Field.
			//--------------------------------------------------------------------
			if (sfrDCHSSIZ != null) {
				// Single-field register for channel c, resolved the same way as CSIZ and DSIZ.
				fieldCHSSIZ[c] = retrieveSFRField(PATTERN_SFR_DCHSSIZ[c], PATTERN_FIELD_CHSSIZ);
				hasCHSSIZ[c] = fieldCHSSIZ[c] != null;
			}

			//--------------------------------------------------------------------
			// CHnDMAIF Fields.
			//--------------------------------------------------------------------
			if (sfrDMAIFS[c] != null) {
				// Resolved only for channels whose IFS register lookup succeeded. The field is
				// again found by pattern plus name, not through the sfrDMAIFS[c] handle.
				fieldDMAIF[c] = retrieveSFRField(PATTERN_SFR_IFSX, PATTERN_FIELD_DMAIF[c]);
				hasDMAIF[c] = fieldDMAIF[c] != null;
			}
		}
	}

	/**
	 * Empty. init calls it after the observers are built, so an override sees every handle, flag
	 * and initial mirror already set.
	 */
	protected void sanityCheck() {
	}

	/**
	 * Builds one observer for each register handle that is non-null. Each constructor reads the
	 * current field values into the dma mirrors straight away, so the mirrors hold live values as
	 * soon as this returns. No observer is built for sfrDMAIFS or sfrIFS.
	 */
	protected void createObservers() {
		//--------------------------------------------------------------------
		// SFR Observers.
		//--------------------------------------------------------------------
		if (sfrDCRCCON != null) {
	   		// The DCRCCON observer constructor reads sfrDCRCCON directly, so it must not be built
	   		// while that handle is null.
	   		observerDCRCCON = new ObserverDCRCCONCommon();
		}
		if (sfrDCRCXOR != null) {
	   		observerDCRCXOR = new ObserverDCRCXORCommon();
		}
		if (sfrDCRCDATA != null) {
	   		observerDCRCDATA = new ObserverDCRCDATACommon();
		}
		if (sfrDMAADDR != null) {
	   		observerDMAADDR = new ObserverDMAADDRCommon();
		}
		if (sfrDMACON != null) {
	   		observerDMACON = new ObserverDMACONCommon();
		}
		if (sfrDMASTAT != null) {
	   		observerDMASTAT = new ObserverDMASTATCommon();
		}

		// For each channel, an observer is built only for the registers channel c has. Each
		// observer receives c so that it indexes the correct slot in every array.
		for (int c = 0; c < MAX_CHANNELS; c++) {
			if (sfrDCHCON[c] != null) {
		   		observerDCHCON[c] = new ObserverDCHCONCommon(c);
			}
			if (sfrDCHCPTR[c] != null) {
		   		observerDCHCPTR[c] = new ObserverDCHCPTRCommon(c);
			}
			if (sfrDCHCSIZ[c] != null) {
		   		observerDCHCSIZ[c] = new ObserverDCHCSIZCommon(c);
			}
			if (sfrDCHDAT[c] != null) {
		   		observerDCHDAT[c] = new ObserverDCHDATCommon(c);
			}
			if (sfrDCHDPTR[c] != null) {
		   		observerDCHDPTR[c] = new ObserverDCHDPTRCommon(c);
			}
			if (sfrDCHDSA[c] != null) {
		   		observerDCHDSA[c] = new ObserverDCHDSACommon(c);
			}
			if (sfrDCHDSIZ[c] != null) {
		   		observerDCHDSIZ[c] = new ObserverDCHDSIZCommon(c);
			}
			if (sfrDCHECON[c] != null) {
		   		observerDCHECON[c] = new ObserverDCHECONCommon(c);
			}
			if (sfrDCHINT[c] != null) {
		   		observerDCHINT[c] = new ObserverDCHINTCommon(c);
			}
			if (sfrDCHSPTR[c] != null) {
		   		observerDCHSPTR[c] = new ObserverDCHSPTRCommon(c);
			}
			if (sfrDCHSSA[c] != null) {
		   		observerDCHSSA[c] = new ObserverDCHSSACommon(c);
			}
			if (sfrDCHSSIZ[c] != null) {
		   		observerDCHSSIZ[c] = new ObserverDCHSSIZCommon(c);
			}
		}
	}


	//==========================================================================
	// SFR Observer classes.
	//==========================================================================

	//--------------------------------------------------------------------------
	// DCRCCON Observer class definition.
	//--------------------------------------------------------------------------
	protected class ObserverDCRCCONCommon implements SFR.SFRObserver {

		/**
		 * Values the DCRCCON fields held before the latest change. The constructor sets them equal
		 * to the mirrors, and update copies each mirror here before rereading the register.
		 */
		protected int prevBITO;
		protected int prevBYTO;
		protected int prevCRCAPP;
		protected int prevCRCCH;
		protected int prevCRCEN;
		protected int prevCRCTYP;
		protected int prevPLEN;
		protected int prevWBO;

		/**
		 * Seeds the shared mirror and prev from sfrDCRCCON in one chained assignment, so before
		 * any change prev equals current. A field whose has flag is false stays 0 in both.
		 */
		public ObserverDCRCCONCommon() {
			if (hasBITO) {
				dmaBITO = prevBITO = (int)sfrDCRCCON.getFieldValue(fieldBITO);
			}
			if (hasBYTO) {
				dmaBYTO = prevBYTO = (int)sfrDCRCCON.getFieldValue(fieldBYTO);
			}
			if (hasCRCAPP) {
				dmaCRCAPP = prevCRCAPP = (int)sfrDCRCCON.getFieldValue(fieldCRCAPP);
			}
			if (hasCRCCH) {
				dmaCRCCH = prevCRCCH = (int)sfrDCRCCON.getFieldValue(fieldCRCCH);
			}
			if (hasCRCEN) {
				dmaCRCEN = prevCRCEN = (int)sfrDCRCCON.getFieldValue(fieldCRCEN);
			}
			if (hasCRCTYP) {
				dmaCRCTYP = prevCRCTYP = (int)sfrDCRCCON.getFieldValue(fieldCRCTYP);
			}
			if (hasPLEN) {
				dmaPLEN = prevPLEN = (int)sfrDCRCCON.getFieldValue(fieldPLEN);
			}
			if (hasWBO) {
				dmaWBO = prevWBO = (int)sfrDCRCCON.getFieldValue(fieldWBO);
			}
		}

		@Override
		public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
			// Acts only on SFR_CHANGED, and only while no observer of this instance is updating.
			// Other event kinds pass with no effect.
			if ((event == SFR.SFRObserver.SFREvent.SFR_CHANGED) && !updating) {
				updating = true;

				// The prev copies are taken from the mirrors, absent fields included, before any
				// mirror changes. After the update, prev therefore holds the old state. For
				// example, if CRCEN was 0 and 1 is written, prevCRCEN becomes 0 and dmaCRCEN
				// becomes 1.
				prevBITO = dmaBITO;
				prevBYTO = dmaBYTO;
				prevCRCAPP = dmaCRCAPP;
				prevCRCCH = dmaCRCCH;
				prevCRCEN = dmaCRCEN;
				prevCRCTYP = dmaCRCTYP;
				prevPLEN = dmaPLEN;
				prevWBO = dmaWBO;
				if (hasBITO) {
					// Reads from generator, the SFR that raised the event, and casts the field
					// value to int.
					dmaBITO = (int)generator.getFieldValue(fieldBITO);
				}
				if (hasBYTO) {
					dmaBYTO = (int)generator.getFieldValue(fieldBYTO);
				}
				if (hasCRCAPP) {
					dmaCRCAPP = (int)generator.getFieldValue(fieldCRCAPP);
				}
				if (hasCRCCH) {
					dmaCRCCH = (int)generator.getFieldValue(fieldCRCCH);
				}
				if (hasCRCEN) {
					dmaCRCEN = (int)generator.getFieldValue(fieldCRCEN);
				}
				if (hasCRCTYP) {
					dmaCRCTYP = (int)generator.getFieldValue(fieldCRCTYP);
				}
				if (hasPLEN) {
					dmaPLEN = (int)generator.getFieldValue(fieldPLEN);
				}
				if (hasWBO) {
					dmaWBO = (int)generator.getFieldValue(fieldWBO);
				}

				// Clearing the flag lets every observer of this instance respond to change events
				// again.
				updating = false;
			}
		}

	} // ObserverDCRCCONCommon class definition.

	//--------------------------------------------------------------------------
	// DCHnCPTR Observer class definition.
	//--------------------------------------------------------------------------
	protected class ObserverDCHCPTRCommon implements SFR.SFRObserver {

		/**
		 * Channel this observer belongs to. Every mirror, flag and name it touches is indexed by
		 * it, so it must lie between 0 and MAX_CHANNELS minus 1.
		 */
		protected int chan;
		protected int prevCHCPTR;

		/**
		 * The initial value comes from sfrDCHCPTR[chan], which createObservers checked was
		 * non-null before building this observer.
		 */
		public ObserverDCHCPTRCommon(int chan) {
			this.chan = chan;

			if (hasCHCPTR[chan]) {
				dmaCHCPTR[chan] = prevCHCPTR = (int)sfrDCHCPTR[chan].getFieldValue(fieldCHCPTR[chan]);
			}
		}

		@Override
		public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
			if ((event == SFR.SFRObserver.SFREvent.SFR_CHANGED) && !updating) {
				updating = true;

				// The old value is saved before the reread, so prevCHCPTR trails dmaCHCPTR[chan]
				// by one change.
				prevCHCPTR = dmaCHCPTR[chan];
				if (hasCHCPTR[chan]) {
					dmaCHCPTR[chan] = (int)generator.getFieldValue(fieldCHCPTR[chan]);
				}

				updating = false;
			}
		}

	} // ObserverDCHCPTRCommon class definition.

	//--------------------------------------------------------------------------
	// DCHnCSIZ Observer class definition.
	//--------------------------------------------------------------------------
	protected class ObserverDCHCSIZCommon implements SFR.SFRObserver {

		protected int chan;
		protected int prevCHCSIZ;

		/**
		 * Seeds dmaCHCSIZ[chan] and prevCHCSIZ together from the channel's register when its field
		 * was resolved.
		 */
		public ObserverDCHCSIZCommon(int chan) {
			this.chan = chan;

			if (hasCHCSIZ[chan]) {
				dmaCHCSIZ[chan] = prevCHCSIZ = (int)sfrDCHCSIZ[chan].getFieldValue(fieldCHCSIZ[chan]);
			}
		}

		@Override
		public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
			if ((event == SFR.SFRObserver.SFREvent.SFR_CHANGED) && !updating) {
				updating = true;

				// Saves the previous size before reading the new one from generator, so the two
				// differ only after a write that changed the field.
				prevCHCSIZ = dmaCHCSIZ[chan];
				if (hasCHCSIZ[chan]) {
					dmaCHCSIZ[chan] = (int)generator.getFieldValue(fieldCHCSIZ[chan]);
				}

				updating = false;
			}
		}

	} // ObserverDCHCSIZCommon class definition.

	//--------------------------------------------------------------------------
	// DCHnDAT Observer class definition.
	//--------------------------------------------------------------------------
	protected class ObserverDCHDATCommon implements SFR.SFRObserver {

		protected int chan;
		protected int prevCHPDAT;

		/**
		 * Reads the field resolved through the two-name pattern, so the mirror fills whichever of
		 * the two names the register uses.
		 */
		public ObserverDCHDATCommon(int chan) {
			this.chan = chan;

			if (hasCHPDAT[chan]) {
				dmaCHPDAT[chan] = prevCHPDAT = (int)sfrDCHDAT[chan].getFieldValue(fieldCHPDAT[chan]);
			}
		}

		@Override
		public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
			if ((event == SFR.SFRObserver.SFREvent.SFR_CHANGED) && !updating) {
				updating = true;

				// Same save-then-reread order as the other single-field observers, so prevCHPDAT
				// keeps the value from before this event.
				prevCHPDAT = dmaCHPDAT[chan];
				if (hasCHPDAT[chan]) {
					dmaCHPDAT[chan] = (int)generator.getFieldValue(fieldCHPDAT[chan]);
				}

				updating = false;
			}
		}

	} // ObserverDCHDATCommon class definition.

	//--------------------------------------------------------------------------
	// DCHnDPTR Observer class definition.
	//--------------------------------------------------------------------------
	protected class ObserverDCHDPTRCommon implements SFR.SFRObserver {

		protected int chan;
		protected int prevCHDPTR;

		/**
		 * Seeds dmaCHDPTR[chan] and prevCHDPTR from the channel's register at creation time.
		 */
		public ObserverDCHDPTRCommon(int chan) {
			this.chan = chan;

			if (hasCHDPTR[chan]) {
				dmaCHDPTR[chan] = prevCHDPTR = (int)sfrDCHDPTR[chan].getFieldValue(fieldCHDPTR[chan]);
			}
		}

		@Override
		public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
			if ((event == SFR.SFRObserver.SFREvent.SFR_CHANGED) && !updating) {
				updating = true;

				// Keeps the old value in prevCHDPTR before refreshing the mirror from generator.
				prevCHDPTR = dmaCHDPTR[chan];
				if (hasCHDPTR[chan]) {
					dmaCHDPTR[chan] = (int)generator.getFieldValue(fieldCHDPTR[chan]);
				}

				updating = false;
			}
		}

	} // ObserverDCHDPTRCommon class definition.

	//--------------------------------------------------------------------------
	// DCHnDSA Observer class definition.
	//--------------------------------------------------------------------------
	protected class ObserverDCHDSACommon implements SFR.SFRObserver {

		protected int chan;
		/**
		 * Held as long to match dmaCHDSA, since the value is stored without an int cast.
		 */
		protected long prevCHDSA;

		public ObserverDCHDSACommon(int chan) {
			this.chan = chan;

			if (hasCHDSA[chan]) {
				// No int cast here: the getFieldValue result goes straight into the long mirror
				// and prev.
				dmaCHDSA[chan] = prevCHDSA = sfrDCHDSA[chan].getFieldValue(fieldCHDSA[chan]);
			}
		}

		@Override
		public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
			if ((event == SFR.SFRObserver.SFREvent.SFR_CHANGED) && !updating) {
				updating = true;

				// Saves the previous value, then refreshes the long mirror from generator without
				// truncation.
				prevCHDSA = dmaCHDSA[chan];
				if (hasCHDSA[chan]) {
					dmaCHDSA[chan] = generator.getFieldValue(fieldCHDSA[chan]);
				}

				updating = false;
			}
		}

	} // ObserverDCHDSACommon class definition.

	//--------------------------------------------------------------------------
	// DCHnINT Observer class definition.
	//--------------------------------------------------------------------------
	protected class ObserverDCHINTCommon implements SFR.SFRObserver {

		/**
		 * Channel index plus sixteen prev values, one per field in the channel's DCHnINT register.
		 */
		protected int chan;
		protected int prevCHBCIE;
		protected int prevCHBCIF;
		protected int prevCHCCIE;
		protected int prevCHCCIF;
		protected int prevCHDDIE;
		protected int prevCHDDIF;
		protected int prevCHDHIE;
		protected int prevCHDHIF;
		protected int prevCHERIE;
		protected int prevCHERIF;
		protected int prevCHSDIE;
		protected int prevCHSDIF;
		protected int prevCHSHIE;
		protected int prevCHSHIF;
		protected int prevCHTAIE;
		protected int prevCHTAIF;

		public ObserverDCHINTCommon(int chan) {
			this.chan = chan;

			// Each of the sixteen fields is seeded only if its name resolved. The others stay 0 in
			// both the mirror and prev.
			if (hasCHBCIE[chan]) {
				dmaCHBCIE[chan] = prevCHBCIE = (int)sfrDCHINT[chan].getFieldValue(fieldCHBCIE[chan]);
			}
			if (hasCHBCIF[chan]) {
				dmaCHBCIF[chan] = prevCHBCIF = (int)sfrDCHINT[chan].getFieldValue(fieldCHBCIF[chan]);
			}
			if (hasCHCCIE[chan]) {
				dmaCHCCIE[chan] = prevCHCCIE = (int)sfrDCHINT[chan].getFieldValue(fieldCHCCIE[chan]);
			}
			if (hasCHCCIF[chan]) {
				dmaCHCCIF[chan] = prevCHCCIF = (int)sfrDCHINT[chan].getFieldValue(fieldCHCCIF[chan]);
			}
			if (hasCHDDIE[chan]) {
				dmaCHDDIE[chan] = prevCHDDIE = (int)sfrDCHINT[chan].getFieldValue(fieldCHDDIE[chan]);
			}
			if (hasCHDDIF[chan]) {
				dmaCHDDIF[chan] = prevCHDDIF = (int)sfrDCHINT[chan].getFieldValue(fieldCHDDIF[chan]);
			}
			if (hasCHDHIE[chan]) {
				dmaCHDHIE[chan] = prevCHDHIE = (int)sfrDCHINT[chan].getFieldValue(fieldCHDHIE[chan]);
			}
			if (hasCHDHIF[chan]) {
				dmaCHDHIF[chan] = prevCHDHIF = (int)sfrDCHINT[chan].getFieldValue(fieldCHDHIF[chan]);
			}
			if (hasCHERIE[chan]) {
				dmaCHERIE[chan] = prevCHERIE = (int)sfrDCHINT[chan].getFieldValue(fieldCHERIE[chan]);
			}
			if (hasCHERIF[chan]) {
				dmaCHERIF[chan] = prevCHERIF = (int)sfrDCHINT[chan].getFieldValue(fieldCHERIF[chan]);
			}
			if (hasCHSDIE[chan]) {
				dmaCHSDIE[chan] = prevCHSDIE = (int)sfrDCHINT[chan].getFieldValue(fieldCHSDIE[chan]);
			}
			if (hasCHSDIF[chan]) {
				dmaCHSDIF[chan] = prevCHSDIF = (int)sfrDCHINT[chan].getFieldValue(fieldCHSDIF[chan]);
			}
			if (hasCHSHIE[chan]) {
				dmaCHSHIE[chan] = prevCHSHIE = (int)sfrDCHINT[chan].getFieldValue(fieldCHSHIE[chan]);
			}
			if (hasCHSHIF[chan]) {
				dmaCHSHIF[chan] = prevCHSHIF = (int)sfrDCHINT[chan].getFieldValue(fieldCHSHIF[chan]);
			}
			if (hasCHTAIE[chan]) {
				dmaCHTAIE[chan] = prevCHTAIE = (int)sfrDCHINT[chan].getFieldValue(fieldCHTAIE[chan]);
			}
			if (hasCHTAIF[chan]) {
				dmaCHTAIF[chan] = prevCHTAIF = (int)sfrDCHINT[chan].getFieldValue(fieldCHTAIF[chan]);
			}
		}

		@Override
		public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
			if ((event == SFR.SFRObserver.SFREvent.SFR_CHANGED) && !updating) {
				updating = true;

				// All sixteen prev copies are taken before any read. Every prev therefore reflects
				// the state before this single event, even though the mirrors are refreshed one at
				// a time below.
				prevCHBCIE = dmaCHBCIE[chan];
				prevCHBCIF = dmaCHBCIF[chan];
				prevCHCCIE = dmaCHCCIE[chan];
				prevCHCCIF = dmaCHCCIF[chan];
				prevCHDDIE = dmaCHDDIE[chan];
				prevCHDDIF = dmaCHDDIF[chan];
				prevCHDHIE = dmaCHDHIE[chan];
				prevCHDHIF = dmaCHDHIF[chan];
				prevCHERIE = dmaCHERIE[chan];
				prevCHERIF = dmaCHERIF[chan];
				prevCHSDIE = dmaCHSDIE[chan];
				prevCHSDIF = dmaCHSDIF[chan];
				prevCHSHIE = dmaCHSHIE[chan];
				prevCHSHIF = dmaCHSHIF[chan];
				prevCHTAIE = dmaCHTAIE[chan];
				prevCHTAIF = dmaCHTAIF[chan];
				// Each present field is reread from generator. An absent field keeps its mirror
				// unchanged, which is 0 unless set elsewhere.
				if (hasCHBCIE[chan]) {
					dmaCHBCIE[chan] = (int)generator.getFieldValue(fieldCHBCIE[chan]);
				}
				if (hasCHBCIF[chan]) {
					dmaCHBCIF[chan] = (int)generator.getFieldValue(fieldCHBCIF[chan]);
				}
				if (hasCHCCIE[chan]) {
					dmaCHCCIE[chan] = (int)generator.getFieldValue(fieldCHCCIE[chan]);
				}
				if (hasCHCCIF[chan]) {
					dmaCHCCIF[chan] = (int)generator.getFieldValue(fieldCHCCIF[chan]);
				}
				if (hasCHDDIE[chan]) {
					dmaCHDDIE[chan] = (int)generator.getFieldValue(fieldCHDDIE[chan]);
				}
				if (hasCHDDIF[chan]) {
					dmaCHDDIF[chan] = (int)generator.getFieldValue(fieldCHDDIF[chan]);
				}
				if (hasCHDHIE[chan]) {
					dmaCHDHIE[chan] = (int)generator.getFieldValue(fieldCHDHIE[chan]);
				}
				if (hasCHDHIF[chan]) {
					dmaCHDHIF[chan] = (int)generator.getFieldValue(fieldCHDHIF[chan]);
				}
				if (hasCHERIE[chan]) {
					dmaCHERIE[chan] = (int)generator.getFieldValue(fieldCHERIE[chan]);
				}
				if (hasCHERIF[chan]) {
					dmaCHERIF[chan] = (int)generator.getFieldValue(fieldCHERIF[chan]);
				}
				if (hasCHSDIE[chan]) {
					dmaCHSDIE[chan] = (int)generator.getFieldValue(fieldCHSDIE[chan]);
				}
				if (hasCHSDIF[chan]) {
					dmaCHSDIF[chan] = (int)generator.getFieldValue(fieldCHSDIF[chan]);
				}
				if (hasCHSHIE[chan]) {
					dmaCHSHIE[chan] = (int)generator.getFieldValue(fieldCHSHIE[chan]);
				}
				if (hasCHSHIF[chan]) {
					dmaCHSHIF[chan] = (int)generator.getFieldValue(fieldCHSHIF[chan]);
				}
				if (hasCHTAIE[chan]) {
					dmaCHTAIE[chan] = (int)generator.getFieldValue(fieldCHTAIE[chan]);
				}
				if (hasCHTAIF[chan]) {
					dmaCHTAIF[chan] = (int)generator.getFieldValue(fieldCHTAIF[chan]);
				}

				updating = false;
			}
		}

	} // ObserverDCHINTCommon class definition.

	//--------------------------------------------------------------------------
	// DCHnDSIZ Observer class definition.
	//--------------------------------------------------------------------------
	protected class ObserverDCHDSIZCommon implements SFR.SFRObserver {

		protected int chan;
		protected int prevCHDSIZ;

		/**
		 * Seeds dmaCHDSIZ[chan] and prevCHDSIZ from the channel's register when its field was
		 * resolved.
		 */
		public ObserverDCHDSIZCommon(int chan) {
			this.chan = chan;

			if (hasCHDSIZ[chan]) {
				dmaCHDSIZ[chan] = prevCHDSIZ = (int)sfrDCHDSIZ[chan].getFieldValue(fieldCHDSIZ[chan]);
			}
		}

		@Override
		public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
			if ((event == SFR.SFRObserver.SFREvent.SFR_CHANGED) && !updating) {
				updating = true;

				// Saves the previous size, then rereads it from generator while the shared guard
				// is held.
				prevCHDSIZ = dmaCHDSIZ[chan];
				if (hasCHDSIZ[chan]) {
					dmaCHDSIZ[chan] = (int)generator.getFieldValue(fieldCHDSIZ[chan]);
				}

				updating = false;
			}
		}

	} // ObserverDCHDSIZCommon class definition.

	//--------------------------------------------------------------------------
	// DCHnCON Observer class definition.
	//--------------------------------------------------------------------------
	protected class ObserverDCHCONCommon implements SFR.SFRObserver {

		/**
		 * Channel index plus eleven prev values, one per DCHnCON field the class tracks.
		 */
		protected int chan;
		protected int prevCHAED;
		protected int prevCHAEN;
		protected int prevCHBUSY;
		protected int prevCHCHN;
		protected int prevCHCHNS;
		protected int prevCHEDET;
		protected int prevCHEN;
		protected int prevCHPATLEN;
		protected int prevCHPIGN;
		protected int prevCHPIGNEN;
		protected int prevCHPRI;

		public ObserverDCHCONCommon(int chan) {
			this.chan = chan;

			// Seeds the eleven DCHnCON mirrors for channel chan, each only if its field name
			// resolved.
			if (hasCHAED[chan]) {
				dmaCHAED[chan] = prevCHAED = (int)sfrDCHCON[chan].getFieldValue(fieldCHAED[chan]);
			}
			if (hasCHAEN[chan]) {
				dmaCHAEN[chan] = prevCHAEN = (int)sfrDCHCON[chan].getFieldValue(fieldCHAEN[chan]);
			}
			if (hasCHBUSY[chan]) {
				dmaCHBUSY[chan] = prevCHBUSY = (int)sfrDCHCON[chan].getFieldValue(fieldCHBUSY[chan]);
			}
			if (hasCHCHN[chan]) {
				dmaCHCHN[chan] = prevCHCHN = (int)sfrDCHCON[chan].getFieldValue(fieldCHCHN[chan]);
			}
			if (hasCHCHNS[chan]) {
				dmaCHCHNS[chan] = prevCHCHNS = (int)sfrDCHCON[chan].getFieldValue(fieldCHCHNS[chan]);
			}
			if (hasCHEDET[chan]) {
				dmaCHEDET[chan] = prevCHEDET = (int)sfrDCHCON[chan].getFieldValue(fieldCHEDET[chan]);
			}
			if (hasCHEN[chan]) {
				dmaCHEN[chan] = prevCHEN = (int)sfrDCHCON[chan].getFieldValue(fieldCHEN[chan]);
			}
			if (hasCHPATLEN[chan]) {
				dmaCHPATLEN[chan] = prevCHPATLEN = (int)sfrDCHCON[chan].getFieldValue(fieldCHPATLEN[chan]);
			}
			if (hasCHPIGN[chan]) {
				dmaCHPIGN[chan] = prevCHPIGN = (int)sfrDCHCON[chan].getFieldValue(fieldCHPIGN[chan]);
			}
			if (hasCHPIGNEN[chan]) {
				dmaCHPIGNEN[chan] = prevCHPIGNEN = (int)sfrDCHCON[chan].getFieldValue(fieldCHPIGNEN[chan]);
			}
			if (hasCHPRI[chan]) {
				dmaCHPRI[chan] = prevCHPRI = (int)sfrDCHCON[chan].getFieldValue(fieldCHPRI[chan]);
			}
		}

		@Override
		public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
			if ((event == SFR.SFRObserver.SFREvent.SFR_CHANGED) && !updating) {
				updating = true;

				// Snapshot of all eleven mirrors before any reread, so the prev values describe
				// the register as it was before the write.
				prevCHAED = dmaCHAED[chan];
				prevCHAEN = dmaCHAEN[chan];
				prevCHBUSY = dmaCHBUSY[chan];
				prevCHCHN = dmaCHCHN[chan];
				prevCHCHNS = dmaCHCHNS[chan];
				prevCHEDET = dmaCHEDET[chan];
				prevCHEN = dmaCHEN[chan];
				prevCHPATLEN = dmaCHPATLEN[chan];
				prevCHPIGN = dmaCHPIGN[chan];
				prevCHPIGNEN = dmaCHPIGNEN[chan];
				prevCHPRI = dmaCHPRI[chan];
				if (hasCHAED[chan]) {
					dmaCHAED[chan] = (int)generator.getFieldValue(fieldCHAED[chan]);
				}
				if (hasCHAEN[chan]) {
					dmaCHAEN[chan] = (int)generator.getFieldValue(fieldCHAEN[chan]);
				}
				if (hasCHBUSY[chan]) {
					dmaCHBUSY[chan] = (int)generator.getFieldValue(fieldCHBUSY[chan]);
				}
				if (hasCHCHN[chan]) {
					dmaCHCHN[chan] = (int)generator.getFieldValue(fieldCHCHN[chan]);
				}
				if (hasCHCHNS[chan]) {
					dmaCHCHNS[chan] = (int)generator.getFieldValue(fieldCHCHNS[chan]);
				}
				if (hasCHEDET[chan]) {
					dmaCHEDET[chan] = (int)generator.getFieldValue(fieldCHEDET[chan]);
				}
				// Example: if channel 2's CHEN was 0 and software sets it to 1, prevCHEN becomes 0
				// and dmaCHEN[2] becomes 1 on this event.
				if (hasCHEN[chan]) {
					dmaCHEN[chan] = (int)generator.getFieldValue(fieldCHEN[chan]);
				}
				if (hasCHPATLEN[chan]) {
					dmaCHPATLEN[chan] = (int)generator.getFieldValue(fieldCHPATLEN[chan]);
				}
				if (hasCHPIGN[chan]) {
					dmaCHPIGN[chan] = (int)generator.getFieldValue(fieldCHPIGN[chan]);
				}
				if (hasCHPIGNEN[chan]) {
					dmaCHPIGNEN[chan] = (int)generator.getFieldValue(fieldCHPIGNEN[chan]);
				}
				if (hasCHPRI[chan]) {
					dmaCHPRI[chan] = (int)generator.getFieldValue(fieldCHPRI[chan]);
				}

				updating = false;
			}
		}

	} // ObserverDCHCONCommon class definition.

	//--------------------------------------------------------------------------
	// DCHnECON Observer class definition.
	//--------------------------------------------------------------------------
	protected class ObserverDCHECONCommon implements SFR.SFRObserver {

		/**
		 * Channel index plus seven prev values for the DCHnECON fields.
		 */
		protected int chan;
		protected int prevAIRQEN;
		protected int prevCABORT;
		protected int prevCFORCE;
		protected int prevCHAIRQ;
		protected int prevCHSIRQ;
		protected int prevPATEN;
		protected int prevSIRQEN;

		public ObserverDCHECONCommon(int chan) {
			this.chan = chan;

			// Seeds the seven DCHnECON mirrors for channel chan, including dmaCFORCE[chan], each
			// only when its field was resolved.
			if (hasAIRQEN[chan]) {
				dmaAIRQEN[chan] = prevAIRQEN = (int)sfrDCHECON[chan].getFieldValue(fieldAIRQEN[chan]);
			}
			if (hasCABORT[chan]) {
				dmaCABORT[chan] = prevCABORT = (int)sfrDCHECON[chan].getFieldValue(fieldCABORT[chan]);
			}
			if (hasCFORCE[chan]) {
				dmaCFORCE[chan] = prevCFORCE = (int)sfrDCHECON[chan].getFieldValue(fieldCFORCE[chan]);
			}
			if (hasCHAIRQ[chan]) {
				dmaCHAIRQ[chan] = prevCHAIRQ = (int)sfrDCHECON[chan].getFieldValue(fieldCHAIRQ[chan]);
			}
			if (hasCHSIRQ[chan]) {
				dmaCHSIRQ[chan] = prevCHSIRQ = (int)sfrDCHECON[chan].getFieldValue(fieldCHSIRQ[chan]);
			}
			if (hasPATEN[chan]) {
				dmaPATEN[chan] = prevPATEN = (int)sfrDCHECON[chan].getFieldValue(fieldPATEN[chan]);
			}
			if (hasSIRQEN[chan]) {
				dmaSIRQEN[chan] = prevSIRQEN = (int)sfrDCHECON[chan].getFieldValue(fieldSIRQEN[chan]);
			}
		}

		@Override
		public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
			if ((event == SFR.SFRObserver.SFREvent.SFR_CHANGED) && !updating) {
				updating = true;

				// The seven prev copies are taken first, so each one keeps its value from before
				// the event.
				prevAIRQEN = dmaAIRQEN[chan];
				prevCABORT = dmaCABORT[chan];
				prevCFORCE = dmaCFORCE[chan];
				prevCHAIRQ = dmaCHAIRQ[chan];
				prevCHSIRQ = dmaCHSIRQ[chan];
				prevPATEN = dmaPATEN[chan];
				prevSIRQEN = dmaSIRQEN[chan];
				// Each present DCHnECON field is reread from generator. An absent field keeps its
				// previous mirror value.
				if (hasAIRQEN[chan]) {
					dmaAIRQEN[chan] = (int)generator.getFieldValue(fieldAIRQEN[chan]);
				}
				if (hasCABORT[chan]) {
					dmaCABORT[chan] = (int)generator.getFieldValue(fieldCABORT[chan]);
				}
				if (hasCFORCE[chan]) {
					dmaCFORCE[chan] = (int)generator.getFieldValue(fieldCFORCE[chan]);
				}
				if (hasCHAIRQ[chan]) {
					dmaCHAIRQ[chan] = (int)generator.getFieldValue(fieldCHAIRQ[chan]);
				}
				if (hasCHSIRQ[chan]) {
					dmaCHSIRQ[chan] = (int)generator.getFieldValue(fieldCHSIRQ[chan]);
				}
				if (hasPATEN[chan]) {
					dmaPATEN[chan] = (int)generator.getFieldValue(fieldPATEN[chan]);
				}
				if (hasSIRQEN[chan]) {
					dmaSIRQEN[chan] = (int)generator.getFieldValue(fieldSIRQEN[chan]);
				}

				updating = false;
			}
		}

	} // ObserverDCHECONCommon class definition.

	//--------------------------------------------------------------------------
	// DCHnSPTR Observer class definition.
	//--------------------------------------------------------------------------
	protected class ObserverDCHSPTRCommon implements SFR.SFRObserver {

		protected int chan;
		protected int prevCHSPTR;

		/**
		 * Seeds dmaCHSPTR[chan] and prevCHSPTR from the channel's register at creation time.
		 */
		public ObserverDCHSPTRCommon(int chan) {
			this.chan = chan;

			if (hasCHSPTR[chan]) {
				dmaCHSPTR[chan] = prevCHSPTR = (int)sfrDCHSPTR[chan].getFieldValue(fieldCHSPTR[chan]);
			}
		}

		@Override
		public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
			if ((event == SFR.SFRObserver.SFREvent.SFR_CHANGED) && !updating) {
				updating = true;

				// Saves the old value before rereading, with the same ordering as the other
				// pointer observers.
				prevCHSPTR = dmaCHSPTR[chan];
				if (hasCHSPTR[chan]) {
					dmaCHSPTR[chan] = (int)generator.getFieldValue(fieldCHSPTR[chan]);
				}

				updating = false;
			}
		}

	} // ObserverDCHSPTRCommon class definition.

	//--------------------------------------------------------------------------
	// DCHnSSA Observer class definition.
	//--------------------------------------------------------------------------
	protected class ObserverDCHSSACommon implements SFR.SFRObserver {

		protected int chan;
		/**
		 * Held as long to match dmaCHSSA, since the value is stored without an int cast.
		 */
		protected long prevCHSSA;

		public ObserverDCHSSACommon(int chan) {
			this.chan = chan;

			if (hasCHSSA[chan]) {
				// No int cast: the value goes directly into the long mirror and prev.
				dmaCHSSA[chan] = prevCHSSA = sfrDCHSSA[chan].getFieldValue(fieldCHSSA[chan]);
			}
		}

		@Override
		public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
			if ((event == SFR.SFRObserver.SFREvent.SFR_CHANGED) && !updating) {
				updating = true;

				prevCHSSA = dmaCHSSA[chan];
				if (hasCHSSA[chan]) {
					dmaCHSSA[chan] = sfrDCHSSA[chan].getFieldValue(fieldCHSSA[chan]);
				}

				updating = false;
			}
		}

	} // ObserverDCHSSACommon class definition.

	//--------------------------------------------------------------------------
	// DCHnSSIZ Observer class definition.
	//--------------------------------------------------------------------------
	protected class ObserverDCHSSIZCommon implements SFR.SFRObserver {

		protected int chan;
		protected int prevCHSSIZ;

		/**
		 * Seeds dmaCHSSIZ[chan] and prevCHSSIZ from the channel's register when its field was
		 * resolved.
		 */
		public ObserverDCHSSIZCommon(int chan) {
			this.chan = chan;

			if (hasCHSSIZ[chan]) {
				dmaCHSSIZ[chan] = prevCHSSIZ = (int)sfrDCHSSIZ[chan].getFieldValue(fieldCHSSIZ[chan]);
			}
		}

		@Override
		public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
			if ((event == SFR.SFRObserver.SFREvent.SFR_CHANGED) && !updating) {
				updating = true;

				// Saves the previous size, then rereads it inside the shared guard.
				prevCHSSIZ = dmaCHSSIZ[chan];
				if (hasCHSSIZ[chan]) {
					dmaCHSSIZ[chan] = (int)generator.getFieldValue(fieldCHSSIZ[chan]);
				}

				updating = false;
			}
		}

	} // ObserverDCHSSIZCommon class definition.

	//--------------------------------------------------------------------------
	// DCRCDATA Observer class definition.
	//--------------------------------------------------------------------------
	protected class ObserverDCRCDATACommon implements SFR.SFRObserver {

		/**
		 * Previous whole-register value, held as long like the dmaDCRCDATA mirror.
		 */
		protected long prevDCRCDATA;

		public ObserverDCRCDATACommon() {
			if (hasDCRCDATA) {
				// Takes the whole register through read(), not a field value, but only when the
				// DCRCDATA field was found. With no such field, both values stay 0.
				dmaDCRCDATA = prevDCRCDATA = sfrDCRCDATA.read();
			}
		}

		@Override
		public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
			if ((event == SFR.SFRObserver.SFREvent.SFR_CHANGED) && !updating) {
				updating = true;

				// The old value is kept before read() replaces the mirror with the generator's
				// full register contents.
				prevDCRCDATA = dmaDCRCDATA;
				if (hasDCRCDATA) {
					dmaDCRCDATA = generator.read();
				}

				updating = false;
			}
		}

	} // ObserverDCRCDATACommon class definition.

	//--------------------------------------------------------------------------
	// DCRCXOR Observer class definition.
	//--------------------------------------------------------------------------
	protected class ObserverDCRCXORCommon implements SFR.SFRObserver {

		/**
		 * Previous whole-register value, held as long like the dmaDCRCXOR mirror.
		 */
		protected long prevDCRCXOR;

		public ObserverDCRCXORCommon() {
			if (hasDCRCXOR) {
				// Whole-register read(), gated by the presence of the DCRCXOR field rather than by
				// the handle alone.
				dmaDCRCXOR = prevDCRCXOR = sfrDCRCXOR.read();
			}
		}

		@Override
		public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
			if ((event == SFR.SFRObserver.SFREvent.SFR_CHANGED) && !updating) {
				updating = true;

				// Saves the old value, then stores the full register value of the SFR that raised
				// the event.
				prevDCRCXOR = dmaDCRCXOR;
				if (hasDCRCXOR) {
					dmaDCRCXOR = generator.read();
				}

				updating = false;
			}
		}

	} // ObserverDCRCXORCommon class definition.

	//--------------------------------------------------------------------------
	// DMAADDR Observer class definition.
	//--------------------------------------------------------------------------
	protected class ObserverDMAADDRCommon implements SFR.SFRObserver {

		/**
		 * Previous whole-register value, held as long like the dmaDMAADDR mirror.
		 */
		protected long prevDMAADDR;

		public ObserverDMAADDRCommon() {
			if (hasDMAADDR) {
				// Whole-register read(), gated by hasDMAADDR. If the field did not resolve, the
				// mirror stays 0.
				dmaDMAADDR = prevDMAADDR = sfrDMAADDR.read();
			}
		}

		@Override
		public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
			if ((event == SFR.SFRObserver.SFREvent.SFR_CHANGED) && !updating) {
				updating = true;

				// Saves the old value, then stores generator.read() in the long mirror without a
				// cast.
				prevDMAADDR = dmaDMAADDR;
				if (hasDMAADDR) {
					dmaDMAADDR = generator.read();
				}

				updating = false;
			}
		}

	} // ObserverDMAADDRCommon class definition.

	//--------------------------------------------------------------------------
	// DMACON Observer class definition.
	//--------------------------------------------------------------------------
	protected class ObserverDMACONCommon implements SFR.SFRObserver {

		/**
		 * Previous values of the five DMACON fields the class tracks.
		 */
		protected int prevDMABUSY;
		protected int prevFRZ;
		protected int prevON;
		protected int prevSIDL;
		protected int prevSUSPEND;

		public ObserverDMACONCommon() {
			// Seeds the five global DMACON mirrors, such as dmaON and dmaSUSPEND, from sfrDMACON
			// at creation time.
			if (hasDMABUSY) {
				dmaDMABUSY = prevDMABUSY = (int)sfrDMACON.getFieldValue(fieldDMABUSY);
			}
			if (hasFRZ) {
				dmaFRZ = prevFRZ = (int)sfrDMACON.getFieldValue(fieldFRZ);
			}
			if (hasON) {
				dmaON = prevON = (int)sfrDMACON.getFieldValue(fieldON);
			}
			if (hasSIDL) {
				dmaSIDL = prevSIDL = (int)sfrDMACON.getFieldValue(fieldSIDL);
			}
			if (hasSUSPEND) {
				dmaSUSPEND = prevSUSPEND = (int)sfrDMACON.getFieldValue(fieldSUSPEND);
			}
		}

		@Override
		public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
			if ((event == SFR.SFRObserver.SFREvent.SFR_CHANGED) && !updating) {
				updating = true;

				// All five prev copies are taken before any reread, so they describe DMACON as it
				// was before this event.
				prevDMABUSY = dmaDMABUSY;
				prevFRZ = dmaFRZ;
				prevON = dmaON;
				prevSIDL = dmaSIDL;
				prevSUSPEND = dmaSUSPEND;
				// Each present field is reread from generator and cast to int. Absent fields keep
				// their mirror values.
				if (hasDMABUSY) {
					dmaDMABUSY = (int)generator.getFieldValue(fieldDMABUSY);
				}
				if (hasFRZ) {
					dmaFRZ = (int)generator.getFieldValue(fieldFRZ);
				}
				if (hasON) {
					dmaON = (int)generator.getFieldValue(fieldON);
				}
				if (hasSIDL) {
					dmaSIDL = (int)generator.getFieldValue(fieldSIDL);
				}
				if (hasSUSPEND) {
					dmaSUSPEND = (int)generator.getFieldValue(fieldSUSPEND);
				}

				updating = false;
			}
		}

	} // ObserverDMACONCommon class definition.

	//--------------------------------------------------------------------------
	// DMASTAT Observer class definition.
	//--------------------------------------------------------------------------
	protected class ObserverDMASTATCommon implements SFR.SFRObserver {

		/**
		 * Previous values of the four DMASTAT fields the class tracks.
		 */
		protected int prevDMACH;
		protected int prevDMARCH;
		protected int prevDMAWCH;
		protected int prevRDWR;

		public ObserverDMASTATCommon() {
			// Seeds dmaDMACH, dmaDMARCH, dmaDMAWCH and dmaRDWR from sfrDMASTAT, each only if its
			// field resolved.
			if (hasDMACH) {
				dmaDMACH = prevDMACH = (int)sfrDMASTAT.getFieldValue(fieldDMACH);
			}
			if (hasDMARCH) {
				dmaDMARCH = prevDMARCH = (int)sfrDMASTAT.getFieldValue(fieldDMARCH);
			}
			if (hasDMAWCH) {
				dmaDMAWCH = prevDMAWCH = (int)sfrDMASTAT.getFieldValue(fieldDMAWCH);
			}
			if (hasRDWR) {
				dmaRDWR = prevRDWR = (int)sfrDMASTAT.getFieldValue(fieldRDWR);
			}
		}

		@Override
		public void update(SFR generator, SFR.SFRObserver.SFREvent event, SFR.SFRObserver.SFREventSource source) {
			if ((event == SFR.SFRObserver.SFREvent.SFR_CHANGED) && !updating) {
				updating = true;

				// All four prev copies are taken first, so they hold the status from before this
				// change.
				prevDMACH = dmaDMACH;
				prevDMARCH = dmaDMARCH;
				prevDMAWCH = dmaDMAWCH;
				prevRDWR = dmaRDWR;
				// Each present status field is reread from generator while the shared updating
				// guard is held.
				if (hasDMACH) {
					dmaDMACH = (int)generator.getFieldValue(fieldDMACH);
				}
				if (hasDMARCH) {
					dmaDMARCH = (int)generator.getFieldValue(fieldDMARCH);
				}
				if (hasDMAWCH) {
					dmaDMAWCH = (int)generator.getFieldValue(fieldDMAWCH);
				}
				if (hasRDWR) {
					dmaRDWR = (int)generator.getFieldValue(fieldRDWR);
				}

				updating = false;
			}
		}

	} // ObserverDMASTATCommon class definition.

}
