/*
 * Reads the symbol data of a PIC18 COFF object file through an MDBObjFileReader and turns it into
 * the scope tree and struct table of a DebugInfo. The constructor copies the headers, section
 * headers, symbol entries and string table from the reader, and a present optional header sets the
 * float format. BuildSymbolTable then walks the symbol entries once, keeping a stack of open
 * scopes (global at the bottom, file, function and block scopes above), a stack of file names and
 * a list of pending struct members. The helpers Type, isArray, isStruct, isFunc, getSymbolSize and
 * addSymbol decode the packed COFF type word and build each Symbol for the scope that
 * BuildSymbolTable picks.
 */
package com.microchip.mplab.mdbcore.program.processors;

import com.microchip.mplab.mdbcore.common.debug.SymbolType;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.objectfileparsing.MDBMagic;
import com.microchip.mplab.mdbcore.objectfileparsing.coff.CoffSymbolEntry;
import com.microchip.mplab.mdbcore.objectfileparsing.reader.MDBObjFileReader;
import com.microchip.mplab.mdbcore.program.DebugInfo;
import com.microchip.mplab.mdbcore.program.ScopeBlock;
import com.microchip.mplab.mdbcore.program.Symbol;
import com.microchip.mplab.mdbcore.program.exceptions.ProgramFileProcessingException;
import com.microchip.mplab.mdbcore.program.interfaces.IObjectInfo;
import com.microchip.mplab.mdbcore.program.utils.ConvUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.logging.Level;

import org.openide.util.NbBundle;

class CoffReaderC18 extends CoffCommon {

    /**
     * Size in bytes of one symbol table entry, as reported by the reader; stays 0 when no reader
     * is given.
     */
    int m_SymbolEntrySize = 0;
    /**
     * Fixed at 1 and only returned by getWordIncrement.
     */
    int m_nWordSize = 1;
    /**
     * Fixed at 1 and only returned by getAddrIncrement.
     */
    int m_nAddrInc = 1;
    /**
     * Float format that Type substitutes for ST_FLOAT; stays ST_NULL unless an optional header is
     * present.
     */
    SymbolType.eFundamentalType m_FloatType = SymbolType.eFundamentalType.ST_NULL;

    public CoffReaderC18(MDBObjFileReader Reader) throws IOException {

        m_coffHdr = null;

        // A null reader leaves every header, table and size field at its default, so
        // BuildSymbolTable then skips the entry walk.
        if (Reader != null) {
            m_debugFileReader = Reader;

            assert (Reader.getMagic() == MDBMagic.Coff18);
            m_SymbolEntrySize = Reader.getCoffSymbolEntrySize();
            m_coffHdr = Reader.getCoffHeader();
            m_coffSecHdrs = Reader.getCoffSectionHeaders();

            // The optional header is parsed only when the file header gives it a nonzero size, and
            // only then is the float format chosen.
            if (m_coffHdr.f_opthdr > 0) {
                m_optHdr = new aouthdr(m_coffHdr);
                InitFloatType(m_optHdr.magic);
            }

            m_symbolEntries = Reader.getCoffSymbolTable();
            m_coffStrTable = Reader.getCoffStringTable();
        }
    }

    // \todo ? - decide if we should return int or a long
    @Override
    public int getAddrIncrement() {
        return m_nAddrInc;
    }

    // \todo ? - decide if we should return int or a long
    @Override
    public int getWordIncrement() {
        return m_nWordSize;
    }

    /******************************************************************************
     * BuildSymbolTable
     *
     * Walks the COFF symbol entries and fills the scope and struct tables
     *
     *****************************************************************************/
    @Override
    public void BuildSymbolTable(DebugInfo symbolTable) throws ProgramFileProcessingException {

        assert (symbolTable != null);

        // Scope stack with the top at index 0 and the global scope always last: size 1 means only
        // global, size 2 means a file scope is open, and more than 2 means a function or block is
        // open.
        ArrayList<ScopeBlock> sstack = new ArrayList<ScopeBlock>();
        // Members of the struct, union or enum being defined, collected until its C_EOS entry.
        ArrayList<Symbol> structsyms = new ArrayList<Symbol>();

        // Names of the files opened by C_FILE and not yet closed by C_EOF, with the innermost at
        // index 0.
        ArrayList<String> fstack = new ArrayList<String>();
        // Set when a C_FILE entry appears while a function or block scope is still open; reported
        // once after the walk.
        boolean bIgnorance = false;
        long loopcnt = 0;

        if (sstack != null) {
            sstack.add(0, new ScopeBlock(IObjectInfo.eObjectArchType.COFF_PIC8));
            if (sstack.size() != 1) {
                m_Logger.logp(Level.INFO, "CoffReaderC18v2.class", "BuildSymbolTable()", "Error initializing Symbol Stack!");
                throw new ProgramFileProcessingException("Error initializing Symbol Stack!", ProgramFileProcessingException.ePFPException.E_FAILED);
            }
            sstack.get(0).m_FramePtr = symbolTable.m_DefFramePtrKey;

            if (symbolTable.m_SymbolTable != null) {
                // The global scope is stored under the key "global" so later entries, such as
                // untyped statics, can find it by name.
                symbolTable.m_SymbolTable.put("global", sstack.get(0));
            } else {
                m_Logger.logp(Level.INFO, "CoffReaderC18v2.class", "BuildSymbolTable()", "Symbol Table is null!");
                throw new ProgramFileProcessingException("Symbol Table is null!", ProgramFileProcessingException.ePFPException.E_FAILED);
            }

        } else {
            m_Logger.logp(Level.INFO, "CoffReaderC18v2.class", "BuildSymbolTable()", "Error initializing Symbol Stack!");
        }

        InitFramePtr(symbolTable);

        // Without both the symbol entries and the string table, only the empty global scope is
        // produced.
        if ((m_symbolEntries != null) && (m_coffStrTable != null)) {

            int nxt;
            // The iterator is rebuilt at nxt on each pass so auxiliary entries are never visited
            // as symbols of their own.
            for (ListIterator<CoffSymbolEntry> it = m_symbolEntries.listIterator();
                    it != null && it.hasNext();
                    it = m_symbolEntries.listIterator(nxt)) {

                CoffSymbolEntry syment = it.next();
                CoffSymbolEntry syment_nxt = null;
                // Some functions require a .nxt value
                // If this value is missing then it is most likely an error but
                // we'll let the affected function fail on it
                if (it.nextIndex() != m_symbolEntries.size()) {
                    ListIterator<CoffSymbolEntry> itn = m_symbolEntries.listIterator(it.nextIndex());
                    syment_nxt = itn.next();
                }

                eStgClassCommon StgClass = eStgClassCommon.get(syment.getN_sclass());

                switch (StgClass) {
                    case C_FILE:
                    {
                        assert (syment_nxt != null);
                        String symbol = getFileName(syment_nxt);
                        symbol = ConvUtils.adjustFilePathForOSCompatibility(symbol);

                        // A file starting while a function or block is still open marks the scope
                        // nesting as invalid, but the walk goes on.
                        if (sstack.size() > 2) {
                            bIgnorance = true;
                        }
                        ScopeBlock key = null;
                        // A file seen before reuses its stored scope so its symbols accumulate in
                        // one block; only the outermost file pushes a scope, and nested files only
                        // add their name to fstack.
                        if ((key = (symbolTable.m_SymbolTable).get(symbol)) != null) {
                            if (fstack.isEmpty() && (sstack.size() == 1)) {
                                sstack.add(0, key);
                            }
                        } else if (fstack.isEmpty() && (sstack.size() == 1)) {
                            sstack.add(0, new ScopeBlock(IObjectInfo.eObjectArchType.COFF_PIC8)); //for EachFile
                            sstack.get(0).m_FramePtr = symbolTable.m_DefFramePtrKey;
                        }
                        fstack.add(0, symbol);
                    }
                    break;

                    case C_EOF:
                    {
                        // Only when closing the outermost file with just its scope above global is
                        // that scope stored under the file name and popped.
                        if ((fstack.size() == 1) && (sstack.size() == 2)) {
                            symbolTable.m_SymbolTable.put(fstack.get(0), sstack.get(0));
                            sstack.remove(0);
                        }
                        if (!fstack.isEmpty()) {
                            fstack.remove(0);
                        }
                    }
                    break;

                    case C_FCN:
                    case C_BLOCK:
                    {
                        // .bf and .bb open a scope whose start line comes from the auxiliary
                        // entry; any other name in these classes closes the top scope, sets its
                        // end line and nests it in the scope below.
                        if ((syment.getStringName().compareTo(".bf") == 0) || ((syment.getStringName().compareTo(".bb") == 0))) {
                            sstack.add(0, new ScopeBlock(IObjectInfo.eObjectArchType.COFF_PIC8));
                            assert (syment_nxt != null);
                            aux_bobf b = new aux_bobf(syment_nxt);
                            sstack.get(0).m_StartLine = b.x_lnno;
                        } else {
                            ScopeBlock sblock = sstack.get(0);
                            assert (syment_nxt != null);
                            aux_eobf e = new aux_eobf(syment_nxt);
                            sblock.m_EndLine = e.x_lnno;
                            sstack.remove(0);
                            sstack.get(0).InsertBlock(sblock);
                        }
                    }
                    break;

                    case C_EXT:
                    {
                        // C_EXT must have valid scnum
                        // If syment.getN_scnum()==0 then it is an undefined reference
                        if ((syment.getN_scnum() != 0) && (syment.getN_scnum() != -1)) {
                            // Section numbers are 1-based, so the largest valid one equals
                            // f_nscns, and the header list is indexed with scnum - 1.
                            if (syment.getN_scnum() > m_coffHdr.f_nscns) {
                                throw new ProgramFileProcessingException(NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_COFF_INVALID_INDEX"));
                            }
                            String symbol = getSectionName(m_coffSecHdrs.get(syment.getN_scnum() - 1));
                            // Symbols in these sections are skipped
                            if (symbol.compareTo("SFR_UNBANKED0") != 0 && symbol.compareTo("MATH_DATA") != 0) {
                                // External symbols always go to the last stack element, the global
                                // scope.
                                addSymbol(sstack.get(sstack.size() - 1).m_Symbols, syment, syment_nxt);
                            }
                        }
                    }
                    break;

                    case C_AUTO:
                    case C_ARG:
                    case C_REGPARM:
                    {
                        // Locals and parameters are kept only inside a function or block; outside
                        // one they are dropped.
                        if (sstack.size() > 2) {
                            addSymbol(sstack.get(0).m_Symbols, syment, syment_nxt);
                        }
                    }
                    break;

                    case C_REG:
                    case C_STAT:
                    {
                        // Untyped static symbols are added to the global scope
                        if (syment.getN_sclass() == eStgClassCommon.C_STAT.value()
                                && syment.getN_type() == eSymbolTypesC18Common.T_NULL.value()) {
                            ScopeBlock globals = symbolTable.m_SymbolTable.get("global");
                            if (globals != null) {
                                addSymbol(globals.m_Symbols, syment, syment_nxt);
                            }
                        } else {
                            // Typed statics and register symbols go to whichever scope is on top:
                            // file, function or block.
                            addSymbol(sstack.get(0).m_Symbols, syment, syment_nxt);
                        }
                    }
                    break;

                    case C_LABEL:
                    case C_WEAKEXT:
                    {
                        if (sstack.size() < 2) {
                            break; // cannot find Symbols[] to add symbol
                        }
                        // With only a file scope open the label goes to the global scope (the last
                        // element); inside a function or block it goes to the innermost scope.
                        addSymbol((sstack.size() == 2) ? sstack.get(sstack.size() - 1).m_Symbols
                                : sstack.get(0).m_Symbols, syment, syment_nxt);
                    }
                    break;

                    case C_STRTAG:
                    case C_UNTAG:
                    case C_ENTAG:
                        // No pending struct members are expected when a tag starts
                        assert structsyms.isEmpty();
                        break;

                    case C_MOS:
                    case C_MOU:
                    case C_MOE: {
                        // Plain members are queued in structsyms until the C_EOS of their struct.
                        addSymbol(structsyms, syment, syment_nxt);
                    }
                    break;

                    case C_FIELD: {
                        // Bitfield symbols list bit offsets instead of byte offsets.
                        // The first byte offset is n_value / 8; consecutive C_FIELD
                        // entries are combined into struct members with a bit mask.

                        long bfOffset = syment.getN_value(); // in bits
                        // Byte size of the storage unit the current group of fields shares, from
                        // getSymbolSize; 0 for types it does not size.
                        short bfSize = getSymbolSize(syment.getN_type()); // in bytes
                        ListIterator<CoffSymbolEntry> itfld = m_symbolEntries.listIterator(m_symbolEntries.indexOf(syment));
                        CoffSymbolEntry bfld = null;
                        CoffSymbolEntry bfld_nxt = null;

                        // Consumes the whole run of consecutive C_FIELD entries here, so the outer
                        // walk does not handle them again.
                        while (itfld.hasNext() && ((bfld = itfld.next()) != null) && bfld.getN_sclass() == eStgClassCommon.C_FIELD.value()) {
                            if (bfld.getN_numaux() == 1) {
                                CoffSymbolEntry symentNxt = m_symbolEntries.get(itfld.nextIndex());
                                aux_tag tag = new aux_tag(symentNxt);
                                // Each field with one auxiliary entry becomes a member at byte
                                // offset bfOffset / 8, with a mask built from its bit position
                                // relative to bfOffset and its width x_size from the auxiliary
                                // entry.
                                structsyms.add(new Symbol(bfOffset / 8, bfld.getN_sclass(), Type(bfld), 0, MemType(bfld), Name(bfld), generateMask(bfld.getN_value() - bfOffset, tag.x_size)));
                            }

                            // Index of the next symbol after this field and its auxiliary entries,
                            // e.g. a field at index 20 with one auxiliary entry gives 22.
                            int n_nxt = itfld.previousIndex() + bfld.getN_numaux() + 1;
                            if (n_nxt < m_symbolEntries.size()) {
                                itfld = m_symbolEntries.listIterator(n_nxt);
                            } else {
                                assert (false);
                            }

                            bfld = m_symbolEntries.get(n_nxt);
                            if (bfld.getN_sclass() == eStgClassCommon.C_FIELD.value()) {
                                // Pointing the outer iterator at the field iterator makes the
                                // outer step continue after the last field consumed.
                                it = itfld;
                            }

                            // A new storage unit starts when the next field's byte offset is
                            // exactly bfSize past the current base, e.g. base bit 0 with a char
                            // (size 1) and a next field at bit 8 gives 8/8 - 0 = 1, so bfOffset
                            // becomes 8.
                            if ((bfld.getN_value() / 8 - bfOffset / 8) == bfSize) {
                                bfOffset = bfld.getN_value();
                                bfSize = getSymbolSize(bfld.getN_type());
                            }
                        }
                    }
                    break;

                    case C_EOS: {
                        assert (syment.getN_numaux() > 0);
                        // The auxiliary entry holds the tag index that keys the struct table.
                        aux_eos eos = new aux_eos(syment_nxt);

                        // A copy is stored because structsyms is cleared and reused for the next
                        // struct.
                        ArrayList<Symbol> stmembers = new ArrayList<Symbol>();
                        stmembers.addAll(structsyms);
                        symbolTable.m_StructTable.put(eos.x_tagndx, stmembers);
                        structsyms.clear();
                    }
                    break;

                    case C_UNRECOGNIZED: {
                        m_Logger.log(Level.FINE, String.format("Unrecognized symbol class value = %d. Ignored.", syment.getN_sclass()));
                    }

                    break;

                    default:
                        break;

                }// END OF switch ( StgClass )
                // Skips the current entry and its n_numaux auxiliary entries, e.g. an entry at
                // index 10 with one auxiliary entry leads to index 12; the walk ends once that
                // passes the last entry.
                nxt = it.previousIndex() + syment.getN_numaux() + 1;
                if (nxt >= m_symbolEntries.size()) {
                    break;
                }
            }

        }
        if (bIgnorance) {
            m_Logger.log(Level.INFO, NbBundle.getMessage(CoffReaderC18.class, "ERR_COFF_INVALID_SCOPE"));
        }
        return;
    }

    @Override
    public int SymbolEntrySize() {
        return m_SymbolEntrySize;
    }

    // Size in bytes of a line number entry
    @Override
    public int LineEntrySize() {
        // Fixed at 16 bytes for this format, regardless of the reader.
        return 16;
    }

    /**
     * Maps the optional header magic to the float format used for ST_FLOAT symbols; any value not
     * listed falls back to ST_FLOAT and is logged.
     */
    private void InitFloatType(int magic) {
        switch (magic) {
            case 0x0000:
            case 0x5678:
                m_FloatType = SymbolType.eFundamentalType.ST_FLOATMLE;
                break;
            case 0x13a0:
                m_FloatType = SymbolType.eFundamentalType.ST_FLOAT24;
                break;
            case 0x13a8:
                m_FloatType = SymbolType.eFundamentalType.ST_FLOAT;
                break;
            case 0x1b78:
                m_FloatType = SymbolType.eFundamentalType.ST_FLOATMBE;
                break;
            default:
                m_FloatType = SymbolType.eFundamentalType.ST_FLOAT;
                m_Logger.logp(Level.FINE, this.getClass().getName(), "InitFloatType()", "Unrecognized optional header magic value. Defaulting to ST_FLOAT\n");
        }
    }

    /**
     * Converts the packed COFF type word into the debugger's type value: untyped externals in
     * program memory, labels and weak externals become ST_LABEL, and everything else keeps its
     * 4-bit base type and has its 2-bit derived fields respaced.
     */
    private long Type(CoffSymbolEntry syment) throws ProgramFileProcessingException {
        long lType = syment.getN_type();
        int nClass = syment.getN_sclass();
        if ((lType == 0
                && ((nClass == eStgClassCommon.C_EXT.value())
                && MemType(syment) == ISymbol.eSymbolMemory.PROGRAM)
                || ((nClass == eStgClassCommon.C_LABEL.value()
                || (nClass == eStgClassCommon.C_WEAKEXT.value()))))) {
            lType = SymbolType.eFundamentalType.ST_LABEL.value();
        } else {
            // The low 4 bits are the fundamental type; ST_FLOAT is replaced by the format chosen
            // from the optional header.
            lType &= 0x0F;
            if (lType == SymbolType.eFundamentalType.ST_FLOAT.value()) {
                lType = m_FloatType.value();
            }
            long defType = syment.getN_type();
            short mask = (short) 0x30;
            // Moves derived field k (bits 2k+2 to 2k+3) left by k, into bits 3k+2 to 3k+3, e.g.
            // n_type 0x21 keeps base 1 and moves 0x20 to 0x40, giving 0x41.
            for (short i = 1; i <= 6; mask <<= 2, i++) {
                lType |= (defType & mask) << i;
            }

        }
        return lType;
    }

    /**
     * True when any of the six 2-bit derived fields above the base type equals DT_ARY.
     */
    private boolean isArray(CoffSymbolEntry syment) {
        long type = syment.getN_type();
        long mask = 0x03;

        type >>= 4; // skip the fundamental type

        for (int i = 0; i < 6; i++) {
            if ((type & mask) == eDerivedTypesC18.DT_ARY.value()) {
                return true;
            }

            type >>= 2;
        }

        return false;
    }

    /**
     * True only for struct, union or enum base types, judged from the low 4 bits alone.
     */
    private boolean isStruct(CoffSymbolEntry syment) {
        long type = syment.getN_type() & 0x0F;

        if (type != eSymbolTypesC18Common.T_STRUCT.value()
                && type != eSymbolTypesC18Common.T_UNION.value()
                && type != eSymbolTypesC18Common.T_ENUM.value()) {
            return false;
        }

        return true;
    }

    /**
     * Checks only the first derived field, so a function is recognised only when it is the
     * outermost derivation.
     */
    private boolean isFunc(CoffSymbolEntry syment) {
        long type = ((syment.getN_type() >> 4) & 0x3); // FROM template LSB-MSB ( 15 ... 0 ) DTn D1 D0 TYPE

        if (type == eDerivedTypesC18.DT_FCN.value()) {
            return true;
        }

        return false;
    }

    /**
     * Byte size for the base type in the low 4 bits; struct, union, enum, null and any other type
     * give 0.
     */
    private short getSymbolSize(long eType) {
        short size = 0;

        eSymbolTypesC18Common type = eSymbolTypesC18Common.get((int) (eType & 0x0F));

        switch (type) {
            case T_NULL:
                break;
            case T_CHAR:
            case T_UCHAR:
                size = 1;
                break;
            case T_SHORT:
            case T_USHORT:
                size = 2;
                break;
            case T_INT:
            case T_UINT:
                size = 2;
                break;
            case T_LONG:
            case T_ULONG:
                size = 4;
                break;
            case T_FLOAT:
                size = 4;
                break;
            case T_DOUBLE:
                size = 8;
                break;
            case T_STRUCT:
            case T_UNION:
                break;
            case T_ENUM:
                break;
            default:
                break;
        }
        return size;
    }

    /**
     * Builds a Symbol from a COFF entry and its first auxiliary entry, appends it to the given
     * list and returns that same Symbol.
     */
    private Symbol addSymbol(ArrayList<Symbol> symbols, CoffSymbolEntry syment, CoffSymbolEntry syment_nxt) throws ProgramFileProcessingException {
        ISymbol.ArrayInfo ainfo = new ISymbol.ArrayInfo();
        ISymbol.StructInfo sinfo = new ISymbol.StructInfo();
        String symbolName = Name(syment);
        long value;
        long sclass;
        long type;
        ISymbol.eSymbolMemory Memory;

        // A name with exactly one "@" keeps only the part after it, e.g. "a@b" becomes "b";
        // otherwise a leading dot is removed.
        if (symbolName.contains("@")) {
            String [] symbolNameParts = symbolName.split("@");
            if (symbolNameParts.length == 2) {
                symbolName = symbolNameParts[1];
            }
        } else
        if (symbolName.startsWith(".")) {
            symbolName = symbolName.substring(1);
        }

        // The value is masked to an unsigned 32-bit number and the class to 8 bits, so negative
        // raw fields do not sign-extend.
        value = syment.getN_value() & 0xFFFFFFFFL;
        sclass = syment.getN_sclass() & 0xFF;
        type = Type(syment);
        Memory = MemType(syment);

        // Array sizes and up to four dimensions come from the auxiliary entry, which is read only
        // when there is exactly one.
        if (isArray(syment) && syment.getN_numaux() == 1) {
            assert (syment_nxt != null);
            aux_arr arr_nxt = new aux_arr(syment_nxt);

            ainfo.m_lSize = arr_nxt.x_size;
            ainfo.m_lDim[0] = arr_nxt.x_dimen[0];
            ainfo.m_lDim[1] = arr_nxt.x_dimen[1];
            ainfo.m_lDim[2] = arr_nxt.x_dimen[2];
            ainfo.m_lDim[3] = arr_nxt.x_dimen[3];

            if (isStruct(syment)) {
                sinfo.m_Index = (int) arr_nxt.x_tagndx;
                assert ((int) sinfo.m_Index > 0);
                // The tag index refers to a symbol entry whose name becomes the struct type name.
                CoffSymbolEntry symentNxt = m_symbolEntries.get((int) sinfo.m_Index);
                sinfo.m_SType = Name(symentNxt);
            }

            symbols.add(new Symbol(value, sclass, type, 0, Memory, symbolName, ainfo, sinfo));
            return symbols.get(symbols.size() - 1);

        } else if (isStruct(syment) && syment.getN_numaux() == 1) {
            assert (syment_nxt != null);
            aux_var var_nxt = new aux_var(syment_nxt);

            sinfo.m_Index = var_nxt.x_tagndx;
            CoffSymbolEntry symentNxt = m_symbolEntries.get((int) sinfo.m_Index);
            sinfo.m_SType = Name(symentNxt);

            symbols.add(new Symbol(value, sclass, type, 0, Memory, symbolName, sinfo));
            return symbols.get(symbols.size() - 1);

        } else {

            symbols.add(new Symbol(value, sclass, type, 0, Memory, symbolName));
            return symbols.get(symbols.size() - 1);

        }

    }

    /**
     * The 2-bit derived type codes packed above the base type in the COFF type word.
     */
    public enum eDerivedTypesC18 {

        DT_NON(0),
        DT_PTR(1),
        DT_FCN(2),
        DT_ARY(3);

        /**
         * Reverse map from code to constant, filled once when the enum is loaded.
         */
        private static final HashMap<Integer, eDerivedTypesC18> hashmap = new HashMap<Integer, eDerivedTypesC18>();
        private final int value;

        static {

            for (eDerivedTypesC18 elem : eDerivedTypesC18.values()) {
                hashmap.put(elem.value(), elem);
            }

        }

        eDerivedTypesC18(int value) {
            this.value = value;
        }

        /**
         * Returns null for codes outside 0 to 3.
         */
        public static eDerivedTypesC18 get(int val) {
            return hashmap.get(val);
        }

        public int value() {
            return value;
        }
    }
}
