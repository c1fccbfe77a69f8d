package com.microchip.mplab.mdbcore.symbolview;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations;
import com.microchip.mplab.mdbcore.common.debug.SymbolType;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.mdbcore.memory.VirtualMemory;
import com.microchip.mplab.mdbcore.symbolview.exceptions.SymbolViewException;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolInfo;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolViewProvider;
import com.microchip.mplab.util.observers.Observer;

import java.math.BigInteger;
import java.util.logging.Level;
import org.openide.util.NbBundle;

/**
 * Symbol view provider; reads, formats and writes the values of symbols in
 * device memory.
 */
public class SymbolViewDefault implements SymbolViewProvider, Observer {

    private MemoryModel         m_Program = null;
    private MemoryModel         m_FileRegs = null;
    private MemoryModel         m_PeriphMemory = null;
    private MemoryModel         m_ConfigBitsMem = null;
    private MemoryModel         m_EEDataMem = null;
    private MemoryModel         m_Stack = null;
    private VATT                m_VATT = null;

    private xPIC                m_Device = null;

    	/**
	 * updates the value of the symbol
	 * @param infoObject symbol to write
	 * @param origValue value entered by the user
	 * @return false if the value was rejected
	 */
	public synchronized boolean writeValue(SymbolInfo infoObject, String origValue)
			throws SymbolViewException {

		int wordSize = 0;
		int wordInc = 0;
		int size = 0;
		boolean derefPtr = false;
		String value = origValue;
		long valAddr = 0L;

		// Only SymbolDefault carries m_derivedSize and m_zSigned, which are used below.
		if (!(infoObject instanceof SymbolDefault)) // This will never happen,
		// but just in case
		{
			return true;
		}

		valAddr = infoObject.Address();

		// An empty string is rejected; a null value passes this check.
		if (value != null) {
			if (value.length() == 0) {
				return false;
			}
		}

		if (infoObject.isPointer()) {
			if (((SymbolInfoDefault) infoObject).valueAsContentsOfPtr) {
				derefPtr = true;
			} else {
				// must NOT be a Config Bits address or EEPROM address
				if (infoObject.getPointerAddressClass() != 0L) {
					return false;
				}
			}

		}

		try {
			VirtualMemory vmem = null;

			switch (infoObject.Memory()) {
			case PROGRAM:
				vmem = m_Program.GetVirtualMemory();
				wordSize = m_Program.WordSize();
				wordInc = m_Program.WordIncrement();
				break;

			case IFILE_REGISTER:
			case FILE_REGISTER:
				vmem = m_FileRegs.GetVirtualMemory();
				wordSize = m_FileRegs.WordSize();
				wordInc = m_FileRegs.WordIncrement();
				break;
			default:
				m_Logger.logp(Level.FINEST, "SymbolViewDefault",
						"updateValue()", "Error - Unexpected memory type");
				break;
			}


			size = ((SymbolDefault) infoObject).m_derivedSize;

			if (value.contains("\'") ||	value.contains("\"")) {
				// users are allowed to use single or double quotation
				// marks to delimit character - we remove both
				value = value.replace("\'", "");
				// A value made only of quotes means the quote character itself: "'''" becomes "'"
				// and then 39 below.
				if (value.isEmpty()) {
					value = "\'";
				} else {
					value = value.replace("\"", "");
					if (value.isEmpty()) {
						value = "\"";
					}
				}

				// user might be using a whitespace character
				if (!value.isEmpty() && !Character.isSpaceChar(
						value.charAt(0))) {
					value = value.trim();
				}

				// could be a well-known escape sequence
				if (!value.isEmpty() && value.contains("\\")) {
					if (value.contentEquals("\\0")) {
						value = "0x0";
					} else if (value.contentEquals("\\r")) {
						value = "0xD";
					} else if (value.contentEquals("\\n")) {
						value = "0xA";
					} else if (value.contentEquals("\\t")) {
						value = "0x9";
					} else if (value.contentEquals("\\b")) {
						value = "0x8";
					} else if (value.contentEquals("\\v")) {
						value = "0xB";
					} else if (value.contentEquals("\\f")) {
						value = "0xC";
					}
				}

				// could be a single displayable character
				if ((value.length() == 1) && SVRConvUtils.isDisplayableChar(value.charAt(0))) {
					value = String.valueOf(value.codePointAt(0));
				}

			}

			if ((infoObject.Class() == SymbolType.eSymbolClasses.SC_FIELD.value())
					&& (infoObject.BitMask() != 0)) {

				// Read-modify-write: the whole containing word is refreshed from the target and
				// only the masked bits change, so the other fields sharing it keep their values.
				// Long.decode runs here, so the value must already be numeric, which is why
				// character input is converted above.
				long writemask = infoObject.BitMask();
				byte[] mem = new byte[size];
				long bitValue = Long.decode(value);
				vmem.RefreshFromTarget(valAddr, size);
				vmem.Read(valAddr, size, mem);
				long val = SVRConvUtils.BytesToNumber(mem, mem.length, SVRConvUtils.eByteOrder.LSB);
				val = calcMemoryValueFromBitfieldValue(writemask, bitValue, val);
				value = "0x" + Long.toHexString(val).toUpperCase();
			}

			Long lval = null;
			BigInteger big = null;
			int maxSymbolbits = infoObject.isEnum() ? big.bitLength() :
				size * 8;

			// Symbols of up to 8 bytes fit in a long; wider ones are parsed with BigInteger below.
			if (size <= 8) {
				/*
				 * the presence of the "b" in the string could indicate a binary representation
				 * the presence of the "." must indicate a float/double
				 * a float could be something like "1.5e-2"
				 */
				value = value.toLowerCase();
				int pos = value.indexOf("b");
				int fltpos = value.indexOf(".");
				int snpos = value.indexOf("e");

				if (snpos == -1) {
					snpos = value.indexOf("E");
				}

				// A "b" at position 0 marks binary ("b1010" is 10). In binary view format the
				// whole input is taken as binary even without the prefix, because indexOf gives -1
				// and substring(0) keeps everything. A "b" elsewhere, as in "0xb", goes to decode.
				if (
						(pos != 0)
						&& !(infoObject.getViewFormat().equals(CommonEnumerations.eNumericFormat.eFmtBin))
				) {
					if (
						(((fltpos != -1) || (snpos != -1)) && infoObject.isFloat())
								|| infoObject.isDouble()
					) {
						if (infoObject.isFloat()) {
							Float d = Float.parseFloat(value);
							// Masking keeps the raw float bits unsigned, so -1.0f stays 0xBF800000
							// instead of sign-extending to 64 bits.
							lval = Float.floatToIntBits(d) & 0xFFFFFFFFL;
						}
						else {

							// A double of 32 bits or less is stored in float format.
							if (maxSymbolbits <= 32) {
								Float f = Float.parseFloat(value);
								lval = Float.floatToIntBits(f) & 0xFFFFFFFFL;
							} else {
								Double d = Double.parseDouble(value);
								lval = Double.doubleToLongBits(d);
							}
						}

						// 24-bit floats keep the top three bytes of the float pattern: 1.0f,
						// 0x3F800000, becomes 0x3F8000.
						if (maxSymbolbits == 24) {
							lval = lval >> 8;
						}
					}
					else {
						// decode() can handle these forms: 0300, 0x55, 33
						try {
							lval = Long.decode(value);
						} catch (NumberFormatException ex) {
							// it is possible this is an enumeration value
							// we are expecting a long return
							// if it does not work, we throw the original exception
							try {
								// The enumerator lookup gets the user's untouched text, not the
								// lower-cased and stripped value. If it fails, the numeric error
								// is rethrown and logged at the outer catch.
								lval = getValueFromEnumerator(infoObject, origValue);
							} catch (SymbolViewException ex2) {
								throw ex;
							}
						}
					}
				} else {
					value = value.substring(pos + 1);
					// can be followed by more digits, or spaces
					value = value.replace(" ", "");
					try {
						lval = Long.parseLong(value, 2);
					} catch (NumberFormatException ex) {
						// this could still be an enumeration (e.g., 'blue')
						// we are expecting a long return
						// if it does not work, we throw the original exception
						try {
							lval = getValueFromEnumerator(infoObject, origValue);
						} catch (SymbolViewException ex2) {
							throw ex;
						}
					}
				}

				if (lval != null) {
					big = BigInteger.valueOf(lval);
				}
			} else {
				value = value.toLowerCase();
				// Wider values: "0x" anywhere means hex, a leading "b" binary, a leading '0' octal
				// ("017" is 15), otherwise decimal.
				int pos = value.indexOf("0x");
				if (pos != -1) {
					value = value.substring(pos + 2);
					big = new BigInteger(value, 16);
				} else {
					// values bigger than one byte could indicate a binary representation
					pos = value.indexOf("b");
					if (pos == 0) {
						value = value.substring(pos + 1);
						big = new BigInteger(value, 2);
					} else if (value.charAt(0) == '0') {
						// values bigger than one byte could indicate an octal representation
						big = new BigInteger(value, 8);
					} else {
						big = new BigInteger(value, 10);
					}
				}
			}

			// Evaluate the bit size of the value and of the symbol
			byte[] num = new byte[size];

			// A value wider than the symbol is clamped: signed symbols to 2^(n-1)-1 (127 for 8
			// bits), unsigned ones to 2^n (256 for 8 bits).
			if ((big != null) && (maxSymbolbits < big.bitLength())) {

				if (((SymbolDefault) infoObject).m_zSigned) {
					// signed data, let's subtract 1 from the max value
					// to avoid marking -1 as an error
					big = BigInteger.valueOf(2L).pow(maxSymbolbits - 1);
					big = big.subtract(BigInteger.ONE);
				} else {
					big = BigInteger.valueOf(2L).pow(maxSymbolbits);
				}
			}

			// We have to move the most significant byte to the littleEndian array
			// We also need to create an array that has the same number of bytes as the symbol

			// let's make sure we initialize all bytes to 0
			// in most cases this will be replaced below
			for (int i = 0; i < num.length; i++) {
				num[i] = 0;
			}

			int idx = 0;

			if (big != null) {

				// Check for negative number
				// To write a negative number to persistent memory,
				// we set all bytes to 0xFF
				// the loop in #forLoopForNegNumbers
				// needs to loop only until the position which
				// corresponds to the range taken up by the new val
				if (big.signum() < 0) {
					// The 0xFF fill sign-extends negatives: -2 gives [0xFE] from toByteArray, so a
					// 4-byte symbol receives FE FF FF FF.
					for (int i = 0; i < num.length; i++) {
						num[i] = (byte) 0xFF;
					}
				}

				byte[] decode = big.toByteArray();

				// Reverses into LSB-first order and stops at the symbol size, so 0x1234 in 2 bytes
				// is written as 34 12 and any higher bytes are dropped.
				for (int i = decode.length - 1;
						((i >= 0) && (idx < num.length)); i--) { // #forLoopForNegNumbers
					num[idx++] = decode[i];
				}
			}

			if (vmem != null && vmem.IsValidAddress(infoObject.Address())) {
				if (num.length <= size) {
					// The pointer itself is read (wordInc bytes, LSB first), and the new value
					// goes to the address it holds. It is rejected if that address is outside the
					// memory.
					if (derefPtr) {
						byte[] mem = new byte[wordInc];
						vmem.RefreshFromTarget(valAddr, wordInc);
						vmem.Read(valAddr, wordInc, mem);
						valAddr = SVRConvUtils.BytesToNumber(mem, mem.length,
								SVRConvUtils.eByteOrder.LSB);

						if (vmem.IsValidAddress(valAddr) == false) {
							return false;
						}
					}

					// The commit happens only when every byte was accepted by the virtual memory.
					if (vmem.Write(valAddr, num.length, num) == num.length) {
						vmem.CommitToTarget();
						return true;
					}
				}
			}

		} catch (NumberFormatException ex) {
			m_Logger.logp(Level.FINEST, "SymbolViewDefault", "updateValue()",
					"Error - Unable to convert user entered value.");
		}

		return true;
	}

	/**
	 * Gets the value of the integral variable or the value the pointer points to
	 * if symbol is a pointer and if valueAsContentsOfPtr is true, then it gets
	 * the value the pointer is pointing to otherwise it falls through to the
	 * non-pointer based code.
	 *
	 * @param infoObject
	 * @return true if a value was resolved
	 */
	private boolean getIntegralValue(SymbolInfo infoObject) {
		return getIntegralValue(infoObject, ((SymbolInfoDefault) infoObject).valueAsContentsOfPtr);
	}

	/**
	 * Gets the value of the symbol, even if it is a pointer
	 *
	 * @param infoObject
	 * @return true if a value was resolved
	 */
	private boolean getIntegralPtrValue(SymbolInfo infoObject) {
		// Symbols evaluated as integrals and the final fake pointer level show the stored value
		// itself; all others show the pointee.
		if (((SymbolInfoDefault) infoObject).evaluateAsIntegral
				|| ((SymbolInfoDefault) infoObject).isFinalFakePointerLevel) {
			return getIntegralValue(infoObject, false);
		} else {
			return getIntegralValue(infoObject, true);
		}
	}

	/**
	 * Gets the value of the integral variable or the value the pointer points
	 * to.
	 *
	 * @param infoObject
	 * @param asPtrDereference
	 * @return true if a value was resolved
	 */
	private boolean getIntegralValue(SymbolInfo infoObject, boolean asPtrDereference) {

		String value = "";
		int wordSize = 0;
		int wordInc = 0;
		int size = 0;

		if (infoObject == null) {
			return false;
		}

		assert ((infoObject instanceof SymbolDefault) && (infoObject instanceof SymbolInfoDefault));

		// Call the update here to refresh size..., but it should be done everytime
		// that address changes...but there is no way to tell...
		updateSymbolIntrinsics((SymbolDefault) infoObject);

		Memory mmem = null;
		VirtualMemory vmem = null;
		PhysicalMemory pmem = null;

		switch (infoObject.Memory()) {
		case IFILE_REGISTER:
		case FILE_REGISTER:
			if (m_FileRegs != null) {
				vmem = m_FileRegs.GetVirtualMemory();
				wordSize = m_FileRegs.WordSize();
				wordInc = m_FileRegs.WordIncrement();
			}
			break;

		case PROGRAM:
			if (m_Program != null) {
				vmem = m_Program.GetVirtualMemory();
				wordSize = m_Program.WordSize();
				wordInc = m_Program.WordIncrement();
			}
			break;

		case EEPROM:
			if (m_EEDataMem != null) {
				vmem = m_EEDataMem.GetVirtualMemory();
				wordSize = m_EEDataMem.WordSize();
				wordInc = m_EEDataMem.WordIncrement();
			}
			break;

		case UNKNOWN:
		default:
			if (infoObject.Memory() == ISymbol.eSymbolMemory.UNKNOWN || infoObject.Memory() == ISymbol.eSymbolMemory.EEPROM) {
				// First match wins: config bits, then EEPROM, then program memory, and program
				// memory only for functions.
				if ((m_ConfigBitsMem != null)
					&& m_ConfigBitsMem.GetVirtualMemory().IsValidAddress(infoObject.Address())) {
					vmem = m_ConfigBitsMem.GetVirtualMemory();
					wordSize = m_ConfigBitsMem.WordSize();
					wordInc = m_ConfigBitsMem.WordIncrement();
				} else if ((m_EEDataMem != null)
					&& m_EEDataMem.GetVirtualMemory().IsValidAddress(infoObject.Address())) {
					vmem = m_EEDataMem.GetVirtualMemory();
					wordSize = m_EEDataMem.WordSize();
					wordInc = m_EEDataMem.WordIncrement();
				} else if ((m_Program != null)
					&& m_Program.GetVirtualMemory().IsValidAddress(infoObject.Address())
					&& infoObject.isFcn()) {
					//it must be a symbol in code space
					vmem = m_Program.GetVirtualMemory();
					wordSize = m_Program.WordSize();
					wordInc = m_Program.WordIncrement();
				}
			} else {
				m_Logger.logp(Level.FINEST, "SymbolViewDefault",
					"getIntegralValue()", "Error - Unexpected memory type");
			}
			break;

		}

		// bit 0 of the flags marks a compiler-propagated constant
		if ((infoObject.getBooleanFlags() & 1L) != 0) {
			byte mem[] = new byte[8];
			long val = infoObject.getCompilerPropegatedConstValue();

			if (mem != null) {
				for (int i = 0; i < mem.length; i++) {
					mem[i] = (byte)(val & 0xFF);
					val = val >> 8;
				}

				((SymbolInfoDefault) infoObject).m_strSingleFormatResolvedValue = "0x" + Long.toHexString(
					infoObject.getCompilerPropegatedConstValue());

				value = formatIntegralValue(mem, (SymbolInfoDefault) infoObject);
			}
		} else if (vmem != null) {

			// Pointer size falls back to at least 2 bytes, e.g. 2 on a device with a 1-byte word.
			if (infoObject.isPointer() || ((SymbolInfoDefault) infoObject).isPointerLikeObject(false)) {
				size = ((SymbolDefault) infoObject).m_derivedPointerSize != 0 ?
					((SymbolDefault) infoObject).m_derivedPointerSize : Math.max(wordSize, 2);
			} else {
				if (((SymbolDefault) infoObject).sizeOverriden()) {
					size = ((SymbolDefault) infoObject).ByteLength();
				} else {
					size = ((SymbolDefault) infoObject).m_derivedSize;
				}

				if (size <= 0) {
					size = wordSize;
				}
			}

			if (vmem.IsValidAddress(infoObject.Address())) {

				((SymbolInfoDefault) infoObject).memBytes = (readMemoryBlock(infoObject, infoObject.Address(), size));
				byte mem[] = ((SymbolInfoDefault) infoObject).memBytes;
				((SymbolInfoDefault) infoObject).copyBufferOnFormatRequested = false;

				// After dereferencing, memBytes holds the target's bytes rather than the
				// pointer's, and at least m_derivedSize bytes are read.
				if (asPtrDereference) {
					Long valAddr = SVRConvUtils.BytesToNumber(mem, mem.length, SVRConvUtils.eByteOrder.LSB);

					if (mem != null && mem.length < ((SymbolDefault) infoObject).m_derivedSize) {
						size = ((SymbolDefault) infoObject).m_derivedSize;
					}

					((SymbolInfoDefault) infoObject).memBytes = (readMemoryBlock(infoObject, valAddr, size));
					((SymbolInfoDefault) infoObject).copyBufferOnFormatRequested = false;
					mem = ((SymbolInfoDefault) infoObject).memBytes;
				}

				value = formatIntegralValue(mem, (SymbolInfoDefault) infoObject);
				((SymbolInfoDefault) infoObject).m_strSingleFormatResolvedValue = formatIntegralValue(mem, 0,
					(SymbolInfoDefault) infoObject, CommonEnumerations.eNumericFormat.eFmtHex);

			} else {
				// On PIC32, stack memory is tried first, then program memory, then the peripheral
				// physical memory.
				if (m_Device.getFamily() == FamilyDefinitions.Family.PIC32) {
					((SymbolInfoDefault) infoObject).memBytes = (new byte[size]);
					byte mem[] = ((SymbolInfoDefault) infoObject).memBytes;
					long paddr;
					if (m_Stack.GetVirtualMemory().IsValidAddress(infoObject.Address())) {

						vmem = m_Stack.GetVirtualMemory();

						if (vmem != null) {
							((SymbolInfoDefault) infoObject).memBytes = (new byte[wordSize]);
							mem = ((SymbolInfoDefault) infoObject).memBytes;

							vmem.RefreshFromTarget(infoObject.Address(), m_Stack.WordSize());

							if ((mem != null) && vmem.Read(infoObject.Address(), wordSize, mem) == wordSize) {
								((SymbolInfoDefault) infoObject).copyBufferOnFormatRequested = false;
								value = formatIntegralValue(mem, (SymbolInfoDefault) infoObject);
								((SymbolInfoDefault) infoObject).m_strSingleFormatResolvedValue = formatIntegralValue(mem, 0,
									(SymbolInfoDefault) infoObject, CommonEnumerations.eNumericFormat.eFmtHex);
							}
						}
					} else if (m_Program != null) {
						paddr = infoObject.Address();
						Object o = m_Program.GetVirtualMemory();

						if (!((Memory) o).IsValidAddress(paddr)) {
							// not in program memory: translate to a physical address
							// and use the peripheral physical memory
							paddr = (m_VATT != null) ? m_VATT.GetPhysicalAddress(infoObject.Address()) : infoObject.Address();
							o = m_PeriphMemory.GetPhysicalMemory();
						}

						if (((Memory) o).IsValidAddress(paddr)) {

							((Memory) o).RefreshFromTarget(paddr, size);
							((Memory) o).Read(paddr, mem.length, mem);

							if (asPtrDereference) {
								Long valAddr = SVRConvUtils.BytesToNumber(mem, mem.length, SVRConvUtils.eByteOrder.LSB);

								if ((mem != null) && mem.length < ((SymbolDefault) infoObject).m_derivedSize) {
									((SymbolInfoDefault) infoObject).memBytes = (new byte[((SymbolDefault) infoObject).m_derivedSize]);
									mem = ((SymbolInfoDefault) infoObject).memBytes;
								}

								if (((Memory) o).IsValidAddress(valAddr)) {
									((Memory) o).RefreshFromTarget(valAddr, ((SymbolDefault) infoObject).m_derivedSize);
									((Memory) o).Read(valAddr, ((SymbolDefault) infoObject).m_derivedSize, mem);
								}
							}

							((SymbolInfoDefault) infoObject).copyBufferOnFormatRequested = false;
							value = formatIntegralValue(mem, (SymbolInfoDefault) infoObject);
							((SymbolInfoDefault) infoObject).m_strSingleFormatResolvedValue = formatIntegralValue(mem, 0,
								(SymbolInfoDefault) infoObject, CommonEnumerations.eNumericFormat.eFmtHex);
						} else {
							// invalid address - data not available
							value = NbBundle.getMessage(SymbolViewDefault.class, "SYMBOL_INVALID_ADDRESS");
						}

					} else {
						value = NbBundle.getMessage(SymbolViewDefault.class, "SYMBOL_ERROR");
						String msg = String.format("Error - Symbol address is not valid! Symbol: %s Address: 0x%X", infoObject.Name(), infoObject.Address());
						m_Logger.logp(Level.FINEST, "SymbolViewDefault",
							"getIntegralValue(SymbolInfo, boolean)", msg);
					}

				} else if (m_Program != null) {
					byte mem[] = ((SymbolInfoDefault) infoObject).memBytes;

					// The existing buffer is reused unless it is missing or shorter than the
					// derived size.
					if ((mem == null) || mem.length < ((SymbolDefault) infoObject).m_derivedSize) {
						((SymbolInfoDefault) infoObject).memBytes = (new byte[((SymbolDefault) infoObject).m_derivedSize]);
						mem = ((SymbolInfoDefault) infoObject).memBytes;
					}

					long paddr = (infoObject.Address());
					mmem = m_Program.GetVirtualMemory();

					if (mmem.IsValidAddress(paddr)) {

						mmem.RefreshFromTarget(paddr, size);
						mmem.Read(paddr, mem.length, mem);

						if (asPtrDereference) {
							Long valAddr = SVRConvUtils.BytesToNumber(mem, mem.length, SVRConvUtils.eByteOrder.LSB);
							if ((mem != null) && mem.length < ((SymbolDefault) infoObject).m_derivedSize) {
								((SymbolInfoDefault) infoObject).memBytes = (new byte[((SymbolDefault) infoObject).m_derivedSize]);
								mem = ((SymbolInfoDefault) infoObject).memBytes;
							}

							if (mmem.IsValidAddress(valAddr)) {
								mmem.RefreshFromTarget(valAddr, ((SymbolDefault) infoObject).m_derivedSize);
								mmem.Read(valAddr, ((SymbolDefault) infoObject).m_derivedSize, mem);
							}
						}

						((SymbolInfoDefault) infoObject).copyBufferOnFormatRequested = false;
						value = formatIntegralValue(mem, (SymbolInfoDefault) infoObject);
						((SymbolInfoDefault) infoObject).m_strSingleFormatResolvedValue = formatIntegralValue(mem, 0,
							(SymbolInfoDefault) infoObject, CommonEnumerations.eNumericFormat.eFmtHex);
					} else { // invalid address - data not available
						value = NbBundle.getMessage(SymbolViewDefault.class, "SYMBOL_INVALID_ADDRESS");
						String msg = String.format("Error - Symbol address is not valid! Symbol: %s Address: 0x%X", infoObject.Name(), infoObject.Address());
						m_Logger.logp(Level.FINEST, "SymbolViewDefault",
							"getIntegralValue(SymbolInfo, boolean)", msg);
					}
				} else {
					value = NbBundle.getMessage(SymbolViewDefault.class, "SYMBOL_INVALID_ADDRESS");
					String msg = String.format("Error - Symbol address is not valid! Symbol: %s Address: 0x%X", infoObject.Name(), infoObject.Address());
					m_Logger.logp(Level.FINEST, "SymbolViewDefault",
						"getIntegralValue(SymbolInfo, boolean)", msg);
				}

			}
		}

		// When nothing was resolved, m_ResolvedValue keeps its previous content.
		if (value.length() == 0) {
			return false;
		}

		//Saving the value to symbol Info
		((SymbolInfoDefault) infoObject).m_ResolvedValue = value;
		return true;
	}


	/**
	 * formats the integral value specified by data according to the info
	 * provided with the symbol
	 *
	 * @param data
	 * @return value in specified display format
	 */
	private String formatIntegralValue(byte[] data, SymbolInfoDefault symbol) {
		return formatIntegralValue(data, 0, symbol, symbol.m_ViewFormat);
	}


	/**
	 * This function will use the bitmask and size information stored on the symbol to
	 * derive the actual slimmed-down data value that is associated with the symbol.
	 * This way all the proper bit masking and shifting as well as byte sequence reversal
	 * should be taken care of.
	 *
	 * @param data: source data bytes in LSB form; the length should be equal to the peripheral register size
	 * @param offset: start of the value in data
	 * @param len: number of bytes of the value
	 * @param info: the symbol that sets the context for operation of this function
	 * @return the data byte array
	 */
	private byte[] convertMemDataToBitfieldData(byte[] data, int offset, int len, SymbolInfo info) {
		assert ((data != null) && (data.length != 0));

		long bitmask = info.BitMask();
		int intrinsicSize = info.ByteLength();
		long lvalue = SVRConvUtils.BytesToNumber(data, offset, len, SVRConvUtils.eByteOrder.LSB);
		// Example: mask 0xFE00 has 9 trailing zeros, so memory 0xAB00 gives (0xAB00 & 0xFE00) >> 9
		// = 0x55.
		long ltrail = Long.numberOfTrailingZeros(bitmask);
		lvalue = (lvalue & bitmask) >> ltrail;

		BigInteger big = BigInteger.valueOf(lvalue);
		byte[] decode = big.toByteArray();

		byte[] bitdata = null;
		int stop = 0;

		// hack that helps deal with the vagaries of
		// writing bitmask straddling field values and
		// the way they are returned by LookupSymbol()
		// we have encountered symbols that have sz == 1
		// and bitmask == 0xfe00; for these cases, we have to anchor the
		// stopping point using sz instead

		if ((lvalue != 0) && (decode != null) && (decode[0] == 0)) {
			/* if the first byte is zero and the other bytes
			 * extend beyond one byte width
			 * we back up
			 */
			bitdata = new byte[decode.length - 1];
			stop = 1;
		} else {
			bitdata = new byte[decode.length];
		}

		int idx = 0;
		int endpos = decode.length-1;

		if ((intrinsicSize > 0) && (intrinsicSize < (decode.length - 1))) {
			endpos = intrinsicSize;
		}

		// toByteArray() is most-significant first; this reverses it into LSB-first order, at most
		// up to the symbol's intrinsic byte length.
		for (int i = endpos;
				((i >= stop)	//stop == 1 means we skip decode[0]
				&& (idx < bitdata.length)); i--) {
			bitdata[idx++] = decode[i];
		}

		return bitdata;
	}

	/**
	 * constructs new memory value (relative to which bits have to be changed)
	 * combining the value of the bit(s) with existing memory value read directly
	 * from target
	 * @param bitmask
	 * @param lbitValue
	 * @param memValueBefore
	 * @return the new memory value
	 */
	private long calcMemoryValueFromBitfieldValue(long bitmask, long lbitValue, long memValueBefore) {
		long ltrail = Long.numberOfTrailingZeros(bitmask);

		// A zero field value only clears the masked bits, and this branch keeps just the low 32
		// bits of the result.
		if (lbitValue == 0) {
			// Example: mask 0xF0, old value 0x1234, new field value 5 gives (5 & 0xF) << 4 = 0x50,
			// and 0x1234 with the mask bits cleared is 0x1204, so the result is 0x1254. Field bits
			// wider than the mask are dropped, so 0x15 also writes 5.
			return (long) (memValueBefore & (~bitmask & 0xFFFFFFFFL));
		} else {
			memValueBefore = (memValueBefore & (long) (~bitmask));
			// we align the bits by shifting them to the bitmask
			return (long) (memValueBefore |
				((long) ((lbitValue & (bitmask >> ltrail)) << ltrail) & 0xFFFFFFFFL));
		}
	}

    public static MPLABLogger m_Logger = MPLABLogger.getLogger("com.microchip.mplab.mdbcore.symbolview");
}
