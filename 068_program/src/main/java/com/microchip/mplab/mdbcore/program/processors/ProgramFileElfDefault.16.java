package com.microchip.mplab.mdbcore.program.processors;
import com.microchip.mplab.mdbcore.common.debug.SymbolType;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonExceptionTrapLogger;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.objectfileparsing.FormatUtils;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBFileMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.ResultData;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarf.DwarfEntry;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.ATTR;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.LEOE;
import com.microchip.mplab.mdbcore.objectfileparsing.elf.ElfHeader;
import com.microchip.mplab.mdbcore.objectfileparsing.elf.ElfSectionHeader;
import com.microchip.mplab.mdbcore.objectfileparsing.elf.ProgramHeader;
import com.microchip.mplab.mdbcore.objectfileparsing.reader.MDBObjFileReader;
import com.microchip.mplab.mdbcore.objectfileparsing.section.DwarfAttribute;
import com.microchip.mplab.mdbcore.objectfileparsing.section.ElfSection;
import com.microchip.mplab.mdbcore.objectfileparsing.section.LocationEntry;
import com.microchip.mplab.mdbcore.objectfileparsing.section.LocationList;
import com.microchip.mplab.mdbcore.program.ElfDebugInfo;
import com.microchip.mplab.mdbcore.program.ElfScopeBlock;
import com.microchip.mplab.mdbcore.program.Symbol;
import com.microchip.mplab.mdbcore.program.interfaces.IProgramFile;
import com.microchip.mplab.mdbcore.program.providers.IProgramFileProvider;
import com.microchip.mplab.mdbcore.program.utils.ConvUtils;
import java.io.IOException;
import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.logging.Level;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;
import org.openide.util.TaskListener;

public final class ProgramFileElfDefault extends ProgramDefault<ProgramFileElfDefault>
    implements IProgramFile, IProgramFileProvider, TaskListener {

    private MDBObjFileReader m_ElfReader = null;
    private MDBFileMagic m_FileMagic = null;

    private int m_nWordSize = 0;
    private int m_nAddrInc = 0;
    private int m_nRegAddrInc = 0;
    private int m_nCodeAlignmentFactor = 1;
    private int wregNMMRbase = 0;

    private int m_nMachine;
    private int m_nElfFlags = 0;
    private HashMap<String, Long> m_ExtendedSectionAttributes = null;

    /**
     * Decodes a block-form location expression. Frame-base, breg, register and plain address cases
     * each call a different Symbol setter. Returns false only when the expression gives no usable
     * result; non-byte[] values trip the assertion and also return false.
     */
    private boolean decode_variable_location_expression(ElfDebugInfo elfDebugInfo, ElfScopeBlock scope,
                                                        Symbol symbol, DwarfAttribute attrib,
                                                        DwarfEntry entry) throws MissingResourceException {
        Object obj = entry.getAttributeValue(attrib.attrName);
        assert obj != null : "Object reference is null!";

        boolean isValidLocation = false;

        if (obj instanceof byte[]) {
            ResultData Result = calculateAddressFromAttribute(elfDebugInfo, obj);
            isValidLocation = true;
            if (Result.getLongCnt() > 0 && Result.hasSymbolClassResult()) {
                if (symbol.m_lClass == 0L) {
                    symbol.m_lClass = Result.getSymbolClassResult().value();
                }
                int reg_op = Result.getRegOpResult();
                if (scope != null && reg_op != -1) {
                    if (reg_op == LEOE.DW_OP_fbreg.value()) {
                        if ((!MDBMagic.is32bitArch(m_nMachine)) && (!MDBFileMagic.is16or32bitDSPIC(m_nMachine, m_nElfFlags))) {
                            // On architectures that are neither 32-bit nor dsPIC, the fbreg offset
                            // is passed as the address; on the others it is passed as the frame
                            // offset with address 0. Both paths use flag 8589934592.
                            symbol.SetAddress(Result.getLongResult(0), scope.m_lStartAddr, scope.m_lEndAddr, 0L, 0L, m_nRegAddrInc, 8589934592L);
                        } else {
                            symbol.SetAddress(0L, scope.m_lStartAddr, scope.m_lEndAddr, 0L, Result.getLongResult(0), m_nRegAddrInc, 8589934592L);
                        }
                    } else if ((reg_op >= LEOE.DW_OP_breg0.value()) && (reg_op <= LEOE.DW_OP_breg31.value())) {
                        int archSpecificRegAddr = reg_op;
                        if (MDBFileMagic.is32bitDSPIC(m_nMachine, m_nElfFlags)) {
                            // For 32-bit dsPIC, register N maps to wregNMMRbase + N *
                            // m_nRegAddrInc. Elsewhere it is N * m_nRegAddrInc with no base; for
                            // example, breg3 with an increment of 2 gives 6.
                            archSpecificRegAddr = wregNMMRbase + ((reg_op - LEOE.DW_OP_breg0.value()) * m_nRegAddrInc);
                        } else {
                            archSpecificRegAddr = ((reg_op - LEOE.DW_OP_breg0.value()) * m_nRegAddrInc);
                        }
                        symbol.SetAddress(Result, scope.m_lStartAddr, scope.m_lEndAddr, archSpecificRegAddr, 0L);
                    } else {
                        if ((Result.getLongCnt() > 0) && (Result.getSymbolClassResult() == SymbolType.eSymbolClasses.SC_REG)) {
                            if (Result.hasFlags(34359738368L)) {
                                symbol.setCPURegisterLocation(Result.getLongResult(0), 0L, 0L, Result.getLocationPieceLength(), Result.getFlags() | 0x800000000L);
                                ResultData piece;
                                while((piece = Result.popFirstLocationPiece()) != null) {
                                    symbol.setCPURegisterLocation(piece.getLongResult(0), 0L, 0L, piece.getLocationPieceLength(), Result.getFlags() | 0x800000000L);
                                }
                            } else {
                                symbol.setCPURegisterLocation(Result.getLongResult(0), 0L, 0L, m_nRegAddrInc, Result.getFlags(), Result.getDwarfOpCodes());
                            }
                        } else {
                            symbol.SetAddress(Result.getLongResult(0));
                        }
                    }
                } else {
                    // The else branch of the scope check is reached when scope is null, yet the
                    // external path reads scope.m_lStartAddr, which requires scope to be non-null
                    // there.
                    if (getFlag(entry.getAttributeValue(ATTR.DW_AT_external))) {
                        if ((Result.getLongCnt() > 0) && (Result.getSymbolClassResult() == SymbolType.eSymbolClasses.SC_REG)) {
                            if (Result.hasFlags(34359738368L)) {
                                symbol.setCPURegisterLocation(Result.getLongResult(0), scope.m_lStartAddr, scope.m_lEndAddr, Result.getLocationPieceLength(), 34359738368L);
                                ResultData piece;
                                while((piece = Result.popFirstLocationPiece()) != null) {
                                    symbol.setCPURegisterLocation(piece.getLongResult(0), scope.m_lStartAddr, scope.m_lEndAddr, piece.getLocationPieceLength(), 34359738368L);
                                }
                            } else {
                                symbol.setCPURegisterLocation(Result.getLongResult(0), scope.m_lStartAddr, scope.m_lEndAddr, m_nRegAddrInc, Result.getFlags(), Result.getDwarfOpCodes());
                            }
                        } else {
                            symbol.SetAddress(Result.getLongResult(0), scope.m_lStartAddr, scope.m_lEndAddr);
                        }
                    } else {
                        if ((Result.getLongCnt() > 0) && (Result.getSymbolClassResult() == SymbolType.eSymbolClasses.SC_REG)) {
                            if (Result.hasFlags(34359738368L)) {
                                symbol.setCPURegisterLocation(Result.getLongResult(0), 0L, 0L, Result.getLocationPieceLength(), Result.getFlags() | 0x800000000L);
                                ResultData piece;
                                // Unlike the other piece loops, this one pops pieces from the last
                                // piece backward.
                                while((piece = Result.popLastLocationPiece()) != null) {
                                    symbol.setCPURegisterLocation(piece.getLongResult(0), 0L, 0L, piece.getLocationPieceLength(), Result.getFlags() | 0x800000000L);
                                }
                            } else {
                                symbol.setCPURegisterLocation(Result.getLongResult(0), 0L, 0L, m_nRegAddrInc, Result.getFlags(), Result.getDwarfOpCodes());
                            }
                        } else {
                            symbol.SetAddress(Result.getLongResult(0));
                        }
                    }
                }
            } else if ((Result.getLongCnt() >= 1) && Result.getResultStatus()) {
                symbol.SetAddress(Result.getLongResult(0));
            } else {
                isValidLocation = false;
                m_Logger.logp(Level.FINER, getClass().getName(), "getVariable()", NbBundle.getMessage(ProgramFileElfDefault.class, "ERR_INCOMPLETE_SYMBOL_LOCATION_INFO"));
            }
        } else {
            assert false : "Object reference has unexpected class instance type!";
        }

        return isValidLocation;
    }

    /**
     * Extended attributes are stored under "__ext_attr_" followed by the section name. A null or
     * empty name, a missing map or a missing key all give 0, which callers treat as "no extended
     * attributes".
     */
    private long getExtendedAttributeSectionFlags(final String secName) {
        if ((secName != null) && !secName.isEmpty() && (m_ExtendedSectionAttributes != null)) {
            Long ret = m_ExtendedSectionAttributes.get("__ext_attr_" + secName);
            if (ret != null) {
                return ret.longValue();
            } else {
                return 0;
            }
        } else
            return 0;
    }

    private boolean decode_variable_debug_location_lists(ElfDebugInfo elfDebugInfo, ElfScopeBlock scope,
                                                         Symbol symbol, DwarfAttribute attrib,
                                                         DwarfEntry entry) {
        boolean isValidLocation = false;
        ResultData Result = null;

        // This condition has an empty body and has no effect.
        if (((elfDebugInfo.m_dwarfLocations != null) && (attrib.attrName.equals(ATTR.DW_AT_GNU_call_site_value))) || (attrib.attrName.equals(ATTR.DW_AT_call_value))) {
        }

        if ((elfDebugInfo.m_dwarfLocations != null) && (attrib.attrName.equals(ATTR.DW_AT_location))) {
            Result = getConstant(entry.getAttributeValue(attrib.attrName), attrib.valueForm);
            if (Result.getLongCnt() > 0) {
                isValidLocation = true;
                // The attribute value here is an offset into the location list section, not an
                // address; it is truncated to int.
                int offset = (int) Result.getLongResult(0);

                // the compile unit's address size overrides the architecture default when set
                final byte archAddressSize = ((scope != null) && (scope.m_nCompUnitAddressSize != (byte) 0))	? scope.m_nCompUnitAddressSize
                                                                                                                : (byte) m_nAddrInc;
                // scope is dereferenced here without a null check, although the archAddressSize
                // line above allows scope to be null.
                LocationList locs = elfDebugInfo.m_dwarfLocations.getLocationList(offset, archAddressSize, scope.m_lCompUnitStartAddr, scope.m_DWARFVersion);

                for (LocationEntry loc : locs.getLocations()) {
                    // Range bounds are scaled by the code alignment factor, so with a factor of 2
                    // a raw begin of 0x100 becomes a different address than the raw value.
                    long beg = loc.getBegin(m_nCodeAlignmentFactor);
                    long end = loc.getEnd(m_nCodeAlignmentFactor);
                    Result = calculateAddressFromAttribute(elfDebugInfo, loc.getExpression());
                    int reg_op = Result.getRegOpResult();
                    // Entries that produce no value and no resolved stack value are skipped. The
                    // DW_OP_hi_user marker on a failed result still records the range, with flag
                    // 1024, so the gap stays visible.
                    if (Result.getLongCnt() == 0 && !Result.isDwarfOpStackValueResolved()) {
                        if (!Result.getResultStatus() && Result.getRegOpResult() == LEOE.DW_OP_hi_user.value()) {
                            symbol.SetAddress(0L, beg, end, 0L, 0L, 0, 1024L);
                        }
                        continue; // skip empty/incomplete locations
                    }
                    try {
                        if (Result.hasConstDataRegOpResult()) {
                            symbol.SetAddress(Result.getLongResult(0), beg, end, 0L, 0L, m_nRegAddrInc, Result.getFlags());
                        } else {
                            if ((reg_op >= LEOE.DW_OP_breg0.value()) && (reg_op <= LEOE.DW_OP_breg31.value())) {
                                // breg operands are mapped to an architecture-specific register
                                // address relative to DW_OP_breg0.
                                long archSpecificRegAddr = calcArchSpecificRegAddr(reg_op, LEOE.DW_OP_breg0.value());
                                // When the stack value flag is set and resolved, the register
                                // address is the location and the evaluated value becomes the
                                // offset; otherwise the evaluated value is the address and the
                                // register is the base.
                                if (Result.hasFlags(137438953472L) && Result.isDwarfOpStackValueResolved()) {
                                    symbol.SetAddress(archSpecificRegAddr, beg, end, archSpecificRegAddr, Result.getLongResult(0), m_nRegAddrInc, Result.getFlags(), Result.getDwarfOpCodes(), Result.peekDwarfStackEntry(0));
                                } else {
                                    symbol.SetAddress(Result.getLongResult(0), beg, end, archSpecificRegAddr, 0L, m_nRegAddrInc, Result.getFlags());
                                }
                            } else {
                                if (reg_op == LEOE.DW_OP_fbreg.value()) {
                                    symbol.SetAddress(0L, beg, end, 0L, Result.getLongResult(0), m_nRegAddrInc, 8589934592L);
                                } else {
                                    if ((Result.getLongCnt() > 0) && (Result.getSymbolClassResult() == SymbolType.eSymbolClasses.SC_REG)) {
                                        if (Result.hasFlags(34359738368L)) {
                                            symbol.setCPURegisterLocation(Result.getLongResult(0), beg, end, Result.getLocationPieceLength(), 34359738368L);
                                            ResultData piece;
                                            // Multi-piece register locations are recorded in order
                                            // from the first piece onward, all sharing the same PC
                                            // range.
                                            while((piece = Result.popFirstLocationPiece()) != null) {
                                                symbol.setCPURegisterLocation(piece.getLongResult(0), beg, end, piece.getLocationPieceLength(), 34359738368L);
                                            }
                                        } else {
                                            long addr = 0L;
                                            if (Result.hasFlags(137438953472L) && Result.isDwarfOpStackValueResolved()) {
                                                if (Result.hasFlags(68719476736L) && (Result.getLongCnt() > 0)) {
                                                    addr = Result.getLongResult(0);
                                                }
                                                symbol.SetAddress(addr, beg, end, addr, 0L, m_nRegAddrInc, Result.getFlags(), Result.getDwarfOpCodes(), Result.peekDwarfStackEntry(0));
                                            } else {
                                                symbol.setCPURegisterLocation(Result.getLongResult(0), beg, end, m_nRegAddrInc, Result.getFlags(), Result.getDwarfOpCodes());
                                            }
                                        }
                                    } else {
                                        symbol.SetAddress(Result.getLongResult(0), beg, end);
                                    }
                                }
                            }
                        }
                    } catch (IllegalArgumentException ex) {
                        m_Logger.logp(Level.FINER, getClass().getName(), "getVariable()", NbBundle.getMessage(ProgramFileElfDefault.class, "ERR_INVALID_SYMBOL_LOCATION_ADDRESS"));
                        MDBCommonExceptionTrapLogger.LogException(NbBundle.getMessage(ProgramFileElfDefault.class, "ERR_INVALID_SYMBOL_LOCATION_ADDRESS"), ex, Level.ALL);
                    }
                }
            }
        } else {
            boolean skipLog = false;
            if (attrib.attrName.equals(ATTR.DW_AT_data_member_location)) {
                Result = getConstant(entry.getAttributeValue(attrib.attrName), attrib.valueForm);
                if (Result.getLongCnt() == 1) {
                    symbol.SetAddress(Result.getLongResult(0));
                    isValidLocation = true; // valid result gotten
                }
                // For dsPIC the member offset path skips the error log. For other machines
                // isValidLocation is forced back to false even after a successful member offset,
                // so only dsPIC callers see true here.
                if (MDBFileMagic.is16or32bitDSPIC(m_nMachine, m_nElfFlags)) {
                    skipLog = true;
                }
            }
            if (!skipLog) {
                isValidLocation = false;
                m_Logger.logp(Level.FINE, "ProgramFileElfDefault.class", "getVariable()", NbBundle.getMessage(ProgramFileElfDefault.class, "ERR_NULL_DEBUG_INFO"));
            }
        }

        return isValidLocation;
    }

    private boolean isC30SignatureUnifiedMemoryModel() {
        boolean result = false;
        byte[] secData = null;
        final long _UMM_BIT = 0x00000002L; // bit 1

        // Only 16-bit and 32-bit dsPIC files carry this signature check; for every other machine
        // the method returns false without touching the reader.
        if (m_FileMagic.is16bitDSPIC() || m_FileMagic.is32bitDSPIC()) {
            ElfSection elfSec = m_ElfReader.getELFSection("__c30_signature");
            if (elfSec != null) {
                try {
                    final ElfSectionHeader elfSecHeader = elfSec.getHeader();
                    // The whole section is read in one buffer sized from sh_size, which is cast to
                    // int.
                    secData = new byte[(int) elfSecHeader.sh_size];
                    long filepointer = m_ElfReader.getFilePointer();
                    m_ElfReader.seek(elfSecHeader.sh_offset);
                    m_ElfReader.readFully(secData);
                    // Offsets 0, 4 and 8 are fixed, so each signature word is read from a 4-byte
                    // stride whatever m_nWordSize is; with a word size of 4 the section must hold
                    // at least 12 bytes.
                    if (secData.length >= (3 * m_nWordSize)) { // the section holds at least three signature words
                        long word1 = ConvUtils.BytesToNumber(secData, 0/*offset*/, m_nWordSize, FormatUtils.eByteOrder.LSB);
                        long word2 = ConvUtils.BytesToNumber(secData, 4, m_nWordSize, FormatUtils.eByteOrder.LSB);
                        long word3 = ConvUtils.BytesToNumber(secData, 8, m_nWordSize, FormatUtils.eByteOrder.LSB);
                        // The unified memory model is reported only when the first word is nonzero
                        // and bit 1 (value 2) is set in both the second and third words; any other
                        // combination, or a short section, leaves the result false.
                        result = (word1 != 0) && ((word2 & _UMM_BIT) == _UMM_BIT) && ((word3 & _UMM_BIT) == _UMM_BIT);
                    }
                    // The reader's file position is restored so callers that share m_ElfReader
                    // continue from where they were; this is skipped if the seek or read throws.
                    m_ElfReader.seek(filepointer);
                } catch (IOException ex) {
                    MDBCommonExceptionTrapLogger.LogException(ex, Level.FINE);
                }
            }
        }
        return result;
    }

    /**
     * Sets symbol.m_Memory and the memory flags from the section holding the symbol. Returns true
     * only when a memory type was determined; IOException is printed and leaves the result false.
     */
    private boolean evaluateMemoryTypeSettings(Symbol symbol, ElfDebugInfo elfDebugInfo) {
        int nsec = 0;
        boolean bPSV = false;
        boolean bProg = false;
        boolean bPackedFlash = false;
        boolean bExtDataSpace = false;
        boolean bRet = false;

        // Symbols that are neither static nor external get no section lookup and are always placed
        // in file register memory; the result is still false for them.
        if ((symbol.m_lClass != SymbolType.eSymbolClasses.SC_STAT.value()) && (symbol.m_lClass != SymbolType.eSymbolClasses.SC_EXT.value())) {
            symbol.m_Memory = ISymbol.eSymbolMemory.FILE_REGISTER;
            if (isC30SignatureUnifiedMemoryModel()) {
                symbol.setBooleanFlag(512L);
            }
        } else {
            try {
                nsec = findSection(symbol, elfDebugInfo);
                // Only real section indices below SHN_LOPROC are resolved, plus SHN_ABS for
                // EM_MCHP_PIC. SHN_UNDEF and other special indices leave bRet false.
                if (((nsec != ElfSection.eSectionSpecialIdx.SHN_UNDEF.value()) && (nsec < ElfSection.eSectionSpecialIdx.SHN_LOPROC.value())) || ((nsec == ElfSection.eSectionSpecialIdx.SHN_ABS.value()) && (MDBMagic.get(m_nMachine) == MDBMagic.EM_MCHP_PIC))) {
                    assert m_ElfReader != null;
                    long ext_attr_flags = 0;
                    ElfSectionHeader SecHdr = m_ElfReader.getELFSectionHeader(nsec);
                    ElfHeader ElfHdr = m_ElfReader.getELFHeader();
                    ProgramHeader ph = null;
                    if (MDBFileMagic.is16bitDSPIC(ElfHdr.e_machine, ElfHdr.e_flags)) {
                        boolean isUnified = false;
                        if (SecHdr != null) {
                            ext_attr_flags = getExtendedAttributeSectionFlags(SecHdr.getSectionName());
                            // bProg and bPSV both start from the processor-specific section flag;
                            // bProg can also be set later from the native PROGBITS and EXECINSTR
                            // flags while bPSV stays false.
                            bProg = bPSV = ((SecHdr.sh_flags & ElfSection.eSectionFlags.SHF_PSV_OR_PROCESSOR_SPECIFIC.value()) == ElfSection.eSectionFlags.SHF_PSV_OR_PROCESSOR_SPECIFIC.value());
                            // The extended attribute lookup is consulted first. Packed flash takes
                            // priority over EDS when both bits are set.
                            if (ext_attr_flags > 0) {
                                isUnified = isC30SignatureUnifiedMemoryModel();
                                if (((ext_attr_flags & ElfSection.eExtendedAttrSectionFlags.EXT_SEC_ATTR_PACKED_FLASH.value()) != 0)) {
                                    bPackedFlash = true;
                                } else if (((ext_attr_flags & ElfSection.eExtendedAttrSectionFlags.EXT_SEC_ATTR_EDS.value()) != 0)) {
                                    bExtDataSpace = true;
                                }
                            } else if (((SecHdr.sh_type & ElfSection.eSectionTypes.SHT_PROGBITS.value()) != 0) && ((SecHdr.sh_flags & ElfSection.eSectionFlags.SHF_EXECINSTR.value()) != 0)) {
                                // no extended section attributes: use the native section flags to detect program memory
                                bProg = true;
                            }
                        }
                        if (bProg) {
                            // nsec is reused here and now holds a program header index rather than
                            // a section index.
                            nsec = findProgramHeader(nsec, true, m_ElfReader);
                            if (nsec < m_ElfReader.getNumElfProgramHeaders()) {
                                ph = m_ElfReader.getELFProgramHeader(nsec);
                            }
                            if (ph != null) {
                                ((ISymbol.Location) symbol.LocList().get(0)).addr = ((ISymbol.Location) symbol.LocList().get(0)).Address() - ph.p_vaddr + ph.p_paddr;
                                if (bPSV) {
                                    symbol.setBooleanFlag(32L);
                                    if (isUnified) {
                                        symbol.setBooleanFlag(512L);
                                    }
                                }
                            } else {
                                String msg = NbBundle.getMessage(ProgramFileElfDefault.class, "ERR_NULL_DEBUG_INFO");
                                m_Logger.logp(Level.FINE, "ProgramFileElfDefault.class", "evaluateMemorytypeSettings()", msg);
                            }
                            symbol.m_Memory = ISymbol.eSymbolMemory.PROGRAM; // the code section - located in PSV/PROGRAM memory
                            bRet = true;
                        } else if (bPackedFlash) {
                            try {
                                symbol.setBooleanFlag(128L);
                            } catch (UnsupportedOperationException ex) {
                                String msg = NbBundle.getMessage(ProgramFileElfDefault.class, "ERR_UNSUPPORTED_OPERATION_EXCEPTION");
                                m_Logger.logp(Level.FINE, "ProgramFileElfDefault.class", "evaluateMemorytypeSettings()", msg);
                            }
                            symbol.m_Memory = ISymbol.eSymbolMemory.PROGRAM;
                            // resolve physical address of packed flash stored constants
                            nsec = findProgramHeader(nsec, true, m_ElfReader);
                            if (nsec < m_ElfReader.getNumElfProgramHeaders()) {
                                ph = m_ElfReader.getELFProgramHeader(nsec);
                                if (ph != null) {
                                    symbol.SetAddress(ph.p_paddr);
                                    bRet = true;
                                }
                            }
                            // bRet is true for packed flash even when no program header is found,
                            // so the memory type PROGRAM is still reported.
                            bRet = true;
                        } else if (bExtDataSpace) { // the section is located in Extended Data Space (EDS)
                            try {
                                if (isUnified) {
                                    // In the unified model the EDS flag is combined with the
                                    // unified flag: 768 is 256 | 512.
                                    symbol.setBooleanFlag(768L);
                                } else {
                                    symbol.setBooleanFlag(256L);
                                }
                            } catch (UnsupportedOperationException ex) {
                                String msg = NbBundle.getMessage(ProgramFileElfDefault.class, "ERR_UNSUPPORTED_OPERATION_EXCEPTION");
                                m_Logger.logp(Level.FINE, "ProgramFileElfDefault.class", "evaluateMemorytypeSettings()", msg);
                            }
                            symbol.m_Memory = ISymbol.eSymbolMemory.FILE_REGISTER;
                            bRet = true;
                        } else if (SecHdr != null) {
                            symbol.m_Memory = getMemType(SecHdr);
                            bRet = (symbol.m_Memory != null);
                            if (isUnified) {
                                symbol.setBooleanFlag(512L);
                            }
                        }
                    } else if (SecHdr != null) {
                        symbol.m_Memory = getMemType(SecHdr);
                        bRet = (symbol.m_Memory != null);
                    } else {
                        // The null check on symbol is redundant at this point, because symbol was
                        // already dereferenced above.
                        String name = (symbol != null) ? symbol.Name() : "unknown"; //NOI18N
                        String msg = NbBundle.getMessage(ProgramFileElfDefault.class, "ERR_NO_MEMORY_TYPE_FOR_SECTION", Integer.valueOf(nsec), name);
                        m_Logger.logp(Level.WARNING, "ProgramFileElfDefault.class", "evaluateMemorytypeSettings()", msg);
                    }
                }
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return bRet;
    }

}
