package com.microchip.mplab.mdbcore.symbolview;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations;
import com.microchip.mplab.mdbcore.common.debug.PointerAddressClassSupport;
import com.microchip.mplab.mdbcore.common.debug.SymbolType;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.VirtualMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.NMMR;
import com.microchip.mplab.mdbcore.symbolview.exceptions.SymbolViewException;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolInfo;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolViewProvider;
import com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import com.microchip.mplab.util.observers.Observer;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.logging.Level;
import org.openide.util.NbBundle;

/**
 * Resolves watch expressions to SymbolInfo through the translator and reads target memory through
 * the program, file register and stack models. The error map holds the last localized error for
 * each failing expression, keyed by the trimmed expression including any file scope prefix.
 */
public class SymbolViewDefault implements SymbolViewProvider, Observer {
    public static MPLABLogger m_Logger = MPLABLogger.getLogger("com.microchip.mplab.mdbcore.symbolview");
    private ITranslator m_translator = null;
    private MemoryModel m_Program = null;
    private MemoryModel m_FileRegs = null;
    private MemoryModel m_Stack = null;
    private Assembly m_Session = null;
    private Map<String, String> m_SymbolErrorMap = new HashMap<String, String>();
    private long CORCON_ADDRESS = 0L;
    private short CORCON_PSV_BIT = 4;
    private boolean PSV_CAPABLE = false;
    private boolean VERIFY_PSV_STATUS = false;

    /**
     * Null or empty input returns null; a missing translator throws. Text up to and including the
     * first "; " is a file scope prefix. For "a.c; x.y", fileScope is "a.c; " and
     * formattedExpression is "x.y". The scope is prepended again only for the root symbol lookup.
     */
    private synchronized SymbolInfo resolve(String expression, long lPC, long autoVarFrameLocation,
                                            boolean ignoreChildren) throws SymbolViewException {
        SymbolInfoDefault symInfo = null;
        ISymbol symbol = null;
        String wellKnownTypeName = "";
        String origExpression = "", rootExpression = "";
        String formattedExpression = "";
        String fileScope = "";
        boolean hasTypeCastSignature = false, hasTypeCastIntegralArraySignature = false;
        if (expression == null || expression.length() == 0) return null;
        if (m_translator == null) throw new SymbolViewException("Translator object has not been initialized!");

        try {
            int ptrPos;
            expression = expression.trim();
            formattedExpression = expression;
            origExpression = expression;
            fileScope = "";
            if (expression.indexOf("; ") != -1) {
                fileScope = expression.substring(0, expression.indexOf("; ") + "; ".length());
                formattedExpression = expression.substring(expression.indexOf("; ") + "; ".length());
            }
            hasTypeCastSignature = isTypeCastSyntaxPattern(formattedExpression);
            hasTypeCastIntegralArraySignature = isTypecastPointerToArrayExpr(formattedExpression);
            // This searches the whole expression, so a '*' anywhere, including inside a cast,
            // makes the result a dereferenced pointer.
            ptrPos = expression.lastIndexOf('*');
            ISymbol.StructInfo typeCastStructinfo = null;
            if (hasTypeCastSignature) {
                wellKnownTypeName = getTypeNameFromTypeCastExpression(formattedExpression);
                if (!wellKnownTypeName.isEmpty()) {
                    typeCastStructinfo = m_translator.getStructInfoByName(wellKnownTypeName);
                    // A cast to a name the translator does not know as a struct is not treated as
                    // a struct cast. An empty type name leaves the flag set with no struct info.
                    if (typeCastStructinfo == null) hasTypeCastSignature = false;
                }
            }
            if (ptrPos != -1) {
                if (hasTypeCastIntegralArraySignature)
                    expression = removeArrayTypeCastExpressionSyntax(expression);
                else
                    expression = removeNonArrayTypeCastExpressionSyntax(expression);
            } else if (hasTypeCastSignature)
                expression = removeNonArrayTypeCastExpressionSyntax(expression);
            expression = expression.trim();

            rootExpression = rootSymbolNameFromQualifiedName(expression);
            symbol = m_translator.symbolFromName(fileScope + rootExpression, lPC);
            if (symbol != null) {
                // A successful lookup clears any error recorded earlier for this expression.
                m_SymbolErrorMap.remove(origExpression);
                if (symbol instanceof ISymbol) {
                    symInfo = new SymbolInfoDefault(symbol);
                    if (typeCastStructinfo != null && isTypeCastSymbolCandidate(symInfo, formattedExpression))
                        symInfo.typecastStructInfo = typeCastStructinfo;
                    else hasTypeCastSignature = false;
                    if (ptrPos != -1) symInfo.valueAsContentsOfPtr = true;
                    // Only a positive frame location rebases the symbol; zero keeps the
                    // translator's address.
                    if (autoVarFrameLocation > 0) symInfo.updateAddress(autoVarFrameLocation);
                }
                // Build member list or auto expand pointer symbols here:
                if (!ignoreChildren) {
                    if (symInfo.isArray()) {
                        long addr;
                        if (symInfo.isStruct()) {
                            addr = checkPointerDereference(symInfo, false);
                            symInfo = (SymbolInfoDefault) buildStructArrayMembersList(symInfo, lPC, addr);
                        } else if (isIntegralType(symInfo, true)) {
                            addr = checkPointerDereference(symInfo, false);
                            symInfo = (SymbolInfoDefault) buildArrayMembersList(symInfo, lPC, addr);
                        } else if (symInfo.isEnum()) {
                            updateSymbolIntrinsics(symInfo);
                            addr = checkPointerDereference(symInfo, false);
                            symInfo = (SymbolInfoDefault) buildStructArrayMembersList(symInfo, lPC, addr);
                        } else {
                            String msg = String.format("Unexpected array type! for symbol: %s - Not resolved", symbol.Name());
                            m_Logger.logp(Level.FINEST, "SymbolViewDefault", "resolve(String, long, boolean)", msg);
                        }
                    } else if (symInfo.isStruct()) {
                        long addr = checkPointerDereference(symInfo, false);
                        symInfo = (SymbolInfoDefault) buildStructMembersList(symInfo, lPC, addr);
                    } else if (symInfo.isEnum()) {
                        updateSymbolIntrinsics(symInfo);
                        long addr = checkPointerDereference(symInfo, false);
                        symInfo = (SymbolInfoDefault) buildStructMembersList(symInfo, lPC, addr);
                    } else if (symInfo.isPointer() && !symInfo.valueAsContentsOfPtr) {
                        addPointerMember(symInfo);
                    } else if ((symInfo != null) && (symInfo.getDerivedIntrinsicSize() == 0)) {
                        updateSymbolIntrinsics(symInfo);
                    }
                }
            }
        } catch (TranslatorException ex) {
            switch (ex.getInternalErrValue()) {
                case E_OUTOFSCOPE:
                    m_Logger.logp(Level.FINEST, "SymbolViewDefault", "resolve(String, long, boolean)", ex.getMessage());
                    // An out-of-scope symbol that exists nowhere under this name is reported as
                    // not found instead.
                    if (symbolExists(fileScope + rootExpression)) {
                        m_SymbolErrorMap.put(origExpression, NbBundle.getMessage(SymbolViewDefault.class, "SYMBOL_OUT_OF_SCOPE"));
                        throw new SymbolViewException(ex.getMessage(), ex.getCause(), SymbolViewException.eSymbolViewException.E_OUTOFSCOPE);
                    }
                    m_SymbolErrorMap.put(origExpression, NbBundle.getMessage(SymbolViewDefault.class, "SYMBOL_NOT_FOUND"));
                    throw new SymbolViewException(ex.getMessage(), ex.getCause(), SymbolViewException.eSymbolViewException.E_NOT_FOUND);
                case E_NOT_FOUND:
                    m_SymbolErrorMap.put(origExpression, NbBundle.getMessage(SymbolViewDefault.class, "SYMBOL_NOT_FOUND"));
                    m_Logger.logp(Level.FINEST, "SymbolViewDefault", "resolve(String, long, boolean)", ex.getMessage());
                    throw new SymbolViewException(ex.getMessage(), ex.getCause(), SymbolViewException.eSymbolViewException.E_NOT_FOUND);
                default:
                    m_SymbolErrorMap.put(origExpression, NbBundle.getMessage(SymbolViewDefault.class, "SYMBOL_ERROR"));
                    m_Logger.logp(Level.FINEST, "SymbolViewDefault", "resolve(String, long, boolean)", ex.getMessage());
                    throw new SymbolViewException(ex.getMessage(), ex.getCause());
            }
        }
        // InternalEx records a failure during SymbolInfo construction. Unions and structs map to
        // E_INVALID_STRUCTURE, and everything else maps to a generic error.
        if (symInfo.InternalEx != null) {
            if (SymbolType.BaseType(symInfo.Type()) == SymbolType.eFundamentalType.ST_UNION.value()) {
                m_SymbolErrorMap.put(origExpression, NbBundle.getMessage(SymbolViewDefault.class, "SYMBOL_UNSUPPORTED_UNION"));
                m_Logger.logp(Level.FINEST, "SymbolViewDefault", "resolve(String, long, boolean)", NbBundle.getMessage(SymbolViewDefault.class, "SYMBOL_UNSUPPORTED_UNION"));
                throw new SymbolViewException(NbBundle.getMessage(SymbolViewDefault.class, "SYMBOL_UNSUPPORTED_UNION"), symInfo.InternalEx.getCause(), SymbolViewException.eSymbolViewException.E_INVALID_STRUCTURE);
            } else if (SymbolType.BaseType(symInfo.Type()) == SymbolType.eFundamentalType.ST_STRUCT.value()) {
                m_SymbolErrorMap.put(origExpression, NbBundle.getMessage(SymbolViewDefault.class, "SYMBOL_UNSUPPORTED_STRUCT"));
                m_Logger.logp(Level.FINEST, "SymbolViewDefault", "resolve(String, long, boolean)", NbBundle.getMessage(SymbolViewDefault.class, "SYMBOL_UNSUPPORTED_STRUCT"));
                throw new SymbolViewException(NbBundle.getMessage(SymbolViewDefault.class, "SYMBOL_UNSUPPORTED_STRUCT"), symInfo.InternalEx.getCause(), SymbolViewException.eSymbolViewException.E_INVALID_STRUCTURE);
            } else {
                m_SymbolErrorMap.put(origExpression, NbBundle.getMessage(SymbolViewDefault.class, "SYMBOL_ERROR"));
                m_Logger.logp(Level.FINEST, "SymbolViewDefault", "resolve(String, long, boolean)", symInfo.InternalEx.getMessage());
                throw new SymbolViewException(symInfo.InternalEx.getMessage(), symInfo.InternalEx.getCause());
            }
        }
        try {
            if (ignoreChildren) return symInfo;

            // A bare symbol name has no member, index or range left to evaluate.
            if((formattedExpression.equals(rootExpression))) return symInfo;

            return doPostResolveExpressionEvaluationSteps(formattedExpression, (SymbolInfoDefault) symInfo,
                    lPC, origExpression, expression, hasTypeCastSignature);
        } catch (SymbolViewException ex) {
            throw new SymbolViewException(ex);
        } finally {
            if (symInfo == null)
                m_Logger.logp(Level.FINEST, "SymbolViewDefault", "resolve(String)", "Error in post expression evaluation while processing resolved symbol...");
        }
    }

    /**
     * Here origExpression is the scope-stripped text and origUnFilteredExpression is the error map
     * key. expression has its cast syntax removed and is used for range filtering.
     */
    private SymbolInfo doPostResolveExpressionEvaluationSteps(String origExpression, SymbolInfoDefault symInfo, long lPC, String origUnFilteredExpression, String expression, boolean hasTypeCastSignature) throws SymbolViewException, MissingResourceException {

        String Error;
        if (getRangeExpression(origExpression) == null) {
            SymbolInfo symbolResult = null;
            symbolResult = findQualifiedMember((SymbolInfo) symInfo, origExpression, lPC);
            if (symbolResult == null && symInfo.isPointer() && symInfo.valueAsContentsOfPtr) {
                // -1 means no element count was found. Members are synthesized only for a
                // dereferenced pointer that has no children yet.
                int numElements = getUpperBoundForElementRange(origExpression);
                int typeCast = translateSimpleTypecastPointer(origExpression);
                if (numElements != -1 && symInfo.valueAsContentsOfPtr && symInfo.getMemberCount() == 0) {
                    if (isTypecastPointerToArrayExpr(origExpression))
                        symbolResult = addArrayPointerMembers((SymbolInfo) symInfo, numElements, typeCast);
                    else if (isDereferencedPointerToArrayExpr(origExpression))
                        symbolResult = addOffsetArrayPointerMember((SymbolInfo) symInfo, numElements);
                    if (symbolResult != null) {
                        int baseType = SymbolType.BaseType(symbolResult.Type());
                        // Character element types are shown in ASCII format.
                        if ((baseType == SymbolType.eFundamentalType.ST_CHAR.value()) || (baseType == SymbolType.eFundamentalType.ST_UCHAR.value()))
                            symbolResult.setViewFormat(CommonEnumerations.eNumericFormat.eFmtAscii, false);
                    }
                } else if ((symInfo.baseType == SymbolType.eFundamentalType.ST_VOID.value()) && (typeCast != 0) && symInfo.valueAsContentsOfPtr && symInfo.getMemberCount() == 0) {
                    // A cast void pointer gets exactly one element of the cast type.
                    symbolResult = addArrayPointerMembers((SymbolInfo) symInfo, 1, typeCast);
                } else if (typeCast != 0 && typeCast != symInfo.baseType) {
                    // A cast to another base type that cannot be expanded here makes the whole
                    // resolve return null.
                    return null;
                }
            }
            if (symbolResult == null) {
                String numericElementRef = null;
                try {
                    // Only out-of-scope errors propagate. Any other conversion failure leaves
                    // numericElementRef null and falls through to the lookups below.
                    numericElementRef = convertSymbolicIndexToNumericIndex(origExpression, lPC);
                } catch (SymbolViewException ex) {
                    if (ex.getInternalErrValue() == SymbolViewException.eSymbolViewException.E_OUTOFSCOPE) throw ex;
                }
                SymbolInfoDefault subSymbolInfo = (SymbolInfoDefault) findQualifiedMember((SymbolInfo) symInfo, numericElementRef, lPC);
                if (subSymbolInfo != null) {
                    updateSymbolIntrinsics(subSymbolInfo);
                    subSymbolInfo.isDynamicExpression = true;
                    return subSymbolInfo;
                } else if ((numericElementRef != null) && (!numericElementRef.equals(origExpression))) {
                    m_SymbolErrorMap.put(origUnFilteredExpression, NbBundle.getMessage(SymbolViewDefault.class, "SYMBOL_EXPRESSION_ERROR"));
                    int line = Thread.currentThread().getStackTrace()[1].getLineNumber();
                    String msg = expression + " - " + NbBundle.getMessage(SymbolViewDefault.class, "SYMBOL_EXPRESSION_ERROR");
                    m_Logger.logp(Level.FINEST, "SymbolViewDefault", "resolve(String, long, boolean) at line: " + line, msg);
                    throw new SymbolViewException(msg, SymbolViewException.eSymbolViewException.E_EXPRESSION_ERROR);
                }
            }
            // A cast expression with no matching member resolves to the base symbol itself.
            if (hasTypeCastSignature && symbolResult == null) {
                return (SymbolInfo) symInfo;
            } else if (symbolResult != null) {
                hasTypeCastSignature = isTypeCastSyntaxPattern(origExpression);
                // A void result cast to a known struct is expanded at the dereferenced address.
                // Translator failures are ignored, and symbolResult is returned unchanged.
                if (hasTypeCastSignature && symbolResult.getBaseType() == SymbolType.eFundamentalType.ST_VOID.value()) {
                    String wellKnownTypeName = getTypeNameFromTypeCastExpression(origExpression);
                    if (!wellKnownTypeName.isEmpty()) {
                        try {
                            ISymbol.StructInfo typeCastStructinfo = m_translator.getStructInfoByName(wellKnownTypeName);
                            if (typeCastStructinfo != null) {
                                SymbolInfo castStruct;
                                long addr = checkPointerDereference(symbolResult, false);
                                ((SymbolInfoDefault) symbolResult).typecastStructInfo = typeCastStructinfo;
                                castStruct = buildStructMembersList((SymbolInfoDefault) symbolResult, lPC, addr);
                                return castStruct != null ? castStruct : (SymbolInfo) symInfo;
                            }
                        } catch (TranslatorException ex) { } // ignore
                    }
                }
                // Members reached through a pointer depend on target memory, so they are marked
                // dynamic.
                if (symInfo.isPointer() || symInfo.isPointerPointer())
                    ((SymbolInfoDefault) symbolResult).isDynamicExpression = true;
                return symbolResult;
            } else {
                Error = NbBundle.getMessage(SymbolViewDefault.class, "SYMBOL_NOT_FOUND");
                m_SymbolErrorMap.put(origUnFilteredExpression, Error);
                m_Logger.logp(Level.FINEST, "SymbolViewDefault", "resolve(String, long, boolean)", Error);
                throw new SymbolViewException(Error, SymbolViewException.eSymbolViewException.E_NOT_FOUND);
            }
        } else { // range expression processing...
            // Range filtering uses the cast-stripped expression. When it fails, the unfiltered
            // symbol is returned.
            SymbolInfo subSymbolInfo = findQualifiedArrayMemberFromRange((SymbolInfo) symInfo, expression, null);
            if (subSymbolInfo == null) {
                m_Logger.logp(Level.FINEST, "SymbolViewDefault", "resolve(String)", "Error in post expression evaluation for sub range filtering while processing resolved symbol...");
            } else {
                updateSymbolIntrinsics((SymbolDefault)subSymbolInfo);
                return subSymbolInfo;
            }
        }
        return (SymbolInfo) symInfo;
    }

    /**
     * EDS candidates are excluded first, so one target is never reported as both PSV and EDS. Both
     * checks apply only at addresses of 0x8000 and above.
     */
    private boolean isPSVCandidate(SymbolInfo symInfo, long targetAddr)
    {
        // A true result does not guarantee that PSV is enabled: the CORCON PSV bit
        // is only checked when VERIFY_PSV_STATUS is set.
        if (isEDSCandidate(symInfo, targetAddr))
            return false;

        if (((PSV_CAPABLE) || (VERIFY_PSV_STATUS)) && (targetAddr) >= 0x8000) {
            if (!VERIFY_PSV_STATUS)
                return true;
            if (isRegisterBitEnabled(CORCON_ADDRESS, CORCON_PSV_BIT))
                return true;
        }
        return false;
    }

    /**
     * Either boolean flag 0x100 or an EDS pointer address class qualifies. The same capability,
     * address and CORCON gates as the PSV check apply.
     */
    private boolean isEDSCandidate(SymbolInfo symInf, long targetAddr) {
        // Even when this check indicates true, it doesn't guarantee that EDS is enabled.
        if (((symInf.hasBooleanFlags(0x100L)) ||
                (symInf.getPointerAddressClass() == PointerAddressClassSupport.ePointerAddressClasses.e_pEDS.value()))
                    && ((PSV_CAPABLE) || (VERIFY_PSV_STATUS)) && (targetAddr) >= 0x8000) {
            if (!VERIFY_PSV_STATUS)
                return true;
            if (isRegisterBitEnabled(CORCON_ADDRESS, CORCON_PSV_BIT))
                return true;
        }
        return false;
    }

    /**
     * Sets flag 8 and returns true only for file register symbols whose PSV-range target is
     * reached through a non-PSV pointer class.
     */
    private boolean checkPSVTargetWarningStatus(SymbolInfo symInfo, long targetAddr) {
        if (isPSVCandidate(symInfo, targetAddr) && (!PointerAddressClassSupport.isPSVPointerClass(symInfo.PointerAddressClass())) &&
                ((symInfo.Memory() == ISymbol.eSymbolMemory.FILE_REGISTER || symInfo.Memory() == ISymbol.eSymbolMemory.IFILE_REGISTER))) {

            symInfo.setBooleanFlag(8L);
            symInfo.setBooleanFlag(8L);
            return true;
        }
        return false;
    }

    /**
     * A non-pointer, non-array struct with cast struct info is dereferenced like a pointer: its
     * first word is read as the target address.
     */
    boolean isNonPointerTypeCastStructCandidate(SymbolInfo symInfo) {
        if (symInfo != null && symInfo.isStruct() && ((SymbolInfoDefault) symInfo).typecastStructInfo != null
                && !symInfo.isPointer() && !symInfo.isArray())
            return true;
        return false;
    }

    /**
     * Reads one word at the symbol's address, from stack memory first and then file registers, and
     * returns it as the target address. The symbol's own address is returned when it is neither a
     * pointer nor a cast struct, lies in neither memory, or holds 0. For example, a pointer at
     * 0x1000 holding 0x2000 yields 0x2000, and one holding 0 yields 0x1000.
     */
    private long checkPointerDereference(SymbolInfo symInfo, boolean updateAddress) {
        assert (symInfo != null);
        assert (m_Session != null);
        VirtualMemory vmem = null;
        boolean isValidTypeCastStruct = isNonPointerTypeCastStructCandidate(symInfo);
        long symAddr = symInfo.Address();
        long addr = 0;
        if (symInfo.isPointer() || isValidTypeCastStruct) {
            if (m_Stack.GetVirtualMemory().IsValidAddress(symAddr))
                vmem = m_Stack.GetVirtualMemory();
            else if (m_FileRegs.GetVirtualMemory().IsValidAddress(symAddr)) vmem = m_FileRegs.GetVirtualMemory();
            if (vmem != null && vmem != null) {
                // Refresh before reading so the word comes from the target and not from a stale
                // cache.
                vmem.RefreshFromTarget(symAddr, m_Stack.WordSize());
                addr = vmem.ReadWord(symAddr);
                // A zero word never replaces the symbol's address, even when updateAddress is set.
                if (updateAddress && addr != 0) symInfo.SetAddress(addr);
                checkPSVTargetWarningStatus(symInfo, addr);
                if (symInfo instanceof SymbolInfoDefault) {
                    if (symInfo.getBaseType() != SymbolType.eFundamentalType.ST_CLASS.value())
                    {
                        if (((m_Session.GetDevice().getFamily() == FamilyDefinitions.Family.PIC32) &&
                                (vmem.GetMemoryModel().Type() == NMMR.class))) {
                            ((SymbolInfoDefault) symInfo).forceSize(m_Stack.WordIncrement());
                            // Integer division, so with a word increment of 4 every address from 0
                            // through 131 gets the CPU register offset flag.
                            if (symAddr / m_Stack.WordIncrement() <= 32)
                                ((SymbolInfoDefault) symInfo).setViewCPURegOffsetFlag(true);
                        }
                    }
                } else assert (false);
            }
        }
        return addr == 0 ? symAddr : addr;
    }

    /**
     * Follows a linked-list pointer member to the struct it points at. Returns null when there is
     * nothing to follow: no member, a translated address of 0, an address that is invalid in the
     * member's memory, or a pointer to the member itself.
     */
    public synchronized SymbolInfo resolveNextLinkedPointerMember(SymbolInfo member, long lPC) throws SymbolViewException {
        boolean isValidAddress = false;

        if (member != null && member.isResolvableLinkedListPointer()) {
            long ptrAddr = member.getIntegalValue(), originalAddr = ptrAddr;
            if (member.getPointerAddressClass() != 0) {
                ((SymbolInfoDefault) member).updateMemory(PointerAddressClassSupport.getTargetMemoryType(member, ptrAddr));

                ptrAddr = PointerAddressClassSupport.calcPointerAddressClassTargetAddress(
                        member, readAddressClassRequiredRegisterValue(), ptrAddr);

            } else if (checkPSVTargetWarningStatus(member, originalAddr)) {
                ptrAddr = PointerAddressClassSupport.calcPointerAddressClassTargetAddress(
                        PointerAddressClassSupport.ePointerAddressClasses.e_pPSV.value(),
                        readAddressClassRequiredRegisterValue(), 0L, member.Memory(), originalAddr);
                // Flag 2 marks a PSV translation that produced an address below the raw pointer
                // value.
                if (ptrAddr < originalAddr)
                    member.setBooleanFlag(2L);
            }

            // Memories other than file registers and program memory leave isValidAddress false, so
            // such pointers are never followed.
            switch (member.Memory()) {
                case FILE_REGISTER:
                case IFILE_REGISTER:
                    if (m_FileRegs != null)
                        isValidAddress = m_FileRegs.GetVirtualMemory().IsValidAddress(ptrAddr);
                    break;
                case PROGRAM:
                    if (m_Program != null)
                        isValidAddress = m_Program.GetVirtualMemory().IsValidAddress(ptrAddr);
                    break;
                default:
                    break;
            }

            // A pointer equal to the member's own address is skipped so a self-linked node is not
            // expanded endlessly.
            if ((ptrAddr > 0) && (ptrAddr != member.Address()) && isValidAddress) {
                // An already expanded node is returned as is, so its member list is not rebuilt.
                if (((SymbolInfoDefault) member).isResolvedLinkedListPointer())
                    return member;
                if (buildStructMembersList((SymbolInfoDefault) member, lPC, ptrAddr) != null)
                    ((SymbolInfoDefault) member).isResolvedStructPointer = true;
                return member;
            }
        }
        return null;
    }
}
