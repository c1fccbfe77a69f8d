package com.microchip.mplab.mdbcore.simulator.dspic;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

/**
 * Stack pointer address generator that checks every computed address against SPLIM and the
 * low-memory bound.
 */
public class WDagXSP extends WDagX {
	private SFR sfrSPLIM;

	private long getSPLIM() {
		return this.sfrSPLIM.read();
	}

	@Override
	public long loadSrcEA(Instruction30xxxx.AMODE idMode, int nModify) {
		long ulAddress;
		boolean stackOF = false;

		switch (idMode) {
		case AM_INDIRECT:
			checkIndirection(getDagRAWMask());
			ulAddress = getWREG();
			break;
		case AM_POSTINC:
			checkIndirection(getDagRAWMask());
			ulAddress = getWREG();

			//
			// process post increment by nModify
			// -- if mapping.AMODE is word and nModify is not equal to 1, then do nothing
			if (((ulAddress & 0x01) != 0) && (nModify != 1)) {
				break;
			}

			//
			// return if there is an address trap
			if (checkAddressTrap(ulAddress, true)) {
				break;
			}

			setWREG(ulAddress + nModify);	// set Wn = Wn + nModify
			// Records an increment that would move W more than one word past SPLIM.
			if (ulAddress + nModify > getSPLIM() + 2) {
				stackOF = true;
			}
			break;
		case AM_POSTDEC:
			checkIndirection(this.getDagRAWMask());
			ulAddress = getWREG();

			//
			// process post decrement by nModify
			// -- if mapping.AMODE is word and nModify is not equal to 1, then do nothing
			if (((ulAddress & 0x01) != 0) && (nModify != 1)) {
				break;
			}

			//
			// return if there is an address trap
			if (checkAddressTrap(ulAddress, true)) {
				break;
			}

			setWREG(ulAddress - nModify);	// set Wn = Wn - nModify
			break;
		case AM_PREINC:
			checkIndirection(this.getDagRAWMask());
			ulAddress = getWREG();

			//
			// process pre increment by nModify
			// -- make sure mapping.AMODE is byte or nModify is equal to 1
			//
			if (((ulAddress & 0x01) != 0) && (nModify != 1)) {
				break;
			}

			ulAddress += nModify;	// PRE does not return address trap
			setWREG(ulAddress);	// set Wn = Wn + nModify

			break;
		case AM_PREDEC:
			checkIndirection(getDagRAWMask());
			ulAddress = getWREG();

			//
			// process pre decrement by nModify
			// -- make sure mapping.AMODE is byte or nModify is equal to 1
			//
			if (((ulAddress & 0x01) != 0) && (nModify != 1)) {
				break;
			}

			ulAddress -= nModify;	// PRE does not return address trap
			setWREG(ulAddress);	// set Wn = Wn - nModify
			break;
		case AM_INDEXP:
		case AM_BASEDISP:
			if (idMode == Instruction30xxxx.AMODE.AM_BASEDISP) {
				WDag dag2 = (WDag)getAGU().GetDag((nModify >> 1) & 0x0f);
				checkIndirection(dag2.getDagRAWMask());
				nModify = (int)dag2.getWREG();
			}

			checkIndirection(this.getDagRAWMask());
			// Unlike the parent class, no modulo is applied here.
			ulAddress = (getWREG() + nModify) & 0xFFFFL;
			break;
		case AM_INDEXN:
			checkIndirection(this.getDagRAWMask());
			ulAddress = getWREG() + nModify;
			break;
		default:
			ulAddress = getWREG();
			break;
		}

		// Perform stack limit register checking//
		if ((ulAddress < 2048L) || (SPOverflowEnabled() && ((ulAddress > getSPLIM()) || stackOF)))
		{
	         enableStackCheck(false);
	         setStackError();
		}

		return ulAddress;
	}

	@Override
	public long loadDstEA(Instruction30xxxx.AMODE idMode, int nModify) {
		long ulAddress;
		boolean stackOF = false;

		switch (idMode) {
		case AM_INDIRECT:
			ulAddress = getWREG();
			setDstEADirect(ulAddress);
			break;
		case AM_POSTINC:
			setRAWMask(this.getDagRAWMask());
			ulAddress = getWREG();

			//
			// process post increment by nModify
			// -- only for an even address or nModify equal to 1
			if (((ulAddress & 0x01) == 0) || (nModify == 1)) {
				// make sure we check for address trap
				if (!this.checkAddressTrap(ulAddress, false /* load destination */)) {
					setWREG(ulAddress + nModify);
					if (ulAddress + nModify > getSPLIM() + 2) {
						stackOF = true;
					}
				}
			}
			addDstEADirect( ulAddress);
			break;
		case AM_POSTDEC:
			setRAWMask(this.getDagRAWMask());
			ulAddress = getWREG();

			//
			// process post decrement by nModify
			// -- only for an even address or nModify equal to 1
			if (((ulAddress & 0x01) == 0) || (nModify == 1)) {
				// make sure we check for address trap
				if (!this.checkAddressTrap(ulAddress, false /* load destination */)) {
					setWREG(ulAddress - nModify);
				}
			}
			addDstEADirect( ulAddress);
			break;
		case AM_PREINC:
			setRAWMask(this.getDagRAWMask());
			ulAddress = getWREG();

			//
			// process pre increment by nModify
			// -- only for an even address or nModify equal to 1
			if (((ulAddress & 0x01) == 0) || (nModify == 1)) {
				ulAddress += nModify;
				setWREG(ulAddress);
			}
			addDstEADirect( ulAddress);
			break;
		case AM_PREDEC:
			setRAWMask(this.getDagRAWMask());
			ulAddress = getWREG();

			//
			// process pre decrement by nModify
			// -- only for an even address or nModify equal to 1
			if (((ulAddress & 0x01) == 0) || (nModify == 1)) {
				ulAddress -= nModify;
				setWREG(ulAddress);
			}
			addDstEADirect( ulAddress);
			break;
		case AM_INDEXP:
		case AM_BASEDISP:
			if (idMode == Instruction30xxxx.AMODE.AM_BASEDISP) {
				WDagX dag2 = getAGU().GetDag((nModify >> 1) & 0x0f);
				nModify = (int)dag2.getWREG();
			}

			ulAddress = (getWREG() + nModify) & 0xFFFFL;
			setDstEADirect( ulAddress);
			break;
		case AM_INDEXN:
			ulAddress = getWREG() + nModify;
			setDstEADirect( ulAddress);
			break;
		default:
			ulAddress = getWREG();
			setDstEADirect( ulAddress);
			break;
		}

		// Perform stack limit register checking
		if ((ulAddress < 2048L) || (SPOverflowEnabled() && ((ulAddress > getSPLIM()) || stackOF)))
		{
	         enableStackCheck(false);
	         setStackError();
		}

		return ulAddress;
	}

	public WDagXSP(XAGU AGU, Processor16Bits pr, int wRegID, SFR sfrWREG, SFR sfrXMODSRT, SFR sfrXMODEND, SFR sfrMODCON, SFR sfrXBREV, SFR sfrSPLIM ) {
		super(AGU, pr, wRegID, sfrWREG, sfrXMODSRT, sfrXMODEND, sfrMODCON, sfrXBREV);
		this.sfrSPLIM = sfrSPLIM;
	}
}
