package com.microchip.mplab.mdbcore.symbolview;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.common.debug.SymbolType;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.mdbcore.symbolview.exceptions.SymbolViewException;
import com.microchip.mplab.mdbcore.symbolview.interfaces.CommonObjects;
import com.microchip.mplab.mdbcore.symbolview.interfaces.Symbol;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolInfo;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolViewProvider;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import com.microchip.mplab.util.observers.Observer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.openide.util.NbBundle;

public class SymbolViewDefault implements SymbolViewProvider, Observer {

    public final String PROP_DEFAULT_VIEW_VALUE_FORMAT = "default_valueformat";

    public static MPLABLogger m_Logger = MPLABLogger.getLogger("com.microchip.mplab.mdbcore.symbolview");
    private ITranslator m_translator = null;
    private MemoryModel m_Program = null;
    private MemoryModel m_FileRegs = null;
    private MemoryModel m_PeriphMemory = null;
    private MemoryModel m_ConfigBitsMem = null;
    private MemoryModel m_EEDataMem = null;
    private MemoryModel m_Stack = null;
    private MemoryModel m_EmulMem = null;
    private VATT m_VATT = null;
    private xPIC m_Device = null;
    private Assembly m_Session = null;
    private Map<String, String> m_SymbolErrorMap = new HashMap<>();
    private int maxObjectResolveDepth = Integer.MAX_VALUE;
    private long TBLPTRU_ADDRESS = 0L;
    private long CORCON_ADDRESS = 0L;
    private short CORCON_PSV_BIT = 4;
    private long PSVPAG_ADDRESS = 0L;
    private boolean PSV_CAPABLE = false;
    private boolean VERIFY_PSV_STATUS = false;
    private final int ARRAY_SUB_GROUP_SIZE = 100;
    private final int ARRAY_SUB_GROUP_THRESHOLD = 100;
    ResourceBundle bundle = NbBundle.getBundle(SymbolType.class);
    /**
     * Fields whose names contain this marker are skipped by getFlatNonAnonymousName.
     */
    private String programFileSymbolAnonymousField = bundle != null ? bundle.getString("MSG_ANONYMOUS_FIELD")
            : "ANONYMOUS_";

    public static MPLABLogger getDefaultLogger() {
        // Covers the case where the public static field has been cleared. A fresh logger is
        // returned but not stored back.
        if (m_Logger == null) {
            return MPLABLogger.getLogger("com.microchip.mplab.mdbcore.symbolview");
        }
        return m_Logger;
    }

    public synchronized String getLoggedErrorMsg(String expression) {
        // Returns "" for an expression with no logged message.
        String msg = (m_SymbolErrorMap != null) ? m_SymbolErrorMap.get(expression) : "";
        return (msg != null) ? msg : "";
    }

    public synchronized CommonObjects.eErrorLogTypes getLoggedErrorStatus(String expression) {
        if ((expression == null) || expression.isEmpty()) {
             return CommonObjects.eErrorLogTypes.Unknown;
        }

        String msg = (m_SymbolErrorMap != null) ? m_SymbolErrorMap.get(expression) : "";
        if (msg == null) {
            return CommonObjects.eErrorLogTypes.NoError;
        }

        // The stored message is mapped back by exact comparison with the localized bundle texts,
        // so any other text gives Unknown. An expression with no entry counts as NoError.
        if (msg.compareTo(NbBundle.getMessage(SymbolViewDefault.class, "SYMBOL_EXPRESSION_ERROR")) == 0) {
            return CommonObjects.eErrorLogTypes.ExpressionError;
        }
        else if (msg.compareTo(NbBundle.getMessage(SymbolViewDefault.class, "SYMBOL_OUT_OF_SCOPE")) == 0) {
            return CommonObjects.eErrorLogTypes.OutOfScope;
        }
        else if (msg.compareTo(NbBundle.getMessage(SymbolViewDefault.class, "SYMBOL_NOT_FOUND")) == 0) {
            return CommonObjects.eErrorLogTypes.NotRecognized;
        }
        return CommonObjects.eErrorLogTypes.Unknown;
    }

    @Override
    synchronized public Collection<Symbol> getLocalSymbols(long lPC) throws SymbolViewException {
        return getLocalSymbols(lPC, true);
    }

    synchronized public Collection<Symbol> getLocalSymbols(long lPC, boolean sortByAddress) throws SymbolViewException {

        ArrayList<ISymbol> locsyms = new ArrayList<ISymbol>();
        LinkedList<Symbol> locals = new LinkedList<Symbol>();


        // The translator must be set before local symbols can be listed.
        if (m_translator == null) {
            throw new SymbolViewException("Translator object has not been initialized!");
        }

        locsyms.addAll(getSymbols(ISymbol.eSymbolScope.SYMBOLS_LOCAL, lPC));


        // maybe sort by Address
        Comparator<ISymbol> cmp = new Comparator<ISymbol>() {
            @Override
            public int compare(ISymbol t, ISymbol t1) {
                return (int)(t.Address() - t1.Address());
            }
        };

        if (sortByAddress) {
            Collections.sort(locsyms, cmp);
        }

        for (ISymbol s : locsyms) {
            switch (SymbolType.eSymbolClasses.get((int)s.Class())) {
                case SC_ARTIFICIAL:
                    // Artificial symbols are inserted at the front one at a time, so they precede
                    // all other locals in reverse of their sorted order. Classes not listed here
                    // are left out.
                    locals.add(0, new SymbolDefault(s));
                    break;
                case SC_AUTO:
                case SC_AUTOARG:
                case SC_ARG:
                case SC_REG:
                case SC_REGPARM:
                case SC_STAT:
                    locals.add(new SymbolDefault(s));
                    break;
                default:
                    break;
            }
        }

        return locals;
    }

    private int translateSimpleTypecastPointer(String expr) {
        String intrinsicType;
        int type = 0,
                idx = expr.lastIndexOf('('), // start of cast
                delimit = 0,
                elembound; // end of cast

        // Example "(int *)p": the last "(" is at 0, the first "*" at 5 and ")" at 6, so the type
        // text is "int". Returns 0 when any piece is missing or the type text is blank.
        if (idx == -1 || ((delimit = expr.indexOf('*', delimit)) == -1)
                || ((elembound = expr.indexOf(")", delimit)) == -1)
                || elembound <= delimit) {
            return 0;
        }

        intrinsicType = expr.substring(idx + 1, delimit);
        if (intrinsicType == null || intrinsicType.isEmpty()) {
            return 0;
        }

        intrinsicType = intrinsicType.trim();
        if (intrinsicType.isEmpty()) {
            return 0;
        }
        type = getIntrinsicTypeFromStringType(intrinsicType);
        return type;
    }

    private boolean isDereferencedPointerToArrayExpr(String expr) {
        int type = 0;
        String temp = expr.trim();
        int lArrayBracket = temp.indexOf('['),
                rArrayBracket = temp.indexOf(']'),
                deref = temp.indexOf('*');

        // Accepts forms like "*p[3]". It needs a "*" before the first "[", a parsable upper bound,
        // and "]" as the last character of the untrimmed expression.
        if(lArrayBracket == -1 || rArrayBracket == -1 || deref == -1
                || getUpperBoundForElementRange(expr) == -1
                || deref >= lArrayBracket || (lArrayBracket - deref < 1)
                || rArrayBracket != expr.length() - 1) {
            return false;
        }
        return true;
    }

    private int getUpperBoundForElementRange(String expr) {
        int delimit = 0, elembound, upper = -1;
        String cs = getRangeExpression(expr);

        if (cs == null) {
            if (expr.indexOf('[') == -1) {
                return -1;
            }
            // Without a range the whole subscript is the bound, so "a[7]" yields 7. With one, the
            // number after the delimiter is used, so "a[2..5]" parses "5". Non-numeric text leaves
            // -1.
            cs = "[";
        }
        try {
            if (((delimit = expr.indexOf(cs, delimit)) == -1)
                    || ((elembound = expr.indexOf("]", delimit)) == -1)) {
                return -1;
            }
            delimit += cs.length();
            if (elembound <= delimit) {
                return -1;
            }
            upper = Integer.parseInt(expr.substring(delimit, elembound));
        } catch (NumberFormatException ex) {
        }
        return upper;
    }

    private int getLeftAryBracketIdx(String expr, int delimitIdx) {
        // Scans backward from delimitIdx inclusive. A start of 0 or an index outside the string
        // returns -1.
        if (delimitIdx <= 0 || delimitIdx >= expr.length()) {
            return -1;
        }

        for (int i = delimitIdx; i >= 0; i--) {
            if (expr.charAt(i) == '[') {
                return i;
            }
        }
        return -1;
    }

    private int getLowerBoundForElementRange(String expr) {
        int delimit, lower = -1;
        StringBuilder normalExpr = new StringBuilder(expr);
        String cs = getRangeExpression(expr);
        int csIdx = (cs != null)? expr.indexOf(cs) : -1,
                idxright = expr.indexOf(']', (csIdx != -1)? csIdx : 0),
                idxleft = getLeftAryBracketIdx(expr, idxright);

        if (cs == null) {
            if (idxright == -1 || idxleft <= 0 || idxleft >= idxright) {
                return -1;
            }
            cs = "]";
        }
        try {
            delimit = 0;
            // For "a[2..5]", "[" is at 1 and the delimiter at 3, and the text from index 2 to 3
            // parses to 2. For "a[7]" the "]" serves as the delimiter, giving 7. Without a range,
            // a "[" at index 0 is rejected.
            if (((delimit = expr.indexOf(cs, 0)) == -1)
                    || idxleft == -1 || (delimit <= ++idxleft)) {
                return -1;
            }

            lower = Integer.parseInt(expr.substring(idxleft, delimit));
        } catch (NumberFormatException ex) {
        }
        return lower;
    }

    private String normalizeLowerBoundsForElementRanges2(String expr) {
        String normalExpr = expr, cs = null;

        if (expr.contains("..")) {
            // The dots are quoted because split takes a regex.
            cs = "\\Q..\\E";
        } else if (expr.contains(":")) {
            cs = ":";
        } else if (expr.contains(",")) {
            cs = ",";
        } else {
            return expr;
        }
        // what if expr contains more than 2 operands?
        String[] Tokens = expr.split(cs);
        // Only a split into exactly two pieces is rewritten: "a[2..5].x" becomes "a[2" + "].x" =
        // "a[2].x", which keeps the tail. Any other count returns expr unchanged.
        if (Tokens.length == 2) {
            normalExpr = Tokens[0];
            normalExpr += Tokens[1].substring(Tokens[1].indexOf("]"));
        }
        return normalExpr;
    }

    private String getRangeExpression(String expr) {
        String cs = null;
        StringBuilder normalExpr = new StringBuilder(expr);

        // Priority is "..", then ":", then ",". ".." and ":" count as a range only when a "["
        // comes before them, but "," is taken anywhere. Returns null when no delimiter applies.
        if (expr.contains("..")) {
            if (expr.contains("[") && expr.indexOf("[") < expr.indexOf("..")) {
                cs = "..";
            }
        } else if (expr.contains(":")) {
            // With no "::" present, indexOf("::") is -1 and always differs. So only a "::"
            // starting at the first colon blocks the colon form.
            if (expr.indexOf("::") != expr.indexOf(":")
                    && expr.contains("[")
                    && expr.indexOf("[") < expr.indexOf(":")) {
                cs = ":";
            }
        } else if (expr.contains(",")) {
            cs = ",";
        }
        return cs;
    }

    private String normalizeLowerBoundsForElementRanges(String expr) {
        String cs = null;
        if (expr == null || expr.isEmpty()) {
            return expr;
        }

        StringBuilder normalExpr = new StringBuilder(expr);
        cs = getRangeExpression(expr);
        if (cs == null) {
            return expr;
        }

        int delimit, elembound;
        delimit = 0;
        while (true) {
            // Example: "a[2..5]" has ".." at 3 and "]" at 6, and removing [3, 6) yields "a[2]".
            // The tail after the first "]" is cut too, so "a[2..5].x" also becomes "a[2]". The
            // next search then finds no delimiter, which ends the loop.
            if (((delimit = normalExpr.indexOf(cs, delimit)) == -1)
                    || ((elembound = normalExpr.indexOf("]", delimit)) == -1)) {
                break;
            }

            int len = normalExpr.length();
            if (len > elembound + 1) {
                normalExpr.delete(elembound + 1, len); // delete everything beyond the closing bracket
            }
            normalExpr.delete(delimit, elembound); // delete the range delimiter and the upper bound
        }
        String normExpr = normalExpr.toString();
        return normExpr;
    }

    private SymbolInfo findQualifiedMember(SymbolInfo rootSymbol, String memberExpression, long lPC) {

        SymbolInfo member;

        if (rootSymbol.isClass()) {

            String rootExpression = rootSymbolNameFromQualifiedName(memberExpression);
            String subExpressionPart = memberExpression.substring(rootExpression.length());
            // normalize
            if (subExpressionPart.startsWith(".")) {
                subExpressionPart = subExpressionPart.substring(1);
            } else if (subExpressionPart.startsWith("->")) {
                subExpressionPart = subExpressionPart.substring(2);
            }

            member = findQualifiedMemberOfClassObject(rootSymbol, rootExpression, subExpressionPart, lPC);

        } else {
            member = findQualifiedMemberOfComplexObject(rootSymbol, memberExpression, lPC);
        }

        // A member found under a root carrying flag 1024 inherits that flag.
        if (member != null && rootSymbol.hasBooleanFlags(1024L)) {
            member.setBooleanFlag(1024L);
        }

        return member;
    }

    private SymbolInfo findQualifiedMemberOfClassObject(SymbolInfo rootSymbol, String rootExpression,
                                                             String subMemberExpression, long lPC) {
        SymbolInfo symInfo, symMember;
        Collection<SymbolInfo> members = rootSymbol.getMembers(); // children

        for (Iterator<SymbolInfo> i = members.iterator(); i.hasNext();) {

            symInfo = i.next();

            // Depth-first. A member is a candidate when its qualified name contains the
            // sub-expression or its compiler-qualified name equals it. It is returned only if its
            // qualified name also contains the root expression; otherwise the search moves on
            // without descending into it.
            if (!symInfo.getQualifiedName().contains(subMemberExpression)
                    && (symInfo.CompilerQualifiedName().compareTo(subMemberExpression) != 0)) {

                if (symInfo.getMemberCount() > 0) {
                    symMember = findQualifiedMemberOfClassObject(symInfo, rootExpression, subMemberExpression, lPC);
                    if (symMember != null) {
                        updateSymbolIntrinsics((SymbolDefault) symMember);
                        return symMember;
                    }
                }
                continue;
            }

            // symInfo is the appropriate qualified member for rootsymbol->member expr
            if (symInfo.getQualifiedName().contains(rootExpression)) {
                updateSymbolIntrinsics((SymbolDefault) symInfo);
                return symInfo;
            }
        }
        return null;
    }

    private SymbolInfo findQualifiedMemberOfComplexObject(SymbolInfo rootSymbol, String memberExpression, long lPC) {
        SymbolInfo symInfo, symMember;
        Collection<SymbolInfo> members = rootSymbol.getMembers(); // children

        for (Iterator<SymbolInfo> i = members.iterator(); i.hasNext();) {
            symInfo = i.next();

            if (symInfo.isStruct() && symInfo.isPointer() && symInfo.isStructAndStructMember()
                    && (symInfo.getMemberCount() == 0)) {
                try {
                    // A struct pointer member with no members yet is replaced by the result of
                    // resolveNextLinkedPointerMember when that result is non-null. If the call
                    // throws, the unresolved member is returned at once, even when its name does
                    // not match.
                    SymbolInfo tsymInfo = resolveNextLinkedPointerMember(symInfo, lPC);
                    if (tsymInfo != null) {
                        symInfo = tsymInfo;
                    }
                } catch (SymbolViewException ex) {
                    return symInfo;
                }
            }

            // Names are compared in flattened form, so anonymous wrappers and separators do not
            // matter. The member depth must also agree.
            if (!getFlatNonAnonymousName(symInfo.getQualifiedName()).equals(getFlatNonAnonymousName(memberExpression))
                || (getMemberLevelFromQualifiedName(memberExpression, symInfo) != symInfo.getMemberLevel()))
            {
                // Children of a symbol marked isResolvedStructPointer are not searched. The cast
                // assumes every member is a SymbolInfoDefault.
                if (symInfo.getMemberCount() > 0 && !((SymbolInfoDefault)symInfo).isResolvedStructPointer) {
                    symMember = findQualifiedMemberOfComplexObject(symInfo, memberExpression, lPC);
                    if (symMember != null) {
                        updateSymbolIntrinsics((SymbolDefault) symMember);
                        return symMember;
                    }
                }
                continue;
            }

            SymbolInfo child = null;
            // A pointer with exactly one member yields that member rather than the pointer itself.
            if (symInfo.isPointer() && symInfo.getMemberCount() == 1) {
                child = symInfo.getFieldMember(0);
            }
            if (child != null) {
                updateSymbolIntrinsics((SymbolDefault) child);
                return child;
            }

            updateSymbolIntrinsics((SymbolDefault) symInfo);
            return symInfo;
        }
        return null;
    }

    public String getFlatNonAnonymousName(String qualifiedName) {
        String flattenedName;
        StringBuilder sb = new StringBuilder();

        if (qualifiedName == null || qualifiedName.isEmpty()) {
            return "";
        }

        sb.ensureCapacity(qualifiedName.length());
        if (isTypeCastSyntaxPattern(qualifiedName)) {
            // For a cast such as "(T*)x", everything up to the first ")" is cut and any later ")"
            // is removed, leaving "x".
            int innerRBrace = qualifiedName.indexOf(")");
            int outerRBrace = qualifiedName.lastIndexOf(")");
            if (innerRBrace != -1 && outerRBrace != -1) {
                qualifiedName = qualifiedName.substring(innerRBrace + 1);
                qualifiedName = qualifiedName.replace(")", "");
            } else if (innerRBrace != -1) {
                qualifiedName = qualifiedName.substring(innerRBrace + 1);
            }
            qualifiedName = qualifiedName.trim();
        }
        // The separators ".", "->" and "::" are dropped and the fields concatenated, so "p->*q.r"
        // flattens to "pqr". Fields containing the anonymous marker are omitted. If every field is
        // omitted, the cast-stripped input is returned.
        String[] fields = qualifiedName.split("\\.|->|::");
        for(String field:fields){
            if (!field.contains(programFileSymbolAnonymousField)) {
                if (field.startsWith("*") && field.length() > 1) {
                    sb.append(field.substring(1));
                } else {
                    sb.append(field);
                }
            }
        }
        flattenedName = (sb.length() != 0) ? sb.toString() : qualifiedName;
        return flattenedName;
    }

    private String getMemberNameFromQualifiedName(String qualifiedName) {
        int memberPos = 0;
        String rootExpression = rootSymbolNameFromQualifiedName(qualifiedName);
        String subExpressionPart;
        if (rootExpression.compareTo(qualifiedName) != 0) {
            subExpressionPart = qualifiedName.substring(rootExpression.length());
            // Keeps only the last member: with root "s", "s.a->b" leaves "->b" and then "b". A
            // name equal to its root is returned whole.
            memberPos = Math.max(subExpressionPart.lastIndexOf("."), subExpressionPart.lastIndexOf("->"));
            if (memberPos != -1) {
                subExpressionPart = subExpressionPart.substring(memberPos);
            }
            // normalize
            if (subExpressionPart.startsWith(".")) {
                subExpressionPart = subExpressionPart.substring(1);
            } else if (subExpressionPart.startsWith("->")) {
                subExpressionPart = subExpressionPart.substring(2);
            }
        } else {
            subExpressionPart = qualifiedName;
        }
        return subExpressionPart;
    }

    private int getMemberLevelFromQualifiedName(String qualifiedName, SymbolInfo symInfo) {
        int level = 0;
        String subExpressionPart = getMemberNameFromQualifiedName(qualifiedName);

        int memberPos = Math.max(qualifiedName.lastIndexOf("."), qualifiedName.lastIndexOf("->"));
        int arrayDimPos = Math.min(qualifiedName.lastIndexOf("["), memberPos);
        boolean isArrayMember = (arrayDimPos != -1 && arrayDimPos < memberPos);


        if (symInfo.isArray()) {
            level = symInfo.getMemberLevel();
        } else if (memberPos > 0
                && (memberPos + subExpressionPart.length()) < qualifiedName.length()) {
            // Counts every "." and "->" in the whole name, so "s.a->b" gives 2, "s.b" gives 1 and
            // a plain root name stays 0. Array symbols use their stored level instead.
            for (int i = 0; i < qualifiedName.length(); i++) {
                if ((qualifiedName.charAt(i) == '.')
                        || (qualifiedName.charAt(i) == '>' && qualifiedName.charAt(i - 1) == '-')) {
                    ++level;
                }
            }
            // When a "[" precedes the last member separator, the stored level is used if it is
            // deeper than the counted one.
            if (isArrayMember && (level < symInfo.getMemberLevel())) {
                level = symInfo.getMemberLevel();
            }
        }
        return level;
    }

    /**
     * Tries to find the symbol in the rootSymbol hierarchy which encloses the range
     * of the array specified by the member expression passed in.  Returns a symbol
     * object with that range as children.
     *
     * @param rootSymbol The symbol to be searched on
     * @param memberExpression A qualified expression for the array element range to be resolved
     * @param recursiveObject Contains any partial range resolution from the member traversal.
     * @return A symbol object encompassing the range specified by the expression.
     */
    private SymbolInfo findQualifiedArrayMemberFromRange(SymbolInfo rootSymbol, String memberExpression,
                                        SymbolInfoDefault recursiveObject) {
        SymbolInfo symInfo;
        SymbolInfoDefault subSymbolInfo = recursiveObject;
        String subMemberQualifiedName = normalizeLowerBoundsForElementRanges(memberExpression);

        int upperBound = getUpperBoundForElementRange(memberExpression);
        int lowerBound = getLowerBoundForElementRange(memberExpression);
        // Index of the last element already collected. A container passed in by the caller already
        // holds lowerBound onward, so its child count minus one is added: holding a[2], a[3] and
        // a[4] gives 2 + 3 - 1 = 4.
        int rangeIdx = (recursiveObject == null) ? lowerBound : lowerBound + recursiveObject.getMemberCount() - 1;

        // Nothing is resolved when the expression has no range or a bound fails to parse, and the
        // caller's container comes back unchanged. An upper bound of 0 is also rejected, so
        // "a[0..0]" never resolves.
        if (subMemberQualifiedName.equals(memberExpression) || lowerBound < 0 || upperBound <= 0) {
            return subSymbolInfo;
        }

        int partialQNLen = subMemberQualifiedName.length();
        Iterator<SymbolInfo> children = rootSymbol.getMembers().iterator();

        while (children.hasNext()) {
            symInfo = children.next();

            // looking for specified range
            if (symInfo.getQualifiedName().contains(subMemberQualifiedName)) {

                // partialQN has a qualified name of same number of chars as subMemberQualifiedname.length
                String partialQN = symInfo.getQualifiedName().substring(0, partialQNLen);

                // The contains check above ensures the child name is at least partialQNLen long,
                // so this substring stays in bounds. Only a prefix match opens a new container. It
                // copies the root's symbol data, or this child's when the root has none, and takes
                // this child's address.
                if (partialQN.equals(subMemberQualifiedName)) {
                    ISymbol rootInfo = rootSymbol.getSymbolInfo();
                    if (rootInfo != null) {
                        subSymbolInfo = new SymbolInfoDefault(rootInfo);
                    } else {
                        subSymbolInfo = new SymbolInfoDefault(symInfo);
                    }
                    subSymbolInfo.SetAddress(symInfo.Address());
                    subSymbolInfo.addChild((SymbolInfoDefault) symInfo);
                }
                continue;
            } else if (subSymbolInfo != null
                    && (symInfo.getBooleanFlags() & 0x40L) == 0
                    && rangeIdx < upperBound) {

                // Worked example for "a[2..5]": a[2] opens the container with rangeIdx 2, then
                // a[3], a[4] and a[5] are appended, raising it to 5. The next sibling meets
                // rangeIdx == upperBound, and the four-element container is returned. Children
                // with flag 0x40 set are never appended.
                subSymbolInfo.addChild((SymbolInfoDefault) symInfo);
                ++rangeIdx;
                continue;
            } else if (subSymbolInfo != null && rangeIdx == upperBound) {
                return subSymbolInfo;
            }

            if (symInfo.getMemberCount() > 0) {
                subSymbolInfo = (SymbolInfoDefault) findQualifiedArrayMemberFromRange(symInfo,
                        memberExpression, subSymbolInfo);
                if (subSymbolInfo != null) {
                    // The recursive call keeps extending the same container, and the search stops
                    // once the collected count would pass upperBound. The callee does not advance
                    // the local rangeIdx.
                    if (rangeIdx + subSymbolInfo.getMemberCount() > upperBound) {
                        updateSymbolIntrinsics(subSymbolInfo);
                        return subSymbolInfo;
                    }
                }
            }
        }
        return subSymbolInfo;
    }

    boolean isTypeCastSymbolCandidate(SymbolInfoDefault symInfo, String originalExpression) {

        if (symInfo == null || symInfo.rootSymbol == null) {
            return false;
        }

        long type = symInfo.Type();
        int baseType = SymbolType.BaseType(type);

       if (SymbolType.IsPtr(type) && baseType == SymbolType.eFundamentalType.ST_VOID.value()) {
            return true;
        } else if (baseType == SymbolType.eFundamentalType.ST_INT.value() ||
                baseType == SymbolType.eFundamentalType.ST_LONG.value() ||
                baseType == SymbolType.eFundamentalType.ST_NULL.value()) {
            // int, long and null base types qualify only when the expression itself has cast
            // syntax, while a void pointer always qualifies. A missing rootSymbol rules the symbol
            // out.
            return isTypeCastSyntaxPattern(originalExpression);
        }

        return false;
    }

    /**
     *
     * @param Name - The symbol expression
     * 
     * @return boolean - true if syntax pattern matched
     *
     * The method applies some regex patterns to qualified names to determine
     * if they conform to the typecast syntax, so that if typecasting fails,
     * the error is known and displayed
     *
     */
    private boolean isTypeCastSyntaxPattern(String Name) {
        if (Name == null) {
            return false;
        }
        // Every pattern uses matches(), so the whole string must fit. The class [\\.|\\->] matches
        // any one of '.', '|', '-' or '>', so a run of them accepts both "." and "->". For
        // example, "(T*)x" fits simpleCastPattern.
        Pattern derefArrayPattern = Pattern.compile("^(\\s*\\({1}\\w*\\s*\\*{1}\\s*\\){1}\\s*\\w*\\[{1}\\d+\\]{1}[\\.|\\->]+.*)");
        Matcher derefArrayMatcher = derefArrayPattern.matcher(Name);
        Pattern doubleParenPattern = Pattern.compile("^(\\s*\\({1,2}\\w+\\s*\\*{1}\\s*\\){1}\\s*\\w*\\){1}[\\.|\\->]+\\w*)");
        Matcher doubleParenMatcher = doubleParenPattern.matcher(Name);
        Pattern memberCastPattern = Pattern.compile("^(\\s*\\({1,2}\\s*\\w+\\s*\\){1}\\s*\\w*[\\.|\\->]+)");
        Matcher memberCastMatcher = memberCastPattern.matcher(Name);
        Pattern simpleCastPattern = Pattern.compile("^(\\s*\\({1,2}\\s*\\w+\\s*\\*?\\){1}\\s*\\w*)");
        Matcher simpleCastMatcher = simpleCastPattern.matcher(Name);
        if (derefArrayMatcher.matches() || doubleParenMatcher.matches()
                || memberCastMatcher.matches() || simpleCastMatcher.matches()) {
            return true;
        }
        return false;
    }

    private boolean isTypecastPointerToArrayExpr(String expr) {
        if (expr == null) {
            return false;
        }
        Pattern arrayCastPattern = Pattern.compile("(^\\s*\\({1}\\s*\\w*\\s*\\*{1}\\s*\\[{1}\\d+\\]{1}\\s*\\){1}\\s*\\w*)");
        Matcher arrayCastMatcher = arrayCastPattern.matcher(expr);

        Pattern nestedArrayCastPattern = Pattern.compile("^(\\s*\\({1,2}\\s*\\*{1}\\s*\\){1}\\s*\\[{1}\\s?\\d+\\]{1}\\s*\\){1}\\s*\\w*)");
        Matcher nestedArrayCastMatcher = nestedArrayCastPattern.matcher(expr);

        Pattern starCastPattern = Pattern.compile("(^\\s*\\({1}\\s*\\*{1}\\w*\\){1}\\s*\\[{1}\\s*\\d+\\]{1})");
        Matcher starCastMatcher = starCastPattern.matcher(expr);

        Pattern doubleCastPattern = Pattern.compile("(^\\s*\\(\\s*\\(\\s*\\*{1}\\s*\\){1}\\s*\\w*\\s*\\){1}\\[{1}\\s*\\d+\\]{1})");
        Matcher doubleCastMatcher = doubleCastPattern.matcher(expr);

        // "(int *[4])p" fits arrayCastPattern and "(*p)[3]" fits starCastPattern. The single "|"
        // runs every matcher before combining the results.
        if (arrayCastMatcher.matches() || nestedArrayCastMatcher.matches() |
                starCastMatcher.matches() || doubleCastMatcher.matches()) {
            return true;
        }
        return false;
    }
}
