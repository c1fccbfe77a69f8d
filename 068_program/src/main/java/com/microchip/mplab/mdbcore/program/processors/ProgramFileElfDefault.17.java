package com.microchip.mplab.mdbcore.program.processors;
import com.microchip.mplab.mdbcore.common.debug.SymbolType;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBFileMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.ResultData;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarf.DwarfEntry;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.ATTR;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.FORM;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.INL;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.LEOE;
import com.microchip.mplab.mdbcore.objectfileparsing.elf.ElfSymbolTable;
import com.microchip.mplab.mdbcore.objectfileparsing.reader.MDBObjFileReader;
import com.microchip.mplab.mdbcore.objectfileparsing.section.DwarfAttribute;
import com.microchip.mplab.mdbcore.objectfileparsing.section.ELFStringTableSection;
import com.microchip.mplab.mdbcore.objectfileparsing.section.ElfSection;
import com.microchip.mplab.mdbcore.objectfileparsing.section.LocationEntry;
import com.microchip.mplab.mdbcore.objectfileparsing.section.LocationList;
import com.microchip.mplab.mdbcore.objectfileparsing.section.RangeEntry;
import com.microchip.mplab.mdbcore.program.ElfDebugInfo;
import com.microchip.mplab.mdbcore.program.ElfScopeBlock;
import com.microchip.mplab.mdbcore.program.Symbol;
import com.microchip.mplab.mdbcore.program.exceptions.ProgramFileProcessingException;
import com.microchip.mplab.mdbcore.program.interfaces.IProgramFile;
import com.microchip.mplab.mdbcore.program.providers.IProgramFileProvider;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import org.openide.util.NbBundle;
import org.openide.util.TaskListener;

public final class ProgramFileElfDefault extends ProgramDefault<ProgramFileElfDefault> implements IProgramFile, IProgramFileProvider, TaskListener {

    private TreeMap<Long, Set<ElfSymbolTable>> sectionNameAddressMap = null;
    private MDBObjFileReader m_ElfReader = null;
    private MDBFileMagic m_FileMagic = null;
    private int m_nWordSize = 0;
    private int m_nCodeAlignmentFactor = 1;
    private int m_nFramePtr = 0;
    private int m_nStackPtr = -1;

    private int m_nMachine;
    private int m_nElfFlags = 0;
    private boolean m_bSymbol = false;

    private int findSection(Symbol symbol, ElfDebugInfo elfDebugInfo) throws IOException {
        int idx = 0;
        ELFStringTableSection SymStrsTbl = null;

        if (elfDebugInfo.m_SymStrings == null) {
            elfDebugInfo.m_SymStrings = m_ElfReader.getELFStringTableSection(".strtab");
        }

        if (elfDebugInfo.m_SymStrings != null) {
            SymStrsTbl = elfDebugInfo.m_SymStrings;
        }
        ListIterator<ElfSymbolTable> lstSymbolTables = null;

        if (elfDebugInfo.m_ElfSymbolTable == null) {
            elfDebugInfo.m_ElfSymbolTable = m_ElfReader.getELFSymbolTables();
        }

        if (elfDebugInfo.m_ElfSymbolTable != null) {
            lstSymbolTables = elfDebugInfo.m_ElfSymbolTable.listIterator();
        }

        // Only the first location's address is used as the lookup key. A symbol with an empty name
        // or no locations gets 0, and 0 is still looked up on the non-von-Neumann path because
        // lAddress >= 0 holds there.
        long lAddress = symbol.m_Symbol.length() > 0 && symbol.LocList().size() > 0 ? ((ISymbol.Location) symbol.LocList().get(0)).addr : 0;

        // The address-to-symbols map is built lazily, once, and then reused by later calls. It is
        // rebuilt only while empty, so a file with no named symbols rescans the table on every
        // call. Each key may map to several entries because symbols can share an address.
        if (sectionNameAddressMap == null || sectionNameAddressMap.isEmpty()) {
            if (sectionNameAddressMap == null) {
                sectionNameAddressMap = new TreeMap<>();
            }
            assert lstSymbolTables != null;
            if (lstSymbolTables != null) {
                ElfSymbolTable est = null;
                while (lstSymbolTables.hasNext()) {
                    est = lstSymbolTables.next();
                    String name = SymStrsTbl.getString(est.st_name);
                    Set<ElfSymbolTable> est_t = null;
                    // Entries with an empty name are never indexed. st_value is the key, and
                    // entries at the same value are collected in one set.
                    if (est.st_value >= 0 && name.length() != 0) {
                        est_t = sectionNameAddressMap.get(est.st_value);
                        if (est_t != null) {
                            est_t.add(est);
                        } else {
                            Set<ElfSymbolTable> st_set = new HashSet<>();
                            st_set.add(est);
                            sectionNameAddressMap.put(est.st_value, st_set);
                        }
                    }
                }
            }
        }

        Set<ElfSymbolTable> est_set = null;
        //if this is a von Neumann image then we can use the ISymbol address as a key into our treemap containing potential matched symbols

        if (MDBMagic.is32bitVonNeumannArch(m_nMachine) && lAddress > 0 && symbol.m_Symbol.length() != 0) {
            est_set = sectionNameAddressMap.get(lAddress);
        } else if (lAddress >= 0 && symbol.m_Symbol.length() != 0) {
            est_set = sectionNameAddressMap.get(lAddress);
        }

        //several symbol table entries may share an address, so compare names
        if (est_set != null) {
            for (ElfSymbolTable est : est_set) {
                String symbolName = SymStrsTbl.getString(est.st_name);

                // When m_bSymbol is set, one leading underscore is dropped from the table name
                // before comparing, so "_foo" matches a debug name "foo".
                if (m_bSymbol && symbolName.startsWith("_")) {
                    symbolName = symbolName.substring(1);
                }
                if (m_FileMagic.getMagic() == MDBMagic.EM_MCHP_PIC && symbolName != null && symbolName.indexOf("@") > -1) {
                    symbolName = symbolName.replace("@", "::");
                }

                // For local data objects the name is cut at the first dot, so a table name like
                // "count.1" compares as "count".
                if (ElfSymbolTable.ELF32_ST_BIND(est.st_info) == ElfSymbolTable.eSymBinding.STB_LOCAL.value() &&
                        ElfSymbolTable.ELF32_ST_TYPE(est.st_info) == ElfSymbolTable.eSymType.STT_OBJECT.value() && (idx = symbolName.indexOf(".")) != -1) {
                    symbolName = symbolName.substring(0, idx);
                }

                if (symbol.m_Symbol.length() > 0) {
                    if (symbol.m_Symbol.equals(symbolName)) {
                        return est.st_shndx;
                    }
                    // sometimes missing leading _ in object name
                    if (symbol.m_Symbol.substring(m_bSymbol ? 1 : 0).equals(symbolName)) {
                        return est.st_shndx;
                    }
                    if (symbol.m_compilerQualifiedName != null && symbol.m_compilerQualifiedName.equals(symbolName)) {
                        return est.st_shndx;
                    }
                }
            }
        }
        // SHN_UNDEF is returned when no entry at the address matches any form of the name.
        return ElfSection.eSectionSpecialIdx.SHN_UNDEF.value();
    }

    private void getCallSite(DwarfEntry entry, ElfDebugInfo elfDebugInfo, ElfScopeBlock Block, Symbol symbol, boolean isCPlusPlus) throws IOException, ProgramFileProcessingException {
        assert Block != null;

        // set the symbol name if available
        String defaultName = entry.getQualifiedName();
        symbol.m_Symbol = defaultName != null ? defaultName : "";
        symbol.m_compilerQualifiedName = symbol.m_Symbol;

        Block.setSubprogramName(defaultName);
        // -1 means no DW_AT_low_pc has been seen yet. An override only applies if low_pc comes
        // before abstract_origin in attribute order. Otherwise the start address is left as
        // getSubprogram set it.
        long overrideLowPC = -1;

        for (DwarfAttribute dwAttr : entry.getAllAttributes()) {
            switch (dwAttr.attrName) {
                case DW_AT_abstract_origin: {
                    // a call to an inlined routine refers to a routine entry point by reference
                    DwarfEntry abstractOrigin = entry.getAbstractOrigin();
                    if (abstractOrigin == null) {
                        abstractOrigin = lookupDwarfEntryByAbstractReference(
                                (Integer) entry.getAttributeValue(ATTR.DW_AT_abstract_origin),
                                entry.getKind(), elfDebugInfo);
                    }
                    if (abstractOrigin != null) {
                        Block.m_lAbstractOrigin = abstractOrigin.getFileRefference();
                        // getSubprogram clears the symbol and reloads it from the origin entry, so
                        // the name and compiler-qualified name set just above can be replaced.
                        getSubprogram(abstractOrigin, elfDebugInfo, Block, symbol, isCPlusPlus);
                        if (overrideLowPC > 0) {
                            Block.m_lStartAddr = overrideLowPC;
                        }
                    }
                    break;
                }
                case DW_AT_low_pc:
                    assert (dwAttr.valueForm == FORM.DW_FORM_addr) || (dwAttr.valueForm == FORM.DW_FORM_data4);
                    overrideLowPC = adjustAVRAddressOffsetOrAlignment(
                            getAddressFromAttribute(entry.getAttributeValue(dwAttr.attrName),
                                    dwAttr.valueForm, elfDebugInfo), m_nWordSize);
                    Block.m_lEntryPC = overrideLowPC;
                    // overriding the end address, too
                    Block.m_lEndAddr = overrideLowPC + m_nWordSize;

                    break;
                default:
                    break;
            }
        }
    }

    private void getSubprogram(DwarfEntry entry, ElfDebugInfo elfDebugInfo, ElfScopeBlock Block, Symbol symbol, boolean isCPlusPlus) throws IOException, ProgramFileProcessingException {
        assert Block != null;

        boolean global = false;
        ResultData Result = null;

        symbol.Clear();
        // The function derived type is placed above the low 5 bits of m_lType. The class defaults
        // to static until DW_AT_external says the symbol is global.
        symbol.m_lType = SymbolType.eDerivedType.ST_FCN.value() << 5;
        symbol.m_lClass = SymbolType.eSymbolClasses.SC_STAT.value();

        // set the symbol name if available
        String defaultName = entry.getQualifiedName();
        // Both names start from the qualified name. DW_AT_name later replaces only m_Symbol, so
        // m_compilerQualifiedName keeps the qualified form that findSection falls back on.
        symbol.m_compilerQualifiedName = symbol.m_Symbol = defaultName != null ? defaultName : "";

        Block.setSubprogramName(defaultName);
        long compile_unit_low_pc = Block.m_lCompUnitStartAddr;

        //candidates for inlined functions based on tag
        evaluateImplicitInlinedType(entry, Block);

        for (DwarfAttribute da : entry.getAllAttributes()) {
            switch (da.attrName) {
                case DW_AT_name:
                    symbol.m_Symbol = getString(entry.getAttributeValue(da.attrName), da.valueForm);
                    Block.setSubprogramName(symbol.m_Symbol);
                    break;
                case DW_AT_abstract_origin: {
                    // a call to an inlined routine refers to a routine entry point by reference
                    DwarfEntry abstractOrigin = entry.getAbstractOrigin();
                    if (abstractOrigin == null) {
                        abstractOrigin = lookupDwarfEntryByAbstractReference(
                                (Integer) entry.getAttributeValue(ATTR.DW_AT_abstract_origin),
                                entry.getKind(), elfDebugInfo);
                    }
                    if (abstractOrigin != null) {
                        importSubProgramOrCallSiteDWARFAttributes(elfDebugInfo, abstractOrigin, Block, symbol);
                    }
                    break;
                }
                case DW_AT_decl_file:
                    Result = getConstant(entry.getAttributeValue(da.attrName), da.valueForm);
                    if (Result.getLongCnt() == 1) {
                        // Only single-value results are used. The file index is truncated to its
                        // low 16 bits.
                        symbol.m_snFileIdx = (short) (Result.getLongResult(0) & 0xFFFF);
                    }
                    break;
                case DW_AT_decl_line:
                    Result = getConstant(entry.getAttributeValue(da.attrName), da.valueForm);
                    if (Result.getLongCnt() == 1) {
                        symbol.m_nLineNo = (int) (Result.getLongResult(0) & 0xFFFFFFFF);
                    }
                    break;
                case DW_AT_inline:
                    Result = getConstant(entry.getAttributeValue(da.attrName), da.valueForm);
                    if (Result != null && Result.getLongCnt() == 1) {
                        Block.m_nInlineType = INL.get((int) Result.getLongResult(0)).value();
                    }
                    break;
                case DW_AT_prototyped:
                    symbol.proto_decl_reference = this.getFlag(entry.getAttributeValue(da.attrName));
                    break;
                case DW_AT_external:      // DW_FORM_flag
                    global = this.getFlag(entry.getAttributeValue(da.attrName));
                    if (global) {
                        symbol.m_lClass = SymbolType.eSymbolClasses.SC_EXT.value();
                        symbol.glob_reference = true;
                        Block.m_external_reference = true;
                    }

                    break;
                case DW_AT_ranges:
                    Result = getConstant(entry.getAttributeValue(da.attrName), da.valueForm);
                    if (Result.getLongCnt() == 1) {
                        //range list
                        try {
                            Block.m_nRangesIdx = (int) (Result.getLongResult(0) & 0xFFFFFFFF);
                            Block.m_hasRanges = true;
                            Block.m_ranges = elfDebugInfo.m_dwarfRanges.getRangeList(Block.m_nRangesIdx, Block.m_nCompUnitAddressSize, Block.m_DWARFVersion);
                            // save ranges in symbol too
                            if (Block.m_ranges != null) {
                                // copy ranges from block
                                for (RangeEntry re : Block.m_ranges.getRanges()) {
                                    // Each range becomes a location whose address is its begin
                                    // value, covering begin to end.
                                    ISymbol.Location location = new ISymbol.Location(re.getBegin(), re.getBegin(), re.getEnd());
                                    symbol.getLocationList().add(location);
                                }
                            }
                        } catch (NullPointerException ex) {
                            m_Logger.logp(Level.FINE, getClass().getName(), "getSubProgram()", "case DW_AT_ranges: " + NbBundle.getMessage(ProgramFileElfDefault.class, "ERR_RANGES_NOT_PRESENT"));
                        }
                    }
                    break;

                case DW_AT_GNU_all_call_sites:
                case DW_AT_call_all_calls:
                    Block.gnuAllCallSites = this.getFlag(entry.getAttributeValue(da.attrName));
                    break;

                case DW_AT_GNU_all_tail_call_sites:
                case DW_AT_call_all_tail_calls:
                    Block.gnuAllTailCallSites = this.getFlag(entry.getAttributeValue(da.attrName));
                    break;

                case DW_AT_GNU_entry_view:
                    Result = getConstant(entry.getAttributeValue(da.attrName), da.valueForm);
                    if (Result.getLongCnt() == 1) {
                        Block.gnuEntryView = (Result.getLongResult(0) & 0xFFFFFFFFL);
                    }
                    break;
                case DW_AT_specification: {
                    // a member subprogram definition refers to its declaration
                    Result = getReference(entry.getAttributeValue(da.attrName), entry.getUnitRefference(), da.valueForm);
                    DwarfEntry specificationEntry = entry.getSpecification();
                    if (specificationEntry == null) {
                        specificationEntry = lookupDwarfEntryByAbstractReference(
                                (Integer) entry.getAttributeValue(ATTR.DW_AT_specification),
                                entry.getKind(), elfDebugInfo);
                    }
                    if (specificationEntry != null) {
                        importSubProgramOrCallSiteDWARFAttributes(elfDebugInfo, specificationEntry, Block, symbol);
                    }
                    break;
                }
                case DW_AT_MIPS_linkage_name:
                    symbol.m_mipsLinkageName = getString(entry.getAttributeValue(da.attrName), da.valueForm);
                    break;
                case DW_AT_declaration: {
                    getFlag(entry.getAttributeValue(da.attrName));
                    break;
                }
                case DW_AT_low_pc:
                    assert (da.valueForm == FORM.DW_FORM_addr || da.valueForm == FORM.DW_FORM_data4);
                    Block.m_lStartAddr = adjustAVRAddressOffsetOrAlignment(
                            getAddressFromAttribute(entry.getAttributeValue(da.attrName), da.valueForm, elfDebugInfo), m_nWordSize);
                    symbol.SetAddress(Block.m_lStartAddr);
                    break;
                case DW_AT_high_pc:
                    assert (da.valueForm == FORM.DW_FORM_addr || isConstant(da.valueForm));
                    if (da.valueForm == FORM.DW_FORM_addr) {
                        Block.m_lEndAddr = adjustAVRAddressOffsetOrAlignment(
                                getAddressFromAttribute(entry.getAttributeValue(da.attrName), da.valueForm, elfDebugInfo), m_nWordSize);
                    } else if (isConstant(da.valueForm)) {
                        Result = getConstant(entry.getAttributeValue(da.attrName), da.valueForm);
                        if (Result.getLongCnt() == 1) {
                            // A constant-form high_pc is an offset from low_pc. This is only
                            // correct if DW_AT_low_pc was processed earlier in attribute order.
                            // For example, a low_pc of 0x1000 and an offset of 0x40 give an end
                            // address of 0x1040 before adjustment.
                            Block.m_lEndAddr = adjustAVRAddressOffsetOrAlignment(Result.getLongResult(0) + Block.m_lStartAddr, m_nWordSize);
                        }
                    }
                    break;
                case DW_AT_frame_base:
                    if (isBlock(da.valueForm)) {
                        Result = calculateAddressFromAttribute(elfDebugInfo, entry.getAttributeValue(da.attrName));
                        if (Result != null && Result.getLongCnt() != 0) {
                            Block.m_lFrameBase = Result.getLongResult(0);
                            // -1 marks the frame pointer as not yet set. The first frame base seen
                            // seeds both the block and, when unset or non-positive, the shared
                            // frame pointer in elfDebugInfo.
                            if (Block.m_lFramePtr == -1) {
                                Block.m_lFramePtr = Block.m_lFrameBase;
                            }
                            if (elfDebugInfo.m_nFramePtr <= 0) {
                                elfDebugInfo.m_nFramePtr = (int) Block.m_lFrameBase;
                            }
                        } else if (Result.getRegOpResult() == LEOE.DW_OP_call_frame_cfa.value()) {
                            Block.m_lFrameBase = m_nFramePtr != -1 ? m_nFramePtr : m_nStackPtr;
                            Block.requires_call_frame_cfa = true;
                        }
                    } else if (isConstant(da.valueForm)) {
                        long beg = 0;
                        long end = 0;

                        if (elfDebugInfo.m_dwarfLocations != null) {
                            Result = getConstant(entry.getAttributeValue(da.attrName), da.valueForm);
                            if (Result.getLongCnt() > 0) {
                                int offset = (int) Result.getLongResult(0);
                                // The default address size is the word size times the code
                                // alignment factor, with the factor treated as at least 1. For
                                // example, 2 × 2 gives 4. The compilation unit's own address size
                                // wins when it is non-zero.
                                byte archAddressSize = (byte) (m_nWordSize * Math.max(m_nCodeAlignmentFactor, 1));
                                if (Block != null && Block.m_nCompUnitAddressSize != 0) {
                                    archAddressSize = Block.m_nCompUnitAddressSize;
                                }
                                LocationList locs = elfDebugInfo.m_dwarfLocations.getLocationList(offset,
                                        archAddressSize, compile_unit_low_pc, Block.m_DWARFVersion);

                                for (LocationEntry loc : locs.getLocations()) {
                                    beg = loc.getBegin(m_nCodeAlignmentFactor);
                                    end = loc.getEnd(m_nCodeAlignmentFactor);

                                    Result = calculateAddressFromAttribute(elfDebugInfo, loc.getExpression());
                                    if (Result.getLongCnt() != 0) {
                                        long regOpValue = Result.getRegOpResult();
                                        long archSpecificRegAddr = regOpValue;
                                        // base register: breg0 - breg31
                                        if ((regOpValue >= LEOE.DW_OP_breg0.value()) && (regOpValue <= LEOE.DW_OP_breg31.value())) {
                                            if (MDBMagic.is32bitArch(m_nMachine)) {
                                                archSpecificRegAddr = calcArchSpecificRegAddr(regOpValue, LEOE.DW_OP_breg0.value());
                                            } else if (MDBMagic.is16bitDSPIC(m_nMachine)) {
                                                // On dsPIC targets, breg15 and breg14 use the
                                                // block's current stack and frame pointer values
                                                // instead of a computed register address.
                                                if (regOpValue - LEOE.DW_OP_breg0.value() == 15) {
                                                    archSpecificRegAddr = Block.m_lStackPtr; // W15: stack pointer
                                                } else if (regOpValue - LEOE.DW_OP_breg0.value() == 14) {
                                                    archSpecificRegAddr = Block.m_lFramePtr; // W14: frame pointer
                                                } else {
                                                    archSpecificRegAddr = calcArchSpecificRegAddr(regOpValue, LEOE.DW_OP_breg0.value());
                                                }
                                            } else if (MDBFileMagic.is32bitDSPIC(m_nMachine, m_nElfFlags)) {
                                                if (regOpValue - LEOE.DW_OP_breg0.value() == 15) {
                                                    archSpecificRegAddr = Block.m_lStackPtr; // W15: stack pointer
                                                } else if (regOpValue - LEOE.DW_OP_breg0.value() == 14) {
                                                    archSpecificRegAddr = Block.m_lFramePtr; // W14: frame pointer
                                                } else {
                                                    archSpecificRegAddr = calcArchSpecificRegAddr(regOpValue, LEOE.DW_OP_breg0.value());
                                                }
                                            }
                                            // sanity check of frame base begin/end addresses
                                            if (Block.m_hasRanges) {
                                                // Entries outside the block's start and end are only
                                                // logged, and are still added.
                                                if (beg < Block.m_lStartAddr || end > Block.m_lEndAddr) {
                                                    m_Logger.logp(Level.FINE, getClass().getName(), "getSubProgram()", "1: " + NbBundle.getMessage(ProgramFileElfDefault.class, "ERR_INVALID_FRAME_BASE_BEGIN_ADDRESS"));
                                                }
                                                Block.addFrameBaseLocationListEntry(beg, end, archSpecificRegAddr, Result.getLongResult(0));
                                            } else {
                                                Block.addFrameBaseLocationListEntry(beg, end, archSpecificRegAddr, Result.getLongResult(0));
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // Without a location section, a constant frame base is taken directly
                            // as the frame pointer.
                            Result = getConstant(entry.getAttributeValue(da.attrName), da.valueForm);
                            if (Result != null && Result.getLongCnt() == 1) {
                                Block.m_lFramePtr = Result.getLongResult(0);
                            }
                        }
                    }
                    break;
                case DW_AT_sibling:
                    Result = getConstant(entry.getAttributeValue(da.attrName), da.valueForm);
                    if (Result != null && Result.getLongCnt() == 1) {
                        Block.m_lSibling = Result.getLongResult(0);
                    }
                    break;
                case DW_AT_call_line:
                    Result = getConstant(entry.getAttributeValue(da.attrName), da.valueForm);
                    if (Result != null && Result.getLongCnt() == 1) {
                        Block.m_lcallLine = (int) (Result.getLongResult(0) & 0xFFFFFFFF);
                    }
                    break;
                case DW_AT_call_file:
                    Result = getConstant(entry.getAttributeValue(da.attrName), da.valueForm);
                    if (Result != null && Result.getLongCnt() == 1) {
                        Block.m_lcallFile = (int) (Result.getLongResult(0) & 0xFFFFFFFF);
                    }
                    break;
                default:
                    break;
            }
        }

        // set the memory type of the function symbol
        boolean bypassSetMemType = false;
        // Once the attribute loop ends, the memory type is settled. The finally block sets PROGRAM
        // on every exit path except a RAM-function match, including the early returns for a zero
        // address or a missing usage map and any swallowed exception. A zero address is still
        // classed as PROGRAM.
        long addr = symbol.Address();

        try {
            Collection<MemoryRange> ram_funcs = null;
            if (addr == 0) // no address available yet
            {
                return;
            }
            if (m_MemoryUsage == null) {
                return;
            }

            // check for ram functions
            if (m_MemoryUsage.containsKey(ePragmaTypes.PRG_MEM_DATA_EXEC.value())) {
                ram_funcs = m_MemoryUsage.get(ePragmaTypes.PRG_MEM_DATA_EXEC.value());
                for (MemoryRange ram_range : ram_funcs) {
                    // Ranges are half-open, so an address equal to Address() + Size() is outside.
                    // For example, a range at 0x1000 of size 0x20 holds 0x1000 through 0x101F. A
                    // match marks the function as executing from data memory, and the flag stops
                    // finally from overwriting that with PROGRAM.
                    if (addr >= ram_range.Address() && addr < ram_range.Address() + ram_range.Size()) {
                        symbol.m_Memory = ISymbol.eSymbolMemory.FILE_REGISTER;
                        bypassSetMemType = true;
                        return;
                    }
                }
            }
        } catch (Exception e) {
            return;
        } finally {
            if (bypassSetMemType == false) {
                symbol.m_Memory = ISymbol.eSymbolMemory.PROGRAM;
            }
        }
    }

}
