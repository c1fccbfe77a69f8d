package com.microchip.mplab.mdbcore.program.processors;
import com.microchip.mplab.mdbcore.common.debug.SymbolType;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonExceptionTrapLogger;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.objectfileparsing.CompilationUnit;
import com.microchip.mplab.mdbcore.objectfileparsing.FormatUtils;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.ResultData;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarf.DwarfEntry;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.ATE;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.ATTR;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.FORM;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.LANG;
import com.microchip.mplab.mdbcore.objectfileparsing.section.DwarfAttribute;
import com.microchip.mplab.mdbcore.objectfileparsing.section.LocationEntry;
import com.microchip.mplab.mdbcore.objectfileparsing.section.LocationList;
import com.microchip.mplab.mdbcore.program.ElfDebugInfo;
import com.microchip.mplab.mdbcore.program.ElfScopeBlock;
import com.microchip.mplab.mdbcore.program.ElfType;
import com.microchip.mplab.mdbcore.program.Symbol;
import com.microchip.mplab.mdbcore.program.exceptions.ProgramFileProcessingException;
import com.microchip.mplab.mdbcore.program.interfaces.IProgramFile;
import com.microchip.mplab.mdbcore.program.providers.IProgramFileProvider;
import java.io.IOException;
import java.util.logging.Level;
import org.openide.util.NbBundle;
import org.openide.util.TaskListener;

public final class ProgramFileElfDefault
        extends ProgramDefault<ProgramFileElfDefault>
        implements IProgramFile, IProgramFileProvider, TaskListener {

    /**
     * Used as the divisor and alignment for AVR word-addressed code in
     * adjustAVRAddressOffsetOrAlignment.
     */
    private int m_nWordSize = 0; // byte size of addressable location
    /**
     * Also used as the address size passed when decoding location lists, and as the alignment that
     * marks data addresses on AVR.
     */
    private int m_nAddrInc = 0; // target micro addressable location increment
    /**
     * Divisor for location list begin and end addresses; it starts at 1 so that scaling does
     * nothing until it is set.
     */
    private int m_nCodeAlignmentFactor = 1; // code address alignment factor
    private int m_nMachine;

    private Symbol getInheritedMemberVariable(DwarfEntry entry, ElfDebugInfo elfDebugInfo, ElfType type, CompilationUnit cu) {
        boolean bEncoded = false;
        ResultData Result = null;
        String Name = null;
        ATE encoding = ATE.DW_ATE_unknown;

        Symbol symbol = new Symbol();
        // The base type is looked up before type.clear() below, which resets type.bstype. The
        // parent's name becomes the member's default name, and a later DW_AT_name overrides it.
        ElfType parent = elfDebugInfo.getELFType(type.bstype);
        try {
            if (parent != null && !parent.name.isEmpty()) {
                symbol.m_Symbol = parent.name;
            }
        } catch (NullPointerException ex) {
        }

        // The type is reset and marked resolved, and it stays resolved unless a type or
        // abstract-origin reference is found.
        type.clear();
        type.dvtype = SymbolType.eDerivedType.ST_NON.value();
        type.resolved = true;
        symbol.m_compilerQualifiedName = entry.getQualifiedName();

        for (DwarfAttribute attrib : entry.getAllAttributes()) {
            switch (attrib.attrName) {
                case DW_AT_type:
                case DW_AT_abstract_origin: {

                    Result = getReference(entry.getAttributeValue(attrib.attrName), entry.getUnitRefference(), attrib.valueForm);
                    if (Result != null) {
                        if (Result.getLongCnt() == 1) {
                            type.bstype = Result.getLongResult(0);
                            symbol.m_lType = type.bstype;
                        } else {
                            assert (false) : "ReadType() - Error! - unexpected data length.";
                        }
                    }
                    // defer eval of nested elements
                    type.resolved = false;
                }

                break;
                case DW_AT_name: {
                    symbol.m_Symbol = type.name = getString(entry.getAttributeValue(attrib.attrName), attrib.valueForm);
                }
                break;

                case DW_AT_data_member_location: {

                    if (isBlock(attrib.valueForm)) {
                        Object obj = entry.getAttributeValue(attrib.attrName);
                        assert (obj != null) : "Object reference is null!";
                        if (obj instanceof byte[]) {
                            calculateSymbolFromAttributeAddress(elfDebugInfo, obj, symbol);
                        } else {
                            assert (false) : "Object reference has unexpected class instance type!";
                        }
                    } else if (isConstant(attrib.valueForm)) {

                        // A constant form here is an offset into the location list section.
                        // Without that section, the member gets no address and only a FINER log
                        // entry is written.
                        if (elfDebugInfo.m_dwarfLocations != null) {
                            byte archAddressSize = (byte) m_nAddrInc;
                            long compUnitStartAddr = 0;
                            int compunitVersion = 2;
                            // When there is no compilation unit, or its address size is 0, DWARF
                            // version 2 and start address 0 are used when decoding the list.
                            if (cu != null && cu.address_size != 0) {
                                compunitVersion = cu.version;
                                compUnitStartAddr = cu.getStartAddress();
                            }

                            Result = getConstant(entry.getAttributeValue(attrib.attrName), attrib.valueForm);
                            if (Result.getLongCnt() > 0) {
                                int offset = (int) Result.getLongResult(0);
                                LocationList locs = elfDebugInfo.m_dwarfLocations.getLocationList(offset, archAddressSize, compUnitStartAddr, compunitVersion);
                                for (LocationEntry loc : locs.getLocations()) {
                                    // Each location entry's begin and end are scaled down by the
                                    // code alignment factor, with a floor of 1 so the division
                                    // never hits zero. For example, with a factor of 2, a range of
                                    // 0x100 to 0x120 becomes 0x80 to 0x90.
                                    long beg = loc.getBegin(m_nCodeAlignmentFactor);
                                    long end = loc.getEnd(m_nCodeAlignmentFactor);

                                    Result = calculateAddressFromAttribute(elfDebugInfo, loc.getExpression());
                                    if (Result.getLongCnt() != 0) {
                                        assert (m_nCodeAlignmentFactor != 0);
                                        // SetAddress is called once per entry that decoded to an
                                        // address, so every live range of the member gets its own
                                        // address.
                                        symbol.SetAddress(
                                                Result.getLongResult(0),
                                                (beg / Math.max(m_nCodeAlignmentFactor, 1)),
                                                (end / Math.max(m_nCodeAlignmentFactor, 1)));

                                        if (Result.hasSymbolClassResult()) {
                                            symbol.m_lClass = Result.getSymbolClassResult().value();
                                        }

                                    }
                                }
                            }
                        } else {
                            m_Logger.logp(Level.FINER, "ProgramFileElfDefault.class", "getVariable()", NbBundle.getMessage(ProgramFileElfDefault.class, "ERR_NULL_DEBUG_INFO"));
                        }
                    } else {
                        m_Logger.logp(Level.FINER, "ProgramFileElfDefault.class", "getVariable()", "Error! - Unknown Form for DW_AT_location or DW_AT_data_member_location ");
                    }

                }
                break;
                case DW_AT_encoding: {
                    Object obj = entry.getAttributeValue(attrib.attrName);
                    if (obj instanceof ATE) {
                        // The encoding is kept only in the local variable and is not stored on the
                        // symbol or the type; only type.typeencoded records that one was seen.
                        encoding = (ATE) entry.getAttributeValue(attrib.attrName);
                        type.typeencoded = true;
                    } else {
                        Result = getConstant(entry.getAttributeValue(attrib.attrName), attrib.valueForm);
                        // A raw constant is mapped through ATE.get, and typeencoded is set only if
                        // the mapping returns an ATE value.
                        if (Result != null && Result.getLongCnt() == 1) {
                            encoding = ATE.get(((int) Result.getLongResult(0)));

                            if (encoding instanceof ATE) {
                                type.typeencoded = true;
                            }
                        } else {
                            assert (obj instanceof ATE) : FormatUtils.formatMessageWithStackTrace("Unexpected object instance for type encoding! expected object class: ATE!");
                        }
                    }
                }
                break;
                case DW_AT_byte_size: {
                    Result = getConstant(entry.getAttributeValue(attrib.attrName), attrib.valueForm);
                    if (Result != null) {
                        if (Result.getLongCnt() == 1) {
                            type.size = Result.getLongResult(0);
                            symbol.m_lSize = (int) type.size;
                        } else {
                            assert (false) : "ReadType() - Error! - unexpected data length.";
                        }
                    }
                }
                break;
                case DW_AT_sibling: {
                    Result = getReference(entry.getAttributeValue(attrib.attrName), entry.getUnitRefference(), attrib.valueForm);
                    // Unlike DW_AT_type, the result is not null-checked here, so getReference must
                    // return a non-null result for sibling references.
                    if (Result.getLongCnt() == 1) {
                        type.sibling = Result.getLongResult(0);
                    }
                }
                break;
            }
        }

        evaluateMemoryTypeSettings(symbol, elfDebugInfo);
        // If the memory type settings assign no memory class, the symbol falls back to file
        // register memory.
        if (symbol.m_Memory == null) {
            symbol.m_Memory = ISymbol.eSymbolMemory.FILE_REGISTER;
        }

        return symbol;

    }

    /**
     * Process DW_AT_language in order to determine if we are dealing with
     * C++. For C++ the end addresses of the block are set to the maximal
     * value, otherwise they are reset to zero.
     *
     * @param entry
     * @param block
     */
    private void evaluateCPlusPlusRange(DwarfEntry entry, ElfScopeBlock block) {
        Object obj = entry.getAttributeValue(ATTR.DW_AT_language);
        byte[] b = null;
        // check for C++
        if (obj instanceof LANG && obj == LANG.DW_LANG_C_plus_plus) {
            // Both end fields are set to 0xFFFFFFFF here and may be overwritten by DW_AT_high_pc
            // in getCompUnitRanges, which runs after this call.
            block.m_lEndAddr = 0xFFFFFFFFL;
            block.m_lCompUnitEndAddr = 0xFFFFFFFFL;
        } else {
            block.m_lEndAddr = 0;
            block.m_lCompUnitEndAddr = 0;
        }
    }

    /**
     * Process attributes of a compilation unit entry and obtain DW_AT_ranges,
     * DW_AT_low_pc/DW_AT_entry_pc and DW_AT_high_pc.
     *
     * @param entry
     * @param elfDebugInfo
     * @param block
     * @throws ProgramFileProcessingException
     */
    private void getCompUnitRanges(DwarfEntry entry, ElfDebugInfo elfDebugInfo, ElfScopeBlock block) throws ProgramFileProcessingException {
        ResultData Result;

        // check and evaluate C++ presence
        evaluateCPlusPlusRange(entry, block);

        for (DwarfAttribute da : entry.getAllAttributes()) {
            switch (da.attrName) {
                case DW_AT_low_pc:
                case DW_AT_entry_pc: {
                    assert (da.valueForm == FORM.DW_FORM_addr || da.valueForm == FORM.DW_FORM_data4 || da.valueForm == FORM.DW_FORM_udata) : FormatUtils.formatMessageWithStackTrace(String.format("Unexpected attribute FORM: %s", da.valueForm.toString()));
                    // The compilation unit start and the block start get the same value, so later
                    // scope lookups can use either field.
                    block.m_lCompUnitStartAddr = block.m_lStartAddr = getAddressFromAttribute(entry.getAttributeValue(da.attrName), da.valueForm, elfDebugInfo);
                    break;
                }
                case DW_AT_high_pc: {
                    assert (da.valueForm == FORM.DW_FORM_addr || da.valueForm == FORM.DW_FORM_data4 || da.valueForm == FORM.DW_FORM_udata) : FormatUtils.formatMessageWithStackTrace(String.format("Unexpected attribute FORM: %s", da.valueForm.toString()));
                    block.m_lCompUnitEndAddr = block.m_lEndAddr = getAddressFromAttribute(entry.getAttributeValue(da.attrName), da.valueForm, elfDebugInfo);

                    // a high pc below the low pc is an offset from the start address
                    if (block.m_lEndAddr < block.m_lStartAddr) {
                        // Per the existing note, a high_pc smaller than low_pc is taken as a
                        // length, so low_pc 0x1000 with high_pc 0x40 gives an end of 0x1040. This
                        // only works if low_pc was seen before high_pc in the attribute order.
                        block.m_lEndAddr += block.m_lStartAddr;
                    }
                    break;
                }
                case DW_AT_ranges: {
                    Result = getConstant(entry.getAttributeValue(da.attrName), da.valueForm);
                    if (Result.getLongCnt() == 1) {
                        try {
                            // The offset is cut to 32 bits for m_nRangesIdx. A missing ranges
                            // table or an offset out of bounds throws, and that exception is
                            // caught and logged below, so the block just keeps m_hasRanges false.
                            block.m_nRangesIdx = (int) ((int) Result.getLongResult(0) & 0xffffffffL);
                            block.m_ranges = elfDebugInfo.m_dwarfRanges.getRangeList(block.m_nRangesIdx, block.m_nCompUnitAddressSize, block.m_DWARFVersion);
                            if (block.m_ranges != null) {
                                block.m_hasRanges = true;
                            }
                        } catch (NullPointerException | ArrayIndexOutOfBoundsException ex) {
                            m_Logger.logp(Level.FINE, this.getClass().getName(), "getCompUnitRanges()", "case DW_AT_ranges: " + NbBundle.getMessage(ProgramFileElfDefault.class, "ERR_RANGES_NOT_PRESENT"));
                        }
                    }
                    break;
                }
            }
        }
    }

    private void getLexicalBlock(DwarfEntry entry, ElfDebugInfo elfDebugInfo, ElfScopeBlock Block) throws ProgramFileProcessingException, IOException {
        ResultData Result;
        for (DwarfAttribute da : entry.getAllAttributes()) {
            switch (da.attrName) {
                case DW_AT_name: {
                    // The name is read but its value is thrown away; blocks keep no name.
                    getString(entry.getAttributeValue(da.attrName), da.valueForm);
                    break;
                }
                case DW_AT_ranges: {
                    Result = getConstant(entry.getAttributeValue(da.attrName), da.valueForm);
                    if (Result.getLongCnt() == 1) {
                        try {
                            Block.m_nRangesIdx = (int) ((int) Result.getLongResult(0) & 0xffffffffL);
                            Block.m_ranges = elfDebugInfo.m_dwarfRanges.getRangeList(Block.m_nRangesIdx, Block.m_nCompUnitAddressSize, Block.m_DWARFVersion);
                            if (Block.m_ranges != null) {
                                Block.m_hasRanges = true;
                            }
                        } catch (NullPointerException | ArrayIndexOutOfBoundsException ex) {
                            m_Logger.logp(Level.FINE, this.getClass().getName(), "getLexicalBlock()", "case DW_AT_ranges: " + NbBundle.getMessage(ProgramFileElfDefault.class, "ERR_RANGES_NOT_PRESENT"));
                        }
                    }
                    break;
                }

                case DW_AT_low_pc: {
                    assert (da.valueForm == FORM.DW_FORM_addr || da.valueForm == FORM.DW_FORM_data4);
                    // Lexical block addresses are passed through the AVR adjustment with the word
                    // size as alignment, so on AVR they are word addresses, unlike the compilation
                    // unit addresses in getCompUnitRanges.
                    Block.m_lStartAddr = adjustAVRAddressOffsetOrAlignment(
                            getAddressFromAttribute(entry.getAttributeValue(da.attrName), da.valueForm, elfDebugInfo), m_nWordSize);
                    break;
                }
                case DW_AT_high_pc: {
                    assert (da.valueForm == FORM.DW_FORM_addr || da.valueForm == FORM.DW_FORM_data4);
                    Block.m_lEndAddr = adjustAVRAddressOffsetOrAlignment(
                            getAddressFromAttribute(entry.getAttributeValue(da.attrName), da.valueForm, elfDebugInfo), m_nWordSize);
                    break;
                }
            }
        }
    }

    /**
     * Is FORM indicating block process
     *
     * @param form
     * @return true if request is handled as block
     */
    private boolean isBlock(FORM form) {
        boolean result;
        switch (form) {
            case DW_FORM_block:
            case DW_FORM_block1:
            case DW_FORM_block2:
            case DW_FORM_block4:
                result = true;
                break;
            // DW_FORM_exprloc also carries an expression block, so it is read through the same
            // byte-array path as the block forms.
            case DW_FORM_exprloc:
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }

    /**
     * Is FORM indicating constant as value
     *
     * @param form
     * @return true if request is handled as constant
     */
    private boolean isConstant(FORM form) {
        switch (form) {
            case DW_FORM_data1:
            case DW_FORM_data2:
            case DW_FORM_data4:
            case DW_FORM_data8:
            case DW_FORM_sdata:
            case DW_FORM_udata:
            // DW_FORM_sec_offset counts as a constant, so DWARF 4 location and range list offsets
            // are handled by the constant branches.
            case DW_FORM_sec_offset:
                return true;
        }
        return false;
    }

    /**
     * Is FORM indicating reference
     *
     * @param form
     * @return true if request is handled as reference
     */
    private boolean isReference(FORM form) {
        switch (form) {
            case DW_FORM_ref1:
            case DW_FORM_ref2:
            case DW_FORM_ref4:
            case DW_FORM_ref8:
            case DW_FORM_ref_udata:
            case DW_FORM_ref_addr:
                return true;
        }
        return false;
    }

    private long adjustAVRAddressOffsetOrAlignment(long address, long alignment) {

        // For any machine other than AVR8, the address is returned as it is.
        if (MDBMagic.get(m_nMachine) == MDBMagic.EM_AVR8) {

            // identify address is in the data/bss section (incl EEPROM)
            if ((address & 0x00800000) == 0x00800000 || alignment == m_nAddrInc) {
                // adjust to SRAM data address
                // strip _EEPROM offset if present
                return address & (~(0x810000));
            } else if (alignment == m_nWordSize) {
                // word addressing
                return address / m_nWordSize;
            } else {
                // The error is only logged and the address is returned unchanged, so the caller
                // still gets a value.
                MDBCommonExceptionTrapLogger.LogException(new ProgramFileProcessingException("Error! Unexpected AVR word size and/or address increment values."), Level.ALL);
            }
        }
        return address;
    }
}
