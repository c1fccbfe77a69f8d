/*
 * Loads the symbol table of a C18 v2 COFF object file into a DebugInfo. The constructor takes the
 * file header, section headers, symbol table and string table from the reader. BuildSymbolTable
 * then walks the symbol entries in order, keeping a stack of scope blocks (index 0 is the
 * innermost, the last element is the global scope) and a stack of file names. It places each entry
 * by storage class into a scope, the special symbol list or the struct table. addSymbol and the
 * type helpers decode names, aux entries and the packed type word (base type in the low 5 bits,
 * 3-bit derived-type groups above).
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

/**
 * Coff reader for C18 v2 object files
 *
 * * 1. ScopeBlock.m_FramePtr field does not fit to C18 format -> set to m_DefFramePtrKey
 *
 */
class CoffReaderC18v2 extends CoffCommon
{
  /**
   * Byte size of one symbol entry as reported by the reader; stays 0 when the constructor gets a
   * null reader.
   */
  int m_SymbolEntrySize = 0;
  /**
   * Word and address increments are fixed at 1 for this format and only reported through the
   * getters.
   */
  int m_nWordSize = 1;
  int m_nAddrInc = 1;
  /**
   * Fundamental type given to float symbols by Type(); the constructor switches it to ST_FLOATMLE
   * when the optional header's fp_format is 1.
   */
  SymbolType.eFundamentalType m_FloatType = SymbolType.eFundamentalType.ST_FLOAT;

  public CoffReaderC18v2(MDBObjFileReader Reader) throws IOException
  {
    super();
    m_coffHdr = null;

    if (Reader != null)
    {
      assert Reader.getMagic() == MDBMagic.Coff18_2;

      m_debugFileReader = Reader;
      m_SymbolEntrySize = m_debugFileReader.getCoffSymbolEntrySize();
      m_coffHdr = m_debugFileReader.getCoffHeader();
      m_coffSecHdrs = m_debugFileReader.getCoffSectionHeaders();

      // The optional header is parsed only when the file header declares a nonzero size for it.
      if (m_coffHdr.f_opthdr > 0)
      {
        m_optHdr = new aouthdr(m_coffHdr);
        if (m_optHdr != null)
        {
          if (m_optHdr.fp_format == 1)
          {
            m_FloatType = SymbolType.eFundamentalType.ST_FLOATMLE;
          }
        }
      }

      m_symbolEntries = m_debugFileReader.getCoffSymbolTable();
      m_coffStrTable = m_debugFileReader.getCoffStringTable();
    }
  }

  @Override
  public int getAddrIncrement()
  {
    return m_nAddrInc;
  }

  @Override
  public int getWordIncrement()
  {
    return m_nWordSize;
  }

  @Override
  public void BuildSymbolTable(DebugInfo symbolTable) throws ProgramFileProcessingException
  {
    assert (symbolTable != null);

    // This stack will hold the hierarchical scopes, entering new scopes is marked by the symbol class .bb or equivalent
    // leaving scopes is marked by .eb or equivalent
    // global scope is the default

    ArrayList<ScopeBlock> sstack = new ArrayList<ScopeBlock>();
    // Members of the struct being defined, filled by the member and bit-field cases and moved into
    // the struct table at the end-of-struct entry.
    ArrayList<Symbol> structsyms = new ArrayList<Symbol>();
    ArrayList<String> fstack = new ArrayList<String>(); // we need a stack of file names
    boolean bIgnorance = false; // set when the file has a bad start & final scope

    if (sstack != null)
    {
      // Initialize parent scope stack
      sstack.add(0, new ScopeBlock(IObjectInfo.eObjectArchType.COFF_PIC8));

      if (sstack.size() != 1)
      {
        String msg = "Error initializing Symbol Stack!";
        m_Logger.logp(Level.INFO, "CoffReaderC18v2.class", "BuildSymbolTable()", msg);
        throw new ProgramFileProcessingException(msg, ProgramFileProcessingException.ePFPException.E_FAILED);
      }

      // The global and file scopes created here take -1 as their frame pointer key, while block
      // scopes opened later keep their own default.
      symbolTable.m_DefFramePtrKey = -1;
      symbolTable.m_DefStackPtrKey = -1; // unknown

      sstack.get(0).m_FramePtr = symbolTable.m_DefFramePtrKey;

      // back up symbol table into symbolTable
      if (symbolTable.m_SymbolTable == null)
      {
        String msg = "Symbol Table is null!";
        m_Logger.logp(Level.INFO, "CoffReaderC18v2.class", "BuildSymbolTable()", msg);
        throw new ProgramFileProcessingException(msg, ProgramFileProcessingException.ePFPException.E_FAILED);
      }

      // The C_STAT case with a T_NULL type finds the global scope again through this "global" key.
      symbolTable.m_SymbolTable.put("global", sstack.get(0)); // global scope
    }
    else
    {
      m_Logger.logp(Level.INFO, "CoffReaderC18v2.class", "BuildSymbolTable()", "Error initializing Symbol Stack!");
    }

    InitFramePtr(symbolTable);

    // Without a symbol or string table, only the global scope has been registered.
    if (m_symbolEntries == null || m_coffStrTable == null)
    {
      return;
    }

    int nxt;
    // Each pass rebuilds the iterator at nxt, the index after the current entry and its aux
    // entries; an entry at index 10 with 2 aux entries gives nxt = 13.
    for (ListIterator<CoffSymbolEntry> it = m_symbolEntries.listIterator(); it != null && it.hasNext(); it = m_symbolEntries.listIterator(nxt))
    {
      CoffSymbolEntry syment = it.next();
      CoffSymbolEntry syment_nxt = null;

      // syment_nxt is the raw entry that follows, which is the first aux entry when there is one;
      // it stays null for the last entry.
      if (it.nextIndex() != m_symbolEntries.size()) { // get next one
        ListIterator<CoffSymbolEntry> itn = m_symbolEntries.listIterator(it.nextIndex());
        syment_nxt = itn.next();
      }

      eStgClassCommon sclass = eStgClassCommon.get(syment.getN_sclass());
      switch (sclass)
      {
        case C_FILE:
          assert (syment_nxt != null);
          // The file name is read from the aux entry that follows the C_FILE entry.
          String symbol = getFileName(syment_nxt);
          symbol = ConvUtils.adjustFilePathForOSCompatibility(symbol);
          // More than two open scopes when a file starts means blocks of the previous file were
          // never closed; this is logged once after the loop.
          if (sstack.size() > 2)
          {
            bIgnorance = true;
          }
          ScopeBlock key = null;
          // A file name already in the table reuses its scope, which is pushed only at top level
          // (no open file, only the global scope on the stack).
          if ((key = symbolTable.m_SymbolTable.get(symbol)) != null) // overwrite?
          {
            if (fstack.isEmpty() && sstack.size() == 1)
            {
              sstack.add(0, key); // global scope
            }
          }
          else if (fstack.isEmpty() && sstack.size() == 1)
          {
            // A new file scope sits above the global scope and takes the same default frame
            // pointer key.
            sstack.add(0, new ScopeBlock(IObjectInfo.eObjectArchType.COFF_PIC8));
            sstack.get(0).m_FramePtr = symbolTable.m_DefFramePtrKey;
          }
          fstack.add(0, symbol);
          break;
        case C_EOF:
          // The file scope is stored only when exactly one file is open and the stack holds just
          // file and global; for example, fstack [a.c] with stack [file, global] stores a.c and
          // leaves [global].
          if (fstack.size() == 1 && sstack.size() == 2)
          {
            symbolTable.m_SymbolTable.put(fstack.get(0), sstack.get(0));
            sstack.remove(0);
          }
          if (!fstack.isEmpty())
          {
            fstack.remove(0);
          }
          break;
        case C_FCN:
        case C_BLOCK:
          // .bf and .bb open a scope whose start line comes from the aux entry; any other name in
          // these classes closes the innermost scope and takes its end line from the aux entry.
          if (syment.getStringName().compareTo((".bf")) == 0 || syment.getStringName().compareTo((".bb")) == 0)
          {
            // begin of block
            sstack.add(0, new ScopeBlock(IObjectInfo.eObjectArchType.COFF_PIC8));
            assert (syment_nxt != null);
            aux_bobf b = new aux_bobf(syment_nxt);
            sstack.get(0).m_StartLine = b.x_lnno;
          }
          else // end of block
          {
            if (!sstack.isEmpty())
            {
              ScopeBlock sblock = sstack.get(0);
              assert (syment_nxt != null);
              aux_eobf e = new aux_eobf(syment_nxt);
              sblock.m_EndLine = e.x_lnno;
              sstack.remove(0);
              // The closed block is nested into the scope that is now innermost; if popping
              // emptied the stack, the block is put back as its only element.
              if (!sstack.isEmpty())
              {
                sstack.get(0).InsertBlock(sblock);
              }
              else
              {
                sstack.add(sblock); // all globals are inside the only block element (initial file block)
              }
            }
          }
          break;
        case C_EXT:
          // get here only if the symbol is not static consequently its scope is global
          if (syment.getN_scnum() != 0 && syment.getN_scnum() != -1)
          { // symbol defined in a section

            // A number above the header's section count is rejected before it is used as an index
            // into the section headers.
            if (syment.getN_scnum() > m_coffHdr.f_nscns)
            {
              throw new ProgramFileProcessingException(NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_COFF_INVALID_INDEX"));
            }

            String section = getSectionName(m_coffSecHdrs.get(syment.getN_scnum() - 1));

            // Symbols in SFR_UNBANKED0 and MATH_DATA are skipped; the rest go to the bottom of the
            // stack, the global scope.
            if (section.compareTo("SFR_UNBANKED0") != 0 && section.compareTo("MATH_DATA") != 0)
            {
              addSymbol(sstack.get(sstack.size() - 1).m_Symbols, syment, syment_nxt);
            }
          }
          break;
        case C_AUTO:
        case C_ARG:
        case C_REGPARM:
          // Autos, arguments and register parameters are recorded only inside a function scope, in
          // the innermost block.
          if (sstack.size() > 2)
          { // 0 - global scope, 1 - file scope, inside 2 - function scope
            addSymbol(sstack.get(0).m_Symbols, syment, syment_nxt);
          }
          break;
        case C_REG:
        case C_STAT:
          // Only C_STAT entries with a T_NULL type go to the global scope; other static and
          // register symbols go to the innermost scope.
          if (syment.getN_sclass() == eStgClassCommon.C_STAT.value() && syment.getN_type() == eSymbolTypesC18Common.T_NULL.value())
          {
            ScopeBlock globals = symbolTable.m_SymbolTable.get("global");
            if (globals != null)
            {
              addSymbol(globals.m_Symbols, syment, syment_nxt);
            }
          }
          else
          {
            addSymbol(sstack.get(0).m_Symbols, syment, syment_nxt);
          }
          break;
        case C_LABEL:
        case C_WEAKEXT:
          // At top level a label goes to the special symbols; at file depth (size 2) it goes to
          // the global scope at the bottom; deeper, it goes to the innermost block.
          if (sstack.size() < 2)
          { // standalone label / function label
            addSymbol(symbolTable.m_SpecialSymbols, syment, syment_nxt);
          }
          else
          {
            addSymbol((sstack.size() == 2) ? sstack.get(sstack.size() - 1).m_Symbols : sstack.get(0).m_Symbols, syment, syment_nxt);
          }
          break;
        case C_STRTAG:
        case C_UNTAG:
        case C_ENTAG:
          // begin of struct entry, ignore end / no end in nested struct definitions
          assert (structsyms.isEmpty());
          break;
        case C_MOS:
        case C_MOU:
        case C_MOE:
          addSymbol(structsyms, syment, syment_nxt);
          break;
        case C_FIELD:
          // bfOffset is the bit offset of the current storage unit and bfSize its byte size from
          // the base type; the loop below walks the run of consecutive C_FIELD entries that starts
          // at this one.
          long bfOffset = syment.getN_value();
          short bfSize = getSymbolSize (syment.getN_type());  // the size of the basic type
          int n_nxt;
          ListIterator<CoffSymbolEntry> itfld = m_symbolEntries.listIterator(m_symbolEntries.indexOf(syment));
          CoffSymbolEntry bfld = null;
          CoffSymbolEntry bfld_nxt = null;
          while(itfld.hasNext() && (bfld = itfld.next()) != null && (bfld.getN_sclass() == eStgClassCommon.C_FIELD.value()))
          {
            if(bfld.getN_numaux() == '\1')
            {
               aux_tag tag = new aux_tag(m_symbolEntries.get(itfld.nextIndex()));
               // A field with one aux entry is added at byte offset bfOffset/8, with a mask built
               // from its bit offset inside the unit and the aux size; a field at bit 19 in a unit
               // at bit 16 with size 3 gives offset 2 and generateMask(3, 3).
               structsyms.add (new Symbol(bfOffset / 8, bfld.getN_sclass(), Type(bfld), 0, MemType(bfld), Name(bfld), generateMask (bfld.getN_value() - bfOffset, tag.x_size)));
            }
            // The index of the next entry skips the field's aux entries.
            n_nxt = itfld.previousIndex() + 1 + bfld.getN_numaux();
            if(n_nxt < m_symbolEntries.size())
            {
                itfld = m_symbolEntries.listIterator(n_nxt);
            }
            else
            {
                assert(false); // This should not happen!
            }
            bfld = m_symbolEntries.get(n_nxt);
            if(bfld.getN_sclass() == eStgClassCommon.C_FIELD.value())
            {
              // Reassigning it makes the end-of-loop index computation start from the field
              // iterator's position, so the outer loop does not process these fields again.
              it = itfld; // jump over all fields
            }
            // A new storage unit starts when the next field lies exactly one unit size further on;
            // a char unit at bit 0 and a next field at bit 8 give 1 - 0 == 1, so the unit moves to
            // bit 8.
            if((bfld.getN_value() / 8 - bfOffset / 8) == bfSize)
            {
              bfOffset = bfld.getN_value();
              bfSize = getSymbolSize(bfld.getN_type());
            }
          }
          break;
        case C_EOS:
          assert (syment.getN_numaux() > 0);
          // The members are copied into a fresh list keyed by the aux tag index and then cleared,
          // so the next struct starts empty.
          aux_eos eos = new aux_eos(syment_nxt);
          ArrayList<Symbol> stmembers = new ArrayList<Symbol>();
          stmembers.addAll(structsyms);
          symbolTable.m_StructTable.put(eos.x_tagndx, stmembers);
          structsyms.clear();
          break;
        case C_UNRECOGNIZED:
          m_Logger.log(Level.FINE, String.format("Unrecognized symbol class value = %d. Ignored.", (syment.getN_sclass())));
          break;
        case C_NULL:
          addSymbol(symbolTable.m_SpecialSymbols, syment, syment_nxt);
          break;
        case C_ULABEL:
          // Untyped labels go to the bottom scope, which is the global one.
          addSymbol(sstack.get(sstack.size() - 1).m_Symbols, syment, syment_nxt);
          break;
        default:
          m_Logger.log(Level.FINE, String.format("Unrecognized symbol class value = %d. Ignored.", (syment.getN_sclass())));
          break;
      }

      // The next entry index is derived from the current entry's aux count, so aux entries are
      // never handled as symbols.
      nxt = it.previousIndex() + syment.getN_numaux() + 1;
      if (nxt >= m_symbolEntries.size())
      {
        break;
      }
    }

    if (bIgnorance)
    {
      // The scope mismatch flagged in the C_FILE case is reported once, after all entries have
      // been read.
      m_Logger.log(Level.INFO, NbBundle.getMessage(CoffReaderC18v2.class, "ERR_COFF_INVALID_SCOPE"));
    }
  }

  @Override
  public int SymbolEntrySize()
  {
    return m_SymbolEntrySize;
  }

  @Override
  public int LineEntrySize()
  {
    return 16; // size of a line number entry in bytes
  }

  private long Type(CoffSymbolEntry syment) throws ProgramFileProcessingException
  {
    long lType = syment.getN_type();
    int nClass = syment.getN_sclass();

    // Because && binds tighter than ||, a zero type matters only for external symbols in program
    // memory; labels and weak externals always become ST_LABEL.
    if (lType == 0 && (nClass == eStgClassCommon.C_EXT.value() && MemType(syment) == ISymbol.eSymbolMemory.PROGRAM) || nClass == eStgClassCommon.C_LABEL.value() || nClass == eStgClassCommon.C_WEAKEXT.value())
    {
      lType = SymbolType.eFundamentalType.ST_LABEL.value();
    }
    else if (SymbolType.BaseType(lType) == eSymbolTypesC18Common.T_FLOAT.value())
    {
      // For float base types the low 5 bits are replaced with m_FloatType, and the derived-type
      // bits above are kept.
      lType = (lType & 0xFFFFFFE0L) | m_FloatType.value();
    }
    return lType;
  }

  private boolean isArray(CoffSymbolEntry syment)
  {
    long type = syment.getN_type();
    // Above the 5 base bits, up to nine 3-bit derived-type groups are scanned; any group equal to
    // DT_ARY (3) makes the symbol an array, e.g. type 0x66 shifted right by 5 gives 3.
    long mask = (1 << 3) - 1; // 3 bits of type communicators

    type >>= 5; // skip base type

    for (int i = 0; i < 9; i++)
    {
      if ((type & mask) == eDerivedTypesC18v2.DT_ARY.value())
      {
        return true;
      }
      type >>= 3;
    }
    return false;
  }

  private boolean isStruct(CoffSymbolEntry syment)
  {
    // Only the base type is checked, so pointers to or arrays of struct, union or enum also count.
    long type = syment.getN_type() & 0x1F;

    if (type != eSymbolTypesC18Common.T_STRUCT.value() && type != eSymbolTypesC18Common.T_UNION.value() && type != eSymbolTypesC18Common.T_ENUM.value())
    {
      return false;
    }
    return true;
  }

  private boolean isFunc(CoffSymbolEntry syment)
  {
    // Only the first derived-type group is checked, so a function is recognised only when that is
    // the outermost derivation.
    long type = (syment.getN_type() >> 5) & ((1 << 3) - 1);

    if (type == eDerivedTypesC18v2.DT_FCN.value())
    {
      return true;
    }
    return false;
  }

  private short getSymbolSize(long type)
  {
    short size = 0;

    // Returns the byte size of the base type; short long types take 3 bytes and any base type not
    // listed gives 0.
    switch (eSymbolTypesC18Common.get((int) (type & 0x1F)))
    {
      case T_CHAR:
      case T_UCHAR:
        size = 1;
        break;
      case T_SHORT:
      case T_USHORT:
      case T_INT:
      case T_UINT:
        size = 2;
        break;
      case T_SLONG:
      case T_USLONG:
        size = 3;
        break;
      case T_LONG:
      case T_ULONG:
      case T_FLOAT:
      case T_DOUBLE:
        size = 4;
        break;
      case T_LNGDOUBLE:
        size = 8;
        break;
      default:
        break;
    }
    return size;
  }

  private Symbol addSymbol(ArrayList<Symbol> symbols, CoffSymbolEntry syment, CoffSymbolEntry syment_nxt) throws ProgramFileProcessingException
  {
    ISymbol.ArrayInfo ainfo = new ISymbol.ArrayInfo();
    ISymbol.StructInfo sinfo = new ISymbol.StructInfo();
    String symbolName = Name(syment);
    // A "function@Object" name keeps only the object part when splitting gives exactly two parts;
    // otherwise a single leading dot is removed.
    if (symbolName.contains("@")) {
      // format: function@Object -> just local Object is required
      String[] symbolNameParts = symbolName.split("@");
      if (symbolNameParts.length == 2) {
        symbolName = symbolNameParts[1];
      }
    } else if (symbolName.startsWith(".")) {
      // Remove . prefix from symbol name.
      symbolName = symbolName.substring(1);
    }

    // The value is read as unsigned 32 bits and the storage class as an unsigned byte.
    long value = ((long) syment.getN_value()) & 0xFFFFFFFFL;
    long sclass = ((long) syment.getN_sclass()) & 0xFF;
    long type = Type(syment);
    ISymbol.eSymbolMemory Memory = MemType(syment);
    boolean ptr = false;
    int fundtype = -1;

    // Array and struct details are read only when the entry has exactly one aux entry; otherwise
    // the symbol is added plain.
    if (isArray(syment) && syment.getN_numaux() == '\1')
    {
      assert (syment_nxt != null);
      aux_arr arr_nxt = new aux_arr(syment_nxt);

      ainfo.m_lSize = arr_nxt.x_size;
      ainfo.m_lDim[0] = arr_nxt.x_dimen[0];
      ainfo.m_lDim[1] = arr_nxt.x_dimen[1];
      ainfo.m_lDim[2] = arr_nxt.x_dimen[2];
      ainfo.m_lDim[3] = arr_nxt.x_dimen[3];

      if (isStruct(syment)) // if the array is of struct type point to the struct def.
      {
        sinfo.m_Index = (int) arr_nxt.x_tagndx;
        assert ((int) sinfo.m_Index > 0);
        // For an array of structs, the struct's name is taken from the symbol entry at the aux tag
        // index.
        sinfo.m_SType = Name(m_symbolEntries.get((int) sinfo.m_Index));
      }

      symbols.add(new Symbol(value, sclass, type, 0, Memory, symbolName, ainfo, sinfo));

      return symbols.get(symbols.size() - 1);
    }
    else if (isStruct(syment) && syment.getN_numaux() == '\1')
    {
      assert (syment_nxt != null);
      aux_var var_nxt = new aux_var(syment_nxt);
      sinfo.m_Index = var_nxt.x_tagndx;
      sinfo.m_SType = Name(m_symbolEntries.get((int) sinfo.m_Index));

      // The fourth Symbol argument is 2 for pointer types and 0 otherwise.
      symbols.add(new Symbol(value, sclass, type, SymbolType.IsPtr(type) ? 2 : 0, Memory, symbolName, sinfo));

      return symbols.get(symbols.size() - 1);
    }
    else
    {
      symbols.add(new Symbol(value, sclass, type, 0, Memory, symbolName));
      return symbols.get(symbols.size() - 1);
    }
  }

  /**
   * Codes for the 3-bit derived-type groups in the C18 v2 type word; get returns null for an
   * unknown code.
   */
  public static enum eDerivedTypesC18v2
  {

    DT_NON(0),
    DT_RAMPTR(1),
    DT_FCN(2),  //function
    DT_ARY(3),  //array
    DT_NEARROMPTR(4),
    DT_FARROMPTR(5);
    private final int value;
    /**
     * Reverse lookup from code to constant, filled once by the static block.
     */
    private final static HashMap<Integer, eDerivedTypesC18v2> hashmap = new HashMap<Integer, eDerivedTypesC18v2>();

    static
    {
      for (eDerivedTypesC18v2 elem : eDerivedTypesC18v2.values())
      {
        hashmap.put(elem.value, elem);
      }
    }

    eDerivedTypesC18v2(int value)
    {
      this.value = value;
    }

    public static eDerivedTypesC18v2 get(int val)
    {
      return hashmap.get(val);
    }

    public int value()
    {
      return value;
    }
  }
}
