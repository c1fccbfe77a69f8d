/*
 * Maps register names to numeric indices for one core family and reads or writes them through two
 * abstract accessors that subclasses supply. The constructor picks one of three index tables by
 * the architecture string's prefix. For Cortex-M it also lists names whose values are bit fields
 * inside a shared 32-bit register. setNamedReg and getNamedReg look up a name. For those bit-field
 * names they do a read-modify-write or a masked read on the containing index instead of using the
 * name's own entry. The cache hooks do nothing here and are left for subclasses to override.
 */
package com.microchip.mplab.lib.scripting;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ArmRegisterHandler {
	
	private final static String className = "ArmRegisterHandler";
	
	/**
	 * Name-to-index table built by the constructor. Several names can share one index; for
	 * example, PC and R15 both map to 9 on Cortex-A and ARM9.
	 */
	protected Map<String, Integer> namedRegistersMap;

	/**
	 * Name keys shared by the Cortex-M table and the switches below. S_PREFIX is joined with a
	 * number from 0 to 31 to form the Cortex-M names S0 to S31.
	 */
	protected final static String 	R0="R0", R1="R1", R2="R2", R3="R3", R4="R4", R5="R5", R6="R6", R7="R7", R8="R8", R9="R9", R10="R10", R11="R11", R12="R12", SP="SP", LR="LR", PC="PC", PSR="PSR", MSP="MSP", PSP="PSP", APSR="APSR", IPSR="IPSR", EPSR="EPSR", CFBP="CFBP",
			CONTROL="CONTROL", FAULTMASK="FAULTMASK", BASEPRI="BASEPRI", CONTROL_S="CONTROL_S", PRIMASK="PRIMASK", PRIMASK_S="PRIMASK_S", FAULTMASK_S="FAULTMASK_S", BASEPRI_S="BASEPRI_S",
			CONTROL_NS="CONTROL_NS", PRIMASK_NS="PRIMASK_NS", FAULTMASK_NS="FAULTMASK_NS", BASEPRI_NS="BASEPRI_NS",MSP_NS="MSP_NS", PSP_NS="PSP_NS", MSP_S="MSP_S", PSP_S ="PSP_S",
			MSPLIM_NS ="MSPLIM_NS", PSPLIM_NS="PSPLIM_NS", MSPLIM_S="MSPLIM_S", PSPLIM_S="PSPLIM_S",CFBP_S ="CFBP_S", CFBP_NS="CFBP_NS", FPSCR="FPSCR", S_PREFIX="S";


	/**
	 * Byte lanes of the word at index 20, 34 or 35: CONTROL in bits 31-24, FAULTMASK in 23-16,
	 * BASEPRI in 15-8 and PRIMASK in 7-0. The shift paired with each mask moves that byte down to
	 * bit 0.
	 */
	protected final static long CONTROL_MASK = 0xFF000000L;
	/**
	 * Names that setNamedReg and getNamedReg send down the masked path. The list is empty for
	 * Cortex-A and ARM9, so there every name goes through the map.
	 */
	protected List<String> regsWithSpecialHandling;
	protected final static long FAULTMASK_MASK = 0x00FF0000L;
	protected final static long BASEPRI_MASK   = 0x0000FF00L;
	protected final static long PRIMASK_MASK   = 0x000000FFL;  
	/**
	 * Field masks within the word at index 16, and PSR_MASK is their union. PSR therefore writes
	 * all three fields at once, keeping bits outside them on write and zeroing those bits on read.
	 * Being int, these masks sign-extend when stored in the long mask variable; the extra high
	 * bits drop out when results are narrowed back to int.
	 */
	protected final static int APSR_MASK           = 0xF80F0000;
	protected final static int IPSR_MASK           = 0x000001FF;
	protected final static int EPSR_MASK           = 0x0700FC00;
	protected final static int PSR_MASK            = APSR_MASK | IPSR_MASK | EPSR_MASK;

	/**
	 * Tests the prefixes CORTEX-M, CORTEX-A and ARM9 in that order, matching case-sensitively. A
	 * string that matches none leaves namedRegistersMap and regsWithSpecialHandling null, so every
	 * later get or set throws NullPointerException.
	 */
	public ArmRegisterHandler(String coreArch) {
		if(coreArch.startsWith("CORTEX-M")) {
			initCortexM();
		}
		else if(coreArch.startsWith("CORTEX-A")) {
			initCortexA();
		}
		else if (coreArch.startsWith("ARM9")) {
			initCortexARM9();
		}
	}

	/**
	 * R0 through PC get 0 to 15 in the order of the puts, through the counter. The remaining names
	 * use fixed indices with gaps, since 19, 21-23 and 32 are not assigned. APSR, IPSR, EPSR and
	 * the mask registers get no map entry; they resolve only through the special-handling
	 * switches.
	 */
	private void initCortexM() {
		int i=0;
		namedRegistersMap = new HashMap<>();
		namedRegistersMap.put(R0, i++);
		namedRegistersMap.put(R1, i++);
		namedRegistersMap.put(R2, i++);
		namedRegistersMap.put(R3, i++);
		namedRegistersMap.put(R4, i++);
		namedRegistersMap.put(R5, i++);
		namedRegistersMap.put(R6, i++);
		namedRegistersMap.put(R7, i++);
		namedRegistersMap.put(R8, i++);
		namedRegistersMap.put(R9, i++);
		namedRegistersMap.put(R10, i++);
		namedRegistersMap.put(R11, i++);
		namedRegistersMap.put(R12, i++);
		namedRegistersMap.put(SP, i++);
		namedRegistersMap.put(LR, i++);
		namedRegistersMap.put(PC, i++);
		// From here on, indices are literals and no longer come from the counter.
		namedRegistersMap.put(PSR, 16);
		namedRegistersMap.put(MSP, 17);
		namedRegistersMap.put(PSP, 18);
		namedRegistersMap.put(CFBP, 20);
		namedRegistersMap.put(MSP_NS, 24);
		namedRegistersMap.put(PSP_NS, 25);
		namedRegistersMap.put(MSP_S, 26);
		namedRegistersMap.put(PSP_S, 27);
		namedRegistersMap.put(MSPLIM_S, 28);
		namedRegistersMap.put(PSPLIM_S, 29);
		namedRegistersMap.put(MSPLIM_NS, 30);
		namedRegistersMap.put(PSPLIM_NS, 31);
		namedRegistersMap.put(FPSCR, 33);
		namedRegistersMap.put(CFBP_S, 34);
		namedRegistersMap.put(CFBP_NS, 35);

		// Gives S0 to S31 the indices 64 to 95; for example, idx 5 stores S5 at 69. The value
		// written to i is not read afterwards.
		for(int idx=0; idx < 32; ++idx ) {
			namedRegistersMap.put(S_PREFIX+idx, i = (64+idx));
		}

		// Names in this list never reach the map lookup: the get and set methods turn each into
		// index 16, 20, 34 or 35 plus a mask and shift. PSR is the only one that also has a map
		// entry, and that entry is bypassed.
		regsWithSpecialHandling = new ArrayList<>();
		regsWithSpecialHandling.add(PSR);
		regsWithSpecialHandling.add(APSR);
		regsWithSpecialHandling.add(IPSR);
		regsWithSpecialHandling.add(EPSR);
		regsWithSpecialHandling.add(CONTROL);
		regsWithSpecialHandling.add(PRIMASK);
		regsWithSpecialHandling.add(FAULTMASK);
		regsWithSpecialHandling.add(BASEPRI);
		regsWithSpecialHandling.add(CONTROL_S);
		regsWithSpecialHandling.add(PRIMASK_S);
		regsWithSpecialHandling.add(FAULTMASK_S);
		regsWithSpecialHandling.add(BASEPRI_S);
		regsWithSpecialHandling.add(CONTROL_NS);
		regsWithSpecialHandling.add(PRIMASK_NS);
		regsWithSpecialHandling.add(FAULTMASK_NS);
		regsWithSpecialHandling.add(BASEPRI_NS);
	}

	/**
	 * Aliases share indices: R15 and PC use 9, each SP_x/R13_x and LR_x/R14_x pair shares one, and
	 * SP/R13 and LR/R14 use 79 and 80. Indices 72 and 73 are not assigned, and R8 to R14 sit two
	 * higher than in the ARM9 table. No name gets masked handling here, because the special list
	 * stays empty.
	 */
	private void initCortexA() {
		int i=0;
		namedRegistersMap = new HashMap<>();
		namedRegistersMap.put(	"R0"	,0	);
		namedRegistersMap.put(	"R1"	,1	);
		namedRegistersMap.put(	"R2"	,2	);
		namedRegistersMap.put(	"R3"	,3	);
		namedRegistersMap.put(	"R4"	,4	);
		namedRegistersMap.put(	"R5"	,5	);
		namedRegistersMap.put(	"R6"	,6	);
		namedRegistersMap.put(	"R7"	,7	);
		namedRegistersMap.put(	"CPSR"		,8	);
		namedRegistersMap.put(	"R15"	,9	);
		namedRegistersMap.put(	"PC"	,9	);
		namedRegistersMap.put(	"R8_USR"	,10	);
		namedRegistersMap.put(	"R9_USR"	,11	);
		namedRegistersMap.put(	"R10_USR"	,12	);
		namedRegistersMap.put(	"R11_USR"	,13	);
		namedRegistersMap.put(	"R12_USR"	,14	);
		namedRegistersMap.put(	"SP_USR"	,15	);
		namedRegistersMap.put(	"R13_USR"	,15	);
		namedRegistersMap.put(	"LR_USR"	,16	);
		namedRegistersMap.put(	"R14_USR"	,16	);
		namedRegistersMap.put(	"SPSR_FIQ"	,17	);
		namedRegistersMap.put(	"R8_FIQ"	,18	);
		namedRegistersMap.put(	"R9_FIQ"	,19	);
		namedRegistersMap.put(	"R10_FIQ"	,20	);
		namedRegistersMap.put(	"R11_FIQ"	,21	);
		namedRegistersMap.put(	"R12_FIQ"	,22	);
		namedRegistersMap.put(	"SP_FIQ"	,23	);
		namedRegistersMap.put(	"R13_FIQ"	,23	);
		namedRegistersMap.put(	"LR_FIQ"	,24	);
		namedRegistersMap.put(	"R14_FIQ"	,24	);
		namedRegistersMap.put(	"SPSR_SVC"	,25	);
		namedRegistersMap.put(	"SP_SVC"	,26	);
		namedRegistersMap.put(	"R13_SVC"	,26	);
		namedRegistersMap.put(	"LR_SVC"	,27	);
		namedRegistersMap.put(	"R14_SVC"	,27	);
		namedRegistersMap.put(	"SPSR_ABT"	,28	);
		namedRegistersMap.put(	"SP_ABT"	,29	);
		namedRegistersMap.put(	"R13_ABT"	,29	);
		namedRegistersMap.put(	"LR_ABT"	,30	);
		namedRegistersMap.put(	"R14_ABT"	,30	);
		namedRegistersMap.put(	"SPSR_IRQ"	,31	);
		namedRegistersMap.put(	"SP_IRQ"	,32	);
		namedRegistersMap.put(	"R13_IRQ"	,32	);
		namedRegistersMap.put(	"LR_IRQ"	,33	);
		namedRegistersMap.put(	"R14_IRQ"	,33	);
		namedRegistersMap.put(	"SPSR_UND"	,34	);
		namedRegistersMap.put(	"SP_UND"	,35	);
		namedRegistersMap.put(	"R13_UND"	,35	);
		namedRegistersMap.put(	"LR_UND"	,36	);
		namedRegistersMap.put(	"R14_UND"	,36	);
		namedRegistersMap.put(	"FPSID"	, 	37	);
		namedRegistersMap.put(	"FPSCR"	,	38	);
		namedRegistersMap.put(	"FPEXC"	,	39	);
		namedRegistersMap.put(	"S0"	,	40	);
		namedRegistersMap.put(	"S1"	,	41	);
		namedRegistersMap.put(	"S2"	,	42	);
		namedRegistersMap.put(	"S3"	,	43	);
		namedRegistersMap.put(	"S4"	,	44	);
		namedRegistersMap.put(	"S5"	,	45	);
		namedRegistersMap.put(	"S6"	,	46	);
		namedRegistersMap.put(	"S7"	,	47	);
		namedRegistersMap.put(	"S8"	,	48	);
		namedRegistersMap.put(	"S9"	,	49	);
		namedRegistersMap.put(	"S10"	,	50	);
		namedRegistersMap.put(	"S11"	,	51	);
		namedRegistersMap.put(	"S12"	,	52	);
		namedRegistersMap.put(	"S13"	,	53	);
		namedRegistersMap.put(	"S14"	,	54	);
		namedRegistersMap.put(	"S15"	,	55	);
		namedRegistersMap.put(	"S16"	,	56	);
		namedRegistersMap.put(	"S17"	,	57	);
		namedRegistersMap.put(	"S18"	,	58	);
		namedRegistersMap.put(	"S19"	,	59	);
		namedRegistersMap.put(	"S20"	,	60	);
		namedRegistersMap.put(	"S21"	,	61	);
		namedRegistersMap.put(	"S22"	,	62	);
		namedRegistersMap.put(	"S23"	,	63	);
		namedRegistersMap.put(	"S24"	,	64	);
		namedRegistersMap.put(	"S25"	,	65	);
		namedRegistersMap.put(	"S26"	,	66	);
		namedRegistersMap.put(	"S27"	,	67	);
		namedRegistersMap.put(	"S28"	,	68	);
		namedRegistersMap.put(	"S29"	,	69	);
		namedRegistersMap.put(	"S30"	,	70	);
		namedRegistersMap.put(	"S31"	,	71	);
		namedRegistersMap.put(	"R8"	,	74	);
		namedRegistersMap.put(	"R9"	,	75	);
		namedRegistersMap.put(	"R10"	,	76	);
		namedRegistersMap.put(	"R11"	,	77	);
		namedRegistersMap.put(	"R12"	,	78	);
		namedRegistersMap.put(	"R13"	,	79	);
		namedRegistersMap.put(	"R14"	,	80	);
		namedRegistersMap.put(	"SPSR"	,	81	);
		namedRegistersMap.put(	"SP"		,	79	);
		namedRegistersMap.put(	"LR"		,	80	);
		regsWithSpecialHandling = new ArrayList<>();
	}


	/**
	 * Same layout as the Cortex-A table up to S31 at 71. After that, R8 through SPSR follow
	 * straight on at 72-79, with SP and LR sharing the indices of R13 (77) and R14 (78).
	 */
	private void initCortexARM9() {
		int i=0;
		namedRegistersMap = new HashMap<>();
		namedRegistersMap.put(	"R0"		,	0	);
		namedRegistersMap.put(	"R1"		,	1	);
		namedRegistersMap.put(	"R2"		,	2	);
		namedRegistersMap.put(	"R3"		,	3	);
		namedRegistersMap.put(	"R4"		,	4	);
		namedRegistersMap.put(	"R5"		,	5	);
		namedRegistersMap.put(	"R6"		,	6	);
		namedRegistersMap.put(	"R7"		,	7	);
		namedRegistersMap.put(	"CPSR"		,	8	);
		namedRegistersMap.put(	"R15"		,	9	);
		namedRegistersMap.put(	"PC"		,	9	);
		namedRegistersMap.put(	"R8_USR"	,	10	);
		namedRegistersMap.put(	"R9_USR"	,	11	);
		namedRegistersMap.put(	"R10_USR"	,	12	);
		namedRegistersMap.put(	"R11_USR"	,	13	);
		namedRegistersMap.put(	"R12_USR"	,	14	);
		namedRegistersMap.put(	"SP_USR"	,	15	);
		namedRegistersMap.put(	"R13_USR"	,	15	);
		namedRegistersMap.put(	"LR_USR"	,	16	);
		namedRegistersMap.put(	"R14_USR"	,	16	);
		namedRegistersMap.put(	"SPSR_FIQ"	,	17	);
		namedRegistersMap.put(	"R8_FIQ"	,	18	);
		namedRegistersMap.put(	"R9_FIQ"	,	19	);
		namedRegistersMap.put(	"R10_FIQ"	,	20	);
		namedRegistersMap.put(	"R11_FIQ"	,	21	);
		namedRegistersMap.put(	"R12_FIQ"	,	22	);
		namedRegistersMap.put(	"SP_FIQ"	,	23	);
		namedRegistersMap.put(	"R13_FIQ"	,	23	);
		namedRegistersMap.put(	"LR_FIQ"	,	24	);
		namedRegistersMap.put(	"R14_FIQ"	,	24	);
		namedRegistersMap.put(	"SPSR_SVC"	,	25	);
		namedRegistersMap.put(	"SP_SVC"	,	26	);
		namedRegistersMap.put(	"R13_SVC"	,	26	);
		namedRegistersMap.put(	"LR_SVC"	,	27	);
		namedRegistersMap.put(	"R14_SVC"	,	27	);
		namedRegistersMap.put(	"SPSR_ABT"	,	28	);
		namedRegistersMap.put(	"SP_ABT"	,	29	);
		namedRegistersMap.put(	"R13_ABT"	,	29	);
		namedRegistersMap.put(	"LR_ABT"	,	30	);
		namedRegistersMap.put(	"R14_ABT"	,	30	);
		namedRegistersMap.put(	"SPSR_IRQ"	,	31	);
		namedRegistersMap.put(	"SP_IRQ"	,	32	);
		namedRegistersMap.put(	"R13_IRQ"	,	32	);
		namedRegistersMap.put(	"LR_IRQ"	,	33	);
		namedRegistersMap.put(	"R14_IRQ"	,	33	);
		namedRegistersMap.put(	"SPSR_UND"	,	34	);
		namedRegistersMap.put(	"SP_UND"	,	35	);
		namedRegistersMap.put(	"R13_UND"	,	35	);
		namedRegistersMap.put(	"LR_UND"	,	36	);
		namedRegistersMap.put(	"R14_UND"	,	36	);
		namedRegistersMap.put(	"FPSID"		,	37	);
		namedRegistersMap.put(	"FPSCR"		,	38	);
		namedRegistersMap.put(	"FPEXC"		,	39	);
		namedRegistersMap.put(	"S0"		,	40	);
		namedRegistersMap.put(	"S1"		,	41	);
		namedRegistersMap.put(	"S2"		,	42	);
		namedRegistersMap.put(	"S3"		,	43	);
		namedRegistersMap.put(	"S4"		,	44	);
		namedRegistersMap.put(	"S5"		,	45	);
		namedRegistersMap.put(	"S6"		,	46	);
		namedRegistersMap.put(	"S7"		,	47	);
		namedRegistersMap.put(	"S8"		,	48	);
		namedRegistersMap.put(	"S9"		,	49	);
		namedRegistersMap.put(	"S10"		,	50	);
		namedRegistersMap.put(	"S11"		,	51	);
		namedRegistersMap.put(	"S12"		,	52	);
		namedRegistersMap.put(	"S13"		,	53	);
		namedRegistersMap.put(	"S14"		,	54	);
		namedRegistersMap.put(	"S15"		,	55	);
		namedRegistersMap.put(	"S16"		,	56	);
		namedRegistersMap.put(	"S17"		,	57	);
		namedRegistersMap.put(	"S18"		,	58	);
		namedRegistersMap.put(	"S19"		,	59	);
		namedRegistersMap.put(	"S20"		,	60	);
		namedRegistersMap.put(	"S21"		,	61	);
		namedRegistersMap.put(	"S22"		,	62	);
		namedRegistersMap.put(	"S23"		,	63	);
		namedRegistersMap.put(	"S24"		,	64	);
		namedRegistersMap.put(	"S25"		,	65	);
		namedRegistersMap.put(	"S26"		,	66	);
		namedRegistersMap.put(	"S27"		,	67	);
		namedRegistersMap.put(	"S28"		,	68	);
		namedRegistersMap.put(	"S29"		,	69	);
		namedRegistersMap.put(	"S30"		,	70	);
		namedRegistersMap.put(	"S31"		,	71	);
		namedRegistersMap.put(	"R8"		,	72	);
		namedRegistersMap.put(	"R9"		,	73	);
		namedRegistersMap.put(	"R10"		,	74	);
		namedRegistersMap.put(	"R11"		,	75	);
		namedRegistersMap.put(	"R12"		,	76	);
		namedRegistersMap.put(	"R13"		,	77	);
		namedRegistersMap.put(	"R14"		,	78	);
		namedRegistersMap.put(	"SPSR"		,	79	);
		namedRegistersMap.put(	"SP"		,	77	);
		namedRegistersMap.put(	"LR"		,	78	);
		regsWithSpecialHandling = new ArrayList<>();
	}

    // Abstract methods for register get/set values to be implemented by children.
    protected abstract void setRegVal(int regIdx, byte[] buf);
    /**
     * Returns the whole 32-bit value at regIdx. setNamedReg also calls this before writing a bit
     * field, so it must reflect the current contents.
     */
    protected abstract int getRegVal(int regIdx);
    
    // Default methods to be overridden by children to enable caching and its updates
    public void invalidateRegisterCache() {}
    
    // Update all registers to ensure cache is latest and updated
    public void refreshAll(int pc_regidx, int numRegisters) {}
    
    // Commit changes done to register cache if any
    public void commitChanges() {}

	// Register Set helper methods
	public void setNamedReg(String name, int val) {
		// The list is checked before the map, so a name present in both, such as PSR, always takes
		// the masked path.
		if (regsWithSpecialHandling.contains(name)) {
			int index = 0;
			long mask = 0;
			int regshift=0;
			// Each case picks the containing index, the field mask in its stored bit position and
			// the shift that brings the field to bit 0. The PSR-family names keep a shift of 0
			// because their fields are used in place.
			switch (name) {
				// Corresponding index of register 16 in global cache of registers will be used for updating 16, 20, 34 or 35 depending on named PSR
				case PSR :  {
					mask = PSR_MASK;
					index = 16;
				} break;
				case APSR:  {
					mask = APSR_MASK;
					index = 16;
				} break;
				case IPSR:  {
					mask = IPSR_MASK;
					index = 16;
				} break;
				case EPSR:  {
					mask = EPSR_MASK;
					index = 16;
				} break;

				// Corresponding index of register 20 in global cache of registers will be used for updating 16, 20, 34 or 35 depending on named PSR
				case CONTROL: {
					mask = CONTROL_MASK;
					index = 20;
					regshift = 24;
				} break;
				case CONTROL_S: {
					mask = CONTROL_MASK;
					index = 34;
					regshift = 24;
				} break;
				case CONTROL_NS: {
					mask = CONTROL_MASK;
					index = 35;
					regshift = 24;
				} break;

				// Corresponding index of register 20 in global cache of registers will be used for updating 16, 20, 34 or 35 depending on named PSR
				case PRIMASK: {
					mask = PRIMASK_MASK;
					index = 20;
					regshift = 0;
				} break;
				case PRIMASK_S: {
					mask = PRIMASK_MASK;
					index = 34;
					regshift = 0;
				} break;
				case PRIMASK_NS: {
					mask = PRIMASK_MASK;
					index = 35;
					regshift = 0;
				} break;

				// Corresponding index of register 20 in global cache of registers will be used for updating 16, 20, 34 or 35 depending on named PSR
				case FAULTMASK : {
					mask = FAULTMASK_MASK;
					index = 20;
					regshift = 16;
				} break;
				case FAULTMASK_S : {
					mask = FAULTMASK_MASK;
					index = 34;
					regshift = 16;
				} break;
				case FAULTMASK_NS : {
					mask = FAULTMASK_MASK;
					index = 35;
					regshift = 16;
				} break;

				// Corresponding index of register 20 in global cache of registers will be used for updating 16, 20, 34 or 35 depending on named PSR
				case BASEPRI	: {
					mask = BASEPRI_MASK;
					index = 20;
					regshift = 8;
				} break;
				case BASEPRI_S	: {
					mask = BASEPRI_MASK;
					index = 34;
					regshift = 8;
				} break;
				case BASEPRI_NS	: {
					mask = BASEPRI_MASK;
					index = 35;
					regshift = 8;
				} break;

				// Reached only if a name is added to regsWithSpecialHandling without a matching
				// case in this switch.
				default :  throw new RuntimeException("Unknown named register");
			}
			// Receive a reglval, make it corrrect division for storage. read it's container & replace part of buf, invoke setregval on container not on reglval
			val = val << regshift;
			// Reading first keeps the other fields that share the word. Without it, setting one
			// byte would overwrite the rest with whatever the buffer held.
			int correctedVal = getRegVal(index);
			correctedVal &= ~mask;
			correctedVal |=  (val & mask);
			byte[] buf = new byte[4];
			ByteBuffer bb = ByteBuffer.wrap(buf);
			// Little-endian order puts the low byte first, so 0x01002005 is sent as 05 20 00 01.
			bb.order(ByteOrder.LITTLE_ENDIAN);
			bb.putInt(correctedVal);
			setRegVal(index, buf);
		}
		else {
			// An unknown name raises RuntimeException here instead of reaching the unboxing of a
			// null map result. This also covers a name missing from the current core's table.
			if(!namedRegistersMap.containsKey(name)) throw new RuntimeException("Unknown named register");
			int index = namedRegistersMap.get(name);
			byte[] buf = new byte[4];
			ByteBuffer bb = ByteBuffer.wrap(buf);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			// The full int is written as given, with no mask or shift.
			bb.putInt(val);
			setRegVal(index, buf);
		}
	}

	// Register Get helper methods
	public int getNamedReg(String name) {
		// Both locals start at 0, but each path assigns them before the return.
		int index=0, val=0;

		// Uses the same routing as setNamedReg: listed names read their shared word and extract
		// one field, and all others are read whole by their mapped index.
		if (regsWithSpecialHandling.contains(name)) {
			long mask = 0;
			int regshift=0;
			switch (name) {
				// Corresponding index of register 16 in global cache of registers will be used for reading 16, 20, 34 or 35 depending on named PSR
				case PSR : {
					mask = PSR_MASK;
					index = 16;
				} break;
				case APSR : {
					mask = APSR_MASK;
					index = 16;
				} break;
				case IPSR : {
					mask = IPSR_MASK;
					index = 16;
				} break;
				case EPSR : {
					mask = EPSR_MASK;
					index = 16;
				} break;

				// Corresponding index of register 20 in global cache of registers will be used for reading 16, 20, 34 or 35 depending on named PSR
				case CONTROL : {
					mask = CONTROL_MASK;
					index = 20;
					regshift = 24;
				} break;
				case CONTROL_S : {
					mask = CONTROL_MASK;
					index = 34;
					regshift = 24;
				} break;
				case CONTROL_NS : {
					mask = CONTROL_MASK;
					regshift = 24;
					index = 35;
				} break;

				// Corresponding index of register 20 in global cache of registers will be used for reading 16, 20, 34 or 35 depending on named PSR
				case PRIMASK : {
					mask = PRIMASK_MASK;
					index = 20;
					regshift = 0;
				} break;
				case PRIMASK_S : {
					mask = PRIMASK_MASK;
					index = 34;
					regshift = 0;
				} break;
				case PRIMASK_NS : {
					mask = PRIMASK_MASK;
					index = 35;
					regshift = 0;
				} break;

				// Corresponding index of register 20 in global cache of registers will be used for reading 16, 20, 34 or 35 depending on named PSR
				case FAULTMASK : {
					mask = FAULTMASK_MASK;
					index = 20;
					regshift = 16;
				} break;
				case FAULTMASK_S : {
					mask = FAULTMASK_MASK;
					index = 34;
					regshift = 16;
				} break;
				case FAULTMASK_NS : {
					mask = FAULTMASK_MASK;
					index = 35;
					regshift = 16;
				} break;

				// Corresponding index of register 20 in global cache of registers will be used for reading 16, 20, 34 or 35 depending on named PSR
				case BASEPRI : {
					mask = BASEPRI_MASK;
					index = 20;
					regshift = 8;
				} break;
				case BASEPRI_S : {
					mask = BASEPRI_MASK;
					index = 34;
					regshift = 8;
				} break;
				case BASEPRI_NS : {
					mask = BASEPRI_MASK;
					index = 35;
					regshift = 8;
				} break;

				default :  throw new RuntimeException("Unknown named register");
			}

			val = getRegVal(index);
			// The long mask removes the sign-extended bits before the unsigned shift, so CONTROL
			// stored as 0x83000000 yields 0x83 rather than a negative number. PSR-family fields
			// are not shifted, so an APSR value with bit 31 set comes back negative.
			val = (int) ((val & mask) >>> regshift);

		}
		else {
			if(!namedRegistersMap.containsKey(name)) throw new RuntimeException("Unknown named register");
			index = namedRegistersMap.get(name);
			// Returns the raw 32-bit value, which Java shows as negative when bit 31 is set.
			val = getRegVal(index);
		}
		return val;
	}
}
