/*
 * Resolves C-style debugger expressions (plain names, member paths, subscripts, element ranges,
 * dereferences and simple pointer casts) into trees of SymbolInfoDefault nodes for a debug
 * session, reads their bytes from target memory and formats them as text. Engage must run first:
 * Initialize takes the translator, device and memory models from the assembly's lookup, and
 * resolution, reading and writing all depend on those fields. resolve looks up the root name
 * through the translator, builds children with the build helpers, and narrows the result to the
 * part the expression names. readValueInformation later walks the tree and fills each node through
 * getIntegralValue, readMemoryBlock and formatIntegralValue. Resolution failures are stored per
 * expression in m_SymbolErrorMap, which getLoggedErrorMsg and getLoggedErrorStatus read back,
 * while writeValue parses user text into bytes and commits them to the target.
 */
package com.microchip.mplab.mdbcore.symbolview;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.PartyException;
import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations.eNumericFormat;
import com.microchip.mplab.mdbcore.common.debug.ConvUtils;
import com.microchip.mplab.mdbcore.common.debug.SymbolType;
import com.microchip.mplab.mdbcore.common.debug.SymbolType.eFundamentalType;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol.eSymbolMemory;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol.eSymbolScope;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.VirtualMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.EmulationMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.NMMR;
import com.microchip.mplab.mdbcore.memory.memorytypes.PeripheralMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.symbolview.SVRConvUtils.eByteOrder;
import com.microchip.mplab.mdbcore.symbolview.exceptions.SymbolViewException;
import com.microchip.mplab.mdbcore.symbolview.interfaces.CommonObjects.eErrorLogTypes;
import com.microchip.mplab.mdbcore.symbolview.interfaces.Symbol;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolInfo;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolViewProvider;
import com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

import static com.microchip.mplab.mdbcore.common.debug.CommonEnumerations.eNumericFormat.eFmtAscii;
import static com.microchip.mplab.mdbcore.common.debug.CommonEnumerations.eNumericFormat.eFmtBin;
import static com.microchip.mplab.mdbcore.common.debug.CommonEnumerations.eNumericFormat.eFmtHex;
import static com.microchip.mplab.mdbcore.symbolview.SVRConvUtils.BigBytesToNumber;
import static com.microchip.mplab.mdbcore.symbolview.SVRConvUtils.BytesToNumber;
import static com.microchip.mplab.mdbcore.symbolview.SVRConvUtils.isDisplayableChar;
import static java.util.logging.Level.FINER;
import static java.util.logging.Level.INFO;

public class SymbolViewDefault implements SymbolViewProvider {

  public final         String        PROP_DEFAULT_VIEW_VALUE_FORMAT = "default_valueformat";
  /**
   * Static and shared by every instance; getDefaultLogger falls back to a fresh lookup of the same
   * logger name if this is ever null.
   */
  public static        MPLABLogger   m_Logger = MPLABLogger.getLogger( "com.microchip.mplab.mdbcore.symbolview" );
  //
  // Resources
  //
  private ITranslator              m_translator = null;
  /**
   * Memory models are looked up from the assembly in Initialize and stay null until Engage runs;
   * value reads and writes pick one of them from the symbol's memory class.
   */
  private MemoryModel              m_Program = null;
  private MemoryModel              m_FileRegs = null;
  private MemoryModel              m_PeriphMemory = null;
  private MemoryModel              m_ConfigBitsMem = null;
  private MemoryModel              m_EEDataMem = null;
  /**
   * On PIC32 devices this is the NMMR model, elsewhere the file-register model; pointer
   * dereference checks and PIC32 register reads go through it.
   */
  private MemoryModel              m_Stack = null;
  private MemoryModel              m_EmulMem = null;

  /**
   * Device record; its family selects the PIC32-only paths, such as 4-byte int and void sizes,
   * NMMR reads and program-address redirection in readMemoryBlock.
   */
  private xPIC                     m_Device = null;
  private Assembly                 m_Session = null;
  /**
   * Last error text per original expression string. resolve removes the entry when the root name
   * is found again, so a missing key means the expression resolved or was never tried. Values are
   * localized bundle messages that getLoggedErrorStatus maps back to error kinds.
   */
  private Map<String,String>       m_SymbolErrorMap = new HashMap<>();

  public static MPLABLogger getDefaultLogger() {
    // Returns the shared static logger, or a new lookup under the same name when the field is
    // null.
    if( m_Logger == null ) {
      return MPLABLogger.getLogger( "com.microchip.mplab.mdbcore.symbolview" );
    }
    return m_Logger;
  }

  @Override
  public synchronized String getLoggedErrorMsg( String expression ) {
    // An expression with no recorded error yields an empty string rather than null.
    String msg = (m_SymbolErrorMap != null) ? m_SymbolErrorMap.get(expression) : "";
    return (msg != null) ? msg : "";
  }
  
  @Override
  public synchronized eErrorLogTypes getLoggedErrorStatus( String expression ) {
    
    // Null or empty expressions can never be looked up, so their status is reported as Unknown.
    if(  (expression == null) || expression.isEmpty()) {
      return eErrorLogTypes.Unknown;
    }
    
    String msg = (m_SymbolErrorMap != null) ? m_SymbolErrorMap.get(expression) : "";
    // No entry means the last resolve of this exact expression succeeded or it was never resolved.
    if( msg == null ) {
      return eErrorLogTypes.NoError;
    }

    // Maps the stored localized text back to a status by comparing it with the current bundle
    // strings; messages such as SYMBOL_ERROR or SYMBOL_INVALID_ADDRESS have no dedicated status
    // and end as Unknown.
    if( msg.compareTo( NbBundle.getMessage(SymbolViewDefault.class, "SYMBOL_EXPRESSION_ERROR")) == 0  ) {
      return eErrorLogTypes.ExpressionError;
    }
    else if( msg.compareTo( NbBundle.getMessage(SymbolViewDefault.class, "SYMBOL_OUT_OF_SCOPE")) == 0  ) {
      return eErrorLogTypes.OutOfScope;
    }
    else if( msg.compareTo( NbBundle.getMessage(SymbolViewDefault.class, "SYMBOL_NOT_FOUND")) == 0  ) {
      return eErrorLogTypes.NotRecognized;
    }
    return eErrorLogTypes.Unknown;
  }
  
  @Override
  public synchronized Collection<Symbol> getLocalSymbols( long lPC ) throws SymbolViewException {
    LinkedList<Symbol> locals = new LinkedList<>();
    LinkedList<Symbol> locsyms = new LinkedList<>();

    // Local symbols come from the translator through getSymbols, so a provider that has not been
    // engaged fails here instead of returning an empty list.
    if( m_translator == null ) {
      throw new SymbolViewException( "Translator object has not been initialized!" );
    }
    
    //
    // Get the locally scoped symbols
    //
    locsyms = (LinkedList<Symbol>)getSymbols( ISymbol.eSymbolScope.SYMBOLS_LOCAL, lPC );
    // Filters the local-scope list by storage class; the cast above relies on getSymbols returning
    // a LinkedList.
    for( Iterator<Symbol> it = locsyms.iterator(); it.hasNext(); ) {
      ISymbol s = it.next();

      // Automatic variables, arguments, register parameters and function statics all fall through
      // to the single add, where each is wrapped in a fresh SymbolDefault; any other class, such
      // as labels, is skipped.
      switch( SymbolType.eSymbolClasses.get( (int) s.Class() )) {
        case SC_AUTO:
          /* let fall through */
        case SC_AUTOARG:
          /* let fall through */
        case SC_ARG:
          /* let fall through */
        case SC_REGPARM:
          /*
           * let fall through ? Variables defined as 'static' in C have local scope but don't seem
           * to have an auto specifier, so we detect as a static variable.
           */
        case SC_STAT:
          locals.add( new SymbolDefault(s) );
        default:    
          break;
      }
    }

    return locals;
  }

  /**
   * Extracts the C type named in a pointer cast and maps it to a fundamental type code, or 0 when
   * there is no such cast. Example: "(char *p[4])" has its last '(' at 0 and first '*' at 6, and a
   * ')' follows at 11, so the text between, "char " trimmed to "char", gives ST_CHAR.
   */
  private int translateSimpleTypecastPointer( String expr ) {
    int type = 0;
    int idx = expr.lastIndexOf('(');
    int delimit = 0;
    int elembound;

    if( idx != -1 ) {
      // The '*' is searched from the start of the string, not from the '(' found above.
      delimit = expr.indexOf( '*', delimit );
      if( delimit != -1 ) {
        elembound = expr.indexOf( ")", delimit );
        if(elembound != -1 ) {
          if( elembound > delimit ) {
            String intrinsicType = expr.substring(idx + 1, delimit);
            
            if(  (intrinsicType != null) && !(intrinsicType.isEmpty() ) ) {
              intrinsicType = intrinsicType.trim();
              if( !(intrinsicType.isEmpty()) ) {
                // Types not listed in getIntrinsicTypeFromStringType, such as "float", also end as
                // 0.
                return getIntrinsicTypeFromStringType( intrinsicType );
              }
            }
          }
        }
      }
    }
    return 0;
  }
  
  /**
   * Recognizes a cast-and-subscript form such as "(char *p[4])": a numeric bound, the first '*'
   * after the first '(' and before the first '[', and the first ')' after the first ']'. resolve
   * then builds a fake array of that many elements from the pointer value.
   */
  private boolean isTypecastPointerToArrayExpr( String expr ) {
    int type = 0;
    int deref = -1;

    String temp = expr.trim();
    int lparen = temp.indexOf('(');
    int rparen = temp.indexOf(')');
    int lArrayBracket = temp.indexOf('[');
    int rArrayBracket = temp.indexOf(']');
    deref = temp.indexOf('*');

    // getUpperBoundForElementRange returns -1 for a missing or non-numeric subscript, which rules
    // out symbolic indices such as p[i].
    if( ((getUpperBoundForElementRange( expr ) != -1) && (deref > lparen) && (deref < lArrayBracket)) &&
      (rparen > rArrayBracket) ) {
      return true;
    }
    return false;
  }
  
  /**
   * Recognizes "*p[3]": a '*' before the first '[', a numeric subscript, and the closing ']' as
   * the very last character, so nothing may follow the subscript.
   */
  private boolean isDereferencedPointerToArrayExpr( String expr ) {
    int type = 0;

    String temp = expr.trim();
    int lArrayBracket = temp.indexOf('[');
    int rArrayBracket = temp.indexOf(']');
    int deref = temp.indexOf('*');

    if( ((lArrayBracket != -1) && (rArrayBracket != -1) && (deref != -1)) &&
      (getUpperBoundForElementRange( expr ) != -1) && (deref < lArrayBracket) && ((lArrayBracket - deref) >= 1) && 
      (rArrayBracket == (expr.length() - 1))) {
      return true;
    }
    return false;
  }
  
  /**
   * Returns the last number of an element range, or the single subscript when there is no range
   * separator, and -1 when neither parses. Examples: "a[2..5]" finds ".." at 3 and ']' at 6, skips
   * the separator and parses "5"; "a[7]" uses "[" as the separator and parses "7".
   */
  private int getUpperBoundForElementRange( String expr ) {
    int upper = -1;
    String cs = getRangeExpression( expr );
      
    // getRangeExpression looks at the whole expression, so a ':' or ',' outside the brackets also
    // counts as a range separator.
    if( cs == null ) {
      int idx = expr.indexOf('[');
      if( idx == -1 ) {
        return upper;
      }
      cs = "[";
    }
    
    int delimit = 0;
    int elembound;
    try {
      if( (delimit = expr.indexOf( cs, delimit )) != -1 ) {
        if( (elembound = expr.indexOf( "]", delimit )) != -1 ) {
          delimit += cs.length();
          // At least one character must sit between the separator and ']'; "a[]" leaves the result
          // at -1.
          if( elembound > delimit ) {
            upper =  Integer.parseInt(expr.substring( delimit, elembound ) );
          }
        }
      }
    }
    catch( NumberFormatException ex ) { }
    return upper;
  }
  
  /**
   * Walks backward from delimitIdx, inclusive, to the nearest '['; returns -1 when the start index
   * is 0 or outside the string, or when no '[' precedes it.
   */
  private int getLeftAryBracketIdx( String expr, int delimitIdx ) {
    
    
    if( delimitIdx > 0 && delimitIdx < expr.length() ) {
      for( int i = delimitIdx; i >= 0; i-- ) {
        if( expr.charAt( i ) == '[' ) {
          return i;
        }
      }
    }
    return -1;
  }
  
  /**
   * Returns the first number of an element range, or the sole subscript when there is no
   * separator. Example: "a[2..5]" has ']' at 6 and '[' at 1; ".." is found at 3, the
   * pre-incremented '[' index 2 lies before it, so "2" is parsed.
   */
  private int getLowerBoundForElementRange( String expr ) {
    int lower = -1;
    StringBuilder normalExpr = new StringBuilder( expr );
    String cs = getRangeExpression( expr );
    int idxleft = -1;
    int idxright = expr.indexOf(']');
    
    idxleft = getLeftAryBracketIdx( expr, idxright );
      
    if( cs == null ) {
      // Without a separator the subscript must be well formed with its '[' after index 0, so
      // "a[7]" uses ']' as the end marker and yields 7, while "[7]" yields -1.
      if( (idxright == -1) || (idxleft <= 0) || (idxleft >= idxright) ) {
        return lower;
      }
      cs = "]";
    }

    int delimit = 0, elembound;
    try {
      if( (delimit = expr.indexOf( cs, 0 )) != -1 ) {
        // The pre-increment moves past the '[' so the parsed text starts at the first digit; the
        // separator must sit at least one character further on.
        if( (idxleft != -1) && (delimit > ++idxleft ) ) {
          lower = Integer.parseInt( expr.substring( idxleft, delimit ) );
        }
      }
    }
    catch( NumberFormatException ex ) { }
    return lower;
  }

  /**
   * Drops the upper bound from a single range by splitting on the separator: "a[2..5]" splits into
   * "a[2" and "5]", and the second part is kept from its ']' on, giving "a[2]". When the split
   * does not give exactly two tokens the text is returned unchanged.
   */
  private String normalizeLowerBoundsForElementRanges2( String expr ) {
    String normalExpr = expr;
    String cs = null;

     
    if( expr.contains( ".." ) ) {
      // String.split takes a regular expression, so ".." is quoted to stop each '.' from matching
      // any character.
      cs = "\\Q..\\E";
    }
    else if( expr.contains( ":" ) ) {
      cs = ":";
    }
    else if( expr.contains( "," ) ) {
      cs = ",";
    }
    else {
      return expr;
    }
    
    String [] Tokens = expr.split(cs);
    if( Tokens.length == 2 ) {
      normalExpr = Tokens[0];
      normalExpr += Tokens[1].substring( Tokens[1].indexOf("]"));
    }
    
    return normalExpr;
  }
  
  /**
   * Picks the range separator by precedence: "..", then ":", then ","; null means the expression
   * has no range.
   */
  private String getRangeExpression( String expr ) {
    StringBuilder normalExpr = new StringBuilder( expr );
    String cs = null;

    if( expr.contains( ".." ) ) {
      cs = "..";
    }
    else if( expr.contains( ":" ) ) {
      cs = ":";
    }
    else if( expr.contains( "," ) ) {
      cs = ",";
    }
    return cs;
  }
  
  /**
   * Removes every separator together with the upper bound after it, up to the next ']', so
   * "a[2..5]" becomes "a[2]" and "m[0..1][2..3]" becomes "m[0][2]". The result is the
   * qualified-name prefix of the range's first element.
   */
  private String normalizeLowerBoundsForElementRanges( String expr ) {
    StringBuilder normalExpr = new StringBuilder( expr );
    String cs = getRangeExpression( expr );
      
    if( cs == null ) {
      return expr;
    }

    int delimit = 0, elembound;
    for (;;) {
      delimit = 0;
      // Searching always restarts at 0; each pass deletes one separator, so the loop ends once
      // none remains or a separator has no ']' after it.
      if( (delimit = normalExpr.indexOf( cs, delimit )) == -1 ) {
        break;
      }

      if( (elembound = normalExpr.indexOf( "]", delimit )) != -1 ) {
        normalExpr.delete( delimit, elembound );
      }
      else {
        break;
      }
    }
    return normalExpr.toString();
  }
  
  /**
   * Depth-first search of the resolved tree for the node whose qualified name equals the whole
   * expression, such as "s.inner.x" or "a[1][2]". Sizes are recomputed on the node found before it
   * is returned; null means no node matches.
   */
  private SymbolInfo findQualifiedMember( SymbolInfo rootSymbol, String memberExpression ) {
    SymbolInfo symMember = null;
    
    for( SymbolInfo symInfo : rootSymbol.getMembers() ) {
      if( symInfo.getQualifiedName().equals( memberExpression ) ) {
        updateSymbolIntrinsics((SymbolDefault)symInfo);
        return symInfo;
      }

      if( symInfo.getMemberCount() > 0 )   {
        symMember = findQualifiedMember( symInfo, memberExpression );
        if( symMember != null ) {
          updateSymbolIntrinsics((SymbolDefault)symMember);
          return symMember;
        }
      }
    }
    return null;
  }
  
  /**
   * Builds a temporary node holding a contiguous slice of array elements. Example: for "a[2..5]"
   * the prefix is "a[2]", lower 2, upper 5; the member named a[2] starts a new node at its
   * address, then a[3], a[4] and a[5] are added as rangeIdx climbs to 3, 4 and 5, and the next
   * member returns the node with four elements, both bounds inclusive.
   */
  private SymbolInfo findQualifiedArrayMemberFromRange( SymbolInfo rootSymbol, String memberExpression ) {
    SymbolInfoDefault subSymbolInfo = null;
    
    String subMemberQualifiedName = normalizeLowerBoundsForElementRanges( memberExpression );
    
    int upperBound = getUpperBoundForElementRange( memberExpression );
    int lowerBound = getLowerBoundForElementRange( memberExpression );
    int rangeIdx = lowerBound;
    int partialQNLen = subMemberQualifiedName.length();
    
    // An unchanged prefix means no separator was present, and a lower bound below 0 or an upper
    // bound of 0 or less disables the search; both return null.
    if( !subMemberQualifiedName.equals( memberExpression ) ) {
      if( (lowerBound >= 0) && (upperBound > 0) ) {
      
        for( SymbolInfo symInfo : rootSymbol.getMembers() ) {
          // The length-limited prefix comparison keeps a match to elements whose names start with
          // the prefix.
          if( symInfo.getQualifiedName().contains( subMemberQualifiedName ) ) { /* case for no lowerbounds */

            String partialQN = symInfo.getQualifiedName().substring(0, partialQNLen);
            if( partialQN.equals( subMemberQualifiedName ) ) {
              // The slice node copies the root's symbol information but takes the first element's
              // address.
              subSymbolInfo = new SymbolInfoDefault<>( rootSymbol.getSymbolInfo() );
              subSymbolInfo.SetAddress( symInfo.Address() );
              subSymbolInfo.addChild( (SymbolInfoDefault)symInfo );
            }
            continue;
          }

          if( (rangeIdx < upperBound) && (subSymbolInfo != null)) {
            subSymbolInfo.addChild( (SymbolInfoDefault)symInfo );
            rangeIdx++;
            continue;
          }

          if(  (subSymbolInfo != null) && (rangeIdx == upperBound)) {
            return subSymbolInfo;
          }

          // Members outside the slice are searched recursively, so ranges inside nested structs or
          // array rows are found too.
          if( symInfo.getMemberCount() > 0 )   {
            subSymbolInfo = (SymbolInfoDefault)findQualifiedArrayMemberFromRange( symInfo, memberExpression );
            if( subSymbolInfo != null ) {
              updateSymbolIntrinsics((SymbolDefault)subSymbolInfo);
              return subSymbolInfo;
            }
          }
        }
      }
    }
    return subSymbolInfo;
  }

  /**
   * Returns the leading identifier before the first '.', "->" or '[': "s.a[2]" gives "s",
   * "p->next" gives "p", "buf[3]" gives "buf"; a name without any of them is returned unchanged.
   */
  private String rootSymbolNameFromQualifiedName( String Name ) {
    int idx;
    int rootdot = -1;
    int rootptr = -1;
    int rootAry = -1;
    int rootCastEnd = -1;

    if( !Name.contains( "." ) && !Name.contains( "->" ) && !Name.contains("[") ) {
      return Name;
    }

    rootdot = Name.indexOf( "." ); 
    rootptr = Name.indexOf( "->" );
    rootAry = Name.indexOf( "[" );

    // indexOf returns -1 for absent markers, so the minimum is taken only when both are present;
    // otherwise the one that exists wins.
    idx = Math.min( rootdot, rootptr );

    if( idx < 0 ) {
      idx = Math.max( rootdot, rootptr );
    }
    
    if( rootAry != -1 ){
      if( idx != -1 ) {
        idx = Math.min( idx, rootAry );
      }
      else {
        idx = rootAry;
      }
      
    }
    
    String symRootName = Name.substring( 0, idx );
    
    return (symRootName != null) ? symRootName : Name;
  }
 
  /**
   * Replaces symbolic subscripts with their current numeric values so the qualified-name search
   * can match, handling at most four subscripts. Example: "buf[i]" with i equal to 3 builds "buf["
   * + "3" + "]"; the next '[' search from 6 fails and the remainder after index 6 is empty, giving
   * "buf[3]". When nothing is substituted the original text is returned.
   */
  private String convertSymbolicIndexToNumericIndex( String expression, long lPC ) throws SymbolViewException {
    long val = 0;
    int rootAryStart = 0, rootAryEnd = 0, idx = 0;
    int totalLen = expression.length();
    
    String symbolicIdxName = "";
    String expressionName = "";
    
    for( int i = 0; i < 4; i++ ) {
      rootAryStart = expression.indexOf("[", rootAryStart );

      if( (rootAryStart != -1) && ( (rootAryStart + 1) < totalLen) ) {
        rootAryEnd = expression.indexOf( "]", rootAryStart + 1 );
      }
      
      if( (rootAryStart != -1) && (rootAryEnd > rootAryStart) ) {
        symbolicIdxName = expression.substring( rootAryStart + 1, rootAryEnd );
        if( !symbolicIdxName.isEmpty() ) {
          try {
            ISymbol s = m_translator.symbolFromName( symbolicIdxName, lPC );
            if( s != null ) {
              SymbolInfo indexSym = new SymbolInfoDefault<>(s);
              
              // The index symbol's value is read from target memory and forced to decimal so the
              // substituted text is a plain number.
              if( getIntegralValue(indexSym) ) {
                  indexSym.setViewFormat( eNumericFormat.eFmtDec, false);
                val = indexSym.getIntegalValue();
                expressionName += expression.substring( idx, rootAryStart + 1 );
                expressionName += val;
                expressionName += expression.substring( rootAryEnd, rootAryEnd + 1 );
                // Both cursors move past the replaced subscript so the next iteration copies from
                // there and looks for the next '['.
                idx = rootAryEnd + 1;
                rootAryStart = rootAryEnd + 1;
              }
            }
          }
          catch( TranslatorException ex ) {
            // Translator failures are recorded under the whole expression so getLoggedErrorStatus
            // reports them, then rethrown as SymbolViewException; every case throws, so none falls
            // into the next.
            switch( ex.getInternalErrValue() ) {
              case E_OUTOFSCOPE:
                String msg = "";
                m_Logger.logp(FINER, SymbolViewDefault.class.getSimpleName(), "resolve(String, long, boolean)", ex.getMessage());
                // A name that exists somewhere in the translator's symbol list is reported as out
                // of scope; otherwise it is treated as not found.
                if( symbolExists(symbolicIdxName) ) {
                  m_SymbolErrorMap.put( expression, NbBundle.getMessage( SymbolViewDefault.class, "SYMBOL_OUT_OF_SCOPE") );
                  throw new SymbolViewException(ex.getMessage(), ex.getCause(), SymbolViewException.eSymbolViewException.E_OUTOFSCOPE );
                }
                m_SymbolErrorMap.put( expression, NbBundle.getMessage( SymbolViewDefault.class, "SYMBOL_NOT_FOUND") );
                throw new SymbolViewException(ex.getMessage(), ex.getCause(), SymbolViewException.eSymbolViewException.E_NOT_FOUND );

              case E_NOT_FOUND:
                m_SymbolErrorMap.put( expression, NbBundle.getMessage( SymbolViewDefault.class, "SYMBOL_NOT_FOUND") );
                m_Logger.logp(FINER, SymbolViewDefault.class.getSimpleName(), "resolve(String, long, boolean)", ex.getMessage());
                throw new SymbolViewException(ex.getMessage(), ex.getCause(), SymbolViewException.eSymbolViewException.E_NOT_FOUND);

              default:
                m_SymbolErrorMap.put( expression, NbBundle.getMessage( SymbolViewDefault.class, "SYMBOL_ERROR") );
                m_Logger.logp(FINER, SymbolViewDefault.class.getSimpleName(), "resolve(String, long, boolean)", ex.getMessage());
                throw new SymbolViewException(ex.getMessage(), ex.getCause());
            }
          }
        }
      }
      else {
        if ((idx < expression.length()) ) {
          expressionName += expression.substring( idx, expression.length() );
        }
        break;
      }
    }
    
    if(  (expressionName != null) && !(expressionName.isEmpty())){
      return expressionName;
    }
    return expression;
  }

  /**
   * Resolves a stack variable at its absolute address within the given frame; the frame address
   * must be positive or the call fails with an invalid-frame message. The assert on symbol only
   * runs with assertions enabled.
   */
  @Override
  public SymbolInfo resolveLocalSymbol( ISymbol symbol, long lPC, long frameAddress, boolean ignoreChildren )
    throws SymbolViewException {
    long baseAddr = 0;
      
    assert( symbol != null );
      
    if( frameAddress > 0 ) {
      baseAddr = updateLocalVariableAddress( symbol, frameAddress );
      return resolve( symbol.Name(), lPC, baseAddr, ignoreChildren );
    }
    else {
      throw new SymbolViewException( NbBundle.getMessage( getClass(), "SYMBOL_INVALID_FRAME_ADDRESS" ) );
    }
  }
  
  /**
   * Converts a frame-relative local address into an absolute one. Example: frame 0xA0000100 and
   * symbol address 0x10 give 0xA0000110, and the 32-bit mask wraps a sum such as 0xFFFFFFF0 + 0x20
   * to 0x10. Returns 0 for a null symbol or a non-positive frame.
   */
  private long updateLocalVariableAddress( ISymbol symbol, long frameAddress ) throws SymbolViewException {
    boolean bRet = false;
      
    if( (symbol != null) && (frameAddress > 0) ) {
      switch( SymbolType.eSymbolClasses.get((int)symbol.Class() ) ) {
      case SC_AUTO:
      case SC_AUTOARG:
      case SC_ARG:
      case SC_REGPARM:
        // Symbols described by a debug location list also add the frame offset of their first
        // location entry.
        if( symbol.usesDebugLocationList() ) {
          long frameOffset = symbol.getDebugLocFrameOffset( 0 );
          
          return (((frameAddress + frameOffset + symbol.Address()) & 0xFFFFFFFFl));
        }
        return ((((frameAddress + symbol.Address()) & 0xFFFFFFFFl)));
      default:
        // Static and global symbols have no frame-relative address, so they are rejected.
        throw new SymbolViewException( NbBundle.getMessage( getClass(), "SYMBOL_NOT_LOCAL_VARIABLE" ) );
      }
    }
    return 0;
  }
  
  /**
   * Passing 0 as the frame location means no address override.
   */
  @Override
  public synchronized SymbolInfo resolve( String expression, long lPC, boolean ignoreChildren  )
    throws SymbolViewException {
    //
    // Since expression may be a struct member variable (using dot notation), we'll need to pre-process the string
    // to handle sub-members.
    //
    return resolve( expression, lPC, 0, ignoreChildren  );
  }
  
  /**
   * Parses the expression down to a root symbol name, looks it up at lPC, builds the child tree
   * for structs, enums, arrays and pointers, then narrows the result to the member, subscript,
   * range or pointer view the expression asks for. Returns null for an empty expression.
   */
  private synchronized SymbolInfo resolve( String expression, long lPC, long autoVarFrameLocation, boolean ignoreChildren  )
    throws SymbolViewException {
    SymbolInfoDefault symInfo = null;
    ISymbol symbol = null;
    String rootExpression = "";
    String origExpression = "";

    if(  (expression == null) || (expression.length() == 0 )) {
      return null;
    }

    if( m_translator == null ) {
      throw new SymbolViewException( "Translator object has not been initialized!" );
    }

    try {
      origExpression = expression;
      // Strips a leading dereference or cast: "(char *)p" keeps the text after ')', while "*p" and
      // "**pp" keep the text after the last '*'. The original text stays in origExpression for
      // member matching and error-map keys.
      int ptrPos = expression.lastIndexOf('*');
      int castExpStart = expression.indexOf('(');
      int castExpEnd = expression.indexOf(')');
      
      if( ptrPos != -1 ) {
        if( (castExpStart != -1) && (castExpStart < ptrPos) && (castExpEnd > ptrPos) ) {
          expression = expression.substring( castExpEnd + 1 );
        }
        else {
          expression = expression.substring( ptrPos + 1 );
        }
      }
      
      expression = expression.trim();
      rootExpression = rootSymbolNameFromQualifiedName( expression );
      symbol = m_translator.symbolFromName( rootExpression, lPC );
      
      if( symbol != null ) {
        // A successful lookup clears any error left from an earlier failed attempt at this
        // expression.
        m_SymbolErrorMap.remove( origExpression );

        if( symbol instanceof ISymbol ) {
          symInfo = new SymbolInfoDefault<>(symbol);

          // Any '*' in the expression marks the node as showing the pointed-to value instead of
          // the pointer itself.
          if( ptrPos != -1 ){
            symInfo.valueAsContentsOfPtr = true;
          }
          
          // A positive frame location, supplied by resolveLocalSymbol, moves the node to the
          // absolute stack address before children are built.
          if( autoVarFrameLocation > 0 ) { /* defaulted to 0 */
            symInfo.updateAddress( autoVarFrameLocation );
          }
        }

        // Children are built from the address checkPointerDereference returns: the pointee address
        // for pointers located in stack or file-register memory, otherwise the node's own address.
        if( ignoreChildren == false ) {
          if(  symInfo.isArray()  ) {
            if( symInfo.isStruct() ) {
              long addr = checkPointerDereference(symInfo, false);
              symInfo = (SymbolInfoDefault)buildStructArrayMembersList( symInfo, lPC, addr );
            }
            else if( isIntegralType(symInfo, true) ) {
              long addr = checkPointerDereference(symInfo, false);
              symInfo = (SymbolInfoDefault)buildArrayMembersList(symInfo, lPC, addr);
            }
            else if( symInfo.isEnum() ) {
              m_Logger.logp(INFO, SymbolViewDefault.class.getSimpleName(), "resolve(String, long, boolean)", "Encountered unexpected type (enumeration) as member of Array");
            }
            else {
              String msg = String.format("Unexpected array type! for symbol: %s - Not resolved", symbol.Name());
              m_Logger.logp(INFO, SymbolViewDefault.class.getSimpleName(), "resolve(String, long, boolean)", msg );
            }
          }
          else if( symInfo.isStruct() ) {
            long addr = checkPointerDereference(symInfo, false);
            symInfo = (SymbolInfoDefault)buildStructMembersList( symInfo, lPC, addr );
          }
          else if( symInfo.isEnum() ) {
              updateSymbolIntrinsics( symInfo );
              long addr = checkPointerDereference(symInfo, false);
              symInfo = (SymbolInfoDefault)buildStructMembersList( symInfo, lPC, addr);
          }
          else if( symInfo.isPointer() && !symInfo.valueAsContentsOfPtr) {
            addPointerMember( symInfo );
          }
          else if( (symInfo != null) && (symInfo.getDerivedIntrinsicSize() == 0) ) { 
            updateSymbolIntrinsics( symInfo );
          }
        }
      }
    }
    catch( TranslatorException ex ) {
      // Translator failures are recorded under the original expression and converted; unlike the
      // index conversion, these are logged at INFO level.
      switch( ex.getInternalErrValue() ) {
        case E_OUTOFSCOPE:
          String msg = "";
          m_Logger.logp(INFO, SymbolViewDefault.class.getSimpleName(), "resolve(String, long, boolean)", ex.getMessage());
          if( symbolExists(expression) ) {
            m_SymbolErrorMap.put( origExpression, NbBundle.getMessage( SymbolViewDefault.class, "SYMBOL_OUT_OF_SCOPE") );
            throw new SymbolViewException(ex.getMessage(), ex.getCause(), SymbolViewException.eSymbolViewException.E_OUTOFSCOPE );
          }
          m_SymbolErrorMap.put( origExpression, NbBundle.getMessage( SymbolViewDefault.class, "SYMBOL_NOT_FOUND") );
          throw new SymbolViewException(ex.getMessage(), ex.getCause(), SymbolViewException.eSymbolViewException.E_NOT_FOUND );

        case E_NOT_FOUND:
          m_SymbolErrorMap.put( origExpression, NbBundle.getMessage( SymbolViewDefault.class, "SYMBOL_NOT_FOUND") );
          m_Logger.logp(INFO, SymbolViewDefault.class.getSimpleName(), "resolve(String, long, boolean)", ex.getMessage());
          throw new SymbolViewException(ex.getMessage(), ex.getCause(), SymbolViewException.eSymbolViewException.E_NOT_FOUND);

        default:
          m_SymbolErrorMap.put( origExpression, NbBundle.getMessage( SymbolViewDefault.class, "SYMBOL_ERROR") );
          m_Logger.logp(INFO, SymbolViewDefault.class.getSimpleName(), "resolve(String, long, boolean)", ex.getMessage());
          throw new SymbolViewException(ex.getMessage(), ex.getCause());
      }
    }

    // buildStructMembersList stores translator failures on the node rather than throwing, so they
    // become exceptions here, with dedicated messages for unsupported unions and structs.
    if( symInfo.InternalEx != null ) {
      if( SymbolType.BaseType( symInfo.Type() ) == eFundamentalType.ST_UNION.value() ) {
        m_SymbolErrorMap.put( origExpression, NbBundle.getMessage( SymbolViewDefault.class, "SYMBOL_UNSUPPORTED_UNION") );
        m_Logger.logp(INFO, SymbolViewDefault.class.getSimpleName(), "resolve(String, long, boolean)",
                      NbBundle.getMessage(SymbolViewDefault.class, "SYMBOL_UNSUPPORTED_UNION"));
       throw new SymbolViewException(NbBundle.getMessage(SymbolViewDefault.class, "SYMBOL_UNSUPPORTED_UNION"),
                                      symInfo.InternalEx.getCause(), SymbolViewException.eSymbolViewException.E_INVALID_STRUCTURE);
      }
      else if( SymbolType.BaseType( symInfo.Type() ) == eFundamentalType.ST_STRUCT.value() ) {
        m_SymbolErrorMap.put( origExpression, NbBundle.getMessage( SymbolViewDefault.class, "SYMBOL_UNSUPPORTED_STRUCT") );
        m_Logger.logp(INFO, SymbolViewDefault.class.getSimpleName(), "resolve(String, long, boolean)",
                      NbBundle.getMessage(SymbolViewDefault.class, "SYMBOL_UNSUPPORTED_STRUCT"));
       throw new SymbolViewException(NbBundle.getMessage(SymbolViewDefault.class, "SYMBOL_UNSUPPORTED_STRUCT"), 
                                     symInfo.InternalEx.getCause(), SymbolViewException.eSymbolViewException.E_INVALID_STRUCTURE);
      }
      else {
          m_SymbolErrorMap.put( origExpression, NbBundle.getMessage( SymbolViewDefault.class, "SYMBOL_ERROR") );
        m_Logger.logp(INFO, SymbolViewDefault.class.getSimpleName(), "resolve(String, long, boolean)", symInfo.InternalEx.getMessage());
        throw new SymbolViewException(symInfo.InternalEx.getMessage(), symInfo.InternalEx.getCause());
      }
    }
    else {
      try {
        // With ignoreChildren, or when the expression was only the root name, the root node itself
        // is the answer.
        if( ignoreChildren ) {
          return symInfo;
        }

        if( origExpression.equals(rootExpression) ) {
          return symInfo;
        }

        // Without a range separator the expression names one member or element; ranges are handled
        // after this block.
        if( getRangeExpression( origExpression ) == null ) {
          SymbolInfo symbolResult = null;
          // The expression is first tried as written, which matches paths like "s.x" or "a[2]"
          // already present in the tree.
          symbolResult = findQualifiedMember( symInfo, origExpression );

          if( symbolResult == null ) {
            // Dereferenced pointers with no matching child may describe a pointer-as-array view
            // that is built on demand.
            if(  symInfo.isPointer() && symInfo.valueAsContentsOfPtr ) {
              int numElements = getUpperBoundForElementRange(origExpression);
              int typeCast = translateSimpleTypecastPointer( origExpression );

              // The member-count check keeps the view from being built twice on an already
              // expanded node.
              if( (numElements != -1) && (symInfo.valueAsContentsOfPtr) && (symInfo.getMemberCount() == 0)) {
                if( isTypecastPointerToArrayExpr( origExpression ) ) {
                  symbolResult = addArrayPointerMembers( symInfo, numElements, typeCast );
                }
                else if( isDereferencedPointerToArrayExpr( origExpression ) ) {
                    symbolResult = addOffsetArrayPointerMember( symInfo, numElements );
                }
              }
              // Special case for void * *
              else if( (symInfo.baseType == eFundamentalType.ST_VOID.value()) && (typeCast != 0) && 
                       (symInfo.valueAsContentsOfPtr) && (symInfo.getMemberCount() == 0) ) {
                    symbolResult = addArrayPointerMembers( symInfo, 1, typeCast );
              }
              else if( ((typeCast != 0) && (typeCast != symInfo.baseType) ) ) {
                return null;
              }
            }
          }

          // As a last attempt, symbolic subscripts are replaced by their current values and the
          // search repeated; the hit is flagged dynamic because its path depends on runtime
          // values.
          if( symbolResult == null ) {
            String numericElementRef = convertSymbolicIndexToNumericIndex( origExpression, lPC );
            SymbolInfoDefault subSymbolInfo = (SymbolInfoDefault)findQualifiedMember( symInfo, numericElementRef );

            if( subSymbolInfo != null ) {
              updateSymbolIntrinsics( subSymbolInfo );
              subSymbolInfo.isDynamicExpression = true;
              return subSymbolInfo;
            }
            else if( (numericElementRef != null) && !(numericElementRef.equals( origExpression )) ) {
              m_SymbolErrorMap.put( origExpression, NbBundle.getMessage( SymbolViewDefault.class, "SYMBOL_EXPRESSION_ERROR") );
              int line = Thread.currentThread().getStackTrace()[1].getLineNumber();
              String msg = expression + " - " + NbBundle.getMessage( SymbolViewDefault.class, "SYMBOL_EXPRESSION_ERROR");
              m_Logger.logp(FINER, SymbolViewDefault.class.getSimpleName(), "resolve(String, long, boolean) at line: " + line, msg);
              throw new SymbolViewException(msg, SymbolViewException.eSymbolViewException.E_EXPRESSION_ERROR);
            }
          }
          // Unmatched member paths without subscripts fall back to the root node.
          return (symbolResult == null ) ? symInfo : symbolResult;
        }

        // Ranges are matched using the stripped expression, without the leading '*' or cast.
        SymbolInfo subSymbolInfo = findQualifiedArrayMemberFromRange( symInfo, expression );
        // A range that selects nothing is logged and the whole root is returned instead of
        // failing.
        if( subSymbolInfo == null ) {
          m_Logger.logp(FINER, SymbolViewDefault.class.getSimpleName(), "resolve(String)", "Error in post expression evaluation for sub range filtering while processing resolved symbol...");
          return symInfo;
        }

        updateSymbolIntrinsics( (SymbolDefault)subSymbolInfo );
        return subSymbolInfo;
      }
      catch( SymbolViewException ex ) {
        // Exceptions are wrapped again, so callers see a fresh SymbolViewException around the
        // original.
        throw new SymbolViewException( ex );
      }
      finally {
        if( symInfo == null ) {
          m_Logger.logp(FINER, SymbolViewDefault.class.getSimpleName(), "resolve(String)", "Error in post expression evaluation while processing resolved symbol...");
        }
      }
    }
  }

  /**
   * Reads the value of a pointer node located in stack or file-register memory and returns it as
   * the pointee address, or the node's own address when the node is not a pointer, lies elsewhere,
   * or holds 0. With updateAddress the node itself is moved to a non-zero pointee.
   */
  private long checkPointerDereference( SymbolInfo symInfo, boolean updateAddress ) {
    assert( symInfo != null );
    assert( m_Session != null );

    long symAddr = symInfo.Address();
    long addr = 0;

    VirtualMemory vmem = null;

    if( symInfo.isPointer() ) {
      // The stack model is tried first; on PIC32 it is the NMMR model, elsewhere it is the same
      // file-register model.
      if( m_Stack.GetVirtualMemory().IsValidAddress( symAddr ) ) {
        vmem = m_Stack.GetVirtualMemory();
      }
      else if( m_FileRegs.GetVirtualMemory().IsValidAddress( symAddr ) ) {
        vmem = m_FileRegs.GetVirtualMemory();
      }

      if( (vmem != null ) && (vmem != null) ) {
        // A stack-sized word is refreshed from the target before reading, so the cached copy
        // matches the device.
        vmem.RefreshFromTarget(symAddr, m_Stack.WordSize() );
        addr = vmem.ReadWord( symAddr );
        if( updateAddress && (addr != 0) ) {
          symInfo.SetAddress( addr );
        }

        if( symInfo instanceof SymbolInfoDefault ) {
          // On PIC32, pointers held in NMMR are forced to one word, and those at word index 32 or
          // below get the CPU-register view flag; for example address 0x20 with increment 4 is
          // index 8.
          if( (m_Session.GetDevice().getFamily() == FamilyDefinitions.Family.PIC32) && (vmem.GetMemoryModel().Type() == NMMR.class) ) {
            ((SymbolInfoDefault)symInfo).forceSize( m_Stack.WordIncrement() );
            if( ((symAddr / m_Stack.WordIncrement()) <= 32) ) {
              ((SymbolInfoDefault)symInfo).setViewCPURegOffsetFlag( true );
            }
          }
        }
        else {
          assert(false);
        }
      }
    }
    return (addr == 0) ? symAddr : addr;
  }

  /**
   * Follows a linked-list style pointer one step: the pointer's current value must be non-zero and
   * valid in file registers for FILE_REGISTER or IFILE_REGISTER nodes, or in program memory for
   * PROGRAM nodes, and struct members are then built at that address. Other memory classes always
   * give null.
   */
  @Override
  public SymbolInfo resolveNextLinkedPointerMember( SymbolInfo member, long lPC ) throws SymbolViewException {
    boolean isValidAddress = false;

    if( (member != null) && member.isResolvableLinkedListPointer() ) {
      // The node's current integral value is used; no memory is read for the pointer here.
      long ptrAddr = member.getIntegalValue();
      eSymbolMemory memType = member.Memory();
      switch( memType ) {
        case FILE_REGISTER:
          /* let fall through */
        case IFILE_REGISTER:
          if( m_FileRegs != null  ) {
            isValidAddress = m_FileRegs.GetVirtualMemory().IsValidAddress( ptrAddr );
          }
          break;
        case PROGRAM:
          if( m_Program != null ) {
            isValidAddress = m_Program.GetVirtualMemory().IsValidAddress( ptrAddr );
          }
          break;
        default:
          break;
      }
      
      if( (ptrAddr > 0) && isValidAddress ) {
        // A node already expanded is returned as is, so repeated calls do not add the members
        // twice.
        if( ((SymbolInfoDefault)member).isResolvedLinkedListPointer() ) {
          return member;
        }
        // The members become children of the same node, built at the pointee address with lPC for
        // scope.
        SymbolInfo child = buildStructMembersList( (SymbolInfoDefault)member, lPC, ptrAddr );
        
        if( child != null ) {
          ((SymbolInfoDefault)member).isResolvedStructPointer = true;
        }
        return child;
      }
    }

    return null;
  }

  /**
   * Linear scan of every translator symbol by exact name; translator errors count as not existing.
   * Both callers use it to tell out-of-scope names from unknown ones.
   */
  private boolean symbolExists( String name ) {
    LinkedList< ISymbol > syms = new LinkedList<>();

    if( m_translator != null ) {
      try {
        syms.addAll( m_translator.getSymbols() );
        for( ISymbol s : syms ) {
          if( s.Name().equals(name) ) {
            return true;
          }
        }
      }
      catch( TranslatorException ex ) { }
    }
    return false;
  }

  /**
   * Reverse lookup: finds the symbol at an address in the given memory and resolves it by name at
   * PC 0; no symbol gives null. Unlike name resolution, failures here are not written to the error
   * map.
   */
  @Override
  public synchronized SymbolInfo resolve( long address, eSymbolMemory memory, boolean ignoreChildren )
    throws SymbolViewException {
    SymbolInfo symInfo = null;
    ISymbol symbol = null;

    if( m_translator == null ) {
      throw new SymbolViewException( "Translator object has not been initialized!" );
    }

    try {
      symbol = m_translator.symbolFromAddress( address, memory );
      if( symbol != null ) {
        symInfo = resolve( symbol.Name(), 0, ignoreChildren );
      }
    }
    catch( TranslatorException ex ) {
      switch( ex.getInternalErrValue() ) {
        case E_OUTOFSCOPE:
          m_Logger.logp(INFO, SymbolViewDefault.class.getSimpleName(), "resolve(long, eSymbolMemory)", ex.getMessage());
          throw new SymbolViewException(ex.getMessage(), ex.getCause(), SymbolViewException.eSymbolViewException.E_OUTOFSCOPE );

        case E_NOT_FOUND:
          m_Logger.logp(INFO, SymbolViewDefault.class.getSimpleName(), "resolve(long, eSymbolMemory)", ex.getMessage());
          throw new SymbolViewException(ex.getMessage(), ex.getCause(), SymbolViewException.eSymbolViewException.E_NOT_FOUND);

        default:
          m_Logger.logp(INFO, SymbolViewDefault.class.getSimpleName(), "resolve(long, eSymbolMemory)", ex.getMessage());
          throw new SymbolViewException(ex.getMessage(), ex.getCause());
      }
    }
    return symInfo;
  }

  /**
   * Builds an anonymous one-word symbol for a typed hexadecimal address such as "0x1F0" and reads
   * its value right away. Only a lowercase "0x" prefix is accepted; other text, unparsable numbers
   * and addresses valid in neither memory are recorded as invalid addresses and return null.
   */
  @Override
  public synchronized SymbolInfo resolveHexAddress( String hexAddr )
    throws SymbolViewException {
    SymbolInfo symInfo = null;
    ISymbol symbol = null;

    if( m_translator == null ) {
      throw new SymbolViewException( "Translator object has not been initialized!" );
    }

    if( hexAddr.startsWith("0x") ) {
      eSymbolMemory memory = eSymbolMemory.FILE_REGISTER;
      
      int wordSize = 0;
      try {
        Long laddr = Long.decode( hexAddr );
        // File registers take precedence when an address is valid in both data and program memory.
        if( m_FileRegs.GetVirtualMemory().IsValidAddress( laddr ) ) {
          wordSize = m_FileRegs.WordSize();
        }
        else if( m_Program.GetVirtualMemory().IsValidAddress( laddr ) ) {
          memory = eSymbolMemory.PROGRAM;
          wordSize = m_Program.WordSize();
        }
        else {
          m_SymbolErrorMap.put( hexAddr, NbBundle.getMessage( SymbolViewDefault.class, "SYMBOL_INVALID_ADDRESS") );
        }

        if( wordSize != 0 ) {
          // The address text itself serves as the symbol name, and the width is one word of the
          // memory chosen.
          symbol = new SymbolDefault( memory, laddr, wordSize, hexAddr );
          if( symbol != null ) {
            symInfo = new SymbolInfoDefault<>(symbol);
            getIntegralValue(symInfo);
          }
        }
      }
      catch( NumberFormatException ex ) {
        m_SymbolErrorMap.put( hexAddr, NbBundle.getMessage( SymbolViewDefault.class, "SYMBOL_INVALID_ADDRESS") );
      }
    }
    else {
      m_SymbolErrorMap.put( hexAddr, NbBundle.getMessage( SymbolViewDefault.class, "SYMBOL_INVALID_ADDRESS") );

    }
    return symInfo;
  }

  /**
   * Reads a node only when it holds a plain value rather than a container: scalars, non-struct
   * arrays, childless struct arrays, enumerator constants and final-level leaves. Returns false
   * without reading for any other node.
   */
  @Override
  public synchronized boolean readIntegralMemberValuesOnly( SymbolInfo variable ) throws SymbolViewException {
    // The base-type test lets pointers and arrays of integral types through; struct arrays that
    // already have children fall to the final false.
    if( isIntegralType( (SymbolDefault)variable, true ) ) {
      if(  !(variable.isArray() && variable.isStruct()) ) {
        return readValueInformation( variable );
      }
      
      if( variable.getMemberCount() == 0 ) {
        return readValueInformation( variable );
      }
    }
    else {
      if( SymbolType.eSymbolClasses.get( (int)variable.Class() ) == SymbolType.eSymbolClasses.SC_MOE ) {
        return readValueInformation( variable );
      }
      else if( ((SymbolInfoDefault)variable).isFinalLevel ) {
        return readValueInformation( variable );
      }
    }   
    return false;
  }
  
  /**
   * Refreshes the value of a resolved node from target memory, choosing the reader from the node's
   * kind. Returns false for a null or foreign node type and when a read fails; processing errors
   * are logged and also give false.
   */
  @Override
  public synchronized boolean readValueInformation( SymbolInfo variable )  throws SymbolViewException {

    if( variable != null ) {
      if( !( variable instanceof SymbolInfoDefault ) ) {
        m_Logger.logp(INFO, SymbolViewDefault.class.getSimpleName(), "resolveValueInformation(SymbolInfo)",
                      "paramater: variable is not and instance of SymbolInfoDefault.class");
        return false;
      }

      try {
        if( variable.isArray() ) {
          int memberCount = variable.getMemberCount();
          // Only the root of a built array reads the whole block; integral arrays first mark every
          // descendant for refresh so the block read updates all of them.
          if( ((SymbolInfoDefault)variable).isRootLevel && (memberCount != 0) ) {
            if( variable.isStruct() ) {
              return getArrayStructMemberValues(variable);
            }
            else if( isIntegralType( (SymbolDefault)variable, true ) ) {
              resetArrayMemberRefreshFlags(variable);
              return getIntegralArrayMemberValues(variable);
            }
                    else if( variable.isEnum() ) {
              m_Logger.logp(INFO, SymbolViewDefault.class.getSimpleName(), "resolve(String, long, boolean)", "Encountered unexpected type (enumeration) as member of Array");
              return true;
            }
                    else {
                m_Logger.logp(INFO, SymbolViewDefault.class.getSimpleName(), "resolveValueInformation(SymbolInfo)", "Unhandled Array type - value(s) not resolved!");
                return true;
            }
          }
          else if(memberCount == 0 ) {
            if( ((SymbolInfoDefault)variable).refreshNeeded ) {
              if( isIntegralType( (SymbolDefault)variable, true ) ) {
                if( getIntegralValue( variable ) ) {
                  ((SymbolInfoDefault)variable).refreshNeeded = false;
                  return true;
                }
                return false;
              }
              return true;
            }
            return true;
          }
          // Inner array nodes with children are left to their root, so this path reports success
          // without reading.
          m_Logger.logp(INFO, SymbolViewDefault.class.getSimpleName(), "resolveValueInformation(SymbolInfo)", "Unhandled condition - Symbol is array, but is not the root level and has members. Symbol not resolved!");
          return true;
        }
        else if(variable.isStruct() ) {
          return getStructMemberValues( variable );
        }
        else if(variable.isEnum() ) {
          return getEnumMemberValues(variable);
        }
        else if( SymbolType.eSymbolClasses.get((int)variable.Class()) == SymbolType.eSymbolClasses.SC_MOE ) {
          return getEnumMemberValues( variable );
        }
        else if( variable.isFcn() ) {
          return getIntegralValue( variable );
        }
        else if( isIntegralType( (SymbolDefault)variable, false) ) {
          return getIntegralValue( variable );
        }
        else if( isIntegralType( (SymbolDefault)variable, true ) ) {
          if( variable.isPointer() ) {
            // A dereferenced pointer reads the pointee, a fake pointer array refreshes each
            // element, and a plain pointer rebuilds its pointee child so the child follows the
            // pointer's new value.
            if( ((SymbolInfoDefault)variable).valueAsContentsOfPtr ) {
              return getIntegralValue( variable );
            }
            else if( ((SymbolInfoDefault)variable).isFakePointerArray ) { /* special case */
              return getPointerMemberValues( variable );
            }
            else {
              SymbolInfo child = ((SymbolInfoDefault)variable).getFieldMember( 0 );
              if( (child != null) ) {
                variable.clear();
                addPointerMember( variable );
              }
              return getPointerMemberValues( variable );
            }
          }
          return getIntegralValue( variable );
        }
        m_Logger.logp(INFO, SymbolViewDefault.class.getSimpleName(), "resolveValueInformation(SymbolInfo)", "Unhandled type - value(s) not resolved!");
      }
      catch( SymbolViewException ex ) {
        m_Logger.logp(INFO, SymbolViewDefault.class.getSimpleName(), "resolveValueInformation(SymbolInfo)", "Unexpected processing error.", ex);
      }
    }
    else {
      m_Logger.logp(INFO, SymbolViewDefault.class.getSimpleName(), "resolveValueInformation(SymbolInfo)", "paramater: variable is null!");
      return false;
    }
    return false;
  }  

  /**
   * Returns the enumerator name for a value. The value text is parsed with Long.decode, so "3",
   * "0x3", "#3" and "03" all work, and unparsable text falls back to the node's current value.
   * Without a translator the input text is returned unchanged.
   */
  @Override
  public String getEnumeratorFromValue( SymbolInfo variable, long lPC, String value ) throws SymbolViewException {
    String Enum = value;
    String name = variable.getQualifiedName();
    long val = 0;

    try {
      val = Long.decode( value );
    }
    catch( NumberFormatException ex ) {
      val = variable.getIntegalValue();
    }

    try {
      if( m_translator != null ) {
        Enum = m_translator.getEnumeratorFromValue( name, lPC, val );
      }
    }
    catch( TranslatorException ex ) {
      // Out-of-scope lookups are retried at PC 0; any other translator error, and a failure of the
      // retry, is wrapped and thrown.
      if( ex.getInternalErrValue() != TranslatorException.eTranslatorException.E_OUTOFSCOPE ) {
        throw new SymbolViewException( ex.getMessage(), ex );
      }
      else {
        try {
          Enum = m_translator.getEnumeratorFromValue( name, 0, val );
        }
        catch( TranslatorException ex1 ) {
          throw new SymbolViewException( ex1.getMessage(), ex1 );
        }
      }
    }
    catch( Exception ex ) {
      throw new SymbolViewException( ex.getMessage(), ex );
    }
    return Enum;
  }

  /**
   * Adds the pointee child without forcing integral evaluation.
   */
  private boolean addPointerMember( SymbolInfo variable ) {
    return addPointerMember( variable, false );
  }

  /**
   * Maps exact C type spellings from a cast to fundamental type codes. Matching is exact and
   * case-sensitive, so "unsigned long", "float" or doubled inner spaces give 0, which callers
   * treat as no cast.
   */
  protected int getIntrinsicTypeFromStringType( String type ) {

    if( type.compareTo("char") == 0 ) {
      return eFundamentalType.ST_CHAR.value();
    }
    else if( type.compareTo("unsigned char") == 0 ) {
      return eFundamentalType.ST_UCHAR.value();
    }
    else if( type.compareTo("int") == 0 ) {
      return eFundamentalType.ST_INT.value();
    }
    else if( type.compareTo("unsigned int") == 0 ) {
      return eFundamentalType.ST_UINT.value();
    }
    else if( type.compareTo("short") == 0 ) {
      return eFundamentalType.ST_SHORT.value();
    }
    else if( type.compareTo("unsigned short") == 0 ) {
      return eFundamentalType.ST_USHORT.value();
    }
    else if( type.compareTo("long") == 0 ) {
      return eFundamentalType.ST_LONG.value();
    }
    else if( type.compareTo("short long") == 0 ) {
      return eFundamentalType.ST_SLONG.value();
    }
    else if( type.compareTo("unsigned short long") == 0 ) {
      return eFundamentalType.ST_USLONG.value();
    }
    else if( type.compareTo("unsigned long long") == 0 ) {
      return eFundamentalType.ST_ULONGLONG.value();
    }
    return 0;
  }
  
  /**
   * Turns a dereferenced pointer node into a fake array of dim0Size elements starting at the
   * pointer's value. Example: value 0x2000, element size 2 and dim0Size 3 give children p[0], p[1]
   * and p[2] at 0x2000, 0x2002 and 0x2004, with type text "[3]". The node is returned even when
   * nothing is added.
   */
  private SymbolInfoDefault addArrayPointerMembers( SymbolInfo variable, int dim0Size, int userTypecast ) {
    SymbolInfoDefault ptrMember = null;
    
    try {
      if( variable.isPointer() && isIntegralType( (SymbolDefault)variable, true ) ) {
          // A void base type takes the user's cast type, so element sizes and formatting follow
          // the cast.
          if( (SymbolType.BaseType( variable.Type() ) == eFundamentalType.ST_VOID.value() ) &&
              (userTypecast != 0) ) /* then check for user type cast */
          {
            ((SymbolInfoDefault)variable).overrideType( userTypecast );
          }
        
          ((SymbolInfoDefault)variable).valueAsContentsOfPtr = false;
          ((SymbolInfoDefault)variable).isFakePointerArray = true; /* special case */
          ((SymbolInfoDefault)variable).isDynamicExpression = true;
          // Flags are set first: clearing valueAsContentsOfPtr makes this read return the pointer
          // itself, and isFakePointerArray later routes readValueInformation to
          // getPointerMemberValues.
          getIntegralValue( variable, false );
          // The pointer's own value is the base address of the fake array.
          long addr = variable.getIntegalValue();
          int intrinsicSize = variable.getDerivedIntrinsicSize();
          // A zero element size or a non-positive count leaves the node without elements.
          if( (intrinsicSize != 0) && (dim0Size > 0) ) {
            ((SymbolInfoDefault)variable).m_AbstractTypeInfo = "[" + dim0Size + "]";
            for( int idx=0; idx < dim0Size; idx++ ) {
              ptrMember = new SymbolInfoDefault<>( (SymbolInfoDefault)variable, addr, variable.getQualifiedName() + '[' + idx + ']' );

              if( variable.isChar() ) {
                ptrMember.setViewFormat(eFmtAscii, false);
              }
              ptrMember.isFakePointerArrayMember = true;
              ptrMember.isFinalLevel = true;
              ptrMember.evaluateAsIntegral = true;
              ((SymbolInfoDefault)variable).addChild( ptrMember );
              // Each element sits one element size past the previous one.
              addr += intrinsicSize;
            }
          }
        }
      }
    catch( NullPointerException ex ) {
      m_Logger.logp(FINER, SymbolViewDefault.class.getSimpleName(), "addArrayPointerMembers(SymbolInfo variable, int dim0Depth)",
                    "Encountered null reference!");
    }
    
    return (SymbolInfoDefault)variable;
  }

  /**
   * Re-targets a dereferenced pointer node at element IdxOffset of the array it points to.
   * Example: pointer value 0x2000, element size 2 and "*p[3]" move the node's address to 0x2000 +
   * 3 * 2 = 0x2006. An offset of 0 or a zero element size leaves the address alone with the
   * dereference flag cleared.
   */
  private SymbolInfoDefault addOffsetArrayPointerMember( SymbolInfo variable, int IdxOffset ) {
    try {
      if( variable.isPointer() && isIntegralType( (SymbolDefault)variable, true ) ) {
        ((SymbolInfoDefault)variable).valueAsContentsOfPtr = false;
        // The dereference flag is cleared first so this read yields the pointer value, not the
        // pointee.
        getIntegralValue( variable, false );
        long addr = variable.getIntegalValue();
        int intrinsicSize = variable.getDerivedIntrinsicSize();
        if( (intrinsicSize != 0) && (IdxOffset > 0) ) {
          ((SymbolInfoDefault)variable).isDynamicExpression = true;
          ((SymbolInfoDefault)variable).isFakePointerArray = true;

          if( variable.isChar() ) {
            variable.setViewFormat(eFmtAscii, false);
          }

          ((SymbolInfoDefault)variable).SetAddress( addr + (IdxOffset * intrinsicSize) );
          ((SymbolInfoDefault)variable).valueAsContentsOfPtr = true;
          ((SymbolInfoDefault)variable).evaluateAsIntegral = true;
        }
      }
    }
    catch( NullPointerException ex ) {
      m_Logger.logp(FINER, SymbolViewDefault.class.getSimpleName(), "addArrayPointerMembers(SymbolInfo variable, int dim0Depth)",
                    "Encountered null reference!");
    }
    return (SymbolInfoDefault)variable;
  }
  
  /**
   * Adds a child named "*name" for the object a pointer points to. The pointer's bytes, read by
   * getIntegralValue, are decoded least significant byte first into the child's address. Returns
   * false when the read fails, no bytes are held, or a null reference is met.
   */
  private boolean addPointerMember( SymbolInfo variable, boolean forceIntegralEvaluation ) {
    assert( variable.isPointer() );

    try {
      if( !getIntegralValue( variable ) ) {
        return false;
      }

      byte [] buf = ((SymbolInfoDefault)variable).memBytes;
      if( buf == null ) {
        return false;
      }
      long addr = BytesToNumber( buf, buf.length, eByteOrder.LSB );
      SymbolInfoDefault ptrMember = new SymbolInfoDefault<>( (SymbolInfoDefault)variable, addr, '*' + variable.getQualifiedName() );

      if( variable.isChar() ) {
        ptrMember.setViewFormat(eFmtAscii, false);
      }
      
      ISymbol func = null;
      try { // Refactor this as a utility function
        // If the address matches a program-memory symbol, both nodes are labelled as a function
        // pointer with that symbol's name; lookup failures just leave the labels off.
        func = m_translator.symbolFromAddress( addr, eSymbolMemory.PROGRAM );
        if( func != null ) {
          ((SymbolInfoDefault)variable).SetFunctionPointerInfo( "   (*)("+func.Name() + ")" );
          ptrMember.SetFunctionPointerInfo( "   ("+func.Name() + ")" );
        }
      }
      catch( TranslatorException ex ) { }
      
      ptrMember.isFakePointerMember = true;
      ptrMember.isFinalLevel = true;
      // Struct members pass true so the pointee is read as a plain value even when its type is a
      // struct.
      if( forceIntegralEvaluation ) {
        ptrMember.evaluateAsIntegral = true;
      }
      ((SymbolInfoDefault)variable).addChild( ptrMember );
    }
    catch( NullPointerException ex ) {
      m_Logger.logp(INFO, SymbolViewDefault.class.getSimpleName(), "addPointerMember(SymbolInfo variable, boolean forceIntegralEvaluation)",
                    "Encountered null reference!");
      return false;
    }
    return true;
  }

  /**
   * Refreshes a pointer and its children: a childless pointer reads only its own value, otherwise
   * each child is read through getIntegralPtrValue, which forces the dereferencing read path.
   * Returns true for any pointer with children, even if those reads fail.
   */
  private boolean getPointerMemberValues( SymbolInfo variable ) {
    if( (variable == null) || !variable.isPointer() ) {
      return false;
    }

    if( variable.getMemberCount() == 0 ) {
      return getIntegralValue( variable );
    }
    else if( getIntegralValue( variable ) ) {
      for(SymbolInfo sinfo : variable.getMembers() ) {
        if( sinfo instanceof SymbolInfoDefault ) {
          getIntegralPtrValue( (SymbolInfoDefault)sinfo );
        }
      }
    }
    return true;
  }

  /**
   * Refreshes every direct member of a struct node and, by recursion, its nested members. A node
   * with no children yet has them built first at its own address, pointers only at member level 0.
   * A failing member read throws, and an unhandled member type returns false at once, leaving
   * later members unread.
   */
  private boolean getStructMemberValues( SymbolInfo variable ) throws SymbolViewException {
    String value = "";
    assert( variable.isStruct() );
    SymbolInfo sinfo;
    SymbolInfoDefault symInfo = (SymbolInfoDefault) variable;


    if( (variable instanceof SymbolInfoDefault) && (variable.getMemberCount() == 0 )) {
      if( variable.isPointer() ) {
        if( variable.getMemberLevel() == 0 ) {
          symInfo = (SymbolInfoDefault)buildStructMembersList( symInfo, 0, symInfo.Address() );
        }
      }
      else {
        symInfo = (SymbolInfoDefault)buildStructMembersList( symInfo, 0, symInfo.Address() );
      }
    }
    else if( variable.isPointer() && (variable.getMemberCount() == 1) ) {
      if( !getIntegralValue( variable ) ) {
        throw new SymbolViewException( "getStructMemberValues(SymbolInfo) - ** Error processing Integral member..." );
      }
      long paddr = -1;

      try {
        // The formatted value is parsed back with Long.decode; text that does not parse leaves the
        // child where it was.
        paddr = Long.decode( variable.getFormattedIntegralValue() );
        SymbolInfo child = ((SymbolInfoDefault)variable).getFieldMember( 0 );
        if( (child != null) && (child.getSymbolInfo().Address() != paddr) ) {
          child.updateAddress( paddr );
        }
      }
      catch( NumberFormatException ex ) { }
    }
      
    try {
      // Only direct members are walked here; nested structs recurse through getStructMemberValues.
      for( Iterator<SymbolInfo> it = ((SymbolInfo)symInfo).getMembers().iterator(); it.hasNext(); ) {
        sinfo = it.next();

        if( sinfo.isArray() ) {
          if( sinfo.isStruct() ) {
            if( !getArrayStructMemberValues( sinfo ) ) {
              throw new SymbolViewException( "Error processing Structure members of struct array..." );
            }
          }
          else if( sinfo.isEnum()) {
            getIntegralValue(sinfo);
          }
          else
          {
            if( !getIntegralArrayMemberValues( sinfo ) ) {
              throw new SymbolViewException( "getStructMemberValues(SymbolInfo) - Error processing members of Integral array...");
            }
          }
        }
        else if( (sinfo.isStruct() ) ) {
          // Members marked evaluateAsIntegral, such as struct pointers and empty structs, are read
          // as one value, and a struct pointer's pointee child is rebuilt for the new value.
          if( ((SymbolInfoDefault)sinfo).evaluateAsIntegral ) {
            if( !getIntegralValue( sinfo ) ) {
              throw new SymbolViewException( "getStructMemberValues(SymbolInfo) - ** Error processing Integral member..." );
            }

            if( sinfo.isPointer() && (sinfo.getMemberCount() == 1) ) {
              SymbolInfo child = ((SymbolInfoDefault)sinfo).getFieldMember( 0 );
              if( (child != null) ) {
                sinfo.clear();
                addPointerMember( sinfo, true );
              }
            }
          }
          else {
             if( !getStructMemberValues( sinfo ) ) {
              throw new SymbolViewException( "getStructMemberValues(SymbolInfo) - Error processing members of sub structure ...");
            }
          }
        }
        else if( sinfo.isEnum() )   {
          getEnumMemberValues( sinfo );
        }
        else if( isIntegralType( (SymbolDefault)sinfo, false) ) {
          if( !getIntegralValue( sinfo ) ) {
            throw new SymbolViewException( "getStructMemberValues(SymbolInfo) - * Error processing Integral member..." );
          }
        }
        else if( isIntegralType( (SymbolDefault)sinfo, true ) ) {
          if( !getIntegralValue( sinfo ) ) {
            throw new SymbolViewException( "getStructMemberValues(SymbolInfo) - ** Error processing Integral member..." );
          }

          if( sinfo.isPointer() ) {
            if( !getPointerMemberValues( sinfo ) ) {
              m_Logger.logp(INFO, SymbolViewDefault.class.getSimpleName(), "getStructMemberValues(SymbolInfo)",
                            "Error processing Integral pointer member...");
            }
          }
        }
        else {
          m_Logger.logp(INFO, SymbolViewDefault.class.getSimpleName(), "getStructMemberValues(SymbolInfo)", "Unhandled type - value(s) not resolved!");
          return false;
        }
      }
    }
    catch( SymbolViewException ex ) {
      throw ex;
    }
    return true;
  }

  /**
   * Reads an enum node and fills each enumerator child with its constant value, as hex and in its
   * view format. Const enum members of a struct are read as plain values and a lone enumerator is
   * accepted as is; anything else returns false.
   */
  private boolean getEnumMemberValues( SymbolInfo variable ) throws SymbolViewException {
    String value = "";
    SymbolInfoDefault symInfo = (SymbolInfoDefault) variable;

    if( variable.isEnum() && (variable.getMemberCount() > 0) ) {
      getIntegralValue(variable);
      for( Iterator<SymbolInfo> it = ((SymbolInfo)symInfo).getMembers().iterator(); it.hasNext(); )
      {
        SymbolInfo sinfo= it.next();
        if( SymbolType.eSymbolClasses.get((int)sinfo.Class()) == SymbolType.eSymbolClasses.SC_MOE ) {
          sinfo.Address();
          ((SymbolInfoDefault)sinfo).m_strSingleFormatResolvedValue = "0x" + Long.toHexString( sinfo.getEnumMemberValueFromAddress() );
          ((SymbolInfoDefault)sinfo).m_ResolvedValue = getFormattedValue(sinfo, sinfo.getViewFormat());
        }
        else {
          m_Logger.logp(INFO, SymbolViewDefault.class.getSimpleName(), "getEnumMemberValues(SymbolInfo)", "Unhandled type - value(s) not resolved!");
          return false;
        }
      }
      return true;
    }
    else if( (SymbolType.eSymbolClasses.get((int)symInfo.Class()) == SymbolType.eSymbolClasses.SC_MOS) &&
             isIntegralType( symInfo ) ) { // Const Enums
      return  getIntegralValue( symInfo );
    }
    else if( SymbolType.eSymbolClasses.get((int)variable.Class()) == SymbolType.eSymbolClasses.SC_MOE ){
      return true;
    }
    return false;
  }

  /**
   * Formats caller-supplied bytes in the node's current view format without reading the target;
   * the node must be a SymbolInfoDefault.
   */
  @Override
  public synchronized String formatUserDataAsSymbolValue( byte [] data, SymbolInfo variable ) {
    return formatIntegralValue( data, (SymbolInfoDefault)variable );
  }

  /**
   * Gives an untyped symbol with no derived size a width of one word of its memory. Returns false
   * when nothing was set, including for memory classes other than file registers and program
   * memory.
   */
  @Override
  public boolean setDefaultDataSize( SymbolInfo symbol ) {
    
    if( (symbol != null) && (symbol.Type() == 0) && (symbol.getDerivedIntrinsicSize() == 0) ) {
      switch( symbol.Memory() ) {
        case FILE_REGISTER:
          /* let fall through */
        case IFILE_REGISTER:
          symbol.setUserDefinedSize( m_FileRegs.WordSize() );
          return true;
        case PROGRAM:
          symbol.setUserDefinedSize( m_Program.WordSize() );
          return true;
        default:
          break;
      }
    }
    return false;
  }
  
  /**
   * Parses user text into bytes and writes them to the symbol's target memory, committing
   * immediately. Returns false for empty text, for pointers not shown as dereferenced, and when a
   * pointer's target address is invalid; parse failures and unwritable addresses are logged or
   * skipped and still return true.
   */
  @Override
  public synchronized boolean writeValue( SymbolInfo variable, String origValue ) throws SymbolViewException  {
    int wordSize = 0;
    int wordInc = 0;
    int size = 0;
    boolean derefPtr = false;
    String value = origValue;
    long valAddr = 0;

    if( variable instanceof SymbolDefault ) {
      valAddr = variable.Address();

      if( (value != null) && value.length() == 0 ) {
        return false;
      }
        // A pointer can only be written through its dereferenced view; the new value then goes to
        // the pointee rather than the pointer itself.
        if( variable.isPointer() ) {
            if( ((SymbolInfoDefault)variable).valueAsContentsOfPtr ) {
                derefPtr = true;
            }
        else {
          return false;
        }
      }
      
      try {
        VirtualMemory vmem = null;

        // Only file-register and program memory are writable here; for other classes vmem stays
        // null and the write step is skipped.
        switch( variable.Memory() ) {
          case FILE_REGISTER:
            /* let fall through */
          case IFILE_REGISTER:
            vmem = m_FileRegs.GetVirtualMemory();
            wordSize = m_FileRegs.WordSize();
            wordInc = m_FileRegs.WordIncrement();
            break;
          case PROGRAM:
            vmem = m_Program.GetVirtualMemory();
            wordSize = m_Program.WordSize();
            wordInc = m_Program.WordIncrement();
            break;
          default:
            m_Logger.logp(INFO, SymbolViewDefault.class.getSimpleName(), "updateValue()", "Error - Unexpected memory type");
            break;
        }

        // Width is the derived size, so a value wider than the symbol is clamped below.
        size = ((SymbolDefault)variable).m_derivedSize;

        // Quoted single characters become their code: "'A'" becomes "65" and "'5'" becomes "53".
        // Longer quoted text only loses its quotes and is then parsed as a number.
        if( value.contains("'") || value.contains("\"") ) {
          value = value.replace("'", "");
          value = value.replace("\"", "");

          if ((value.length() == 1) && Character.isLetterOrDigit( value.charAt(0) )) {
            value = String.valueOf( value.codePointAt(0) );
          }
        }

        // Bitfields are merged into the current contents of their storage so neighbouring bits are
        // kept; the value becomes the whole merged word in hex.
        if( (variable.Class() == SymbolType.eSymbolClasses.SC_FIELD.value()) && (variable.BitMask() != 0) ) {
            long writemask = variable.BitMask();
            byte [] mem = new byte[size];
            long bitValue = Long.decode( value );
            
            vmem.RefreshFromTarget(valAddr, size);
            vmem.Read( valAddr, size, mem );
            long val = BytesToNumber( mem, mem.length, eByteOrder.LSB );
          
            val = calcMemoryValueFromBitfieldValue(writemask, bitValue, val);
            value = "0x" + Long.toHexString(val);
        }

        BigInteger big = null;

        // Values up to 8 bytes are parsed as a long: a leading 'b' or a binary view means base 2
        // with spaces allowed, so "b1010" is 10 and "1010 0001" in binary view is 161; otherwise
        // Long.decode accepts decimal, 0x hex, # hex and leading-zero octal. Checking 'b' only at
        // index 0 keeps hex text like "0xb" out of the binary path.
        if( size <= 8 ) {
          value = value.toLowerCase();
          int pos = value.indexOf("b");
          Long lval;
          if(  !(pos == 0) && !(variable.getViewFormat().equals(eFmtBin)) ) {
              lval = Long.decode(value);
          }
          else {
              value = value.substring(pos + 1);
              value = value.replace(" ", "");
              lval = Long.parseLong(value, 2);
          }
          // The long is widened to BigInteger so both paths share the range check and byte
          // conversion.
          big = BigInteger.valueOf( lval );
        }
        else {
          // Wider values use BigInteger with the prefix choosing the radix: "0x" hex, a leading
          // 'b' binary, a leading '0' octal, otherwise decimal.
          value = value.toLowerCase();
          int pos = value.indexOf("0x");

          if( pos != -1 ) {
            value = value.substring(pos + 2);
            big = new BigInteger(value, 16);
          }
          else {
            pos = value.indexOf("b");
            if( pos == 0 ) {
              value = value.substring(pos + 1);
              big = new BigInteger(value, 2);
            }
            else if( value.charAt(0) == '0' ) {
              big = new BigInteger(value, 8);
            }
            else {
              big = new BigInteger(value, 10 );
            }
          }
        }

        // The output buffer is exactly the symbol's width.
        byte [] num = new byte[size];
        int maxSymbolbits = (size * 8);

        // Values needing more bits than the symbol holds are clamped to its largest positive
        // value: an unsigned 1-byte symbol given 300 (9 bits) stores 255. bitLength excludes the
        // sign, so a signed byte given 200 (8 bits) is not clamped and stores 0xC8.
        if( maxSymbolbits < big.bitLength() ) {
          if (((SymbolDefault)variable).m_zSigned) {
            big = BigInteger.valueOf(2).pow( maxSymbolbits - 1 );
            big = big.subtract(BigInteger.ONE);
          } else {
            big = BigInteger.valueOf(2).pow( maxSymbolbits );
            big = big.subtract(BigInteger.ONE);
          }
        }

        for (int i = 0; i < num.length; i++) {
          num[i] = 0;
        }

        byte[] decode;

        int idx = 0;
        if( big != null ) {
          // Negative values pre-fill with 0xFF so bytes beyond the minimal two's-complement form
          // stay sign-extended.
          if( big.signum() < 0 ) {
            for( int i = 0; i < num.length; i++ ) {
              num[ i ] = (byte)0xFF;
            }
          }

          // toByteArray is big-endian, so it is copied in reverse to get
          // least-significant-byte-first order, truncated to size. Example: -2 in 4 bytes gives
          // {0xFE}, stored as FE FF FF FF.
          decode = big.toByteArray();
          for (int i = decode.length - 1; (i >= 0) && (idx < num.length); i--) {
            num[idx++] = decode[i];
          }
        }

        if( (vmem != null) && vmem.IsValidAddress(variable.Address()) && (num.length <= size) ) {
          // For a dereferenced pointer one word is read at the pointer's address and decoded as
          // the address to write to; an invalid target aborts with false.
          if( derefPtr ) {
            byte [] mem = new byte[wordInc];

            vmem.RefreshFromTarget(valAddr, wordInc);
            vmem.Read( valAddr, wordInc, mem);

            valAddr = BytesToNumber( mem, mem.length, eByteOrder.LSB );
            if( !vmem.IsValidAddress( valAddr ) ) {
              return false;
            }
          }
          // After a full write the change is committed to the device and the node marked for
          // refresh, so the next read shows the new value.
          if( vmem.Write( valAddr, num.length, num ) == num.length ) {
            vmem.CommitToTarget();
            ((SymbolInfoDefault)variable).refreshNeeded = true;
            return true;
          }
        }
        return true;
      }
      catch( NumberFormatException ex ) {
        m_Logger.logp(INFO, SymbolViewDefault.class.getSimpleName(), "updateValue()", "Error - Unable to convert user entered value.");
        return true;
      } 
    }
    return true;
  }
   
  /**
   * Reads the node either as itself or through its pointer, as its valueAsContentsOfPtr flag says.
   */
  private boolean getIntegralValue( SymbolInfo variable ) {
    return getIntegralValue( variable, ((SymbolInfoDefault)variable).valueAsContentsOfPtr  );
  }

  /**
   * Always takes the dereferencing path, whatever the node's own flag.
   */
  private boolean getIntegralPtrValue( SymbolInfo variable ) { /* special case - bypass check for valAsContentsOfPtr flag */
    return getIntegralValue( variable, true  );
  }

  /**
   * Reads a node's bytes from target memory, formats them in its view format and stores the text
   * in m_ResolvedValue, also keeping the bytes and a hex rendering on the node. Returns true when
   * any text was produced.
   */
  private boolean getIntegralValue( SymbolInfo variable, boolean asPtrDereference ) { 
    String value = "";
    int wordSize = 0, wordInc = 0, size = 0;

    if( variable == null ) {
      return false;
    }
    assert ((variable instanceof SymbolDefault) && (variable instanceof SymbolInfoDefault));
    // Sizes are recomputed on every read, so a changed type takes effect.
    updateSymbolIntrinsics( (SymbolDefault)variable );
    VirtualMemory vmem = null;

    switch( variable.Memory() ) {
      case FILE_REGISTER:
        /* let fall through */
      case IFILE_REGISTER:
        if( m_FileRegs != null) {
          vmem = m_FileRegs.GetVirtualMemory();
          wordSize = m_FileRegs.WordSize();
          wordInc = m_FileRegs.WordIncrement();
        }
        break;
      case PROGRAM:
        if( m_Program != null ) {
          vmem = m_Program.GetVirtualMemory();
          wordSize = m_Program.WordSize();
          wordInc = m_Program.WordIncrement();
        }
        break;
        // EEPROM is handled by its own case, so the default branch only searches for UNKNOWN
        // symbols and logs any other class.
        case EEPROM:
            if( m_EEDataMem != null ) {
                vmem = m_EEDataMem.GetVirtualMemory();
                wordSize = m_EEDataMem.WordSize();
                wordInc = m_EEDataMem.WordIncrement();
            }
        break;
      default:
        // Unknown memory classes are searched by address: configuration bits, then EEData, then
        // program memory, which is accepted only for functions.
        if( (variable.Memory() == eSymbolMemory.UNKNOWN) ||
                (variable.Memory() == eSymbolMemory.EEPROM) ) {
          // Could be read only Configuration Bits
          if( (m_ConfigBitsMem != null) && m_ConfigBitsMem.GetVirtualMemory().IsValidAddress(variable.Address()) ) {
            vmem = m_ConfigBitsMem.GetVirtualMemory();
            wordSize = m_ConfigBitsMem.WordSize();
            wordInc = m_ConfigBitsMem.WordIncrement();
            break;
          }
          else if( (m_EEDataMem != null) && m_EEDataMem.GetVirtualMemory().IsValidAddress(variable.Address()) ) {
            vmem = m_EEDataMem.GetVirtualMemory();
            wordSize = m_EEDataMem.WordSize();
            wordInc = m_EEDataMem.WordIncrement();
            break;
          }
          else if( (m_Program != null) && m_Program.GetVirtualMemory().IsValidAddress(variable.Address()) ) {
            if( variable.isFcn() ) {
              vmem = m_Program.GetVirtualMemory();
              wordSize = m_Program.WordSize();
              wordInc = m_Program.WordIncrement();
            }
          }
        }
        else {
          m_Logger.logp(INFO, SymbolViewDefault.class.getSimpleName(), "getIntegralValue()", "Error - Unexpected memory type");
        }
        break;
    }

    if( vmem != null ) {
      if( variable.isPointer() ) {
        // Pointers use their derived pointer size or at least 2 bytes; other nodes use an
        // overridden length, then the derived size, then one word.
        size = (((SymbolDefault)variable).m_derivedPointerSize != 0) ? ((SymbolDefault)variable).m_derivedPointerSize : Math.max( wordSize, 2 );
      }
      else {
        if( ((SymbolDefault)variable).sizeOverriden() ) /* for overriding sizes like in autos */
        {
          size = ((SymbolDefault)variable).ByteLength();
        }
        else {
          size = ((SymbolDefault)variable).m_derivedSize;
        }
        if( size <= 0 ) {
          size = wordSize;
        }
      }

      if( vmem.IsValidAddress(variable.Address()) ) {
        ((SymbolInfoDefault)variable).memBytes = readMemoryBlock( variable.Memory(), variable.Address(), size );
        byte [] mem = ((SymbolInfoDefault)variable).memBytes;
        ((SymbolInfoDefault)variable).copyBufferOnFormatRequested = false;

        // Dereferencing decodes the bytes just read as an address and reads the pointee there,
        // widening to the derived size when the pointer was narrower.
        if( asPtrDereference ) {
          long valAddr;
          valAddr = BytesToNumber( mem, mem.length, eByteOrder.LSB );

          if( (mem != null) && (mem.length < ((SymbolDefault)variable).m_derivedSize) ) {
            size = ((SymbolDefault)variable).m_derivedSize;
          }
          
          ((SymbolInfoDefault)variable).memBytes = readMemoryBlock(  variable.Memory(), valAddr, size );
          ((SymbolInfoDefault)variable).copyBufferOnFormatRequested = false;
          mem = ((SymbolInfoDefault)variable).memBytes;
        }
        // Both the view-format text and a hex rendering are kept on the node.
        value = this.formatIntegralValue( mem, (SymbolInfoDefault)variable );
        ((SymbolInfoDefault)variable).m_strSingleFormatResolvedValue = this.formatIntegralValue( mem, 0, (SymbolInfoDefault)variable, eFmtHex );
      }
      else if( m_Device.getFamily() == FamilyDefinitions.Family.PIC32  ) {
        ((SymbolInfoDefault)variable).memBytes = new byte[size];
        byte [] mem = ((SymbolInfoDefault)variable).memBytes;

        if( m_Stack.GetVirtualMemory().IsValidAddress(variable.Address()) ) {
          vmem = m_Stack.GetVirtualMemory();
          if( vmem != null ) {
            ((SymbolInfoDefault)variable).memBytes = new byte[wordSize];
            mem = ((SymbolInfoDefault)variable).memBytes;
            vmem.RefreshFromTarget(variable.Address(), m_Stack.WordSize() );
            if( (mem != null) && (vmem.Read( variable.Address(), wordSize, mem) == wordSize) )
            {
              ((SymbolInfoDefault)variable).copyBufferOnFormatRequested = false;
              value = formatIntegralValue( mem, (SymbolInfoDefault)variable );
              ((SymbolInfoDefault)variable).m_strSingleFormatResolvedValue = formatIntegralValue( mem, 0, (SymbolInfoDefault)variable, eFmtHex );
            }
          }
        }
        else if( m_Program != null ) {
          vmem = m_Program.GetVirtualMemory();
          if( vmem.IsValidAddress(variable.Address()) ) {
            vmem.RefreshFromTarget(variable.Address(), size);
            vmem.Read( variable.Address(), mem.length, mem );

            if( asPtrDereference ) {
              long valAddr;
              valAddr = BytesToNumber( mem, mem.length, eByteOrder.LSB );

              if( (mem != null) && (mem.length < ((SymbolDefault)variable).m_derivedSize) ) {
                ((SymbolInfoDefault)variable).memBytes = new byte[((SymbolDefault)variable).m_derivedSize];
                mem = ((SymbolInfoDefault)variable).memBytes;
              }

              if( vmem.IsValidAddress(valAddr) ) {
                vmem.RefreshFromTarget(valAddr, ((SymbolDefault)variable).m_derivedSize);
                vmem.Read( valAddr, ((SymbolDefault)variable).m_derivedSize, mem );
              }
            }

            ((SymbolInfoDefault)variable).copyBufferOnFormatRequested = false;
            value = this.formatIntegralValue( mem, (SymbolInfoDefault)variable );
            ((SymbolInfoDefault)variable).m_strSingleFormatResolvedValue = this.formatIntegralValue( mem, 0, (SymbolInfoDefault)variable, eFmtHex );
          }
          else {
            value = NbBundle.getMessage(SymbolViewDefault.class, "SYMBOL_INVALID_ADDRESS");
          }
        }
        else {
          value = NbBundle.getMessage(SymbolViewDefault.class, "SYMBOL_ERROR");
          String msg = String.format("Error - Symbol address is not valid! Symbol: %s Address: 0x%X", variable.Name(),variable.Address());
          m_Logger.logp(INFO, SymbolViewDefault.class.getSimpleName(), "getIntegralValue(SymbolInfo, boolean)", msg);
        }
      }
      else {
        String msg = String.format("Error - Symbol address is not valid! Symbol: %s Address: 0x%X", variable.Name(),variable.Address());
        m_Logger.logp(INFO, SymbolViewDefault.class.getSimpleName(), "getIntegralValue(SymbolInfo, boolean)", msg);
      }
    }

    // Only empty text counts as failure; the error messages set above become the displayed value
    // and return true.
    if( value.length() == 0 ) {
      return false;
    }
    ((SymbolInfoDefault)variable).m_ResolvedValue = value;
    return true;
  }

  /**
   * Formats from offset 0 in the node's own view format.
   */
  private String formatIntegralValue( byte[] data, SymbolInfoDefault symbol ) {
    return formatIntegralValue( data, 0, symbol, symbol.m_ViewFormat );
  }  

  /**
   * Extracts a bitfield from raw bytes: masks and shifts the value down, then returns it least
   * significant byte first without the sign-padding byte. Example: bytes 54 12 (0x1254) with mask
   * 0xF0 give 5 and return {05}; a field value of 0xF0 has toByteArray {00, F0}, so the leading 00
   * is dropped and {F0} is returned.
   */
  private byte [] convertMemDataToBitfieldData( byte [] data, int offset, int len, SymbolInfo symbol ) {
    assert( (data != null) && (data.length != 0) );
    
    long bitmask = symbol.BitMask();
    int intrinsicSize = symbol.ByteLength();
    byte [] bitdata = null;
    long lvalue = BytesToNumber( data, offset, len, eByteOrder.LSB );
    long ltrail = Long.numberOfTrailingZeros( bitmask );

    lvalue = (lvalue & bitmask) >> (int)ltrail;

    BigInteger big = BigInteger.valueOf( lvalue );
    byte [] decode = big.toByteArray();

    int stop = 0;
    if( (lvalue == 0)  || (decode[0] != 0) ) {
      bitdata = new byte[decode.length];
    }
    else {
      bitdata = new byte[decode.length - 1]; // drop the leading sign padding byte
      stop = 1; 
    }
 
    int idx = 0;
    int endpos = (intrinsicSize > 0) && (intrinsicSize < (decode.length - 1)) ? intrinsicSize : decode.length - 1;
    
    for (int i = endpos; (i >= stop) && (idx < bitdata.length); i--) {
      bitdata[idx++] = decode[i];
    }
    return bitdata;           
  }
  
  /**
   * Merges a bitfield value into a memory word. Example: mask 0xF0, value 5, memory 0x1234: the
   * trailing-zero count is 4, the field bits are cleared to 0x1204, and 5 limited to the field
   * width and shifted left by 4 adds 0x50, giving 0x1254. A zero value only clears the field;
   * results are limited to 32 bits.
   */
  private long calcMemoryValueFromBitfieldValue (long bitmask, long lbitValue, long memValueBefore) {
      long ltrail = Long.numberOfTrailingZeros( bitmask );
      
      if( lbitValue == 0 ) {
        return (memValueBefore & (~bitmask & 0xFFFFFFFFl));
      }
      else {
        memValueBefore &= ~bitmask;
        return (memValueBefore | (lbitValue & (bitmask >> (int)ltrail)) << (int)ltrail & 0xFFFFFFFFl);
      }
  }
  
  /**
   * Formats bytes starting at offset in the given view format and always stores a hex rendering on
   * the node as well. Returns "" for a null node or data, and the unable-to-resolve message when
   * the buffer is shorter than the size.
   */
  private String formatIntegralValue( byte[] data, int offset, SymbolInfoDefault symbol, eNumericFormat viewFormat )   {
    String value = "";
    byte[] databuf = data;
    
    if( symbol == null ) {
      return "";
    }

    if( data == null ) {
      return "";
    }

    int size = symbol.m_derivedSize;

    if( size == 0 ) {
      updateSymbolIntrinsics(symbol);
      assert( symbol.m_derivedSize != 0 );
      size = symbol.m_derivedSize;
    }

    // Array reads pass a shared block; this copies the element's slice into the node's own buffer
    // so getFormattedValue can reformat it later without reading the target. The copy happens only
    // when enough bytes remain after offset.
    if( symbol.copyBufferOnFormatRequested ) { /* may be redundant could have already been done in getIntegralValue() calls */
      if( (symbol.memBytes == null) || (symbol.memBytes.length < size) ) {
        symbol.memBytes = new byte[size];
      }

      if( (data.length - offset) >= size ) {
        System.arraycopy(data, offset, symbol.memBytes, 0, size );
        symbol.copyBufferOnFormatRequested = false;
      }

    }
    
    // A pointer shown as an address is formatted at pointer width, capped to the bytes available.
    if( (!symbol.valueAsContentsOfPtr && symbol.isPointer()) || symbol.isPointerPointer() ) {
      
      switch( symbol.Memory() ) {
        case FILE_REGISTER:
          /* let fall through */
        case IFILE_REGISTER:
          size = (symbol.m_derivedPointerSize != 0) ? symbol.m_derivedPointerSize : (m_FileRegs != null) ? Math.max(m_FileRegs.WordIncrement(), 2) : 0;
          break;
        case PROGRAM:
          size = (symbol.m_derivedPointerSize != 0) ? symbol.m_derivedPointerSize : (m_Program != null) ? Math.max( m_Program.WordIncrement(), 2 ) : 0;
          break;
        default:
          size = 0;
          break;
      }

      if( size > databuf.length ) {
        size  = databuf.length;
      }

      assert( size != 0 );
    }

    // Bitfields format the extracted field instead of the raw storage, falling back to the raw
    // bytes when extraction gives nothing.
    if( (symbol.Class() == SymbolType.eSymbolClasses.SC_FIELD.value()) && (symbol.BitMask() != 0) ) {
      assert( offset == 0 );
      databuf = convertMemDataToBitfieldData( data, offset, size, symbol );

      if( ( (databuf == null) | (databuf.length == 0) ) ) { /* fall back to the raw data so the field is never blank */
        databuf = data;
      }
      size = databuf.length;
    }

    long lval = 0;
    // Clamped to 1 through 8 bytes so the value fits a long.
    size = Math.max( 1, size);
    size = Math.min( 8, size );
    if( (databuf.length >= size) && (size <= databuf.length) ) {
      String monospaces = "";
      lval = BytesToNumber( databuf, offset, size, eByteOrder.LSB );
      // Builds a format such as "0x%04X" for 2 bytes, so the hex text has two digits per byte:
      // 0x1F in 2 bytes reads "0x001F".
      String szFormat = String.format( "0x%c0%dX", '%', (size << 1));
      symbol.m_strSingleFormatResolvedValue = String.format( szFormat, lval );

      Double f;
      switch( viewFormat ) {
        // Fractional (Q) format: the value is divided by 2^(bits-1) after two's-complement sign
        // handling. Example with 2 bytes: 0x4000 / 0x8000 gives 0.5, while 0xC000 has the sign bit
        // set, becomes 0xC000 - 0x10000 = -16384, and gives -0.5.
        case eFmtDsPicFrac:
          boolean neg = false;
          long fracDiv = 1;

          fracDiv <<= ( (size*8) - 1);

          lval = BytesToNumber( databuf, offset, size, eByteOrder.LSB );

          if( (fracDiv & lval) == fracDiv ) {
              neg = true;
              lval -= (fracDiv << 1);
          }

          f = 0.0;
          if( fracDiv != 0 ) {
            f = new Double( (double)lval / (double)fracDiv );

            if( !neg && (f < 0.0) ) {
              f = -f;
            }
          }

          value = Double.toString( f.doubleValue() );
          break;

        case eFmtAscii:
          // For numbers or non-displayable characters set to period ( . )
          if( symbol.isChar() ) {
            Character c = new Character( (char)symbol.getIntegalValue() );
            boolean isDisplayable = Character.isLetter(c) || Character.isDigit(c) || Character.isSpaceChar(c);

            if( isDisplayable && !(Character.isISOControl(c)) ) {
                value = "'" + new Character(c).toString() + "'";
            }
            else {
                value = "'.'";
            }
            break;
          }

          // Other types show each byte as a character from the highest offset down, so bytes 41 42
          // stored least significant first read 'BA'.
          value = "'";
          short c;

          for( int i = (size - 1); i >= 0; i-- ) {
            c = (short) (databuf[offset + i] & 0xFF);
            if( isDisplayableChar((char)c) && !(Character.isISOControl((char)c)) ) {
              value += new Character((char) c).toString();
            }
            else {
              value += '.';
            }
          }
          value += "'";
          break;

        case eFmtBin:
          value = ConvUtils.formatBinaryString( databuf, offset, size );
          break;

        case eFmtHex:
          lval = BytesToNumber( databuf, offset, size, eByteOrder.LSB );
          szFormat = String.format( "0x%c0%dX", '%', (size << 1));
          value = String.format( szFormat, lval );
          break;

        case eFmtIEEE24bit:
          /* let fall through */
        case eFmtIEEE:
          /**
           * Handle the case where user is formatting a pointer
           * that is pointing to an IEEE type. Since the pointer
           * value is not the same as the object pointed to, it 
           * must be read again.
           */
          switch( eFundamentalType.get(symbol.baseType) ) {
            // Float types reinterpret the bytes as IEEE single bits; a 24-bit float is shifted
            // left by 8 so its three bytes fill the top of the 32-bit pattern.
            case ST_FLOAT:
              /* let fall through */
            case ST_FLOATMLE:
              /* let fall through */
            case ST_FLOATMBE:
              value = Float.toString( Float.intBitsToFloat( BytesToNumber( databuf, offset, size, eByteOrder.LSB).intValue() ));
              break;
            case ST_FLOAT24:
              value = Float.toString( Float.intBitsToFloat( BytesToNumber( databuf, offset, size, eByteOrder.LSB).intValue() << 8));
              break;
            default:
              /**
               * Re-read the value from memory; formatting a pointer type as IEEE or
               * double would otherwise always return 0.
               */
              databuf = readMemoryBlock(symbol.Memory(), symbol.Address(), 4 );
              if( (databuf != null) && (databuf.length > 0) ) {
                // The 24-bit view applies the same left shift as ST_FLOAT24.
                if( symbol.m_ViewFormat == eNumericFormat.eFmtIEEE24bit ) {
                  value = Float.toString( Float.intBitsToFloat( BytesToNumber( databuf, 0, databuf.length, eByteOrder.LSB).intValue() << 8 ));
                }
                else {
                  value = Float.toString( Float.intBitsToFloat( BytesToNumber( databuf, 0, databuf.length, eByteOrder.LSB ).intValue() ));
                }
              }
              break;
            }
            break;
          case eFmtDouble:
            // Float and double types reinterpret the bytes as IEEE double bits; ST_NULL re-reads 8
            // bytes at the node's address, and other types use the whole buffer.
            switch( eFundamentalType.get(symbol.baseType) ) {
              case ST_FLOAT:
                /* let fall through */
              case ST_FLOATMLE:
                /* let fall through */
              case ST_FLOATMBE:
                /* let fall through */
              case ST_DOUBLE:
                value = Double.toString( Double.longBitsToDouble( BytesToNumber( databuf, offset, size, eByteOrder.LSB).longValue() ));
                break;
              default:
                if(  eFundamentalType.get(symbol.baseType) == eFundamentalType.ST_NULL) {
                  /**
                   * Re-read the value from memory; formatting a pointer type as IEEE or
                   * double would otherwise always return 0.
                   */
                  databuf = readMemoryBlock(symbol.Memory(), symbol.Address(), 8 );
                  if( (databuf != null) && (databuf.length > 0) ) {
                    value = Double.toString( Double.longBitsToDouble( BytesToNumber( databuf, offset, databuf.length, eByteOrder.LSB).longValue() ));
                  }
                  break;
                }
                value = Double.toString( Double.longBitsToDouble( BytesToNumber( databuf, offset, databuf.length, eByteOrder.LSB).longValue() ));
                break;
            }
            break;
          case eFmtDec:
            value = formatDecimalType( eFundamentalType.get(symbol.baseType), databuf, offset, size );
            break;
          case eFmtOct:
            // Octal text carries a leading 0, matching C notation.
            value = "0" + Long.toOctalString( BytesToNumber( databuf, offset, size, eByteOrder.LSB).longValue() );
            break;
          // Unknown formats fall back to padded hex and are logged.
          default:
            lval = BytesToNumber( databuf, offset, size, eByteOrder.LSB );
            szFormat = String.format( "0x%c0%dX", '%', (size << 1));
            value = String.format( szFormat, lval );
            m_Logger.logp(INFO, SymbolViewDefault.class.getSimpleName(), "formatIntegralValue()",
                          "Unexpected format type: " + symbol.m_ViewFormat.toString() + ", " + "defaulting to hexadecimal. \n");
          }
          return value;
        }
    return NbBundle.getMessage(SymbolViewDefault.class, "ERR_UNABLE_TO_RESOLVE");
  }

  /**
   * Counts padding spaces to align a second column: 20 minus the first field's length plus two per
   * byte short of 8. Example: "0x1F" with 2 bytes gives 16 + 12 = 28 spaces; a non-positive count
   * gives an empty string.
   */
  private String calcMonoSpaces( String firstField, int bytelen ) {
    int fixedCol = 20;
    String monoSpace = "";

    fixedCol -= firstField.length();
    fixedCol += (8 - bytelen) * 2;

    while( fixedCol > 0 ) {
      monoSpace += " ";
      fixedCol--;
    }

    return monoSpace;
  }

  /**
   * Formats bytes as decimal according to the fundamental type. Signed types narrow through the
   * Java type of their width, and the later cases print unsigned values.
   */
  private String formatDecimalType( eFundamentalType baseType, byte[] databuf, int offset, int size ) {
    String value = "";

    switch( baseType ) {
      case ST_FLOAT:
        /* let fall through */
      case ST_DOUBLE:
        /* let fall through */
      case ST_INT:
        /* let fall through */
      case ST_LONG:
        /* let fall through */
      case ST_LONGLONG:
        // Only widths 2, 4 and 8 are handled here; other sizes leave the text empty.
        switch( size ) {
          case 2:
            value = Short.toString( BytesToNumber( databuf, offset, size, eByteOrder.LSB).shortValue() );
            break;

          case 4:
            value = Integer.toString( BytesToNumber( databuf, offset, size, eByteOrder.LSB).intValue() );
            break;

          case 8:
            value = Long.toString( BytesToNumber( databuf, offset, size, eByteOrder.LSB).longValue() );
            break;
        }
        break;
        case ST_CHAR:
          // A one-byte char is narrowed with byteValue, so 0xFF prints as -1.
          if (size == 1) {
              value = Integer.toString( BytesToNumber( databuf, offset, size, eByteOrder.LSB).byteValue() );
          }
          else {
              value = Integer.toString( BytesToNumber( databuf, offset, size, eByteOrder.LSB).intValue() );
          }
        break;
        // Unsigned chars go through shortValue, which does not narrow to a signed byte.
        case ST_UCHAR:
          value = Integer.toString( BytesToNumber( databuf, offset, size, eByteOrder.LSB).shortValue() );
        break;
        case ST_SHORT:
	  value = Short.toString( BytesToNumber( databuf, offset, size, eByteOrder.LSB).shortValue() );
        break;
        case ST_USHORT:
	  value = Integer.toString( BytesToNumber( databuf, offset, size, eByteOrder.LSB).intValue() );
        break;
        // 24-bit signed values are sign-extended by hand: 0xFFFFFE has bit 23 set and prints as
        // 0xFFFFFE - 0x1000000 = -2.
        case ST_SLONG: // signed 24 bit long
          boolean signed = false;
          int val = BytesToNumber( databuf, offset, size, eByteOrder.LSB ).intValue();

          if( (val & 0x800000) == 0x800000 ) {
            signed = true;
          }

          if( signed ) {
            value = String.format( "%d", val - 0x1000000 );
          }
          else {
            value = String.format( "%d", val );
          }
        break;
        /**
         *  Unsigned types are formatted as unsigned decimal.
         */
        case ST_UINT:
          /* let fall through */
        case ST_ULONG:
          /* let fall through */
        case ST_USLONG:
          value = Long.toString( BytesToNumber( databuf, offset, size, eByteOrder.LSB).longValue() );
        break;
        // Uses the BigInteger from BigBytesToNumber in base 10, the only case here not limited to
        // a long.
        case ST_ULONGLONG:
          value = BigBytesToNumber( databuf, offset, size, eByteOrder.LSB ).toString(10);
        break;
        default:
          if( size != 0 ) {
            value = Long.toString( BytesToNumber( databuf, offset, size, eByteOrder.LSB).longValue() );
          }
          else {
            m_Logger.logp(INFO, SymbolViewDefault.class.getSimpleName(), "formatIntegralValue()", "Unexpected type");
          }
    }
    return value;
  }
  
  /**
   * Removes every bracketed subscript from a qualified name so the translator can be asked for the
   * type's layout by name. Example: "s[2].inner[1]" becomes "s.inner[1]" and then "s.inner".
   */
  private String resolveArrayStructName( String fullAryPathName ) {
    String Name = new String( fullAryPathName );
    int len = Name.length();
    int lftpos = 0;
    int rtpos = 0;

    while( (lftpos != -1) && (rtpos != -1) ) {
      lftpos = Name.indexOf("[");
      rtpos = Name.indexOf("]");
      
      if( (lftpos != -1) && (rtpos != -1) ) {
        rtpos++;
        
        if( rtpos < len ) {
          Name = Name.substring( 0, lftpos ) + Name.substring( rtpos, Name.length() );
        }
        else {
          Name = Name.substring( 0, lftpos );
        }
     }
    }
    return Name;
  }

  /**
   * Copies the translator's member list for a struct or enum name at the given address into a new
   * list.
   */
  private LinkedList<ISymbol> getStructMemberList( String structName, long lPC, long structAddr ) throws TranslatorException {
    LinkedList<ISymbol> members = new LinkedList<>();

    assert( m_translator != null );
    members.addAll( m_translator.getStructMemberInfo( structName, lPC, structAddr ) );
    return members;
  }

  /**
   * Adds a child for each member the translator lists for this struct or enum and expands those
   * children: struct and integral arrays into element trees, nested structs recursively, pointers
   * with a pointee child, and enums read at once. A translator failure is stored in InternalEx for
   * resolve to report, and no children are added.
   */
  private SymbolInfo buildStructMembersList( SymbolInfoDefault symInfo, long lPC, long structAddr ) {

    assert( (symInfo.isStruct() || symInfo.isEnum() ));
    assert( symInfo instanceof SymbolInfoDefault );

    LinkedList<ISymbol> members = new LinkedList<>();
    SymbolInfo symMember;
    String structName;

    // Subscripts are removed so every element of a struct array shares its type's member list.
    structName = resolveArrayStructName(symInfo.qualifiedName);

    try {
      members.addAll( getStructMemberList( structName, lPC, structAddr ));
    }
    catch( TranslatorException ex ) {
      symInfo.InternalEx = new SymbolViewException( ex );
    }

    for( ListIterator<ISymbol> itSymbol = members.listIterator(); itSymbol.hasNext(); ) {
      symMember = symInfo.addChild( itSymbol.next() );

      if( symMember.isArray() ) {
        if( symMember.isStruct() ) {
          symMember = buildStructArrayMembersList( (SymbolInfoDefault)symMember, lPC );
        }
        else if( isIntegralType( (SymbolDefault)symMember, true ) ) {
          symMember = buildArrayMembersList((SymbolInfoDefault)symMember, lPC );
          // Integral array members that are pointers also get a pointee child.
          if( symMember.isPointer() )
            addPointerMember( symMember );
        }
      }
      else if( symMember.isStruct() ) {
        if( !symMember.isPointer() ) {
          String fieldName = resolveArrayStructName(symMember.getQualifiedName());
          LinkedList<ISymbol> fieldMembers = null;

          try {
            // Each nested struct's member list is fetched at its own address to decide how to
            // expand it.
            fieldMembers = getStructMemberList( fieldName, lPC, symMember.Address() );
          }
          catch( TranslatorException ex ) {
            ((SymbolInfoDefault)symMember).InternalEx = new SymbolViewException( ex );
          }

          // Nested structs with members of their own are expanded in place at their address.
          if( (fieldMembers != null) && !fieldMembers.isEmpty() ) {
            buildStructMembersList( (SymbolInfoDefault)symMember, lPC, symMember.Address() );
          }
          else {
            // A nested struct with an empty member list is marked evaluateAsIntegral; under a
            // parent not yet marked forceLastElement it is marked so and expanded once more,
            // otherwise it is sized as one stack word, or 4 bytes without a stack model.
            if( !symInfo.forceLastElement ) {
              ((SymbolInfoDefault)symMember).forceLastElement = true;
              if( (fieldMembers == null) || fieldMembers.isEmpty() ) {
                ((SymbolInfoDefault)symMember).evaluateAsIntegral = true;
              }
              buildStructMembersList( (SymbolInfoDefault)symMember, lPC, symMember.Address() );
            }
            else {
              if( (fieldMembers == null) || fieldMembers.isEmpty() ) {
                ((SymbolInfoDefault)symMember).evaluateAsIntegral = true;
              }
              ((SymbolDefault)symMember).setByteLength( (m_Stack != null) ? m_Stack.WordSize() : 4, true );
            }
          }
        }
        else {
          ((SymbolInfoDefault)symMember).evaluateAsIntegral = true;
          // Struct pointers are not expanded; they are read as one value now and flagged as a
          // struct pointer inside a struct.
          getIntegralValue( symMember );
          ((SymbolInfoDefault)symMember).isStructElementAndStructPointer = true;
        }
      }
      else if( symMember.isPointer() ) {
        ((SymbolInfoDefault)symMember).evaluateAsIntegral = true;
        addPointerMember( symMember, true );
      }
      else if( symMember.isEnum() ) {
        ((SymbolInfoDefault)symMember).evaluateAsIntegral = true;
        getIntegralValue(symMember);
      }
    }
    return symInfo;
  }

  /**
   * Builds the type text for the dimensions after a given level, counting only positive
   * dimensions. Example: dims {3, 4, 5, 0} give "[4][5]" for level 0, "[5]" for level 1 and "" for
   * level 2, so a row node shows the shape of what it holds.
   */
  private String buildSupplementalArrayTypeInfo( ISymbol.ArrayInfo aryInfo, int level ) {
    String Info = "";
    
    int idx = level;
    int lastDim = 0;
    
    for(long elements : aryInfo.m_lDim ) {
      if( elements > 0 ) {
        lastDim++;
      }
    }
    
    for( int i = 0; i < lastDim; i++ ) {
      if( level < i ) {
        Info += String.format("[%d]", aryInfo.m_lDim[i] );
      }
    }
    return Info;
  }
  
  /**
   * Lays the elements out from the node's own address.
   */
  private SymbolInfo buildArrayMembersList( SymbolInfoDefault symInfo, long lPC ) {
    return buildArrayMembersList( symInfo, lPC, symInfo.Address() );
  }
  
  /* custom for managed symbols */
  private SymbolInfo buildArrayMembersList( SymbolInfoDefault symInfo, long lPC, long aryAddress ) {

    // Builds element nodes for an integral array of up to four dimensions, nested one level per
    // dimension, with only the innermost level holding values. The array info comes from the node,
    // or from the translator when its first dimension is 0; m_lDim needs at least four entries
    // because the loops index [1] to [3] directly.
    assert( symInfo.isArray());
    assert( symInfo instanceof SymbolDefault);

    LinkedList<ISymbol> members = new LinkedList<>();
    SymbolDefault elem = null;
    SymbolInfoDefault dim1Elem = null;
    SymbolInfoDefault dim2Elem = null;
    SymbolInfoDefault dim3Elem = null;
    SymbolInfoDefault dim4Elem = null;

    
    ISymbol.ArrayInfo aryInfo = null;
    
    try {
      aryInfo = symInfo.getAryInfo();
      if( aryInfo.m_lDim[0] == 0 ) {
        aryInfo = m_translator.getArrayInfo( symInfo.qualifiedName, lPC );
      }
    }
    catch( TranslatorException ex ) {
      Exceptions.printStackTrace( ex );
    }

    if( aryInfo != null ) {
      // A missing array address falls back to lPC plus aryAddress.
      if( aryInfo.m_lAddress == 0 ) {
        aryInfo.m_lAddress = lPC + aryAddress;
      }

      int elemsize = 1;
      int DimCount = 0;

      for( long elements : aryInfo.m_lDim ) {
        if( elements > 0 ) {
          symInfo.m_AbstractTypeInfo += String.format("[%d]", elements);
          elemsize *= elements;
          DimCount++;
        }
      }

      // Element size is the total size over the element count: int a[3][5] of 30 bytes has 15
      // elements of 2 bytes, and the root's type text has gained "[3][5]".
      elemsize = (int)(aryInfo.m_lSize / elemsize );

      String abstractTypeInfo1 = buildSupplementalArrayTypeInfo(aryInfo, 0);
      String abstractTypeInfo2 = buildSupplementalArrayTypeInfo(aryInfo, 1);
      String abstractTypeInfo3 = buildSupplementalArrayTypeInfo(aryInfo, 2);
      String abstractTypeInfo4 = buildSupplementalArrayTypeInfo(aryInfo, 3);

      long addrOffset = 0;

      // Nodes flagged as CPU register references take the passed address; others start at their
      // own address.
      if( symInfo.addressIsCPURegisterRef ){
        addrOffset = aryAddress;
      }
      else {
        addrOffset = symInfo.Address();
      }

      // addrOffset advances by one element only at the innermost level, so leaves are row-major
      // and contiguous: int a[2][3] at 0x100 puts a[0][0] at 0x100, a[0][1] at 0x102 and a[1][2]
      // at 0x10A. Outer nodes take the address of their first leaf.
      for( int i=0; i < aryInfo.m_lDim[0]; i++ ) {
        String dim0 = String.format( "[%d]", i );
        elem = new SymbolDefault( symInfo.rootSymbol, addrOffset, symInfo.Name() + dim0 );
        if( elem != null ) {

          // Elements with no length of their own inherit the array node's byte length.
          if( elem.ByteLength() == 0 ) {
            if( symInfo.ByteLength() != 0 ) {
              elem.setByteLength( symInfo.ByteLength(), true );
            }
          }

          dim1Elem = new SymbolInfoDefault<>( elem, symInfo.qualifiedName + dim0, 0 );
    
          if( dim1Elem != null ) {
            if( dim1Elem != null ) {
              // Leaf pointers get a pointee child; other leaves are marked final level.
              if( DimCount == 1 ) {
                addrOffset += elemsize;

                if( dim1Elem.isPointer() ) {
                  addPointerMember( dim1Elem );
                }
                else {
                  dim1Elem.isFinalLevel = true;
                }
              }
              else {
                dim1Elem.m_AbstractTypeInfo = abstractTypeInfo1;
              }
              
              // Every element copies the root's dereference flags, so a dereferenced array reads
              // through pointers at each leaf.
              dim1Elem.valueAsContentsOfPtr = symInfo.valueAsContentsOfPtr;
              dim1Elem.valueAsContentsOfPtrPtr = symInfo.valueAsContentsOfPtrPtr;
              symInfo.addChild( dim1Elem );
            }       

            // Missing dimensions are 0, so the inner loops do not run for arrays with fewer
            // dimensions.
            for( int j=0; j < aryInfo.m_lDim[1]; j++ ) {
              String dim1 = String.format( "[%d]", j );
              elem = new SymbolDefault( dim1Elem, addrOffset, dim1Elem.Name() + dim1 );

              if( elem != null ) {
                elem.m_AbstractTypeInfo = "";
                dim2Elem = new SymbolInfoDefault<>( elem, dim1Elem.qualifiedName + dim1, dim1Elem.memberLevel );

                if( dim2Elem != null ) {
                  if( DimCount == 2 ) {
                    addrOffset += elemsize;

                    if( dim2Elem.isPointer() ) {
                      addPointerMember( dim2Elem );
                    }
                    else {
                      dim2Elem.isFinalLevel = true;
                    }
                  }
                  else {
                    dim2Elem.m_AbstractTypeInfo = abstractTypeInfo2;                    
                  }
                  
                  dim2Elem.valueAsContentsOfPtr = symInfo.valueAsContentsOfPtr;
                  dim2Elem.valueAsContentsOfPtrPtr = symInfo.valueAsContentsOfPtrPtr;
                  
                  dim1Elem.addChild( dim2Elem );
                }
              } 

              for( int k=0; k < aryInfo.m_lDim[2]; k++ ) {
                String dim2 = String.format( "[%d]", k );

                if( dim2Elem != null ) {
                  elem = new SymbolDefault( dim2Elem, addrOffset, dim2Elem.Name() + dim2 );
                }
                if( elem != null ) {
                  elem.m_AbstractTypeInfo = "";
                  dim3Elem = new SymbolInfoDefault<>( elem, dim2Elem.qualifiedName + dim2, dim2Elem.memberLevel );
                  if( dim3Elem != null ) {
                    if( DimCount == 3 ) {
                      addrOffset += elemsize;

                      if( dim3Elem.isPointer() ) {
                        addPointerMember( dim3Elem );
                      }
                      else {
                        dim3Elem.isFinalLevel = true;
                      }
                    }
                    else {
                      dim3Elem.m_AbstractTypeInfo = abstractTypeInfo3;                    
                    }

                    dim3Elem.valueAsContentsOfPtr = symInfo.valueAsContentsOfPtr;
                    dim3Elem.valueAsContentsOfPtrPtr = symInfo.valueAsContentsOfPtrPtr;
                    dim2Elem.addChild( dim3Elem );
                  }
                }

                for( int l=0; l < aryInfo.m_lDim[3]; l++ ) {
                  String dim3 = String.format( "[%d]", l );
                  if( dim3Elem != null ) {
                    elem = new SymbolDefault( dim3Elem, addrOffset, dim3Elem.Name() + dim3 );
                  }
                  if( elem != null ) {
                    elem.m_AbstractTypeInfo = "";
                    dim4Elem = new SymbolInfoDefault<>( elem, dim3Elem.qualifiedName + dim3, dim3Elem.memberLevel );

                    if( dim4Elem != null ) {
                      if( DimCount == 4 ) {
                        addrOffset += elemsize;
                        dim4Elem.m_AbstractTypeInfo = abstractTypeInfo4;                    

                        if( dim4Elem.isPointer() ) {
                          addPointerMember( dim4Elem );
                        }
                        else {
                          dim4Elem.isFinalLevel = true;
                        }
                      }
                      else {
                        elem.m_AbstractTypeInfo = abstractTypeInfo4;                   
                      }

                      dim4Elem.valueAsContentsOfPtr = symInfo.valueAsContentsOfPtr;
                      dim4Elem.valueAsContentsOfPtrPtr = symInfo.valueAsContentsOfPtrPtr;
                      dim3Elem.addChild( dim4Elem );
                    }
                  }
                }
              }
            }
          }
       }
      }
    }
    // isRootLevel lets readValueInformation read the whole array from this node.
    symInfo.isRootLevel = true;
    return symInfo;
  }

  /**
   * Starts the elements at the address the array node's pointer points to, or at its own address
   * when it is not a pointer held in stack or file-register memory.
   */
  private SymbolInfo buildStructArrayMembersList( SymbolInfoDefault symInfo, long lPC ) {
    long paddr = checkPointerDereference(symInfo, false);
    return buildStructArrayMembersList( symInfo, lPC, paddr );
  }
 
  /**
   * Builds element nodes for an array of structs, expanding struct members at each innermost
   * element. Two offsets run in parallel: rootOffset gives each element node its address from the
   * array node, and addrOffset gives where its members are read. Example: s[2] of 8-byte structs
   * at 0x200 reads members at 0x200 and 0x208.
   */
  private SymbolInfo buildStructArrayMembersList( SymbolInfoDefault symInfo, long lPC, long aryAddress ) {

    assert( symInfo.isArray());
    assert( symInfo instanceof SymbolDefault);

    LinkedList<ISymbol> members = new LinkedList<>();
    SymbolDefault elem = null;
    SymbolInfoDefault dim1Elem = null;
    SymbolInfoDefault dim2Elem = null;
    SymbolInfoDefault dim3Elem = null;
    SymbolInfoDefault dim4Elem = null;
    
    ISymbol.ArrayInfo aryInfo = null;
    
    try {
      aryInfo = symInfo.getAryInfo();
      if( aryInfo.m_lDim[0] == 0 ) {
        aryInfo = m_translator.getArrayInfo( symInfo.qualifiedName, lPC );
      }
    }
    catch( TranslatorException ex ) {
      Exceptions.printStackTrace( ex );
    }

    if( aryInfo != null ) {
      if( aryInfo.m_lAddress == 0 ) {
        // A missing array address falls back to aryAddress.
        aryInfo.m_lAddress =  aryAddress;
      }

      int elemsize = 1;
      int DimCount = 0;

      for( long elements : aryInfo.m_lDim ) {
        if( elements > 0 ) {
          symInfo.m_AbstractTypeInfo += String.format("[%d]", elements);
          elemsize *= elements;
          DimCount++;
        }
      }

      elemsize = (int)(aryInfo.m_lSize / elemsize );

      String abstractTypeInfo1 = buildSupplementalArrayTypeInfo(aryInfo, 0);
      String abstractTypeInfo2 = buildSupplementalArrayTypeInfo(aryInfo, 1);
      String abstractTypeInfo3 = buildSupplementalArrayTypeInfo(aryInfo, 2);
      String abstractTypeInfo4 = buildSupplementalArrayTypeInfo(aryInfo, 3);

      long addrOffset = aryAddress;
      long rootOffset = symInfo.Address();

      for( int i=0; i < aryInfo.m_lDim[0]; i++ ) { 
        String dim0 = String.format( "[%d]", i );
        elem = new SymbolDefault( symInfo.rootSymbol, rootOffset, symInfo.Name() + dim0 );
        
        if( elem != null ) {
          dim1Elem = new SymbolInfoDefault<>( elem, symInfo.qualifiedName + dim0, 0 );

          if( dim1Elem != null ) {
            if( DimCount == 1) {
              // For arrays of struct pointers each leaf's members are read at the address its own
              // pointer holds.
              if( symInfo.isPointer() ) {
                buildStructMembersList(dim1Elem, lPC, checkPointerDereference(dim1Elem, false));
              }
              else {
                buildStructMembersList(dim1Elem, lPC, addrOffset);
                addrOffset += elemsize;
              }
              
              // rootOffset moves on for every leaf, including pointer arrays whose members are
              // read elsewhere.
              rootOffset += elemsize;
              dim1Elem.isFinalLevel = true;
            }
            else {
              dim1Elem.m_AbstractTypeInfo = abstractTypeInfo1;
            }
            
            dim1Elem.valueAsContentsOfPtr = symInfo.valueAsContentsOfPtr;
            dim1Elem.valueAsContentsOfPtrPtr = symInfo.valueAsContentsOfPtrPtr;
            
            symInfo.addChild( dim1Elem );                    
            for( int j=0; j < aryInfo.m_lDim[1]; j++ ) {
              String dim1 = String.format( "[%d]", j );
              elem = new SymbolDefault( dim1Elem, rootOffset, dim1Elem.Name() + dim1 );

              if( elem != null ) {
                elem.m_AbstractTypeInfo = "";
                dim2Elem = new SymbolInfoDefault<>( elem, dim1Elem.qualifiedName + dim1, dim1Elem.memberLevel );

                if( dim2Elem != null ) {
                  if( DimCount == 2 ) {
                    if( symInfo.isPointer() ) {
                      addrOffset = checkPointerDereference(dim2Elem, false);
                      buildStructMembersList(dim2Elem, lPC, addrOffset);
                    }
                    else {
                      buildStructMembersList(dim2Elem, lPC, addrOffset);
                      addrOffset += elemsize;
                    }
                
                    rootOffset += elemsize;
                    dim2Elem.isFinalLevel = true;
                  }
                  else {
                    dim2Elem.m_AbstractTypeInfo = abstractTypeInfo2;                    
                  }
                  
                  dim2Elem.valueAsContentsOfPtr = symInfo.valueAsContentsOfPtr;
                  dim2Elem.valueAsContentsOfPtrPtr = symInfo.valueAsContentsOfPtrPtr;
                  
                  dim1Elem.addChild( dim2Elem );
                }
              } 

              for( int k=0; k < aryInfo.m_lDim[2]; k++ ) {
                String dim2 = String.format( "[%d]", k );

                if( dim2Elem != null ) {
                  elem = new SymbolDefault( dim2Elem, rootOffset, dim2Elem.Name() + dim2 );
                }
                if( elem != null ) {
                  elem.m_AbstractTypeInfo = "";
                  dim3Elem = new SymbolInfoDefault<>( elem, dim2Elem.qualifiedName + dim2, dim2Elem.memberLevel );
                  if( dim3Elem != null ) {
                    if( DimCount == 3 ) {
                      if( symInfo.isPointer() ) {
                        addrOffset = checkPointerDereference(dim3Elem, false);
                        buildStructMembersList(dim3Elem, lPC, addrOffset);
                      }
                      else {
                        buildStructMembersList(dim3Elem, lPC, addrOffset);
                        addrOffset += elemsize;
                      }

                      rootOffset += elemsize;
                      dim3Elem.isFinalLevel = true;
                    }
                    else {
                      dim3Elem.m_AbstractTypeInfo = abstractTypeInfo3;                    
                    }

                    dim3Elem.valueAsContentsOfPtr = symInfo.valueAsContentsOfPtr;
                    dim3Elem.valueAsContentsOfPtrPtr = symInfo.valueAsContentsOfPtrPtr;
                    dim2Elem.addChild( dim3Elem );
                  }
                }

                for( int l=0; l < aryInfo.m_lDim[3]; l++ ) {
                  String dim3 = String.format( "[%d]", l );
                  
                  if( dim3Elem != null ) {
                    elem = new SymbolDefault( dim3Elem, rootOffset, dim3Elem.Name() + dim3 );
                  }
                  if( elem != null ) {
                    elem.m_AbstractTypeInfo = "";
                    dim4Elem = new SymbolInfoDefault<>( elem, dim3Elem.qualifiedName + dim3, dim3Elem.memberLevel );

                    if( dim4Elem != null ) {
                      if( DimCount == 4 ) {
                        if( symInfo.isPointer() ) {
                          checkPointerDereference(dim4Elem, false);
                          buildStructMembersList(dim4Elem, lPC, addrOffset);
                        }
                        else {
                          buildStructMembersList(dim4Elem, lPC, addrOffset);
                          addrOffset += elemsize;
                        }  
                        
                        rootOffset += elemsize;
                        dim4Elem.m_AbstractTypeInfo = abstractTypeInfo4;                   
                        dim4Elem.isFinalLevel = true;
                      }
                      else {
                        elem.m_AbstractTypeInfo = abstractTypeInfo4;                   
                      }

                      dim4Elem.valueAsContentsOfPtr = symInfo.valueAsContentsOfPtr;
                      dim4Elem.valueAsContentsOfPtrPtr = symInfo.valueAsContentsOfPtrPtr;
                      dim3Elem.addChild( dim4Elem );
                    }
                  }
                }
              }
            }
          }
       }
      }
    }
    symInfo.isRootLevel = true;
    return symInfo;
  }

  /**
   * Reads len bytes from file registers, program memory, configuration bits or EEData; program words whose instruction width
   * is not whole bytes keep one byte per word, and words with a phantom byte keep two bytes per
   * word. Null means the space or address was not valid.
   */
  private byte [] readMemoryBlock( eSymbolMemory memType, long address, long len ) {

    byte [] buf = null;
    byte [] initialBuf = null;
    int tmpLen = (int) len;
    boolean isProgAddress = false;

    VirtualMemory vmemFileRegs = m_FileRegs.GetVirtualMemory();
    VirtualMemory vmemProgram = m_Program.GetVirtualMemory();

    // PIC32 addresses invalid as data but valid as program memory are read as program memory,
    // whatever memType says.
    if( (m_Device.getFamily() == FamilyDefinitions.Family.PIC32)  &&
        (vmemFileRegs != null) && (vmemProgram != null) ) {
      if( !vmemFileRegs.IsValidAddress(address) && vmemProgram.IsValidAddress(address) ) {
        isProgAddress = true;
      }
    }

    // IFILE_REGISTER always reads file registers; the returned buffer stays all zero when the
    // address is invalid there.
    if( (!isProgAddress && (memType == eSymbolMemory.FILE_REGISTER)) || (memType == eSymbolMemory.IFILE_REGISTER) ) {
      if( vmemFileRegs != null ) {
        buf = new byte[(int) len];

        if( vmemFileRegs.IsValidAddress(address) ) {
          vmemFileRegs.RefreshFromTarget(address, len);
          vmemFileRegs.Read( address, len, buf );
        }
      }
    }
    else if( (isProgAddress || (memType == eSymbolMemory.PROGRAM)) && (vmemProgram != null) ) {
      boolean isPackable = true;
      boolean hasPhantomByte = false;

      int memWordSize = m_Program.WordSize();
      if( m_Device != null ) {
        // The count of implemented instruction bits decides the layout: a count not divisible by
        // 8, such as 14, keeps one byte per word over len words; a multiple of 24 keeps two bytes
        // per word; other multiples of 8 are copied as read.
        long implmsk = m_Device.getMemTraits().getCodeWordTraits().getImplMask();

        int instr_bits = Long.bitCount( implmsk );
        if( instr_bits % 8 != 0 ) {
          tmpLen *= memWordSize;
          isPackable = false;
        }
        else {
          if( instr_bits % 3 == 0 ) {
            tmpLen *= m_Program.WordIncrement();
            hasPhantomByte = true;
          }
        }
      }

      initialBuf = new byte[tmpLen];

      if( (initialBuf != null) && vmemProgram.IsValidAddress(address) ) {
        vmemProgram.RefreshFromTarget(address, tmpLen );
        // The conversion runs only when the whole scaled block was read; a short read returns
        // null.
        if( vmemProgram.Read( address, tmpLen, initialBuf ) == tmpLen ) {
          // Example: len 2 and word size 2 with 14-bit words read 4 bytes b0 b1 b2 b3 and return
          // {b0, b2, 0, 0}, the buffer keeping the scaled length.
          if( !isPackable ) {
            buf = new byte[tmpLen];
            if( buf != null ) {
              int cnt = 0, idx = 0;
              for( byte b : initialBuf ) {
                if( (cnt % memWordSize) == 0 ) {
                  buf[idx++] = initialBuf[cnt];
                }
                cnt++;
              }
            }
          }
          else if( hasPhantomByte ) {      
            buf = new byte[tmpLen];
            if( buf != null ) {
              int cnt = 0, idx = 0;
              for( byte b : initialBuf ) {
                if( (cnt % memWordSize) == 0 ) {
                  buf[idx++] = initialBuf[cnt];
                  buf[idx++] = initialBuf[cnt + 1];
                }
                cnt++;
              }
            }
          }
          else {
            buf = initialBuf;
          }
        }
      }
    }
    else if( (memType == eSymbolMemory.EEPROM) || (memType == eSymbolMemory.UNKNOWN) ) {
      // Other classes are read from configuration bits or EEData, whichever holds the address;
      // otherwise null is returned.
      MemoryModel otherMem = null;
      if( (m_ConfigBitsMem != null) && m_ConfigBitsMem.GetVirtualMemory().IsValidAddress(address) ) {
        otherMem = m_ConfigBitsMem;
      }
      else if( (m_EEDataMem != null) && m_EEDataMem.GetVirtualMemory().IsValidAddress(address) ) {
        otherMem = m_EEDataMem;
      }

      if( otherMem != null ) {
        VirtualMemory vmemOther = otherMem.GetVirtualMemory();
        buf = new byte[(int) len];
        vmemOther.RefreshFromTarget(address, len);
        vmemOther.Read( address, len, buf );
      }
    }
    return buf;
  }

  /**
   * Marks an array node and every descendant for refresh.
   */
  private void resetArrayMemberRefreshFlags( SymbolInfo variable ) {
      
    ((SymbolInfoDefault)variable).refreshNeeded = true;

    for( SymbolInfo s : variable.getMembers() ) {
      resetArrayMemberRefreshFlags( s );
    }
  }

  /**
   * Reads an integral array root in one block and spreads the values to its leaves at the deepest
   * dimension, advancing dataIdx by one element size per leaf. Dereferenced arrays instead read
   * each leaf through its pointer. Returns true when the root had any children.
   */
  private boolean getIntegralArrayMemberValues( SymbolInfo symInfo  ) {
    int memberCnt = 0;

    if( !symInfo.isArray() ) {
      m_Logger.logp(INFO, SymbolViewDefault.class.getSimpleName(), "getIntegralArrayMemberValues(SymbolInfo)", "Parameter symInfo is not an Array type!");
      return false;
    }

    if( !(symInfo instanceof SymbolInfoDefault) ) {
      m_Logger.logp(INFO, SymbolViewDefault.class.getSimpleName(), "getIntegralArrayMemberValues(SymbolInfo)", "Parameter symInfo is not an instance of SymbolInfoDefault.class!");
      return false;
    }

    if( !isIntegralType( (SymbolDefault)symInfo, true ) ) {
       m_Logger.logp(INFO, SymbolViewDefault.class.getSimpleName(), "getIntegralArrayMemberValues(SymbolInfo)", "Parameter symInfo is not an Integral Array!");
      return false;
    }

    ISymbol.ArrayInfo aryInfo = symInfo.getAryInfo();

    if( aryInfo != null ) {
      int elemsize = 1;
      int lastDim = 0;

      for( long elements : aryInfo.m_lDim ) {
        if( elements > 0 ) {
          elemsize *= elements;
          lastDim++;
        }
      }

      elemsize = (int)(aryInfo.m_lSize / elemsize );
      int dataIdx = 0;

      byte [] data = null;

      // The block covers the whole array, m_lSize bytes from the root's address. A failed read is
      // logged; leaves then keep their old values but still have refreshNeeded cleared.
      if( ! ((SymbolInfoDefault)symInfo).valueAsContentsOfPtr ) {
        data = readMemoryBlock( symInfo.Memory(), symInfo.Address(), aryInfo.m_lSize );
        if( data == null ) {
          m_Logger.logp(INFO, SymbolViewDefault.class.getSimpleName(), "getIntegralArrayMemberValues(SymbolInfo)", "Array block memory read failed!");
        }
      }

      for( SymbolInfo dim0member : symInfo.getMembers() ) {
        memberCnt++;
        if( lastDim == 1 ) {
          updateSymbolIntrinsics( (SymbolInfoDefault)dim0member );

          if( ((SymbolInfoDefault)symInfo).valueAsContentsOfPtr ) {
            getIntegralPtrValue( (SymbolInfoDefault)dim0member );
          }
          else if( data != null ) {
            ((SymbolInfoDefault)dim0member).copyBufferOnFormatRequested = true; 
            ((SymbolInfoDefault)dim0member).m_ResolvedValue = formatIntegralValue( data, dataIdx, ((SymbolInfoDefault)dim0member), ((SymbolInfoDefault)dim0member).m_ViewFormat );
            // Pointer leaves also refresh their pointee children.
            if( dim0member.isPointer() ) {
              for( SymbolInfo sym : dim0member.getMembers() ) {
                getIntegralValue( sym );
              }
            }
          }
            ((SymbolInfoDefault)dim0member).refreshNeeded = false;
            dataIdx += elemsize;
        }

        for( SymbolInfo dim1member : dim0member.getMembers() ) {
          if( lastDim == 2 ) {
            updateSymbolIntrinsics( (SymbolInfoDefault)dim1member );
            if( ((SymbolInfoDefault)symInfo).valueAsContentsOfPtr  ) {
              getIntegralPtrValue( (SymbolInfoDefault)dim1member );
            }
            else if( data != null ) {
              ((SymbolInfoDefault)dim1member).copyBufferOnFormatRequested = true; 
              ((SymbolInfoDefault)dim1member).m_ResolvedValue = formatIntegralValue( data, dataIdx, ((SymbolInfoDefault)dim1member), ((SymbolInfoDefault)dim1member).m_ViewFormat );
              if( dim1member.isPointer() ) {
                for( SymbolInfo sym : dim1member.getMembers() ) {
                  getIntegralValue( sym );
                }
              }
            }
              ((SymbolInfoDefault)dim1member).refreshNeeded = false;
              dataIdx += elemsize;
          }

          for( SymbolInfo dim2member : dim1member.getMembers() ) {
            if( lastDim == 3 ) {
              updateSymbolIntrinsics( (SymbolInfoDefault)dim2member );
              if( ((SymbolInfoDefault)symInfo).valueAsContentsOfPtr ) {
                getIntegralPtrValue( (SymbolInfoDefault)dim2member );
              }
              else if( data != null ) {
                ((SymbolInfoDefault)dim2member).copyBufferOnFormatRequested = true; 
                ((SymbolInfoDefault)dim2member).m_ResolvedValue = formatIntegralValue( data, dataIdx, ((SymbolInfoDefault)dim2member), ((SymbolInfoDefault)dim2member).m_ViewFormat );
                if( dim2member.isPointer() ) {
                  for( SymbolInfo sym : dim2member.getMembers() ) {
                    getIntegralValue( sym );
                  }
                }
              }
                ((SymbolInfoDefault)dim2member).refreshNeeded = false;
                dataIdx += elemsize;
            }
            // The fourth level is always the deepest, so its leaves need no lastDim check.
            for( SymbolInfo dim3member : dim2member.getMembers() ) {
              updateSymbolIntrinsics( (SymbolInfoDefault)dim3member );
              if( ((SymbolInfoDefault)symInfo).valueAsContentsOfPtr ) {
                getIntegralPtrValue( (SymbolInfoDefault)dim3member );
              }
              else if( data != null ) {
                ((SymbolInfoDefault)dim3member).copyBufferOnFormatRequested = true; 
                ((SymbolInfoDefault)dim3member).m_ResolvedValue = formatIntegralValue( data, dataIdx, ((SymbolInfoDefault)dim3member), ((SymbolInfoDefault)dim3member).m_ViewFormat );
                if( dim3member.isPointer() ) {
                  for( SymbolInfo sym : dim3member.getMembers() ) {
                    getIntegralValue( sym );
                  }
                }
              }
                ((SymbolInfoDefault)dim3member).refreshNeeded = false; 
                dataIdx += elemsize;
            }
          }
        }
      }
    }
    return (memberCnt != 0) ? true : false;
  }

  /**
   * Refreshes the struct leaves of an array of structs at its deepest dimension through
   * getStructMemberValues; their boolean results are not checked, but exceptions propagate.
   * Returns true when the root had any children.
   */
  private boolean getArrayStructMemberValues( SymbolInfo symInfo  ) throws SymbolViewException {
    int memberCnt = 0;

    if( !symInfo.isArray() ) {
      m_Logger.logp(INFO, SymbolViewDefault.class.getSimpleName(), "getIntegralArrayMemberValues(SymbolInfo)", "Parameter symInfo is not an Array type!");
      return false;
    }

    if( !(symInfo instanceof SymbolInfoDefault) ) {
      m_Logger.logp(INFO, SymbolViewDefault.class.getSimpleName(), "getIntegralArrayMemberValues(SymbolInfo)", "Parameter symInfo is not an instance of SymbolInfoDefault.class!");
      return false;
    }

    ISymbol.ArrayInfo aryInfo = symInfo.getAryInfo();

    if( aryInfo != null ) {
      int elemsize = 1;
      int lastDim = 0;

      for( long elements : aryInfo.m_lDim ) {
        if( elements > 0 ) {
          elemsize *= elements;
          lastDim++;
        }
      }

      elemsize = (int)(aryInfo.m_lSize / elemsize );

      for( SymbolInfo dim0member : symInfo.getMembers() ) {
        memberCnt++;
        if( (lastDim == 1) && dim0member.isStruct() ) {
          getStructMemberValues( dim0member );
        }

        for( SymbolInfo dim1member : dim0member.getMembers() ) {
          if( (lastDim == 2) && dim1member.isStruct() ) {
            getStructMemberValues( dim1member );
          }

          for( SymbolInfo dim2member : dim1member.getMembers() ) {
            if( (lastDim == 3) && dim2member.isStruct() ) {
              getStructMemberValues( dim2member );
            }

            for( SymbolInfo dim3member : dim2member.getMembers() ) {
              if( dim3member.isStruct() ) {
                getStructMemberValues( dim3member );
              }
            }
          }
        }
      }
    }
    return (memberCnt != 0) ? true : false;
  }

  /**
   * Recomputes a symbol's derived byte size, pointer size, signedness and default display format
   * from its type, its memory model and the device family. It resets format and sign first, so
   * repeated calls give the same result.
   */
  private void updateSymbolIntrinsics( SymbolDefault symbol ) {
    boolean hasMembers = (symbol instanceof SymbolInfo) ? (((SymbolInfo)symbol).getMemberCount() > 0) : false;
    int type = SymbolType.BaseType( symbol.Type() );

    symbol.m_varFormat = SymbolDefault.eVarFormat.VarFmtHex;
    symbol.m_zSigned = false;

    Class<? extends MemoryModel> memobj = null;
    if( (symbol.Memory() != null) && (symbol.Memory() != eSymbolMemory.UNKNOWN) ) {
      memobj = symbol.Memory().value();
    }

    MemoryModel mem = null;
    if( (memobj != null) && (memobj.getClass() != null) && (m_Session != null) ) {
      // The memory model is looked up from the session by the class tied to the symbol's memory
      // kind; UNKNOWN memory or no session leaves it null.
      mem = (MemoryModel)m_Session.getLookup().lookup( memobj );
    }

    if( !(mem instanceof MemoryModel) ) {
      mem = null;
    }

    switch( eFundamentalType.get( SymbolType.BaseType( symbol.Type() ) ) ) {
      case ST_FLOAT:
        /* let fall through */
      case ST_FLOATMLE:
        /* let fall through */
      case ST_FLOATMBE:
        /* let fall through */
      case ST_FLOAT24:
        symbol.m_derivedSize = 4;
        symbol.m_varFormat = SymbolDefault.eVarFormat.VarFmtIEEE;

        // Float layout follows m_varFloatPref: COFF maps ST_FLOAT24 to 3 bytes and ST_FLOATMLE or
        // ST_FLOATMBE to OEM format with m_zHiLo true or false; VarFltIEEE24 gives 3 bytes;
        // VarFltMCHPhilo and VarFltMCHPlohi choose OEM format with m_zHiLo true or false.
        if( symbol.m_varFloatPref == SymbolDefault.eVarFloatPref.VarFltCOFF ) {
          if( eFundamentalType.ST_FLOAT24 == eFundamentalType.get( type ) ) {
            symbol.m_derivedSize = 3;
          }
          else if( eFundamentalType.ST_FLOATMLE == eFundamentalType.get( type ) ) {
            symbol.m_varFormat = SymbolDefault.eVarFormat.VarFmtOEM;
            symbol.m_zHiLo = true;
          }
          else if( eFundamentalType.ST_FLOATMBE == eFundamentalType.get( type ) ) {
            symbol.m_varFormat = SymbolDefault.eVarFormat.VarFmtOEM;
            symbol.m_zHiLo = false;
          }
        }
        else if( symbol.m_varFloatPref == SymbolDefault.eVarFloatPref.VarFltIEEE24 ) {
          symbol.m_derivedSize = 3;
        }
        else if( symbol.m_varFloatPref == SymbolDefault.eVarFloatPref.VarFltMCHPhilo ) {
          symbol.m_varFormat = SymbolDefault.eVarFormat.VarFmtOEM;
          symbol.m_zHiLo = true;
        }
        else if( symbol.m_varFloatPref == SymbolDefault.eVarFloatPref.VarFltMCHPlohi ) {
          symbol.m_varFormat = SymbolDefault.eVarFormat.VarFmtOEM;
          symbol.m_zHiLo = false;
        }
        break;
      case ST_DOUBLE:
        symbol.m_derivedSize = 8;
        symbol.m_varFormat = SymbolDefault.eVarFormat.VarFmtDsPicDouble;
        break;
      // Signed types set m_zSigned and fall through to the size of their unsigned twin; char
      // arrays default to ASCII display.
      case ST_CHAR:
        symbol.m_zSigned = true;
        /* let fall through */
      case ST_UCHAR:
        symbol.m_derivedSize = 1;
        if( SymbolType.IsAry( type ) ) {
          symbol.m_varFormat = SymbolDefault.eVarFormat.VarFmtAscii;
        }
        break;
      case ST_SHORT:
        symbol.m_zSigned = true;
        /* let fall through */
      case ST_USHORT:
        symbol.m_derivedSize = 2;
        break;
      // int is 2 bytes, or 4 on PIC32; void below follows the same rule.
      case ST_INT:
        symbol.m_zSigned = true;
        /* let fall through */
      case ST_UINT:
        symbol.m_derivedSize = 2;
        if( m_Device.getFamily() == FamilyDefinitions.Family.PIC32 ) {
          symbol.m_derivedSize = 4;
        }
        break;
      case ST_LONG:
        symbol.m_zSigned = true;
        /* let fall through */
      case ST_ULONG:
        symbol.m_derivedSize = 4;
        break;
      case ST_LONGLONG:
        symbol.m_zSigned = true;
        /* let fall through */
      case ST_ULONGLONG:
        symbol.m_derivedSize = 8;
        break;
      case ST_SLONG:
        symbol.m_zSigned = true;
        /* let fall through */
      case ST_USLONG:
        symbol.m_derivedSize = 3;
        break;
      case ST_VOID:
        symbol.m_derivedSize = 2;
        if( m_Device.getFamily() == FamilyDefinitions.Family.PIC32 ) {
          symbol.m_derivedSize = 4;
        }
        break;
      // Enum size: 4 bytes on PIC32; otherwise 1 byte when the type code is not plain ST_ENUM and
      // the class is not SC_MOS; else the declared length, the first enumerator's length, or one
      // memory word.
      case ST_ENUM:
        if( m_Device.getFamily() == FamilyDefinitions.Family.PIC32 ) {
          symbol.m_derivedSize = 4;
        }
        else if( (symbol.Type() != eFundamentalType.ST_ENUM.value()) &&
                 (symbol.Class() != SymbolType.eSymbolClasses.SC_MOS.value()) ) {
          symbol.m_derivedSize = 1;
        }
        else if( symbol.ByteLength() > 0 ) {
          symbol.m_derivedSize = symbol.ByteLength();
        }
        else if( hasMembers && (symbol instanceof SymbolInfo) ) {
          List<SymbolInfo> members = (List)((SymbolInfo)symbol).getMembers();
          if( (members != null) && (members.size() > 0) ) {
            symbol.setByteLength( members.get(0).ByteLength(), true );
          }

          if( symbol.ByteLength() == 0 ) {
            symbol.m_derivedSize = mem.WordSize();
          }
          else {
            symbol.m_derivedSize = symbol.ByteLength();
          }
        }
        else {
          symbol.m_derivedSize = mem.WordSize();
        }
        break;
      // Types whose base code maps to ST_PTR take one word increment, or 2 bytes without a memory
      // model; other types use their byte length, falling back to one word or 1.
      default:
        if( SymbolType.eDerivedType.ST_PTR == SymbolType.eDerivedType.get( type ) ) {
          if( mem != null ) {
            symbol.m_derivedSize = mem.WordIncrement();
          }
          else {
            symbol.m_derivedSize = 2;
          }
        }
        else {
          symbol.m_derivedSize = symbol.ByteLength();
          if( symbol.m_derivedSize <= 0 ) {
            if( mem != null ) {
              symbol.m_derivedSize = mem.WordSize();
            }
            else {
              symbol.m_derivedSize = 1;
            }
          }
        }
        break;
    }

    // Pointer width is at least 2 bytes: the word increment or 2, or without a model the byte
    // length or 2.
    if( SymbolType.IsPtr( symbol.Type() ) || SymbolType.IsPtrPtr( symbol.Type() ) ) {
      if( mem != null ) {
        symbol.m_derivedPointerSize = Math.max( mem.WordIncrement(), 2 );
      }
      else {
        symbol.m_derivedPointerSize = symbol.ByteLength();
        if( symbol.m_derivedPointerSize <= 0 ) {
          symbol.m_derivedPointerSize = 2;
        }
      }
    }

    // Bitfields take the smallest of 1, 2 or 4 bytes that covers both the mask and the size so
    // far: mask 0x0F00 with size 1 exceeds 0xFF and so gets 2.
    if( SymbolType.eSymbolClasses.SC_FIELD == SymbolType.eSymbolClasses.get( (int)symbol.Class() ) ) {
      if( (symbol.BitMask() <= 0xFF) && (symbol.m_derivedSize <= 1) ) {
        symbol.m_derivedSize = 1;
      }
      else if( (symbol.BitMask() <= 0xFFFF) && (symbol.m_derivedSize <= 2) ) {
        symbol.m_derivedSize = 2;
      }
      else {
        symbol.m_derivedSize = 4;
      }
    }
    else if( (mem != null) && (mem instanceof ProgramMemory) && SymbolType.IsFcn( symbol.Type() ) ) {
      // Functions in program memory are one program word wide.
      symbol.m_derivedSize = mem.WordSize();
    }
  }

  /**
   * Derived byte size for a SymbolDefault, recomputed on each call; other Symbol types give 0.
   */
  @Override
  public int getIntrinsicSizeInformation( Symbol symbol ) {
    if( symbol instanceof SymbolDefault ) {
      updateSymbolIntrinsics( (SymbolDefault)symbol );
      return ((SymbolDefault)symbol).m_derivedSize;
    }
    return 0;
  }
  
  /**
   * Collects the members of a struct type named by a dotted path, descending into struct-typed
   * members by extending the path; the list passed in is the one returned.
   */
  private CopyOnWriteArrayList<ISymbol> getRecursiveMembers( CopyOnWriteArrayList<ISymbol> col, 
                                                             String name, long type, long lPC ) {
    try {
      if( SymbolType.BaseType( type ) == eFundamentalType.ST_STRUCT.value() ) {
        for( ISymbol s : m_translator.getTypeInfo(name, lPC) ) {
          if( SymbolType.BaseType( s.Type() ) == eFundamentalType.ST_STRUCT.value() ) {
            col.addAll( getRecursiveMembers( col, name+"."+s.Name(), s.Type(), lPC ));
          }
          else {
            col.add(s);
          }
        }
      }
    }
    catch( TranslatorException ex ) {
      Exceptions.printStackTrace( ex );
    }    
    return col;
  }
  
  /**
   * Sums the sizes of the members of the struct stored at a file-register address: arrays count
   * their total size, scalars their derived size or pointer size. Errors are printed and the sum
   * so far returned; 0 when no struct is found there.
   */
  private int getPointerMemberSizeInformation( long address, long lPC ) {
    ISymbol symbol = null;
    int size = 0;
    
    try {
      symbol = m_translator.symbolFromAddress( address, eSymbolMemory.FILE_REGISTER );
    }
    catch( TranslatorException ex ) {
      Exceptions.printStackTrace( ex );
    }
    
    try {
      if( (symbol != null) && (SymbolType.BaseType( symbol.Type() ) == eFundamentalType.ST_STRUCT.value()) ) {
        CopyOnWriteArrayList<ISymbol> col = new CopyOnWriteArrayList<>();
        col.addAll(m_translator.getTypeInfo( symbol.Name(), lPC ));
 
        // CopyOnWriteArrayList iterates a snapshot, so nested struct members can be appended while
        // this loop runs.
        for( ISymbol s : col ) {
          if( (s != null) && (SymbolType.BaseType(s.Type()) == eFundamentalType.ST_STRUCT.value()) ) {
            col = getRecursiveMembers( col, symbol.Name()+"."+s.Name(), s.Type(), lPC );
          }
        }

        for( ISymbol s : col ) {
          SymbolDefault symInf = new SymbolDefault(s);
          if( (SymbolType.IsAry( s.Type()) )) {
            ISymbol.ArrayInfo aryInfo = s.getAryInfo();
            if( aryInfo != null ) {
              size += aryInfo.m_lSize;
            }
          }
          else if( SymbolType.BaseType( s.Type()) != eFundamentalType.ST_STRUCT.value() ) {
            getIntrinsicSizeInformation(symInf);

            if( SymbolType.IsPtr( symInf.Type() ) || SymbolType.IsPtrPtr( symInf.Type() ) ) { // isPointer()
              size += symInf.m_derivedPointerSize;
            }
            else {
              size += symInf.m_derivedSize; 
            }
          }
        }

       }
    } catch (Exception ex) {
        ex.printStackTrace();
    }
    return size;
  }
  
  /**
   * Void either as the base type or as the whole type code.
   */
  private boolean isVoidType( SymbolDefault symbol ) {

    if( SymbolType.eFundamentalType.get(SymbolType.BaseType( symbol.Type()) )
            == SymbolType.eFundamentalType.ST_VOID ) {
      return true;
    }
    else if( SymbolType.eFundamentalType.get((int)symbol.Type()) == SymbolType.eFundamentalType.ST_VOID ) {
      return true;
    }
    return false;
  }

  /**
   * Tests the exact type code, derived-type bits included.
   */
  private boolean isIntegralType( SymbolDefault symbol ) {
    return isIntegralType( symbol, false );
  }

  /**
   * Total size over element count: m_lSize 24 with dims {3, 4} gives 24 / 12 = 2; non-positive
   * dimensions are skipped.
   */
  private int getArrayElementSize( ISymbol.ArrayInfo aryInfo ) {
    int elemsize = 1;
    
    for( long elements : aryInfo.m_lDim ) {
      if( elements > 0 ) {
        elemsize *= elements;
      }
    }
    return (int)(aryInfo.m_lSize / elemsize );
  }
  
  /**
   * With filterBaseType only the base of the type code is tested, so pointers and arrays of
   * integral types count; without it the full code must be one of the listed cases. Enums count
   * only once sized, and untyped symbols once a byte length is known.
   */
  private boolean isIntegralType(SymbolDefault symbol, boolean filterBaseType ) {
    SymbolType.eFundamentalType type;

    if( filterBaseType ) {
      type = SymbolType.eFundamentalType.get( SymbolType.BaseType(symbol.Type()) );
    }
    else {
      type = SymbolType.eFundamentalType.get((int)symbol.Type());
    }

    switch( type ) {
      case ST_FLOAT:
        /* let fall through */
      case ST_FLOATMLE:
        /* let fall through */
      case ST_FLOATMBE:
        /* let fall through */
      case ST_FLOAT24:
        /* let fall through */
      case ST_DOUBLE:
        /* let fall through */
      case ST_CHAR:
        /* let fall through */
      case ST_UCHAR:
        /* let fall through */
      case ST_SHORT:
        /* let fall through */
      case ST_USHORT:
        /* let fall through */
      case ST_INT:
        /* let fall through */
      case ST_LONG:
        /* let fall through */
      case ST_LONGLONG:
        /* let fall through */
      case ST_SLONG:
        /* let fall through */
      case ST_UINT:
        /* let fall through */
      case ST_ULONG:
        /* let fall through */
      case ST_USLONG:
        /* let fall through */
      case ST_ULONGLONG:
        /* let fall through */
      case ST_VOID:
        return true;
      case ST_ENUM:
        if( symbol.m_derivedSize > 0 ) {
          return true;
        }
        else if( symbol.isTypedef() && (symbol.ByteLength() != 0) ) {
          return true;
        }
        return false;
      default:
        if( type == eFundamentalType.ST_NULL) {
          // An untyped symbol with array info takes the element size as its byte length, so this
          // and later calls can succeed.
          if( symbol.m_derivedSize == 0 ) { // For typedef for enums not resolving on first attempt.
              ISymbol.ArrayInfo aryInf = symbol.getAryInfo();
              if( aryInf != null ) {
                  int sz = getArrayElementSize(aryInf);
                  if( sz != 0 ) {
                      symbol.setByteLength(sz, true);
                  }
              }
          }

          if( symbol.ByteLength() != 0 ) { // if some size was determined, allow to continue
              return true;  
          }
        }
        else if( SymbolType.IsFcn( symbol.Type() ) ) {
          return true;
        }
        else if( (symbol instanceof SymbolInfoDefault) ) {
          if( ((SymbolInfoDefault)symbol).evaluateAsIntegral ) {
            return true;
          }
        }
    }
    return false;
  }
 
  /**
   * Searches only direct children for an exact qualified name; returns null when none matches.
   */
  private SymbolInfo findMemberFromQualifiedName( String expression, SymbolInfo symInfo ) {
    for( SymbolInfo s: symInfo.getMembers() ) {

      if( (s instanceof SymbolInfoDefault) && (((SymbolInfoDefault)s).qualifiedName != null) ) {
        if( ((SymbolInfoDefault)s).qualifiedName.compareTo( expression ) == 0) {
          return s;
        }
      }
    }
    return null;
  }

  /**
   * Binds the provider to a session; this must run before any resolve or read.
   */
  @Override 
  public void Engage( Assembly assembly ) throws PartyException {
    this.m_Session = assembly;
    Initialize( m_Session );
  }
  
  /**
   * Clears only the session; the translator, device and memory models stay as they were.
   */
  @Override
  public void Dismiss() {
    m_Session = null;
  }

  /**
   * Looks up the translator, device and memory models from the session. A missing translator or
   * device fails the engagement; missing memory models are only logged.
   */
  private void Initialize( Assembly session ) throws PartyException {
    String msg;

    if( session != null ) {
      // Errors recorded for an earlier session are dropped.
      if( m_SymbolErrorMap != null ) {
        m_SymbolErrorMap.clear();
      }
      m_translator = session.getLookup().lookup(ITranslator.class);

      if( m_translator == null ) {
        throw new PartyException("Unable to get Translator object from session!");
      }

      try {
        m_Device = session.GetDevice();
      }
      catch( Exception ex ) {
        throw new PartyException(String.format( "Unable to access device information database for %s", m_Session.GetDevice() ), ex);
      }

      // Program memory and file registers are expected on every device; their absence is only
      // logged.
      m_Program = (MemoryModel)session.getLookup().lookup(ProgramMemory.class);
      if( m_Program == null ) {
        // FAIL - should not get here
        msg = String.format("%s: %s", "Unable to create Program Memory object for device", m_Device.getName() );
        m_Logger.logp(INFO, SymbolViewDefault.class.getSimpleName(), "Initialize()", msg);
      }
      // Report info if not found.  Some devices do not utilize configuration bit memory    
      m_ConfigBitsMem = (MemoryModel)session.getLookup().lookup(ConfigurationBits.class);
      if( m_ConfigBitsMem == null ) {
        // INFO - Notify developers if notification is needed.
        msg = String.format("%s: %s", "Info: No Configuration bits Memory object for device", m_Device.getName() );
        m_Logger.logp(INFO, SymbolViewDefault.class.getSimpleName(), "Initialize()", msg);
      }
      // Report info if not found.  Some devices do not utilize EEData memory    
      m_EEDataMem = (MemoryModel)session.getLookup().lookup(EEData.class);
      if( m_EEDataMem == null ) {
        // INFO - Notify developers if notification is needed.
        msg = String.format("%s: %s", "Info: No EEData Memory object for device", m_Device.getName() );
        m_Logger.logp(INFO, SymbolViewDefault.class.getSimpleName(), "Initialize()", msg);
      }

      m_FileRegs = (MemoryModel)session.getLookup().lookup(FileRegisters.class);

      if( m_FileRegs == null ) {
        // FAIL - should not get here
        msg = String.format("%s: %s", "Unable to create FileRegisters Memory object for device", m_Device.getName() );
        m_Logger.logp(INFO, SymbolViewDefault.class.getSimpleName(), "Initialize()", msg);
      }

      // PIC32 uses NMMR as the stack and a separate peripheral model; other families use file
      // registers for both.
      if( m_Device.getFamily() == FamilyDefinitions.Family.PIC32 ) {
        m_Stack = (MemoryModel)m_Session.getLookup().lookup(NMMR.class );
        m_PeriphMemory = (MemoryModel)session.getLookup().lookup(PeripheralMemory.class);
      }
      else {
        m_Stack = (MemoryModel)m_Session.getLookup().lookup(FileRegisters.class );
        m_PeriphMemory = (MemoryModel)session.getLookup().lookup(FileRegisters.class);
      }

      // Report info if not found.  Some devices do not utilize emulation memory
      m_EmulMem = (MemoryModel)session.getLookup().lookup(EmulationMemory.class);
      if( m_EmulMem == null ) {
        // INFO - Notify developers if notification is needed.
        msg = String.format("%s: %s", "Unable to create Emulation Memory object for device", m_Device.getName() );
        m_Logger.logp(INFO, SymbolViewDefault.class.getSimpleName(), "Initialize()", msg);
      }
    }
    else {
      throw new PartyException("Assembly Session object is null. Engage() method must be called by Assembly first");
    }
  }

  /**
   * Exact-name lookup over all symbols.
   */
  @Override
  public synchronized Symbol getRawSymbol( String symbolName )
  {
    return getRawSymbol(symbolName, "compareTo");
  }
  
  /**
   * Returns the first symbol from getAllSymbols whose name matches by the case-insensitive search
   * type "compareto", "startwith", "endswith" or "contains"; any other search type means an exact
   * match. The full list is rebuilt on every call.
   */
  @Override
  public synchronized Symbol getRawSymbol( String symbolName, String searchType )
  {
    for( Symbol s : getAllSymbols() ) {
      if( searchType.compareToIgnoreCase("compareto") == 0 ) {
        if( s.Name().compareTo( symbolName.toString() ) == 0 ) {
          return s; 
        }
      }
      else if( searchType.compareToIgnoreCase("startwith") == 0 ) {
        if( s.Name().startsWith( symbolName.toString() ) ) {
          return s;
        }
      }
      else if( searchType.compareToIgnoreCase("endswith") == 0 ) {
        if( s.Name().endsWith( symbolName.toString() ) ) {
          return s;
        }      
      }
      else if( searchType.compareToIgnoreCase("contains") == 0 ) {
        if( s.Name().contains(symbolName.toString()) ) {
          return s;
        }        
      }
      else if( s.Name().compareTo( symbolName.toString() ) == 0 ) {
        return s;
      }
    }
    return null;
  }

  /**
   * Wraps the translator's default symbol list followed by its special-scope symbols at PC 0;
   * duplicates are kept. A translator error returns what was gathered so far.
   */
  @Override
  public synchronized Collection<Symbol> getAllSymbols( ) {
    LinkedList<Symbol> symbols = new LinkedList<>();

    if( m_translator != null ) {
      try {
        for( ISymbol s : m_translator.getSymbols() ) {
          symbols.add( new SymbolDefault(s) );
        }
        for( ISymbol s : m_translator.getSymbols( ISymbol.eSymbolScope.SYMBOLS_SPECIAL.value(), 0 ) ) {
          symbols.add( new SymbolDefault(s) );
        }
      }
      catch( TranslatorException ex ) {
        m_Logger.logp(INFO, SymbolViewDefault.class.getSimpleName(), "getAllSymbols()", ex.getLocalizedMessage());
      }
    }
    return symbols;
  }

  /**
   * Returns labels and functions visible at lPC, sorted, skipping nameless entries. A translator
   * error returns what was gathered so far, unsorted.
   */
  @Override
  public synchronized Collection<Symbol> getLabels( long lPC ) {
    LinkedList<Symbol> labels = new LinkedList<>();

    if( m_translator != null ) {
      try {
        for( ISymbol s : m_translator.getSymbols( ISymbol.eSymbolScope.SYMBOLS_ALL.value(), lPC ) ) {
          //
          // Always changing Symbol object's wrapped by LabelsNode- so need to get a fresh handle here
          // Otherwise, when a navigate command is executed on the selected label, it will crash due to null 
          // valid object.
          //
          if( s.Name().length() > 0 ) {
            if( (SymbolType.BaseType( s.Type()) == eFundamentalType.ST_LABEL.value()) && 
              (s.Class() == SymbolType.eSymbolClasses.SC_LABEL.value()) ) {

              labels.add( new SymbolDefault(s) );
            }
            // include all functions
            else if( SymbolType.IsFcn( s.Type() ) ) {
              labels.add( new SymbolDefault(s) );
            }
          }
        }
        
        if( !labels.isEmpty() ) {
          Collections.sort( labels );
        }
      }
      catch( TranslatorException ex ) {
        m_Logger.logp(INFO, SymbolViewDefault.class.getSimpleName(), "getSymbols()", ex.getLocalizedMessage());
      }
    }
    return labels;
  }
  
  /**
   * Key joining name and address with at least four hex digits: ("main", 0x1F0) gives
   * "main@0x01F0".
   */
  private String makeUniqeSymbol( String Name, Long address ) {
    return Name + '@' + String.format("0x%04X", address);
  }
  
  /**
   * Returns the symbols of a scope at lPC, sorted, with at most one per name and address. An
   * underscore-prefixed entry is replaced by the unprefixed symbol at the same address when one
   * exists, and in global scope labels are dropped.
   */
  @Override
  public synchronized Collection<Symbol> getSymbols( eSymbolScope scope, long lPC ) {
    LinkedList<Symbol> symbols = new LinkedList<>();
    HashMap<String,Symbol> map = new HashMap<>();
    HashMap<String,Object> dupMap = new HashMap<>(); // symbols already added

    if( m_translator != null ) {
      try {
        for( ISymbol s : m_translator.getSymbols( scope.value(), lPC ) ) {
          // Entries with the same name and address collapse here, the last one kept.
          map.put( makeUniqeSymbol(s.Name(), s.Address()), new SymbolDefault(s) );
        }

        for(Map.Entry<String,Symbol> entry : map.entrySet() ) {
          String name = entry.getKey();
          if( name.length() > 0 ) {
            // Underscore-prefixed entries are resolved to the matching unprefixed entry.
            if( name.startsWith("_") ) {
              Symbol symbol = map.get(name.substring(1));
              if( symbol != null ) {
                if( !dupMap.containsKey(makeUniqeSymbol(symbol.Name(), symbol.Address()))) {
                  if( (SymbolType.BaseType( entry.getValue().Type()) != eFundamentalType.ST_LABEL.value()) &&
                    (entry.getValue().Class() != SymbolType.eSymbolClasses.SC_LABEL.value()) ) {
                      symbols.add( symbol );
                      dupMap.put( makeUniqeSymbol(symbol.Name(), symbol.Address()), null );
                    }
                }
              }
            }
            else if( scope == eSymbolScope.SYMBOLS_GLOBAL ) {
              if( (SymbolType.BaseType( entry.getValue().Type()) != eFundamentalType.ST_LABEL.value()) &&
                  (entry.getValue().Class() != SymbolType.eSymbolClasses.SC_LABEL.value()) &&
                  !dupMap.containsKey( makeUniqeSymbol(entry.getValue().Name(),entry.getValue().Address()) ) ) {
                symbols.add(entry.getValue());
                dupMap.put( makeUniqeSymbol(entry.getValue().Name(),entry.getValue().Address()), null );
              }
            }
            else {
              if( !dupMap.containsKey( makeUniqeSymbol(entry.getValue().Name(),entry.getValue().Address()) ) ) {
                symbols.add( entry.getValue() );
                dupMap.put( makeUniqeSymbol(entry.getValue().Name(),entry.getValue().Address()), null );
              }
            }
          }
        }
        
        if( !symbols.isEmpty() ) {
          // HashMap order is arbitrary, so sorting gives a stable result.
          Collections.sort( symbols );
        }
      }
      catch( TranslatorException ex ) {
        m_Logger.logp(INFO, SymbolViewDefault.class.getSimpleName(), "getSymbols()", ex.getLocalizedMessage());
      }
      finally {
        map = null;
        dupMap = null;
      }
    }
    return symbols;
  }

  /**
   * Formats a node's value in the requested format from the bytes it already holds, without
   * reading the target. Nodes without a buffer fall back to their integral value with simpler
   * formatting: hex here is lowercase and unpadded, so 255 reads "0xff" instead of the padded
   * "0x00FF" a 2-byte buffer would give.
   */
  @Override
  public synchronized String getFormattedValue( SymbolInfo symbol, eNumericFormat format )
    throws SymbolViewException  {

    String value = "";
    Long val;

    if( symbol instanceof SymbolInfoDefault  ) {
      byte [] buf = ((SymbolInfoDefault)symbol).getValueMemBuffer();
      
      if( buf != null ) {
        value = formatIntegralValue( buf, 0, (SymbolInfoDefault)symbol, format );
      }
      else {
        try {
          val = symbol.getIntegalValue();
          switch( format ) {
            case eFmtAscii:
              value = "'";

              // Only values 1 to 127 that are not control characters print as a character; others
              // print '.'.
              if( (val > 0) && (val <= 127) && !(Character.isISOControl((char)val.byteValue())) ) {
                value += new Character( (char)val.byteValue() ).toString();
              }
              else {
                value += '.';
              }
              value += "'";
              break;

            case eFmtBin:
              value = Long.toBinaryString( val );
              break;

            case eFmtHex:
              value = "0x" + Long.toHexString( val );
              break;

            case eFmtDec:
              value = Long.toString( val );
              break;

            case eFmtOct:
              value = "0" + Long.toOctalString( val );
              break;

            default:
              value = Long.toString( val );
            }
          }
          catch( NumberFormatException ex ) {
            val = 0l;
          }
        }
      }
    else {
      throw new SymbolViewException("Invalid object type for parameter #1. Symbol Object Must be based on SymbolInfoDefault.class");
    }
    return value;
  }

  /**
   * Adds up member sizes recursively; each nested member is summed from zero and its total is
   * added to the running total.
   */
  private synchronized long sumMemberObjectSizes( SymbolInfo sym, long initSize ) {
    long size = initSize;
    
    updateSymbolIntrinsics((SymbolInfoDefault)sym);
    
    // Arrays count their total size from array info without visiting elements; other members add
    // their derived size, and no padding is added between them.
    if( sym.isArray() ) {
      size += sym.getAryInfo().m_lSize;
    }
    else {
      if( sym.getMemberCount() > 0 ) {
        for( SymbolInfo symInf : sym.getMembers() ) {
          if( symInf.isArray() || symInf.isStruct() || symInf.isEnum() ) {
            size += sumMemberObjectSizes( symInf, 0 );
          }
          else {
            size += symInf.getDerivedIntrinsicSize();
          }          
        }      
      }
      else {
        size += sym.getDerivedIntrinsicSize();
      }
    }
    
    return size;
  }

  /**
   * Resolves the symbol with its children, by address first and by name at PC 0 when the address
   * lookup throws, then sums member sizes. A failure of the name lookup gives 0.
   */
  @Override
  public synchronized long getDerivedObjectSize( ISymbol symbol ) {
    SymbolInfo symInf;
    long total = 0;
    
    try {      
      symInf = null;

      try {
        symInf = resolve( symbol.Address(), symbol.Memory(), false );
      }
      catch( SymbolViewException ex ) { // if not in scope, will throw exception
        // The fallback runs only when the address lookup threw, so symInf is still null here.
        if( symInf == null ) {
          symInf = resolve( symbol.Name(), 0, false );
        }
      }
      
      return sumMemberObjectSizes( symInf, total );
    }
    catch( SymbolViewException ex ) {
     return 0;
    }
  }
  
  /**
   * Sums sizes over an already resolved tree without reading the target.
   */
  @Override
  public synchronized long getDerivedObjectSize( SymbolInfo symbol ) {
    return sumMemberObjectSizes( symbol, 0 );
  }
}
