package com.microchip.mplab.mdbcore.simulator.dspic;

import com.microchip.mplab.mdbcore.simulator.SFR;
import com.microchip.mplab.mdbcore.simulator.dspic.instructions.Instruction30xxxx;

/**
 * X-space address generator adding modulo and bit-reversed addressing taken from MODCON and XBREV.
 */
public class WDagX extends WDag {

	protected static final long XMODEN = 0x8000;
	protected static final long XMODSHIFT = 0;

	protected static final long W_MASK = 0x000f;
	protected static final long BR_ENABLE = 0x8000;
	protected static final long W_ADDRESS_MASK = 0xf;

	SFR sfrMODCON;

	SFR sfrXBREV;

	XAGU AGU;

	boolean bDoProcessPostDecInc;

	public WDagX(XAGU AGU, Processor16Bits pr, int wRegID, SFR sfrWREG, SFR sfrXMODSRT, SFR sfrXMODEND,
			SFR sfrMODCON, SFR sfrXBREV) {
		super(pr, wRegID, sfrWREG, sfrXMODSRT, sfrXMODEND);
		this.AGU = AGU;
		this.sfrMODCON = sfrMODCON;
		this.sfrXBREV = sfrXBREV;
		this.bDoProcessPostDecInc = false;
	}

	protected long getXBREV() {
		long v = 0;
		if (sfrXBREV != null) {
			v = sfrXBREV.read();
		}
		return v;
	}

	protected long getMODCON() {
		long v = 0;
		if (sfrMODCON != null) {
			v = sfrMODCON.read();
		}
		return v;
	}

	protected void checkWInitialization(short srcMask) {
		getAGU().CheckWInitialization(srcMask);
	}

	protected void checkIndirection(short srcMask) {
		getAGU().CheckIndirection(srcMask);
	}

	protected XAGU getAGU() {
		return AGU;
	}

	protected void setDstEADirect(long ulAddress) {
		getAGU().SetDstEADirect(ulAddress);
	}

	protected void addDstEADirect(long ulAddress) {
		getAGU().AddDstEADirect(ulAddress);
	}

	protected boolean SPOverflowEnabled() {
		return getAGU().SPOverflowEnabled();
	}

	protected void enableStackCheck(boolean bEnable) {
		getAGU().EnableStackCheck(bEnable);
	}

	protected void setStackError() {
		getAGU().SetStackError();
	}

	protected void setRAWMask(long mask) {
		getAGU().SetRAWMask(mask & 0xFFFF);
	}

	/**
	 * Reverses the low bits covered by wMask, which must be a contiguous run of ones from bit 0,
	 * and keeps the higher bits of the input; e.g. value 0b0001 with mask 0b111 gives 0b100.
	 */
	protected long bitReverse(long ulInputValue, long wMask) {
		long temp = ulInputValue & wMask;

		int leftCount = 0;
		int rightCount = 0;
		// Counts the index of the top mask bit; a mask of 0b111 leaves leftCount at 2.
		for (; (wMask >>= 1) > 0; leftCount++) {
		}

		int maskbits = (leftCount + 1);
		int val = 0xffff << maskbits;
		ulInputValue &= val;
		// Swaps bit pairs from both ends toward the middle; the middle bit of an odd width swaps
		// with itself.
		while (leftCount >= rightCount) {
			long leftBit = ((temp >> leftCount) & 0x1);
			long rightBit = ((temp >> rightCount) & 0x1);
			ulInputValue |= (leftBit << rightCount) | (rightBit << leftCount);
			leftCount--;
			rightCount++;
		}
		return ulInputValue;
	}

	/**
	 * Computes a source effective address and applies any pre or post update of W; modulo only
	 * applies when MODCON enables it for this register.
	 */
	public long loadSrcEA(Instruction30xxxx.AMODE idMode, int nModify) {
		boolean bUseModulo = false;
		long modcon = getMODCON();

		if ((modcon & BR_ENABLE) > 0 && (wRegID == (modcon & W_ADDRESS_MASK))) {
			bUseModulo = true;
		}

		long ulAddress;
		switch (idMode) {
		case AM_INDIRECT:
			checkIndirection(this.getDagRAWMask());
			ulAddress = getWREG();
			break;
		case AM_POSTINC:
			checkIndirection(this.getDagRAWMask());
			ulAddress = getWREG();

			//
			// process post increment by nModify
			// -- if mapping.AMODE is word and nModify is not equal to 1, then do
			// nothing
			if (((ulAddress & 0x01) != 0) && (nModify != 1)) {
				break;
			}

			//
			// return if there is an address trap
			if (checkAddressTrap(ulAddress, true)) {
				break;
			}

			setWREG(ulAddress + nModify);
			if (bUseModulo) {
				moduloAdjust(true);
			}
			break;
		case AM_POSTDEC:
			checkIndirection(this.getDagRAWMask());
			ulAddress = getWREG();

			//
			// process post decrement by nModify
			// -- if mapping.AMODE is word and nModify is not equal to 1, then do
			// nothing
			if (((ulAddress & 0x01) != 0) && nModify != 1) {
				break;
			}

			//
			// return if there is an address trap
			if (checkAddressTrap(ulAddress, true)) {
				break;
			}

			setWREG(ulAddress - nModify);
			if (bUseModulo) {
				moduloAdjust(false);
			}
			break;
		case AM_PREINC:
			checkIndirection(getDagRAWMask());
			ulAddress = getWREG();

			//
			// process pre increment by nModify
			// -- make sure mapping.AMODE is byte or nModify is equal to 1
			//
			if (((ulAddress & 0x01) != 0) && nModify != 1) {
				break;
			}

			// Pre modes return the updated, modulo-wrapped address.
			ulAddress += nModify; // PRE does not return address trap
			setWREG(ulAddress);

			if (bUseModulo) {
				ulAddress = moduloAdjust(true);
			}
			break;
		case AM_PREDEC:
			checkIndirection(this.getDagRAWMask());
			ulAddress = getWREG();

			//
			// process pre decrement by nModify
			// -- make sure mapping.AMODE is byte or nModify is equal to 1
			//
			if (((ulAddress & 0x01) != 0) && nModify != 1) {
				break;
			}

			ulAddress -= nModify; // PRE does not return address trap
			setWREG(ulAddress);

			if (bUseModulo) {
				ulAddress = moduloAdjust(false);
			}
			break;
		case AM_INDEXP:
		case AM_BASEDISP:
			//
			// process index by nModify
			//
			if (idMode == Instruction30xxxx.AMODE.AM_BASEDISP) {
				// For base plus displacement, nModify encodes the index register number in bits 1
				// to 4, and that register's value becomes the offset.
				WDag dag2 = (WDag) getAGU().GetDag((nModify >> 1) & 0x0f);
				checkIndirection(dag2.getDagRAWMask());
				nModify = (int) dag2.getWREG();
			}
			checkIndirection(getDagRAWMask());
			// The sum wraps as a signed 16-bit value before the modulo check.
			ulAddress = (short) (getWREG() + nModify);
			if (bUseModulo) {
				ulAddress = moduloAdjust((short) ulAddress, true);
			}
			break;
		case AM_INDEXN:
			//
			// process index by -nModify
			//
			checkIndirection(this.getDagRAWMask());
			ulAddress = (short) (getWREG() + nModify);
			if (bUseModulo) {
				ulAddress = moduloAdjust((short) ulAddress, false);
			}
			break;
		default:
			ulAddress = getWREG();
			break;
		}

		return ulAddress;
	}

	/**
	 * Computes a destination effective address; post updates of W are deferred to
	 * processPostDecInc through bDoProcessPostDecInc.
	 */
	public long loadDstEA(Instruction30xxxx.AMODE idMode, int nModify) {
		boolean bUseModulo = false;
		long modcon = getMODCON();
		long ulAddress, bitRevControl;

		// Bit-reversed addressing applies only to word post or pre increment on the register
		// selected by MODCON bits 8 to 11 while XBREV enables it.
		if (((idMode == Instruction30xxxx.AMODE.AM_POSTINC) || (idMode == Instruction30xxxx.AMODE.AM_PREINC))
				&& (((bitRevControl = getXBREV()) & BR_ENABLE) != 0) && (nModify == 2)
				&& (wRegID == ((modcon & 0x0F00) >> 8))) {
			// bit-reversed addressing
			checkWInitialization(this.getDagRAWMask());
			ulAddress = getWREG();

			if ((bitRevControl & 0x7FFF) > 0 && ((ulAddress & 0x01) == 0x00)
					&& !checkAddressTrap(ulAddress, false /* load destination */)) {

				// XBREV gives the buffer length in words; e.g. length 8 gives a word mask of 15
				// and a byte window mask of 31.
				long ulLength = bitRevControl & 0x7FFFL;
				long ulModulus = (ulLength << 1) - 1;
				long WBmask = (ulLength << 2) - 1;
				long ulWAddress, wBaseAddress;
				ulWAddress = wBaseAddress = getWREG();
				wBaseAddress &= ~WBmask;
				ulWAddress >>= 1;
				// Adding 1 between two reversals increments the word index in reversed bit order,
				// then the result is restored to a byte address in the same aligned buffer.
				ulWAddress = bitReverse(ulWAddress, ulModulus);
				ulWAddress += 1;
				ulWAddress = bitReverse(ulWAddress, ulModulus);
				ulWAddress <<= 1;
				ulWAddress &= WBmask;
				ulWAddress |= wBaseAddress;
				setWREG(ulWAddress);
			}
		}
		else {
			if ((modcon & BR_ENABLE) != 0 && (wRegID == (modcon & W_ADDRESS_MASK))) {
				bUseModulo = true;
			}

			switch (idMode) {
			case AM_INDIRECT:
				checkWInitialization(this.getDagRAWMask());
				ulAddress = getWREG();
				setDstEADirect(ulAddress);
				break;
			case AM_POSTINC:
				checkWInitialization(this.getDagRAWMask());
				setRAWMask(this.getDagRAWMask());

				ulAddress = getWREG();

				//
				// process post increment by nModify
				// -- if AMODE is word and nModify is not equal to 1, then do nothing
				if (((ulAddress & 0x01) == 0) || (nModify == 1)) {
					// make sure we check for address trap
					if (!checkAddressTrap(ulAddress, false /* load destination */)) {
						// Only W is left for later; processPostDecInc performs the increment or
						// decrement.
						bDoProcessPostDecInc = true;
						if (bUseModulo) { // not a trap and address modulo enabled
							// This wraps the current, not yet updated W value.
							moduloAdjust(true);
						}
					}
				}
				addDstEADirect(ulAddress);
				break;
			case AM_POSTDEC:
				checkWInitialization(this.getDagRAWMask());
				setRAWMask(this.getDagRAWMask());

				ulAddress = getWREG();

				//
				// process post decrement by nModify
				// -- if AMODE is word and nModify is not equal to 1, then do nothing
				if (((ulAddress & 0x01) == 0) || (nModify == 1)) {
					// make sure we check for address trap
					if (!checkAddressTrap(ulAddress, false /* load destination */)) {
						bDoProcessPostDecInc = true;
						if (bUseModulo) { // not a trap and address modulo enabled
							moduloAdjust(false);
						}
					}
				}
				addDstEADirect(ulAddress);
				break;
			case AM_PREINC:
				checkWInitialization(this.getDagRAWMask());
				setRAWMask(this.getDagRAWMask());

				ulAddress = getWREG();

				//
				// process pre increment by nModify
				// -- make sure AMODE is byte or nModify is equal to 1
				if (((ulAddress & 0x01) == 0) || (nModify == 1)) {
					ulAddress += nModify;
					setWREG(ulAddress);
					if (bUseModulo) {
						ulAddress = moduloAdjust(true);
					}
				}
				addDstEADirect(ulAddress);
				break;
			case AM_PREDEC:
				checkWInitialization(this.getDagRAWMask());
				setRAWMask(this.getDagRAWMask());

				ulAddress = getWREG();

				//
				// process pre decrement by nModify
				// -- make sure AMODE is byte or nModify is equal to 1
				if (((ulAddress & 0x01) == 0) || (nModify == 1)) {
					ulAddress -= nModify;
					setWREG(ulAddress);
					if (bUseModulo) {
						ulAddress = moduloAdjust(false);
					}
				}
				addDstEADirect(ulAddress);
				break;
			case AM_BASEDISP:
			{
				// No break follows, so the loaded offset falls through into the positive index
				// case.
				WDagX dag2 = getAGU().GetDag((nModify >> 1) & 0x0f);
				nModify = (int) dag2.getWREG();
				// Do not add break here so it will fall through to AM_INDEXP
			}
			case AM_INDEXP:
				//
				// process index by nModify
				//
				checkWInitialization(this.getDagRAWMask());
				ulAddress = (short) (getWREG() + nModify);
				if (bUseModulo) {
					// idMode is never AM_INDEXN here, so this always wraps in the positive
					// direction.
					ulAddress = moduloAdjust((short) ulAddress, (idMode != Instruction30xxxx.AMODE.AM_INDEXN));
				}
				setDstEADirect(ulAddress);
				break;
			case AM_INDEXN:
				//
				// process index by -nModify
				//

				checkWInitialization(this.getDagRAWMask());
				ulAddress = (short) (getWREG() + nModify);
				if (bUseModulo) {
					ulAddress = moduloAdjust((short) ulAddress, (idMode != Instruction30xxxx.AMODE.AM_INDEXN));
				}
				setDstEADirect(ulAddress);
				break;
			default:
				ulAddress = getWREG();
				setDstEADirect(ulAddress);
				break;
			}
		}

		return ulAddress;
	}

	/**
	 * Applies the post update deferred by loadDstEA once; the flag is cleared first so a repeat
	 * call does nothing.
	 */
	public void processPostDecInc(Instruction30xxxx.AMODE idMode, int nModify) {
		boolean bUseModulo = false;
		long modcon = getMODCON();
		if (!bDoProcessPostDecInc) {
			return;
		}
		bDoProcessPostDecInc = false;

		if ((idMode == Instruction30xxxx.AMODE.AM_POSTINC) || (idMode == Instruction30xxxx.AMODE.AM_POSTDEC)) {

			checkWInitialization(this.getDagRAWMask());
			long ulAddress = getWREG();

			if ((modcon & BR_ENABLE) != 0 && (wRegID == (modcon & W_ADDRESS_MASK))) {
				bUseModulo = true;
			}
			setRAWMask(this.getDagRAWMask());
			ulAddress = getWREG();
			if (((ulAddress & 0x01) == 0) || (nModify == 1)) {
				// make sure we check for address trap
				if (!checkAddressTrap(ulAddress, false /* load destination */)) {
					if (idMode == Instruction30xxxx.AMODE.AM_POSTINC) {
						ulAddress += nModify;
					} else {
						ulAddress -= nModify;
					}
					setWREG(ulAddress);
					if (bUseModulo) {
						moduloAdjust((idMode == Instruction30xxxx.AMODE.AM_POSTINC));
					}
				}
			}
		}
	}



}
