/*
 * Holds the debug tables for one program and answers symbol and source-line queries against them.
 * The tables are scope blocks keyed by name, struct member lists keyed by index, frame-pointer
 * locations, and an address-to-source-line multimap. Most name and address lookups start in
 * BuildScopeStack. It maps a program-counter address to a source line, then walks from the
 * "global" block through the file block into nested blocks whose line range holds that line,
 * giving an innermost-first list. For locals and arguments, SymbolFromName first has UpdateStack
 * refresh the stack window through the caller's Stack. It then reads the frame pointer from target
 * memory and rebases the symbol's offset onto it. Clean empties the tables so they can be filled
 * again through the public fields.
 */
package com.microchip.mplab.mdbcore.program;

import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations;
import com.microchip.mplab.mdbcore.common.debug.CommonUtils;
import com.microchip.mplab.mdbcore.common.debug.SymbolType;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonDebugException;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonExceptionTrapLogger;
import com.microchip.mplab.mdbcore.common.debug.interfaces.DebuggerUnifiedRegisterMemory;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISourceLine;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.memory.MemoryRangeTable;
import com.microchip.mplab.mdbcore.objectfileparsing.FormatUtils;
import com.microchip.mplab.mdbcore.objectfileparsing.ResultData;
import com.microchip.mplab.mdbcore.program.exceptions.ProgramFileProcessingException;
import com.microchip.mplab.mdbcore.program.interfaces.ILineTable;
import com.microchip.mplab.mdbcore.program.interfaces.IObjectInfo;
import com.microchip.mplab.mdbcore.program.interfaces.IScopeBlock;
import com.microchip.mplab.mdbcore.program.interfaces.ISymbolTable;
import com.microchip.mplab.mdbcore.program.utils.ConvUtils;
import com.microchip.mplab.mdbcore.program.utils.MultiTreeMap;
import com.microchip.mplab.util.observers.Observer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;

import org.openide.util.NbBundle;
import org.openide.util.Utilities;

public final class DebugInfo implements ISymbolTable, ILineTable, Observer {

  /**
   * Scope blocks keyed by scope name. BuildScopeStack reads the "global" key and keys equal to a
   * source line's File(). Composite "file;name" lookups use the text before the ';'.
   */
  public TreeMap<String, ScopeBlock> m_SymbolTable = new TreeMap<String, ScopeBlock>();
  /**
   * Member symbols of each struct or enum, keyed by the StructInfo m_Index. getStructMembers,
   * getTypeInfo and the field walk in FindStruct read these lists.
   */
  public TreeMap<Long, ArrayList<Symbol>> m_StructTable = new TreeMap<Long, ArrayList<Symbol>>();
  public int m_DefFramePtrKey = -1;
  public int m_DefStackPtrKey = -1;
  /**
   * Maps a ScopeBlock's m_FramePtr key to the memory address that holds that frame pointer.
   * FramePointerAddress returns these values, and UpdateStack reads two bytes at each one.
   */
  public TreeMap<Integer, Integer> m_StackPointers = new TreeMap<Integer, Integer>();
  /**
   * One address can carry several source lines; sourceLinesFromAddress logs when it sees more than
   * one.
   */
  public MultiTreeMap<Long, ISourceLine> m_LineTable = new MultiTreeMap<Long, ISourceLine>();
  /**
   * Only hasSourceLineWithFilePath checks this flag; the other line-table queries ignore it.
   */
  protected boolean lineTableLocked = false;
  /**
   * Keys are OS-adjusted paths. Values are the bare file name after the last separator, or the
   * path itself when it has no separator.
   */
  protected HashMap<String, String> m_SourceFileMap = new HashMap<>();
  public ArrayList<Symbol> m_SpecialSymbols = new ArrayList<Symbol>();
  public HashMap<String, Symbol> m_ExtendedAttributeSymbols = new HashMap<String, Symbol>();
  public ArrayList<Symbol> m_ExtendedSectionSymbols = new ArrayList<Symbol>();
  /**
   * Built by InitRangeTable, which UpdateStack calls on every run, so it is rebuilt each time with
   * the Stack's word size.
   */
  private MemoryRangeTable m_RangeTable = null;
  private final MPLABLogger m_Logger = MPLABLogger.getLogger("com.microchip.mplab.mdbcore.program");
  /**
   * Passed into every ProgLinesFromAddr that sourceLinesFromAddress builds.
   */
  private CommonEnumerations.eProgramMemoryPartition flashPartition = CommonEnumerations.eProgramMemoryPartition.eDefaultPartition;

  private IObjectInfo.eObjectType objectType = IObjectInfo.eObjectType.UNKNOWN_TYPE;

  /**
   * Only the object type is set here; every table starts empty.
   */
  public DebugInfo(IObjectInfo.eObjectType objectType) {
    this.objectType = objectType;
  }

  // Local functions

  public boolean addSourceFileEntry(String path) {
    // Returns true only when a new path is stored; a null, empty or already-known path gives
    // false.
    boolean retVal = false;
    if (path != null && !path.isEmpty()) {
      // The adjusted form becomes the map key, so later lookups must pass the same form.
      path = ConvUtils.adjustFilePathForOSCompatibility(path);
      String file = m_SourceFileMap.get(path);
      if (file == null) {
        String name = null;
        // Splits on either slash or backslash. "src/app/main.c" gives ["src","app","main.c"], so
        // "main.c" is stored. "main.c" alone gives one element, so the whole path is stored as its
        // own name.
        String[] Split = path.split("/|\\\\");
        if (Split != null && (Split.length > 1)) {
          name = Split[Split.length - 1];
        }
        m_SourceFileMap.put(path, name != null ? name : path);
        retVal = true;
      }
    }
    return retVal;
  }

  public boolean containsSourceFileEntry(String path) {
    String file = m_SourceFileMap.get(path);
    // True only when the stored name equals the key, which happens when the path was added with no
    // separator. "src/main.c" maps to "main.c", so it gives false. The path is looked up as given,
    // without the OS adjustment.
    if (file != null && !file.isEmpty() && (0 == file.compareTo(path))) {
      return true;
    }
    return false;
  }

  /**
   * Replaces any earlier range table with an empty one.
   */
  public void InitRangeTable(int nWordSize, int nWordInc) {
    m_RangeTable = new MemoryRangeTable(nWordSize, nWordInc);
  }

  /**
   * Each add at index 0 pushes, so the list ends up innermost block first and "global" last. A PC
   * with no line entry yields only the global block, or nothing when there is none.
   */
  private void BuildScopeStack(long pmaddr, List<ScopeBlock> sstack) {

    ScopeBlock block = m_SymbolTable.get("global");
    if (block != null) {
      sstack.add(0, block);
    }

    ListIterator<ScopeBlock> i = null;
    ScopeBlock nestedBlock = null;

    ISourceLine sline = m_LineTable.get(pmaddr);

    if (null != sline) {

      // The file-level block is keyed by the exact File() string of the line at this address.
      block = m_SymbolTable.get(sline.File());

      if (null != block) {

        sstack.add(0, block);

        i = block.m_NestedBlocks.listIterator();
        while (i.hasNext() && (null != (nestedBlock = i.next()))) {
          if (sline.Line() >= nestedBlock.m_StartLine && sline.Line() <= nestedBlock.m_EndLine) {
            sstack.add(0, nestedBlock);
            // Swapping the iterator descends one level; siblings after the matched block are not
            // examined.
            i = sstack.get(0).m_NestedBlocks.listIterator();
          }
        }
      }
    }
  }

  /**
   * Depth-first: a block's own symbols come before those of its nested blocks, at every level.
   */
  private void enumerateSymbols(ScopeBlock scope, ArrayList<ISymbol> symbols) {
    assert (symbols != null);

    if (scope != null) {
      symbols.addAll(scope.m_Symbols);
      for (ScopeBlock s : scope.m_NestedBlocks) {
        enumerateSymbols(s, symbols);
      }
    }
  }

  // Clears all tables
  public void Clean() {
    // The range table, lock flag, flash partition and the two -1 pointer keys are left as they
    // are.
    m_SymbolTable.clear();
    m_StructTable.clear();
    m_StackPointers.clear();
    m_LineTable.clear();
    m_SourceFileMap.clear();
    m_SpecialSymbols.clear();
    m_ExtendedAttributeSymbols.clear();
    m_ExtendedSectionSymbols.clear();
  }

  /**
   * Returns the value just stored.
   */
  public boolean setLineTableLocked(boolean locked) {
    lineTableLocked = locked;

    return lineTableLocked;
  }

  public boolean isLineTableAccessLocked() {
    return lineTableLocked;
  }

  // Symbol_Collection
  //
  // Checks whether a symbol with the given name exists in the specified scope
  //
  @Override
  public boolean symbolExists(String Name, long lPC, DebuggerUnifiedRegisterMemory Stack) {
    // The Stack argument is not used. This checks only that the name resolves in the scope chain
    // at lPC, without the frame or location-list steps that SymbolFromName adds.
    return null != findSymbol(Name, lPC);
  }

  // Finds a symbol with the given name in the specified scope
  @Override
  public ISymbol SymbolFromName(final String Name, long lPC, DebuggerUnifiedRegisterMemory Stack) throws MDBCommonDebugException {

    Symbol symbol = null;

    // Checked first, so even the "__FP" and composite-name branches reject a null Stack.
    if (null == Stack) {
      throw new MDBCommonDebugException("Stack parameter cannot be null!", MDBCommonDebugException.eCommonDbgException.E_FAILED);
    }

    // any symbol beginning with "__FP" is assumed to be a request for the frame pointer
    if (Name.length() >= 4 && Name.substring(0, 4).compareTo("__FP") == 0) {
      ResultData result = FramePointerAddress(lPC);
      // If no enclosing scope has a frame pointer, the register symbol gets address 0.
      long lFrame = result.getResultStatus() && result.getLongCnt() == 1 ? result.getLongResult(0) : 0;
      // The address is where the frame pointer is stored, not the value read from it.
      symbol = new Symbol(lFrame, SymbolType.eSymbolClasses.SC_REG.value(), SymbolType.eFundamentalType.ST_VOID.value(), 0, ISymbol.eSymbolMemory.PROGRAM, "__FP");
      return symbol;
    }

    if (Name.contains(";")) {
      StringBuilder sb = new StringBuilder(Name);
      sb.setLength(0);
      sb.append(Name);

      // file keeps its trailing ';' because fileScopeFileName() is compared against it below.
      // symbolName is the text after the last ';'. Example: "main.c;count" gives file "main.c;"
      // and symbolName "count".
      String file = sb.substring(0, sb.lastIndexOf(";") + ";".length());
      String symbolName = sb.substring(sb.lastIndexOf(";") + ";".length());

      // Searches the file scope first, then global. Only SC_STAT symbols match, and only a block's
      // own symbols, not those of its nested blocks.
      Collection<ScopeBlock> scopes = new ArrayList<ScopeBlock>();
      // The file part of the composite name, without its ';', is the scope key here.
      ScopeBlock scope = m_SymbolTable.get(file.substring(0, file.length() - ";".length()));
      if (scope != null) {
        scopes.add(scope);
      }
      scope = m_SymbolTable.get("global");
      if (scope != null) {
        scopes.add(scope);
      }

      for (ScopeBlock sblock : scopes) {
        for (Symbol sym : sblock.m_Symbols) {
          if (sym.Class() == SymbolType.eSymbolClasses.SC_STAT.value() && (sym.fileScopeFileName().compareTo(file) == 0) && (sym.Name().compareTo(symbolName) == 0)) {
            return sym;
          }
        }
      }
    } else {
      if ((symbol = findSymbol(Name, lPC)) != null) {
        // Auto, argument and auto-argument symbols hold offsets from the frame pointer, not
        // absolute addresses.
        if ((symbol.m_lClass == SymbolType.eSymbolClasses.SC_AUTO.value()) || (symbol.m_lClass == SymbolType.eSymbolClasses.SC_ARG.value()) || (symbol.m_lClass == SymbolType.eSymbolClasses.SC_AUTOARG.value())) {
          // Refreshes the stack region from the target so the frame pointer read below is current.
          UpdateStack(Stack);
          ResultData result = FramePointerAddress(lPC);

          if (result.getResultStatus()) {
            if (null == Stack) {
              throw new MDBCommonDebugException("MemoryModel parameter is null!", MDBCommonDebugException.eCommonDbgException.E_FAILED);
            }
            long frame = result.getLongResult(0);
            byte[] data = new byte[2];
            // Reads two bytes at the frame-pointer location as little-endian. If fewer than two
            // come back, control falls through to the out-of-scope exception.
            if (2 == Stack.readMemory(frame, 2, data, DebuggerUnifiedRegisterMemory.eAddressMapping.VIRTUAL)) {
              long addr = ConvUtils.BytesToNumber(data, 2, FormatUtils.eByteOrder.LSB);
              // Example: frame value 0x0800 plus offset 0x0006 gives 0x0806. The mask keeps the
              // sum within 32 bits.
              Long stackaddr = ((addr + symbol.Address()) & 0xFFFFFFFFL);
              // Returns a copy carrying the new address; the table's own symbol is unchanged.
              symbol = new Symbol(stackaddr, symbol);
              return symbol;
            }
          }
        } else if (!symbol.usesLocationList()) {
          return symbol;
        } else {
          // The first entry whose Begin..End range (inclusive) holds lPC supplies the address.
          // With no match, control falls to the exception.
          for (ISymbol.Location loc : symbol.getLocationList()) {
            if (loc.Begin() <= lPC && lPC <= loc.End()) {
              symbol = new Symbol(loc.Address(), symbol);
              return symbol;
            }
          }
        }
      }
    }
    // Also reached when a composite name matched nothing.
    throw new MDBCommonDebugException(String.format("Symbol not found in scope %d", lPC), MDBCommonDebugException.eCommonDbgException.E_OUTOFSCOPE);
  }

  // Finds a symbol located at the given memory address
  //
  @Override
  public ISymbol SymbolFromAddress(long lAddress, ISymbol.eSymbolMemory memType) throws MDBCommonDebugException {

    ISymbol sym = null;

    // Blocks are visited in key order and the first match wins. findSymbol looks at a block's own
    // symbols and then one level of nested blocks.
    for (ScopeBlock block : m_SymbolTable.values()) {
      if ((sym = findSymbol(lAddress, memType, block)) != null) {
        return sym;
      }
    }

    throw new MDBCommonDebugException("No Symbol Found", MDBCommonDebugException.eCommonDbgException.E_NOT_FOUND);
  }

  // Gets a list of symbols for the given scope. If lScope is zero, then all
  // symbols are returned
  //
  @Override
  public Collection<ISymbol> getSymbols(long lScope, long lPC) {
    ArrayList<ISymbol> symbols = new ArrayList<ISymbol>();
    Collection<ISymbol> SymbolCol = new LinkedList<>();

    if (lScope != 0L) {

      ArrayList<ScopeBlock> sstack = new ArrayList<ScopeBlock>();

      BuildScopeStack(lPC, sstack);

      // The stack size sets the class of the block at the front: 1 is global, 2 is file, more is a
      // local block. Example: [inner, function, file, global] with LOCAL set adds the inner and
      // function symbols. This assumes a global block exists; without one, the file block counts
      // as global.
      while (!sstack.isEmpty()) {
        if ((((sstack.size() > 2) && ((lScope & ISymbol.eSymbolScope.SYMBOLS_LOCAL.value()) != 0))
                 || ((sstack.size() == 2) && ((lScope & ISymbol.eSymbolScope.SYMBOLS_FILE.value()) != 0))
                 || ((sstack.size() == 1) && ((lScope & ISymbol.eSymbolScope.SYMBOLS_GLOBAL.value()) != 0)))) {
          symbols.addAll(sstack.get(0).m_Symbols);
        }
        sstack.remove(0);
      }

      // Moves symbols one at a time into temp and removes every later element that equals the one
      // just moved, using Symbol equality. First-seen order is kept, so inner-scope entries come
      // first.
      if ((lScope & ISymbol.eSymbolScope.SYMBOLS_LOCAL.value()) != 0) {
        Collection<ISymbol> DupsCol = new ArrayList<ISymbol>();
        LinkedList<ISymbol> temp = new LinkedList<ISymbol>();

        while (!symbols.isEmpty()) {
          temp.add(symbols.remove(0));
          DupsCol.add(temp.getLast());
          symbols.removeAll(DupsCol);
          DupsCol.clear();
        }

        symbols.addAll(temp);
      }

      // Special symbols are appended after the duplicate pass, so they are not deduplicated.
      if ((lScope & ISymbol.eSymbolScope.SYMBOLS_SPECIAL.value()) != 0) {
        symbols.addAll(m_SpecialSymbols);
      }
    } else {
      // With lScope zero, lPC is ignored and every block's symbols are collected, nested ones
      // included. Special symbols are not added.
      Iterator<Map.Entry<String, ScopeBlock>> i = m_SymbolTable.entrySet().iterator();

      while (i.hasNext()) {
        enumerateSymbols(i.next().getValue(), symbols);
      }
    }
    SymbolCol.addAll(symbols);
    return SymbolCol;
  }

  // Gets the StructInfo object for the specified structure name
  //
  @Override
  public ISymbol.StructInfo getStructInfoByName(String typeName) {

    // Collects every symbol in key order, depth-first. The first whose struct type name, or
    // typedef name, equals typeName is returned as a copy; otherwise the result is null.
    ArrayList<ISymbol> symbols = new ArrayList<ISymbol>();

    Iterator<Map.Entry<String, ScopeBlock>> i = m_SymbolTable.entrySet().iterator();
    while (i.hasNext()) {
      enumerateSymbols(i.next().getValue(), symbols);
    }
    if (symbols != null) {
      for (ISymbol s : symbols) {
        ISymbol.StructInfo stinfo = s.getStructInfo();

        if (stinfo != null
                && !stinfo.m_SType.isEmpty()
                && (stinfo.m_SType.equals(typeName)
                        || (s.isTypedef() && s.typeDefName().equals(typeName)))) {
          return new ISymbol.StructInfo(stinfo);
        }
      }
    }
    return null;
  }

  // Collection of ISymbols for a given StructInfo
  //
  @Override
  public Collection<ISymbol> getStructMembers(ISymbol.StructInfo sInfo) throws MDBCommonDebugException {

    Collection<ISymbol> symbols = new LinkedList<>();
    if (sInfo != null) {
      // Before copying, each member's memory space in the shared table entry is overwritten with
      // the parent's. The returned copies therefore report where the parent lives.
      for (Symbol sym : m_StructTable.get(sInfo.m_Index)) {
        if (sym.m_Memory != sInfo.m_parentMemory) {
          sym.m_Memory = sInfo.m_parentMemory;
        }
        symbols.add(new Symbol(sym));
      }

      // An empty member list is reported as an invalid structure, just as a null sInfo is.
      if (symbols.isEmpty()) {
        throw new MDBCommonDebugException(NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_INVALID_STRUCTURE"), MDBCommonDebugException.eCommonDbgException.E_INVALID_STRUCTURE);
      }
    } else {
      throw new MDBCommonDebugException(NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_INVALID_STRUCTURE"), MDBCommonDebugException.eCommonDbgException.E_OUTOFSCOPE);
    }
    return symbols;
  }

  // Collection of ISymbols for a given symbol name
  //
  @Override
  public Collection<ISymbol> getTypeInfo(String Name, long lPMAddress) throws MDBCommonDebugException {
    Collection<ISymbol> symbols = new LinkedList<ISymbol>();
    // FindStruct resolves dotted or arrow paths down to the last named member before its members
    // are listed.
    Symbol symbol = FindStruct(Name, lPMAddress);

    try {
      if ((symbol != null) && (symbol.m_sInfo != null)) {
        // Copies members as getStructMembers does, but takes the memory space from the resolved
        // symbol.
        for (Symbol sym : m_StructTable.get(symbol.m_sInfo.m_Index)) {

          if (sym.m_Memory != symbol.m_Memory) {
            sym.m_Memory = symbol.m_Memory;
          }
          // For an enum, the resolved symbol's stored size grows to its largest enumerator
          // (SC_MOE). Example: an enum of size 1 with a member of size 2 becomes size 2.
          if ((symbol.Type() == SymbolType.eFundamentalType.ST_ENUM.value())
                  && (sym.Class() == SymbolType.eSymbolClasses.SC_MOE.value())
                  && (symbol.m_lSize < sym.m_lSize)) {
            symbol.m_lSize = sym.m_lSize;
          }
          symbols.add(new Symbol(sym));
        }

        if (symbols.isEmpty()) {
          throw new MDBCommonDebugException(NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_INVALID_STRUCTURE"), MDBCommonDebugException.eCommonDbgException.E_INVALID_STRUCTURE);
        }
      } else {
        throw new MDBCommonDebugException(NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_INVALID_STRUCTURE"), MDBCommonDebugException.eCommonDbgException.E_OUTOFSCOPE);
      }
    } catch (NullPointerException ex) {
      String name = "unknown";
      if (symbol != null) {
        if (symbol.Name() != null) {
          name = symbol.Name();
        }
      }
      m_Logger.logp(Level.FINE, this.getClass().getName(), "getTypeInfo(String Name, long lPMAddress)", String.format("NullPointerException occured while processing symbol %s", name));
    }
    return symbols;
  }

  // Returns ArrayInfo for the given symbol name
  //
  @Override
  public ISymbol.ArrayInfo ArrayInfo(String Name, long lPC) {
    // Returns the table symbol's own ArrayInfo, not a copy, and only when its type is an array.
    Symbol Sym = FindStruct(Name, lPC);
    if (Sym != null && SymbolType.IsAry((int) Sym.m_lType)) {
      return Sym.m_aryInfo;
    }
    return null;
  }

  // Source_Collection
  //
  // Gets a collection of all source files and line numbers
  //
  @Override
  public Collection<ISourceLine> getSourceLines() {
    // Builds a new list on each call, in the line table's sorted order, so callers may change it.
    List<ISourceLine> csl = new LinkedList<ISourceLine>();

    if (m_LineTable != null && !m_LineTable.isEmpty()) {
      csl.addAll(m_LineTable.getSortedValues());
    }
    return csl;
  }

  // Same as getSourceLines(); the flag is ignored
  //
  @Override
  public Collection<ISourceLine> getSourceLines(boolean omitArtificialLines) {
    return getSourceLines();
  }

  // Same as getSourceLines(); both flags are ignored
  @Override
  public Collection<ISourceLine> getSourceLines(boolean omitArtificialLines, boolean omitMultipleViews) {
    return getSourceLines();
  }

  // Finds all debug source lines for a given address
  //
  @Override
  public ProgLinesFromAddr sourceLinesFromAddress(long lAddress, DebuggerUnifiedRegisterMemory Stack) throws MDBCommonDebugException {

    boolean bFirstAddr = false;

    Collection<ISourceLine> lines = m_LineTable.getValues(lAddress);

    if ((null != lines) && (lines.size() > 1) && (null != m_Logger)) {
      m_Logger.logp(Level.FINE, this.getClass().getName(), "sourceLinesFromAddress()", String.format("Unexpected condition. Multiple source lines detected for Address 0x%08X\n", lAddress));
    }

    // Steps back one entry to fetch the line before this position, then forward again, so the
    // next() below returns the entry at this position.
    ListIterator<ISourceLine> lit = m_LineTable.getListIterator(lAddress);

    // A null iterator gives E_NOT_FOUND. An iterator with nothing after it leaves bFirstAddr
    // false.
    if (null == lit) {
      throw new MDBCommonDebugException(NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_INVALID_LINE_ADDR"), MDBCommonDebugException.eCommonDbgException.E_NOT_FOUND);
    } else if ((null != lit) && lit.hasNext()) {
      ISourceLine prevLine = lit.hasPrevious() ? lit.previous() : null;
      
      if (null != prevLine) {
        lit.next();
      }
      
      ISourceLine line = lit.next();

      // Is this either the first debug source line or the debug source line
      // from the first instruction of an enclosing statement? If so, then this
      // is the "first instruction" address that can be used to display the
      // lowest native code statement.
      //
      bFirstAddr = ((null == prevLine)
              || (line.Function().compareTo(prevLine.Function()) != 0)
              || (line.Line() != prevLine.Line()));
    }
    return new ProgLinesFromAddr(lines, bFirstAddr, this.flashPartition);
  }

  @Override
  public ProgLinesFromAddr sourceLinesFromAddress(long lAddress, DebuggerUnifiedRegisterMemory Stack, boolean omitArtificialEntries) throws MDBCommonDebugException {
    ProgLinesFromAddr lines = sourceLinesFromAddress(lAddress, Stack);
    // Re-wraps the result with the omit flag applied by ProgLinesFromAddr.
    return new ProgLinesFromAddr(lines, omitArtificialEntries);
  }

  // Finds debug source lines by bare file name (no path); fails if the name
  // matches files in more than one directory
  private Collection<ISourceLine> SourceLinesFromAbsoluteFileNameLine(String fileName, long lLineNumber) throws MDBCommonDebugException {

    // Each table path is split into directory and file name. Entries whose name matches are kept
    // as copies.
    Iterator<ISourceLine> lit = getSourceLines().iterator();
    LinkedList<ISourceLine> lines = new LinkedList<>();
    HashMap<String, String> dupPaths = new HashMap<>();
    assert (!CommonUtils.fileHasPath(fileName));
    String Path = "";
    String File = "";

    while (lit.hasNext()) {
      ISourceLine sl = lit.next();
      String tblFile = sl.File();

      // Example: "C:/proj/main.c" gives Path "C:/proj" and File "main.c". "C:main.c" gives File
      // "main.c" with the whole string as Path. "main.c" is both Path and File.
      int drvpos = tblFile.indexOf(':');
      int filepos = tblFile.lastIndexOf("/");

      if (drvpos != -1 && filepos != -1) {
        Path = tblFile.substring(0, filepos);
        File = tblFile.substring(filepos + 1);
      } else if (drvpos != -1) {
        Path = tblFile;
        File = tblFile.substring(drvpos + 1);
      } else if (filepos != -1) {
        Path = tblFile.substring(0, filepos);
        File = tblFile.substring(filepos + 1);
      } else {
        Path = tblFile;
        File = tblFile;
      }

      // A negative line number matches every line of the named file.
      if ((lLineNumber < 0 && File.compareTo(fileName) == 0)
              || (sl.Line() == lLineNumber && File.compareTo(fileName) == 0)) {
        // Keyed by directory, so the map size counts how many distinct folders hold a file of this
        // name.
        dupPaths.put(Path, fileName);
        lines.add(new SourceLine(sl));
      }
    }
    // Ambiguity is checked before emptiness. A name found in two folders fails even when one
    // folder alone would match.
    if (dupPaths.size() > 1) {
      throw new MDBCommonDebugException(NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_NON_UNIQUE_FILE_PATH"), MDBCommonDebugException.eCommonDbgException.E_MULTIPLE_PATHS_FOR_FILE_LINE);
    }

    if (lines.isEmpty()) {
      throw new MDBCommonDebugException(NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_INVALID_LINE_FILE"), MDBCommonDebugException.eCommonDbgException.E_NOT_FOUND);
    }

    return lines;
  }

  // Finds all debug source lines for a given file and line number
  // If lLineNumber=-1, all lines for that file are returned
  //
  @Override
  public Collection<ISourceLine> sourceLinesFromFileLine(String File, long lLineNumber) throws MDBCommonDebugException {

    if (!CommonUtils.fileHasPath(File)) {
      return SourceLinesFromAbsoluteFileNameLine(File, lLineNumber);
    }

    // Backslashes become forward slashes. The comparison itself is left to SourceLine.isLineEqual,
    // with the host OS flag.
    String tempFile = File.replace("\\", "/");
    boolean isWindows = Utilities.isWindows();
    LinkedList<ISourceLine> lines = searchLineTableEntries(lLineNumber, tempFile, isWindows);
    
    if (lines.isEmpty()) {
      throw new MDBCommonDebugException(NbBundle.getMessage(ProgramFileProcessingException.class, "ERR_INVALID_LINE_FILE"), MDBCommonDebugException.eCommonDbgException.E_NOT_FOUND);
    }

    return lines;
  }
  
  private LinkedList<ISourceLine> searchLineTableEntries(long lLineNumber, String fileName, boolean isWindows) {
    LinkedList<ISourceLine> lines = new LinkedList<>();
    try {
      Iterator<ISourceLine> lit = this.getSourceLines().iterator();
      while (lit.hasNext()) {
        ISourceLine sl = lit.next();
        
        // Each entry is cast to SourceLine, so the table is expected to hold only that class. Any
        // other class would throw ClassCastException, which is not caught here.
        if (((lLineNumber < 0) && ((SourceLine)sl).isLineEqual(fileName, isWindows))
              || ((sl.Line() == lLineNumber) && ((SourceLine)sl).isLineEqual(fileName, isWindows))) {
          lines.add(new SourceLine(sl));
        }
      }
    } catch (NullPointerException ex) {
      MDBCommonExceptionTrapLogger.LogException(ex, Level.SEVERE);
    }
    
    return lines;
  }

  // Finds all debug source lines for a given file
  //
  @Override
  public Collection<ISourceLine> sourceLinesFromFile(String File) throws MDBCommonDebugException {
    // A line number of -1 selects every line of the file.
    return sourceLinesFromFileLine(File, -1);
  }

  // Has debug source entries for the given file?
  //
  @Override
  public boolean hasSourceLineWithFilePath(String file) {
    // While locked, this reports false for every file.
    if (lineTableLocked) {
      return false;
    }

    if (file == null || file.isEmpty() || lineTableLocked) {
      return false;
    }

    // Needs an exact key match, so the argument must be in the adjusted form that
    // addSourceFileEntry stored.
    return ((m_SourceFileMap != null) && !m_SourceFileMap.isEmpty()) ? m_SourceFileMap.containsKey(file) : false;
  }

  // Returns a map containing file paths as keys and filenames as values.
  @Override
  public HashMap<String, String> getSourceFileMap() {
    // Returns the live map, so changes made by the caller alter this object's table.
    return m_SourceFileMap;
  }

  private ResultData FramePointerAddress(long pmAddr) {
    //Finds the stack frame address for the given address ...
    //
    ResultData result = new ResultData();
    // The result reports failure unless an enclosing block with a frame pointer is found.
    result.setGlobalResult(false);

    ArrayList<ScopeBlock> scopeStack = new ArrayList<ScopeBlock>();
    BuildScopeStack(pmAddr, scopeStack);

    // The scope stack runs innermost first, so the nearest block with a non-negative m_FramePtr
    // wins. Its key is then looked up in m_StackPointers.
    for (ScopeBlock block : scopeStack) {
      if (block.m_FramePtr >= 0) {
        result.addLongResult(m_StackPointers.get(block.m_FramePtr));
        result.setGlobalResult(true);
        return result;
      }
    }

    return result;
  }

  private Symbol findSymbol(long addr, ISymbol.eSymbolMemory memType, ScopeBlock scope) {

    // Searches the scope's own symbols, then each nested block through findNestedSymbol, which
    // checks only that block's own symbols. Blocks two or more levels down are not reached.
    // UNKNOWN memory matches any memory space and logs a warning.
    ListIterator<Symbol> itsym = scope.m_Symbols != null ? scope.m_Symbols.listIterator() : null;
    ListIterator<ScopeBlock> itnstsyms = scope.m_NestedBlocks != null ? scope.m_NestedBlocks.listIterator() : null;
    Symbol sym = null;
    Symbol symbase = null;

    while ((null != itsym) && itsym.hasNext()) {
      symbase = itsym.next();
      if (symbase.Address() == addr && (memType == ISymbol.eSymbolMemory.UNKNOWN || symbase.Memory() == memType)) {
        if (memType == ISymbol.eSymbolMemory.UNKNOWN) {
          if (null != m_Logger) {
            m_Logger.logp(Level.FINE, this.getClass().getName(), "FindSymbol", "Warning! found symbol with memory type == UNKNOWN\n");
          }
        }
        return symbase;
      }
    }

    while ((null != itnstsyms) && itnstsyms.hasNext()) {
      if (null != (sym = findNestedSymbol(addr, memType, itnstsyms.next()))) {
        return sym;
      }
    }
    return null;
  }

  private Symbol findNestedSymbol(long addr, ISymbol.eSymbolMemory memType, ScopeBlock nestedScope) {

    ListIterator<Symbol> itNestedSym = nestedScope.m_Symbols != null ? nestedScope.m_Symbols.listIterator() : null;
    Symbol symbase = null;

    while ((null != itNestedSym) && itNestedSym.hasNext()) {
      symbase = itNestedSym.next();
      if (symbase.Address() == addr && (memType == ISymbol.eSymbolMemory.UNKNOWN || symbase.Memory() == memType)) {
        if (memType == ISymbol.eSymbolMemory.UNKNOWN) {
          if (null != m_Logger) {
            m_Logger.logp(Level.FINE, this.getClass().getName(), "FindSymbol", "Warning! found symbol with memory type == UNKNOWN\n");
          }
        }
        return symbase;
      }
    }
    return null;
  }

  /**
   * Searches from the innermost scope outward and returns the first match. A symbol named with a
   * leading underscore also matches: "count" finds "_count".
   */
  private Symbol findSymbol(String name, long pmAddr) {

    ArrayList<ScopeBlock> ScopeStack = new ArrayList<ScopeBlock>();
    BuildScopeStack(pmAddr, ScopeStack);

    while (!ScopeStack.isEmpty()) {
      for (ListIterator<Symbol> i = ScopeStack.get(0).m_Symbols.listIterator(); i.hasNext();) {

        Symbol sym = null;

        if ((sym = i.next()) != null && sym.Name().compareTo(name) == 0 || sym.Name().compareTo("_" + name) == 0) {

          // a file-static symbol only matches when the PC lies in its file
          if (sym.Class() == SymbolType.eSymbolClasses.SC_STAT.value()) {
            try {
              // With no line entry at pmAddr, a file-static symbol is accepted without the file
              // check.
              ISourceLine sline = m_LineTable.get(pmAddr);
              if (sline != null && !sym.m_fileScopeFileName.isEmpty()) {
                String file = "";
                try {
                  // The file part is the text before the last ';' of m_fileScopeFileName. A
                  // mismatch skips to the next symbol. With no ';' the substring throws, which is
                  // caught, and the symbol is accepted.
                  file = sym.m_fileScopeFileName.substring(0, sym.m_fileScopeFileName.lastIndexOf(";"));
                  if (sline.File().compareTo(file) != 0) {
                    continue;
                  }
                } catch (StringIndexOutOfBoundsException ex) {
                }
              }
            } catch (NullPointerException e) {
            }
          }
          return sym;
        }
      }
      ScopeStack.remove(0);
    }
    return null;
  }

  @Override
  public ISymbol FindFirstOccurenceOfSymbol(String name) {
    // Collects all block symbols, then the special symbols. The first exact name match is returned
    // as a copy, with no scope check and no underscore variant; the result is null when nothing
    // matches.
    ArrayList<ISymbol> allSymbols = new ArrayList<ISymbol>();
    ISymbol symbol = null;

    for (ScopeBlock sb : m_SymbolTable.values()) {
      enumerateSymbols(sb, allSymbols);
    }

    if ((m_SpecialSymbols != null) && !m_SpecialSymbols.isEmpty()) {
      allSymbols.addAll(m_SpecialSymbols);
    }

    for (ISymbol s : allSymbols) {
      if (s != null && (s.Name().compareTo(name) == 0) && ((symbol = new Symbol((Symbol) s)) != null)) {
        break;
      }
    }
    return symbol;
  }

  private Symbol FindStruct(String Name, long addr) {
    int start = 0, end = 0;
    Symbol symbol = null;
    ScopeBlock scope = null;
    String[] sfields = null;

    // A name with ';' is "file;path"; otherwise it is a bare path. The path is split on ".", "->"
    // and an index followed by either. "arr[2].x" gives ["arr","x"], and "p->next.val" gives
    // ["p","next","val"].
    if (Name.contains(";")) {
      StringBuilder file = new StringBuilder(Name);
      file.setLength(0);
      file.append(Name);

      end = file.lastIndexOf(";");

      if (end != -1) {
        file.delete(end, file.length());

        // The composite form looks only in that file's block, with no global fallback, and accepts
        // only SC_STAT symbols.
        scope = m_SymbolTable.get(file.toString());
        if (scope != null) {
          start = end + 1;

          sfields = Name.substring(start).split("\\[[0-9,a-z,A-Z].*?\\]\\.|\\[[0-9,a-z,A-Z].*?\\]\\->|\\.|->");

          String sname;
          if ((sfields != null) && (sfields.length > 0)) {
            sname = sfields[0];
            // Cleared so the member walk below skips the base name.
            sfields[0] = null;
          } else {
            sname = Name.substring(0, Name.length());
          }

          for (ISymbol sym : scope.m_Symbols) {
            if ((sym.Name().compareTo(sname) == 0) && (sym.Class() == SymbolType.eSymbolClasses.SC_STAT.value())) {
              symbol = (Symbol) sym;
              break;
            }
          }
        }
      }
    } else {
      sfields = Name.split("\\[[0-9,a-z,A-Z].*?\\]\\.|\\[[0-9,a-z,A-Z].*?\\]\\->|\\.|->");
      String sname;
      if ((sfields != null) && (sfields.length > 0)) {
        sname = sfields[0];
        sfields[0] = null;
      } else {
        sname = Name.substring(0, Name.length());
      }
      symbol = findSymbol(sname, addr);
    }

    if ((symbol != null) && (symbol.m_sInfo != null) && (sfields.length > 1)) {
      for (String subfield : sfields) {
        if ((subfield == null) || (subfield.isEmpty())) {
          continue;
        }

        // Each field is looked up among the members of the current symbol's struct, so the walk
        // descends one level per field. A field with no match leaves the symbol unchanged and the
        // walk goes on.
        Collection<Symbol> syms = m_StructTable.get(symbol.m_sInfo.m_Index);
        if (syms != null) {
          for (Symbol sym : syms) {
            if (subfield.compareTo(sym.Name()) == 0) {
              symbol = sym;
              break;
            }
          }
        }
      }
    }
    // Returns the table's own instance rather than a copy; getTypeInfo changes its size in place.
    return symbol;
  }

  /**
   * Refreshes target memory twice. First it reads each frame-pointer location, two words each.
   * Then it reads the span between the smallest and largest frame-pointer values found.
   */
  private void UpdateStack(DebuggerUnifiedRegisterMemory Stack) {
    assert (Stack != null);

    long sp = 0;
    // Starts at the largest 32-bit value so that any two-byte value read is lower.
    long base = 4294967295L;
    long top = 0;

    int wordSize = Stack.wordSize();
    int addrInc = Stack.wordIncrement();

    InitRangeTable(wordSize, addrInc);

    assert (m_RangeTable != null);

    Collection<Integer> fptrs = m_StackPointers.values();
    for (Integer fp : fptrs) {
      m_RangeTable.Add(fp, 2 * wordSize);
    }

    Stack.refreshFromTarget(m_RangeTable.GetMemoryRanges(), DebuggerUnifiedRegisterMemory.eAddressMapping.VIRTUAL);

    byte[] data = new byte[2];

    for (Integer fp : fptrs) {
      Stack.readMemory(fp, 2, data, DebuggerUnifiedRegisterMemory.eAddressMapping.VIRTUAL);
      // Example: bytes 0x00, 0x08 read little-endian give 0x0800.
      sp = ConvUtils.BytesToNumber(data, data.length, FormatUtils.eByteOrder.LSB);
      if (sp < base) {
        base = sp;
      }

      if (sp > top) {
        top = sp;
      }
    }

    m_RangeTable.Clear();

    // Example: frame values 0x0800 and 0x0840 give a range at 0x0800 of length 0x40. Equal values
    // give a single address increment.
    if (top == base) {
      m_RangeTable.Add(base, addrInc);
    } else {
      m_RangeTable.Add(base, top - base);
    }

    Stack.refreshFromTarget(m_RangeTable.GetMemoryRanges(), DebuggerUnifiedRegisterMemory.eAddressMapping.VIRTUAL);
  }

  // Builds the scope stack for the given PC
  //
  @Override
  public Collection<? extends IScopeBlock> getScopeStack(long lPC, DebuggerUnifiedRegisterMemory m_Stack) throws MDBCommonDebugException {

    // m_Stack is not used; only the scope stack for lPC is built.
    ArrayList<ScopeBlock> sb = new ArrayList<ScopeBlock>();
    BuildScopeStack(lPC, sb);

    return sb;
  }

  // Observer callback for memory events
  public void Update(Object what) {

    // Casts without a type check, so any other event class throws ClassCastException. A
    // MemoryEvent changes no table state.
    MemoryEvent e = (MemoryEvent) what;

    if (e.HasAddresses()) {
      Iterator<MemoryRange> i = e.AffectedAddresses().iterator();
      MemoryRange range = i.next();
    }

  }

  @Override
  public IObjectInfo.eObjectType getObjectType() {
    return this.objectType;
  }

  @Override
  public IObjectInfo.eObjectArchType getObjectArchitecture() {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public String getLocalizedAnonymousFieldNamePrefix() {
    ResourceBundle bundle = NbBundle.getBundle(SymbolType.class);
    // Falls back to "ANONYMOUS_" only when getBundle returns null.
    return (bundle != null) ? bundle.getString("MSG_ANONYMOUS_FIELD") : "ANONYMOUS_";
  }

  @Override
  public ISymbol getSymbolForMainFunction() {
    return null;
  }
  
  @Override
  public long addressFromFileLine(String fileName, long lineNumber, boolean cacheCheckOnly) throws MDBCommonDebugException {
    // Returns -1 when no line matches; lookup errors are logged, not thrown. Otherwise it returns
    // the address of the first match in the line table's sorted order.
    long address = -1;
    
    try {
      Collection<ISourceLine> lines = sourceLinesFromFileLine(fileName, lineNumber);
      if (lines != null && !lines.isEmpty()) {
        address = ((ISourceLine)lines.toArray()[0]).Address();
      }
    } catch (MDBCommonDebugException ex) {
      MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
    }
    
    return address;
  }

  @Override
  public Collection<Long> addressesFromFileLine(String fileName, long lineNumber, boolean cachCheckOnly) throws MDBCommonDebugException {
    // The TreeSet sorts the addresses and drops duplicates. On failure it holds the single value
    // -1.
    Set<Long> bpAddrs = new TreeSet<>();
    
    try {
      Collection<ISourceLine> lines = sourceLinesFromFileLine(fileName, lineNumber);
      if (lines != null && !lines.isEmpty()) {
        lines.stream().forEach(line -> {
          bpAddrs.add(line.Address());
        });
        return bpAddrs;
      }
    } catch (MDBCommonDebugException ex) {
      MDBCommonExceptionTrapLogger.LogException(ex, Level.ALL);
    }
    
    bpAddrs.add(-1L);
    
    return bpAddrs;
  }

  public void setFlashPartition(CommonEnumerations.eProgramMemoryPartition partition) {
    // Affects only ProgLinesFromAddr objects built after this call.
    this.flashPartition = partition;
  }

  public CommonEnumerations.eProgramMemoryPartition getFlashPartition() {
    return flashPartition;
  }

  @Override
  public void updateCurrentDebugSessionProgramCounter(long pc) {
    throw new UnsupportedOperationException("Not supported.");
  }

} // class DebugInfo
