package com.microchip.mplab.mdbcore.simulator.dspic;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

/**
 * Address generation for Y-space operands; only W10 and W11 are handled, all other addresses
 * return unchanged.
 */
public class YAGU {
	protected final static int DAG_ELEMENT_MAX = 16;		// number of DAG modules
	protected final static long W_MASK = DAG_ELEMENT_MAX - 1;	// how many bits
	//	attributes for YAGU operation
	protected final static long YAGU_WFIRST  = 10;	// first YAGU wreg
	protected final static long YAGU_WCOUNT  = 2;	// number of wregs in YAGU
	protected final static long YAGU_WLAST   = (YAGU_WFIRST + YAGU_WCOUNT - 1);	// last YAGU wreg
	protected final static long YMODEN = 0x4000;	// Y modulo enable bit
	protected final static long YMODSHIFT = 4;		// Y modulo bits offset in WREG
	protected final static long STACK_LOC = 0x1E;	// W15 location in the SFRs [W15] = [1E]

	private final Processor16Bits pr;
	private final SFR sfrMODCON;								// indirect modulo enable and operation mode control
	private final WDag[] dagElement;
	
	public YAGU(SimulatorDataStore dataStore) {
		pr = (Processor16Bits) dataStore.getProcessor();
		sfrMODCON = pr.getSFRSet().getSFR("MODCON");
		SFR sfrYMODSRT, sfrYMODEND;					// start and end buffer addresses
		
		// initialize the special SFRs
		sfrYMODSRT = pr.getSFRSet().getSFR("YMODSRT");		// start and end buffer addresses
		sfrYMODEND = pr.getSFRSet().getSFR("YMODEND");
		
		// initialize the WDAG objects
		long wLoc;
		dagElement = new WDag[DAG_ELEMENT_MAX];
		for (int i = 0; i < DAG_ELEMENT_MAX; i++) {
			wLoc = i * 2L;
			SFR sfrWREG = pr.getSFRSet().getSFR(wLoc);
			dagElement[i] = new WDag(pr, i, sfrWREG, sfrYMODSRT, sfrYMODEND);
		}
	}
	
	private long GetMODCON() {
		return(sfrMODCON.read());
	}
	
	public long LoadEAY(long ulAddress, Instruction30xxxx.AMODE idMode, int nModify) {	//Engage Indirect Mode Y Addressing
		int wIndx;			// relative W-reg index

		// return if not a YAGU mode address
		if (((ulAddress & 0x01) != 0) ||						// address is odd
				((wIndx = (int)(ulAddress >> 1)) < YAGU_WFIRST) ||			// address is below low limit
				(wIndx > YAGU_WLAST)					// address is above high limit
		)	return ulAddress;		// address does not require modification

		boolean bUseModulo = false;
		long control = GetMODCON();
		WDag pDag = dagElement[wIndx];				// set pointer to the W-register

		// operate on the referenced register (pointed to by dagElement)
		if ((control & YMODEN) != 0	&&					// modulo addressing is enabled
			wIndx == ((control >> YMODSHIFT) & W_MASK) &&
			ulAddress != STACK_LOC	)					// not the stack pointer
		{													bUseModulo = true; }

		// simulate DSP instruction operation
		switch(idMode)
		{
			case AM_POSTINC:
				ulAddress = +pDag.getWREG();
				// On an address trap the register is left unstepped and the trapping address is
				// returned.
				if (pDag.checkAddressTrap(ulAddress, true)) break;

				pDag.inc(nModify);
				if (!bUseModulo) break;

				pDag.moduloAdjust(true);
				break;

			case AM_POSTDEC:
				ulAddress = +pDag.getWREG();
				if (pDag.checkAddressTrap(ulAddress, true)) break;

				pDag.dec(nModify);
				if (!bUseModulo) break;

				pDag.moduloAdjust(false);
				break;

			case AM_PREINC:
				pDag.inc(nModify);
				// Pre-modes step and wrap first, so the returned address is the adjusted register
				// value.
				if (bUseModulo) {pDag.moduloAdjust(true); }
				ulAddress = pDag.getWREG();
				break;

			case AM_PREDEC:
				pDag.dec(nModify);
				if (bUseModulo) {pDag.moduloAdjust(false); }
				ulAddress = pDag.getWREG();
				break;

			case AM_BASEDISP:
				// the offset comes from the W-register selected by nModify
				nModify = (int) dagElement[(int) (nModify >> 1 & W_MASK)].getWREG();

			case AM_INDEXP:
				// do not modify WREG. Indexed by WREG relative to base address
				ulAddress = pDag.getWREG() + nModify;
				// Indexed forms wrap only the computed address; the W-register itself is not
				// changed.
				if (bUseModulo) { ulAddress = pDag.moduloAdjust(ulAddress, true); }
				break;

			case AM_INDEXN:
				// do not modify WREG. Indexed by WREG relative to base address
				ulAddress = pDag.getWREG() + nModify;
				if (bUseModulo) { ulAddress = pDag.moduloAdjust(ulAddress, false); }
				break;

			default:
				ulAddress = pDag.getWREG();
				break;
		}											// returns the computed address
		return(ulAddress);
	}

	public long GetWLoc(int wIndx) {
		return (wIndx << 1);
	}
}
