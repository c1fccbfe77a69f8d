package com.microchip.mplab.mdbcore.symbolview;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.common.debug.SymbolType;
import com.microchip.mplab.mdbcore.common.debug.SymbolType.eDerivedType;
import com.microchip.mplab.mdbcore.common.debug.SymbolType.eFundamentalType;
import com.microchip.mplab.mdbcore.common.debug.SymbolType.eSymbolClasses;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.symbolview.exceptions.SymbolViewException;
import com.microchip.mplab.mdbcore.symbolview.interfaces.Symbol;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolInfo;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolViewProvider;
import com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import com.microchip.mplab.util.observers.Observer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.openide.util.Exceptions;

public class SymbolViewDefault implements SymbolViewProvider, Observer {
    public static MPLABLogger m_Logger = MPLABLogger.getLogger ( "com.microchip.mplab.mdbcore.symbolview");

    private ITranslator m_translator = null;
    private xPIC m_Device = null;
    private Assembly m_Session = null;

    private boolean getIntegralArrayMemberValues(SymbolInfo symInfo) {
        int memberCnt = 0;

        if (!symInfo.isArray()) {
            m_Logger.logp ( Level.FINEST, "SymbolViewDefault", "getIntegralArrayMemberValues(SymbolInfo)", "Parameter symInfo is not an Array type!");
            return false;
        }
        if (!(symInfo instanceof SymbolInfoDefault)) {
            m_Logger.logp ( Level.FINEST, "SymbolViewDefault", "getIntegralArrayMemberValues(SymbolInfo)", "Parameter symInfo is not an instance of SymbolInfoDefault.class!");
            return false;
        }
        // The check runs on the array symbol itself, so only arrays whose element type is integral
        // get past here; all other arrays return false.
        if (!isIntegralType((SymbolDefault) symInfo, true)) { // check siutability of supplied variable
            m_Logger.logp ( Level.FINEST, "SymbolViewDefault", "getIntegralArrayMemberValues(SymbolInfo)", "Parameter symInfo is not an Integral Array!");
            return false;   // non integer members here
        }

        // fetch the compilers size encoding for the array levels

        ISymbol.ArrayInfo aryInfo = symInfo.getAryInfo();
        if (aryInfo != null) {
            int elemsize = 1;
            int lastDim = 0;
            // Multiplies the declared dimensions that are positive and counts them. lastDim is the
            // nesting depth whose members are the leaf elements holding values.
            for (long elements : aryInfo.m_lDim) {
                if (elements > 0) {
                    elemsize *= elements;
                    lastDim++;
                }
            }
            // Total byte size over the element count gives the bytes per element. For example, a
            // [3][4] array with m_lSize 24 has 12 elements, so elemsize is 2.
            elemsize = (int) (aryInfo.m_lSize / elemsize);

            int dataIdx = 0;

            byte[] data = null;
            // When the value is shown as pointed-to contents, nothing is read in one block. Each
            // leaf fetches its own value through getIntegralPtrValue instead.
            if (!((SymbolInfoDefault) symInfo).valueAsContentsOfPtr) {
                // The block read is capped at 512 bytes, so larger arrays fetch only their first
                // 512 bytes here.
                int max_depth = 512;
                data = readMemoryBlock(symInfo, symInfo.Address(), Math.min(max_depth, aryInfo.m_lSize));
                if (data == null) {
                    m_Logger.logp ( Level.FINEST, "SymbolViewDefault", "getIntegralArrayMemberValues(SymbolInfo)", "Array block memory read failed!");
                }
            }

            // memberCnt counts only these top-level members. It is what decides the return value.
            for (SymbolInfo dim0member : getFlattenedArrayMembers(symInfo)) {      // for each single member in the array we will check sub-deminsional members
                memberCnt += 1;

                // Only members at depth lastDim are leaves. Each leaf consumes elemsize bytes of
                // the block, in member order, so dataIdx must advance even when data is null.
                if(lastDim == 1) {
                    updateSymbolIntrinsics((SymbolInfoDefault)dim0member);
                    if (((SymbolInfoDefault) symInfo).valueAsContentsOfPtr) {
                        getIntegralPtrValue((SymbolInfoDefault)dim0member);
                    } else if(data != null) {
                        ((SymbolInfoDefault)dim0member).copyBufferOnFormatRequested = true;
                        ((SymbolInfoDefault)dim0member).m_ResolvedValue = formatIntegralValue(data, dataIdx, (SymbolInfoDefault)dim0member, ((SymbolInfoDefault)dim0member).m_ViewFormat);
                        // For a pointer leaf, each child keeps its old value as the previous
                        // value. It is then moved to the address the pointer now holds and
                        // re-read.
                        if (dim0member.isPointer()) {
                            for (SymbolInfo sym : dim0member.getMembers()) {
                                sym.setPrevValue(sym.getIntegalValue());

                                sym.updateAddress(dim0member.getIntegalValue());
                                getIntegralValue(sym);
                             }
                        }
                    }
                    dataIdx += elemsize;
                }
                // The member count is taken before descending. After the level is walked, it is
                // compared with the declared dimension to skip bytes of elements that have no
                // symbol.
                int level2LevelMemberCount = dim0member.getMemberCount();
                for (SymbolInfo dim1member : dim0member.getMembers()) {
                    if(lastDim == 2) {
                        updateSymbolIntrinsics((SymbolInfoDefault)dim1member);
                        if (((SymbolInfoDefault) symInfo).valueAsContentsOfPtr) {
                            getIntegralPtrValue((SymbolInfoDefault)dim1member);
                        } else if(data != null) {
                            ((SymbolInfoDefault)dim1member).copyBufferOnFormatRequested = true;
                            ((SymbolInfoDefault)dim1member).m_ResolvedValue = formatIntegralValue(data, dataIdx, (SymbolInfoDefault)dim1member, ((SymbolInfoDefault)dim1member).m_ViewFormat);
                            if (dim1member.isPointer()) {
                                for (SymbolInfo sym : dim1member.getMembers()) {
                                    sym.setPrevValue(sym.getIntegalValue());

                                    sym.updateAddress(dim0member.getIntegalValue());
                                    getIntegralValue(sym);
                                 }
                            }
                        }
                        dataIdx += elemsize;
                    }
                    int level3LevelMemberCount = dim1member.getMemberCount();
                    for (SymbolInfo dim2member : dim1member.getMembers()) {
                        if(lastDim == 3) {
                            updateSymbolIntrinsics((SymbolInfoDefault)dim2member);
                            if (((SymbolInfoDefault) symInfo).valueAsContentsOfPtr) {
                                getIntegralPtrValue((SymbolInfoDefault)dim2member);
                            } else if(data != null) {
                                ((SymbolInfoDefault)dim2member).copyBufferOnFormatRequested = true;
                                ((SymbolInfoDefault)dim2member).m_ResolvedValue = formatIntegralValue(data, dataIdx, (SymbolInfoDefault)dim2member, ((SymbolInfoDefault)dim2member).m_ViewFormat);
                                if (dim2member.isPointer()) {
                                    for (SymbolInfo sym : dim2member.getMembers()) {
                                        sym.setPrevValue(sym.getIntegalValue());

                                        sym.updateAddress(dim0member.getIntegalValue());
                                        getIntegralValue(sym);
                                     }
                                }
                            }
                            dataIdx += elemsize;
                        }
                        int level4LevelMemberCount = dim2member.getMemberCount();
                        // Members at the fourth level are always treated as leaves, whatever
                        // lastDim is.
                        for (SymbolInfo dim3member : dim2member.getMembers()) {
                            updateSymbolIntrinsics((SymbolInfoDefault)dim3member);
                            if(((SymbolInfoDefault) symInfo).valueAsContentsOfPtr) {
                                getIntegralPtrValue((SymbolInfoDefault) dim3member);
                            } else {
                                if (data != null) {
                                    ((SymbolInfoDefault)dim3member).copyBufferOnFormatRequested = true;
                                    ((SymbolInfoDefault)dim3member).m_ResolvedValue = formatIntegralValue(data, dataIdx, (SymbolInfoDefault)dim3member, ((SymbolInfoDefault)dim3member).m_ViewFormat);
                                    if (dim3member.isPointer()) {
                                        for (SymbolInfo sym : dim3member.getMembers()) {
                                            sym.setPrevValue(sym.getIntegalValue());

                                            sym.updateAddress(dim0member.getIntegalValue());
                                            getIntegralValue(sym);
                                         }
                                    }
                                }
                            }
                            dataIdx += elemsize;
                        }
                        // skip the elements of this dimension that have no member symbols
                        if(level4LevelMemberCount<aryInfo.m_lDim[3]){
                            dataIdx += (aryInfo.m_lDim[3]-level4LevelMemberCount)*elemsize;
                        }
                    }
                    if(level3LevelMemberCount<aryInfo.m_lDim[2])
                        dataIdx += (aryInfo.m_lDim[2]-level3LevelMemberCount)*elemsize;
                }
                if(level2LevelMemberCount<aryInfo.m_lDim[1])
                    dataIdx += (aryInfo.m_lDim[1]-level2LevelMemberCount)*elemsize;
            }
        }
        // Returns false when the array has no members, even if the checks above passed.
        return memberCnt != 0;
    }

    /**
     * Walks the array to the leaf depth given by the count of positive dimensions and fills in the
     * values of every struct found there. Non-struct leaves are left untouched.
     */
    private boolean getArrayStructMemberValues(SymbolInfo symInfo) throws SymbolViewException {
        int memberCnt = 0;

        if (!symInfo.isArray()) {
            m_Logger.logp ( Level.FINEST, "SymbolViewDefault", "getIntegralArrayMemberValues(SymbolInfo)", "Parameter symInfo is not an Array type!");
            return false;
        }
        if (!(symInfo instanceof SymbolInfoDefault)) {
            m_Logger.logp ( Level.FINEST, "SymbolViewDefault", "getIntegralArrayMemberValues(SymbolInfo)", "Parameter symInfo is not an instance of SymbolInfoDefault.class!");
            return false;
        }

        // fetch the compilers size encoding for the array levels

        ISymbol.ArrayInfo aryInfo = symInfo.getAryInfo();
        if (aryInfo != null) {
            int elemsize = 1;
            int lastDim = 0;
            // Same dimension count as in the integral walk; only lastDim is used to pick the leaf
            // level.
            for (long elements : aryInfo.m_lDim) {
                if (elements > 0) {
                    elemsize *= elements;
                    lastDim++;
                }
            }
            elemsize = (int) (aryInfo.m_lSize / elemsize);

            for (SymbolInfo dim0member : symInfo.getMembers()) {      // for each single member of the array we will check sub-deminsional members
                memberCnt += 1;

                if(lastDim == 1) {
                    if(dim0member.isStruct()) {
                            getStructMemberValues(dim0member);
                    }
            	}
                for (SymbolInfo dim1member : dim0member.getMembers()) {
                    if(lastDim == 2) {
                        if(dim1member.isStruct()) {
                            getStructMemberValues(dim1member);
                        }
                    }
                    for (SymbolInfo dim2member : dim1member.getMembers()) {
                        if(lastDim == 3) {
                            if(dim2member.isStruct()) {
                                getStructMemberValues(dim2member);
                            }
                        }
                        // Fourth-level members are always leaves.
                        for (SymbolInfo dim3member : dim2member.getMembers()) {
                            // we got to the final array member, we do it by type
                            if(dim3member.isStruct()) {
                                getStructMemberValues(dim3member);
                            }
                        }
                    }
                }
            }
        }
        return memberCnt != 0;
    }


    /**
     * Derives display format, signedness, value size and pointer size from the symbol's type,
     * memory space and device family. It overwrites earlier results, so it can be called again
     * after the type or preferences change.
     */
    private void updateSymbolIntrinsics(SymbolDefault symbol) {
        boolean hasMembers = (symbol instanceof SymbolInfo) ? ((SymbolInfo)symbol).getMemberCount()>0 : false;
        int type = SymbolType.BaseType(symbol.Type());
        // Defaults are reset on every call: hex and unsigned, unless a case below sets otherwise.
        symbol.m_varFormat = SymbolDefault.eVarFormat.VarFmtHex;

        symbol.m_zSigned = false;
        Class<? extends MemoryModel> memobj = null;
        // The memory model is looked up only for a known memory space with a session present;
        // otherwise mem stays null and the fallbacks below apply.
        if (symbol.Memory() != null) {
            if (symbol.Memory() != ISymbol.eSymbolMemory.UNKNOWN) {
                memobj = symbol.Memory().value();
            }
        }
        MemoryModel mem = null;
        if (memobj != null && memobj.getClass() != null) {
            if(m_Session!=null)
                mem = (MemoryModel)m_Session.getLookup().lookup(memobj);
        }
        if(!(mem instanceof MemoryModel))
            mem = null;

        // The signed cases set m_zSigned and then fall through to their unsigned counterpart,
        // which supplies the size.
        switch (eFundamentalType.get(SymbolType.BaseType(symbol.Type()))) {
         case ST_FLOATMBE:
         case ST_FLOATMLE:
         case ST_FLOAT: case ST_FLOAT24:
             // A float with no byte length from the debug info is taken as 4 bytes.
             symbol.m_derivedSize = symbol.ByteLength();
             if (symbol.m_derivedSize == 0) {
                 symbol.m_derivedSize = 4;
             }
             symbol.m_varFormat = SymbolDefault.eVarFormat.VarFmtIEEE;
             // Under the COFF preference the fundamental type picks the layout. Under the IEEE
             // preference the user's float preference decides between 24-bit and the two OEM byte
             // orders.
             if (symbol.m_varFloatPref.value() == SymbolDefault.eVarFloatPref.VarFltCOFF.value()) {
                 if (eFundamentalType.ST_FLOAT24 == eFundamentalType.get(type)) {
                     symbol.m_derivedSize = 3;
                 } else if (eFundamentalType.ST_FLOATMLE == eFundamentalType.get(type)) {
                     symbol.m_varFormat = SymbolDefault.eVarFormat.VarFmtOEM;
                     symbol.m_zHiLo = true;
                 } else if (eFundamentalType.ST_FLOATMBE == eFundamentalType.get(type)) {
                     symbol.m_varFormat = SymbolDefault.eVarFormat.VarFmtOEM;
                     symbol.m_zHiLo = false;
                 }
             } else { // IEEE
                 if (symbol.m_varFloatPref == SymbolDefault.eVarFloatPref.VarFltIEEE24) {
                     symbol.m_derivedSize = 3;
                 } else if (symbol.m_varFloatPref == SymbolDefault.eVarFloatPref.VarFltMCHPhilo) {
                     symbol.m_varFormat = SymbolDefault.eVarFormat.VarFmtOEM;
                     symbol.m_zHiLo = true;
                 } else if (symbol.m_varFloatPref == SymbolDefault.eVarFloatPref.VarFltMCHPlohi) {
                     symbol.m_varFormat = SymbolDefault.eVarFormat.VarFmtOEM;
                     symbol.m_zHiLo = false;
                 }
             }
             break;
         case ST_DOUBLE:
         case ST_LONGDOUBLE:
             // With no byte length, double falls back to 4 bytes and long double to 8. Only a
             // 4-byte value is shown as IEEE; any other size uses the dsPIC double format.
             symbol.m_derivedSize = symbol.ByteLength();
             if (symbol.m_derivedSize == 0) {
                 if (SymbolType.BaseType(symbol.Type()) == eFundamentalType.ST_DOUBLE.value()) {
                     symbol.m_derivedSize = 4;
                 } else {
                     symbol.m_derivedSize = 8;
                 }
             }
             if (symbol.m_derivedSize == 4) {
                 symbol.m_varFormat = SymbolDefault.eVarFormat.VarFmtIEEE;
             } else {
                 symbol.m_varFormat = SymbolDefault.eVarFormat.VarFmtDsPicDouble;
             }
             break;
         case ST_CHAR:
            symbol.m_zSigned = true;
          case ST_UCHAR:
            symbol.m_derivedSize = 1;
            // Char arrays are shown as ASCII text.
            if (SymbolType.IsAry(type)) {
                symbol.m_varFormat = SymbolDefault.eVarFormat.VarFmtAscii;
            }
            break;
          case ST_BOOLEAN:
              symbol.m_derivedSize = 1;
              break;
          case ST_SHORT:
            symbol.m_zSigned = true;
          case ST_USHORT:
            symbol.m_derivedSize = 2;
            break;
          case ST_ENUM:
                     // On PIC32 an enum is always 4 bytes. Otherwise the byte length is used, then
                     // the first member's byte length, which is also stored on the symbol, then
                     // the memory word size.
                     if (m_Device.getFamily() == FamilyDefinitions.Family.PIC32)
                         symbol.m_derivedSize = 4;
                     else if (SymbolType.BaseType(symbol.Type()) == eFundamentalType.ST_ENUM.value() ||
                             symbol.Class() == eSymbolClasses.SC_MOS.value()) {
                         if (symbol.ByteLength() > 0) {
                             symbol.m_derivedSize = symbol.ByteLength();
                         } else  { // try
                             if(hasMembers && symbol instanceof SymbolInfo) {
                                 List<SymbolInfo> members = (List<SymbolInfo>) ((SymbolInfo)symbol).getMembers();
                                 if (members != null && members.size() > 0) {
                                     symbol.setByteLength(members.get(0).ByteLength(), true);
                                 }
                                 if(symbol.ByteLength()==0) {
                                     symbol.m_derivedSize = mem.WordSize();
                                 } else {
                                     symbol.m_derivedSize = symbol.ByteLength();
                                 }
                             } else {
                                 symbol.m_derivedSize = mem.WordSize();
                             }
                         }
                     } else {
                         symbol.m_derivedSize = 1;
                     }
                     break;
         case ST_INT:
            symbol.m_zSigned = true;
          case ST_UINT:
            // int and unsigned int are 4 bytes on PIC32 and 2 bytes on other families.
            if (m_Device.getFamily() == FamilyDefinitions.Family.PIC32) {
                symbol.m_derivedSize = 4;
            } else {
                symbol.m_derivedSize = 2;
            }
            break;
          case ST_LONG:
            symbol.m_zSigned = true;
          case ST_ULONG:
            symbol.m_derivedSize = 4;
            break;
          case ST_LONGLONG:
            symbol.m_zSigned = true;
          case ST_ULONGLONG:
            symbol.m_derivedSize = 8;
            break;
          case ST_SLONG:
            symbol.m_zSigned = true;
          case ST_USLONG:
            // The short long types are 3 bytes wide.
            symbol.m_derivedSize = 3;
            break;
          case ST_VOID:
            symbol.m_derivedSize = 2;
            if (m_Device.getFamily() == FamilyDefinitions.Family.PIC32)
               symbol.m_derivedSize = 4;
         break;
         default:
             // The pointer size is the debug byte length, else the memory word increment, else 2.
             // The result is also copied into the pointer size.
             if (eDerivedType.ST_PTR == eDerivedType.get(type) ||
                 SymbolType.IsPtrAry(symbol.Type())) {
                 // pointers or pointer arrays
                 if (mem != null) {
                     symbol.m_derivedSize = symbol.ByteLength();
                     if (symbol.m_derivedSize == 0) {
                         if (mem != null) {
                            symbol.m_derivedSize = mem.WordIncrement();
                         } else {
                             symbol.m_derivedSize = 2;
                         }
                     }
                 } else {
                     symbol.m_derivedSize = symbol.ByteLength();
                     if (symbol.m_derivedSize == 0) {
                         symbol.m_derivedSize = 2;
                     }
                 }
                 symbol.m_derivedPointerSize = symbol.m_derivedSize;    // this is set sometimes by elf
             } else {
                 // Any other type uses its byte length, else the memory word size, else 1.
                 symbol.m_derivedSize = symbol.ByteLength();
                 if (symbol.m_derivedSize <= 0) {
                     if (mem != null) {
                         symbol.m_derivedSize = mem.WordSize();
                     } else {
                         symbol.m_derivedSize = 1;
                     }
                 }
             }
     }
     // ELF pointer class info overrides every other pointer size, using the fake pointer member
     // level. The symbol must then be a SymbolInfoDefault, or the cast fails.
     if (symbol.m_elfPointerClassInfo != null) {
         symbol.m_derivedPointerSize = symbol.m_elfPointerClassInfo.getPointerClassTargetSize( ((SymbolInfoDefault) symbol).fakePointermemberLevel);
     } else if ((SymbolType.IsPtr(symbol.Type()) || SymbolType.IsPtrPtr(symbol.Type()) || SymbolType.IsPtrAry(symbol.Type())) &&
                symbol instanceof SymbolInfoDefault &&
                !((SymbolInfoDefault)symbol).isFinalFakePointerLevel) {
         symbol.m_derivedPointerSize = symbol.getPointerSize();
         if (mem != null) {
             if (symbol.m_derivedPointerSize <= 0) {
                 symbol.m_derivedPointerSize = Math.max( mem.WordIncrement(), 2);
             }
         } else {
             int derivedDefault = 2;
             if (m_Device.getFamily() == FamilyDefinitions.Family.PIC32) derivedDefault = 4;
             if (symbol.m_derivedPointerSize <= 0) symbol.m_derivedPointerSize = derivedDefault;
         }
     }
     // Bit fields get the smallest of 1, 2 or 4 bytes that fits both the mask and the size already
     // derived. For example, mask 0x1F0 with size 1 gives 2.
     if (eSymbolClasses.SC_FIELD == eSymbolClasses.get((int) symbol.Class()))
     {
        if (symbol.BitMask() <= 0xFF && symbol.m_derivedSize <= 1) {
            symbol.m_derivedSize = 1;
        } else if (symbol.BitMask() <= 0xFFFF && symbol.m_derivedSize <= 2) {
            symbol.m_derivedSize = 2;
        } else {
            symbol.m_derivedSize = 4;
        }
     } else if (mem != null && mem instanceof ProgramMemory) {
         if (SymbolType.IsFcn(symbol.Type())) {
             symbol.m_derivedSize = mem.WordSize();
         }
     }
  }

    /**
     * Updates the derived sizes of the symbol and returns its pointer size when it is a pointer,
     * otherwise the size of its value.
     */
  public synchronized int getIntrinsicSizeInformation(Symbol symbol) {
      // Symbols that are not SymbolDefault have no derived sizes, so 0 is returned for them.
      if (symbol instanceof SymbolDefault) {
          updateSymbolIntrinsics((SymbolDefault)symbol);
          boolean isPointer = false;
          if (symbol instanceof SymbolInfoDefault) {
              isPointer = ((SymbolInfoDefault)symbol).isPointer();
          } else if (SymbolType.IsPtr(symbol.Type())) {
              isPointer = true;
          } else if (SymbolType.IsObjReference((int)symbol.Type())) {
              isPointer = true;
          } else if (SymbolType.IsPtrAry((int)symbol.Type())) {
                  isPointer = true;
          }
          // A pointer whose pointer size is still 0 falls back to the value size.
          return (isPointer && ((SymbolDefault)symbol).m_derivedPointerSize != 0) ? ((SymbolDefault)symbol).m_derivedPointerSize : ((SymbolDefault)symbol).m_derivedSize;
      }
      return 0;
  }

   /**
     * Adds the members of a struct type to the collection, expanding nested structs recursively.
     */
    private CopyOnWriteArrayList<ISymbol> getRecursiveMembers(
            CopyOnWriteArrayList<ISymbol> col, String name, long type, long lPC) {
        // Only struct types are expanded; for any other type the collection is returned unchanged.
        // Nested structs are looked up by their dotted path, and only non-struct members are
        // added.
        try {
            if (SymbolType.BaseType(type) == SymbolType.eFundamentalType.ST_STRUCT.value()) {
                for (ISymbol s : m_translator.getTypeInfo(name, lPC)) {
                    if (SymbolType.BaseType(s.Type()) == SymbolType.eFundamentalType.ST_STRUCT.value()) {
                        getRecursiveMembers(col, name + "." + s.Name(), s.Type(), lPC);
                    } else {
                        col.add(s);
                    }
                }
            }
        } catch (TranslatorException ex) {
            Exceptions.printStackTrace(ex);
        }
        return col;
    }

    /**
     * Sums the sizes of the members of the struct symbol found at the given address.
     */
    private int getPointerMemberSizeInformation(long address, long lPC) {
        ISymbol symbol = null;
        int size = 0;
        try {
            // The address is resolved only in file register memory. If the lookup fails or does
            // not give a struct, the result is 0.
            symbol = m_translator.symbolFromAddress(address, ISymbol.eSymbolMemory.FILE_REGISTER);
        } catch (TranslatorException ex) {
            Exceptions.printStackTrace(ex);
        }
        try {
            if (symbol != null && (SymbolType.BaseType(symbol.Type()) == SymbolType.eFundamentalType.ST_STRUCT.value())) {
              CopyOnWriteArrayList<ISymbol> col = new CopyOnWriteArrayList<>();
                col.addAll(m_translator.getTypeInfo(symbol.Name(), lPC));
                // The list is copy-on-write, so members added by the recursive expansion do not
                // disturb this iteration. Those added members are not visited by this loop.
                for (ISymbol s : col) {
                    if (s != null && (SymbolType.BaseType(s.Type()) == SymbolType.eFundamentalType.ST_STRUCT.value())) {
                        col = getRecursiveMembers(col, symbol.Name() + "." + s.Name(), s.Type(), lPC);
                    }
                }

                    for (ISymbol s: col) { // for each member of the varibale
                        SymbolDefault symInf = new SymbolDefault(s);
                        // Array members count their whole byte size. Struct entries still in the
                        // list add nothing; only their expanded members are counted.
                        if(SymbolType.IsAry(s.Type()) ) { // watch for arrays of types
                            ISymbol.ArrayInfo aryInfo = s.getAryInfo();
                            if(aryInfo!=null) {
                                size += (int)(aryInfo.m_lSize);
                            }
                        } else {
                                if(SymbolType.BaseType(s.Type())!=SymbolType.eFundamentalType.ST_STRUCT.value()) {
                                    getIntrinsicSizeInformation(symInf);
                                    // Pointer members count their pointer size rather than their
                                    // value size.
                                    if (!(SymbolType.IsPtr(symInf.Type()) || SymbolType.IsPtrPtr(symInf.Type()))) {
                                        size += symInf.m_derivedSize;
                                    } else { // it is a pointer
                                        size += symInf.m_derivedPointerSize;
                                    }
                                }
                        }
                    }
            }
        } catch(Exception ex) {
            // Any failure ends the sum early, and the partial total is returned.
            ex.printStackTrace();
        }
        return size;
    }
}
