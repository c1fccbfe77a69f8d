package com.microchip.mplab.mdbcore.symbolview;

import com.microchip.crownking.edc.Register;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.PartyException;
import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations;
import com.microchip.mplab.mdbcore.common.debug.ConvUtils;
import com.microchip.mplab.mdbcore.common.debug.SymbolType;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.EmulationMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.NMMR;
import com.microchip.mplab.mdbcore.memory.memorytypes.PeripheralMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.symbolview.exceptions.SymbolViewException;
import com.microchip.mplab.mdbcore.symbolview.interfaces.Symbol;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolInfo;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolViewProvider;
import com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import com.microchip.mplab.util.observers.Observer;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.logging.Level;
import org.w3c.dom.Node;

public class SymbolViewDefault implements SymbolViewProvider, Observer {

	public	static	MPLABLogger				m_Logger = MPLABLogger.getLogger("com.microchip.mplab.mdbcore.symbolview");

	private	ITranslator			m_translator = null;
	private	MemoryModel			m_Program = null;
	private	MemoryModel			m_FileRegs = null;
	private	MemoryModel			m_PeriphMemory = null;
	private MemoryModel			m_ConfigBitsMem = null;
	private MemoryModel			m_EEDataMem = null;
	private	MemoryModel			m_Stack = null;
	private MemoryModel			m_EmulMem = null;
	private	VATT				m_VATT = null;
	private	xPIC				m_Device = null;
	private Assembly			m_Session = null;
	private Map<String,String>	m_SymbolErrorMap = new HashMap<String,String>();
	private long				TBLPTRU_ADDRESS = 0L;
	private long				CORCON_ADDRESS = 0L;
	private long				PSVPAG_ADDRESS = 0L;
	private boolean				PSV_CAPABLE = false;
	private boolean				VERIFY_PSV_STATUS = false;


	/**
	 * Void if either the base type or the raw type code is void.
	 */
	private boolean isVoidType(SymbolDefault symbol) {
		if (SymbolType.eFundamentalType.get(SymbolType.BaseType(symbol.Type())) == SymbolType.eFundamentalType.ST_VOID) {
			return  true;
		} else if (SymbolType.eFundamentalType.get((int)symbol.Type()) == SymbolType.eFundamentalType.ST_VOID) {
			return  true;
		} else {
			return  false;
		}
	}

	private boolean isIntegralType(SymbolDefault symbol) {
		return  isIntegralType(symbol, false);
	}

	private int getArrayElementSize(ISymbol.ArrayInfo aryInfo) {
		if (aryInfo == null) {
			return  0;
		}

		int elemsize = 1;

		for (long elements : aryInfo.m_lDim) {
			if (elements > 0)       elemsize *= elements;
		}

		// Element size is total array bytes divided by the product of the positive dimensions,
		// e.g. 24 bytes with dims {3,2} gives 24/6 = 4. Dimensions of zero or less are skipped, so
		// an unsized dimension cannot cause a division by zero.
		return  (int)(aryInfo.m_lSize / elemsize);
	}

	/**
	 * filterBaseType selects the base type of the type code rather than the full code with its
	 * derivation bits.
	 */
	private boolean isIntegralType(SymbolDefault symbol, boolean	filterBaseType) {
		SymbolType.eFundamentalType		type;

		if (filterBaseType)     type = SymbolType.eFundamentalType.get(SymbolType.BaseType(symbol.Type()));
		else                    type = SymbolType.eFundamentalType.get((int)symbol.Type());
		switch (type) {
		    case ST_FLOATMBE:
		    case ST_FLOATMLE:
		    case ST_FLOAT:
		    case ST_FLOAT24:
		    case ST_DOUBLE:
		    case ST_LONGDOUBLE:
		    case ST_CHAR:
		    case ST_BOOLEAN:
		    case ST_UCHAR:
		    case ST_SHORT:
		    case ST_USHORT:
		    case ST_INT:
		    case ST_LONG:
		    case ST_LONGLONG:
		    case ST_SLONG:
		    case ST_UINT:
		    case ST_ULONG:
		    case ST_USLONG:
		    case ST_ULONGLONG:
		    case ST_VOID:
		        // A double array with no derived size takes its element size from the dimensions.
		        // A 4-byte element switches the view to IEEE so it shows as floating point. Every
		        // other type listed above counts as integral whatever its size.
		        if (type == SymbolType.eFundamentalType.ST_DOUBLE && symbol.m_derivedSize == 0 && SymbolType.IsAry(symbol.Type())) {
		            // Derive the element byte size from the array dimensions
		            ISymbol.ArrayInfo aryInf = symbol.getAryInfo();
		            if (aryInf != null) {
		                int sz = getArrayElementSize(aryInf);
		                if (sz != 0) {
		                    symbol.internalByteLength(sz, true);
		                    if (sz == 4) {
		                        ((SymbolInfoDefault)symbol).setViewFormat(CommonEnumerations.eNumericFormat.eFmtIEEE, false);
		                        symbol.m_varFormat = SymbolDefault.eVarFormat.VarFmtIEEE;; // enable display as floating point value
		                    }
		                }
		            }
		            if (symbol.ByteLength() != 0)   return true;
		        } else {
		            return true;
		        }
				return  true;
		    // Enums qualify with a positive derived size, or as a typedef with a nonzero byte
		    // length.
		    case ST_ENUM:
		        if (symbol.m_derivedSize > 0) {
		            return true;
		        } else if (symbol.isTypedef()) {
		            if (symbol.ByteLength() != 0)   return true;        
		        }
		        break;
		    // Pointers count as integral even without a size. Arrays get an element size from
		    // their dimensions. Anything else needs a nonzero byte length.
		    case ST_NULL:
		        // If no derived size, then check if it is pointer or array type
		        if (symbol.m_derivedSize == 0) {
		            if (SymbolType.IsAry(symbol.Type())) {
		                // Derive the element byte size from the array dimensions
		                ISymbol.ArrayInfo aryInf = symbol.getAryInfo();
		                if (aryInf != null) {
		                    int sz = getArrayElementSize(aryInf);
		                    if (sz != 0)    symbol.internalByteLength(sz, true);
		                }
		            } else if (SymbolType.IsPtr(symbol.Type())) {
		                return true;
		            }
		        }
		        if (symbol.ByteLength() != 0)   return true;
		        break;
		    default:
		        // Functions, and symbols flagged evaluateAsIntegral, are evaluated as integral
		        // values.
		        if (SymbolType.IsFcn(symbol.Type())) {  // Check if it is declared as FUNCTION
		            return true;
		        } else if (symbol instanceof SymbolInfoDefault && ((SymbolInfoDefault)symbol).evaluateAsIntegral) {
		            return  true;
		        }
		        break;
		}

		return  false;
	}

	/**
	 * Searches direct members only, for an exact qualifiedName match. Members that are not
	 * SymbolInfoDefault, or that have no qualified name, are ignored.
	 */
	private SymbolInfo findMemberFromQualifiedName(String expression, SymbolInfo symInfo) {
		for (SymbolInfo s : symInfo.getMembers()) {
			if (s instanceof SymbolInfoDefault) {
				if (((SymbolInfoDefault)s).qualifiedName != null) {
					if (((SymbolInfoDefault)s).qualifiedName.compareTo(expression) == 0) return  s;
				}
			}
		}

		return  null;
	}

	@Override
	public void Engage(Assembly assembly) throws PartyException {
		m_Session = assembly;
		Initialize(m_Session);
	}

	@Override
	public void Dismiss() {
		m_Session = null;
	}

	private void Initialize(Assembly session) throws PartyException {
		if (session != null) {
			FamilyDefinitions.Family  family;
			FamilyDefinitions.SubFamily  subFamily;
			Register                reg;

			// Errors recorded for an earlier session are dropped on each Initialize.
			if (m_SymbolErrorMap != null) m_SymbolErrorMap.clear();

			m_translator = (ITranslator)session.getLookup().lookup(ITranslator.class);
			if (m_translator == null) {
				throw new PartyException("Unable to get Translator object from session!");
			}

			do {
				try {
					m_Device = session.GetDevice();
					// TBLPTRU_ADDRESS stays 0 unless a PIC18 register named TBLPTRU is found. The
					// PSV fields are not reset here.
					TBLPTRU_ADDRESS = 0;
					if (m_Device instanceof xPIC) {
						family = m_Device.getFamily();
						subFamily = m_Device.getSubFamily();
						if (family == FamilyDefinitions.Family.PIC18) {
							java.util.Set<Map.Entry<Long, Node>> set = m_Device.getMainPartition().getRegisterMap().getAddrOntoSFR().entrySet();
							Iterator<Map.Entry<Long, Node>> iterator = set.iterator();
							for (; iterator.hasNext();) {
								Map.Entry<Long, Node> entry = iterator.next();
								long nAddr = entry.getKey();
								Node node_reg = entry.getValue();
								reg = new Register(node_reg);

								if (reg instanceof Register) {
									if (reg != null && reg.getName().compareTo("TBLPTRU") == 0) {
										TBLPTRU_ADDRESS = nAddr;
										break;
									}
								}
							}
						} else if (family == FamilyDefinitions.Family.DSPIC33 || family == FamilyDefinitions.Family.PIC24 || family == FamilyDefinitions.Family.DSPIC30) {
							// Most of these families use PSVPAG and need PSV status checked.
							// PIC24EP and DSPIC33LIGHT use DSRPAG, are PSV capable, and skip the
							// check.
							String psvRegName = "PSVPAG";
							String corconRegName = "CORCON";
							VERIFY_PSV_STATUS = true;
							if (subFamily == FamilyDefinitions.SubFamily.PIC24EP || subFamily == FamilyDefinitions.SubFamily.DSPIC33LIGHT) {
								psvRegName = "DSRPAG";
								PSV_CAPABLE = true;
								VERIFY_PSV_STATUS = false;
							}
							java.util.Set<Map.Entry<Long, Node>> set = m_Device.getMainPartition().getRegisterMap().getAddrOntoSFR().entrySet();
							Iterator<Map.Entry<Long, Node>> iterator = set.iterator();
							for (; iterator.hasNext();) {
								Map.Entry<Long, Node> entry = iterator.next();
								long nAddr = entry.getKey();
								Node node_reg = entry.getValue();
								reg = new Register(node_reg);

								if (reg instanceof Register) {
									if (reg != null) {
										// A PSV-capable device stops as soon as the page register
										// is found, so CORCON_ADDRESS may stay 0. Otherwise the
										// scan stops at CORCON once the page register has been
										// seen.
										if (reg.getName().compareTo(psvRegName) == 0) {
											PSVPAG_ADDRESS = nAddr;
											if (PSV_CAPABLE)        break;
										} else if (reg.getName().compareTo(corconRegName) == 0) {
											CORCON_ADDRESS = nAddr;
											if (PSVPAG_ADDRESS != 0) break;
										}
									}
								}
							}
						}
					}
					break;
				} catch (Exception ex) {
					// Any device database failure is rethrown as a PartyException with the cause
					// attached.
					throw new PartyException(String.format("Unable to access device information database for %s", m_Session.GetDevice()), ex);
				}
			} while (true);

			// A missing memory is only logged at FINEST, so these fields may be null after
			// Initialize and users must check them.
			m_Program = (MemoryModel)session.getLookup().lookup(ProgramMemory.class);
			if (m_Program == null) {
				String msg = String.format("%s: %s", "Unable to create Program Memory object for device", m_Device.getName());
				m_Logger.logp(Level.FINEST, "SymbolViewDefault", "Initialize()", msg);
			}

			m_ConfigBitsMem = (MemoryModel)session.getLookup().lookup(ConfigurationBits.class);
			if (m_ConfigBitsMem == null) {
				String msg = String.format("%s: %s", "Info: No Configuration bits Memory object for device", m_Device.getName());
				m_Logger.logp(Level.FINEST, "SymbolViewDefault", "Initialize()", msg);
			}

			m_EEDataMem = (MemoryModel)session.getLookup().lookup(EEData.class);
			if (m_EEDataMem == null) {
				String msg = String.format("%s: %s", "Info: No EEData Memory object for device", m_Device.getName());
				m_Logger.logp(Level.FINEST, "SymbolViewDefault", "Initialize()", msg);
			}

			m_FileRegs = (MemoryModel)session.getLookup().lookup(FileRegisters.class);
			if (m_FileRegs == null) {
				String msg = String.format("%s: %s", "Unable to create FileRegisters Memory object for device", m_Device.getName());
				m_Logger.logp(Level.FINEST, "SymbolViewDefault", "Initialize()", msg);
			}

			// On PIC32 the stack lives in NMMR and peripherals in their own memory, with a VATT.
			// On other families both map onto FileRegisters and m_VATT is not set.
			if (m_Device.getFamily() == FamilyDefinitions.Family.PIC32) {
				m_Stack = (MemoryModel)m_Session.getLookup().lookup(NMMR.class);
				m_PeriphMemory = (MemoryModel)session.getLookup().lookup(PeripheralMemory.class);
				m_VATT = (VATT) session.getLookup().lookup(VATT.class);
			} else {
				m_Stack = (MemoryModel)m_Session.getLookup().lookup(FileRegisters.class);
				m_PeriphMemory = (MemoryModel)session.getLookup().lookup(FileRegisters.class);
			}
			m_EmulMem = (MemoryModel)session.getLookup().lookup(EmulationMemory.class);
			if (m_EmulMem == null) {
				String msg = String.format("%s: %s", "Unable to create Emulation Memory object for device", m_Device.getName());
				m_Logger.logp(Level.FINEST, "SymbolViewDefault", "Initialize()", msg);
			}
		} else {
			throw new PartyException("Assembly Session object is null. Engage() method must be called by Assembly first");
		}
	}

	@Override
	public synchronized Symbol getRawSymbol(String symbolName) {
		return getRawSymbol(symbolName, "compareTo");
	}

	@Override
	public synchronized Symbol getRawSymbol(String symbolName, String searchType) {
		for (Symbol s : getAllSymbols()) {

			if (searchType.compareToIgnoreCase("compareto") == 0) {
				if (s.Name().compareTo(symbolName.toString()) == 0) {
					return  s;
				}
			} else if (searchType.compareToIgnoreCase("startwith") == 0) {
				if (s.Name().startsWith(symbolName.toString())) {
					return  s;
				}
			} else if (searchType.compareToIgnoreCase("endswith") == 0) {
				if (s.Name().endsWith(symbolName.toString())) {
					return  s;
				}
			} else if (searchType.compareToIgnoreCase("contains") == 0) {
				if (s.Name().contains(symbolName.toString())) {
					return  s;
				}
			} else if (s.Name().compareTo(symbolName.toString()) == 0) {
				return  s;
			}
		}
		return  null;
	}

	@Override
	public synchronized Collection<Symbol> getAllSymbols() {
		// New wrappers are built on every call: regular symbols first, then special ones. On a
		// translator failure the exception is logged and whatever was collected so far is
		// returned.
		LinkedList<Symbol>      symbols = new LinkedList<Symbol>();

		if (m_translator != null) {
			try {
				for (ISymbol s : m_translator.getSymbols()) {
					symbols.add(new SymbolDefault(s));
				}
				for (ISymbol s : m_translator.getSymbols(ISymbol.eSymbolScope.SYMBOLS_SPECIAL.value(), 0L)) {
					symbols.add(new SymbolDefault(s));
				}
			} catch (TranslatorException ex) {
				m_Logger.logp(Level.FINEST, "SymbolViewDefault",	"getAllSymbols()",	ex.getLocalizedMessage());
			}
		}

		return  symbols;
	}

	@Override
	public synchronized Collection<Symbol> getLabels(long lPC) {
		LinkedList<Symbol> labels = new LinkedList<Symbol>();

		if (m_translator != null) {
			try {
				for (ISymbol s : m_translator.getSymbols(ISymbol.eSymbolScope.SYMBOLS_ALL.value(), lPC)) {
					// Unnamed entries are skipped. A label needs both base type ST_LABEL and class
					// SC_LABEL, and functions are included too.
					if (s.Name().length() > 0) {
						if (SymbolType.BaseType(s.Type()) == SymbolType.eFundamentalType.ST_LABEL.value() && s.Class() == SymbolType.eSymbolClasses.SC_LABEL.value()) {
							labels.add(new SymbolDefault(s));
						} else if (SymbolType.IsFcn(s.Type())) {
							labels.add(new SymbolDefault(s));
						}
					}
				}

				if (!labels.isEmpty())  Collections.sort(labels);
			} catch (TranslatorException ex) {
				m_Logger.logp(Level.FINEST, "SymbolViewDefault",	"getSymbols()",	ex.getLocalizedMessage());
			}
		}

		return  labels;
	}

	/**
	 * Builds the de-duplication key name@address with at least four hex digits, e.g. "count" at
	 * 0x1A gives "count@0x001A" and 0x12345 gives "count@0x12345". A null or empty name yields "",
	 * so all unnamed symbols collapse into one entry that the later length check skips.
	 */
	private String makeUniqeSymbol(String name, Long address) {
		if (name == null || name.isEmpty()) return  "";

		return  name + '@' + String.format("0x%04X", address);
	}

	@Override
	public synchronized Collection<Symbol> getSymbols(ISymbol.eSymbolScope scope, long lPC) {
		LinkedList<Symbol> symbols = new LinkedList<Symbol>();
		HashMap<String, Symbol> map = new HashMap<String, Symbol>();
		Map<String, Object> dupMap = new HashMap<String, Object>();

		if (m_translator != null) {
			try {
				for (ISymbol s : m_translator.getSymbols(scope.value(), lPC)) {
					// A later symbol with the same name and address replaces the earlier one.
					map.put(makeUniqeSymbol(s.Name(), s.Address()), new SymbolDefault(s));
				}

				for(Map.Entry<String, Symbol> entry : map.entrySet()) {
					String name = entry.getKey();
					if (name.length() > 0) {

						// Names with a leading underscore pair with their twin key: outside local
						// scope "_x@0x0010" looks up "x@0x0010", so the entry without the
						// underscore is the one added, and underscore entries with no twin are
						// dropped. In local scope the entry is looked up as itself.
						if (name.startsWith("_")) {
							Symbol symbol = null;

							if (scope == ISymbol.eSymbolScope.SYMBOLS_LOCAL) {
								symbol = map.get(name);
							} else {
								symbol = map.get(name.substring(1));
							}
							if (symbol != null) {    // prevent NullPointerException
								// dupMap keeps a symbol from being added twice when it is reached
								// both through its underscore twin and directly.
								if (!dupMap.containsKey(makeUniqeSymbol(symbol.Name(), symbol.Address()))) {
									// skip label symbols
									if (SymbolType.BaseType(entry.getValue().Type()) != SymbolType.eFundamentalType.ST_LABEL.value() && entry.getValue().Class() != SymbolType.eSymbolClasses.SC_LABEL.value()) {
										symbols.add(symbol);
										dupMap.put(makeUniqeSymbol(symbol.Name(), symbol.Address()), null);
									}
								}
							}
						} else if (scope == ISymbol.eSymbolScope.SYMBOLS_GLOBAL) {
							if (SymbolType.BaseType(entry.getValue().Type()) != SymbolType.eFundamentalType.ST_LABEL.value() && entry.getValue().Class() != SymbolType.eSymbolClasses.SC_LABEL.value()) {
								if (!dupMap.containsKey(makeUniqeSymbol(entry.getValue().Name(), entry.getValue().Address()))) {
									symbols.add(entry.getValue());
									dupMap.put(makeUniqeSymbol(entry.getValue().Name(), entry.getValue().Address()), null);
								}
							}
						} else {
							if (!dupMap.containsKey(makeUniqeSymbol(entry.getValue().Name(), entry.getValue().Address()))) {
								symbols.add(entry.getValue());
								dupMap.put(makeUniqeSymbol(entry.getValue().Name(), entry.getValue().Address()), null);
							}
						}
					}
				}

				// HashMap iteration order is unspecified, so the result is sorted by the symbols'
				// natural ordering.
				if (!symbols.isEmpty()) Collections.sort(symbols);
				map = null;
				dupMap = null;                                                   
			} catch (TranslatorException ex) {
				m_Logger.logp(Level.FINEST, "SymbolViewDefault",	"getSymbols()",	ex.getLocalizedMessage());
			}
		}
		return  symbols;
	}

	/**
	 * Get formatted value for the given SymbolInfo based on the specified format
	 * 
	 * @param  symbol The SymbolInfo to be processed
	 * @param  format The format to be applied to the given SymbolInfo
	 * @return Return the formatted value string for the given SymbolInfo based on the requested format, else return blank
	 */
	@Override
	public synchronized String getFormattedValue(SymbolInfo symbol, CommonEnumerations.eNumericFormat format) throws SymbolViewException {
		// Raw memory bytes, when present, take precedence over the integral value.
		String value = "";

		if (symbol instanceof SymbolInfoDefault) {
			byte[] buf = ((SymbolInfoDefault)symbol).memBytes;

			if (buf != null) {
				value = formatIntegralValue(buf, 0, (SymbolInfoDefault)symbol, format);
			}
			else {
				try {
					Long        val;

					val = symbol.getIntegalValue(true);
					switch (format) {
						case eFmtAscii:
							// Only 0..127 is shown as a character; other values show "'.'".
							if (val >= 0 && val <= 127)	value = ConvUtils.convertASCIICharValueToFriendlyDisplayValue(new Character((char)val.byteValue()));
							else										value = "'.'";
							break;
						case eFmtBin:
							// Negative values appear as 64-bit two's complement in binary and hex.
							value = Long.toBinaryString(val);
							break;
						case eFmtHex:
							value = "0x" + Long.toHexString(val).toUpperCase();
							break;
						case eFmtDec:
							value = Long.toString(val);
							break;
						case eFmtOct:
							value = "0" + Long.toOctalString(val);
							break;
						default:
							value = Long.toString(val);
					}
				} catch (NumberFormatException ex) {
					// The view value is used only when no formatted integral value exists;
					// otherwise the result stays "".
					if (symbol.getFormattedIntegralValue().isEmpty())  value = symbol.getViewValue();
				}
			}
		} else {
			throw new SymbolViewException("Invalid object type for parameter #1. Symbol Object Must be based on SymbolInfoDefault.class");
		}
		return  value;
	}

	/**
	 * Intrinsics are refreshed before sizing. An array counts its whole byte size, and a symbol
	 * without members counts its derived intrinsic size. sym must be a SymbolInfoDefault.
	 */
	private synchronized long sumMemberObjectSizes(SymbolInfo sym, long initSize) {
		long size = initSize;

		updateSymbolIntrinsics((SymbolInfoDefault)sym);

		if (sym.isArray()) {
			size += sym.getAryInfo().m_lSize;
		} else {
			if (sym.getMemberCount() > 0) {
				for (SymbolInfo symInf : sym.getMembers()) {

					if ((symInf.isArray() || symInf.isStruct() || symInf.isEnum()) == false)
						size += sym.getDerivedIntrinsicSize();
					else
						size += sumMemberObjectSizes(symInf, size);
				}

			} else {
				size += sym.getDerivedIntrinsicSize();
			}
		}

		return size;
	}

	@Override
	public synchronized long getDerivedObjectSize(ISymbol symbol) {
		long total = 0;
		SymbolInfo  symInf = null;

		// Resolves by address and memory first, then by name; any unresolved lookup yields 0.
		try {
			try {
				symInf = resolve(symbol.Address(), symbol.Memory(), false);
			} catch (SymbolViewException ex) {
				if (symInf == null) {
					symInf = resolve(symbol.Name(), 0, false);
				}
			}
			total = sumMemberObjectSizes(symInf, total);
		} catch (SymbolViewException ex) {
			total = 0;
		}

		return total;
	}

	@Override
	public synchronized long getDerivedObjectSize(SymbolInfo symbol) {
		return  sumMemberObjectSizes(symbol, 0L);
	}

	/**
	 * MemoryEvents are accepted, but no event type is acted on.
	 */
	public void Update(Object what) {
		if (what instanceof MemoryEvent) {
			MemoryEvent e = (MemoryEvent)what;
			switch (e.EventType()) {
				default:
					break;
			}
		}
	}
}
