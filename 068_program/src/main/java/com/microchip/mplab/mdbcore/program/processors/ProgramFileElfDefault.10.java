package com.microchip.mplab.mdbcore.program.processors;
import com.microchip.mplab.mdbcore.common.debug.SymbolType;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonExceptionTrapLogger;
import com.microchip.mplab.mdbcore.objectfileparsing.CompilationUnit;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarf.DwarfEntry;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.ATTR;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.INL;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.LANG;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.TAG;
import com.microchip.mplab.mdbcore.objectfileparsing.reader.MDBObjFileReader;
import com.microchip.mplab.mdbcore.program.ElfDebugInfo;
import com.microchip.mplab.mdbcore.program.ElfScopeBlock;
import com.microchip.mplab.mdbcore.program.ElfType;
import com.microchip.mplab.mdbcore.program.SubProgramInfo;
import com.microchip.mplab.mdbcore.program.Symbol;
import com.microchip.mplab.mdbcore.program.exceptions.ProgramFileProcessingException;
import com.microchip.mplab.mdbcore.program.interfaces.DebugParsingEvents;
import com.microchip.mplab.mdbcore.program.interfaces.IProgramFile;
import com.microchip.mplab.mdbcore.program.providers.IProgramFileProvider;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.Collection;
import java.util.ListIterator;
import java.util.logging.Level;

import org.eclipse.collections.api.block.procedure.Procedure;
import org.eclipse.collections.api.factory.Lists;
import org.eclipse.collections.api.list.MutableList;
import org.openide.util.TaskListener;

/**
 * Builds the debugger's scope and type tables from the DWARF compilation units of an ELF file read
 * through m_ElfReader.
 */
public final class ProgramFileElfDefault extends ProgramDefault<ProgramFileElfDefault> implements IProgramFile, IProgramFileProvider, TaskListener
{

	private static RandomAccessFile raf_performance;
	private final boolean ENABLE_DEBUG_LOAD_PERF_DUMP = System.getProperty("DumpElfTimeStampsLocation") != null;
	private MDBObjFileReader m_ElfReader = null;
	private int m_nMachine;
	private int m_nTargetAddressSize = 0;
	private int m_nFramePtr = 0;
	private int m_nStackPtr = -1;

	/**
	 * Walks every entry of every compilation unit. Scopes nest on sstack, where index 0 is always
	 * the innermost open scope and the last index is the base (global) block. Struct, union, class
	 * and enum types whose members are still being gathered sit on tstack. The mode decides
	 * whether declarations are skipped, whether the finished table is stored, and whether global
	 * symbols are loaded before and after the walk.
	 */
	private void buildSymbolTables(
			ElfDebugInfo elfDebugInfo,
			Collection<CompilationUnit> cuList,
			DebugParsingEvents.eDebugParsingEvents mode) throws IOException, ProgramFileProcessingException
	{
		long otherDeclarationsCnt = 0;
		long classtypecnt = 0;
		long lexblockcnt = 0;
		long subprogcnt = 0;
		long labstract = 0;

		int nStackPointer = elfDebugInfo != null ? elfDebugInfo.m_nStackPtr : -1;
		MutableList<ElfScopeBlock> sstack = Lists.mutable.empty();


		assert elfDebugInfo != null;
		assert m_ElfReader != null;

		switch (mode)
		{
			case eModePreProcLoad:
				clearElfResolveTypesResources(elfDebugInfo);
				loadGlobalSymbols(1, elfDebugInfo);
				break;
			case eModeOnDemandLoad:
				break;
		}

		// The base of the scope stack is the existing symbol table when there is one, so an
		// on-demand load adds to it instead of replacing it.
		if (elfDebugInfo.m_SymbolTable != null)
			sstack.add(0, elfDebugInfo.m_SymbolTable);
		else
			sstack.add(0, new ElfScopeBlock(elfDebugInfo.m_nFramePtr, nStackPointer, elfDebugInfo.m_nMachine));

		MutableList<ElfType> tstack = Lists.mutable.empty();
		MutableList<Object> DIE_SiblingObjectStack = Lists.mutable.empty();
		MutableList<ElfScopeBlock> DIE_CallsiteObjectsStack = Lists.mutable.empty();
		MutableList<SubProgramInfo> DIE_CurrentTailCallSubProgram = Lists.mutable.empty();
		// symbol and elfType are scratch objects refilled by each getter call. Whatever is kept is
		// stored as a copy (new Symbol(...), new ElfType(...)), so later entries cannot overwrite
		// data that was already stored.
		Symbol symbol = new Symbol();
		ElfType elfType = new ElfType();

		ElfScopeBlock Block = null;

		MutableList<DwarfEntry> cuEntries;
		DwarfEntry deparent;

		MutableList<TAG> resolvableDwarfDeclarationTypes = Lists.mutable.empty();

		if (mode == DebugParsingEvents.eDebugParsingEvents.eModePreProcLoad)
		{
			resolvableDwarfDeclarationTypes.add(TAG.DW_TAG_class_type);
			resolvableDwarfDeclarationTypes.add(TAG.DW_TAG_structure_type);
		}

		if (mode == DebugParsingEvents.eDebugParsingEvents.eModePreProcLoad || mode == DebugParsingEvents.eDebugParsingEvents.eModeOnDemandLoad)
			_dumpElfCompilationUnits(cuList, true);
		else
			_dumpElfCompilationUnits(cuList, false);

		for (CompilationUnit cu : cuList)
		{

			if (cu == null)
				continue;

			if (mode != DebugParsingEvents.eDebugParsingEvents.eModePreProcLoad)
				updateResolvedCompilationUnitStatus(mode, cu, elfDebugInfo);

			boolean isCPPUnit = cu.getLanguage() != null ? cu.getLanguage() == LANG.DW_LANG_C_plus_plus : false;

			if (isCPPUnit)
			{
				// resolvableDwarfDeclarationTypes lives across all units. Variable declarations
				// become skippable only while a C++ unit is being walked, so the tag is added here
				// and removed again for the next non-C++ unit.
				if (mode == DebugParsingEvents.eDebugParsingEvents.eModePreProcLoad)
				{
					resolvableDwarfDeclarationTypes.add(TAG.DW_TAG_variable);
				}
			}
			else
			{
				if (mode == DebugParsingEvents.eDebugParsingEvents.eModePreProcLoad)
				{
					resolvableDwarfDeclarationTypes.remove(TAG.DW_TAG_variable);
				}
			}

			if (!cu.statmentsProcessed())
				cu.InitDwarfLineEntries();

			m_nTargetAddressSize = cu.address_size;
			// A non-positive address size would break address and size handling later on, so the
			// unit is logged and 4 bytes is assumed.
			if (m_nTargetAddressSize <= 0)
			{
				MDBCommonExceptionTrapLogger.LogException(new ProgramFileProcessingException("Warning!!! Compilation unit target address size reported by compiler is <= 0\n"), Level.ALL);
				m_nTargetAddressSize = 4;
			}

			Block = new ElfScopeBlock(m_nFramePtr, nStackPointer, m_nMachine, cu);
			Block.m_lDebugInfoOffset = cu.unit_offset;

			getCompUnitRanges(cu.root, elfDebugInfo, Block);

			DwarfEntry root;

			// With an artificial root, only that root is placed in the entry list. The rest of the
			// unit is reached by following sibling offsets that are queued while walking (see
			// sibling_offset).
			if (cu.artificialRootEntryUpdated)
			{
				root = cu.artificialRoot;
			}
			else
			{
				root = cu.getRoot();

				if (root != null && root.hasChildren())
				{

					sstack.add(0, Block);
				}
				else
				{
					// A childless unit whose range is still the "undefined" pair (start 0, end
					// 0xffffffff) holds nothing to index and is skipped. A childless unit with a
					// real range is attached to the current scope as an empty block.
					if ((Block.m_lStartAddr == 0 && Block.m_lEndAddr == 0xffffffffL))
					{
						m_Logger.logp(Level.SEVERE, "ProgramFileProcessing", "BuildSymbolTable()", "Assert exception encountered: ELF compilation unit appears to be incomplete and was ignored!\nContinued Processing attempted.");

						continue;
					}
					else
					{
						if (!(sstack.size() - 1 >= 0))
						{
							assert false;
						}
						else
							sstack.get(0).InsertBlock(Block);
					}
				}
			}

			initLanguageProducer(elfDebugInfo, cu);

			if (cu.getSourceFileName() != null && cu.getCompilationDir() != null)
				elfDebugInfo.m_ScopeUnits.put(cu.getSourceFileName(), Block);

			cuEntries = Lists.mutable.empty();
			if (cu.artificialRootEntryUpdated)
				cuEntries.add(root);
			else
				cuEntries.addAll(cu.getEntries());

			DIE_CallsiteObjectsStack.clear();
			DIE_CurrentTailCallSubProgram.clear();

			ListIterator<DwarfEntry> itcu = cuEntries.listIterator();
			MutableList<Long> sibling_offset = Lists.mutable.empty();
			MutableList<DwarfEntry> ParentAndChildrenExpanded = Lists.mutable.empty();

			// The loop keeps going after the list is used up, as long as sibling offsets are still
			// queued. Only in the artificial-root case are those offsets read and turned into new
			// parent entries.
			while (itcu.hasNext() || !sibling_offset.isEmpty())
			{
				deparent = itcu.hasNext() ? itcu.next() : null;

				if (cu.artificialRootEntryUpdated && !sibling_offset.isEmpty() && deparent == null)
				{
					deparent = cu.getEntry(sibling_offset.remove(0));
				}

				ParentAndChildrenExpanded.clear();
				ParentAndChildrenExpanded.add(deparent);
				if (deparent.hasChildren())
					ParentAndChildrenExpanded.addAll(deparent.getExpandedChildren());

				for (ListIterator<DwarfEntry> itde = ParentAndChildrenExpanded.listIterator(); itde != null && itde.hasNext(); )
				{
					DwarfEntry de = itde.next();

					if (cu.artificialRootEntryUpdated)
					{
						DwarfEntry sibling = de.getSibling();
						if (sibling != null)
						{
							sibling_offset.add(sibling.getFileRefference());
						}
					}

					if (mode == DebugParsingEvents.eDebugParsingEvents.eModePreProcLoad)
					{
						if (ommitableDwarfDeclaration(de, resolvableDwarfDeclarationTypes))
						{
							TAG kind = de.getKind();

							if (ENABLE_DEBUG_LOAD_PERF_DUMP)
							{
								if (kind == TAG.DW_TAG_subprogram || kind == TAG.DW_TAG_subroutine_type)
									subprogcnt++;
								else if (kind == TAG.DW_TAG_lexical_block)
									lexblockcnt++;
								else if (kind == TAG.DW_TAG_class_type)
									classtypecnt++;
								else
									otherDeclarationsCnt++;
							}

							// A skipped subprogram or lexical block declaration also takes its
							// expanded children with it. The iterator moves forward up to and
							// including the entry flagged as the last abbreviation-table entry.
							if (kind == TAG.DW_TAG_subprogram || kind == TAG.DW_TAG_subroutine_type || kind == TAG.DW_TAG_lexical_block)
							{
								while (itde.hasNext())
								{
									DwarfEntry dwe = itde.next();
									if (!dwe.bLastAbbreviontblEntry)
									{
										continue;
									}
									else
										break;
								}

								continue;
							}

							// For other skipped declarations, following entries that are also
							// declarations are consumed. The first entry that is not one is
							// stepped back over, so the outer loop processes it next. The entry
							// flagged as the last abbreviation-table entry is consumed and is not
							// stepped back over.
							while (itde.hasNext())
							{
								DwarfEntry dwe = itde.next();
								if (!dwe.bLastAbbreviontblEntry && getFlag(dwe.getAttributeValue(ATTR.DW_AT_declaration, false)))
								{

									continue;
								}
								else
								{
									if (!dwe.bLastAbbreviontblEntry)
										itde.previous();
									break;
								}
							}
							continue;
						}
					}

					try
					{
						switch (de.getKind())
						{
							case DW_TAG_GNU_call_site:
							case DW_TAG_call_site:

								Block = new ElfScopeBlock(elfDebugInfo.m_nFramePtr, elfDebugInfo.m_nStackPtr, elfDebugInfo.m_nMachine, cu);
								getCallSite(de, elfDebugInfo, Block, symbol, isCPPUnit);
								DIE_CallsiteObjectsStack.add(Block);

								// A call site with an abstract origin flushes every call site
								// gathered so far into each pending tail-call subprogram. Call
								// sites without one wait until such a call site is reached.
								if (de.hasAbastractOrigin())
								{
									if (!DIE_CurrentTailCallSubProgram.isEmpty())
									{
										DIE_CallsiteObjectsStack.forEach((Procedure<ElfScopeBlock> & Serializable) callSiteObject -> DIE_CurrentTailCallSubProgram.forEach((Procedure<SubProgramInfo> & Serializable) subprogram ->
												subprogram.insertActualCallSite(callSiteObject)));

										DIE_CallsiteObjectsStack.clear();
									}
								}
								break;
							case DW_TAG_subprogram:
							case DW_TAG_inlined_subroutine:

								Block = new ElfScopeBlock(elfDebugInfo.m_nFramePtr, elfDebugInfo.m_nStackPtr, elfDebugInfo.m_nMachine, cu);
								getSubprogram(de, elfDebugInfo, Block, symbol, isCPPUnit);
								boolean isInlined = Block.m_bInlinedSubroutine;
								boolean isAbstract = !isInlined && (Block.m_nInlineType == INL.DW_INL_inlined.value() || Block.m_nInlineType == INL.DW_INL_declared_inlined.value());
								// The 0 / 0xffffffff pair without ranges marks a subprogram that
								// has no code address. Such entries are not added as
								// SubProgramInfo, although the inlined branch does not check this.
								boolean bScopeUndefined = (Block.m_lStartAddr == 0) && (Block.m_lEndAddr == 0xffffffffL) && (!Block.m_hasRanges);

								boolean shouldAddSubProgram = false;
								if (isInlined)
								{
									// Because && binds tighter than ||, the test is: (a valid
									// address pair with end below 0xffffffff) or (ranges flagged
									// and present).
									shouldAddSubProgram = (Block.m_lStartAddr >= 0) && (Block.m_lEndAddr > 0) && (Block.m_lEndAddr < 0xffffffffL) || Block.m_hasRanges && Block.m_ranges != null;

									if (Block.m_lcallFile > 0)
									{
										try
										{
											if (cu.getStatementList() != null)
											{
												String filePath = cu.getStatementList().getFilePath((int) Block.m_lcallFile);
												Block.m_callFileFullPath = cu.getStatementList().getFileEntryAbsolutePath(cu.getCompilationDir(), filePath);
											}
										}
										catch (NullPointerException ex)
										{
											int i = 0;
										}
									}
								}
								else if (!bScopeUndefined && !isAbstract)
								{
									shouldAddSubProgram = (Block.m_lStartAddr >= 0) && (Block.m_lEndAddr > 0) && (Block.m_lEndAddr < 0xffffffffL) || Block.m_hasRanges && Block.m_ranges != null;
								}

								if (shouldAddSubProgram)
								{
									SubProgramInfo subProg = new SubProgramInfo(symbol, Block, cu, elfDebugInfo.m_gcc_arm_exec_space_symbols_map);
									subProg.debugInfoOffset = de.getFileRefference();

									// Equal SubProgramInfo entries are added only once. Only a
									// newly added entry can receive tail-call sites.
									if (!elfDebugInfo.m_subProgramInfo.contains(subProg))
									{
										elfDebugInfo.m_subProgramInfo.add(subProg);

										if (subProg.gnuAllTailCallSites)
											DIE_CurrentTailCallSubProgram.add(subProg);
									}
								}

								if (!isInlined && (isAbstract))
								{
									if (!symbol.m_Symbol.isEmpty())
									{
										// labstract records the scope stack depth at which an
										// abstract (inline-origin) subprogram was seen. While it
										// is non-zero, parameters, variables and labels go to
										// m_AbstractEntries, keyed by DIE offset, instead of into
										// a scope.
										labstract = sstack.size();

										elfDebugInfo.m_AbstractEntries.put(de.getFileRefference(), new Symbol(symbol));
									}
								}

								int nEnd = sstack.size() - 1;
								if (nEnd < 0)
									assert (false);

								boolean decl = getFlag(de.getAttributeValue(ATTR.DW_AT_declaration, false));
								// A size of 0 is replaced by the unit's address size, so a
								// function symbol has the size of a code address.
								if (symbol.m_lSize == 0)
									symbol.m_lSize = cu.address_size;

								if (Block.m_bInlinedSubroutine || !isAbstract || symbol.m_Symbol.isEmpty())
								{

									// External definitions go to nEnd, the base block, so they are
									// visible everywhere. Other definitions go to the innermost
									// scope. Declarations are not inserted.
									if (symbol.m_lClass == SymbolType.eSymbolClasses.SC_EXT.value())
									{
										if (!decl)
											insertSymbolToStack(sstack, nEnd, symbol);
									}
									else if (!decl)
									{
										sstack.get(0).InsertSymbol(new Symbol(symbol));
									}
								}
								else
								{
									labstract = sstack.size();

									elfDebugInfo.m_AbstractEntries.put(de.getFileRefference(), new Symbol(symbol));
								}

								// A subprogram with children opens a scope. It is pushed on both
								// stacks and popped at its end-of-scope entry. An external
								// declaration is tracked on the sibling stack but not pushed on
								// sstack.
								if (de.hasChildren())
								{
									DIE_SiblingObjectStack.add(0, Block);

									if (symbol.m_lClass == SymbolType.eSymbolClasses.SC_EXT.value())
									{

										if (!decl)
											sstack.add(0, Block);
									}
									else
									{
										sstack.add(0, Block);
									}
								}
								else if (labstract != 0)
								{
									labstract = 0;
								}
								else
								{
									sstack.get(0).InsertBlock(Block);
								}
								break;
							case DW_TAG_lexical_block:
								if (de.hasChildren())
								{
									Block = new ElfScopeBlock(
											elfDebugInfo.m_nFramePtr,
											elfDebugInfo.m_nStackPtr,
											elfDebugInfo.m_nMachine,
											sstack.get(0).m_lFrameBase,
											cu);

									getLexicalBlock(
											de,
											elfDebugInfo,
											Block);

									sstack.add(0, Block);
									DIE_SiblingObjectStack.add(0, Block);
								}
								break;
							case DW_TAG_formal_parameter:
								// For parameters, any declaration attribute (even a false one)
								// makes the entry skipped. This differs from the flag test that
								// variables use.
								if (de.getAttributeValue(ATTR.DW_AT_declaration, false) != null)
								{

									continue;
								}

								getVariable(de, elfDebugInfo, symbol, sstack.get(0));

								boolean artificial = getFlag(de.getAttributeValue(ATTR.DW_AT_artificial));
								// A parameter held in a register becomes SC_REGPARM. Otherwise it
								// is SC_ARTIFICIAL when flagged artificial, and SC_ARG in all
								// other cases.
								if (symbol.m_lClass == SymbolType.eSymbolClasses.SC_REG.value())
									symbol.m_lClass = SymbolType.eSymbolClasses.SC_REGPARM.value();
								else if (artificial)
									symbol.m_lClass = SymbolType.eSymbolClasses.SC_ARTIFICIAL.value();
								else
									symbol.m_lClass = SymbolType.eSymbolClasses.SC_ARG.value();

								if (labstract > 0)
									elfDebugInfo.m_AbstractEntries.put(de.getFileRefference(), new Symbol(symbol));
								else
									sstack.get(0).InsertSymbol(new Symbol(symbol));
								break;
							case DW_TAG_variable:

								// Declarations are skipped unless they are external, so extern
								// variables still reach the global scope.
								if (getFlag(de.getAttributeValue(ATTR.DW_AT_declaration, false)) && !getFlag(de.getAttributeValue(ATTR.DW_AT_external, false)))
								{

									continue;
								}

								getVariable(de, elfDebugInfo, symbol, sstack.get(0));

								nEnd = sstack.size() - 1;
								if (nEnd < 0)
									assert (false);

								if (labstract != 0)
								{
									elfDebugInfo.m_AbstractEntries.put(de.getFileRefference(), new Symbol(symbol));
								}
								else if (symbol.m_lClass == SymbolType.eSymbolClasses.SC_EXT.value())
								{

									// The trailing ';' separates the file name in
									// m_fileScopeFileName.
									symbol.m_fileScopeFileName = cu.getSourceFileName() + ";";
									// With no location list, the address is set to -1. The symbol
									// keeps the unit's begin and end address range.
									if (symbol.getLocationList().isEmpty())
										symbol.SetAddress(-1, cu.getBeginAddress(), cu.getEndAddress());
									else
									{
										symbol.SetAddress(symbol.Address(), cu.getBeginAddress(), cu.getEndAddress());
										// On AVR8, the address of the SP or SPL variable becomes
										// the stack pointer address used by the reader.
										if (MDBMagic.EM_AVR8.equals(MDBMagic.get(m_nMachine)) && (symbol.Name().equals("SP") || symbol.Name().equals("SPL")))
											m_nStackPtr = (int) symbol.Address();

									}
									sstack.get(nEnd).InsertSymbol(new Symbol(symbol));
								}
								else if (symbol.m_lClass != SymbolType.eSymbolClasses.SC_EXTDEF.value())
								{
									Symbol sym = new Symbol(symbol);
									// A static whose compiler-qualified name equals its plain name
									// is treated as file scope. It is inserted into the base block
									// and also into the innermost scope.
									if (symbol.m_lClass == SymbolType.eSymbolClasses.SC_STAT.value() && sym.m_compilerQualifiedName.compareTo(sym.m_Symbol) == 0)
									{
										sym.m_fileScopeFileName = cu.getSourceFileName() + ";";
										sstack.get(nEnd).InsertSymbol(new Symbol(sym));

										sym.SetAddress(sym.Address(), cu.getBeginAddress(), cu.getEndAddress());
										sstack.get(0).InsertSymbol(new Symbol(sym));
									}
									else
									{
										sstack.get(0).InsertSymbol(new Symbol(sym));
									}
								}
								break;
							case DW_TAG_label:

								getLabel(de, elfDebugInfo, symbol);

								if (labstract != 0)
									elfDebugInfo.m_AbstractEntries.put(de.getFileRefference(), new Symbol(symbol));
								else
									sstack.get(0).InsertSymbol(new Symbol(symbol));
								break;
							case DW_TAG_base_type:

								getType(de, elfType);
								elfDebugInfo.putELFType(de.getFileRefference(), new ElfType(elfType));
								break;
							case DW_TAG_typedef:
							case DW_TAG_volatile_type:
							case DW_TAG_const_type:

								getType(de, elfType);

								if (de.getKind() == TAG.DW_TAG_const_type)
									elfType.isConstType = true;

								if (elfType.bstype != 0)
								{
									if (de.getQualifiedName() != null && !de.getQualifiedName().isEmpty())
									{
										elfType.name = de.getQualifiedName();
									}
									elfType.dvtype = SymbolType.eSymbolClasses.SC_TPDEF.value();
								}

								elfDebugInfo.putELFType(de.getFileRefference(), new ElfType(elfType));
								break;
							case DW_TAG_pointer_type:
							case DW_TAG_ptr_to_member_type:

								getType(de, elfType);

								if (elfType.resolved && (elfType.size > 0) && (elfType.bstype == 0))
									elfType.type = SymbolType.eDerivedType.ST_PTR.value() << 5 | SymbolType.eFundamentalType.ST_VOID.value();
								else
									elfType.dvtype = SymbolType.eDerivedType.ST_PTR.value();

								elfDebugInfo.putELFType(de.getFileRefference(), new ElfType(elfType));
								break;
							case DW_TAG_array_type:

								getType(de, elfType);

								elfType.dvtype = SymbolType.eDerivedType.ST_ARY.value();
								boolean status;
								if (de.hasChildren())
								{
									status = getArrayDimensions(de, elfType);
									if (status)
									{

										// After the dimensions are read from the subrange
										// children, those children are consumed up to the
										// DW_TAG_null terminator so they are not handled as
										// separate entries.
										while (itde.hasNext())
										{
											if (itde.next().getTag() == TAG.DW_TAG_null)
												break;
										}
									}
								}
								elfDebugInfo.putELFType(de.getFileRefference(), new ElfType(elfType));
								break;
							case DW_TAG_subroutine_type:

								getType(de, elfType);
								elfType.dvtype = SymbolType.eDerivedType.ST_FCN.value();
								if (elfType.type == 0)
									elfType.type = SymbolType.eFundamentalType.ST_VOID.value();
								if (de.hasChildren())
								{
									while (itde.hasNext())
									{
										if (itde.next().getTag() == TAG.DW_TAG_null)
											break;
									}
								}
								elfDebugInfo.putELFType(de.getFileRefference(), new ElfType(elfType));
								break;
							case DW_TAG_enumeration_type:

								getType(de, elfType);
								if (elfType.type == 0)
									elfType.type = SymbolType.eFundamentalType.ST_ENUM.value();
								// An enum with an explicit size stops pointing at its underlying
								// base type.
								if (elfType.size != 0)
									elfType.bstype = 0;
								elfDebugInfo.putELFType(de.getFileRefference(), new ElfType(elfType));
								// The enum itself is stored first. A copy retagged as
								// member-of-enum is pushed so the enumerators that follow collect
								// into it.
								if (de.hasChildren())
								{
									elfType.type = SymbolType.eFundamentalType.ST_MOE.value();
									elfType.sclass = SymbolType.eSymbolClasses.SC_MOE.value();
									elfType.offset = de.getFileRefference();
									elfType.members.clear();
									tstack.add(0, new ElfType(elfType));

									DIE_SiblingObjectStack.add(0, tstack.get(0));
								}
								break;
							case DW_TAG_template_type_param:

								getType(de, elfType);
								if (de.getQualifiedName() != null && !de.getQualifiedName().isEmpty())
									elfType.name = de.getQualifiedName();
								elfDebugInfo.putELFType(de.getFileRefference(), new ElfType(elfType));
								break;
							case DW_TAG_template_value_param:

								getType(de, elfType);

								elfDebugInfo.putELFType(de.getFileRefference(), new ElfType(elfType));
								break;
							case DW_TAG_reference_type:

								getType(de, elfType);

								if (elfType.resolved && (elfType.size > 0) && (elfType.bstype == 0))
									elfType.type = SymbolType.eDerivedType.ST_OBJREF.value() << 5 | SymbolType.eFundamentalType.ST_VOID.value();

								else
									elfType.dvtype = SymbolType.eDerivedType.ST_OBJREF.value();

								elfDebugInfo.putELFType(de.getFileRefference(), new ElfType(elfType));
								break;
							case DW_TAG_inheritance:

								getType(de, elfType);
								cu.getEntry(elfType.bstype);
								if (elfType.bstype != 0 && !tstack.isEmpty())
								{
									elfDebugInfo.putELFType(de.getFileRefference(), new ElfType(elfType));
									Symbol member = getInheritedMemberVariable(de, elfDebugInfo, elfType, cu);
									member.m_lClass = tstack.get(0).sclass;
									tstack.get(0).members.add(member);
								}
								break;
							case DW_TAG_structure_type:

								getType(de, elfType);
								if (elfType.type == 0)
									elfType.type = SymbolType.eFundamentalType.ST_STRUCT.value();
								elfDebugInfo.putELFType(de.getFileRefference(), new ElfType(elfType));
								// A struct or class declaration is pushed even without children.
								// It then ends with no members and is queued as unresolved for
								// name matching further down.
								if (de.hasChildren() || elfType.declaration)
								{
									elfType.sclass = SymbolType.eSymbolClasses.SC_MOS.value();
									elfType.offset = de.getFileRefference();
									elfType.members.clear();
									tstack.add(0, new ElfType(elfType));
									DIE_SiblingObjectStack.add(0, tstack.get(0));
								}
								break;
							case DW_TAG_union_type:

								getType(de, elfType);
								if (elfType.type == 0)
									elfType.type = SymbolType.eFundamentalType.ST_UNION.value();
								elfDebugInfo.putELFType(de.getFileRefference(), new ElfType(elfType));
								if (de.hasChildren())
								{
									elfType.sclass = SymbolType.eSymbolClasses.SC_MOU.value();
									elfType.offset = de.getFileRefference();
									elfType.members.clear();
									tstack.add(0, new ElfType(elfType));
									DIE_SiblingObjectStack.add(0, tstack.get(0));
								}
								break;
							case DW_TAG_class_type:

								getType(de, elfType);
								if (elfType.type == 0)
									elfType.type = SymbolType.eFundamentalType.ST_CLASS.value();
								elfDebugInfo.putELFType(de.getFileRefference(), new ElfType(elfType));
								if (de.hasChildren() || elfType.declaration)
								{
									elfType.sclass = SymbolType.eSymbolClasses.SC_MOC.value();
									elfType.offset = de.getFileRefference();
									elfType.members.clear();
									tstack.add(0, new ElfType(elfType));
									DIE_SiblingObjectStack.add(0, tstack.get(0));
								}
								break;
							case DW_TAG_member:

								getVariable(de, elfDebugInfo, symbol, sstack.get(0));
								if (!tstack.isEmpty())
								{
									if (symbol.m_lClass != SymbolType.eSymbolClasses.SC_FIELD.value())
										symbol.m_lClass = tstack.get(0).sclass;
									tstack.get(0).members.add(new Symbol(symbol));
								}
								break;
							case DW_TAG_enumerator:

								getVariable(de, elfDebugInfo, symbol, sstack.get(0));

								if (!tstack.isEmpty())
								{
									if (symbol.m_lClass != SymbolType.eSymbolClasses.SC_FIELD.value())
									{
										symbol.m_lType = tstack.get(0).type;
										symbol.m_lClass = tstack.get(0).sclass;
										symbol.m_lSize = (int) tstack.get(0).size;
									}
									tstack.get(0).members.add(new Symbol(symbol));
								}
								break;
							default:

								break;
						}

						// The end of a scope closes the most recently opened owner. A scope block
						// is popped and joined to its parent, or dropped when it is the abstract
						// one at depth labstract. A type is popped, and its members are published
						// in m_StructTable under its DIE offset.
						if (de.isEndOfScope() || !itde.hasNext())
						{
							boolean isMethodOrLexicalBlock = !DIE_SiblingObjectStack.isEmpty() && (DIE_SiblingObjectStack.get(0) instanceof ElfScopeBlock);
							if (isMethodOrLexicalBlock)
							{
								assert (sstack.size() >= 1);
								// The base block is never popped here.
								if (sstack.size() > 1)
								{
									Block = sstack.remove(0);
									if (labstract == sstack.size())
										labstract = 0;
									else
										sstack.get(0).InsertBlock(Block);
								}

								DIE_SiblingObjectStack.remove(0);
							}
							else
							{
								if (!tstack.isEmpty())
								{
									elfDebugInfo.m_StructTable.put(tstack.get(0).offset, tstack.get(0).members);
									ElfType currentType = tstack.remove(0);
									// A type without members cannot be resolved yet. It is kept
									// for the name-based pass after all units are processed.
									if (currentType.members.isEmpty())
									{
										elfDebugInfo.m_UnresolvedTypeStacks.add(currentType);
									}
									else
									{
										addResolvedReference(currentType, elfDebugInfo);
										DIE_SiblingObjectStack.remove(currentType);
									}
								}
							}
						}
					}
					catch (IllegalArgumentException ex)
					{
						m_Logger.logp(Level.WARNING, "ProgramFileProcessing", "BuildSymbolTable()", "Exception encountered: " + ex.getMessage() + ". Processing continued.");
					}
				}
			}

			assert (tstack.isEmpty());

			assert (sstack.size() >= 1);
			// Closes this unit's block. The base block always remains at index 0 for the next
			// unit.
			if (sstack.size() > 1)
			{
				Block = sstack.remove(0);
				if (labstract == sstack.size())
					labstract = 0;
				else
					sstack.get(0).InsertBlock(Block);
			}
		}

		long t1, t2;
		t1 = t2 = 0;
		if (ENABLE_DEBUG_LOAD_PERF_DUMP)
		{
			t1 = System.currentTimeMillis();
		}

		// post processing resolve for cases where resolve not possible. Match on type name and type properties then
		// place members on matching type that do not have members that may have been matched with a unique member structure
		// reference.
		if (elfDebugInfo.m_UnresolvedTypeStacks != null && !elfDebugInfo.m_UnresolvedTypeStacks.isEmpty())
		{
			// A member-less type takes the members of a resolved type with the same class, name
			// and type code, and only when that type has a non-zero size.
			if (!elfDebugInfo.partitionedResolvedMemberReference.isEmpty())
			{
				elfDebugInfo.partitionedResolvedMemberReference.stream().forEach(set -> set.forEach(

						resolvedMemberEtype -> elfDebugInfo.m_UnresolvedTypeStacks.stream().forEach(

								missingMembereType ->
								{
									if (missingMembereType instanceof ElfType)
									{
										ElfType unResolvedObj = (ElfType) missingMembereType;

										if (unResolvedObj.members.isEmpty())
										{
											if (unResolvedObj.sclass == resolvedMemberEtype.sclass && unResolvedObj.name.equals(resolvedMemberEtype.name) && unResolvedObj.type == resolvedMemberEtype.type)
											{
												if (resolvedMemberEtype.size > 0)
												{
													unResolvedObj.members.addAll(resolvedMemberEtype.members);
													elfDebugInfo.m_UnresolvedTypeStacks.remove(missingMembereType);
												}
											}
										}
									}
								}
						)));
			}
		}

		if (ENABLE_DEBUG_LOAD_PERF_DUMP)
		{
			t2 = System.currentTimeMillis();
			// Elapsed milliseconds are turned into seconds, for example 2500 ms becomes 2.5.
			float time = (float) ((t2 - t1) / 1000.0);

			String formatstr = "Post resolve processing of missing types from declarations. Total Time (Sec): %f";
			System.out.println(String.format(formatstr, time));
			if (raf_performance != null)
			{
				raf_performance.writeBytes(String.format("Post Resolve missing types from declarations - Total Time (Sec): %f\n", time));
			}
		}

		// Scopes left open by entries without matching end markers are folded into the base block,
		// so their symbols stay reachable.
		if (sstack.size() > 1)
		{
			String msg = String.format("*** Warning! BuildSymbolTables() has %d unmerged scope blocks remaining in sstack. Attempting to merge remaining scope blocks into base stack object to restore symbol scope availability.", sstack.size() - 1);
			MDBCommonExceptionTrapLogger.LogException(new ProgramFileProcessingException(msg), Level.ALL);

			while (sstack.size() > 1)
			{
				Block = sstack.get(0);
				sstack.remove(Block);
				sstack.get(0).InsertBlock(Block);
			}
		}

		assert (sstack.size() == 1);
		// An on-demand load only adds to the existing table, then discards the partial-resolution
		// state. The other modes store the base block as the symbol table.
		switch (mode)
		{
			case eModeOnDemandLoad:
				elfDebugInfo.partitionedResolvedMemberReference.clear();
				elfDebugInfo.m_UnresolvedTypeStacks.clear();
				break;
			case eModePreProcLoad:
			case eModeOnDemandExhaustiveSymbolSearch:
			case eModeOnDemandDebugEventUpdate:
				elfDebugInfo.m_SymbolTable = sstack.get(0);
				break;
		}

		switch (mode)
		{
			case eModePreProcLoad:
				loadGlobalSymbols(2, elfDebugInfo);
				break;
		}

		if (ENABLE_DEBUG_LOAD_PERF_DUMP)
		{
			t1 = System.currentTimeMillis();
		}

		switch (mode)
		{
			case eModeOnDemandLoad:
			case eModePreProcLoad:
			case eModeOnDemandExhaustiveSymbolSearch:
			case eModeOnDemandDebugEventUpdate:

				if (!cuList.isEmpty())
					ResolveTypes(elfDebugInfo);
				break;
		}

		if (ENABLE_DEBUG_LOAD_PERF_DUMP)
		{
			t2 = System.currentTimeMillis();

			float timeSec = 0;
			if (t2 >= t1)
			{
				timeSec = (float) ((t2 - t1) / 1000.0);
				if (ENABLE_DEBUG_LOAD_PERF_DUMP)
				{
					System.out.println(String.format("ResolveTypes() Total Time (Sec): %f", timeSec));
				}
			}

			t1 = System.currentTimeMillis();
		}

		switch (mode)
		{
			case eModeOnDemandLoad:
			case eModePreProcLoad:
			case eModeOnDemandExhaustiveSymbolSearch:
			case eModeOnDemandDebugEventUpdate:

				if (!cuList.isEmpty())
				{
					// The static depth counter is reset before each resolve pass, so the reported
					// deepest depth belongs to this pass.
					ElfDebugInfo.resolveReferencesDepth = 0;
					assert (elfDebugInfo.partitionedELFTypeMaps != null);
					elfDebugInfo.resolveReferences(elfDebugInfo.m_SymbolTable);
				}
				break;
		}

		if (ENABLE_DEBUG_LOAD_PERF_DUMP)
		{
			t2 = System.currentTimeMillis();

			float timeSec = 0;
			if (t2 >= t1)
			{
				timeSec = (float) ((t2 - t1) / 1000.0);
				if (ENABLE_DEBUG_LOAD_PERF_DUMP)
				{
					System.out.println(String.format("ResolveReferences() Total Time (Sec): %f", timeSec));
				}
			}

			System.out.println("\nNumber of class declarations bypassed: " + classtypecnt + "\n");
			System.out.println("Number of sub program declarations bypassed: " + subprogcnt + "\n");
			System.out.println("Number of lexical block declarations bypassed: " + lexblockcnt + "\n");
			System.out.println("All other declarations bypassed: " + otherDeclarationsCnt + "\n");

			if (ElfDebugInfo.resolveReferencesDepth > 0)
			{
				System.out.println("Deepest Scope Node Depth " + ElfDebugInfo.resolveReferencesDepth + "\n");
			}
		}
	}

}
