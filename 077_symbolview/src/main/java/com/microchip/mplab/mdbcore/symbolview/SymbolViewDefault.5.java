package com.microchip.mplab.mdbcore.symbolview;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations;
import com.microchip.mplab.mdbcore.common.debug.PointerAddressClassSupport;
import com.microchip.mplab.mdbcore.common.debug.SymbolType;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ELFPointerClassInfo;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.symbolview.exceptions.SymbolViewException;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolInfo;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolViewProvider;
import com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import com.microchip.mplab.util.observers.Observer;
import java.util.logging.Level;

/**
 * Object responsible for creating and storing SymbolInfoDefault objects and, using them,
 * resolving symbol values and storing the Raw, Formatted and Resolved values of the symbols in them
*/

public class SymbolViewDefault implements SymbolViewProvider, Observer
{

    // Private Static members



    public  static  MPLABLogger m_Logger                   = MPLABLogger.getLogger("com.microchip.mplab.mdbcore.symbolview");

    private ITranslator m_translator = null;
    private MemoryModel m_Program = null;
    private MemoryModel m_FileRegs = null;

    /**
     * Looks up a program-memory symbol at the member's address. If it is a function, both parent
     * and member are labelled with its name. A TranslatorException leaves both unlabelled.
     */
    private void checkFuncPointer(SymbolInfo ptrParent, SymbolInfo ptrMember) {
        try {
            // see if it is a function pointer
            ISymbol func = m_translator.symbolFromAddress(ptrMember.Address(),ISymbol.eSymbolMemory.PROGRAM);
            if (func != null && SymbolType.IsFcn(func.Type())) {
                ((SymbolInfoDefault)ptrParent).SetFunctionPointerInfo("   (*)(" + func.Name()+")");
                ((SymbolInfoDefault)ptrMember).SetFunctionPointerInfo("   (" + func.Name()+")");
            }
        } catch (TranslatorException ex) {
        }
    }

    /**
     *   This method attempts to create and evaluate the value(s) of the object it was passed and
     *   return a SymbolInfo object with the value as the FormattedValue
     *    returns NULL on failure to handle the symbol or on error
     */
    private SymbolInfo addPointerMember(SymbolInfo variable)
    {
        return addPointerMember(variable,false);
    }


    
    
    /**
     * Pointers with ELF pointer class info take the class-aware path starting at level 1. All
     * others use the depth-based path.
     */
    private SymbolInfo addPointerMember(SymbolInfo variable, boolean forceIntegralEvaluation)
    {
        if ( variable.getELFPointerClassInfo() != null )
            return addPointerClassMember(variable,1,forceIntegralEvaluation);
        else {
            return addStandardPointerMember(variable,forceIntegralEvaluation);
        }
    }

    private SymbolInfo addStandardPointerMember(SymbolInfo variable, boolean forceIntegralEvaluation) {
        /**
         * * Function assumes that if there is a pointer bit set then at least
         * * one of the isPointer flags should be set
         */

        assert ( variable.isPointer() || variable.isPointerLikeObject());

        try {
            // memBytes is read only after the integral value is fetched. A failed fetch or missing
            // bytes give null and add no child.
            if (!getIntegralValue(variable)) {
                return null;
            }

            byte[] buf = ((SymbolInfoDefault) variable).memBytes;
            if (buf == null) {
                return null;
            }
            // The raw bytes are taken as little-endian, so bytes 0x34 0x12 give the target address
            // 0x1234.
            long ptrTargetAddr = SVRConvUtils.BytesToNumber(buf, buf.length,
                    SVRConvUtils.eByteOrder.LSB);
            // For PSV targets the address is recomputed from the class register value, with base
            // offset 0.
            if (checkPSVTargetWarningStatus(variable, ptrTargetAddr)) {
                ptrTargetAddr = PointerAddressClassSupport.calcPointerAddressClassTargetAddress(
                        PointerAddressClassSupport.ePointerAddressClasses.e_pPSV.value(), readAddressClassRequiredRegisterValue(), 0L, variable.Memory(), ptrTargetAddr);
            }
            // The pointer itself holds an address, so char and float pointers show it in hex. The
            // target formats are set only on the final level below.
            if (variable.isChar() || variable.isFloat()) {
                variable.setViewFormat(CommonEnumerations.eNumericFormat.eFmtHex, false);
            }
            SymbolInfoDefault ptrMember = new SymbolInfoDefault<>((SymbolInfoDefault) variable,
                    ptrTargetAddr,true);

            checkFuncPointer(variable,ptrMember);

            ptrMember.isFakePointerMember = true;
            if(forceIntegralEvaluation)
                ptrMember.evaluateAsIntegral = true;
            // Pointer arrays get another level when the depth exceeds 1, other pointers only when
            // it exceeds 2. Deeper levels are forced to integral evaluation and attach under
            // ptrMember, while this call still returns the first level.
            if (SymbolType.IsPtrAry(variable.Type()) && variable.getPointerDepth() > 1) {
                addStandardPointerMember(ptrMember, true);
            } else if ( variable.getPointerDepth() > 2 ) {
                   addStandardPointerMember(ptrMember, true);
               } else { // Last Pointer
                   ptrMember.isFinalFakePointerLevel = true;
               }
            // Only the final level gets ASCII for char targets, or IEEE when the pointer is float
            // or double.
            if( ptrMember.isFinalFakePointerLevel ) {
                if (ptrMember.isChar()) {
                    ptrMember.setViewFormat(CommonEnumerations.eNumericFormat.eFmtAscii, false);
                } else if (variable.isFloat() || variable.isDouble()) {
                    ptrMember.setViewFormat(CommonEnumerations.eNumericFormat.eFmtIEEE, false);
                }
            }
            ((SymbolInfoDefault) variable).addChild(ptrMember);
            ((SymbolInfoDefault) variable).isFakePointerParent = true;
        return ptrMember;

        } catch( NullPointerException ex ) {
            m_Logger.logp(Level.FINEST, "SymbolViewDefault",
                "addPointerMember(SymbolInfo variable, boolean forceIntegralEvaluation)",
                    "Encountered null reference!");
        return null;
        }
    }

    private SymbolInfoDefault addPointerClassMember( SymbolInfo variable, int level, boolean forceIntegralEvaluation )
    {
        ELFPointerClassInfo pinfo=variable.getELFPointerClassInfo();
        // With assertions disabled, a null pinfo reaches getNumEntries, and the resulting
        // NullPointerException makes the method return null.
        if (pinfo == null) {
            assert(false);
        }
        try {
            int levels = pinfo.getNumEntries();

            if(!getIntegralValue(variable))
                return null;

            byte [] buf = ((SymbolInfoDefault)variable).memBytes;
            if (buf == null)
                return null;
            long ptrTargetAddr = 0;
            // With flag 128 set, the already computed integral value is used as the target address
            // instead of the raw bytes.
            if (variable.hasBooleanFlags(128L))
                ptrTargetAddr = variable.getIntegalValue();
            else
                ptrTargetAddr = SVRConvUtils.BytesToNumber(buf, buf.length, SVRConvUtils.eByteOrder.LSB);

            if (variable.isChar() || variable.isFloat()) {
                variable.setViewFormat(CommonEnumerations.eNumericFormat.eFmtHex, false);
            }
            int nPtrClassTargetSize = pinfo.getPointerClassTargetSize(level);
            SymbolInfoDefault ptrMember = new SymbolInfoDefault<>((SymbolInfoDefault) variable,nPtrClassTargetSize,
                    ptrTargetAddr, true);
            // The level is stored in a byte, so levels above 127 would wrap.
            ptrMember.fakePointermemberLevel = (byte)level;

            checkFuncPointer(variable,ptrMember);

            ptrMember.isFakePointerMember = true;
            if(forceIntegralEvaluation)
                ptrMember.evaluateAsIntegral = true;

            // The pointer class and base offset are read at index level-1, while the target size
            // above is read with level itself.
            long lPtrClass = pinfo.getPointerClass(level-1);
            long lPtrClassBaseOffset =  pinfo.getPointerClassBaseOffset(level-1);
            // The target memory is set before the address, from the class, the base offset and the
            // raw target address.
            ptrMember.updateMemory(PointerAddressClassSupport.getTargetMemoryType(ptrMember, lPtrClass, lPtrClassBaseOffset, ptrTargetAddr));
            // A pFUNC1 target gets its own address calculation, so the function check runs again
            // here; the earlier check used the unadjusted address.
            if (PointerAddressClassSupport.ePointerAddressClasses.e_pFUNC1 == PointerAddressClassSupport.ePointerAddressClasses.get(lPtrClass)) {
                ptrMember.SetAddress(calcpFunc1TargetAddress(lPtrClass, lPtrClassBaseOffset, ptrTargetAddr));
                checkFuncPointer(variable, ptrMember);
            } else {
                ptrMember.SetAddress(PointerAddressClassSupport.calcPointerAddressClassTargetAddress(lPtrClass, readAddressClassRequiredRegisterValue(), lPtrClassBaseOffset, variable.Memory(), ptrTargetAddr));
            }

            SymbolInfoDefault siblingMember = null;
            // Levels run from 1 up to getNumEntries(). Each level recurses into the next with
            // integral evaluation forced, and the method returns the deepest member, not the first
            // one as addStandardPointerMember does.
            if( level < levels )
              siblingMember = addPointerClassMember( ptrMember,level+1,true );
            else {
                   ptrMember.isFinalFakePointerLevel = true;
               }
            if (ptrMember.isFinalFakePointerLevel) {
                // The final level takes the derived intrinsic size of its direct parent.
                ptrMember.m_derivedSize = variable.getDerivedIntrinsicSize();
                if (ptrMember.isChar()) {
                    ptrMember.setViewFormat(CommonEnumerations.eNumericFormat.eFmtAscii, false);
                } else if (variable.isFloat() || variable.isDouble()) {
                    ptrMember.setViewFormat(CommonEnumerations.eNumericFormat.eFmtIEEE, false);
                }
            }
            ((SymbolInfoDefault) variable).addChild(ptrMember);
            ((SymbolInfoDefault) variable).isFakePointerParent = true;
            if( siblingMember == null )
                return ptrMember;
            else
               return siblingMember;
        } catch( NullPointerException ex ) {
            m_Logger.logp(Level.FINEST, "SymbolViewDefault",
                "addPointerMember(SymbolInfo variable, boolean forceIntegralEvaluation)",
                    "Encountered null reference!");
        return null;
        }
    }

    /* Method to evaluate the values of a pointer symbol and its members
     *   If the pointer has no members only its own integral value is resolved, otherwise
     *   each member is resolved and pointer-like members are followed down at most 8 child levels.
     */
    private boolean getPointerMemberValues(SymbolInfo variable) {
        // The counter is not reset between members, so at most 8 child levels are walked across
        // all members together.
        int ChildLevelLimit = 0;
        if (variable != null && variable.isPointer()) {
            // A pointer with no members is resolved as its own value only.
            if (variable.getMemberCount() == 0) {
                return getIntegralValue(variable);
            }
            if (getIntegralValue(variable)) {
                for (SymbolInfo sinfo : variable.getMembers()) {
                    if (sinfo instanceof SymbolInfoDefault) {
                        getIntegralPtrValue(sinfo);
                        if (sinfo.isPointerLikeObject()) {
                            for (SymbolInfo child = sinfo.getFieldMember(0); child != null && ChildLevelLimit < 8; child = child.getFieldMember(0)) {
                                ChildLevelLimit++;
                                getIntegralPtrValue(child);
                            }
                            if (ChildLevelLimit > 8) {
                                m_Logger.logp(Level.FINEST, "SymbolViewDefault", "getPointerMemberValues(SymbolInfo)",
                                    "Warning child level limit exceeded depth of 8!");
                            }
                        }
                    }
                }
            }
            // True is returned for any pointer that has members, even when its own integral value
            // could not be read.
            return true;
        }
        return false;
    }

    private boolean getStructMemberValues(SymbolInfo variable) throws SymbolViewException {

        String value = "";
        assert (variable.isStruct());
        SymbolInfoDefault symInfo = (SymbolInfoDefault) variable;

        if ( (variable instanceof SymbolInfoDefault) && (variable.getMemberCount() == 0 )) {
            if (variable.isPointer()) {
                // A top-level pointer with no members yet has its struct members built at its own
                // address with offset 0.
                if (variable.getMemberLevel() == 0) {
                    // Support for pointers to consecutive structures: it is a single level pointer (fake pointer member does not exists yet)
                    symInfo = (SymbolInfoDefault) buildStructMembersList((SymbolInfoDefault) symInfo, symInfo.Address(), 0);
                } else if (variable.isStructAndStructMember()) {
                    getPointerMemberValues(variable);
                }
            } else {
                symInfo = (SymbolInfoDefault) buildStructMembersList((SymbolInfoDefault) symInfo, symInfo.Address(), 0);
            }

        } else if (variable.isPointer() && variable.getMemberCount() == 1) {
            /* Support for pointers to consecutive structures: it is a single level pointer which is an expansion of
             * fake pointer
             */
            if (!getIntegralValue(variable)) {
                throw new SymbolViewException("getStructMemberValues(SymbolInfo) - ** Error processing Integral member...");
            }
            long paddr = -1;
            try {
                // Long.decode accepts the "0x" form, so "0x1000" gives 4096. An unparsable value
                // leaves the child where it is, and the child moves only when its address differs.
                paddr = Long.decode(variable.getFormattedIntegralValue()).longValue();
                SymbolInfo child = ((SymbolInfoDefault) variable).getFieldMember(0);
                if( (child != null) && (child.getSymbolInfo()!=null) && (child.getSymbolInfo().Address() != paddr) )
                    child.updateAddress(paddr);
            } catch( NumberFormatException ex ) {
            }
        } else if ( variable.isPointer() && variable.isStructAndStructMember() )
           {
               // The member list is rebuilt only when the pointer is null or its value changed
               // since the last read. A null or self-referencing pointer keeps the cleared, empty
               // list, so a struct at 0x800 holding 0x800 is not expanded.
               getPointerMemberValues(variable);
            long val =  variable.getIntegalValue();
            if ( (val == 0) || (val != variable.getPrevIntegalValue()) ) {
                variable.clear();
                if ( val != 0 && val != variable.Address()) {
                    buildStructMembersList(symInfo, symInfo.Address(), variable.getIntegalValue());
                }
            }
        }

        try {
            long prevMemberAddress = -1;
            for (SymbolInfo sinfo : ((SymbolInfo) symInfo).getMembers()) {
                if (sinfo.isArray()) {
                    if (sinfo.isStruct()) {
                        if (!getArrayStructMemberValues(sinfo)) {
                            throw new SymbolViewException("Error processing Structure members of struct array...");
                        }
                    } else if ( sinfo.isEnum() ) {
                            getIntegralValue(sinfo);
                    } else {
                        if (!getIntegralArrayMemberValues(sinfo)) {
                            throw new SymbolViewException("getStructMemberValues(SymbolInfo) - Error processing members of Integral array...");
                        }
                    }
                }  else if (sinfo.isStruct()){
                    // Struct members flagged evaluateAsIntegral are read as a single value. A
                    // pointer among them with one child has that child cleared and rebuilt, so it
                    // follows the new value.
                    if (((SymbolInfoDefault)sinfo).evaluateAsIntegral) {
                        if (!getIntegralValue(sinfo)) {
                            throw new SymbolViewException("getStructMemberValues(SymbolInfo) - ** Error processing Integral member...");
                        }
                        // need to build member list for derefrence
                        if (sinfo.isPointer()) {
                           if (sinfo.getMemberCount() == 1) {
                               SymbolInfo child = ((SymbolInfoDefault)sinfo).getFieldMember(0);
                               if (child != null) {
                                   sinfo.clear();
                                   addPointerMember(sinfo, true);
                               }
                           }
                        }
                    } else {
                        if (! getStructMemberValues(sinfo)) {
                            throw new SymbolViewException("getStructMemberValues(SymbolInfo) - Error processing members of sub structure ...");
                        }
                    }
                }else if (sinfo.isEnum()) {
                    getEnumMemberValues(sinfo);
                } else if (isIntegralType((SymbolDefault) sinfo, false)) {
                    // Once a bit field has been read, every later member at the same address is
                    // skipped, so that storage is read only once.
                    if (prevMemberAddress != sinfo.Address()) {
                        if (!getIntegralValue(sinfo)) {
                            throw new SymbolViewException( "getStructMemberValues(SymbolInfo) - * Error processing Integral member...");
                        }
                        if( sinfo.isBitField() ) {
                            prevMemberAddress = sinfo.Address();
                        }
                    }
                } else if (isIntegralType((SymbolDefault) sinfo, true)) {
                    if (!getIntegralValue(sinfo)) {
                        throw new SymbolViewException("getStructMemberValues(SymbolInfo) - ** Error processing Integral member...");
                    }
                    if (sinfo.isPointer()) {
                        if (!getPointerMemberValues(sinfo)) {
                            m_Logger.logp(Level.FINEST, "SymbolViewDefault", "getStructMemberValues(SymbolInfo)",
                                "Error processing Integral pointer member...");
                        }
                    }
                } else {
                    m_Logger.logp(Level.FINEST, "SymbolViewDefault", "getStructMemberValues(SymbolInfo)",
                        "Unhandled type - value(s) not resolved!");
                    // An unhandled member type stops the loop, so later members stay unresolved.
                    return false;
                }
            }

        } catch (SymbolViewException ex) {
            throw ex;
        }
        return true;

    }

/* method to resolve the values of enumeration members */
    private boolean getEnumMemberValues(SymbolInfo variable) throws SymbolViewException {
        String value="";
        SymbolInfoDefault symInfo = (SymbolInfoDefault)variable;

        if( (variable.isEnum()) && ( variable.getMemberCount() > 0 ) )  {
            getIntegralValue(variable);
            for ( SymbolInfo sinfo : ((SymbolInfo)symInfo).getMembers() ) {
                // Only SC_MOE members are handled here. Any other member class returns false and
                // leaves later members unresolved.
                if (SymbolType.eSymbolClasses.get((int)sinfo.Class()) == SymbolType.eSymbolClasses.SC_MOE) {
                    long enumVal = 0;
                    if ((sinfo.getBooleanFlags() & 1L) != 0) {
                        // unexpected - resolve as variable
                        getIntegralValue(variable);
                    }
                    else { // normal
                        ((SymbolInfoDefault) sinfo).m_strSingleFormatResolvedValue = "0x" + Long.toHexString(sinfo.getEnumMemberValue());
                        try {
                            ((SymbolInfoDefault)sinfo).m_ResolvedValue = getFormattedValue(sinfo, sinfo.getViewFormat());
                        } catch (SymbolViewException ex) {
                        }
                    }
                }
                else {
                    m_Logger.logp(Level.FINEST, "SymbolViewDefault", "getEnumMemberValues(SymbolInfo)",
                        "Unhandled type - value(s) not resolved!");
                    return false;
                }
            } // end for
            return true;
        }  else if ( (SymbolType.eSymbolClasses.get((int)symInfo.Class()) == SymbolType.eSymbolClasses.SC_MOS) ||
                (SymbolType.eSymbolClasses.get((int)symInfo.Class()) == SymbolType.eSymbolClasses.SC_MOU) ||
                (SymbolType.eSymbolClasses.get((int)symInfo.Class()) == SymbolType.eSymbolClasses.SC_MOC) ) {
            if(isIntegralType(symInfo))
                return getIntegralValue( symInfo );
            else
                return false;
        } else if( SymbolType.eSymbolClasses.get((int)variable.Class()) == SymbolType.eSymbolClasses.SC_MOE )
            return true;
        else
            return false;

    }

    public synchronized String formatUserDataAsSymbolValue(byte[] data, SymbolInfo variable) {
        return formatIntegralValue(data, (SymbolInfoDefault) variable);
    }

    public synchronized String formatUserDataAsSymbolValue(byte[] data, SymbolInfo variable, CommonEnumerations.eNumericFormat format) {
        return formatIntegralValue(data, 0,(SymbolInfoDefault) variable, format);
    }


    public synchronized boolean setDefaultDataSize(SymbolInfo symbol) {
         // Only a symbol with type 0 and no derived size gets a default, the word size of its
         // memory. File register and program memory need their memory models set first. Other
         // memories return false unchanged.
         if ( (symbol != null) && (symbol.Type()==0) && (symbol.getDerivedIntrinsicSize()==0) ) {
             switch( symbol.Memory() ) {
                 case FILE_REGISTER:
                 case IFILE_REGISTER:
                     symbol.setUserDefinedSize(m_FileRegs.WordSize());
                     return true;
                 case PROGRAM:
                     symbol.setUserDefinedSize(m_Program.WordSize());
                     return true;
                 default: 
             }
         }
        return false;  // no action
    }

}
