package com.microchip.mplab.mdbcore.program.processors;

import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations;
import com.microchip.mplab.mdbcore.common.debug.SymbolType;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonExceptionTrapLogger;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.objectfileparsing.FormatUtils;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.coff.CoffHeader;
import com.microchip.mplab.mdbcore.objectfileparsing.coff.CoffSectionHeader;
import com.microchip.mplab.mdbcore.objectfileparsing.coff.CoffSymbolEntry;
import com.microchip.mplab.mdbcore.objectfileparsing.coff.CoffSymbolEntryC18_30;
import com.microchip.mplab.mdbcore.objectfileparsing.reader.MDBObjFileReader;
import com.microchip.mplab.mdbcore.program.DebugInfo;
import com.microchip.mplab.mdbcore.program.ScopeBlock;
import com.microchip.mplab.mdbcore.program.SourceLine;
import com.microchip.mplab.mdbcore.program.Symbol;
import com.microchip.mplab.mdbcore.program.exceptions.ProgramFileProcessingException;
import com.microchip.mplab.mdbcore.program.interfaces.IObjectInfo;
import com.microchip.mplab.mdbcore.program.utils.ConvUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.logging.Level;

import org.eclipse.collections.impl.map.sorted.mutable.TreeSortedMap;
import org.openide.util.NbBundle;

class CoffReaderC30 extends CoffCommon {

    // type flags for C30
    public enum eDerivedTypesC30 {

        // plain type
        DT_NON(0x0),
        // pointer
        DT_PTR(0x1),
        // function
        DT_FCN(0x2),
        // array
        DT_ARY(0x3);

        public int value() {
            return this.value;
        }

        public static eDerivedTypesC30 get(int val) {
            return hashmap.get(val);
        }
        private final int value;
        private static final HashMap<Integer, eDerivedTypesC30> hashmap;

        static {
            hashmap = new HashMap<>();
            for (eDerivedTypesC30 elem : eDerivedTypesC30.values()) {
                hashmap.put(elem.value, elem);
            }
        }

        private eDerivedTypesC30(int value) {
            this.value = value;
        }
    }
    static final int FILE_NAME_LEN = 14;
    TreeSortedMap<Integer, String> m_FileMap = new TreeSortedMap<>();
    CoffReaderC30.aouthdr m_optHdrC30 = null;
    int m_SymbolEntrySize = 0;
    int m_nWordSize = 4;
    int m_nAddrInc = 2;
    SymbolType.eFundamentalType m_FloatType = SymbolType.eFundamentalType.ST_NULL;

    public CoffReaderC30(MDBObjFileReader Reader) throws IOException {
        super();
        m_coffHdr = null;

        if (Reader != null) {
            assert Reader.getMagic() == MDBMagic.Coff30;
            m_debugFileReader = Reader;
            m_SymbolEntrySize = Reader.getCoffSymbolEntrySize();
            m_coffHdr = Reader.getCoffHeader();
            m_coffSecHdrs = Reader.getCoffSectionHeaders();

            if (m_coffHdr.f_opthdr > 0) {
                m_optHdrC30 = new aouthdr(m_coffHdr);
                InitFloatType(m_optHdrC30.magic);
            }
            m_coffStrTable = Reader.getCoffStringTable();
        }
    }

    public static final class aux_file extends ConvUtils {

        public static class alternate {

            private static volatile alternate inst = null;

            public alternate(byte[] rec) {

                this.x_zeroes = FormatUtils.BytesToNumber(rec, 4, FormatUtils.eByteOrder.LSB.value());
                this.x_offset = FormatUtils.BytesToNumber(rec, 4, 4, FormatUtils.eByteOrder.LSB.value());
            }

            public static alternate getDefault(byte[] rec) {
                if (inst == null) {
                    inst = new alternate(rec);
                } else {
                    inst.initFields(rec);
                }
                return inst;
            }

            private void initFields(byte[] rec) {
                this.x_zeroes = FormatUtils.BytesToNumber(rec, 4, FormatUtils.eByteOrder.LSB.value());
                this.x_offset = FormatUtils.BytesToNumber(rec, 4, 4, FormatUtils.eByteOrder.LSB.value());
            }
            public long x_zeroes;
            public long x_offset;

            public alternate(CoffSymbolEntry syment) {
                this.x_zeroes = syment.getN_zeroes();
                this.x_offset = syment.getN_offset();
            }

            private void initFields(CoffSymbolEntry syment) {
                this.x_zeroes = syment.getN_zeroes();
                this.x_offset = syment.getN_offset();
            }

            public static alternate getDefault(CoffSymbolEntry syment) {
                if (inst == null) {
                    inst = new alternate(syment);
                } else {
                    inst.initFields(syment);
                }
                return inst;
            }
        }
        public byte[] x_fname = null;
        alternate x_n = null;

        public aux_file(CoffSymbolEntry syment) {
            this.x_fname = syment.getNameBytes();
            x_n = alternate.getDefault(syment);
        }
        private static volatile aux_file inst = null;

        public static aux_file getDefault(CoffSymbolEntry syment) {
            if (inst == null) {
                inst = new aux_file(syment);
            } else {
                inst.initFields(syment);
            }
            return inst;
        }

        private void initFields(CoffSymbolEntry syment) {
            this.x_fname = syment.getNameBytes();
            x_n = alternate.getDefault(syment);
        }
    }

    /**
     * Returns machine specific address increment.
     * @return - Address increment value.
     */
    @Override
    public int getAddrIncrement() {
        return m_nAddrInc;
    }

    /**
     * Returns machine specific word size.
     * @return word size
     */
    @Override
    public int getWordIncrement() {
        return m_nWordSize;
    }

    //----------------------------------------------------------------------------
    // Returns true if the symbol name contains characters that cannot be part of
    // a plain identifier.
    static boolean isInvalid(String symbol) {
        for (char c : symbol.toCharArray()) {
            if ((c == '.') || ((c == '\\') | (c == '/')) || (c == ':') || (c == '$')) {
                return true;
            }
            if (!Character.isLetterOrDigit(c) && !Character.isJavaIdentifierStart(c)) {
                return true;
            }
        }
        return false;

    }

    //----------------------------------------------------------------------------
    // get file name from aux record
    @Override
    String getFileName(CoffSymbolEntry entry) {
        String name = "";

        if (entry == null) {
            return name;
        }
        aux_file file = aux_file.getDefault(entry);
        if (file.x_n.x_zeroes != 0) {
            // first 14 characters of the file name
            name = ConvUtils.zbytesToString(file.x_fname, 0);
        } else {
            // string table index for the full file name
            name = m_coffStrTable.getString(file.x_n.x_offset);
        }

        if (name != null) {
            name = convertSlash(name);
            name = super.adjustPathForProject(name);
        }
        return name;
    }

    // Symbol name, optionally without its leading underscore
    String Name(CoffSymbolEntry syment, boolean strip) {
        assert (syment != null);
        StringBuilder Name = new StringBuilder();
        if (syment.getN_zeroes() != 0) {
            Name.append(syment.getStringName());
        } else {
            // string table index for the syment string
            Name.append(m_coffStrTable.getString(syment.getN_offset()));
        }
        try {
            if (strip) {
                if (Name.length() != 0 && Name.toString().charAt(0) == '_') {
                    Name.deleteCharAt(0);
                }
            }
        } catch (Exception ex) {
            MDBCommonExceptionTrapLogger.LogException(ex, Level.FINER);
        }
        return Name.toString();
    }

    //----------------------------------------------------------------------------
    // Creates an ordered record of file name occurrences in an object file, with
    // corresponding addresses for those per-file segments. Must be called before
    // line records processing.
    //----------------------------------------------------------------------------
    public void BuildFileMap(
            DebugInfo symbolTable) {

        String file = "";
        String fcn = "";
        long addr = 0;
        long line = 0;

        CoffSymbolEntry syment = new CoffSymbolEntryC18_30();
        CoffSymbolEntry syment_nxt = new CoffSymbolEntryC18_30();

        int numSymbols = m_coffHdr.f_nsyms;

        int idx = 0;

        for (int i = 0; i < numSymbols; i++) {
            m_debugFileReader.getSymbolEntry(syment, i);
            if (i + 1 < numSymbols) {
                m_debugFileReader.getSymbolEntry(syment_nxt, i + 1);
            }
            int symentClass = syment.getN_sclass();
            if (symentClass == eStgClassCommon.C_FILE.value()) {
                file = getFileName(syment_nxt);
                if (!file.isEmpty()) {
                    m_FileMap.put(idx, file);
                }
            } else if ((symentClass == eStgClassCommon.C_STAT.value() || symentClass == eStgClassCommon.C_EXT.value()) && isFunc(syment)) {
                // function begins
                if (syment.getN_numaux() != '\0') {
                    if (aux_fcn.getDefault(syment_nxt).x_lnnoptr == 0) {
                        fcn = Name(syment, true);
                    }
                }
            } else if (symentClass == eStgClassCommon.C_FCN.value() && fcn.length() != 0) {
                // function ends
                if (syment.getStringName().regionMatches(0, ".bf", 0, 3)) {
                    addr = syment.getN_value();
                    line = aux_bobf.getDefault(syment_nxt).x_lnno;
                } else {
                    while (addr < syment.getN_value()) {
                        symbolTable.m_LineTable.insert(addr, new SourceLine(file, fcn, line, addr, m_nAddrInc));
                        addr += 2;
                    }
                    fcn = "";
                }
            }
            idx++;
        }
    }

    /**
     * Builds a symbol table from the object file
     * @param symbolTable debug information object
     */
    @Override
    public void BuildSymbolTable(DebugInfo symbolTable)
            throws ProgramFileProcessingException {
        assert (symbolTable != null);

        ArrayList<ScopeBlock> sstack = new ArrayList<>();
        ArrayList<CoffSymbolEntry> sym_stack = new ArrayList<>();
        ArrayList<Symbol> structsyms = new ArrayList<>();
        ArrayList<String> fstack = new ArrayList<>();
        boolean skip = false;
        boolean bIgnorance = false;

        // default frame pointer and stack pointer register keys
        symbolTable.m_DefFramePtrKey = 14;
        symbolTable.m_DefStackPtrKey = 15;
        symbolTable.m_StackPointers.put(symbolTable.m_DefFramePtrKey, 28);
        symbolTable.m_StackPointers.put(symbolTable.m_DefStackPtrKey, 30);

        if (sstack != null) {
            sstack.add(0, new ScopeBlock(IObjectInfo.eObjectArchType.COFF_PIC16));
            if (sstack.size() == 1) {
                sstack.get(0).m_FramePtr = symbolTable.m_DefFramePtrKey;
                sstack.get(0).m_Symbols.add(new Symbol(30L, SymbolType.eSymbolClasses.SC_REG.value(), SymbolType.eFundamentalType.ST_INT.value(), 0, ISymbol.eSymbolMemory.FILE_REGISTER, "_SP"));
                if (symbolTable.m_SymbolTable != null) {
                    symbolTable.m_SymbolTable.put("global", sstack.get(0));
                } else {
                    m_Logger.logp(Level.INFO, "CoffReaderC30.class", "BuildSymbolTable()", "Symbol Table is null!");
                }
            } else {
                m_Logger.logp(Level.INFO, "CoffReaderC30.class", "BuildSymbolTable()", "Error initializing Symbol Stack!");
            }
        } else {
            m_Logger.logp(Level.INFO, "CoffReaderC30.class", "BuildSymbolTable()", "Error initializing Symbol Stack!");
        }

        if (m_coffHdr != null && m_coffStrTable != null) {
            CoffSymbolEntry syment = new CoffSymbolEntryC18_30();
            CoffSymbolEntry syment_nxt = new CoffSymbolEntryC18_30();
            for (int i = 0; i < m_coffHdr.f_nsyms; i++) {

                m_debugFileReader.getSymbolEntry(syment, i);
                skip = false;

                if (!skip) {
                    eStgClassCommon StgClass = eStgClassCommon.get(syment.getN_sclass());
                    switch (StgClass) {
                        case C_BLOCK:
                        case C_FCN:
                            if (i + 1 < m_coffHdr.f_nsyms) {
                                m_debugFileReader.getSymbolEntry(syment_nxt, i + 1);
                            }
                            if (syment.getStringName().compareTo(".bf") == 0 ||// standard use
                                    syment.getStringName().compareTo(".bb") == 0) // begin block
                            {
                                // start of anonymous scope (arrives as class FCN)
                                sstack.add(0, new ScopeBlock(IObjectInfo.eObjectArchType.COFF_PIC16));
                                sstack.get(0).m_StartLine = aux_bobf.getDefault(syment_nxt).x_lnno;
                            } // end block
                            else
                            { // end of any scope
                                ScopeBlock sblock = sstack.get(0);

                                sblock.m_EndLine = aux_eobf.getDefault(syment_nxt).x_lnno;
                                if (sstack.size() > 1) {
                                    sstack.remove(0);
                                } else {
                                    assert (false);
                                }
                                // pop the ScopeBlock from sstack and insert it into the parent ScopeBlock
                                sstack.get(0).InsertBlock(sblock);
                            }
                            break;
                        case C_FILE:
                            if (i + 1 < m_coffHdr.f_nsyms) {
                                m_debugFileReader.getSymbolEntry(syment_nxt, i + 1);
                            }
                            assert (syment_nxt != null);
                            // first ScopeBlock in sstack is the global - we need the file scope so pop the file scope
                            int sss = sstack.size();
                            if (sss == 2) {
                                symbolTable.m_SymbolTable.put(fstack.get(0), sstack.get(0));
                                fstack.remove(0);
                                sstack.remove(0);
                            }
                            // normalize the file path for the os we are working with
                            String symbol = getFileName(syment_nxt);
                            symbol = ConvUtils.adjustFilePathForOSCompatibility(symbol);

                            if (sstack.size() > 2) {
                                bIgnorance = true;
                            }
                            ScopeBlock key = null;
                            if ((key = symbolTable.m_SymbolTable.get(symbol)) != null) {
                                if (fstack.isEmpty() && sstack.size() == 1) {
                                    // local variables follow
                                    sstack.add(0, key);
                                }
                            } else if (fstack.isEmpty() && sstack.size() == 1) {
                                // local variables follow
                                sstack.add(0, new ScopeBlock(IObjectInfo.eObjectArchType.COFF_PIC16));
                                sstack.get(0).m_FramePtr = symbolTable.m_DefFramePtrKey;//initialize FramePtr to the default location
                            }
                            fstack.add(0, symbol);
                            break;
                        case C_EXT:
                            if (i + 1 < m_coffHdr.f_nsyms) {
                                m_debugFileReader.getSymbolEntry(syment_nxt, i + 1);
                            }
                            symbol = Name(syment, false);
                            // attempt to place symbols that are needed by the debugger in the
                            //  special symbol table rather than leaving them as global
                            if (symbol.compareTo("__FLASH_PARTITION") == 0) {
                                symbolTable.m_SpecialSymbols.add(new Symbol(syment.getN_value(), syment.getN_sclass(), SymbolType.eFundamentalType.ST_NULL.value(), 0, ISymbol.eSymbolMemory.FILE_REGISTER, symbol));
                                symbolTable.setFlashPartition(CommonEnumerations.eProgramMemoryPartition.get(syment.getN_value()));
                            } else if (symbol.contains("__SPLIM_init")
                                    || symbol.contains("__SP_init")
                                    || symbol.startsWith("__MPLAB")
                                    || symbol.startsWith("__ICD2RAM")) {
                                symbolTable.m_SpecialSymbols.add(new Symbol(syment.getN_value(), syment.getN_sclass(), SymbolType.eFundamentalType.ST_NULL.value(), 0, ISymbol.eSymbolMemory.FILE_REGISTER, symbol));
                            } else if (syment.getN_scnum() != 0 && syment.getN_scnum() != -1) {
                                if (syment.getN_scnum() > m_coffHdr.f_nscns) {
                                    throw new ProgramFileProcessingException(NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_COFF_INVALID_INDEX"));
                                }
                                // Class stays the same ( we are in the global scope)
                                addSymbol(sstack.get(sstack.size() - 1).m_Symbols, syment, syment_nxt);
                            }
                            break;

                        case C_WEAKEXT:
                        case C_LABEL:
                            if (isInvalid(Name(syment, true))) {
                                break;
                            }
                            if (i + 1 < m_coffHdr.f_nsyms) {
                                m_debugFileReader.getSymbolEntry(syment_nxt, i + 1);
                            }
                            addSymbol(sstack.size() == 2 ? sstack.get(sstack.size() - 1).m_Symbols : sstack.get(0).m_Symbols, syment, syment_nxt);
                            break;

                        case C_STAT: // static
                            symbol = Name(syment, false);
                            // static values are only visible to the file
                            // check for __ITMethod
                            if (symbol.contentEquals("__ITMethod")) {
                                symbolTable.m_SpecialSymbols.add(new Symbol(syment.getN_value(), syment.getN_sclass(), SymbolType.eFundamentalType.ST_NULL.value(), 0, ISymbol.eSymbolMemory.FILE_REGISTER, symbol));
                            } else if (symbol.startsWith("__ext_attr_")) {
                                int idx = "__ext_attr_".length();
                                symbolTable.m_ExtendedAttributeSymbols.put(symbol.substring(idx), new Symbol(syment.getN_value(), syment.getN_sclass(),0L,0, ISymbol.eSymbolMemory.UNKNOWN, symbol));
                            } else if (syment.getN_scnum() != 0 && syment.getN_scnum() != -1) {
                                // check for Extended Section Symbols
                                if( (syment.getN_numaux() == 1) &&  (syment.getN_type() == 0)) {
                                    symbolTable.m_ExtendedSectionSymbols.add(new Symbol(syment.getN_value(), syment.getN_sclass(),0L,0, ISymbol.eSymbolMemory.UNKNOWN, symbol));
                                }
                                else if (syment.getN_scnum() <= m_coffHdr.f_nscns && syment.getN_type() != 0 && !isInvalid(symbol)) {
                                    if (i + 1 < m_coffHdr.f_nsyms) {
                                        m_debugFileReader.getSymbolEntry(syment_nxt, i + 1);
                                    }
                                    if (syment_nxt != null) {
                                        Symbol sym = null;
                                        sym = addSymbol(sstack.get(sstack.size() - 1).m_Symbols, syment, syment_nxt);
                                        if (sym != null) {
                                            if (sym.Class() == SymbolType.eSymbolClasses.SC_STAT.value()) {
                                                sym.m_fileScopeFileName = fstack.get(0) + ";";
                                            }
                                        }
                                    }
                                }
                            }
                            break;

                        case C_MOU: // member of union
                        case C_MOS: // member of struct
                            if (i + 1 < m_coffHdr.f_nsyms) {
                                m_debugFileReader.getSymbolEntry(syment_nxt, i + 1);
                            }
                            addSymbol(structsyms, syment, syment_nxt);
                            break;

                        case C_MOE: // member of enum
                            if (i + 1 < m_coffHdr.f_nsyms) {
                                m_debugFileReader.getSymbolEntry(syment_nxt, i + 1);
                            }
                            if (!sym_stack.isEmpty()) {
                                addSymbol(structsyms, syment, (sym_stack.get(0))
                                );
                            }
                            break;

                        case C_FIELD: {
                            // Bit fields: the mask offset is the field's bit position relative
                            // to the byte offset of the enclosing storage unit.
                            long bfOffset = syment.getN_value() & (~7);
                            short bfSize = getSymbolSize(syment.getN_type());
                            int currFldIdx = i;
                            CoffSymbolEntry bfld = syment;
                            CoffSymbolEntry bfld_nxt = new CoffSymbolEntryC18_30();
                            m_debugFileReader.getSymbolEntry(bfld_nxt, i + 1);

                            while (bfld.getN_sclass() == eStgClassCommon.C_FIELD.value()) {
                                if (bfld.getN_numaux() == '\u0001' /*has an aux record*/) {
                                    structsyms.add(new Symbol(bfOffset / 8, bfld.getN_sclass(), Type(bfld), 0, MemType(bfld), Name(bfld, true), generateMask(bfld.getN_value() - bfOffset, aux_tag.getDefault(bfld_nxt).x_size)));
                                }
                                // get the next bit field if this one is directly adjacent
                                currFldIdx += bfld.getN_numaux() + 1;
                                m_debugFileReader.getSymbolEntry(bfld, currFldIdx);
                                m_debugFileReader.getSymbolEntry(bfld_nxt, currFldIdx + 1);
                                if (bfld.getN_sclass() == eStgClassCommon.C_FIELD.value()) {
                                    i = currFldIdx;
                                }
                                // get the next byte offset
                                if ( (bfld.getN_value() / 8 - bfOffset / 8 == bfSize)) {
                                    bfOffset = bfld.getN_value() & (~7);
                                    bfSize = getSymbolSize(bfld.getN_type());
                                }
                            }
                            break;
                        }

                        case C_EOS: // end of struct;
                        {
                            if (i + 1 < m_coffHdr.f_nsyms) {
                                m_debugFileReader.getSymbolEntry(syment_nxt, i + 1);
                            }
                            assert (syment.getN_numaux() > '\0');
                            if (!structsyms.isEmpty()) {
                                ArrayList<Symbol> stmembers = new ArrayList<>();
                                stmembers.addAll(structsyms);
                                symbolTable.m_StructTable.put(aux_eos.getDefault(syment_nxt).x_tagndx, stmembers);
                                structsyms.clear();
                            }
                            break;
                        }
                        case C_STRTAG: // structure or union tag name
                        case C_UNTAG:
                            assert (structsyms.isEmpty());
                            break;

                        case C_ENTAG: // enumeration tag name (e.g., "WHEEL_Colors")
                            assert (structsyms.isEmpty());
                            sym_stack.clear();
                            sym_stack.add(m_debugFileReader.getSymbolEntry(i + 1));
                            break;

                        case C_AUTO: // automatic variable
                        case C_ARG: // argument
                            if (i + 1 < m_coffHdr.f_nsyms) {
                                m_debugFileReader.getSymbolEntry(syment_nxt, i + 1);
                            }
                            addSymbol(sstack.get(0).m_Symbols, syment, syment_nxt);
                            break;

                        case C_REGPARM: // argument in a register line
                        case C_REG:
                            if (Name(syment, true).compareTo("__FP") == 0) { // frame pointer
                                sstack.get(0).m_FramePtr = syment.getN_value();
                            } else {
                                if (i + 1 < m_coffHdr.f_nsyms) {
                                    m_debugFileReader.getSymbolEntry(syment_nxt, i + 1);
                                }
                                addSymbol(sstack.get(0).m_Symbols, syment, syment_nxt);
                            }
                            break;

                        case C_EOF:
                            assert (false);
                            break;

                        case C_NULL:
                        case C_ULABEL:
                            break;

                        case C_UNRECOGNIZED:
                            break;

                        default:
                            m_Logger.log(Level.FINE, String.format("Unrecognized symbol class value = %d. Ignored.", syment.getN_sclass()));
                            break;
                    }
                }
                // skip the aux records of this symbol
                if (i < m_coffHdr.f_nsyms) {
                    m_debugFileReader.getSymbolEntry(syment, i);
                    i += syment.getN_numaux();
                } else {
                    m_Logger.log(Level.INFO, "BuildSymbolTable() - " + NbBundle.getMessage(CoffReaderC30.class, "ERR_COFF_BAD_SYMBOL_INDEX"));
                    assert (false);
                }
            }
            if (sstack.size() == 2) {
                symbolTable.m_SymbolTable.put(fstack.get(0), sstack.get(0));
            }
        }
        if (bIgnorance) {
            m_Logger.log(Level.INFO, NbBundle.getMessage(CoffReaderC30.class, "ERR_COFF_INVALID_SCOPE"));
        }
    }

    //----------------------------------------------------------------------------
    // Builds line table records from the raw line number entries. An entry with
    // line number 0 refers to a function symbol; the following entries hold the
    // addresses of that function's lines. The source file of each function is
    // looked up in the file map.
    @Override
    public void UpdateLineTable(DebugInfo symTable, int numLines, byte[] lines)
            throws ProgramFileProcessingException {
        String func = null;
        String file = null;
        Iterator<Map.Entry<Integer, String>> itfile = null;
        long addr = 0;
        long endaddr = 0;
        long lineno = 0;
        long fcnndx = -1;
        long srcndx = -1;

        if (m_FileMap.isEmpty()) {
            BuildFileMap(symTable);
        }
        if (lines != null) {
            CoffSymbolEntry symEntry = null;
            CoffSymbolEntry syment = new CoffSymbolEntryC18_30();
            CoffSymbolEntry syment_nxt = new CoffSymbolEntryC18_30();

            for (int i = 0; i < numLines; i++) {
                CoffReaderC30.C30_lineRecord line = new CoffReaderC30.C30_lineRecord(lines, i);
                CoffReaderC30.C30_lineRecord nextline = new CoffReaderC30.C30_lineRecord(lines, i + 1);

                if (line != null && line.l_lnno == 0) {
                    if (line.l_addr.l_symndx > (m_coffHdr.f_nsyms - 1)) {
                        throw new ProgramFileProcessingException("UpdateLineTable() - symbol index for line information out of range\n", ProgramFileProcessingException.ePFPException.E_FAILED);
                    }
                    endaddr = 0;
                    symEntry = m_debugFileReader.getSymbolEntry((int) line.l_addr.l_symndx);
                    func = Name(symEntry, true);
                    addr = symEntry.getN_value();
                    lineno = line.l_lnno;
                    if (func.compareTo("$AUTOLINE$") == 0) {
                        // the interval doesn't stop until the next function begins.
                        func = "";
                        CoffReaderC30.C30_lineRecord ln = new CoffReaderC30.C30_lineRecord();
                        for (int j = i + 1; j < numLines; j++) {
                            ln = ln.clone(lines, j);
                            if (ln.l_lnno == 0) {
                                break;
                            }
                            endaddr = ln.l_addr.l_paddr + m_nAddrInc;
                        }
                    } else { // the end is the address of the function's end record
                        CoffReaderC30.C30_lineRecord ln = new CoffReaderC30.C30_lineRecord();
                        for (int j = i + 1; j < numLines; j++) {
                            ln = ln.clone(lines, j);
                            if (!isSymbolIndexInRange(ln.l_addr.l_symndx)) {
                                continue;
                            }
                            m_debugFileReader.getSymbolEntry(syment, (int) ln.l_addr.l_symndx);
                            ln = ln.clone(lines, j + 1);
                            if (isSymbolIndexInRange(ln.l_addr.l_symndx)) {
                                m_debugFileReader.getSymbolEntry(syment_nxt, (int) ln.l_addr.l_symndx);
                            }
                            if (syment.getN_sclass() == eStgClassCommon.C_FCN.value()) {
                                if (!syment.getStringName().regionMatches(0, ".bf", 0, 3)) {
                                    endaddr = syment.getN_value();
                                    break;
                                }
                                lineno = aux_bobf.getDefault(syment_nxt).x_lnno;
                            }
                        }
                    }
                    LinkedList<String> files = new LinkedList<>(m_FileMap.headMap((int) line.l_addr.l_symndx).values());
                    try {
                        file = files.getLast();
                        symTable.addSourceFileEntry(ConvUtils.adjustFilePathForOSCompatibility(file));
                    } catch (NoSuchElementException e) {

                    }
                } else { // regular line record
                    addr = line.l_addr.l_paddr;
                    lineno = line.l_lnno;
                }
                if (file != null && lineno != 0) {
                    long limit = (i + 1) < numLines && nextline.l_lnno != 0 ? nextline.l_addr.l_paddr : endaddr;
                    while (addr < limit) {
                        symTable.m_LineTable.insert(addr, new SourceLine(file, func, lineno, addr, m_nAddrInc));
                        addr += m_nAddrInc;
                    }
                }
            }
        }
    }

    private boolean isSymbolIndexInRange(long index) {
        return index >= 0 && index < m_coffHdr.f_nsyms;
    }

    @Override
    public int SymbolEntrySize() {
        return m_SymbolEntrySize;
    }
    public final int C30_LINE_ENTRY_SIZE = 8;

    @Override
    public int LineEntrySize() {
        return C30_LINE_ENTRY_SIZE;
    }

    private void InitFloatType(int magic) {
        switch (magic) {
            case 0:
            case 0x5678: // Microchip Little Endian
                m_FloatType = SymbolType.eFundamentalType.ST_FLOATMLE;
                break;
            case 0x13A0: // Microchip 24-bit
                m_FloatType = SymbolType.eFundamentalType.ST_FLOAT24;
                break;
            case 0x1B78: // Microchip big endian
                m_FloatType = SymbolType.eFundamentalType.ST_FLOATMBE;
                break;
            case 0x13A8: // IEEE 32 bit
                m_FloatType = SymbolType.eFundamentalType.ST_FLOAT;
                break;
            default:
                m_FloatType = SymbolType.eFundamentalType.ST_FLOAT;
                m_Logger.logp(Level.FINE, this.getClass().getName(), "InitFloatType()", "Unrecognized optional header magic value. Defaulting to ST_FLOAT\n");
                break;
        }
    }

    private long Value(CoffSymbolEntry syment) {
        // registers: scale the value by 2
        if (syment.getN_sclass() == eStgClassCommon.C_REG.value() || syment.getN_sclass() == eStgClassCommon.C_REGPARM.value()) {
            return 2 * syment.getN_value();
        }
        CoffSectionHeader hdr = null;

        // check to see if we have a valid section number
        if (syment.getN_scnum() > 0) {
            hdr = m_coffSecHdrs.get(syment.getN_scnum() - 1);
            // check for PSV section (addr @ p is actually @ v in proc)
            if (hdr != null) {
                if ((hdr.getFlags() & CoffSectionHeader.eCoffSecHdrFlags.STYP_PSV.value()) != 0) {
                    return syment.getN_value() - hdr.getS_vaddr() + hdr.getS_paddr();
                }
            }
        }

        return syment.getN_value();
    }

    private long Type(CoffSymbolEntry syment)
            throws ProgramFileProcessingException {
        long lType = syment.getN_type();
        int nClass = syment.getN_sclass();

        if ((lType == 0 && nClass == eStgClassCommon.C_EXT.value() && MemType(syment) == ISymbol.eSymbolMemory.PROGRAM) // function linkage defined in external file and not in shdr[.text]
                || nClass == eStgClassCommon.C_LABEL.value()
                || nClass == eStgClassCommon.C_WEAKEXT.value()) {
            lType = SymbolType.eFundamentalType.ST_LABEL.value();
        } else {
            lType &= 0xf;

            // check for float to determine if this is a IEEE float.
            if (lType == SymbolType.eFundamentalType.ST_FLOAT.value()) {
                lType = m_FloatType.value();
            }
            long defType = syment.getN_type();
            // shift each 2-bit derived type field of the COFF type into the debugger's layout
            for (short i = 1, mask = 0x30; i <= 6; i++, mask <<= 2) {
                lType |= (defType & mask) << i;
            }
        }
        return lType;
    }

    private boolean isArray(CoffSymbolEntry syment) {
        long type = syment.getN_type();
        long mask = 0x3;
        type >>= 4;
        for (int i = 0; i < 6; i++) {
            if ((type & mask) == eDerivedTypesC30.DT_ARY.value()) {
                return true;
            }
            type >>= 2;
        }
        return false;
    }

    private boolean isEnumMemberOfStruct(CoffSymbolEntry syment) {
        if ((syment.getN_type() & 0xf) == eSymbolTypesC18Common.T_ENUM.value()
                && (syment.getN_sclass() & 0xf) == eStgClassCommon.C_MOS.value()) {
            return true;
        }
        return false;
    }

    private boolean isEnumMember(CoffSymbolEntry syment) {
        long type = syment.getN_type() & 0xf;
        if (type == eSymbolTypesC18Common.T_MOE.value()) {
            return true;
        }
        return false;
    }

    private boolean isEnum(CoffSymbolEntry syment) {
        long type = syment.getN_type() & 0xf;
        if (type == eSymbolTypesC18Common.T_ENUM.value()) {
            return true;
        }
        return false;
    }

    private boolean isStruct(CoffSymbolEntry syment) {
        long type = syment.getN_type() & 0xf;

        if (type == eSymbolTypesC18Common.T_STRUCT.value()
                || type == eSymbolTypesC18Common.T_UNION.value()
                || type == eSymbolTypesC18Common.T_ENUM.value()) {
            return true;
        }
        return false;
    }

    private boolean isFunc(CoffSymbolEntry syment) {
        long type = (syment.getN_type() >> 4) & 0x3;
        if (type == eDerivedTypesC30.DT_FCN.value()) {
            return true;
        }
        return false;
    }

    private short getSymbolSize(long type) {
        switch (eSymbolTypesC18Common.get((int)(type&0xF)) ) {
        case T_CHAR:
        case T_UCHAR:
            return 1;

        case T_UINT:
        case T_USHORT:
        case T_INT:
        case T_SHORT:
            return 2;

        case T_ULONG:
        case T_LONG:
        case T_FLOAT:
            return 4;

        case T_DOUBLE:
            return 8;

        default:
            return 0;
        }
    }

    // adds symbols
    private Symbol addSymbol(ArrayList<Symbol> symbols, CoffSymbolEntry syment, CoffSymbolEntry syment_nxt)
            throws ProgramFileProcessingException {
        ISymbol.ArrayInfo ainfo = new ISymbol.ArrayInfo(); //aux record
        ISymbol.StructInfo sinfo = new ISymbol.StructInfo();

        String symbolName = Name(syment, true);
        // look for '@' in the name and keep only the part after it
        if (symbolName.contains("@")) {
            String[] symbolNameParts = symbolName.split("@");
            if (symbolNameParts.length == 2) {
                symbolName = symbolNameParts[1];
            }
        } else if (symbolName.startsWith(".")) // Checking for a static function. The real name will follow
        {
            symbolName = symbolName.substring(1);
        }

        long value = Value(syment);
        long sclass = syment.getN_sclass() & 0xff;
        long type = Type(syment);
        ISymbol.eSymbolMemory Memory = MemType(syment);

        if (isArray(syment) && syment.getN_numaux() == '\u0001') {
            assert (syment_nxt != null);
            aux_arr arr_nxt = aux_arr.getDefault(syment_nxt);

            ainfo.m_lSize = arr_nxt.x_size;
            ainfo.m_lDim[0] = arr_nxt.x_dimen[0];
            ainfo.m_lDim[1] = arr_nxt.x_dimen[1];
            ainfo.m_lDim[2] = arr_nxt.x_dimen[2];
            ainfo.m_lDim[3] = arr_nxt.x_dimen[3];

            if (isStruct(syment)) {
                sinfo.m_Index = (int) arr_nxt.x_tagndx;
                sinfo.m_SType = Name(m_debugFileReader.getSymbolEntry((int) sinfo.m_Index));
            }
            if (ainfo.m_lSize != 0) {
                symbols.add(new Symbol(value, sclass, type, 0, Memory, symbolName, ainfo, sinfo));
                return symbols.get(symbols.size() - 1);
            }
        } else if (isStruct(syment) && syment.getN_numaux() == '\u0001') {
            assert (syment_nxt != null);
            sinfo.m_Index = aux_var.getDefault(syment_nxt).x_tagndx;
            if (sinfo.m_Index > 0 && sinfo.m_Index < m_coffHdr.f_nsyms) {
                sinfo.m_SType = Name(m_debugFileReader.getSymbolEntry((int) sinfo.m_Index));
                symbols.add(new Symbol(value, sclass, type, syment_nxt.x_size, Memory, symbolName, sinfo));
                return symbols.get(symbols.size() - 1);
            }
        } // A member of the enum.
        else if (isEnumMember(syment)) {
            assert (syment_nxt != null);
            Symbol enumMember = new Symbol(0L, sclass, type, syment_nxt.x_size, Memory, symbolName);
            enumMember.SetAddress(value,
                    0L, 0L, 0L, 0L, 0, 4294967296L);
            // Add this enum member to a list of all enum members in this scope, in order.
            symbols.add(enumMember);
            return symbols.get(symbols.size() - 1);
        }
        else {
            symbols.add(new Symbol(value, sclass, type, 0, Memory, symbolName));
            return symbols.get(symbols.size() - 1);
        }
        return null;
    }

    // nested class
    private static class aouthdr {

        public aouthdr(CoffHeader Header) {
            assert (Header != null);
            byte[] optHdr = Header.getOptHdrBuffer();
            assert (optHdr != null && optHdr.length == Header.f_opthdr);

            if (Header.CoffVersion() == MDBMagic.Coff30) {
                magic = ConvUtils.BytesToNumber(optHdr, 0, 2, FormatUtils.eByteOrder.LSB.value()).shortValue();
                vstamp = ConvUtils.BytesToNumber(optHdr, 2, 2, FormatUtils.eByteOrder.LSB.value()).shortValue();
                tsize = ConvUtils.BytesToNumber(optHdr, 4, 4, FormatUtils.eByteOrder.LSB.value()).intValue();
                dsize = ConvUtils.BytesToNumber(optHdr, 8, 4, FormatUtils.eByteOrder.LSB.value()).intValue();
                bsize = ConvUtils.BytesToNumber(optHdr, 12, 4, FormatUtils.eByteOrder.LSB.value()).intValue();
                entry = ConvUtils.BytesToNumber(optHdr, 16, 4, FormatUtils.eByteOrder.LSB.value()).intValue();
                text_start = ConvUtils.BytesToNumber(optHdr, 20, 4, FormatUtils.eByteOrder.LSB.value()).intValue();
                data_start = ConvUtils.BytesToNumber(optHdr, 24, 4, FormatUtils.eByteOrder.LSB.value()).intValue();
            }
        }
        // magic number
        short magic;
        // version stamp
        short vstamp;
        // text size in bytes, padded to DW bdry
        int tsize;
        // initialzed data "  "
        int dsize;
        // uninitialized data "  "
        int bsize;
        // entry pt.
        int entry;
        // base of text used for this file
        int text_start;
        // base of data used for this file
        int data_start;
    }

    class C30_lineRecord extends ConvUtils {

        class Union {

            public Union() {
            }

            Union(byte[] rec, int offset) {

                this.l_symndx = ConvUtils.BytesToNumber(rec, offset, 4, FormatUtils.eByteOrder.LSB);
                this.l_paddr = l_symndx;
            }

            public int actualSize() {
                return 4;
            }

            public Union clone(byte[] rec, int offset) {
                this.l_symndx = ConvUtils.BytesToNumber(rec, offset, 4, FormatUtils.eByteOrder.LSB);
                this.l_paddr = l_symndx;
                return this;
            }
            // symbol table index
            public long l_symndx = 0;
            // (physical) address of line number
            public long l_paddr = 0;
        }
        // type and address
        Union l_addr = null;
        // line number
        public int l_lnno = 0;
        // filler- must be zero
        public int unused;

        C30_lineRecord() {
            l_addr = new Union();
        }

        public C30_lineRecord(byte[] lines, int lineno) {
            int offset = lineno * 8;
            if (offset + 8 <= lines.length) {
                l_addr = new Union(lines, offset);
                l_lnno = BytesToNumber(lines, offset + l_addr.actualSize(), 2, FormatUtils.eByteOrder.LSB).intValue();
            }
        }

        public CoffReaderC30.C30_lineRecord clone(byte[] lines, int lineno) {
            int offset = lineno * 8;
            if (offset + 8 <= lines.length) {
                l_addr = l_addr.clone(lines, offset);
                l_lnno = BytesToNumber(lines, offset + l_addr.actualSize(), 2, FormatUtils.eByteOrder.LSB).intValue();
            }
            return this;
        }
    }
}
