package com.microchip.mplab.mdbcore.symbolview;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations;
import com.microchip.mplab.mdbcore.common.debug.SymbolType;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.symbolview.exceptions.SymbolViewException;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolInfo;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolViewProvider;
import com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import com.microchip.mplab.util.observers.Observer;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.openide.util.NbBundle;

public class SymbolViewDefault implements SymbolViewProvider, Observer {
    public static MPLABLogger m_Logger = MPLABLogger.getLogger("com.microchip.mplab.mdbcore.symbolview");
    private ITranslator m_translator = null;
    /**
     * This map holds, per failing expression, the localized message of its last resolution error.
     */
    private Map<String, String> m_SymbolErrorMap = new HashMap<String, String>();
    private int maxObjectResolveDepth = Integer.MAX_VALUE;

    /**
     * A single pattern test serves two questions. With brackets and a full p1 match it answers
     * "array cast"; with p2 it answers "pointer cast", and the flag chooses which answer is true.
     */
    private boolean isTypeCastPointerSyntaxPattern(String Name, boolean includePtrToArraySyntax) {
        if (Name != null) {
            int len = Name.length()-1;
            int innerLParen = Name.lastIndexOf("(");
            int innerRParen = Name.indexOf(")");
            int LBracket = Name.indexOf("[");
            int RBracket = Name.indexOf("]");
            Pattern p1 = Pattern.compile("^(\\s*\\({1}\\s*\\({0,1}\\s*\\*?\\)?\\s*\\w*\\s*\\)*\\s*\\[{1}[0-9]*\\]{1}\\s*\\)*)\\s*\\w*");       //(typedef...)[ary][ary]...etc..
            Matcher matcher1 = p1.matcher(Name);
            Pattern p2 = Pattern.compile("^(\\s*\\({1,2}\\s*\\w*\\s*\\*?\\){1}\\s*\\w*\\){0,1})\\[{0,1}[0-9]{0,}\\]{0,1}\\.{0,1}\\s*\\w*");   //(*type){0,1}[{0,1}[0..9]{0,}]{0,1}
            Matcher matcher2 = p2.matcher(Name);
            if ((innerLParen != -1) && (innerRParen != -1)) {
                if ((LBracket != -1) && (RBracket != -1) && matcher1.matches()) {
                    return (includePtrToArraySyntax);
                } else if ((innerRParen < len) && matcher2.matches()) {
                    return (!includePtrToArraySyntax);
                }
            }
        }
        return false;
    }

    private String removeNonArrayTypeCastExpressionSyntax(String Name) {
        int LParen = -1;
        int outerRParen = -1;
        int innerRParen = -1;
        StringBuilder sb = null;
        // Null or empty input yields "".
        if (Name != null && !Name.isEmpty()) {
            LParen = Name.indexOf("(");
            outerRParen = Name.lastIndexOf(")");
            innerRParen = Name.indexOf(")");
            sb = new StringBuilder(Name);
        }
        String typeName = "";
        // Any index error, such as a ")" with no "(", is swallowed, and whatever typeName holds at
        // that moment is returned. That is "" when the deletion itself failed.
        try {
            if (sb != null) {
                //syntax cases below
                if ((innerRParen != outerRParen) && (outerRParen == (Name.length() - 1))) {
                    typeName = (sb.delete(LParen, innerRParen + 1)).toString(); //eliminate (...)
                    typeName = typeName.replace(")", "");               //eliminate )
                } else if ((innerRParen != outerRParen) && (outerRParen != (Name.length() - 1))) {
                    typeName = (sb.delete(LParen, innerRParen + 1)).toString(); //eliminate (...)
                    typeName = typeName.replace(")", "");               //eliminate )
                } else if ((LParen != -1) && (outerRParen != -1)) {
                    typeName = (sb.delete(LParen, outerRParen + 1)).toString(); //eliminate (...)
                }
                // When deleting leaves nothing, as with "(x)", the input is returned as given.
                typeName = typeName.isEmpty() ? Name : typeName.trim();
            }
        } catch (Exception ex) {
        }
        return typeName;
    }

    private String removeArrayTypeCastExpressionSyntax(String Name) {
        int LParen = -1;
        int outerRParen = -1;
        int innerRParen = -1;
        int LBracket = -1;
        int RBracket = -1;
        StringBuilder sb = null;
        if (Name != null && !Name.isEmpty()) {
            LParen = Name.indexOf("(");
            outerRParen = Name.lastIndexOf(")");
            innerRParen = Name.indexOf(")");
            LBracket = Name.indexOf("[");
            RBracket = Name.indexOf("]");
            sb = new StringBuilder(Name);
        }
        String typeName = "";
        try {
            if (sb != null && sb.length() != 0) {
                //syntax cases below
                if ((innerRParen != outerRParen) && (outerRParen != (Name.length() - 1)) && ((RBracket != -1) && (RBracket < outerRParen))) {
                    typeName = (sb.delete(LParen, innerRParen + 1)).toString(); //eliminate (...)
                    typeName = typeName.replace(")", "");               //eliminate )
                } else if ((innerRParen == outerRParen) && (outerRParen == (Name.length() - 1)) && ((RBracket != -1) && (RBracket < outerRParen))) {
                    typeName = (sb.delete(LParen, RBracket)).toString();         //eliminate (...[
                    typeName = typeName.replace(")", "");               //eliminate )
                } else {
                    typeName = sb.toString();
                    // The leading cast, with any trailing index, is removed first. Remaining
                    // parentheses, brackets and "*" are then stripped one by one.
                    typeName = typeName.replaceFirst("(^\\s*\\({1,2}\\s*\\w*\\s*\\*?\\w*\\)*\\s*\\w*\\[?\\d*\\]?\\s*\\)+\\[?\\d*\\]?)", "");  //catches very many cases, solves for *, &
                    if (LParen != -1) {
                        typeName = typeName.replace("(", "");
                    }
                    if (outerRParen != -1) {
                        typeName = typeName.replace(")", "");
                    }
                    sb.setLength(0);
                    sb.append(typeName);
                    if (sb != null && sb.length() != 0) {
                        LBracket = sb.indexOf("[");
                        RBracket = sb.indexOf("]");
                        if ((LBracket != -1) && (RBracket != -1)) {
                            // The contents of the first bracket pair are deleted before the
                            // brackets themselves, so "a[3]" becomes "a".
                            typeName = (sb.delete(LBracket + 1, RBracket)).toString();
                            typeName = typeName.replace("[", ""); //eliminate remaining outer brackets
                            typeName = typeName.replace("]", "");
                        }
                    }
                    if (typeName.indexOf("*") != -1) {
                        typeName = typeName.replace("*", "");
                    }
                }
                typeName = typeName.trim();
            }
        } catch (Exception ex) {
        }
        return typeName;
    }

    private String getTypeNameFromTypeCastExpression(String Name) {
        int innerLParen = -1;
        int innerRParen = -1;
        if ((Name != null) && (!Name.isEmpty())) {
            innerLParen = Name.lastIndexOf("(");
            innerRParen = Name.indexOf(")");
        }
        Pattern p1 = Pattern.compile("^\\s*\\(\\s*\\w+\\s*\\*?\\s*\\).*");// "(int|char|void)*)..."
        Matcher cast = p1.matcher(Name);
        String typeName = "";
        if (innerLParen != -1 && innerRParen != -1 && innerLParen < innerRParen) {
            int startPos = innerLParen + 1;
            // endPos equals innerRParen, so the text between the last "(" and the first ")" is
            // taken; for "(int *)x" that is positions 1 to 6, giving "int *", which becomes "int"
            // once "*" is stripped.
            int endPos = innerRParen - innerLParen + innerLParen;
            if (endPos > startPos) {
                typeName = Name.substring(startPos, endPos);
            }
            int LBracket = Name.indexOf("[");
            int RBracket = Name.indexOf("]");
            if ((LBracket != -1) && (RBracket != -1)) {
                String castExpr = "";
                if (cast.matches()) {
                    castExpr = Name.replaceFirst("^\\s*\\(\\s*\\w+\\s*\\*?\\s*\\)", ""); //remove cast portion
                    if (!castExpr.equals(Name) && (Name.length() > castExpr.length())) {
                        // castExpr is reused to hold the cast prefix: the original length minus
                        // the remainder's length.
                        castExpr = Name.substring(0, Name.length() - castExpr.length());
                    }
                }
                // When brackets are present, a type is kept only if the cast matched and a "."
                // follows the first "]". For "(T*)a[0].x" the prefix "(T*)" loses its parentheses
                // and "*" to give "T"; without a member access the result is "".
                if (!castExpr.isEmpty() && (Name.indexOf(".") > RBracket)) {
                    typeName = castExpr.replaceAll("[\\(,\\)]", "");
                } else {
                    typeName = "";
                }
            }
            typeName = typeName.replace("*", "");
            typeName = typeName.replace("&", "");
            typeName = typeName.trim();
        }
        return (typeName);
    }

    private String rootSymbolNameFromQualifiedName(String Name) {
        int rootdot = -1;
        int rootptr = -1;
        int rootAry = -1;
        int rootCastEnd = -1;
        int rootClass = -1;
        String fileScope = "";
        String tempName = Name;
        // Plain names with no member, pointer, index or "::" token come back unchanged.
        if ((!Name.contains(".")) && (!Name.contains("->")) && (!Name.contains("[")) && !Name.contains("::")) {
            return Name;
        }
        // Everything up to and including the first "; " is dropped before the root is searched.
        if (Name.contains("; ")) {
            fileScope = "";
            tempName = Name.substring(Name.indexOf("; ") + "; ".length());
        }
        rootdot = tempName.indexOf(".");
        rootptr = tempName.indexOf("->");
        rootAry = tempName.indexOf("[");
        // Math.min yields -1 when either token is absent, so the larger index is tried next. For
        // "p->x", -1 and 1 give 1, so the root is "p".
        int idx = Math.min(rootdot, rootptr);
        if (rootClass != -1) {
            idx = Math.min(rootClass, idx);
            if (idx < 0) {
                idx = Math.max(rootClass, idx);
            }
        }
        if (idx < 0) {
            idx = Math.max(rootdot, rootptr);
        }
        if (rootAry != -1) {
            if (idx != -1) {
                idx = Math.min(idx, rootAry);
            } else {
                idx = rootAry;
            }
        }
        String symRootName = (idx >= 0) ? (fileScope + tempName.substring(0, idx)) : tempName;
        // A cast ahead of the root leaves a ")" in it, and everything from the last ")" on is cut.
        rootCastEnd = symRootName.lastIndexOf(")");
        if (rootCastEnd > -1) {
            symRootName = symRootName.substring(0, rootCastEnd);
        }
        return (symRootName != null) ? symRootName : Name;
    }

    private String convertSymbolicIndexToNumericIndex(String expression, long lPC) throws SymbolViewException {
        int rootAryStart = (int) 0;
        int rootAryEnd = (int) 0;
        int idx = 0;
        int totalLen = expression.length();
        String symbolicIdxName = "";
        String expressionName = "";
        // At most four bracket pairs are examined. rootAryStart and idx only move past a pair
        // after it has been substituted.
        for (int i = 0; i < 4; i++) {
            rootAryStart = expression.indexOf("[", rootAryStart);
            if (rootAryStart != -1 && rootAryStart + 1 < totalLen) {
                rootAryEnd = expression.indexOf("]", rootAryStart + 1);
            }
            if (rootAryStart != -1 && rootAryEnd > rootAryStart) {
                symbolicIdxName = expression.substring(rootAryStart + 1, rootAryEnd);
            } else {
                if (rootAryStart != -1 && rootAryEnd != -1 && idx < expression.length()) {
                    expressionName = expressionName + expression.substring(idx, expression.length());
                }
                break;
            }
            int nVal = -1;
            try {
                // Integer.decode also accepts hex and leading-zero octal, so "0x10" counts as
                // numeric. Any text it rejects is treated as a symbol name.
                nVal = Integer.decode(symbolicIdxName);
            } catch (NumberFormatException ex) {
                nVal = -1;
            }
            // Empty and non-negative numeric indexes are never looked up. With i == 2, "a[i]"
            // becomes "a[2]".
            if (!symbolicIdxName.isEmpty() && (nVal < 0)) {
                try {
                    ISymbol s = m_translator.symbolFromName(symbolicIdxName, lPC);
                    if (s != null) {
                        SymbolInfo indexSym = new SymbolInfoDefault<>(s);
                        if (getIntegralValue(indexSym)) {
                            indexSym.setViewFormat(CommonEnumerations.eNumericFormat.eFmtDec, false);
                            long val = indexSym.getIntegalValue();
                            expressionName = expressionName.substring(0, idx);
                            expressionName = expressionName + expression.substring(idx, rootAryStart + 1);
                            expressionName = expressionName + val;
                            int theRest = expression.length() - rootAryEnd;
                            if ((theRest + rootAryEnd) == expression.length()) {
                                expressionName = expressionName + expression.substring(rootAryEnd, (rootAryEnd + theRest));
                            } else {
                                expressionName = expressionName + expression.substring(rootAryEnd, rootAryEnd + 1);
                            }
                            idx = rootAryEnd + 1;
                            rootAryStart = rootAryEnd + 1;
                        }
                    }
                } catch (TranslatorException ex) {
                    // Failures are recorded under the whole expression, not the index name. Every
                    // case ends by throwing, so nothing falls through.
                    switch (ex.getInternalErrValue()) {
                        case E_OUTOFSCOPE:
                            String msg = "";
                            m_Logger.logp(Level.FINEST, "SymbolViewDefault", "resolve(String, long, boolean)", ex.getMessage());
                            // if the index name is a known symbol, report it
                            // as out of scope rather than not found.
                            if (symbolExists(symbolicIdxName)) {
                                m_SymbolErrorMap.put(expression, NbBundle.getMessage(SymbolViewDefault.class, "SYMBOL_OUT_OF_SCOPE"));
                                throw new SymbolViewException(ex.getMessage(), ex.getCause(), SymbolViewException.eSymbolViewException.E_OUTOFSCOPE);
                            }
                            m_SymbolErrorMap.put(expression, NbBundle.getMessage(SymbolViewDefault.class, "SYMBOL_NOT_FOUND"));
                            throw new SymbolViewException(ex.getMessage(), ex.getCause(), SymbolViewException.eSymbolViewException.E_NOT_FOUND);
                        case E_NOT_FOUND:
                            m_SymbolErrorMap.put(expression, NbBundle.getMessage(SymbolViewDefault.class, "SYMBOL_NOT_FOUND"));
                            m_Logger.logp(Level.FINEST, "SymbolViewDefault", "resolve(String, long, boolean)", ex.getMessage());
                            throw new SymbolViewException(ex.getMessage(), ex.getCause(), SymbolViewException.eSymbolViewException.E_NOT_FOUND);
                        default:
                            m_SymbolErrorMap.put(expression, NbBundle.getMessage(SymbolViewDefault.class, "SYMBOL_ERROR"));
                            m_Logger.logp(Level.FINEST, "SymbolViewDefault", "resolve(String, long, boolean)", ex.getMessage());
                            throw new SymbolViewException(ex.getMessage(), ex.getCause());
                    }
                }
            }
        }
        return (expressionName != null && !expressionName.isEmpty()) ? expressionName : expression;
    }

    //
    // resolveLocalSymbol resolves the autos or parameter symbols
    // for the specified frame.
    //
    public synchronized SymbolInfo resolveLocalSymbol(ISymbol symbol, long lPC, long frameAddress, boolean ignoreChildren) throws SymbolViewException {
        assert symbol != null;
        // A non-positive frame address is rejected. Otherwise the computed frame-relative address
        // is used as the base for resolving.
        if (frameAddress > 0L) {
            long baseAddr = updateLocalVariableAddress(symbol, frameAddress);
            return resolve(symbol.Name(), lPC, baseAddr, ignoreChildren);
        }
        throw new SymbolViewException(NbBundle.getMessage(getClass(), "SYMBOL_INVALID_FRAME_ADDRESS"));
    }

    private long updateLocalVariableAddress(ISymbol symbol, long frameAddress) throws SymbolViewException {
        boolean bRet = false;
        if (symbol != null && frameAddress  > 0L) {
            switch (SymbolType.eSymbolClasses.get((int) symbol.Class())) {
                case SC_AUTO:  // Fallthrough
                case SC_AUTOARG:  // Fallthrough
                case SC_ARG: {
                    if( symbol.usesDebugLocationList() ) {
                        long frameOffset = symbol.getDebugLocFrameOffset(0);
                        // The sum wraps to 32 bits, e.g. frame 0xFFFFFFF0 plus address 0x20 gives
                        // 0x10. Location-list symbols also add the frame offset of their first
                        // entry.
                        return (frameAddress + frameOffset + symbol.Address()) & 0xFFFFFFFFL;
                    } else {
                        return (frameAddress + symbol.Address()) & 0xFFFFFFFFL;
                    }
                }
                // Register symbols get their own address with no frame added.
                case SC_REG: // not a local variable, but supply address for completeness // Fallthrough
                case SC_REGPARM: {
                    return (long)symbol.Address();
                }
                default : throw new SymbolViewException(NbBundle.getMessage(getClass(),"SYMBOL_NOT_LOCAL_VARIABLE"));
            }
        }
        // Reached only for a null symbol or a non-positive frame address.
        return 0;
    }

    @Override
    public synchronized SymbolInfo resolve(String expression, long lPC, boolean ignoreChildren) throws SymbolViewException {
        try {
            // The depth limit is a field shared with the depth-limited overload, so it is reset
            // here. Otherwise a limit left by an earlier call would still apply.
            maxObjectResolveDepth = Integer.MAX_VALUE; // no limit, resolve to size
            return resolve(expression, lPC, 0L, ignoreChildren);
        } catch (SymbolViewException ex) {
            throw ex;
        }
    }

    @Override
    public synchronized SymbolInfo resolve(String expression, long lPC, int maxArrayDepth) throws SymbolViewException {
        try {
            // A negative depth leaves whatever limit the previous call set.
            if (maxArrayDepth >= 0) {
                maxObjectResolveDepth = Math.min(Integer.MAX_VALUE, maxArrayDepth);
            }
            return resolve(expression, lPC, 0L, false);
        } catch (SymbolViewException ex) {
            throw ex;
        }
    }
}
