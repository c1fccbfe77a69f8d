package com.microchip.mplab.mdbcore.symbolview;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations;
import com.microchip.mplab.mdbcore.common.debug.PointerAddressClassSupport;
import com.microchip.mplab.mdbcore.common.debug.SymbolType;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.VirtualMemory;
import com.microchip.mplab.mdbcore.symbolview.exceptions.SymbolViewException;
import com.microchip.mplab.mdbcore.symbolview.interfaces.Symbol;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolInfo;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolViewProvider;
import com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import com.microchip.mplab.util.observers.Observer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.logging.Level;
import org.openide.util.NbBundle;

/**
 * Resolves symbols through the translator and reads their values from the program and
 * file-register memory models; public methods are synchronized because they share the depth limit
 * and the error map.
 */
public class SymbolViewDefault implements SymbolViewProvider, Observer
{
  public static MPLABLogger m_Logger = MPLABLogger.getLogger("com.microchip.mplab.mdbcore.symbolview");

  private ITranslator m_translator = null;
  private MemoryModel m_Program = null;
  private MemoryModel m_FileRegs = null;
  private xPIC m_Device = null;
  private Map<String, String> m_SymbolErrorMap = new HashMap<String, String>();

  private int maxObjectResolveDepth = Integer.MAX_VALUE;

  /**
   * These stay 0 unless assigned elsewhere, and 0 is treated as "no register", so reads that
   * depend on them return 0 or false.
   */
  private long TBLPTRU_ADDRESS = 0;
  private long CORCON_ADDRESS = 0;
  private long PSVPAG_ADDRESS = 0;

  /**
   * Checks to see if the symbol exists within the translator
   * 
   * @param name The symbol name being queried
   * @return true if symbol exists, false otherwise
   */
  private boolean symbolExists(String name)
  {
    // Returns false when there is no translator or the translator throws; the name must match
    // exactly.
    LinkedList<ISymbol> syms = new LinkedList<ISymbol>();

    if (m_translator != null)
    {
      try
      {
        syms.addAll(m_translator.getSymbols());

          for (ISymbol s : syms)
          {
            if (s.Name().equals(name))
            {
              return true;
            }
          }

          return false;
      }
      catch (TranslatorException ex)
      {
      }
    }
    return false;
  }

  /**
   * Resolve symbol information based upon memory location.  
   * 
   * @param address - Symbol or variable address
   * @param memory - Memory location (program or data)
   * @param ignoreChildren - read root only, do not retrieve leaves 
   * @return SymbolInfo object
   * @throws SymbolViewException
   */
  public synchronized SymbolInfo resolve(long address,
                          ISymbol.eSymbolMemory memory,
                          boolean ignoreChildren)
                          throws SymbolViewException
  {
    SymbolInfo symInfo = null;
    ISymbol symbol = null;

    if (m_translator == null)
    {
      throw new SymbolViewException("Translator object has not been initialized!");
    }

    try
    {     
      // A null symbol from the translator yields a null result, not an exception.
      symbol = m_translator.symbolFromAddress( address, memory );
      if (symbol != null)
      {
        // reset the resolve depth limit before resolving by name
        maxObjectResolveDepth = Integer.MAX_VALUE;

        // resolve the symbol by name
        symInfo = resolve(symbol.Name(), 0L, ignoreChildren);
      }

      return symInfo;
    }
    catch (TranslatorException ex)
    {
      // Only out-of-scope and not-found keep their specific kind; every other translator error
      // becomes a generic SymbolViewException.
      switch (ex.getInternalErrValue())
      {
        case E_OUTOFSCOPE:
          m_Logger.logp(Level.FINEST,"SymbolViewDefault", "resolve(long, eSymbolMemory)",ex.getMessage());
          throw new SymbolViewException(ex.getMessage(), ex.getCause(),SymbolViewException.eSymbolViewException.E_OUTOFSCOPE);
        case E_NOT_FOUND:
          m_Logger.logp(Level.FINEST,"SymbolViewDefault", "resolve(long, eSymbolMemory)",ex.getMessage());
          throw new SymbolViewException(ex.getMessage(), ex.getCause(),SymbolViewException.eSymbolViewException.E_NOT_FOUND);
        default:
          m_Logger.logp(Level.FINEST,"SymbolViewDefault", "resolve(long, eSymbolMemory)",ex.getMessage());
          throw new SymbolViewException(ex.getMessage(), ex.getCause());
      }
    }
  }

  /**
   * Resolve symbol object based upon hexadecimal address.
   *
   * @param hexAddr Hexadecimal formatted string
   * @return SymbolInfo object
   * @throws SymbolViewException
   */
  public synchronized SymbolInfo resolveHexAddress(String hexAddr) throws SymbolViewException
  {
    SymbolInfo symInfo = null;
    ISymbol symbol = null;
    
    if (m_translator == null)
    {
      throw new SymbolViewException("Translator object has not been initialized!");
    }

    // The prefix check is case-sensitive: "0X10" or a plain decimal string is rejected and
    // recorded as an invalid address.
    if (hexAddr.startsWith("0x"))
    {
      ISymbol.eSymbolMemory memory = ISymbol.eSymbolMemory.FILE_REGISTER;
      int wordSize = 0;
      
      try
      {
        Long laddr = Long.decode(hexAddr);

        // File registers are checked first, so an address valid in both spaces resolves as a file
        // register; m_FileRegs and m_Program must already be set.
        if (m_FileRegs.GetVirtualMemory().IsValidAddress(laddr))
        {
          wordSize = m_FileRegs.WordSize();
        }
        else if (m_Program.GetVirtualMemory().IsValidAddress(laddr))
        {
          memory = ISymbol.eSymbolMemory.PROGRAM;
          wordSize = m_Program.WordSize();
        }
        else
        {
          // Failures are reported through m_SymbolErrorMap keyed by the input string, and the
          // method returns null rather than throwing.
          m_SymbolErrorMap.put(hexAddr, NbBundle.getMessage(SymbolViewDefault.class, "SYMBOL_INVALID_ADDRESS"));
        }

        if (wordSize != 0)
        {
          symbol = new SymbolDefault(memory, laddr.longValue(), wordSize, hexAddr);
          if (symbol != null)
          { // wrap the address symbol and read its value
            symInfo = new SymbolInfoDefault<>(symbol);
            this.getIntegralValue(symInfo);
          }
        }
      }
      catch (NumberFormatException ex)
      {
        m_SymbolErrorMap.put(hexAddr, NbBundle.getMessage(SymbolViewDefault.class, "SYMBOL_INVALID_ADDRESS"));
      }
    }
    else
    {
      m_SymbolErrorMap.put(hexAddr, NbBundle.getMessage(SymbolViewDefault.class, "SYMBOL_INVALID_ADDRESS"));
    }
    
    return symInfo;
  }

  /**
   * Read value information for simple integral data (root or leaf)
   * Limit reading to root members and integral leaf members. (members will 
   * not be resolved if not required.)
   *
   * @param variable SymbolInfo object
   * @return Boolean status indicating if the value(s) were resolved
   * @throws SymbolViewException
   */
  public synchronized boolean readIntegralMemberValuesOnly(SymbolInfo variable) throws SymbolViewException
  {
    if (isIntegralType((SymbolDefault)variable, true))
    {
      // This test fails only for a symbol that is both an array and a struct, so only struct
      // arrays reach the member checks below.
      if (!variable.isArray() || !variable.isStruct())
      { // read only integral values from simple types and 
        // explicitly defined arrays of integral types
        return readValueInformation(variable);
      }

      if (variable.getMemberCount() != 0)
      {
        if (((SymbolInfoDefault)variable).evaluateAsIntegral)
        {
          return readValueInformation(variable);
        }
      }
      else
      { // no members have been resolved, read the value itself
        return readValueInformation(variable);
      }
    }
    else if (SymbolType.eSymbolClasses.get((int)variable.Class()) == SymbolType.eSymbolClasses.SC_MOE)
    {
      // always read the value of an enum 
      return readValueInformation(variable);
    }
    else
    {    
      // Non-integral final-level nodes and pointers count as handled without reading any memory.
      if (((SymbolInfoDefault)variable).isFinalLevel)
      {
        return true;
      }

      if ( variable.isPointer() )
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Read value information associated with SymbolInfo object
   * Heavy duty symbol resolution for stand-alone symbols, root symbols
   * and leaf nodes.
   * 
   * @param variable SymbolInfo object
   * @return Boolean value indicating success of operation
   * @throws SymbolViewException
   */
  public synchronized boolean readValueInformation(SymbolInfo variable) throws SymbolViewException
  {
    // Returns false for null, for types other than SymbolInfoDefault, for unhandled types and when
    // a SymbolViewException occurs; the exception is logged, not rethrown.
    if (variable == null)
    {
      m_Logger.logp(Level.FINEST,"SymbolViewDefault", "resolveValueInformation(SymbolInfo)","paramater: variable is null!");
      return false;
    }
    if ( !(variable instanceof SymbolInfoDefault) )
    {
      m_Logger.logp(Level.FINEST,"SymbolViewDefault", "resolveValueInformation(SymbolInfo)","paramater: variable is not and instance of SymbolInfoDefault.class");
      return false;
    }
    try
    {
      if (variable.isArray() ) // is it an ArrayType
      {
        int memberCount = variable.getMemberCount();
        // Only a root-level array with members is treated as an explicit array; non-root arrays
        // fall to the per-member handling below.
        if (((SymbolInfoDefault)variable).isRootLevel && (memberCount != 0) ) // explicit array type
        {
          if (variable.isStruct())
          {     // handle both explicit/implicit structure arrays cases
            return getArrayStructMemberValues(variable);
          }
          else if (isIntegralType((SymbolDefault)variable, true)) // handle explicit array with integral types
          {
            return getIntegralArrayMemberValues(variable);
          }
          else if (variable.isEnum())
          {
             m_Logger.logp(Level.FINEST,"SymbolViewDefault", "resolve(String, long, boolean)","Encountered unexpected type (enumeration) as member of Array");
            return true;
          }
          m_Logger.logp(Level.FINEST,"SymbolViewDefault", "resolveValueInformation(SymbolInfo)","Unhandled Array type - value(s) not resolved!");
          return true;
        }
        else
        { // if member count is not 0, then this is a level0 Type node (base member)
          if (memberCount > 0)
          {
            if (variable.isStruct())
            {
              return getStructMemberValues(variable);
            }
            else if (variable.isEnum())
            {
              return getEnumMemberValues(variable);
            }
            else if ((variable.getMemberLevel() == 0) && (variable.isChar())) // unsized char array?
            {
              return getIntegralArrayMemberValues(variable);
            }

            return true;
          }
          else if (memberCount == 0)
          {
            // Pointer-parent values depend on expanding the parent, so only the pointer member is
            // added here and no memory is read.
            if (((SymbolInfoDefault)variable).isFakePointerParent) // set on demand
            { // value depends on expanding the parent pointer,
              // so don't try to resolve it here.
              addPointerMember(variable);
              return true;
            }
            else if (isIntegralType((SymbolDefault)variable, true))
            {
              // read the value of the base type, not its members
              if (!getIntegralValue(variable))
              {
                return false;
              }
              return true;
            }
            return true;
          }
          else
          {
            m_Logger.logp(Level.FINEST,"SymbolViewDefault", "resolveValueInformation(SymbolInfo)","Unhandled condition - Symbol is array, but is not the root level and has members. Symbol not resolved!");
            return true;
          }
        }
      }
      else  // is non-array symbol type
      {
        if (variable.isStruct())
        {
          return getStructMemberValues(variable);
        }
        else if (variable.isEnum())
        {
          return getEnumMemberValues(variable);
        }
        else if (SymbolType.eSymbolClasses.get((int)variable.Class()) == SymbolType.eSymbolClasses.SC_MOE)
        {
          return getEnumMemberValues(variable);
        }
        else if (variable.isFcn())
        {
          return getIntegralValue(variable);
        }
        else if ( isIntegralType((SymbolDefault)variable, false) ) // base address as treated as well
        {
          if (((SymbolInfoDefault)variable).isFakePointerParent) // is this node a pointer pointer?
          {
            if (variable.getMemberCount() == 0) //  members are added on demand
            {
              addPointerMember(variable);
              return true;
            }
            else
            { // members were added as a result of a pointer change.
              getIntegralValue(variable); // get this node's value (address)
              // recompute/change the member address based upon the parent's change in address
              SymbolInfo child = ((SymbolInfoDefault)variable).getFieldMember(0); // make sure the member exists

              if (child != null)
              {
                // The previous value is captured before the address moves so the view can show
                // what changed; reversing these calls would record the new value as the old one.
                child.setPrevValue(child.getIntegalValue());
                child.updateAddress(variable.getIntegalValue());
              }

              return true;
            }
          }
          else
          {
            return getIntegralValue(variable);
          }
        }
        else if (isIntegralType((SymbolDefault)variable, true))  // pointer to value
        {
          if ( variable.isPointer() ) // is it a pointer?
          {
            if (((SymbolInfoDefault)variable).valueAsContentsOfPtr)
            {
              return getIntegralValue(variable);
            }
            else  if (((SymbolInfoDefault)variable).isFakePointerArray) {
              return getPointerMemberValues(variable);
            }
            else
            { // is it already a composite symbol?
              SymbolInfo child = ((SymbolInfoDefault)variable).getFieldMember(0);

              // An existing member was built for an earlier pointer value, so it is cleared and
              // rebuilt to follow the current address.
              if (child != null)
              {
                // rebuild the pointer member
                variable.clear();
                addPointerMember(variable);
              }

              return getPointerMemberValues(variable);
            }
          }
          else if (((SymbolInfoDefault)variable).isFakePointerParent)
          { // value depends on expanding parent first, so don't resolve it here.
            SymbolInfo child = ((SymbolInfoDefault)variable).getFieldMember(0);
            if (child != null)
            { // recompute this symbols value (its address) based upon a parent symbol's change
              child.setPrevValue(child.getIntegalValue());
              child.updateAddress(variable.getIntegalValue());
            }
            return true;
          }
          else  // not a pointer ( fundamental interpretation of an integral type )
          {
            return getIntegralValue(variable);
          }
        }
        else
        {
          m_Logger.logp(Level.FINEST,"SymbolViewDefault", "resolveValueInformation(SymbolInfo)","Unhandled type - value(s) not resolved!");
          return false;
        }
      }
    }
    catch (SymbolViewException ex)
    {
      m_Logger.logp(Level.FINEST,"SymbolViewDefault", "resolveValueInformation(SymbolInfo)","Unexpected processing error.", ex);
    }
      return false;
  }

  /**
   * Return an enumeration value as a label
   * @param variable The enum symbolInfo object
   * @param lPC The program counter address
   * @param value The enumerator value
   * @return The enumerator label, or the given value if no translator is available
   * @throws SymbolViewException 
   */
  public synchronized String getEnumeratorFromValue(SymbolInfo variable, long lPC, String value) throws SymbolViewException
  {
    String Enum = value;
    String name = "";
    // Array elements are looked up under their root symbol's name.
    if (variable.isArray())
    {
      name = rootSymbolNameFromQualifiedName( variable.getQualifiedName() );
    }
    else
    {
      name = variable.getQualifiedName();
    }
    long val = 0;

    try
    {
      // Long.decode accepts decimal, "0x", "#" and leading-zero octal forms; any other text falls
      // back to the variable's current integral value.
      val = Long.decode(value);
    }
    catch (NumberFormatException ex)
    {
      val = variable.getIntegalValue();
    }

    try
    {
      // With no translator the input string is returned unchanged.
      if (m_translator != null)
        Enum = m_translator.getEnumeratorFromValue(name, lPC, val);
    }
    catch (TranslatorException ex)
    {
      if (ex.getInternalErrValue() == TranslatorException.eTranslatorException.E_OUTOFSCOPE)
      {  // If the symbol is out of scope, try the translator again
        // with a PC of 0, evaluating the symbol as if it were at global scope.

        try
        {
          // PC 0 makes the translator evaluate the name at global scope.
          Enum = m_translator.getEnumeratorFromValue(name, 0, val);
        }
        catch (TranslatorException ex1)
        {
          throw new SymbolViewException(ex1.getMessage(), ex1);
        }
      }
      else
      {
        throw new SymbolViewException(ex.getMessage(), ex);
      }
    }
    catch (Exception ex)
    {
      throw new SymbolViewException(ex.getMessage(), ex);
    }

    return Enum;
  }

  /**
   * For the given enum value of an enum symbolInfo, find the corresponding enum label
   * @param variable The enum symbolInfo object
   * @param enumLabel The label whos value is being looked up
   * @return The enum label value
   * @throws SymbolViewException 
   */
  public long getValueFromEnumerator(SymbolInfo variable, String enumLabel) throws SymbolViewException
  {
    long lval = -1;

    if (variable.isEnum())
    {

      if (variable.getMemberCount() != 0)
      {

        // use structure member retrieval of enum property 
        for (SymbolInfo s : variable.getMembers())
        {
          // Only members carrying flag 1 are matched, so a member with the right name but without
          // that flag is skipped.
          if (s.Name().equals(enumLabel) && s.hasBooleanFlags(1L))
          {
            return s.getEnumMemberValue();
          }
        }
      }
      else
      {  // use hidden member retrieval of enum property
        // Enums with no visible members are searched through their hidden members instead.
        if (variable instanceof SymbolInfoDefault)
        {
          Collection<SymbolInfo> emembers = ((SymbolInfoDefault)variable).getHiddenMembers();
          if (!emembers.isEmpty())
          {
            Iterator<SymbolInfo> it = emembers.iterator();
            while (it.hasNext())
            {
              SymbolInfo s = (SymbolInfo)it.next();
              if (s.Name().equals(enumLabel) && s.hasBooleanFlags(1L))
              {
                return s.getEnumMemberValue();
              }
            }
          }
        }
      }

      // A label that is not found always throws; no sentinel value is returned.
      throw new SymbolViewException("enum label not found", SymbolViewException.eSymbolViewException.E_FAILED);
    }
    else
    {
      throw new SymbolViewException("Symbol must be enum type!", SymbolViewException.eSymbolViewException.E_FAILED);
    }
  }

  /**
   * Get the long type equivalent from the native intrinsic type label
   * @param type The intrisic type label String (i.e. int, short long, etc.)
   * @return The usable value that corresponds with the intrisic type label
   */
  protected int getIntrinsicTypeFromStringType(String type)
  {
    // Matching is exact and case-sensitive; names not listed, such as "unsigned long" or "long
    // long", fall through to 0.
    if (type.compareTo("char") == 0)
    {
      return (int)SymbolType.eFundamentalType.ST_CHAR.value();
    }
    else if (type.compareTo("unsigned char") == 0)
    {
      return (int)SymbolType.eFundamentalType.ST_UCHAR.value();
    }
    else if (type.compareTo("int") == 0)
    {
      return (int)SymbolType.eFundamentalType.ST_INT.value();
    }
    else if (type.compareTo("unsigned int") == 0)
    {
      return (int)SymbolType.eFundamentalType.ST_UINT.value();
    }
    else if (type.compareTo("short") == 0)
    {
      return (int)SymbolType.eFundamentalType.ST_SHORT.value();
    }
    else if (type.compareTo("unsigned short") == 0)
    {
      return (int)SymbolType.eFundamentalType.ST_USHORT.value();
    }
    else if (type.compareTo("long") == 0)
    {
      return (int)SymbolType.eFundamentalType.ST_LONG.value();
    }
    else if (type.compareTo("short long") == 0)
    {
      return (int)SymbolType.eFundamentalType.ST_SLONG.value();
    }
    else if (type.compareTo("unsigned short long") == 0)
    {
      return (int)SymbolType.eFundamentalType.ST_USLONG.value();
    }
    else if (type.compareTo("unsigned long long") == 0)
    {
      return (int)SymbolType.eFundamentalType.ST_ULONGLONG.value();
    }
    else if (type.compareTo("bool") == 0)
    {
      return (int)SymbolType.eFundamentalType.ST_BOOLEAN.value();
    }

    // 0 also means "no typecast" to addArrayPointerMembers, so an unsupported name leaves a void
    // base type unchanged.
    return 0; // undetermined/other types not supported

  }

  /**
   * Creates a de-referenceable array of pointers at successive addresses.
   * This handles the scenario such as char *wptr[3]; etc.
   * @param variable The pointer symbol
   * @param dim0Size The number of elements in the array of pointers.
   * @param userTypecast Type to use when the pointer's base type is void (0 for none)
   */
  private SymbolInfoDefault addArrayPointerMembers(SymbolInfo variable, int dim0Size, int userTypecast)
  {
    try
    {
      if ((variable.isPointer()) && (isIntegralType((SymbolDefault)variable, true)))
      {
        // The override applies only to void pointers and only when a typecast is given.
        if ((SymbolType.BaseType(variable.Type()) == SymbolType.eFundamentalType.ST_VOID.value()) && (userTypecast != 0))
        { // override the basetype so we can pull the correct intrinsic typed data
          ((SymbolInfoDefault)variable).overrideType(userTypecast);
        }

        ((SymbolInfoDefault)variable).isFakePointerArray = true;
        ((SymbolInfoDefault)variable).isRootLevel = true;
        ((SymbolInfoDefault)variable).isDynamicExpression = true;
        ((SymbolInfoDefault)variable).valueAsContentsOfPtr = false; // access the address of the pointer, not the object it references.

        // get this node's value (address)
        getIntegralValue(variable, false);
        long addr = variable.getIntegalValue();
        int intrinsicSize = variable.getDerivedIntrinsicSize();

        // With a zero intrinsic size or a non-positive count no members are added, yet the flags
        // above stay set on the variable.
        if ((intrinsicSize != 0) && (dim0Size > 0))
        {

          //set the m_AbstractTypeInfo to describe the Symbol as an array of pointers.
          ((SymbolInfoDefault)variable).m_AbstractTypeInfo = "[" + dim0Size + "]";

          for (int idx = 0; idx < dim0Size; idx++)
          {
            SymbolInfoDefault ptrMember = new SymbolInfoDefault<>((SymbolInfoDefault)variable, addr, '*' + variable.getQualifiedName() + '[' + idx + ']');

            if (ptrMember != null)
            {
              ptrMember.modifyName('*' + variable.Name() + '[' + idx + ']');
              if (variable.isChar())
              {
                ptrMember.setViewFormat(CommonEnumerations.eNumericFormat.eFmtAscii, false);
              }
              ptrMember.isFakePointerArrayMember = true;
              ptrMember.isFinalLevel = true;
              ptrMember.evaluateAsIntegral = true;

              if (variable.isPointerPointer())
              {
                addPointerMember(ptrMember, true);
              }
              else
              {
                ptrMember.isFinalFakePointerLevel = true;
              }
              ((SymbolInfoDefault)variable).addChild(ptrMember);
              // Elements are laid out at successive addresses; with addr 0x100, size 2 and
              // dim0Size 3 the members sit at 0x100, 0x102 and 0x104.
              addr += intrinsicSize;
            }
          }
        }
      }
    }
    catch (NullPointerException ex)
    {
      m_Logger.logp(Level.FINEST,"SymbolViewDefault", "addArrayPointerMembers(SymbolInfo variable, int dim0Depth)", "Encountered null reference!");
    }

    return (SymbolInfoDefault)variable;
  }

  /**
   * Creates a de-referenceable, offset pointer for the target starting address.
   * @param IdxOffset The element index offset from the pointer's target address
   */
  private SymbolInfoDefault addOffsetArrayPointerMember(SymbolInfo variable, int IdxOffset)
  {
    try
    {
      if ((variable.isPointer()) && (isIntegralType((SymbolDefault)variable, true)))
      {
        // get this node's value (address)
        ((SymbolInfoDefault)variable).valueAsContentsOfPtr = false; // access the address of the pointer, not the object it references.
        getIntegralValue(variable, false);
        long addr = variable.getIntegalValue();
        int intrinsicSize = variable.getDerivedIntrinsicSize();

        if ((intrinsicSize != 0) && (IdxOffset >= 0))
        {
          ((SymbolInfoDefault)variable).isDynamicExpression = true;
          ((SymbolInfoDefault)variable).isFakePointerArray = true;
          if (variable.isChar())
          {
            variable.setViewFormat(CommonEnumerations.eNumericFormat.eFmtAscii, false);
          }
          ((SymbolInfoDefault)variable).SetAddress((long)(addr + (IdxOffset * intrinsicSize)));
          ((SymbolInfoDefault)variable).evaluateAsIntegral = true;
          ((SymbolInfoDefault)variable).valueAsContentsOfPtr = true; // values are deref'd via the integral code

          if (variable.isPointerPointer())
          {
            addPointerMember(variable, true);
          }
          else
          {
            ((SymbolInfoDefault)variable).isFinalFakePointerLevel = true;
          }
        }
      }
    }
    catch (NullPointerException ex)
    {
      m_Logger.logp(Level.FINEST,"SymbolViewDefault", "addArrayPointerMembers(SymbolInfo variable, int dim0Depth)", "Encountered null reference!");
    }

    return (SymbolInfoDefault)variable;
  }

  /**
   * Computes the target address of a pointer of the given address class by reading two
   * program-memory words at parentPtrValue + pointerClassBaseOffset.
   */
  private long calcpFunc1TargetAddress(long pointerClass, long pointerClassBaseOffset, long parentPtrValue)
  {
    long lAddr = 0;
    long latBits = -1;  // stays -1 when the __latbits symbol does not exist

    Symbol symbol = getRawSymbol(PointerAddressClassSupport.eCompilerSymbols.e___latbis.value());
    if (symbol != null)
    {
      latBits = symbol.Address();
    }

    if (PointerAddressClassSupport.isPIC14(pointerClass))
    {
      try
      {
        // Both reads are offset by latBits, which stays -1 when the symbol is absent, so the reads
        // then land one word lower. The word at latBits-1 contributes only its 0x400 bit, shifted
        // to 0x800, and the next word its low 11 bits; for example 0x0400 and 0x0123 give 0x923.
        lAddr = ((m_Program.GetVirtualMemory().ReadWord((parentPtrValue + pointerClassBaseOffset) + latBits - 1) & 0x400) << 1) + (m_Program.GetVirtualMemory().ReadWord((parentPtrValue + pointerClassBaseOffset) + latBits) & 0x7FF);
      }
      catch (NullPointerException ex)
      {
      }
    }
    else if (PointerAddressClassSupport.isPIC14E(pointerClass))
    {
      try
      {
        // The word at the offset contributes its 0x78 bits shifted left by 8 and the next word its
        // low 11 bits; for example 0x08 and 0x123 give 0x800 + 0x123 = 0x923.
        lAddr = ((m_Program.GetVirtualMemory().ReadWord((parentPtrValue + pointerClassBaseOffset)) & 0x78) << 8) + (m_Program.GetVirtualMemory().ReadWord((parentPtrValue + pointerClassBaseOffset) + 1) & 0x7FF);
      }
      catch (NullPointerException ex)
      {
      }


    }
    else if (PointerAddressClassSupport.isPIC18(pointerClass))
    {
      // no target address is computed for PIC18 pointer classes
    }
    else
    {
      try
      {
        // Same layout as the PIC14 case but narrower: the 0x100 bit becomes 0x200 and only the low
        // 9 bits of the second word are added, so 0x0100 and 0x01FF give 0x3FF.
        lAddr = ((m_Program.GetVirtualMemory().ReadWord((parentPtrValue + pointerClassBaseOffset) + latBits - 1) & 0x100) << 1) + (m_Program.GetVirtualMemory().ReadWord((parentPtrValue + pointerClassBaseOffset) + latBits) & 0x1FF);
      }
      catch (NullPointerException ex)
      {
      }
    }

    // Stays 0 for PIC18 classes and whenever a read throws a NullPointerException, so callers
    // cannot tell "no address" from address 0.
    return lAddr;
  }

  private long readAddressClassRequiredRegisterValue()
  {
    VirtualMemory vmem = null;
    int wordSize = 0;
    int wordInc = 0;
    long regAddress = 0;
    
    // Only PIC18 and the PIC24/dsPIC families have a register here; every other family leaves
    // regAddress at 0 and the method returns 0.
    switch (m_Device.getFamily())
    {
      case PIC18:   // tblptru latbits
        regAddress = TBLPTRU_ADDRESS;
        break;
      case PIC24:   // psvpage
      case DSPIC33:
      case DSPIC30:
        regAddress = PSVPAG_ADDRESS;
        break;
    }

    if (regAddress != 0)
    {
      if (m_FileRegs != null)
      {
        vmem = m_FileRegs.GetVirtualMemory();
        wordSize = m_FileRegs.WordSize();
        wordInc = m_FileRegs.WordIncrement();
      }

      if ((vmem != null) // check for valid device (has sfr file)
              && (vmem.IsValidAddress(regAddress)))
      {
        byte mem[] = new byte[wordSize]; // read the required register. (TBLPTRU or PSVPAG)
        mem = this.readMemoryBlock(ISymbol.eSymbolMemory.FILE_REGISTER, regAddress, wordSize); // read whole block
        // The bytes read are combined least significant byte first.
        return SVRConvUtils.BytesToNumber(mem, mem.length, SVRConvUtils.eByteOrder.LSB);
      }
    }
    return 0;
  }

  private boolean isRegisterBitEnabled(long regAddress, short bit)
  {
    VirtualMemory vmem = null;
    int wordSize = 0;
    int wordInc = 0;
    
    if (regAddress != 0)
    {
      if (m_FileRegs != null)
      {
        vmem = m_FileRegs.GetVirtualMemory();
        wordSize = m_FileRegs.WordSize();
        wordInc = m_FileRegs.WordIncrement();
      }

      if ((vmem != null) // check for valid device (has sfr file)
              && (vmem.IsValidAddress(regAddress)))
      {
        byte mem[] = new byte[wordSize]; // read the register
        mem = this.readMemoryBlock(ISymbol.eSymbolMemory.FILE_REGISTER, regAddress, wordSize); // read whole block
        // The bit test runs only when CORCON_ADDRESS is also valid in file-register memory;
        // otherwise the method returns false even after reading the register.
        if ((vmem != null) && (vmem.IsValidAddress(CORCON_ADDRESS)))
        {
          long reg = SVRConvUtils.BytesToNumber(mem, mem.length, SVRConvUtils.eByteOrder.LSB);
          // bit is a mask, not a bit index: passing 0x0004 tests the third bit.
          return((reg & bit) != 0);
        }
      }
    }
    return false;
  }

}
