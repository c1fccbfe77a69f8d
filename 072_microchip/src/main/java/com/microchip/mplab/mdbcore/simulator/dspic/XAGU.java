package com.microchip.mplab.mdbcore.simulator.dspic;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.SimulatorDataStore;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

/**
 * Address generation for X-space indirect operands; keeps one DAG per W-register and tracks which
 * registers a prior write left pending (read-after-write) and which have ever been written.
 */
public class XAGU {
	protected final static int DAG_ELEMENT_MAX = 16;		// number of DAG modules
	//	XAGU info
	protected final static long XAGU_WFIRST  = 0x0000;	// working wregs start here
	protected final static long XAGU_WCOUNT  = 16;			// there are this many working wregs
	protected final static long XAGU_WLAST   = (XAGU_WFIRST + XAGU_WCOUNT - 1);	// last working wreg in XAGU
	protected final static long STACK_REG = 15;				// W15 is the stack pointer

	private long rawMask;
	private long WREGInitMask;
	private SFR sfrMODCON;								// indirect modulo enable and operation mode control
	private Processor16Bits pr;
	private WDagX[] dagElement;
	private boolean bSPOverflowEnabled;
	
	public XAGU(SimulatorDataStore dataStore) {
		pr = (Processor16Bits) dataStore.getProcessor();
		sfrMODCON = pr.getSFRSet().getSFR("MODCON");
		SFR sfrXMODSRT, sfrXMODEND;					// start and end buffer addresses
		SFR sfrXBREV;									// bit reversed address control
		SFR sfrSPLIM;									// stack pointer limit
		
		// initialize the special SFRs
		sfrXMODSRT = pr.getSFRSet().getSFR("XMODSRT");		// start and end buffer addresses
		sfrXMODEND = pr.getSFRSet().getSFR("XMODEND");
		sfrXBREV = pr.getSFRSet().getSFR("XBREV");			// bit reversed address control
		sfrSPLIM = pr.getSFRSet().getSFR("SPLIM");			// stack pointer limit
		
		// initialize the WDAG objects
		long wLoc;
		dagElement = new WDagX[DAG_ELEMENT_MAX];
		for (int i = 0; i < DAG_ELEMENT_MAX; i++) {
			// W-registers sit at even addresses, two bytes apart: W0 at 0x00, W5 at 0x0A, W15 at
			// 0x1E.
			wLoc = (XAGU_WFIRST + i * 2);
			SFR sfrWREG = pr.getSFRSet().getSFR(wLoc);
			// Only W15 gets the stack-pointer DAG, which also receives SPLIM for limit checking.
			if (i == STACK_REG) {
				dagElement[i] = new WDagXSP(this, pr, i, sfrWREG, sfrXMODSRT, sfrXMODEND, sfrMODCON, sfrXBREV, sfrSPLIM);
			} else {
				dagElement[i] = new WDagX(this, pr, i, sfrWREG, sfrXMODSRT, sfrXMODEND, sfrMODCON, sfrXBREV);
			}
			// Bit i of the RAW and init masks stands for Wi, so W3 gets mask 0x0008.
			dagElement[i].setDagRAWMask(1 << (long) i);
		}
		Reset();
	}
	
	private long GetMODCON() {
		return(sfrMODCON.read());
	}
	
	/**
	 * Adds registers to the pending-write set; anything written also counts as initialized from
	 * then on.
	 */
	public void AddRAWMask(long regMask) {
		rawMask |= regMask;
		WREGInitMask |= regMask;
	}
	
	/**
	 * Replaces the pending-write set, but the init mask only ever grows until Reset.
	 */
	public void SetRAWMask(long regMask) {
		rawMask = regMask;
		WREGInitMask |= regMask;
	}
	
	/**
	 * A direct write to a W-register address marks that register as pending; any other address
	 * clears the pending set. Address 0x0C gives index 6 and mask 0x0040.
	 */
	public void SetDstEADirect(long address) {
		long wIndx;
		if ((wIndx = address >> 1) <= STACK_REG) {
			SetRAWMask(1 << (int)  wIndx);
		} else {
			SetRAWMask(0);
		}
	}

	/**
	 * Like SetDstEADirect but accumulates, and leaves the set unchanged for addresses above W15.
	 */
	public void AddDstEADirect(long ulAddress) {
		long wIndx;			// relative W-reg index
		if ((wIndx = ulAddress >> 1) <= STACK_REG) {
			long regMask = 1 << (int) wIndx;
			AddRAWMask(regMask);
		}
	}

	public boolean SPOverflowEnabled() {
		return(bSPOverflowEnabled);
	}

	public boolean StackCheckEnabled() {
		return(bSPOverflowEnabled);
	}

	public void EnableStackCheck(boolean bEnable) {
		bSPOverflowEnabled = bEnable;
	}

	public void Reset() {
		// W15 counts as initialized after reset so stack use never raises an illegal-indirection
		// reset.
		WREGInitMask = 1 << STACK_REG;			// stack pointer always initialized
		ClearRAWMask();
		EnableStackCheck(false);		// stack pointer limit checking disabled by default
	}

	public long LoadSrcEAX(long ulAddress, Instruction30xxxx.AMODE idMode, int nModify) {	// source Effective Addr XAGU
		int wIndx;			// relative W-reg index

		// odd addresses and addresses past the W-registers are used as they are
		if (((ulAddress & 0x01) != 0) || ((wIndx = (int)(ulAddress >>> 1)) > STACK_REG)) {
			// do not change the address
		} else {
			WDagX dag = dagElement[wIndx];
			ulAddress = dag.loadSrcEA(idMode, nModify);
		}

		// The DAG result is cut to 16 bits, so a pointer that steps past 0xFFFF wraps to 0x0000.
		return ulAddress & 0xFFFF;	// returns the 16 bit computed address
	}

	public long LoadDstEAX(long ulAddress, Instruction30xxxx.AMODE idMode, int nModify) {	// destination Effective Addr XAGU
		int wIndx;			// relative W-reg index

		// odd addresses and addresses past the W-registers are used as they are
		if (((ulAddress & 0x01) != 0) || ((wIndx = (int)(ulAddress >>> 1)) > STACK_REG)) {
			// do not change the address
		} else {
			WDagX dag = dagElement[wIndx];
			ulAddress = dag.loadDstEA(idMode, nModify);
		}

		return ulAddress & 0xFFFF;	// returns the 16 bit computed address

	}

	public void ProcessPostDecInc(long ulAddress, Instruction30xxxx.AMODE idMode, int nModify) {	//post decrement/increment
		int wIndx;			// relative W-reg index

		// odd addresses and addresses past the W-registers are left alone
		if (((ulAddress & 0x01) != 0) || ((wIndx = (int)(ulAddress >>> 1)) > STACK_REG)) {
			// do not change the address
		} else {
			WDagX dag = dagElement[wIndx];
			dag.processPostDecInc(idMode, nModify);	//post decrement/increment
		}
	}

	public void IllegalIndirection() {
		pr.IOPUWReset();
	}

	public void SetStackError() {
		pr.SetStackError();
	}

	public void Stall() {
		pr.stall();
		ClearRAWMask();
	}

	/**
	 * Resets via IOPUWReset only when none of the source registers has been written since Reset.
	 */
	public void CheckWInitialization(int srcMask) {
		if ((srcMask & WREGInitMask) == 0)
		{
			IllegalIndirection();
		}
	}

	/**
	 * A source register still pending from the previous write stalls the pipeline, which also
	 * clears the pending set; the init check runs afterwards either way.
	 */
	public void CheckIndirection(int srcMask) {
		if ((srcMask & rawMask) > 0)
		{
			Stall();
		}

		CheckWInitialization(srcMask);
	}

	public void ClearRAWMask() {SetRAWMask(0);}

	public WDagX GetDag(int nIndex){
		return (dagElement[nIndex]);
	}
	
	public long GetWLoc(int wIndx) {
		return (wIndx << 1);
	}
}
