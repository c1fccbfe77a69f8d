package com.microchip.mplab.mdbcore.program.processors;

import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonExceptionTrapLogger;
import com.microchip.mplab.mdbcore.objectfileparsing.FormatUtils;
import com.microchip.mplab.mdbcore.objectfileparsing.LEB128Result;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBFileMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.ResultData;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarf.DwarfEntry;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.ATTR;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.FORM;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.LEOE;
import com.microchip.mplab.mdbcore.objectfileparsing.elf.ElfHeader;
import com.microchip.mplab.mdbcore.objectfileparsing.elf.ElfSectionHeader;
import com.microchip.mplab.mdbcore.objectfileparsing.elf.ProgramHeader;
import com.microchip.mplab.mdbcore.objectfileparsing.reader.MDBObjFileReader;
import com.microchip.mplab.mdbcore.objectfileparsing.section.ELFStringTableSection;
import com.microchip.mplab.mdbcore.objectfileparsing.section.ElfSection;
import com.microchip.mplab.mdbcore.program.ElfDebugInfo;
import com.microchip.mplab.mdbcore.program.Symbol;
import com.microchip.mplab.mdbcore.program.exceptions.ProgramFileProcessingException;
import com.microchip.mplab.mdbcore.program.interfaces.CODEBLOCK;
import com.microchip.mplab.mdbcore.program.interfaces.IProgramFile;
import com.microchip.mplab.mdbcore.program.providers.IProgramFileProvider;
import com.microchip.mplab.mdbcore.program.utils.ConvUtils;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Optional;
import java.util.logging.Level;
import org.openide.util.TaskListener;

public final class ProgramFileElfDefault extends ProgramDefault<ProgramFileElfDefault>
        implements IProgramFile, IProgramFileProvider, TaskListener {

    private MDBObjFileReader m_ElfReader = null;
    private int m_nRegAddrInc = 0;
    private int wregNMMRbase = 0;

    private int m_nMachine;
    private int m_nElfFlags = 0;

    // Shared result holders.
    static final ResultData AttributeResult;
    static final ResultData ConstantResult;
    static final ResultData ReferenceResult;

    private long calcArchSpecificRegAddr(long dwRegOp, long dwRegOpBase) {
        long archSpecificRegAddr;
        if (MDBFileMagic.is32bitDSPIC(m_nMachine, m_nElfFlags)) {
            // For 32-bit dsPIC the register offset is shifted by wregNMMRbase and narrowed to int,
            // so the result always fits in 32 bits. Example: base 0x1000, register 3 above
            // dwRegOpBase with an increment of 4 gives 0x100C.
            archSpecificRegAddr = (int) (wregNMMRbase + (dwRegOp - dwRegOpBase) * m_nRegAddrInc);
        } else {
            // Other machines use the plain register distance times the increment, with no base and
            // no narrowing to int.
            archSpecificRegAddr = (dwRegOp - dwRegOpBase) * m_nRegAddrInc;
        }

        return archSpecificRegAddr;
    }

    private void log_DW_OP_param_exception(ResultData result, ByteBuffer data, int dw_op) {
        // debugActive becomes true only when assertions are enabled
        boolean debugActive = false;
        // The assignment inside assert runs only when assertions are enabled, so the stack check
        // and trace message cost nothing in normal runs.
        assert debugActive = true;
        if(debugActive && !result.isDwarfStackOp(data)){
            String msg = String.format("Warning! DWARF stack operation: %s, has inssufficient stack elements for operation..., current count: %d,  expected: >= %d %s",
                    LEOE.getName(dw_op), AttributeResult.getLongCnt(), Integer.valueOf(2), System.lineSeparator());
            MDBCommonExceptionTrapLogger.LogDebugTraceMessage(msg, Optional.empty(), Level.ALL, false);
        }
    }

    private boolean validateDwarfExpressionCompositionCandidate(ByteBuffer op_buf, String methodName, String opName) {
        // An operation that is not the last one of the expression may only be
        // followed by DW_OP_piece, DW_OP_bit_piece or DW_OP_GNU_uninit.
        if (op_buf.position() != op_buf.limit()) { // either exact DWCommand or composition
            // check chaining validity:
            int dwop = (int) ((op_buf.hasRemaining() ? op_buf.array()[op_buf.position()] : 0x00) & 0xFF);
            if( ! (dwop == LEOE.DW_OP_piece.value() || dwop == LEOE.DW_OP_bit_piece.value() || dwop == LEOE.DW_OP_GNU_uninit.value()) ){
                Exception ex = new ProgramFileProcessingException();
                ex.fillInStackTrace();
                MDBCommonExceptionTrapLogger.LogException(String.format("%s - DWARF2+ expression error: %s operation must be used either alone or in conjunction with DW_OP_piece or DW_OP_bit_piece. Current operation = %s",
                        methodName, opName, LEOE.get(dwop).toString()),
                          ex,
                          Level.ALL);
                return false;
            }
        }
        return true;
    }

    /*
     * Evaluates a DW_OP_entry_value / DW_OP_GNU_entry_value expression that is
     * terminated by DW_OP_stack_value.
     */
    private long calculateDW_OP_EntryExpression(Object data) {
        long ret = 0L;
        assert (data instanceof byte[]);
        ArrayList<Long> retval = new ArrayList<Long>();

        byte[] buff = (byte[]) data;
        // Byte 0 is skipped, so byte 1 is read as the entry-value operation code.
        int attrib = ConvUtils.BytesToNumber(buff, 1, FormatUtils.eByteOrder.LSB).intValue();
        long lastop = m_ElfReader.BytesToNumber(buff, buff.length - 1, 1);

        // check generic pre-conditions
        if (((attrib == LEOE.DW_OP_GNU_entry_value.value())
                || (attrib == LEOE.DW_OP_entry_value.value()))
                && (lastop == LEOE.DW_OP_stack_value.value())
                && (buff.length > 2)) {

            LEB128Result resi = FormatUtils.decodeLEB128Buf(buff, 1, false);
            int nBytes = resi.lebValue.intValue();

            // Byte 2 is the first operation of the inner expression and picks the case below.
            int initialOp = ConvUtils.BytesToNumber(buff, 2, 1, FormatUtils.eByteOrder.LSB).intValue();
            int nInnerBuffPtr = 2; // "inner" buffer starts @ this cmd sequence of the {nByCnt, op, arg1, ... , argn}

            try {
                // LEOE.get returns null for an unknown code, and the switch then throws
                // NullPointerException, which the catch below logs instead of letting it fail.
                switch (LEOE.get(initialOp)) {
                    case DW_OP_GNU_regval_type: {
                        long op1 = FormatUtils.decodeLEB128Buf(buff, nInnerBuffPtr + 1, false).lebValue & 0xFFFFFFFFL;
                        ret = m_nRegAddrInc * op1;
                        long op2 = FormatUtils.decodeLEB128Buf(buff, nInnerBuffPtr + 2, false).lebValue & 0xFFFFFFFFL;
                        break;
                    }
                    case DW_OP_reg_range_val:
                    {
                        // Register operations are numbered from DW_OP_reg0, so the distance from
                        // it is the register number that is scaled by m_nRegAddrInc.
                        ret = m_nRegAddrInc * (initialOp - LEOE.DW_OP_reg0.value());
                        break;
                    }
                    case DW_OP_breg_range_val: {
                        long op1 = FormatUtils.decodeLEB128Buf(buff, nInnerBuffPtr + 1, true).lebValue & 0xFFFFFFFFL;
                        // The signed LEB128 offset is masked to 32 bits before it is added, so a
                        // negative offset turns into a large positive value.
                        ret = (m_nRegAddrInc * (initialOp - LEOE.DW_OP_breg0.value())) + op1;
                        break;
                    }
                    case DW_OP_lit_range_val:
                    {
                        ret = m_nRegAddrInc * (initialOp - LEOE.DW_OP_lit0.value());
                        break;
                    }
                    default:
                        MDBCommonExceptionTrapLogger.LogException(
                                String.format("CalculateDW_OP_EntryExpression() - Unimplemented primary operand for LEOE.DW_OP_entry_value = 0x%X - %s",
                                initialOp, LEOE.get(initialOp).toString()),
                                Level.ALL);
                        break;
                }
            } catch (NullPointerException ex) {
                // unknown operation code
                MDBCommonExceptionTrapLogger.LogException(
                        String.format("CalculateDW_OP_EntryExpression() - Unexpected primary operand for LEOE.DW_OP_entry_value = 0x%X - %s",
                        initialOp, String.valueOf(LEOE.get(initialOp))),
                        Level.ALL);
            }
        }

        return ret;
    }

    private void calculateSymbolFromAttributeAddress(ElfDebugInfo elfDebugInfo, Object obj, Symbol symbol) {
        assert (obj instanceof byte[]);

        // A non-byte[] object fails this cast with ClassCastException even when assertions are
        // off.
        byte[] b = (byte[]) obj;  // forced protection
        ResultData Result = null;

        Result = calculateAddressFromAttribute(elfDebugInfo, obj);
        // A result with no values leaves the symbol's address and class as they were.
        if (Result.getLongCnt() > 0) {
            symbol.SetAddress(Result.getLongResult(0));
            if (Result.hasSymbolClassResult()) {  // When CalculateAddressFromAttribute() returns a Symbol Class value
                // with the address, pass it along to be applied to the Symbol Object
                symbol.m_lClass = Result.getSymbolClassResult().value();
            }
        }

        return;
    }

    private final long getAddressFromAttribute(Object obj, FORM form, ElfDebugInfo elfDebugInfo) throws ProgramFileProcessingException {
        // extracts Address from an address block byte[] or a Constant
        long lResult = 0;
        if (form.equals(FORM.DW_FORM_addr) && (obj instanceof byte[])) {
            byte[] b = (byte[]) obj;  // forced protection!

            // A null reader gives address 0 instead of an exception.
            MDBObjFileReader reader = _initELFReaderObjectsSafely(elfDebugInfo.getDebugFile());
            return ((reader != null) ? reader.BytesToNumber(b, 0, b.length).longValue() : 0);
        } else if (isConstant(form)) {
            ResultData result = getConstant(obj, form);
            // A constant only counts when the status is set and at least one value came back;
            // otherwise 0 is returned.
            if (result != null && result.getResultStatus() && result.getLongCnt() != 0) {
                lResult = result.getLongResult(0);
                return lResult;
            }
        } else {
            assert (false) : "Unrecognized form: " + form.toString();
        }
        return lResult;
    }

    private ResultData getConstant(Object obj, FORM form) {
        if (obj == null) {
            return null;
        }

        byte[] bary = null;
        // ConstantResult is a static shared holder, so each call clears it, and a returned result
        // is overwritten by the next getConstant call from any instance.
        ConstantResult.Clean();

        if (!(obj instanceof byte[]) &&
            !(obj instanceof Byte)   &&
            !(obj instanceof Integer)&&
            !(obj instanceof Short)  &&
            !(obj instanceof String) &&
            !(obj instanceof Long)
           ) {
            // Unknown object types are only logged; the switch below still runs and may add no
            // value.
            m_Logger.logp(Level.INFO, "ProgramFileProcessing", "getConstant(Object obj, FORM form)", "Object passed is not known! Object: %s,", obj.getClass().getName() + "Form: " + form.name());
        }

        if (obj instanceof byte[]) {
            bary = (byte[]) obj;
        }

        switch (form) {
            case DW_FORM_data1:
            case DW_FORM_data2:
            case DW_FORM_data4:
            case DW_FORM_sec_offset: {
                if (bary != null) {
                    // A byte array is read whole with the reader's byte order, so its length sets
                    // the width of the constant.
                    ConstantResult.addULongResult(m_ElfReader.BytesToNumber(bary, 0, bary.length));
                } else {
                    if (obj instanceof Byte) {
                        ConstantResult.addULongResult(((Byte)obj).longValue());
                    }
                    else
                    if (obj instanceof Short) {
                        ConstantResult.addULongResult(((Short)obj).longValue());
                    }
                    else
                    if (obj instanceof Integer) {
                        ConstantResult.addULongResult(((Integer)obj).longValue());
                    }
                    else
                    if (obj instanceof Long) {
                        ConstantResult.addULongResult(((Long)obj).longValue());
                    }
                }
                break;
            }

            case DW_FORM_data8: {
                if (bary != null) {
                    // DW_FORM_data8 always reads 8 bytes, so a shorter array would read past its
                    // end.
                    ConstantResult.addULongLongResult(m_ElfReader.BytesToNumber(bary, 0, 8));
                } else {
                    // A non-byte[] object must be a Long here; any other type throws
                    // ClassCastException.
                    ConstantResult.addULongLongResult(((Long) obj).longValue());
                }
                break;
            }
            case DW_FORM_sdata: {
                if (bary != null) {
                    // sdata byte arrays are signed LEB128, so values can be negative.
                    ConstantResult.addLongResult((FormatUtils.decodeLEB128Buf(bary, 0, true)).lebValue);
                } else {
                    if (obj instanceof Byte) {
                        ConstantResult.addLongResult(((Byte)obj).longValue());
                    }
                    else
                    if (obj instanceof Short) {
                        ConstantResult.addLongResult(((Short)obj).longValue());
                    }
                    else
                    if (obj instanceof Integer) {
                        ConstantResult.addLongResult(((Integer)obj).longValue());
                    }
                }
                break;
            }

            case DW_FORM_udata: {
                if (bary != null) {
                    ConstantResult.addULongResult((FormatUtils.decodeLEB128Buf(bary, 0, false)).lebValue);
                } else {
                    if (obj instanceof Byte) {
                        ConstantResult.addULongResult(((Byte)obj).longValue());
                    }
                    else
                    if (obj instanceof Short) {
                        ConstantResult.addULongResult(((Short)obj).longValue());
                    }
                    else
                    if (obj instanceof Integer) {
                        ConstantResult.addULongResult(((Integer)obj).longValue());
                    }
                }
                break;
            }
            case DW_FORM_ref4:
            case DW_FORM_ref_addr: {
                if (obj instanceof Integer) {
                    Integer nConv = (Integer) obj;
                    ConstantResult.addULongResult((nConv != null) ? nConv.longValue() : 0L);
                }
                else
                if (obj instanceof byte[]) {
                    // bary is set only for byte arrays, which this branch has already checked.
                    ConstantResult.addULongResult(m_ElfReader.BytesToNumber(bary,0,bary.length));
                }
                else {
                    assert (false) : "ReadReference() - Error! Object pararmeter is not Integer type as expected.";
                    m_Logger.logp(Level.FINE, "ProgramFileElfDefault.class", "getReference(Object obj, long refoffset, FORM form)", "Expected obj instance to be Integer but it is %s", obj.getClass().getName());
                }
                break;
            }

            case DW_FORM_implicit_const: {
                if (obj instanceof Integer) {
                    // Only Integer values are taken; any other object leaves the result empty.
                    ConstantResult.addULongResult((int) obj);
                }
                break;
            }

            default:
                break;
        }
        return ConstantResult;
    }

    private Object findAttribute(DwarfEntry de, ATTR attrib) {
        // Only the first expanded child entry is searched; a null is returned when the entry has
        // none.
        Iterator iterator = de.getExpandedChildren().iterator();
        if (iterator.hasNext()) {
            final DwarfEntry entry = (DwarfEntry) iterator.next();
            return entry.getAttributeValue(attrib);
        }
        return null;
    }

    // Flag Present always returns false for Objects of other than Boolean true value,
    // which means object is expected to be Boolean type!
    private boolean getFlag(Object obj) {
        Boolean boolref = null;
        if (obj == null) {
            return false;
        }

        // An exact class comparison is used, so only Boolean objects pass.
        if (obj.getClass() == Boolean.class) {
            boolref = (Boolean) obj;
        } else {
            return false;
        }

        return boolref;
    }

    // Decodes a DWARF reference attribute value; refoffset is added to unit relative references.
    protected ResultData getReference(Object refObject, long refoffset, FORM form) {

        if (refObject == null) {
            return null;
        }

        // ReferenceResult is a static shared holder; it is cleared and then refilled, so callers
        // must read it before the next call.
        ReferenceResult.Clean();
        byte[] b = null;

        switch (form) {
            case DW_FORM_sdata: {
                if (refObject.getClass() == Integer.class) {
                    Integer nConv = (Integer) refObject;
                    // sdata references are signed, so refoffset is added with addLongResult rather
                    // than the unsigned form.
                    ReferenceResult.addLongResult((nConv != null) ? (nConv + refoffset) : 0L);
                }
                break;
            }

            case DW_FORM_ref1:
            case DW_FORM_ref2:
            case DW_FORM_ref4: {

                if (refObject instanceof Integer) {
                    Integer nConv = (Integer) refObject;
                    ReferenceResult.addULongResult((nConv != null) ? (nConv + refoffset) : 0L);
                } else {
                    assert (false) : "ReadReference() - Error! Object pararmeter is not Integer type as expected.";
                    m_Logger.logp(Level.FINE, "ProgramFileElfDefault.class", "getReference(Object obj, long refoffset, FORM form)", "Expected obj instance to be Integer but it is %s", refObject.getClass().getName());
                }
                break;
            }
            case DW_FORM_ref8: {
                if (refObject instanceof byte[]) {
                    b = (byte[]) refObject;
                    // An 8-byte reference becomes two values: the low 4 bytes plus refoffset, and
                    // then the high 4 bytes as they are.
                    if ((b != null) && (b.length == 8)) {
                        Long Converted = m_ElfReader.BytesToNumber(b, 0, 4);
                        ReferenceResult.addULongResult((Converted != null) ? (Converted + refoffset) : 0L);
                        Converted = m_ElfReader.BytesToNumber(b, 4, 4);
                        ReferenceResult.addULongResult((Converted != null) ? Converted : 0L);
                    }
                }
                break;
            }
            case DW_FORM_ref_udata: {
                if (refObject.getClass() == Integer.class) {
                    Integer nConv = (Integer) refObject;
                    ReferenceResult.addULongResult((nConv != null) ? (nConv + refoffset) : 0L);
                }
                break;
            }
            case DW_FORM_ref_addr: {
                if (refObject instanceof Integer) {
                    Integer nConv = (Integer) refObject;
                    // DW_FORM_ref_addr is an absolute offset, so refoffset is not added.
                    ReferenceResult.addULongResult((nConv != null) ? nConv.longValue() : 0L);
                } else {
                    assert (false) : "ReadReference() - Error! Object pararmeter is not Integer type as expected.";
                }
                break;
            }
            case DW_FORM_ref_sig8: {
                if (refObject.getClass() == Long.class) {
                    Long lConv = (Long) refObject;
                    ReferenceResult.addULongLongResult((lConv != null) ? lConv : 0L);
                }
                break;
            }

            case DW_FORM_indirect: {

                if (refObject instanceof Integer) {
                    // Only the low byte of the Integer is decoded; a value needing more than one
                    // LEB128 byte adds no result.
                    byte value = ((Integer) refObject).byteValue();
                    byte[] btemp = {value};
                    LEB128Result res = FormatUtils.decodeLEB128Buf(btemp, 0, false);
                    if (res.lebLength == 1) {
                        ReferenceResult.addLongResult(res.lebValue);
                    }
                }
                break;
            }

            default:
                break;
        }

        return ReferenceResult;
    }

    protected String getString(Object obj, FORM form) {
        FORM inform = null;
        long size = 0;
        // The form is looked up again by its numeric value before the switch.
        inform = FORM.get(form.value());

        switch (inform) {
            case DW_FORM_string:
            case DW_FORM_strp: {
                if (obj instanceof String) {
                    return (String) obj;
                } else {
                    assert (false);
                }

                break;
            }
            default: {
                assert (false) : "ReadString() - Error unexpected object type passed as argument [obj]";
                break;
            }

        }
        return null;
    }

    private byte[] LoadStringTableSection(String SectionName) {
        ElfHeader ElfHdr = null;
        byte[] tableData = null;
        ELFStringTableSection stbl = null;
        assert m_ElfReader != null : "LoadStringTableSection() - Error! ElfReader is not initialized";
        if(m_ElfReader==null){ return null; }
        // The reader's padding state is saved so the finally block can put it back even when
        // reading fails.
        boolean bPrevDataPadState = m_ElfReader.isDataPadded();    // read original value in order to reset back later
        try {
            // Read the ELF header to select the data padding of the reader:
            ElfHdr = m_ElfReader.getELFHeader();

            // Look for DWARF section:
            ElfSection ElfSec = m_ElfReader.getELFSection(SectionName);

            // Only these DWARF sections are loaded, with data padding set for 16-bit dsPIC:
            if ( 0== SectionName.compareTo(".debug_loc")
                    || 0 == SectionName.compareTo(".debug_loclists")
                || 0 == SectionName.compareTo(".debug_frame")
                || 0 == SectionName.compareTo(".debug_aranges")
                || 0 == SectionName.compareTo(".debug_ranges")
                || 0 == SectionName.compareTo(".debug_rnglists")
               ){
                // Data padding is switched on only for 16-bit dsPIC and is restored in the finally
                // block.
                m_ElfReader.setDataPadded(MDBFileMagic.is16bitDSPIC(ElfHdr.e_machine, ElfHdr.e_flags));
                if (ElfSec != null) {
                    stbl = new ELFStringTableSection(m_ElfReader, ElfSec.getSectionIdx());
                }
                // A missing section leaves stbl null, so null is returned.
                tableData = (byte[]) ((stbl != null) ? stbl.getStringTable() : stbl);
            }
        } catch (Exception ex) {
            MDBCommonExceptionTrapLogger.LogException(ex,Level.ALL);
        } finally {
            m_ElfReader.setDataPadded(bPrevDataPadState);
        }
        return tableData;
    }

    private CODEBLOCK findCodeBlock(int nSecIdx, MDBObjFileReader elfReader)
            throws IOException {

        long address;
        long virtualAddress;
        CODEBLOCK cb = null;

        // sanity check
        assert elfReader != null;

        ElfHeader ElfHdr = elfReader.getELFHeader();

        ElfSectionHeader sh = elfReader.getELFSectionHeader(nSecIdx);
        if (sh == null) {
            MDBCommonExceptionTrapLogger.LogException(new ProgramFileProcessingException("Error! ELF section object cannot be Null"),Level.ALL);
            return null;
        }

        int nNumPgh = elfReader.getNumElfProgramHeaders();
        // findProgramHeader returns an index; a value not below the header count means no segment
        // holds the section.
        int nPghIdx = findProgramHeader(nSecIdx, false, elfReader);

        // The header is fetched before the range check, and ph is used only when the index is in
        // range.
        ProgramHeader ph = elfReader.getELFProgramHeader(nPghIdx);

        cb = new CODEBLOCK();
        if (nPghIdx < nNumPgh) {

            //
            // p_paddr -physical address code or data is loaded in
            // p_vaddr - address of code or data during execution/debugging
            //
            address = (ph.p_paddr + ((sh.sh_addr - ph.p_vaddr)) & 0x7FFFFFFFFFFFFFFFL);
            virtualAddress = (ph.p_vaddr + ((sh.sh_addr - ph.p_vaddr)) & 0x7FFFFFFFFFFFFFFFL);

            // AVR checks only log alignment problems; they never stop the code block from being
            // built.
            if (MDBMagic.get(ElfHdr.e_machine) == MDBMagic.EM_AVR8) {
                //
                // 1: ProgramHeader is executable, section is ProgBits, section is not writable
                //                and it is not on virtual address 0x800000: nothing to check
                // 2: ProgramHeader is not executable, section is ProgBits and named .rodata:
                //                check its alignment value
                // 3: section is ProgBits, readable, writable and not at 0x800000: nothing to check
                // 4: section is ProgBits and allocated at 0x800000: check its alignment value
                //
                if ((ProgramHeader.eProgHdrFlags.hasExecutableFlag(ph.p_flags))    // 1
                        && (ElfSection.eSectionTypes.isProgramBits(sh.sh_type))
                        && (ProgramHeader.eProgHdrFlags.hasWritableFlag(ph.p_flags) == false
                        && (ph.p_vaddr & 0x800000L) == 0L)) {
                } else if ((ProgramHeader.eProgHdrFlags.hasExecutableFlag(ph.p_flags) == false)    // 2
                        && ElfSection.eSectionTypes.isProgramBits(sh.sh_type)
                        && sh.name != null
                        && sh.name.matches(".rodata\\d?")) {
                    // .rodata alignment is expected to be 1 byte
                    if (sh.sh_addralign != 1) {
                        MDBCommonExceptionTrapLogger.LogException(
                                new ProgramFileProcessingException("Unexpected AVR ELF Section header address alignment value != 1 byte"),
                                Level.ALL);
                    }

                } else if ((ElfSection.eSectionTypes.isProgramBits(sh.sh_type)  // 3
                        && ProgramHeader.eProgHdrFlags.hasReadableFlag(ph.p_flags))
                        && (ProgramHeader.eProgHdrFlags.hasWritableFlag(ph.p_flags))
                        && ((address & 0x800000L) == 0L)) {
                    // fine
                } else if ((ElfSection.eSectionTypes.isProgramBits(sh.sh_type)) // 4
                        && ((address & 0x800000L) == 0x800000L)
                        && ((sh.sh_addr & 0x800000L) == 0x800000L)) {
                    // alignment is expected to be 1 byte
                    if (sh.sh_addralign != 1) {
                        MDBCommonExceptionTrapLogger.LogException(
                                new ProgramFileProcessingException("Unexpected AVR ELF Section header address alignment value != 1 byte"),
                                Level.ALL);
                    }
                }
            }

            cb.setElfSectionAllocationStatus(isLoadableELFSection(sh));
            cb.setProgramHeaderType(ph.p_type);
            cb.setProgramHeaderFlags(ph.p_flags);
            cb.setAddress(address);
            if (MDBMagic.is32bitVonNeumannArch(ElfHdr.e_machine)) {
                cb.setVirtualAddress(virtualAddress);
            }
        } else {
            // With no matching program header, the section's own address is used with bit 63
            // cleared.
            cb.setAddress(sh.sh_addr & (0x7FFFFFFFFFFFFFFFL));
        }

        // Sizes above Integer.MAX_VALUE cannot back a Java array, so they are rejected before
        // allocation.
        if (sh.sh_size < 0 || sh.sh_size > Integer.MAX_VALUE) {
            throw new IOException("Invalid ELF section size: " + sh.sh_size);
        }

        byte[] code = new byte[(int) sh.sh_size];
        assert code != null;

        // An empty section gets a zero-length code array and no seek or read.
        if (sh.sh_size > 0) {
            elfReader.seek(sh.sh_offset);

            // read section containing instructions & constants
            elfReader.readFully(code);

            if (Optional.ofNullable(sh.name).isPresent()) {
                cb.setSourceObjectName(sh.name);
            }
        }

        cb.setCode(code);
        return cb;
    }
}
