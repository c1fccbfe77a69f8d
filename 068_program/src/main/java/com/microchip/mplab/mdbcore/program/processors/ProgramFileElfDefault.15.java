package com.microchip.mplab.mdbcore.program.processors;
import com.microchip.mplab.mdbcore.common.debug.SymbolType.eSymbolClasses;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol.eSymbolMemory;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBFileMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.ResultData;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarf.DwarfEntry;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.ATTR;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.INL;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.LEOE;
import com.microchip.mplab.mdbcore.objectfileparsing.section.DwarfAttribute;
import com.microchip.mplab.mdbcore.program.ElfDebugInfo;
import com.microchip.mplab.mdbcore.program.ElfScopeBlock;
import com.microchip.mplab.mdbcore.program.ElfType;
import com.microchip.mplab.mdbcore.program.Symbol;
import com.microchip.mplab.mdbcore.program.exceptions.ProgramFileProcessingException;
import com.microchip.mplab.mdbcore.program.interfaces.DebugParsingEvents.eDebugParsingModes;
import com.microchip.mplab.mdbcore.program.interfaces.IProgramFile;
import com.microchip.mplab.mdbcore.program.providers.IProgramFileProvider;
import java.io.IOException;
import java.util.logging.Level;
import org.openide.util.NbBundle;
import org.openide.util.TaskListener;

public final class ProgramFileElfDefault extends ProgramDefault<ProgramFileElfDefault>
                                         implements IProgramFile, IProgramFileProvider,
                                         TaskListener 
{
	private int m_nWordSize = 0;
	private int m_nRegAddrInc = 0;
	private int m_nMachine;
	private int m_nElfFlags = 0;
	
	
	/**
	 * Merges name, location and call-site attributes of a subprogram or call-site entry into the
	 * block and symbol. A null entry counts as success. A NullPointerException while walking the
	 * attributes returns false, and anything assigned before it stays set.
	 */
	protected boolean importSubProgramOrCallSiteDWARFAttributes(ElfDebugInfo elfDebugInfo, DwarfEntry refEntry, ElfScopeBlock block, Symbol symbol)
	{
		if (refEntry!=null)
		{
			ResultData optionalAttrib;
			try
			{
			for (DwarfAttribute attrib : refEntry.getAllAttributes())
			{
				switch (attrib.attrName)
				{
					case DW_AT_name:
					{
						String qualifiedName = refEntry.getQualifiedName();
						String name = refEntry.getName();
						if (name!=null)
						{
							symbol.m_Symbol = name;
							block.setSubprogramName(symbol.m_Symbol);
						}
						if (qualifiedName != null)
						{
							// The qualified name becomes the displayed name only when the entry
							// has no plain name. The plain name is preferred.
							if (name==null)
							{
								symbol.m_Symbol = qualifiedName;	
								block.setSubprogramName(symbol.m_Symbol);							
							}
							symbol.m_compilerQualifiedName = qualifiedName;
						}
						break;		
					}
					case DW_AT_decl_file:
					{
						optionalAttrib = getConstant(refEntry.getAttributeValue(attrib.attrName), attrib.valueForm);
						if (optionalAttrib.getLongCnt() == 1)
							symbol.m_snFileIdx = (short)(optionalAttrib.getLongResult(0) & 0xFFFF);
						break;
					}
					case DW_AT_decl_line:
					{
						optionalAttrib = getConstant(refEntry.getAttributeValue(attrib.attrName), attrib.valueForm);
						if (optionalAttrib.getLongCnt() == 1)
							symbol.m_nLineNo = (int)(optionalAttrib.getLongResult(0) & 0xFFFFFFFF);
						break;
					}
					case DW_AT_inline: 
					{
						// The inline kind is recorded only for blocks already marked as inlined
						// subroutines.
						if (block.m_bInlinedSubroutine)
						{
							optionalAttrib = getConstant (refEntry.getAttributeValue(attrib.attrName), attrib.valueForm);
							if (optionalAttrib != null && optionalAttrib.getLongCnt() == 1)
							{
								block.m_nInlineType = INL.get ((int)optionalAttrib.getLongResult(0)).value();
							}
						}
						break;
					}	
					case DW_AT_prototyped: 
					{
						if(getFlag (refEntry.getAttributeValue(attrib.attrName)))
						{
							symbol.proto_decl_reference = true;
						}
						break;
					}
					case  DW_AT_external :
					{
						if(getFlag (refEntry.getAttributeValue(attrib.attrName)))
						{
							block.m_external_reference = true;
						}
						break;
					}
					case DW_AT_ranges:
					{
						optionalAttrib = getConstant(refEntry.getAttributeValue(attrib.attrName), attrib.valueForm);
						// A missing or out-of-range ranges list is logged at FINE level and
						// skipped. The block then keeps m_hasRanges unset.
						if (optionalAttrib.getLongCnt() == 1)
						{
							int idx;
							try
							{
								idx = (int)((int)optionalAttrib.getLongResult(0) & 0xFFFFFFFF);
								block.m_nRangesIdx = idx;
								block.m_ranges = elfDebugInfo.m_dwarfRanges.getRangeList(idx, block.m_nCompUnitAddressSize, block.m_DWARFVersion);
								if (block.m_ranges != null)
									block.m_hasRanges = true;	
							}
							catch (NullPointerException | ArrayIndexOutOfBoundsException e)
							{
								m_Logger.logp(Level.FINE, this.getClass().getName(), "getLexicalBlock()",  "case DW_AT_ranges: " + NbBundle.getMessage(ProgramFileElfDefault.class,  "ERR_RANGES_NOT_PRESENT"));
							}
						}
						break;	
					}
					case DW_AT_GNU_all_call_sites:
                    case DW_AT_call_all_calls:
					{
						block.gnuAllCallSites = getFlag (refEntry.getAttributeValue(attrib.attrName));
						break;
					}
					case DW_AT_GNU_all_tail_call_sites:
                    case DW_AT_call_all_tail_calls:
					{
						block.gnuAllTailCallSites = getFlag (refEntry.getAttributeValue(attrib.attrName));
						break;
					}
					case DW_AT_GNU_entry_view:
					{
						optionalAttrib = getConstant(refEntry.getAttributeValue(attrib.attrName), attrib.valueForm);
						if (optionalAttrib.getLongCnt() == 1)
							block.gnuEntryView = optionalAttrib.getLongResult(0) & 0xFFFFFFFFL;
						break;
					}
				}
			}
			}
			catch (NullPointerException npExc)
			{
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * Fills only the symbol fields that are still empty (name, type, qualified name), so values
	 * already on the symbol take precedence. It recurses through DW_AT_specification chains for as
	 * long as the name stays empty.
	 */
	private boolean importDWARFAttributesFromVariableReferenceEntry(DwarfEntry refEntry, Symbol symbol, ElfDebugInfo elfDebugInfo) throws IOException, ProgramFileProcessingException 
	{
		if (refEntry!=null)
		{
			try
			{		
				if (symbol.m_compilerQualifiedName == null || symbol.m_compilerQualifiedName.isEmpty())
				{
					String qualifiedName = refEntry.getQualifiedName();							
					if (qualifiedName != null && !qualifiedName.isEmpty())
					{
						symbol.m_compilerQualifiedName = qualifiedName;
					}
				}
				
				for (DwarfAttribute attrib : refEntry.getAllAttributes())
				{
					switch (attrib.attrName)
					{
						case DW_AT_name:
						{
							String name = refEntry.getName();
							// This comes after the early qualified-name copy, so an empty symbol
							// name still gets the plain name here.
							if (symbol.m_Symbol.isEmpty() && name != null)
							{
								symbol.m_Symbol = name;
							}
							break;
						}
						case  DW_AT_external :
						{
							if(getFlag (refEntry.getAttributeValue(attrib.attrName)))
							{
								symbol.m_lClass = eSymbolClasses.SC_EXT.value();
								symbol.glob_reference = true;
							}
							break;
						}							
						
						case DW_AT_specification:
						{
							if (symbol.m_Symbol.isEmpty())
							{
								DwarfEntry specEntry = null;
								try
								{
									specEntry = refEntry.getSpecification();
									if (specEntry == null)
									{
										specEntry = lookupDwarfEntryByAbstractReference((Integer)refEntry.getAttributeValue(ATTR.DW_AT_specification), refEntry.getKind(), elfDebugInfo);
									}
									if (specEntry != null)
									{
										this.importDWARFAttributesFromVariableReferenceEntry(specEntry, symbol, elfDebugInfo);
										if (symbol.m_Symbol.isEmpty() && symbol.m_compilerQualifiedName != null)
										{
											int idx = symbol.m_compilerQualifiedName.lastIndexOf("::");
											if (idx != -1)
											{
												symbol.m_Symbol = symbol.m_compilerQualifiedName.substring(idx + "::".length());
											}
											else
											{
												symbol.m_Symbol = symbol.m_compilerQualifiedName;
											}
										}
									}
								}
								catch (NullPointerException npExc)
								{
									
								}
							}
							break;
						}
						case DW_AT_MIPS_linkage_name:
						{
							symbol.m_mipsLinkageName = getString(refEntry.getAttributeValue(attrib.attrName), attrib.valueForm);
							break;
						}
						case DW_AT_type:
						{
							if (symbol.m_lType == 0)
							{
								ResultData Reference = getReference(refEntry.getAttributeValue(attrib.attrName), refEntry.getUnitRefference(), attrib.valueForm);
								if (Reference != null && Reference.getLongCnt() == 1)
									symbol.m_lType =  Reference.getLongResult(0);
							}
							break;
						}
						case DW_AT_const_value:
						{
							ResultData Reference = getConstant(refEntry.getAttributeValue(attrib.attrName), attrib.valueForm);
							if ((Reference.getLongCnt() == 1))
							{
								// A constant value is stored as the symbol's address with a zero
								// register increment. This differs from getVariable, which passes
								// m_nRegAddrInc.
								symbol.SetAddress((long)(Reference.getLongResult(0)), 0, 0,0,0, 0, 0x100000000L);
							}
							break;
						}
						case DW_AT_declaration:
						{
							if(getFlag (refEntry.getAttributeValue(attrib.attrName)))
							{
								symbol.decl_reference = true;
							}
							break;
						}
					}
				}
			}
			catch (NullPointerException npExc)
			{
				return false;
			}
		}
		return true;
	}	
	
	
	/**
	 * Fills the type name and base type reference only when they are not already set. A null entry
	 * returns true, and a NullPointerException returns false.
	 */
	protected boolean importDWARFAttributesFromTypeReferenceEntry(DwarfEntry refEntry, ElfType elfType)
	{
		if (refEntry !=null)
		{
				try
				{
				for (DwarfAttribute attrib : refEntry.getAllAttributes())
				{
					switch (attrib.attrName)
					{
						case DW_AT_name:
						{
							String name = refEntry.getName();
							if (elfType.name.isEmpty() && name !=null)
							{
								elfType.name = name;
							}
							break;
						}
						case DW_AT_type:
						{
							if (elfType.bstype == 0)
							{
								ResultData Reference = getReference(refEntry.getAttributeValue(attrib.attrName), refEntry.getUnitRefference(), attrib.valueForm);
								if (Reference!=null && Reference.getLongCnt() == 1)
									elfType.bstype = Reference.getLongResult(0);
							}
							break;
						}
						
					}
				}
				}
				catch (NullPointerException npExc)
				{
					return false;
				}
		}
		return true;
	}	
	
	private void getVariable(DwarfEntry entry, ElfDebugInfo elfDebugInfo, Symbol symbol, ElfScopeBlock scope) throws ProgramFileProcessingException, IOException
	{
		assert(entry != null);
		boolean bLocation = false;
		boolean bdecl = false;
		boolean bglobal = false;
		long loffset = 0;
		long lbits = 0;
		long lbytes = 0;
		boolean glob_declaration = false;
		ResultData Result;
		boolean boffset = false;
		if (symbol == null)
		{	throw new ProgramFileProcessingException(NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_OUT_OF_MEMORY"));}
	
		// The symbol is cleared first, because the attribute loop only sets the fields whose
		// attributes are present. Stale values from a reused Symbol would otherwise survive.
		symbol.Clear();
		
		symbol.m_compilerQualifiedName = entry.getQualifiedName();
		
		for (DwarfAttribute attrib : entry.getAllAttributes())
		{
			switch (attrib.attrName)
			{
				case DW_AT_name:
					symbol.m_Symbol = getString(entry.getAttributeValue(attrib.attrName), attrib.valueForm);	
					break;
				case DW_AT_decl_file:
				{
					Result = getConstant(entry.getAttributeValue(attrib.attrName), attrib.valueForm);
					if (Result.getLongCnt() == 1)
						symbol.m_snFileIdx = (short)(Result.getLongResult(0) & 0xFFFF);
					break;
				}
				case DW_AT_decl_line:
				{
					Result = getConstant(entry.getAttributeValue(attrib.attrName), attrib.valueForm);
					if (Result.getLongCnt() == 1)
						symbol.m_nLineNo = (int)(Result.getLongResult(0) & 0xFFFFFFFF);						
					break;
				}
				case DW_AT_external:
					bglobal = (getFlag (entry.getAttributeValue(attrib.attrName)));
					break;
					
				// The specification is followed only while no name has been set, so a DW_AT_name
				// seen earlier wins. The referenced entry's external and declaration flags then
				// override the local ones.
				case DW_AT_specification:
				{
					if (symbol.m_Symbol.isEmpty())
					{
						DwarfEntry specEntry = null;
						try
						{
							specEntry = entry.getSpecification();
							if (specEntry == null)
							{
								specEntry = lookupDwarfEntryByAbstractReference((Integer)entry.getAttributeValue(ATTR.DW_AT_specification), entry.getKind(), elfDebugInfo);
							}
							if (specEntry != null)
							{
								this.importDWARFAttributesFromVariableReferenceEntry(specEntry, symbol, elfDebugInfo);
								// When the referenced entry supplies only a qualified name, the
								// part after the last "::" becomes the short name. Example:
								// "ns::Cls::v" gives "v", and a name without "::" is used whole.
								if (symbol.m_Symbol.isEmpty() && symbol.m_compilerQualifiedName != null)
								{
									int idx = symbol.m_compilerQualifiedName.lastIndexOf("::");
									if (idx != -1)
									{
										symbol.m_Symbol = symbol.m_compilerQualifiedName.substring(idx + "::".length());
									}
									else
									{
										symbol.m_Symbol = symbol.m_compilerQualifiedName;
									}
								}
								bglobal = symbol.glob_reference;
								bdecl = symbol.decl_reference;
							}
						}
						catch (NullPointerException npExc)
						{}
					}
					break;
				}
				case DW_AT_MIPS_linkage_name:
				{
					symbol.m_mipsLinkageName = getString(entry.getAttributeValue(attrib.attrName), attrib.valueForm);
					break;
				}
				case DW_AT_type:
				{
					Result  = getReference(entry.getAttributeValue(attrib.attrName), entry.getUnitRefference(), attrib.valueForm);
					if (Result != null && Result.getLongCnt() == 1)
						symbol.m_lType = Result.getLongResult(0);
					break;
				}
				case DW_AT_const_value:
				{
					Result = getConstant(entry.getAttributeValue(attrib.attrName), attrib.valueForm);
					if ((Result.getLongCnt() == 1))
					{
						// Constants get a fixed address with the register address increment. The
						// variable is also forced to static class, though a later declaration or
						// external check may still reclassify it.
						symbol.SetAddress((long)(Result.getLongResult(0)), 0, 0,0,0, m_nRegAddrInc, 0x100000000L);
						symbol.m_lClass = eSymbolClasses.SC_STAT.value();
					}
					break;										
				}
				case DW_AT_declaration:
					bdecl = getFlag (entry.getAttributeValue(attrib.attrName));
					break;
				
				case DW_AT_GNU_call_site_value:
				case DW_AT_call_value:
				case DW_AT_location:
				case DW_AT_data_member_location:
				{
					// Block forms carry an inline location expression, while constant forms are
					// offsets into the location lists. Any other form is only logged and leaves
					// bLocation false.
					if (isBlock (attrib.valueForm))
					{
						bLocation =	decode_variable_location_expression (elfDebugInfo, scope, symbol, attrib, entry);
					}
					else if (isConstant(attrib.valueForm)) 
					{
						bLocation =	decode_variable_debug_location_lists (elfDebugInfo, scope, symbol, attrib, entry);
					}								
					else
					{
						m_Logger.logp(Level.FINER, "ProgramFileElfDefault.class", "getVariable()", "Error! - Unknown Form for DW_AT_location or DW_AT_data_member_location ");
					}								
					break;
				}
				case DW_AT_byte_size:
				{
					Result = getConstant(entry.getAttributeValue(attrib.attrName), attrib.valueForm);
					if (Result.getLongCnt() == 1)
						lbytes = Result.getLongResult(0);
					break;
				}
				case DW_AT_bit_offset:
				{
					Result = getConstant(entry.getAttributeValue(attrib.attrName), attrib.valueForm);
					if (Result.getLongCnt() == 1)
					{
						boffset = true;
						loffset = Result.getLongResult(0);
					}
					break;
				}
				case DW_AT_bit_size:
				{
					Result = getConstant(entry.getAttributeValue(attrib.attrName), attrib.valueForm);
					if (Result.getLongCnt() == 1)
						lbits = Result.getLongResult(0);									
					break;
				}
				// Attributes of the abstract origin are merged in, filling only the fields that
				// are still empty. Its external and declaration flags then override the local
				// values.
				case DW_AT_abstract_origin:
				{
					DwarfEntry abstractOrigin = null;
					
					abstractOrigin = entry.getAbstractOrigin();
					if (abstractOrigin == null)
					{
						abstractOrigin = lookupDwarfEntryByAbstractReference((Integer)entry.getAttributeValue(ATTR.DW_AT_abstract_origin), entry.getKind(), elfDebugInfo);
					}
					if (abstractOrigin != null)
					{
						this.importDWARFAttributesFromVariableReferenceEntry(abstractOrigin, symbol, elfDebugInfo);
						bglobal = symbol.glob_reference;
						bdecl = symbol.decl_reference;								
					}									
					break;
				}
				case DW_AT_accessibility:
				{
					Result = getConstant(entry.getAttributeValue(attrib.attrName), attrib.valueForm);
					if (Result.getLongCnt() == 1)
						symbol.m_lAccessibility = Result.getLongResult(0);
					break;
				}
			}
		}
		
		// Only symbols that have both a name and a linkage name are mapped. A later symbol with
		// the same name replaces the earlier mapping.
		if (!symbol.Name().isEmpty() && !symbol.mipsLinkageName().isEmpty())
		{
			elfDebugInfo.symbolNameToMipsLinkedNameMap.put(symbol.Name(),symbol.mipsLinkageName());
		}
		
		// Order matters here. A declaration that is also external becomes SC_EXT and is flagged as
		// a global declaration, which later spares it the no-location flag. A bare declaration
		// becomes SC_EXTDEF and a bare external becomes SC_EXT.
		if (bdecl && bglobal)
		{
			symbol.m_lClass = eSymbolClasses.SC_EXT.value();
			symbol.decl_reference = bdecl;
			glob_declaration = true;
		}
		else if (bdecl)
			symbol.m_lClass = eSymbolClasses.SC_EXTDEF.value();
		else if (bglobal)
			symbol.m_lClass = eSymbolClasses.SC_EXT.value();
		
		// Only on-demand parsing tries to resolve an extern declaration against its definition. If
		// the first sync fails on a 16- or 32-bit dsPIC target, a second sync runs with the
		// alternate flag. A successful sync clears decl_reference.
		if (eDebugParsingModes.get(elfDebugInfo.debugParsingMode).equals(eDebugParsingModes.eModeOnDemand))
		{
			switch (eSymbolClasses.get((int)symbol.m_lClass))
			{
				case SC_EXT:
				case SC_EXTDEF:
				{
					if (bdecl) 	
					{
						if (elfDebugInfo.synchronizeExternalSymbolLocationAndType(symbol, false))
						{
							symbol.decl_reference = false;
						}
						else if (MDBFileMagic.is16or32bitDSPIC(m_nMachine, m_nElfFlags))
						{
							if (elfDebugInfo.synchronizeExternalSymbolLocationAndType(symbol, true))
							{
								symbol.decl_reference = false;
							}
						}
					}	  
					break;
				}
			}
		}
		
		// A bit field needs all three of bit size, byte size and bit offset. If any is missing the
		// symbol keeps its earlier class and gets no bitmask.
		if ((lbits != 0) && (lbytes != 0) && (boffset))
		{
			// The bit offset is reduced modulo the storage unit's width in bits, so an offset
			// counted across several units still lands inside this one. A zero lbytes is excluded
			// by the guard above, so the modulo cannot divide by zero.
			loffset = (loffset % (lbytes * 8));
			
			// bit field: mask of lbits ones, shifted from the MSB side of the storage unit
			long shift = (8*lbytes)-loffset-lbits;
			// Worked example: lbytes=1, lbits=3, loffset=2 gives shift=8-2-3=3, so the mask is
			// 0b111<<3 = 0x38. A negative shift (bit offset past the unit) is clamped to 0 rather
			// than shifting the wrong way. The literal 1 is an int, so the shift is done in 32
			// bits, and the result is then masked to 32 bits.
			symbol.m_lBitmask = (((1 << lbits) - 1) << (shift<0?0:shift)) & 0xFFFFFFFFL;
			symbol.m_lClass = eSymbolClasses.SC_FIELD.value();
		}
		
		if (lbytes != 0)
			symbol.m_lSize = (int)lbytes;	
		
		evaluateMemoryTypeSettings(symbol, elfDebugInfo);
		// If the memory type settings leave no memory kind, it defaults to file register memory.
		if (symbol.m_Memory == null)
			symbol.m_Memory = eSymbolMemory.FILE_REGISTER;			
		
		switch ( entry.getKind() )
		{
			case DW_TAG_variable:
			case DW_TAG_formal_parameter:
			{
				// A variable or parameter with no location, that is not a global declaration and
				// has no propagated constant, gets flag 1024. When it does have a location, AVR8
				// addresses are adjusted instead.
				if (!bLocation && !glob_declaration && !symbol.hasCompilerPropegatedConstValue())
				{
					symbol.setBooleanFlag(1024L);
				}	
				else
				{
					if (bLocation && MDBMagic.get(m_nMachine).equals(MDBMagic.EM_AVR8))
					{
						if (!symbol.getLocationList().isEmpty())
						{
							for (ISymbol.Location loc : symbol.getLocationList())
							{
								// Register-based stack-value locations hold no memory address, so
								// they are left untouched. Others are aligned using the program
								// word size for PROGRAM memory and the register address increment
								// otherwise.
								if (!loc.isRegisterBasedDWARFStackOpExpression((byte)LEOE.DW_OP_stack_value.value()))
								{				
									int wordSize = m_nRegAddrInc;
									if (symbol.Memory() == eSymbolMemory.PROGRAM)
									{
										wordSize = m_nWordSize;
									}							
									loc.addr = adjustAVRAddressOffsetOrAlignment(loc.addr, wordSize);
								}
							}
						}
					}
				}
				break;
			}
		}
		
	}
	
}
