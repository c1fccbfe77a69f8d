package com.microchip.mplab.mdbcore.program.processors;
import com.microchip.mplab.mdbcore.common.debug.SymbolType.eDerivedType;
import com.microchip.mplab.mdbcore.common.debug.SymbolType.eFundamentalType;
import com.microchip.mplab.mdbcore.common.debug.SymbolType.eSymbolClasses;
import com.microchip.mplab.mdbcore.objectfileparsing.FormatUtils;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.ResultData;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarf.DwarfEntry;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.ATE;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.FORM;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.TAG;
import com.microchip.mplab.mdbcore.objectfileparsing.reader.MDBObjFileReader;
import com.microchip.mplab.mdbcore.objectfileparsing.section.DwarfAttribute;
import com.microchip.mplab.mdbcore.objectfileparsing.section.ElfSection.eSectionSpecialIdx;
import com.microchip.mplab.mdbcore.program.ElfDebugInfo;
import com.microchip.mplab.mdbcore.program.ElfType;
import com.microchip.mplab.mdbcore.program.Symbol;
import com.microchip.mplab.mdbcore.program.exceptions.ProgramFileProcessingException;
import com.microchip.mplab.mdbcore.program.interfaces.IProgramFile;
import com.microchip.mplab.mdbcore.program.providers.IProgramFileProvider;
import java.io.IOException;
import java.util.logging.Level;
import org.openide.util.TaskListener;

/**
 * This class reads ELF/DWARF debug entries and turns them into symbols and types. Type mapping
 * depends on the target machine given by m_nMachine.
 */
public final class ProgramFileElfDefault extends ProgramDefault<ProgramFileElfDefault> implements IProgramFile, IProgramFileProvider, TaskListener {


    private MDBObjFileReader m_ElfReader = null;                   //!< Pointer to ELF file reader/parser.


    private int m_nMachine;                                //!< Target architecture type.


     /*!
     * Architecture flags ORed into the pointer class of types.
     */
    private long m_lPointerClassArchFlags = 0;

    /*!
     * Scan the DWARF entry (see \a pEntry) for array dimension(s) to assign
     * them to the array \a dim of \a elfType.
     *
     * \param[in] pEntry - Array DWARF entry to search for dimensions
     * \param[in, out] elfType - where array dimensions go.
     * \return it returns TRUE if array dimensions are found.
     */
    private boolean getArrayDimensions(DwarfEntry pEntry, ElfType elfType) {
        assert pEntry.getTag() == TAG.DW_TAG_array_type;


        ResultData num = null;
        boolean done = false;
        int dimelem = 0;
        if (pEntry != null && pEntry.hasChildren()) {
            for (DwarfEntry pChild : pEntry.getChildren()) {
                for (DwarfAttribute attr : pChild.getAllAttributes()) {
                    switch (attr.attrName) {
                        case DW_AT_lower_bound:
                            if (isConstant(attr.valueForm)) {
                                num = getConstant(pChild.getAttributeValue(attr.attrName), attr.valueForm);
                                // The lower bound is parsed but ignored, so every dimension
                                // assumes arrays start at zero.
                                if ((num != null) && (num.getLongCnt() == 1)) {
                                    // The lower bound is read but not applied.
                                }
                            }
                            break;
                        case DW_AT_count:
                        case DW_AT_upper_bound:
                            if (isConstant(attr.valueForm)) {
                                num = getConstant(pChild.getAttributeValue(attr.attrName), attr.valueForm);
                                if ((num != null) && (num.getLongCnt() == 1)) {
                                    // Only four dimensions fit. A fifth and any further dimension
                                    // is logged and dropped, while the four already stored are
                                    // kept.
                                    if (dimelem < 4) {
                                        // Each upper bound or count is stored as bound plus one,
                                        // so an upper bound of 9 gives a dimension of 10. A
                                        // DW_AT_count of 10 also becomes 11, because count and
                                        // upper bound share this branch.
                                        elfType.dim[dimelem++] = num.getLongResult(0) + 1;
                                        done = true;
                                    } else {
                                        String msg = String.format("Array dimension exceeded max index limit of 4. Index value = %d", dimelem);
                                        m_Logger.logp(Level.WARNING, "ProgramFileElfDefault", "getArrayDimensions()", msg);
                                    }
                                }
                            }
                            break;
                    }
                }
            }
            // Children were present but no usable constant bound was found, for example a bound
            // given by reference or expression. The array is flagged so later code knows its
            // dimensions are unknown.
            if (!done) {
                elfType.orphanedArrayBounds = true;
            }
        }
        // False is returned both when no bound was found and when the entry has no children. Only
        // the first case sets orphanedArrayBounds.
        return done;
    }

    /*!
     * Reads in DW_TAG_label instance.
     *
     *
     * \param[in] pEntry - DwarfEntry with the details of the dwarf data structure
     * \param[in] pDwarfData - Pointer to ElfDebugInfo structure
     * \param[out] symbl - Instance of the Symbol
     *
     */
    private void getLabel(DwarfEntry pEntry, ElfDebugInfo pDwarfData, Symbol symbl) throws IOException, ProgramFileProcessingException {
        String structname = null;
        // The symbol is cleared first, so no field from a previous label survives. Type and class
        // are then fixed to label values.
        symbl.Clear();
        symbl.m_lType = eFundamentalType.ST_LABEL.value();
        symbl.m_lClass = eSymbolClasses.SC_LABEL.value();

        for (DwarfAttribute attr : pEntry.getAllAttributes()) {
            switch (attr.attrName) {
                case DW_AT_name:
                    symbl.m_Symbol = getString(pEntry.getAttributeValue(attr.attrName), attr.valueForm);
                    break;
                case DW_AT_low_pc:
                    // A low PC is expected as an address form or a 4-byte constant, and the
                    // address is resolved through the debug data.
                    assert (attr.valueForm == FORM.DW_FORM_addr) || (attr.valueForm == FORM.DW_FORM_data4);
                    long addr = getAddressFromAttribute(pEntry.getAttributeValue(attr.attrName), attr.valueForm, pDwarfData);
                    symbl.SetAddress(addr);
                    break;
            }
        }
        // A memory type is assigned only when the address falls in a real section. Undefined and
        // processor-specific or reserved indices are skipped.
        int nsec = findSection(symbl, pDwarfData);
        if ((nsec != eSectionSpecialIdx.SHN_UNDEF.value()) && (nsec < eSectionSpecialIdx.SHN_LOPROC.value())) {
            symbl.m_Memory = getMemType(m_ElfReader.getELFSectionHeader(nsec));
        }
    }

    /*!-----------------------------------------------------------------------------
     *  This reads in DW_TAG_xxx_type instances.
     *
     *  \param[in] pEntry - DwarfEntry with the details of the dwarf data structure
     *  \param[in] pType - ElfType - Object to hold the data extracted from the dwarf data
     * -----------------------------------------------------------------------------
     */
    private void getType(DwarfEntry pEntry, ElfType pType) {
          ATE dw_attr_encoding = ATE.DW_ATE_unknown;
         boolean encoding = false;
        ResultData num = null;
        String structname = null;
         // The type is cleared at the start, so fields left over from an earlier reuse of the
         // object do not carry over.
         pType.clear();
         pType.dvtype = eDerivedType.ST_NON.value();
         // Base types have no reference to follow, so they start out resolved.
         if (pEntry.getTag().equals(TAG.DW_TAG_base_type)) {
             pType.resolved = true;
         }
        for (DwarfAttribute attr : pEntry.getAllAttributes()) {
            switch (attr.attrName) {
                case DW_AT_bit_offset:
                    num = getConstant(pEntry.getAttributeValue(attr.attrName), attr.valueForm);
                    if (num.getLongCnt() == 1) {
                        // Bit offset and bit size are cut to a byte, and the result is not checked
                        // for null. A value above 127 wraps to a negative number.
                        pType.bitoffset = (byte) (long) num.getLongResult(0);
                    }
                    break;
                case DW_AT_bit_size:
                    num = getConstant(pEntry.getAttributeValue(attr.attrName), attr.valueForm);
                    if (num.getLongCnt() == 1) {
                        pType.bitsize = (byte) (long) num.getLongResult(0);
                    }
                    break;
                case DW_AT_byte_size:
                    num = getConstant(pEntry.getAttributeValue(attr.attrName), attr.valueForm);
                    if (num != null) {
                        if (num.getLongCnt() == 1) {
                            pType.size = num.getLongResult(0);
                        } else {
                            assert false : "ReadType() - Error! - unexpected data length.";
                        }
                    }
                    break;
                case DW_AT_encoding:
                      // The encoding may be stored as an ATE value or as a constant.
                     Object encodingData  = pEntry.getAttributeValue(attr.attrName);
                     // The attribute value may already be decoded to an ATE. Otherwise it is a raw
                     // constant that is looked up with ATE.get.
                     if (encodingData instanceof ATE) {
                         dw_attr_encoding = (ATE)pEntry.getAttributeValue(attr.attrName);
                         pType.typeencoded = true;
                         encoding = true;
                     } else {
                         num = getConstant(pEntry.getAttributeValue(attr.attrName), attr.valueForm);
                         if ((num != null) && (num.getLongCnt() == 1)) {
                             dw_attr_encoding = ATE.get((int) num.getLongResult(0));
                             // This only guards against a null lookup result. Any unknown code
                             // that ATE.get maps to a non-null value still counts as encoded.
                             if (dw_attr_encoding instanceof ATE) {
                                 pType.typeencoded = true;
                                 encoding = true;
                              }
                        } else {
                             assert encodingData instanceof ATE : FormatUtils.formatMessageWithStackTrace("Unexpected object instance for type encoding! expected object class: ATE!");
                        }
                     }
                    break;
                case DW_AT_declaration:
                    boolean decl =  getFlag(pEntry.getAttributeValue(attr.attrName));
                    if (decl) {
                        pType.declaration = true;
                    }
                    break;
                case DW_AT_abstract_origin:
                case DW_AT_type:
                    num = getReference(pEntry.getAttributeValue(attr.attrName), pEntry.getUnitRefference(), attr.valueForm);
                    if (num != null) {
                        if (num.getLongCnt() == 1) {
                            pType.bstype = (long) num.getLongResult(0);
                        } else {
                            String errorMsg = String.format("%s:getType() - Error! - unexpected data length for dwarf attribute: %s with FORM: %s", ProgramFileElfDefault.class.getName(), attr.attrName, attr.valueForm.toString());
                            assert false : errorMsg;
                        }
                    }
                    // Any type or abstract-origin attribute marks the type unresolved, even when
                    // the reference read fails. This also overrides the resolved flag set for base
                    // types.
                    pType.resolved = false;      //!< A type reference to resolve.
                    break;
                case DW_AT_name:
                    structname = getString(pEntry.getAttributeValue(attr.attrName), attr.valueForm);
                    pType.name = structname;
                    break;
                case DW_AT_specification:
                    DwarfEntry ref = pEntry.getSpecification();
                    // The attributes of the specification entry are merged into this type in the
                    // same pass.
                    importDWARFAttributesFromTypeReferenceEntry(ref, pType);

                    break;
                case DW_AT_sibling:
                    num = getReference(pEntry.getAttributeValue(attr.attrName), pEntry.getUnitRefference(), attr.valueForm);
                    if (num.getLongCnt() == 1) {
                        pType.sibling = (long) num.getLongResult(0);
                         // The sibling attribute marks the type resolved only if no type reference
                         // has been read yet. Because of this, the result depends on the order of
                         // the attributes.
                         if (pType.bstype == 0) {
                            pType.resolved = true;         //!< No base type reference to resolve.
                        }
                    }
                    break;
                case DW_AT_address_class:
                    num = getConstant(pEntry.getAttributeValue(attr.attrName), attr.valueForm);
                    if (num != null) {
                        if (num.getLongCnt() == 1) {
                            // Architecture flags are ORed into the DWARF address class, so pointer
                            // classes from different targets stay distinct.
                            pType.ptrclass = m_lPointerClassArchFlags | num.getLongResult(0);
                        } else {
                            assert false : "ReadType() - Error! - unexpected data length.";
                        }
                    }
                    break;
                case DW_AT_containing_type:

                    if (pEntry.getKind() == TAG.DW_TAG_ptr_to_member_type) {
                        num = getReference(pEntry.getAttributeValue(attr.attrName), pEntry.getUnitRefference(), attr.valueForm);
                        if (num != null) {
                            // A containing-type reference equal to this entry's own file reference
                            // is skipped, so the type never points at itself.
                            if ( (num.getLongCnt() == 1) && (num.getLongResult(0) != pEntry.getFileRefference()) ) {
                                pType.bstype = (long) num.getLongResult(0);
                            }
                        }
                    }
                    break;
            }
        }
        // The encoding is interpreted only after every attribute has been read. The interpreters
        // depend on size and name, which may come after DW_AT_encoding.
        if (encoding) {
            interpretCompilerTypeEncoding(dw_attr_encoding, structname, pType);
        }
    }

    /**
     * pType.size and the name must already be set before this runs, because the mapping for
     * several encodings depends on both.
     */
    private void interpretCompilerTypeEncoding(ATE dw_attr_encoding, String structname, ElfType pType) {
        // The interpreter is chosen from the ELF machine type. A machine not listed here trips the
        // assert and leaves pType.type unset.
        MDBMagic mag = MDBMagic.get(m_nMachine);
        switch (mag) {
            case EM_MCHP_PIC:
            case EM_AVR8:
                // XC8 compiler
                interpretXC8TypeEncoding(dw_attr_encoding, structname, pType);
                break;
            case EM_MIPS:
            case EM_ARM:
            case EM_DSPIC33A:
            case EM_DSPIC30F:
            case EM_AVR32:
                interpretXC32orXC16TypeEncoding(dw_attr_encoding, structname, pType);
                break;
            default:
                assert false;
        }
    }

    private void interpretXC32orXC16TypeEncoding(ATE dw_attr_encoding, String structname, ElfType pType) {

         switch (dw_attr_encoding) {
                case DW_ATE_unsigned:
                    int tokIdx = 0;
                    if (structname != null) {
                        String[] typeVect = structname.split(" ");
                        int unsignedIdx = -1;
                        if (typeVect == null || typeVect.length == 0) {
                            m_Logger.logp(Level.FINEST, getClass().getName(), "getType()", String.format("DW_AT_NAME attribute is zero length, Type: %s\n", dw_attr_encoding.toString()));
                        } else {
                            unsignedIdx = 0;
                            // unsignedIdx counts the words before "unsigned". If the word is
                            // missing, it ends up equal to the word count.
                            for (String typeStr : typeVect) {
                                if (typeStr.compareTo("unsigned") == 0) {
                                    break;
                                }
                                unsignedIdx++;
                            }
                        }

                        // When "unsigned" is the first word, the core type is taken from the
                        // second word, so "unsigned int" reads "int". When it is the second word,
                        // the first word is used, so "short unsigned int" reads "short". In every
                        // other case tokIdx stays 0, so the first word is used.
                        if (unsignedIdx == 0) {
                            // unsigned keyword found in first token
                            tokIdx = 1;
                        } else if (unsignedIdx == 1) {
                            // unsigned keyword found in second token
                            tokIdx = 0;
                        }

                        // tokIdx is only ever 0 or 1 here, so this branch never runs.
                        if (tokIdx == -1) {
                            tokIdx = 0;
                            assert false;
                        }
                        // If the name is the single word "unsigned", tokIdx is 1 and this index is
                        // out of range.
                        String typeCore = typeVect[tokIdx];
                        if (typeCore.startsWith("int")) {
                            pType.type = eFundamentalType.ST_UINT.value();
                        } else if (typeCore.startsWith("short")) {
                            pType.type = eFundamentalType.ST_USHORT.value();
                        } else if (typeCore.startsWith("long")) {
                            // A "long" core type is treated as 32-bit only when its byte size is
                            // exactly 4. Every other size maps to the long long type.
                            pType.type = (pType.size == 4) ? eFundamentalType.ST_ULONG.value() : eFundamentalType.ST_ULONGLONG.value();
                        } else if (typeCore.startsWith("char")) {
                            pType.type = eFundamentalType.ST_UCHAR.value();
                        }
                    } else {
                        m_Logger.logp(Level.FINE, getClass().getName(), "interpretXC32orXC16TypeEncoding()", String.format("DW_AT_NAME attribute is null or not present! Type: %s\n", dw_attr_encoding.toString()));
                    }
                    break;
                case DW_ATE_signed:
                    if (structname != null) {
                        if (structname.startsWith("int")) {
                            pType.type = eFundamentalType.ST_INT.value();
                        } else if (structname.startsWith("short")) {
                            pType.type = eFundamentalType.ST_SHORT.value();
                        } else if (structname.startsWith("long")) {
                            pType.type = (pType.size == 4) ? eFundamentalType.ST_LONG.value() : eFundamentalType.ST_LONGLONG.value();
                        } else if (structname.startsWith("char")) {
                            pType.type = eFundamentalType.ST_CHAR.value();
                        }
                    } else {
                        // A signed encoding with no name leaves the type unset. Only the log
                        // records this.
                        m_Logger.logp(Level.INFO, getClass().getName(), "getType()", String.format("DW_AT_NAME attribute is null or not present! Type: %s\n", dw_attr_encoding.toString()));
                    }
                    break;
                case DW_ATE_signed_char:
                    pType.type = eFundamentalType.ST_CHAR.value();
                    break;
                case DW_ATE_unsigned_char:
                    pType.type = eFundamentalType.ST_UCHAR.value();
                    break;
                case DW_ATE_float:
                case DW_ATE_complex_float:
                    if (structname != null) {
                        if (structname.startsWith("float")) {
                            pType.type = eFundamentalType.ST_FLOAT.value();
                        } else if (structname.startsWith("double")) {
                            // A "double" of byte size 4 is mapped to float, so debugger display
                            // follows the stored width rather than the name.
                            pType.type = (pType.size == 4) ? eFundamentalType.ST_FLOAT.value() : eFundamentalType.ST_DOUBLE.value();
                        } else if (structname.startsWith("long")) {
                            pType.type = eFundamentalType.ST_LONGDOUBLE.value();
                        }
                    } else {
                        m_Logger.logp(Level.INFO, getClass().getName(), "getType()", String.format("DW_AT_NAME attribute is null or not present! Type: %s\n", dw_attr_encoding.toString()));
                    }
                     break;
                case  DW_ATE_boolean:
                    pType.type = eFundamentalType.ST_BOOLEAN.value();
                    break;
                case DW_ATE_unknown:
                    m_Logger.logp(Level.INFO, getClass().getName(), "interpretXC32orXC16TypeEncoding()", String.format("- Unrecognized type encoding value! Type: %s\n", dw_attr_encoding.toString()));
                     break;
            }
        }

    private void interpretXC8TypeEncoding(ATE dw_attr_encoding, String structname, ElfType pType) {
         switch (dw_attr_encoding) {
                case DW_ATE_unsigned:
                    int tokIdx = 0;
                    if (structname != null) {
                        String[] typeVect = structname.split(" ");
                        int unsignedIdx = -1;
                        if (typeVect == null || typeVect.length == 0) {
                            m_Logger.logp(Level.FINEST, getClass().getName(), "getType()", String.format("DW_AT_NAME attribute is zero length, Type: %s\n", dw_attr_encoding.toString()));
                        } else {
                            unsignedIdx = 0;
                            for (String typeStr : typeVect) {
                                if (typeStr.compareTo("unsigned") == 0) {
                                    break;
                                }
                                unsignedIdx++;
                            }
                        }

                        if (unsignedIdx == 0) {
                            // unsigned keyword found in first token
                            tokIdx = 1;
                        } else if (unsignedIdx == 1) {
                            // unsigned keyword found in second token
                            tokIdx = 0;
                        }

                        if (tokIdx == -1) {
                            tokIdx = 0;
                            assert false;
                        }
                        String typeCore = typeVect[tokIdx];
                        if (typeCore.startsWith("int")) {
                            pType.type = eFundamentalType.ST_UINT.value();
                        } else if (typeCore.startsWith("short")) {
                            // The 3-byte "short" form maps to its own fundamental type. Any size
                            // other than 2 or 3 leaves the type unset.
                            if (pType.size == 3) {
                                pType.type = eFundamentalType.ST_USLONG.value();
                            } else if (pType.size == 2) {
                                pType.type = eFundamentalType.ST_USHORT.value();
                            }
                        } else if (typeCore.startsWith("long")) {
                            pType.type = (pType.size == 4) ? eFundamentalType.ST_ULONG.value() : eFundamentalType.ST_ULONGLONG.value();
                        } else if (typeCore.startsWith("char")) {
                            pType.type = eFundamentalType.ST_UCHAR.value();
                        }
                    } else {
                        m_Logger.logp(Level.FINE, getClass().getName(), "getType()", String.format("DW_AT_NAME attribute is null or not present! Type: %s\n", dw_attr_encoding.toString()));
                    }
                    break;
                case DW_ATE_signed:
                    if (structname != null) {
                        if (structname.startsWith("int")) {
                            pType.type = eFundamentalType.ST_INT.value();
                        } else if (structname.startsWith("short")) {
                            if (pType.size == 3) {
                                pType.type = eFundamentalType.ST_SLONG.value();
                            } else if (pType.size == 2) {
                                pType.type = eFundamentalType.ST_SHORT.value();
                            }
                        } else if (structname.startsWith("long")) {
                            pType.type = (pType.size == 4) ? eFundamentalType.ST_LONG.value() : eFundamentalType.ST_LONGLONG.value();
                        } else if (structname.startsWith("char")) {
                            pType.type = eFundamentalType.ST_CHAR.value();
                        }
                    } else {
                        m_Logger.logp(Level.INFO, getClass().getName(), "getType()", String.format("DW_AT_NAME attribute is null or not present! Type: %s\n", dw_attr_encoding.toString()));
                    }
                    break;
                case DW_ATE_signed_char:
                    pType.type = eFundamentalType.ST_CHAR.value();
                    break;
                case DW_ATE_unsigned_char:
                    pType.type = eFundamentalType.ST_UCHAR.value();
                    break;
                case DW_ATE_float:
                case DW_ATE_complex_float:
                    if (structname != null) {
                        // The float kind is chosen from the byte size first and the name second. A
                        // 3-byte type not named double becomes the 24-bit float. Any size other
                        // than 3 or 4 leaves the type unset.
                        if (pType.size == 3) {
                            if (structname.contains("double")) {
                                pType.type = eFundamentalType.ST_DOUBLE.value();
                            } else {
                                pType.type = eFundamentalType.ST_FLOAT24.value();
                            }
                        } else if (pType.size == 4) {
                            if (structname.contains("double")) {
                                pType.type = eFundamentalType.ST_DOUBLE.value();
                            } else {
                                pType.type = eFundamentalType.ST_FLOAT.value();
                            }
                        }
                    } else {
                        m_Logger.logp(Level.INFO, getClass().getName(), "getType()", String.format("DW_AT_NAME attribute is null or not present! Type: %s\n", dw_attr_encoding.toString()));
                    }
                    break;
                case  DW_ATE_boolean:
                    pType.type = eFundamentalType.ST_BOOLEAN.value();
                    break;
                case DW_ATE_unknown:
                    // The XC8 path stops on an unknown encoding only when asserts are enabled. The
                    // XC32/XC16 path only logs it.
                    assert false : "interpretXC32orXC16TypeEncoding() - Unrecognized type encoding value!";
                    break;
            }

    }

}
