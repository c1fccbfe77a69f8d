package com.microchip.mplab.mdbcore.symbolview;
import com.microchip.mplab.mdbcore.common.debug.PointerAddressClassSupport;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.symbolview.exceptions.SymbolViewException;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolInfo;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolViewProvider;
import com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import com.microchip.mplab.util.observers.Observer;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

public class SymbolViewDefault implements SymbolViewProvider, Observer
{


	private ITranslator m_translator = null;
	private MemoryModel m_Stack = null;

	/// <summary>
	/// Gets the struct member list.
	/// </summary>
	/// <param name="structVar">The ISymbol of the struct.</param>
	/// <returns>Return a list of all struct members.</returns>
	private LinkedList<ISymbol> getStructMemberList(SymbolInfoDefault structVar, long structAddr) throws TranslatorException {
		LinkedList<ISymbol> members = new LinkedList<>();

		assert (m_translator != null);

		ISymbol.StructInfo structInfo = structVar.getStructInfo();
		if (structInfo == null && structVar.getStructInfo() != null) {
			structInfo = structVar.typecastStructInfo = m_translator.getStructInfoByName(structVar.getStructInfo().m_SType);
		}

		members.addAll(m_translator.getStructMembers(structInfo, structAddr));
		// Flags are checked in this order and only the first one set is copied to the members. For
		// flags 2 and 128 the members are also moved to PROGRAM memory.
		if (structVar.hasBooleanFlags(2L)) {
			for (ISymbol sym : members) {
				sym.updateMemory(ISymbol.eSymbolMemory.PROGRAM);
				sym.setBooleanFlag(2L);
			}
		} else if (structVar.hasBooleanFlags(128L)) {
			// each member gets its own location in the packed upper byte space
			long packed_upper_byte_virtual = structVar.getLocationList().get(1).addr;
			for (ISymbol sym : members) {
				sym.updateMemory(ISymbol.eSymbolMemory.PROGRAM);
				sym.setBooleanFlag(128L);
				ISymbol.Location loc = new ISymbol.Location(packed_upper_byte_virtual, 0, 0);
				packed_upper_byte_virtual += sym.ByteLength();
				sym.getLocationList().add(loc);
			}
		} else if (structVar.hasBooleanFlags(256L)) {
			for (ISymbol sym : members) {
				sym.setBooleanFlag(256L);
			}
		}
		return members;
	}

	/// <summary>
	/// Buildups all struct/union members list.
	/// </summary>
	/// <param name="symInfo">Struct/union variable</param>

	private SymbolInfo buildStructMembersList(SymbolInfoDefault symInfo, long lPC, long structAddr) {
		assert (symInfo instanceof SymbolInfoDefault);
		assert (symInfo.isStruct() || symInfo.isEnum() || symInfo.isVoidPointer());
		long psvAddr = structAddr;
		LinkedList<ISymbol> members = new LinkedList<>();

		String structName = removeArtificialNotation(symInfo.qualifiedName);
		/*
		 * apply pointer access class if present
		 */
		long lPtrClass = symInfo.PointerAddressClass();
		// For PSV classes, members are read at psvAddr but structAddr is kept for the root value.
		// For EDS classes, structAddr itself is replaced. Any other class swaps symInfo for its
		// pointer-class member and uses that member's address.
		if (lPtrClass != 0) { // has pointer access class
			if (PointerAddressClassSupport.isPSVPointerClass(lPtrClass)) {
				psvAddr = PointerAddressClassSupport.calcPointerAddressClassTargetAddress(symInfo, readAddressClassRequiredRegisterValue(), structAddr);
				symInfo.setBooleanFlag(2L);
			} else if (PointerAddressClassSupport.isEDSPointerClass(lPtrClass)) {
				structAddr = PointerAddressClassSupport.calcPointerAddressClassTargetAddress(symInfo, readAddressClassRequiredRegisterValue(), structAddr);
			} else {
				symInfo = addPointerClassMember(symInfo, 1, true);
				structAddr = symInfo.Address();
			}
		} else if (checkPSVTargetWarningStatus(symInfo, structAddr)) {
			psvAddr = PointerAddressClassSupport.calcPointerAddressClassTargetAddress(PointerAddressClassSupport.ePointerAddressClasses.e_pPSV.value(), readAddressClassRequiredRegisterValue(), 0, symInfo.Memory(), structAddr);
			// Flag 2 is set only when the computed PSV address is below the original address.
			if (psvAddr < structAddr) {
				symInfo.setBooleanFlag(2L);
			}
		}

		try {
			if (symInfo.typecastStructInfo != null) {
				// When flag 2 is set, members are read at the PSV address. Otherwise they are read
				// at structAddr.
				if ((symInfo.getBooleanFlags() & 2L) != 0L) {
					members.addAll(getStructMemberList(symInfo, psvAddr));
				} else {
					members.addAll(getStructMemberList(symInfo, structAddr));
				}
			} else {
				try {
					if ((symInfo.getBooleanFlags() & 2L) != 0L) {
						members.addAll(getStructMemberList(structName, symInfo, lPC, psvAddr));
					} else {
						members.addAll(getStructMemberList(structName, symInfo, lPC, structAddr));
					}
				} catch (TranslatorException ex) {
					/* Out of scope or invalid structure: fall back to the struct info
					 * held by the variable itself.
					 */
					if (ex.getInternalErrValue() == TranslatorException.eTranslatorException.E_OUTOFSCOPE
							|| ex.getInternalErrValue() == TranslatorException.eTranslatorException.E_INVALID_STRUCTURE) {
						if ((symInfo.getBooleanFlags() & 2L) != 0L) {
							members.addAll(getStructMemberList(symInfo, psvAddr));
						} else {
							members.addAll(getStructMemberList(symInfo, structAddr));
						}
					}
				}
			}
		} catch (TranslatorException ex) {
			((SymbolInfoDefault) symInfo).InternalEx = new SymbolViewException(ex);
		}

		ListIterator<ISymbol> itSymbol = members.listIterator();
		while (itSymbol.hasNext()) {
			SymbolInfo symMember = symInfo.addChild(itSymbol.next());
			if (lPtrClass != 0L) {
				((SymbolInfoDefault) symMember).updateMemory(PointerAddressClassSupport.getTargetMemoryType(symInfo, structAddr));
			} else if ((symInfo.getBooleanFlags() & 2L) != 0L) {
				symMember.updateMemory(ISymbol.eSymbolMemory.PROGRAM);
			} else if ((symInfo.getBooleanFlags() & 8L) != 0L) {
				symMember.setBooleanFlag(8L);
			}

			if (symMember.isArray()) {
				/*
				 * special cases for arrays
				 */
				if (symMember.isStruct()) {
					symMember = buildStructArrayMembersList((SymbolInfoDefault) symMember, lPC);
				} else if (isIntegralType((SymbolDefault) symMember, true)) {
					symMember = (SymbolInfo) buildArrayMembersList((SymbolInfoDefault) symMember, lPC);
					if (symMember.isPointer()) // allow ptr type
					{
						((SymbolInfoDefault) symMember).isFakePointerParent = true;
					}
				}
			} else if (symMember.isStruct()) {
				/*
				 * special cases for structs
				 */
				if (!symMember.isPointer()) {
					String fieldName = removeArtificialNotation(symMember.getQualifiedName());
					LinkedList<ISymbol> fieldMembers = null;
					try {
						fieldMembers = getStructMemberList(fieldName, (SymbolInfoDefault) symMember, lPC, symMember.Address());
					} catch (TranslatorException ex) {
						((SymbolInfoDefault) symMember).InternalEx = new SymbolViewException(ex);
					}

					if (fieldMembers != null && !fieldMembers.isEmpty()) {
						buildStructMembersList((SymbolInfoDefault) symMember, lPC, symMember.Address());
					} else { /* if the list of members is empty, it is evaluated as an integral value */
						// forceLastElement stops the recursion after one level. A child of an
						// unforced parent is marked and rebuilt once. A child of an already forced
						// parent is not rebuilt; it gets a fixed length instead.
						if (!symInfo.forceLastElement) {
							((SymbolInfoDefault) symMember).forceLastElement = true;
							if (fieldMembers == null || fieldMembers.isEmpty()) {
								((SymbolInfoDefault) symMember).evaluateAsIntegral = true;
							}
							buildStructMembersList((SymbolInfoDefault) symMember, lPC, symMember.Address());
						} else {
							if (fieldMembers == null || fieldMembers.isEmpty()) {
								((SymbolInfoDefault) symMember).evaluateAsIntegral = true;
							}

							((SymbolDefault) symMember).setByteLength((m_Stack != null ? m_Stack.WordSize() : 4), true);
						}
					}
				} else {
					((SymbolInfoDefault) symMember).evaluateAsIntegral = true;
					getIntegralValue(symMember);
					((SymbolInfoDefault) symMember).isStructElementAndStructPointer = true;
				}
			} else if (symMember.isPointer()) {
				((SymbolInfoDefault) symMember).evaluateAsIntegral = true;
				((SymbolInfoDefault) symMember).isFakePointerParent = true;
			} else if (symMember.isEnum() && symMember instanceof SymbolInfoDefault) {
				((SymbolInfoDefault) symMember).evaluateAsIntegral = true;
				getIntegralValue(symMember);
				if (symMember instanceof SymbolInfoDefault && m_translator != null) {
					addSymbolMembersAsHiddenChildren(symMember, lPC);
				}
			} else if (symMember.isEnumMember()) {
				long enumVal = 0;
				// Flag 1 takes the pointer path. Otherwise the enum constant is shown in lowercase
				// hex, e.g. 10 gives "0xa". A format failure leaves m_ResolvedValue unchanged.
				if ((symMember.getBooleanFlags() & 1L) != 0L) {
					getIntegralPtrValue(symMember);
				} else {
					((SymbolInfoDefault) symMember).m_strSingleFormatResolvedValue = "0x" + Long.toHexString(symMember.getEnumMemberValue());
					try {
						((SymbolInfoDefault) symMember).m_ResolvedValue = this.getFormattedValue(symMember, symMember.getViewFormat());
					} catch (SymbolViewException ex) {
					}
				}
			}
		}
		// && binds tighter than ||. Arrays and typecast structs therefore pass even with no
		// members, while pointers need at least one member.
		if (symInfo.getMemberCount() != 0 && symInfo.isPointer() || symInfo.isArray() || symInfo.typecastStructInfo != null) {
			/* Fill the root element entry with the address in hexadecimal */
			Iterator it = symInfo.getMembers().iterator();
			if (it.hasNext()) {
				Object elem = it.next();
				if (elem instanceof SymbolInfo) {
					try {
						String rootValue;
						// A plain struct shows its own address; pointers, typecasts and pointer
						// classes show the resolved target address. For example, 0x1a2b is shown
						// as "0x1A2B".
						if (lPtrClass == 0 && !symInfo.isPointer() && symInfo.typecastStructInfo == null) {
							rootValue = "0x" + Long.toHexString(symInfo.Address()).toUpperCase();
						} else {
							rootValue = "0x" + Long.toHexString(structAddr).toUpperCase();
						}
						symInfo.m_strSingleFormatResolvedValue = rootValue;
						symInfo.m_ResolvedValue = rootValue;
					} catch (NumberFormatException ex) {
						// do nothing, throw away the string value
					}
				}
			}
		}
		return symInfo;
	}

	/**
	 * Adds the type members of the symbol as hidden children.
	 */
	protected void addSymbolMembersAsHiddenChildren(SymbolInfo var, long lPC) {
		try {
			// A translator error ends the loop quietly, keeping the hidden children already added.
			Collection<ISymbol> emembers = m_translator.getTypeInfo(var.getQualifiedName(), lPC);
			for (ISymbol s : emembers) {
				((SymbolInfoDefault) var).hiddenChildren.add(new SymbolInfoDefault(s, (SymbolInfoDefault) var, ((SymbolInfoDefault) var).memberLevel + 1));
			}
		} catch (TranslatorException ex) {

		}
	}

	private String buildSupplementalArrayTypeInfo(ISymbol.ArrayInfo aryInfo, int level) {
		String Info = "";
		// Counts the positive dimensions, then emits those with an index greater than level. For
		// example, {3,4,5} at level 0 gives "[4][5]" and at level 2 gives "".
		int idx = level;
		int lastDim = 0;
		for (long elements : aryInfo.m_lDim) {
			if (elements > 0) {
				lastDim++;
			}
		}
		for (int i = 0; i < lastDim; i++) {
			if (level < i) {
				Info += String.format("[%d]", aryInfo.m_lDim[i]);
			}
		}
		return Info;
	}

	/// <summary>
	/// Builds the array member list starting at the address of the array.
	/// </summary>
	/// <param name="symInfo">The ISymbol instance</param>
	/// <param name="lPC">Programm counter </param>
	private SymbolInfo buildArrayMembersList(SymbolInfoDefault symInfo, long lPC) {
		// Members are laid out from the symbol's own address.
		return buildArrayMembersList(symInfo, lPC, symInfo.Address());
	}
}
