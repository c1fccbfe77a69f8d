/*
 * Turns debugger watch expressions into trees of SymbolInfo nodes, then reads, formats and writes
 * their values in the target's memory models. Engage runs Initialize, which looks up the
 * translator, device, memory models and register addresses that later calls depend on. A string
 * resolve strips file scope and cast syntax, asks the translator for the root symbol, builds child
 * nodes, then narrows the result to the requested member or element range. readValueInformation
 * fills nodes through getIntegralValue, readMemoryBlock and formatIntegralValue, and writeValue
 * parses user text back into bytes. Errors are kept per expression in m_SymbolErrorMap, and
 * maxObjectResolveDepth caps how many last-dimension array elements are built.
 */
package com.microchip.mplab.mdbcore.symbolview;

import com.microchip.crownking.edc.Register;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.PartyException;
import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations;
import com.microchip.mplab.mdbcore.common.debug.ConvUtils;
import com.microchip.mplab.mdbcore.common.debug.PointerAddressClassSupport;
import com.microchip.mplab.mdbcore.common.debug.SymbolType.eDerivedType;
import com.microchip.mplab.mdbcore.common.debug.SymbolType.eFundamentalType;
import com.microchip.mplab.mdbcore.common.debug.SymbolType.eSymbolClasses;
import com.microchip.mplab.mdbcore.common.debug.SymbolType;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ELFPointerClassInfo;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol.eSymbolMemory;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.mdbcore.memory.VirtualMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.EmulationMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.NMMR;
import com.microchip.mplab.mdbcore.memory.memorytypes.PeripheralMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.symbolview.exceptions.SymbolViewException;
import com.microchip.mplab.mdbcore.symbolview.interfaces.CommonObjects;
import com.microchip.mplab.mdbcore.symbolview.interfaces.Symbol;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolInfo;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolViewProvider;
import com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import com.microchip.mplab.util.observers.Observer;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;
import org.w3c.dom.Node;
import org.openide.util.lookup.ServiceProvider;

/**
 * Registered in the NetBeans lookup as the SymbolViewProvider service. The Observer side only
 * receives Update calls, and those take no action for any memory event.
 */
@ServiceProvider(service = SymbolViewProvider.class)
public class SymbolViewDefault implements SymbolViewProvider, Observer {

    public final String PROP_DEFAULT_VIEW_VALUE_FORMAT = "default_valueformat";

    /**
     * Shared by every instance. getDefaultLogger builds a fresh logger with the same name if this
     * field has been set to null.
     */
    public static MPLABLogger m_Logger = MPLABLogger.getLogger("com.microchip.mplab.mdbcore.symbolview");
    /**
     * Set by Initialize from the session lookup. The string, address, hex-address and local-symbol
     * entry points throw a SymbolViewException while it is still null.
     */
    private ITranslator m_translator = null;
    /**
     * The memory models below come from the session lookup in Initialize. Any of them may stay
     * null when the device lacks that memory, so most readers check for null before using one.
     */
    private MemoryModel m_Program = null;
    private MemoryModel m_FileRegs = null;
    private MemoryModel m_PeriphMemory = null;
    private MemoryModel m_ConfigBitsMem = null;
    private MemoryModel m_EEDataMem = null;
    /**
     * On the PIC32 family this is the NMMR model, otherwise the file registers.
     * checkPointerDereference tries it before the file registers when it reads a pointer word.
     */
    private MemoryModel m_Stack = null;
    private MemoryModel m_EmulMem = null;
    /**
     * Looked up only for the PIC32 family. getIntegralValue uses it to turn an address into a
     * physical one before reading peripheral memory, and uses the raw address when it is null.
     */
    private VATT m_VATT = null;
    /**
     * Device description read in Initialize. Its family decides integer and pointer sizes, which
     * register holds the paging value, and the PIC32-specific read paths.
     */
    private xPIC m_Device = null;
    /**
     * Assembly passed to Engage and cleared by Dismiss. updateSymbolIntrinsics uses its lookup to
     * find a symbol's memory model, and checkPointerDereference asserts it is set.
     */
    private Assembly m_Session = null;
    /**
     * Maps each expression, as the caller gave it, to the localized message of its last failure. A
     * successful root lookup removes the entry. getLoggedErrorMsg and getLoggedErrorStatus read it
     * back.
     */
    private Map<String, String> m_SymbolErrorMap = new HashMap<>();
    /**
     * Upper bound on how many elements of an array's last dimension the builders create. The
     * string resolve overloads set it before each resolve, and the value persists between calls.
     */
    private int maxObjectResolveDepth = Integer.MAX_VALUE;
    /**
     * Register addresses found by scanning the device's SFR map in Initialize; 0 means not found.
     * readAddressClassRequiredRegisterValue and isRegisterBitEnabled do nothing for a 0 address.
     */
    private long TBLPTRU_ADDRESS = 0L;
    private long CORCON_ADDRESS = 0L;
    /**
     * Applied as a mask, not as a bit index. isRegisterBitEnabled tests (reg & 4), which is the
     * bit of weight 4 in CORCON.
     */
    private short CORCON_PSV_BIT = 4;
    private long PSVPAG_ADDRESS = 0L;
    /**
     * Set for the sub-families that use DSRPAG. PSV handling is then assumed without reading
     * CORCON.
     */
    private boolean PSV_CAPABLE = false;
    /**
     * Set for the other 16-bit families. isPSVCandidate and isEDSCandidate then also require the
     * CORCON bit to be set on the target.
     */
    private boolean VERIFY_PSV_STATUS = false;
    private final int ARRAY_SUB_GROUP_SIZE = 100;
    private final int ARRAY_SUB_GROUP_THRESHOLD = 100;
    /**
     * Resource bundle owned by SymbolType; it supplies the anonymous-field marker below.
     */
    ResourceBundle bundle = NbBundle.getBundle(SymbolType.class);
    /**
     * Marker text that getFlatNonAnonymousName looks for to drop anonymous levels from a qualified
     * name. The literal is used when no bundle was found.
     */
    private String programFileSymbolAnonymousField = bundle != null ? bundle.getString("MSG_ANONYMOUS_FIELD")
            : "ANONYMOUS_";

    public static MPLABLogger getDefaultLogger() {
        // A null static field is not repaired here; each call then gets its own logger lookup.
        if (m_Logger == null) {
            return MPLABLogger.getLogger("com.microchip.mplab.mdbcore.symbolview");
        }
        return m_Logger;
    }

    public synchronized String getLoggedErrorMsg(String expression) {
        // A null map and a missing entry both come back as an empty string, so callers cannot tell
        // "no error" apart from an empty message.
        String msg = (m_SymbolErrorMap != null) ? m_SymbolErrorMap.get(expression) : "";
        return (msg != null) ? msg : "";
    }

    public synchronized CommonObjects.eErrorLogTypes getLoggedErrorStatus(String expression) {
        // Null or empty expressions cannot have an entry, so they report Unknown rather than
        // NoError.
        if ((expression == null) || expression.isEmpty()) {
             return CommonObjects.eErrorLogTypes.Unknown;
        }

        String msg = (m_SymbolErrorMap != null) ? m_SymbolErrorMap.get(expression) : "";
        // No entry means the expression's last resolve did not fail, or the expression was never
        // resolved.
        if (msg == null) {
            return CommonObjects.eErrorLogTypes.NoError;
        }

        // The stored text is matched against the same localized messages that the resolve paths
        // put in the map. Any other stored message, such as the generic symbol error or the
        // unsupported union text, maps to Unknown.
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
        // By default the locals are ordered by ascending address.
        return getLocalSymbols(lPC, true);
    }

    synchronized public Collection<Symbol> getLocalSymbols(long lPC, boolean sortByAddress) throws SymbolViewException {

        // locsyms holds the raw translator symbols for sorting; locals is the wrapped result in
        // its final order.
        ArrayList<ISymbol> locsyms = new ArrayList<ISymbol>();
        LinkedList<Symbol> locals = new LinkedList<Symbol>();


        // Checked first, so a missing translator is reported as an exception instead of an empty
        // list.
        if (m_translator == null) {
            throw new SymbolViewException("Translator object has not been initialized!");
        }

        // getSymbols has already removed duplicate name-and-address pairs and sorted by Symbol's
        // natural order; the address sort below replaces that order when it is requested.
        locsyms.addAll(getSymbols(ISymbol.eSymbolScope.SYMBOLS_LOCAL, lPC));


        // maybe sort by Address
        Comparator<ISymbol> cmp = new Comparator<ISymbol>() {
            @Override
            public int compare(ISymbol t, ISymbol t1) {
                // Orders by address difference, so lower addresses come first. For example, locals
                // at 0x10 and 0x08 compare as 8, and 0x08 ends up first.
                return (int)(t.Address() - t1.Address());
            }
        };

        // With sortByAddress false, the natural-order sort done by getSymbols stays in place.
        if (sortByAddress) {
            Collections.sort(locsyms, cmp);
        }

        // Class decides placement. Each SC_ARTIFICIAL symbol is inserted at the front, so several
        // of them end up in reverse of their sorted order. Autos, arguments, register,
        // register-parameter and static locals are appended. Every other class is dropped.
        for (ISymbol s : locsyms) {
            switch (SymbolType.eSymbolClasses.get((int)s.Class())) {
                case SC_ARTIFICIAL:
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

    /**
     * Reads the type named between the last '(' and the first '*' and maps it to a fundamental
     * type code. Returns 0 when there is no '(', no '*', no ')' after the '*', or the name is
     * unknown. Example: "(unsigned char *)buf" yields "unsigned char" and ST_UCHAR. The '*' search
     * starts at the beginning of the string, not at the '('.
     */
    private int translateSimpleTypecastPointer(String expr) {
        String intrinsicType;
        int type = 0,
                idx = expr.lastIndexOf('('), // start of cast
                delimit = 0,
                elembound; // end of cast

        // Each assignment inside the condition runs only if the previous test passed, so elembound
        // is set only once a '*' has been found.
        if (idx == -1 || ((delimit = expr.indexOf('*', delimit)) == -1)
                || ((elembound = expr.indexOf(")", delimit)) == -1)
                || elembound <= delimit) {
            return 0;
        }

        intrinsicType = expr.substring(idx + 1, delimit);
        if (intrinsicType == null || intrinsicType.isEmpty()) {
            return 0;
        }

        // Whitespace around the name is trimmed, so "( int * )p" also maps to ST_INT.
        intrinsicType = intrinsicType.trim();
        if (intrinsicType.isEmpty()) {
            return 0;
        }
        type = getIntrinsicTypeFromStringType(intrinsicType);
        return type;
    }

    /**
     * True for text such as "*p[3]": a '*' before the first '[', a numeric index that
     * getUpperBoundForElementRange can parse, and ']' as the last character. Trailing member
     * access, as in "*p[3].x", makes it false.
     */
    private boolean isDereferencedPointerToArrayExpr(String expr) {
        int type = 0;
        String temp = expr.trim();
        int lArrayBracket = temp.indexOf('['),
                rArrayBracket = temp.indexOf(']'),
                deref = temp.indexOf('*');

        // The ']' position comes from the trimmed text but is compared with the untrimmed length,
        // so any surrounding whitespace makes the test fail.
        if(lArrayBracket == -1 || rArrayBracket == -1 || deref == -1
                || getUpperBoundForElementRange(expr) == -1
                || deref >= lArrayBracket || (lArrayBracket - deref < 1)
                || rArrayBracket != expr.length() - 1) {
            return false;
        }
        return true;
    }

    /**
     * Returns the number after the range delimiter (or after '[' when there is no range) up to the
     * next ']'. Returns -1 when brackets are missing, the bound is empty or it is not a decimal
     * integer. Examples: "a[2..5]" gives 5 and "a[7]" gives 7.
     */
    private int getUpperBoundForElementRange(String expr) {
        int delimit = 0, elembound, upper = -1;
        String cs = getRangeExpression(expr);

        // With no range delimiter, the '[' itself is the start marker. Text without any '[' has no
        // bound at all.
        if (cs == null) {
            if (expr.indexOf('[') == -1) {
                return -1;
            }
            cs = "[";
        }
        try {
            if (((delimit = expr.indexOf(cs, delimit)) == -1)
                    || ((elembound = expr.indexOf("]", delimit)) == -1)) {
                return -1;
            }
            // Steps past the delimiter itself. For "a[2..5]", delimit goes from 3 to 5, and the
            // text up to ']' is "5".
            delimit += cs.length();
            if (elembound <= delimit) {
                return -1;
            }
            // Integer.parseInt rejects hex and embedded spaces, so "a[0x3]" or "a[ 3]" leave the
            // result at -1.
            upper = Integer.parseInt(expr.substring(delimit, elembound));
        } catch (NumberFormatException ex) {
        }
        return upper;
    }

    /**
     * Scans backwards from delimitIdx, inclusive, for the nearest '['. Returns -1 for an index of
     * 0 or less, an index at or past the end, or when no '[' comes before it.
     */
    private int getLeftAryBracketIdx(String expr, int delimitIdx) {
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

    /**
     * Returns the number between the '[' that opens the range and the range delimiter; with no
     * range, the number between '[' and ']'. Returns -1 when it cannot be parsed. Example: in
     * "a[2..5]" the ']' is at 6, its '[' at 1 and the delimiter at 3, so "2" is parsed.
     */
    private int getLowerBoundForElementRange(String expr) {
        int delimit, lower = -1;
        StringBuilder normalExpr = new StringBuilder(expr);
        String cs = getRangeExpression(expr);
        int csIdx = (cs != null)? expr.indexOf(cs) : -1,
                idxright = expr.indexOf(']', (csIdx != -1)? csIdx : 0),
                idxleft = getLeftAryBracketIdx(expr, idxright);

        // Without a range delimiter the plain index is the lower bound, so "a[4]" yields 4 with
        // ']' as the end marker. idxleft must be past position 0 because a name has to come before
        // the bracket.
        if (cs == null) {
            if (idxright == -1 || idxleft <= 0 || idxleft >= idxright) {
                return -1;
            }
            cs = "]";
        }
        try {
            delimit = 0;
            // The ++idxleft steps over the '[' so the parsed text starts at the first digit. A
            // delimiter at or before that point means the bound is empty.
            if (((delimit = expr.indexOf(cs, 0)) == -1)
                    || idxleft == -1 || (delimit <= ++idxleft)) {
                return -1;
            }

            lower = Integer.parseInt(expr.substring(idxleft, delimit));
        } catch (NumberFormatException ex) {
        }
        return lower;
    }

    /**
     * Keeps the first part of a two-part range plus everything from the ']' of the second part.
     * Text with no range delimiter, or one that splits into a number of parts other than two, is
     * returned unchanged.
     */
    private String normalizeLowerBoundsForElementRanges2(String expr) {
        String normalExpr = expr, cs = null;

        // Delimiters are tried in the order "..", ":" and ","; the first one present is used even
        // if it lies outside the brackets.
        if (expr.contains("..")) {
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
        // The quoted pattern makes split treat ".." literally instead of as two regex wildcards.
        if (Tokens.length == 2) {
            normalExpr = Tokens[0];
            // Example: "a[2..5].x" splits into "a[2" and "5].x" and becomes "a[2].x".
            normalExpr += Tokens[1].substring(Tokens[1].indexOf("]"));
        }
        return normalExpr;
    }

    /**
     * Picks the element-range delimiter of an expression. ".." and ":" count only when they come
     * after a '[', while a comma is accepted anywhere. Returns null when none applies, and callers
     * treat null as a plain, non-range expression.
     */
    private String getRangeExpression(String expr) {
        String cs = null;
        StringBuilder normalExpr = new StringBuilder(expr);

        if (expr.contains("..")) {
            if (expr.contains("[") && expr.indexOf("[") < expr.indexOf("..")) {
                cs = "..";
            }
        } else if (expr.contains(":")) {
            // The first ':' must not begin a "::" scope operator. So "ns::a[1:3]" yields null,
            // because its first ':' belongs to "::".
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

    /**
     * Rewrites a range expression to its first element. The delimiter and the upper bound are
     * deleted, and anything after the closing bracket is dropped. Example: "a[2..5].x" is cut to
     * "a[2..5]" and then to "a[2]". Text with no range is returned as given.
     */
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
        // Each pass searches again from the same delimiter position, which after the deletion
        // holds the ']'. The loop ends once no delimiter with a following ']' remains.
        while (true) {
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
        return normalExpr.toString();
    }

    /**
     * Finds the node, among rootSymbol's already built children, that the member expression names.
     * Class objects are searched by the text after the root name; all other roots use
     * flattened-name and depth matching. Flag 1024 on the root is copied onto the found member.
     */
    private SymbolInfo findQualifiedMember(SymbolInfo rootSymbol, String memberExpression, long lPC) {

        SymbolInfo member;

        if (rootSymbol.isClass()) {

            // Example: for "obj->m" the root text is "obj", and the remainder "->m" is normalized
            // to "m" below.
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

        // The flag is copied only when a member was found; a null result is returned unchanged.
        if (member != null && rootSymbol.hasBooleanFlags(1024L)) {
            member.setBooleanFlag(1024L);
        }

        return member;
    }

    /**
     * Depth-first search over a class object's members. A member matches when its qualified name
     * contains the member text or its compiler-qualified name equals it, and it is returned only
     * if its qualified name also contains the root name. Non-matching members with children are
     * searched recursively. A match that lacks the root name is neither returned nor searched
     * further. Returns null when nothing matches.
     */
    private SymbolInfo findQualifiedMemberOfClassObject(SymbolInfo rootSymbol, String rootExpression,
                                                             String subMemberExpression, long lPC) {
        SymbolInfo symInfo, symMember;
        Collection<SymbolInfo> members = rootSymbol.getMembers(); // children

        for (Iterator<SymbolInfo> i = members.iterator(); i.hasNext();) {

            symInfo = i.next();

            // Matching is by substring, so the member text "x" also matches a member whose
            // qualified name merely contains an x somewhere.
            if (!symInfo.getQualifiedName().contains(subMemberExpression)
                    && (symInfo.CompilerQualifiedName().compareTo(subMemberExpression) != 0)) {

                if (symInfo.getMemberCount() > 0) {
                    symMember = findQualifiedMemberOfClassObject(symInfo, rootExpression, subMemberExpression, lPC);
                    if (symMember != null) {
                        // The found node's sizes and format are refreshed before it is returned,
                        // since its address or type may have changed since it was built.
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

    /**
     * Depth-first search over struct-like children. Each node's flattened qualified name (no
     * separators, anonymous levels or leading '*') and its member depth are compared with those of
     * the expression. Returns the first match, the match's single dereferenced child when the
     * match is a pointer with exactly one child, or null.
     */
    private SymbolInfo findQualifiedMemberOfComplexObject(SymbolInfo rootSymbol, String memberExpression, long lPC) {
        SymbolInfo symInfo, symMember;
        Collection<SymbolInfo> members = rootSymbol.getMembers(); // children

        for (Iterator<SymbolInfo> i = members.iterator(); i.hasNext();) {
            symInfo = i.next();

            // A struct pointer inside a struct, with no members built yet, is expanded here so a
            // linked-list style node can be searched one level further. If the expansion throws,
            // the unexpanded member is returned as the result.
            if (symInfo.isStruct() && symInfo.isPointer() && symInfo.isStructAndStructMember()
                    && (symInfo.getMemberCount() == 0)) {
                try {
                    SymbolInfo tsymInfo = resolveNextLinkedPointerMember(symInfo, lPC);
                    if (tsymInfo != null) {
                        symInfo = tsymInfo;
                    }
                } catch (SymbolViewException ex) {
                    return symInfo;
                }
            }

            // Both the flattened name and the member level must agree. Example: "s.a.b" flattens
            // to "sab" at level 2, so a node whose flattened name is also "sab" but sits at level
            // 1 is rejected.
            if (!getFlatNonAnonymousName(symInfo.getQualifiedName()).equals(getFlatNonAnonymousName(memberExpression))
                || (getMemberLevelFromQualifiedName(memberExpression, symInfo) != symInfo.getMemberLevel()))
            {
                // Nodes already expanded by resolveNextLinkedPointerMember are not descended into,
                // so a pointer chain is followed only through explicit expansion.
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
            // A matched pointer with one child holds its fake dereference node, and that child
            // carries the pointed-to value the expression asks for.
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

    /**
     * Builds a comparison key from a qualified name. A leading cast is removed, the name is split
     * on '.', "->" and "::", fields containing the anonymous marker are dropped, one leading '*'
     * is removed from each field, and the rest are joined without separators. Example: "*s->a.b"
     * becomes "sab". Null or empty input gives an empty string.
     */
    public String getFlatNonAnonymousName(String qualifiedName) {
        String flattenedName;
        StringBuilder sb = new StringBuilder();

        if (qualifiedName == null || qualifiedName.isEmpty()) {
            return "";
        }

        sb.ensureCapacity(qualifiedName.length());
        // For cast syntax, everything up to the first ')' is removed and then any remaining ')'
        // characters, so "((T*)p)->x" becomes "p->x".
        if (isTypeCastSyntaxPattern(qualifiedName)) {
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
        String[] fields = qualifiedName.split("\\.|->|::");
        for(String field:fields){
            // Any field containing the marker is skipped, including a named field that happens to
            // contain the marker text.
            if (!field.contains(programFileSymbolAnonymousField)) {
                // A lone "*" field is kept as it is, since there would be nothing left after
                // removing the star.
                if (field.startsWith("*") && field.length() > 1) {
                    sb.append(field.substring(1));
                } else {
                    sb.append(field);
                }
            }
        }
        // If every field was dropped, the cleaned name itself is returned, so the key is never
        // empty for non-empty input.
        flattenedName = (sb.length() != 0) ? sb.toString() : qualifiedName;
        return flattenedName;
    }

    /**
     * Returns the last member name of a qualified expression, the text after its final '.' or
     * "->", or the whole text when it is only a root name. Example: "s.a->b" has root "s" and
     * remainder ".a->b"; the last separator is "->", so the result is "b".
     */
    private String getMemberNameFromQualifiedName(String qualifiedName) {
        int memberPos = 0;
        String rootExpression = rootSymbolNameFromQualifiedName(qualifiedName);
        String subExpressionPart;
        // Text that is entirely its root name has no member part and is returned whole.
        if (rootExpression.compareTo(qualifiedName) != 0) {
            subExpressionPart = qualifiedName.substring(rootExpression.length());
            // Math.max picks whichever separator comes last in the remainder; -1 from both leaves
            // the remainder unchanged.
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

    /**
     * Computes the member depth implied by an expression, for comparison with a node's
     * getMemberLevel. Array nodes just report their own level. Otherwise every '.' and "->" is
     * counted, so "s.a.b" gives 2, and a name with no member access gives 0.
     */
    private int getMemberLevelFromQualifiedName(String qualifiedName, SymbolInfo symInfo) {
        int level = 0;
        String subExpressionPart = getMemberNameFromQualifiedName(qualifiedName);

        int memberPos = Math.max(qualifiedName.lastIndexOf("."), qualifiedName.lastIndexOf("->"));
        // The smaller of the last '[' and the last member access. When the '[' comes first, the
        // member is reached through an array element.
        int arrayDimPos = Math.min(qualifiedName.lastIndexOf("["), memberPos);
        boolean isArrayMember = (arrayDimPos != -1 && arrayDimPos < memberPos);


        if (symInfo.isArray()) {
            level = symInfo.getMemberLevel();
        } else if (memberPos > 0
                && (memberPos + subExpressionPart.length()) < qualifiedName.length()) {
            for (int i = 0; i < qualifiedName.length(); i++) {
                if ((qualifiedName.charAt(i) == '.')
                        || (qualifiedName.charAt(i) == '>' && qualifiedName.charAt(i - 1) == '-')) {
                    ++level;
                }
            }
            // For an element member, the node's own level wins when it is deeper than the counted
            // separators.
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
        // Worked example for "a[2..4]": the normalized name is "a[2]", the lower bound 2 and the
        // upper bound 4. The child a[2] starts a new container; a[3] and a[4] are appended while
        // the running index stays below 4; reaching a[5] with the index at 4 returns a container
        // of three elements.
        SymbolInfo symInfo;
        SymbolInfoDefault subSymbolInfo = recursiveObject;
        String subMemberQualifiedName = normalizeLowerBoundsForElementRanges(memberExpression);

        int upperBound = getUpperBoundForElementRange(memberExpression);
        int lowerBound = getLowerBoundForElementRange(memberExpression);
        // When called recursively with a partly filled container, counting resumes after the
        // elements the container already holds.
        int rangeIdx = (recursiveObject == null) ? lowerBound : lowerBound + recursiveObject.getMemberCount() - 1;

        // Text with no range, a negative lower bound or a non-positive upper bound returns
        // whatever container was passed in, which is null at the top level.
        if (subMemberQualifiedName.equals(memberExpression) || lowerBound < 0 || upperBound <= 0) {
            return subSymbolInfo;
        }

        // Only this many leading characters of a child's qualified name are compared with the
        // normalized first-element name.
        int partialQNLen = subMemberQualifiedName.length();
        Iterator<SymbolInfo> children = rootSymbol.getMembers().iterator();

        while (children.hasNext()) {
            symInfo = children.next();

            // looking for specified range
            if (symInfo.getQualifiedName().contains(subMemberQualifiedName)) {

                // partialQN has a qualified name of same number of chars as subMemberQualifiedname.length
                String partialQN = symInfo.getQualifiedName().substring(0, partialQNLen);

                // Only a child whose name begins with the first-element name starts a container; a
                // name that merely contains it further along is skipped.
                if (partialQN.equals(subMemberQualifiedName)) {
                    ISymbol rootInfo = rootSymbol.getSymbolInfo();
                    if (rootInfo != null) {
                        // The container copies the root symbol's information when it is available,
                        // takes the first element's address, and holds the real element nodes as
                        // its children.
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

                // Children flagged 64, the sub-group nodes the array builders insert for every
                // hundred elements, are never appended here. They fall through to the recursive
                // search below so that their elements can be collected.
                subSymbolInfo.addChild((SymbolInfoDefault) symInfo);
                ++rangeIdx;
                continue;
            } else if (subSymbolInfo != null && rangeIdx == upperBound) {
                // Once the running index reaches the upper bound, the container is complete and
                // returned.
                return subSymbolInfo;
            }

            if (symInfo.getMemberCount() > 0) {
                subSymbolInfo = (SymbolInfoDefault) findQualifiedArrayMemberFromRange(symInfo,
                        memberExpression, subSymbolInfo);
                if (subSymbolInfo != null) {
                    // The recursion ends the walk once enough elements have been gathered to reach
                    // the requested upper bound.
                    if (rangeIdx + subSymbolInfo.getMemberCount() > upperBound) {
                        updateSymbolIntrinsics(subSymbolInfo);
                        return subSymbolInfo;
                    }
                }
            }
        }
        // Returns the container built so far, or null if no child started one.
        return subSymbolInfo;
    }

    /**
     * A resolved symbol can take a struct cast when it is a void pointer, or when it is an int,
     * long or untyped symbol written with cast syntax. A symbol without a root symbol never
     * qualifies.
     */
    boolean isTypeCastSymbolCandidate(SymbolInfoDefault symInfo, String originalExpression) {

        if (symInfo == null || symInfo.rootSymbol == null) {
            return false;
        }

        long type = symInfo.Type();
        int baseType = SymbolType.BaseType(type);

       // Any void pointer qualifies, whatever the text looks like.
       if (SymbolType.IsPtr(type) && baseType == SymbolType.eFundamentalType.ST_VOID.value()) {
            return true;
        } else if (baseType == SymbolType.eFundamentalType.ST_INT.value() ||
                baseType == SymbolType.eFundamentalType.ST_LONG.value() ||
                baseType == SymbolType.eFundamentalType.ST_NULL.value()) {
            // Integral and untyped symbols need the cast visible in the expression text itself.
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
        // Null text cannot be matched and counts as having no cast.
        if (Name == null) {
            return false;
        }
        // The four patterns accept, in order: a cast followed by an indexed name and member
        // access, such as "(T*)a[1].x"; a doubly parenthesized pointer cast with member access,
        // such as "((T*)p)->x"; a cast followed by member access, such as "(T)s.x"; and a bare
        // cast of a name, such as "(int*)p". The bracketed member-access parts are character
        // classes, so any run of '.', '|', '-' or '>' characters is accepted there.
        Pattern derefArrayPattern = Pattern.compile("^(\\s*\\({1}\\w*\\s*\\*{1}\\s*\\){1}\\s*\\w*\\[{1}\\d+\\]{1}[\\.|\\->]+.*)");
        Matcher derefArrayMatcher = derefArrayPattern.matcher(Name);
        Pattern doubleParenPattern = Pattern.compile("^(\\s*\\({1,2}\\w+\\s*\\*{1}\\s*\\){1}\\s*\\w*\\){1}[\\.|\\->]+\\w*)");
        Matcher doubleParenMatcher = doubleParenPattern.matcher(Name);
        Pattern memberCastPattern = Pattern.compile("^(\\s*\\({1,2}\\s*\\w+\\s*\\){1}\\s*\\w*[\\.|\\->]+)");
        Matcher memberCastMatcher = memberCastPattern.matcher(Name);
        Pattern simpleCastPattern = Pattern.compile("^(\\s*\\({1,2}\\s*\\w+\\s*\\*?\\){1}\\s*\\w*)");
        Matcher simpleCastMatcher = simpleCastPattern.matcher(Name);
        // matches() requires the whole string to fit a pattern, so trailing text beyond these
        // shapes makes the result false.
        if (derefArrayMatcher.matches() || doubleParenMatcher.matches()
                || memberCastMatcher.matches() || simpleCastMatcher.matches()) {
            return true;
        }
        return false;
    }

    /**
     * Detects casts to an array of pointers or to a pointer to an array, for example "(int
     * *[4])p", "(*p)[3]" and "((*)p)[2]". Each pattern must match the whole string.
     */
    private boolean isTypecastPointerToArrayExpr(String expr) {
        if (expr == null) {
            return false;
        }
        // A type name, a single '*', a bracketed decimal size, then ')' and an optional name.
        Pattern arrayCastPattern = Pattern.compile("(^\\s*\\({1}\\s*\\w*\\s*\\*{1}\\s*\\[{1}\\d+\\]{1}\\s*\\){1}\\s*\\w*)");
        Matcher arrayCastMatcher = arrayCastPattern.matcher(expr);

        Pattern nestedArrayCastPattern = Pattern.compile("^(\\s*\\({1,2}\\s*\\*{1}\\s*\\){1}\\s*\\[{1}\\s?\\d+\\]{1}\\s*\\){1}\\s*\\w*)");
        Matcher nestedArrayCastMatcher = nestedArrayCastPattern.matcher(expr);

        Pattern starCastPattern = Pattern.compile("(^\\s*\\({1}\\s*\\*{1}\\w*\\){1}\\s*\\[{1}\\s*\\d+\\]{1})");
        Matcher starCastMatcher = starCastPattern.matcher(expr);

        Pattern doubleCastPattern = Pattern.compile("(^\\s*\\(\\s*\\(\\s*\\*{1}\\s*\\){1}\\s*\\w*\\s*\\){1}\\[{1}\\s*\\d+\\]{1})");
        Matcher doubleCastMatcher = doubleCastPattern.matcher(expr);

        // The result is true as soon as any one of the four shapes matches.
        if (arrayCastMatcher.matches() || nestedArrayCastMatcher.matches() |
                starCastMatcher.matches() || doubleCastMatcher.matches()) {
            return true;
        }
        return false;
    }

    /**
     * Distinguishes two cast shapes. Text that fits the pointer-to-array pattern p1 and has
     * brackets returns includePtrToArraySyntax. Text that fits the simpler cast pattern p2, with
     * something after the first ')', returns its negation. Anything else, including text lacking
     * either '(' or ')', returns false.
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
            // Both a '(' and a ')' are required before either pattern is consulted.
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

    /**
     * Removes a non-array cast and keeps the cast operand. Examples: "(T*)p" loses the whole
     * parenthesized cast and gives "p"; "((T*)p)->x" loses "((T*)" and then every ')' and gives
     * "p->x". Null or empty input gives an empty string.
     */
    private String removeNonArrayTypeCastExpressionSyntax(String Name) {
        int LParen = -1;
        int outerRParen = -1;
        int innerRParen = -1;
        StringBuilder sb = null;
        // For null or empty input the builder stays null, so none of the edits below run.
        if (Name != null && !Name.isEmpty()) {
            LParen = Name.indexOf("(");
            outerRParen = Name.lastIndexOf(")");
            innerRParen = Name.indexOf(")");
            sb = new StringBuilder(Name);
        }
        String typeName = "";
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
                // When nothing was removed, the input is returned whole, so cast-free text such as
                // "*p" comes back unchanged.
                typeName = typeName.isEmpty() ? Name : typeName.trim();
            }
        } catch (Exception ex) {
        }
        return typeName;
    }

    /**
     * Removes cast syntax involving brackets and keeps the operand name. The first two branches
     * handle a ')' that closes the cast with a bracket inside it. The general branch strips the
     * cast with a regular expression, then any leftover parentheses, the contents of a remaining
     * bracket pair, the brackets themselves and every '*'. Exceptions from the index arithmetic
     * are swallowed and give an empty string.
     */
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
            // Empty or null input skips all edits and returns an empty string.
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
                    // Example: "(int *[4])p" loses "(int *[4])" and becomes "p". "(T*)a[3]" loses
                    // "(T*)", and the bracket step below then turns "a[3]" into "a".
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
                            typeName = (sb.delete(LBracket + 1, RBracket)).toString();
                            typeName = typeName.replace("[", ""); //eliminate remaining outer brackets
                            typeName = typeName.replace("]", "");
                        }
                    }
                    // Stars left outside the matched cast are deleted too, so the result is a bare
                    // name.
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

    /**
     * Extracts the struct type named by a leading cast, minus '*' and '&', for lookup with
     * getStructInfoByName. Without brackets, the text between the last '(' and the first ')' is
     * used, so "(T*)p->x" gives "T". With brackets, the name is kept only when the cast prefix
     * matches the simple cast pattern and a '.' follows the first ']': "(T*)a[1].x" gives "T",
     * while "(T*)a[1]" gives an empty string.
     */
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
        // A ')' before the last '(' means nested parentheses that this extraction does not handle,
        // and the result stays empty.
        if (innerLParen != -1 && innerRParen != -1 && innerLParen < innerRParen) {
            int startPos = innerLParen + 1;
            // This works out to the index of the first ')', which is the exclusive end of the cast
            // text.
            int endPos = innerRParen - innerLParen + innerLParen;
            if (endPos > startPos) {
                typeName = Name.substring(startPos, endPos);
            }
            int LBracket = Name.indexOf("[");
            int RBracket = Name.indexOf("]");
            if ((LBracket != -1) && (RBracket != -1)) {
                String castExpr = "";
                if (cast.matches()) {
                    // castExpr first holds the text after the cast and is then replaced by the
                    // cast prefix, found by the length difference. For "(T*)a[1].x" the remainder
                    // is six characters long, which leaves "(T*)".
                    castExpr = Name.replaceFirst("^\\s*\\(\\s*\\w+\\s*\\*?\\s*\\)", ""); //remove cast portion
                    if (!castExpr.equals(Name) && (Name.length() > castExpr.length())) {
                        castExpr = Name.substring(0, Name.length() - castExpr.length());
                    }
                }
                // Commas and parentheses are deleted from the prefix, leaving the type name with
                // its '*' for the clean-up below.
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

    /**
     * Returns the root variable name of an expression: the text before the first '.', "->" or '[',
     * after any "scope; " prefix, cut at the last ')'. Text containing none of those separators
     * and no "::" is returned whole, scope prefix included.
     */
    private String rootSymbolNameFromQualifiedName(String Name) {
        int rootdot = -1;
        int rootptr = -1;
        int rootAry = -1;
        int rootCastEnd = -1;
        int rootClass = -1;
        String fileScope = "";
        String tempName = Name;
        // A name containing "::" but no other separator passes this test, yet still comes back
        // whole, because no separator index is found below.
        if ((!Name.contains(".")) && (!Name.contains("->")) && (!Name.contains("[")) && !Name.contains("::")) {
            return Name;
        }
        if (Name.contains("; ")) {
            // The scope prefix is dropped from the result because fileScope stays empty. resolve
            // prepends the prefix again when it asks the translator.
            fileScope = "";
            tempName = Name.substring(Name.indexOf("; ") + "; ".length());
        }
        rootdot = tempName.indexOf(".");
        rootptr = tempName.indexOf("->");
        rootAry = tempName.indexOf("[");
        // Math.min with a missing separator gives -1, so the larger index is used instead.
        // Example: "a[3].b" has '.' at 4 and no "->", so idx becomes 4.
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
        // A '[' before the member separator wins; in "a[3].b" the '[' at 1 lowers idx to 1, giving
        // the root "a".
        if (rootAry != -1) {
            if (idx != -1) {
                idx = Math.min(idx, rootAry);
            } else {
                idx = rootAry;
            }
        }
        String symRootName = (idx >= 0) ? (fileScope + tempName.substring(0, idx)) : tempName;
        // Text from the last ')' onward is cut off, which trims a closing parenthesis left over
        // from cast syntax.
        rootCastEnd = symRootName.lastIndexOf(")");
        if (rootCastEnd > -1) {
            symRootName = symRootName.substring(0, rootCastEnd);
        }
        return (symRootName != null) ? symRootName : Name;
    }

    /**
     * Replaces up to four non-numeric array indices with their current decimal values read from
     * the target. Example: with i holding 3 and j holding 5, "a[i][j]" becomes "a[3][j]" and then
     * "a[3][5]". When nothing is replaced, the original text is returned. Translator failures are
     * recorded against the expression and rethrown as SymbolViewException with a matching
     * category.
     */
    private String convertSymbolicIndexToNumericIndex(String expression, long lPC) throws SymbolViewException {
        int rootAryStart = 0;
        int rootAryEnd = 0;
        int idx = 0;
        int totalLen = expression.length();
        String symbolicIdxName = "";
        String expressionName = "";
        // At most four bracket pairs are examined, one per pass, matching the four array
        // dimensions the builders support.
        for (int i = 0; i < 4; i++) {
            rootAryStart = expression.indexOf("[", rootAryStart);
            if (rootAryStart != -1 && rootAryStart + 1 < totalLen) {
                rootAryEnd = expression.indexOf("]", rootAryStart + 1);
            }
            if (rootAryStart != -1 && rootAryEnd > rootAryStart) {
                symbolicIdxName = expression.substring(rootAryStart + 1, rootAryEnd);
            } else {
                // Leaves the loop when no further complete bracket pair exists after the last
                // replacement.
                if (rootAryStart != -1 && rootAryEnd != -1 && idx < expression.length()) {
                    expressionName = expressionName + expression.substring(idx, expression.length());
                }
                break;
            }
            int nVal = -1;
            try {
                // Integer.decode accepts decimal, 0x hex and leading-zero octal, so "0x10" counts
                // as numeric and stays in the text.
                nVal = Integer.decode(symbolicIdxName);
            } catch (NumberFormatException ex) {
                nVal = -1;
            }
            // A negative literal such as "-1" decodes below zero and is therefore looked up as a
            // symbol name too.
            if (!symbolicIdxName.isEmpty() && (nVal < 0)) {
                try {
                    ISymbol s = m_translator.symbolFromName(symbolicIdxName, lPC);
                    if (s != null) {
                        SymbolInfo indexSym = new SymbolInfoDefault<>(s);
                        // The index symbol's value must be read successfully; otherwise that index
                        // stays as text.
                        if (getIntegralValue(indexSym)) {
                            indexSym.setViewFormat(CommonEnumerations.eNumericFormat.eFmtDec, false);
                            long val = indexSym.getIntegalValue();
                            // The text built so far is kept up to idx, then the original is copied
                            // up to and including the '[', then the value is added, then the rest
                            // of the original from the ']' onward.
                            expressionName = expressionName.substring(0, idx);
                            expressionName = expressionName + expression.substring(idx, rootAryStart + 1);
                            expressionName = expressionName + val;
                            int theRest = expression.length() - rootAryEnd;
                            if ((theRest + rootAryEnd) == expression.length()) {
                                expressionName = expressionName + expression.substring(rootAryEnd, (rootAryEnd + theRest));
                            } else {
                                expressionName = expressionName + expression.substring(rootAryEnd, rootAryEnd + 1);
                            }
                            // Scanning resumes after the replaced bracket, so the next pass finds
                            // the following index.
                            idx = rootAryEnd + 1;
                            rootAryStart = rootAryEnd + 1;
                        }
                    }
                } catch (TranslatorException ex) {
                    switch (ex.getInternalErrValue()) {
                        // Out of scope is reported only when the index name exists somewhere in
                        // the translator's symbol list; an unknown name is reported as not found.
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
                        // A name the translator does not know at all is recorded and thrown as not
                        // found.
                        case E_NOT_FOUND:
                            m_SymbolErrorMap.put(expression, NbBundle.getMessage(SymbolViewDefault.class, "SYMBOL_NOT_FOUND"));
                            m_Logger.logp(Level.FINEST, "SymbolViewDefault", "resolve(String, long, boolean)", ex.getMessage());
                            throw new SymbolViewException(ex.getMessage(), ex.getCause(), SymbolViewException.eSymbolViewException.E_NOT_FOUND);
                        // Every other translator failure is recorded as a generic symbol error
                        // without a specific category.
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
        // Resolves an auto, argument or register symbol of a given frame: its absolute address is
        // computed first, and its name is then resolved with that address forced onto the result.
        // A frame address of 0 or below is rejected with an exception.
        if (frameAddress > 0L) {
            long baseAddr = updateLocalVariableAddress(symbol, frameAddress);
            return resolve(symbol.Name(), lPC, baseAddr, ignoreChildren);
        }
        throw new SymbolViewException(NbBundle.getMessage(getClass(), "SYMBOL_INVALID_FRAME_ADDRESS"));
    }

    /**
     * Frame-relative classes add the frame address (plus the first location-list frame offset when
     * the symbol uses one) to the symbol's stored offset and keep the low 32 bits. Example: frame
     * 0x800, frame offset 0x10 and address 0x4 give 0x814. Register classes return their own
     * address; any other class throws. A null symbol or non-positive frame returns 0.
     */
    private long updateLocalVariableAddress(ISymbol symbol, long frameAddress) throws SymbolViewException {
        boolean bRet = false;
        if (symbol != null && frameAddress  > 0L) {
            switch (SymbolType.eSymbolClasses.get((int) symbol.Class())) {
                case SC_AUTO:  // Fallthrough
                case SC_AUTOARG:  // Fallthrough
                case SC_ARG: {
                    // With a location list, the stored address is an offset relative to the first
                    // entry's frame offset, not to the frame address alone.
                    if( symbol.usesDebugLocationList() ) {
                        long frameOffset = symbol.getDebugLocFrameOffset(0);
                        return (frameAddress + frameOffset + symbol.Address()) & 0xFFFFFFFFL;
                    } else {
                        return (frameAddress + symbol.Address()) & 0xFFFFFFFFL;
                    }
                }
                case SC_REG: // not a local variable, but supply address for completeness // Fallthrough
                case SC_REGPARM: {
                    return symbol.Address();
                }
                default : throw new SymbolViewException(NbBundle.getMessage(getClass(),"SYMBOL_NOT_LOCAL_VARIABLE"));
            }
        }
        return 0;
    }

    @Override
    public synchronized SymbolInfo resolve(String expression, long lPC, boolean ignoreChildren) throws SymbolViewException {
        // Resets the array depth limit to unlimited before every resolve, so an earlier
        // depth-limited call does not carry over.
        try {
            maxObjectResolveDepth = Integer.MAX_VALUE; // no limit, resolve to size
            return resolve(expression, lPC, 0L, ignoreChildren);
        } catch (SymbolViewException ex) {
            throw ex;
        }
    }

    @Override
    public synchronized SymbolInfo resolve(String expression, long lPC, int maxArrayDepth) throws SymbolViewException {
        try {
            // A negative depth leaves the previous call's limit in place. A depth of 0 makes the
            // builders create no last-dimension elements.
            if (maxArrayDepth >= 0) {
                maxObjectResolveDepth = Math.min(Integer.MAX_VALUE, maxArrayDepth);
            }
            return resolve(expression, lPC, 0L, false);
        } catch (SymbolViewException ex) {
            throw ex;
        }
    }

    /**
     * Core string resolve. It splits off a "scope; " prefix, detects and strips cast syntax, looks
     * up the root name, applies cast struct info, dereference and a forced frame address, builds
     * children unless told not to, and turns translator and member-building errors into recorded
     * messages and exceptions. Member, index and range parts of the expression are then handed to
     * doPostResolveExpressionEvaluationSteps.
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
        // Null or empty text yields null without touching the error map.
        if (expression == null || expression.length() == 0) return null;
        if (m_translator == null) throw new SymbolViewException("Translator object has not been initialized!");

        try {
            int ptrPos;
            // Trimmed once, so every later index is computed on text without surrounding
            // whitespace.
            expression = expression.trim();
            formattedExpression = expression;
            origExpression = expression;
            fileScope = "";
            // The scope prefix keeps its trailing "; " so it can be prepended to the root name
            // unchanged. formattedExpression holds the text after it.
            if (expression.indexOf("; ") != -1) {
                fileScope = expression.substring(0, expression.indexOf("; ") + "; ".length());
                formattedExpression = expression.substring(expression.indexOf("; ") + "; ".length());
            }
            // Both cast checks look at the scope-free text, because the prefix would stop the
            // anchored patterns from matching.
            hasTypeCastSignature = isTypeCastSyntaxPattern(formattedExpression);
            hasTypeCastIntegralArraySignature = isTypecastPointerToArrayExpr(formattedExpression);
            // Any '*' in the text, including one inside a cast, marks the value to be read as the
            // pointee.
            ptrPos = expression.lastIndexOf('*');
            ISymbol.StructInfo typeCastStructinfo = null;
            // The cast's struct info is fetched by name. A name the translator does not know
            // clears the flag here, and a missing struct info clears it again once the symbol is
            // found.
            if (hasTypeCastSignature) {
                wellKnownTypeName = getTypeNameFromTypeCastExpression(formattedExpression);
                if (!wellKnownTypeName.isEmpty()) {
                    typeCastStructinfo = m_translator.getStructInfoByName(wellKnownTypeName);
                    if (typeCastStructinfo == null) hasTypeCastSignature = false;
                }
            }
            // Cast syntax is stripped before the root lookup: the array variant when the text
            // casts to an array of pointers, otherwise the non-array variant. The non-array
            // variant returns cast-free text such as "*p" unchanged.
            if (ptrPos != -1) {
                if (hasTypeCastIntegralArraySignature)
                    expression = removeArrayTypeCastExpressionSyntax(expression);
                else
                    expression = removeNonArrayTypeCastExpressionSyntax(expression);
            } else if (hasTypeCastSignature)
                expression = removeNonArrayTypeCastExpressionSyntax(expression);
            expression = expression.trim();

            // For "s.a[2]" the root is "s"; the members and index are handled after lookup.
            rootExpression = rootSymbolNameFromQualifiedName(expression);
            // The translator is asked for the scope prefix plus the root name at the given program
            // counter, and it reports missing or out-of-scope names by exception.
            symbol = m_translator.symbolFromName(fileScope + rootExpression, lPC);
            if (symbol != null) {
                // A successful lookup clears any error recorded earlier for the same expression
                // text.
                m_SymbolErrorMap.remove(origExpression);
                if (symbol instanceof ISymbol) {
                    symInfo = new SymbolInfoDefault(symbol);
                    // Cast struct info is attached only when the found symbol can take it;
                    // otherwise later steps treat the expression as uncast.
                    if (typeCastStructinfo != null && isTypeCastSymbolCandidate(symInfo, formattedExpression))
                        symInfo.typecastStructInfo = typeCastStructinfo;
                    else hasTypeCastSignature = false;
                    if (ptrPos != -1) symInfo.valueAsContentsOfPtr = true;
                    // Locals resolved through resolveLocalSymbol get their frame-derived address
                    // here, before any children are built from it.
                    if (autoVarFrameLocation > 0) symInfo.updateAddress(autoVarFrameLocation);
                }
                // Build member list or auto expand pointer symbols here:
                if (!ignoreChildren) {
                    // Children are built according to the root's kind. Struct, integral and enum
                    // arrays and plain structs and enums are built from the address
                    // checkPointerDereference returns, and plain pointers get one fake dereference
                    // child.
                    if (symInfo.isArray()) {
                        long addr;
                        // Arrays of structs are checked first, because a struct array also answers
                        // the integral and enum tests in some cases.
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
                            // Arrays of any other element type are left without children and only
                            // logged.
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
                        // An expression that already dereferences gets no extra child, since its
                        // own value is the pointee.
                        addPointerMember(symInfo);
                    } else if ((symInfo != null) && (symInfo.getDerivedIntrinsicSize() == 0)) {
                        // Remaining scalars only need their sizes derived.
                        updateSymbolIntrinsics(symInfo);
                    }
                }
            }
        } catch (TranslatorException ex) {
            // Translator failures become error-map entries and SymbolViewException categories: out
            // of scope when the name exists elsewhere, not found otherwise, and a generic error
            // for the rest.
            switch (ex.getInternalErrValue()) {
                case E_OUTOFSCOPE:
                    m_Logger.logp(Level.FINEST, "SymbolViewDefault", "resolve(String, long, boolean)", ex.getMessage());
                    // The symbol list is searched with the same scope-prefixed name used for the
                    // lookup.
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
        // InternalEx is set by buildStructMembersList when the translator failed while listing
        // members. Union and struct failures are reported as unsupported types, everything else as
        // a generic error.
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
            // With ignoreChildren the root is returned without narrowing to members or ranges.
            if (ignoreChildren) return symInfo;

            // An expression that is only the root name needs no member or range lookup.
            if((formattedExpression.equals(rootExpression))) return symInfo;

            // The scope-free text is passed on with any casts still in it, so cast detection can
            // run again there.
            return doPostResolveExpressionEvaluationSteps(formattedExpression, symInfo,
                    lPC, origExpression, expression, hasTypeCastSignature);
        } catch (SymbolViewException ex) {
            // Errors from the post-resolve steps are wrapped in a new SymbolViewException before
            // they leave.
            throw new SymbolViewException(ex);
        } finally {
            // Logs when no symbol was built, whatever the outcome of the steps above.
            if (symInfo == null)
                m_Logger.logp(Level.FINEST, "SymbolViewDefault", "resolve(String)", "Error in post expression evaluation while processing resolved symbol...");
        }
    }

    /**
     * Narrows a resolved root to what the expression asks for. origExpression is the scope-free
     * text with casts kept, origUnFilteredExpression is the caller's text used as the error-map
     * key, and expression is the cast-free text. Non-range text is matched as a member, then tried
     * as a pointer indexed or cast to an array, then retried with symbolic indices converted;
     * range text goes to findQualifiedArrayMemberFromRange.
     */
    private SymbolInfo doPostResolveExpressionEvaluationSteps(String origExpression, SymbolInfoDefault symInfo, long lPC, String origUnFilteredExpression, String expression, boolean hasTypeCastSignature) throws SymbolViewException, MissingResourceException {

        String Error;
        // No range delimiter means a member or single-element expression.
        if (getRangeExpression(origExpression) == null) {
            SymbolInfo symbolResult = null;
            // First attempt: a direct match among the children built during resolve.
            symbolResult = findQualifiedMember((SymbolInfo) symInfo, origExpression, lPC);
            // When no built member matches and the root is a dereferenced pointer, the expression
            // may index through the pointer instead.
            if (symbolResult == null && symInfo.isPointer() && symInfo.valueAsContentsOfPtr) {
                int numElements = getUpperBoundForElementRange(origExpression);
                int typeCast = translateSimpleTypecastPointer(origExpression);
                // Example: "(char *[4])p" gives four elements and a char cast, so four consecutive
                // pointee nodes are built and shown as ASCII. "*p[3]" moves the pointer's target
                // three elements forward instead.
                if (numElements != -1 && symInfo.valueAsContentsOfPtr && symInfo.getMemberCount() == 0) {
                    if (isTypecastPointerToArrayExpr(origExpression))
                        symbolResult = addArrayPointerMembers((SymbolInfo) symInfo, numElements, typeCast);
                    else if (isDereferencedPointerToArrayExpr(origExpression))
                        symbolResult = addOffsetArrayPointerMember((SymbolInfo) symInfo, numElements);
                    // Char and unsigned char results are switched to ASCII display, since they
                    // usually hold text.
                    if (symbolResult != null) {
                        int baseType = SymbolType.BaseType(symbolResult.Type());
                        if ((baseType == SymbolType.eFundamentalType.ST_CHAR.value()) || (baseType == SymbolType.eFundamentalType.ST_UCHAR.value()))
                            symbolResult.setViewFormat(CommonEnumerations.eNumericFormat.eFmtAscii, false);
                    }
                } else if ((symInfo.baseType == SymbolType.eFundamentalType.ST_VOID.value()) && (typeCast != 0) && symInfo.valueAsContentsOfPtr && symInfo.getMemberCount() == 0) {
                    // A void pointer with a known cast type but no index gets a single element of
                    // that type.
                    symbolResult = addArrayPointerMembers((SymbolInfo) symInfo, 1, typeCast);
                } else if (typeCast != 0 && typeCast != symInfo.baseType) {
                    // A cast to a basic type other than the pointer's own, with no index, resolves
                    // to null.
                    return null;
                }
            }
            // Symbolic indices such as "a[i]" are replaced by values and the member search is
            // repeated.
            if (symbolResult == null) {
                String numericElementRef = null;
                try {
                    numericElementRef = convertSymbolicIndexToNumericIndex(origExpression, lPC);
                } catch (SymbolViewException ex) {
                    // Only out-of-scope errors from the conversion propagate; other failures leave
                    // numericElementRef null and the search continues.
                    if (ex.getInternalErrValue() == SymbolViewException.eSymbolViewException.E_OUTOFSCOPE) throw ex;
                }
                // A node found through substituted indices is marked dynamic, because its identity
                // depends on the index variable's current value.
                SymbolInfoDefault subSymbolInfo = (SymbolInfoDefault) findQualifiedMember((SymbolInfo) symInfo, numericElementRef, lPC);
                if (subSymbolInfo != null) {
                    updateSymbolIntrinsics(subSymbolInfo);
                    subSymbolInfo.isDynamicExpression = true;
                    return subSymbolInfo;
                } else if ((numericElementRef != null) && (!numericElementRef.equals(origExpression))) {
                    // Substitution changed the text and still no member was found, so this is
                    // recorded as an expression error rather than a missing symbol.
                    m_SymbolErrorMap.put(origUnFilteredExpression, NbBundle.getMessage(SymbolViewDefault.class, "SYMBOL_EXPRESSION_ERROR"));
                    int line = Thread.currentThread().getStackTrace()[1].getLineNumber();
                    String msg = expression + " - " + NbBundle.getMessage(SymbolViewDefault.class, "SYMBOL_EXPRESSION_ERROR");
                    m_Logger.logp(Level.FINEST, "SymbolViewDefault", "resolve(String, long, boolean) at line: " + line, msg);
                    throw new SymbolViewException(msg, SymbolViewException.eSymbolViewException.E_EXPRESSION_ERROR);
                }
            }
            // A cast whose member cannot be found shows the root symbol itself.
            if (hasTypeCastSignature && symbolResult == null) {
                return (SymbolInfo) symInfo;
            } else if (symbolResult != null) {
                // Cast syntax is re-detected on the scope-free text, because the earlier flag may
                // have been cleared during resolve.
                hasTypeCastSignature = isTypeCastSyntaxPattern(origExpression);
                // A void-based result named through a struct cast is rebuilt with that struct's
                // members at the pointed-to address.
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
                                // If no struct could be built, the root stands in for the cast
                                // result.
                                return castStruct != null ? castStruct : (SymbolInfo) symInfo;
                            }
                        } catch (TranslatorException ex) { } // ignore
                    }
                }
                // Members reached through a pointer are flagged as dynamic expressions, since
                // their address depends on the pointer's current value.
                if (symInfo.isPointer() || symInfo.isPointerPointer())
                    ((SymbolInfoDefault) symbolResult).isDynamicExpression = true;
                return symbolResult;
            } else {
                // Nothing matched by any route, so the caller's text is recorded as not found.
                Error = NbBundle.getMessage(SymbolViewDefault.class, "SYMBOL_NOT_FOUND");
                m_SymbolErrorMap.put(origUnFilteredExpression, Error);
                m_Logger.logp(Level.FINEST, "SymbolViewDefault", "resolve(String, long, boolean)", Error);
                throw new SymbolViewException(Error, SymbolViewException.eSymbolViewException.E_NOT_FOUND);
            }
        } else { // range expression processing...
            // Range text uses the cast-free expression. When no range container can be built, the
            // root is returned after logging.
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

    private boolean isPSVCandidate(SymbolInfo symInfo, long targetAddr)
    {
        // A true result does not guarantee that PSV is enabled: the CORCON PSV bit
        // is only checked when VERIFY_PSV_STATUS is set.
        if (isEDSCandidate(symInfo, targetAddr))
            return false;

        // Target addresses at or above 0x8000 count as PSV-range on devices that are PSV-capable
        // or verify PSV; EDS candidates are excluded first.
        if (((PSV_CAPABLE) || (VERIFY_PSV_STATUS)) && (targetAddr) >= 0x8000) {
            // Without verification, the address test alone decides.
            if (!VERIFY_PSV_STATUS)
                return true;
            // With verification, the CORCON bit read from the target must also be set.
            if (isRegisterBitEnabled(CORCON_ADDRESS, CORCON_PSV_BIT))
                return true;
        }
        return false;
    }

    private boolean isEDSCandidate(SymbolInfo symInf, long targetAddr) {
        // Even when this check indicates true, it doesn't guarantee that EDS is enabled.
        if (((symInf.hasBooleanFlags(0x100L)) ||
                (symInf.getPointerAddressClass() == PointerAddressClassSupport.ePointerAddressClasses.e_pEDS.value()))
                    && ((PSV_CAPABLE) || (VERIFY_PSV_STATUS)) && (targetAddr) >= 0x8000) {
            // Same address test as isPSVCandidate, but only for symbols with flag 0x100 or the EDS
            // pointer class.
            if (!VERIFY_PSV_STATUS)
                return true;
            if (isRegisterBitEnabled(CORCON_ADDRESS, CORCON_PSV_BIT))
                return true;
        }
        return false;
    }

    private boolean checkPSVTargetWarningStatus(SymbolInfo symInfo, long targetAddr) {
        // Marks a data-memory symbol with flag 8 and returns true when its target falls in the PSV
        // range but its pointer class is not a PSV class. Callers then translate the target
        // through the register read by readAddressClassRequiredRegisterValue.
        if (isPSVCandidate(symInfo, targetAddr) && (!PointerAddressClassSupport.isPSVPointerClass(symInfo.PointerAddressClass())) &&
                ((symInfo.Memory() == ISymbol.eSymbolMemory.FILE_REGISTER || symInfo.Memory() == ISymbol.eSymbolMemory.IFILE_REGISTER))) {

            symInfo.setBooleanFlag(8L);
            symInfo.setBooleanFlag(8L);
            return true;
        }
        return false;
    }

    boolean isNonPointerTypeCastStructCandidate(SymbolInfo symInfo) {
        // A struct that is neither pointer nor array but carries cast struct info is treated like
        // a pointer by checkPointerDereference.
        if (symInfo != null && symInfo.isStruct() && ((SymbolInfoDefault) symInfo).typecastStructInfo != null
                && !symInfo.isPointer() && !symInfo.isArray())
            return true;
        return false;
    }

    /**
     * Reads one word at the symbol's address, from stack memory or else from file registers, and
     * returns it as the target address. Example: a pointer at 0x100 holding 0x220 returns 0x220.
     * The symbol's own address is returned when it is not a pointer or cast struct, when neither
     * memory holds that address, or when the word read is 0.
     */
    private long checkPointerDereference(SymbolInfo symInfo, boolean updateAddress) {
        assert (symInfo != null);
        assert (m_Session != null);
        VirtualMemory vmem = null;
        boolean isValidTypeCastStruct = isNonPointerTypeCastStructCandidate(symInfo);
        long symAddr = symInfo.Address();
        long addr = 0;
        if (symInfo.isPointer() || isValidTypeCastStruct) {
            // Stack memory is checked first; on PIC32 that is the NMMR model, elsewhere the file
            // registers.
            if (m_Stack.GetVirtualMemory().IsValidAddress(symAddr))
                vmem = m_Stack.GetVirtualMemory();
            else if (m_FileRegs.GetVirtualMemory().IsValidAddress(symAddr)) vmem = m_FileRegs.GetVirtualMemory();
            if (vmem != null && vmem != null) {
                // The word is refreshed from the target before it is read, so the value is current
                // rather than cached.
                vmem.RefreshFromTarget(symAddr, m_Stack.WordSize());
                addr = vmem.ReadWord(symAddr);
                // With updateAddress set, the symbol moves to a non-zero target.
                if (updateAddress && addr != 0) symInfo.SetAddress(addr);
                // The read value is also checked for the PSV range, which may set flag 8 on the
                // symbol.
                checkPSVTargetWarningStatus(symInfo, addr);
                if (symInfo instanceof SymbolInfoDefault) {
                    // Class-typed bases keep their own size.
                    if (symInfo.getBaseType() != SymbolType.eFundamentalType.ST_CLASS.value())
                    {
                        // On PIC32, a pointer in the NMMR model is forced to one word. When its
                        // word index is at most 32 it is also flagged for CPU-register display.
                        // Example: word increment 4 and address 0x40 give index 16, which is
                        // flagged.
                        if (((m_Session.GetDevice().getFamily() == FamilyDefinitions.Family.PIC32) &&
                                (vmem.GetMemoryModel().Type() == NMMR.class))) {
                            ((SymbolInfoDefault) symInfo).forceSize(m_Stack.WordIncrement());
                            if (symAddr / m_Stack.WordIncrement() <= 32)
                                ((SymbolInfoDefault) symInfo).setViewCPURegOffsetFlag(true);
                        }
                    }
                } else assert (false);
            }
        }
        // A 0 read value means "no dereference" here, so callers always get a usable address.
        return addr == 0 ? symAddr : addr;
    }

    /**
     * Expands a linked struct pointer member in place. Its value is read, adjusted by its pointer
     * address class or by PSV translation, checked against file-register or program memory, and
     * the pointed-to struct's members are built under it once. Returns the member when expanded or
     * already expanded; returns null when it is not resolvable, the target is 0, points at itself,
     * or lies outside those memories.
     */
    public synchronized SymbolInfo resolveNextLinkedPointerMember(SymbolInfo member, long lPC) throws SymbolViewException {
        boolean isValidAddress = false;

        if (member != null && member.isResolvableLinkedListPointer()) {
            long ptrAddr = member.getIntegalValue(), originalAddr = ptrAddr;
            // A pointer address class changes both the member's memory type and the address
            // arithmetic, using the register value read for that class.
            if (member.getPointerAddressClass() != 0) {
                ((SymbolInfoDefault) member).updateMemory(PointerAddressClassSupport.getTargetMemoryType(member, ptrAddr));

                ptrAddr = PointerAddressClassSupport.calcPointerAddressClassTargetAddress(
                        member, readAddressClassRequiredRegisterValue(), ptrAddr);

            } else if (checkPSVTargetWarningStatus(member, originalAddr)) {
                ptrAddr = PointerAddressClassSupport.calcPointerAddressClassTargetAddress(
                        PointerAddressClassSupport.ePointerAddressClasses.e_pPSV.value(),
                        readAddressClassRequiredRegisterValue(), 0L, member.Memory(), originalAddr);
                // A PSV translation that lowers the address sets flag 2, which getStructMemberList
                // turns into program-memory members.
                if (ptrAddr < originalAddr)
                    member.setBooleanFlag(2L);
            }

            // Only file registers and program memory can validate the target; other memory types
            // leave it invalid.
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

            // Self-referencing pointers are not followed, so a node pointing to itself does not
            // expand into itself.
            if ((ptrAddr > 0) && (ptrAddr != member.Address()) && isValidAddress) {
                // An already expanded node is returned as it is, without building its members a
                // second time.
                if (((SymbolInfoDefault) member).isResolvedLinkedListPointer())
                    return member;
                // The resolved flag is set only when member building produced a node; otherwise
                // the member is returned unexpanded.
                if (buildStructMembersList((SymbolInfoDefault) member, lPC, ptrAddr) != null)
                    ((SymbolInfoDefault) member).isResolvedStructPointer = true;
                return member;
            }
        }
        return null;
    }

  /**
   * Checks to see if the symbol exists within the translator
   * 
   * @param name The symbol name being queried
   * @return true if symbol exists, false otherwise
   */
  private boolean symbolExists(String name)
  {
    // Linear scan over every translator symbol comparing exact names. Translator errors and a
    // missing translator both give false.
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
      // The address lookup only supplies a name. That name is then resolved at program counter 0,
      // and a null symbol returns null.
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
      // Unlike the string resolve, these failures are not recorded in the error map.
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
    // Only a lowercase "0x" prefix is accepted; for example, "0x20" decodes to 32. The new symbol
    // is one memory word of whichever memory contains the address, with file registers checked
    // before program memory. Invalid text, or an address in neither memory, is recorded under the
    // given text and returns null.
    SymbolInfo symInfo = null;
    ISymbol symbol = null;
    
    if (m_translator == null)
    {
      throw new SymbolViewException("Translator object has not been initialized!");
    }

    if (hexAddr.startsWith("0x"))
    {
      ISymbol.eSymbolMemory memory = ISymbol.eSymbolMemory.FILE_REGISTER;
      int wordSize = 0;
      
      try
      {
        Long laddr = Long.decode(hexAddr);

        // Both memory models must exist; this path does not check them for null.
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
          // An address in neither memory leaves wordSize at 0, so no symbol is created.
          m_SymbolErrorMap.put(hexAddr, NbBundle.getMessage(SymbolViewDefault.class, "SYMBOL_INVALID_ADDRESS"));
        }

        if (wordSize != 0)
        {
          // The hex text itself becomes the symbol's name, so the error map and the display use
          // the same key.
          symbol = new SymbolDefault(memory, laddr.longValue(), wordSize, hexAddr);
          if (symbol != null)
          { // wrap the address symbol and read its value
            symInfo = new SymbolInfoDefault<>(symbol);
            // The value is read right away, so the returned node already carries it.
            this.getIntegralValue(symInfo);
          }
        }
      }
      catch (NumberFormatException ex)
      {
        // Long.decode rejects malformed digits, and the text is recorded as an invalid address.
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
    // Integral types are read through readValueInformation, and enum member constants are always
    // read. Non-integral final-level nodes and pointers report success without reading; anything
    // else returns false.
    if (isIntegralType((SymbolDefault)variable, true))
    {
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
      // Leaves built as final levels need no further reading when they are not integral.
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
    // Reads values into a node tree, dispatching on array, struct, enum, function, integral and
    // pointer kinds. Nulls and nodes of other classes return false after logging.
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
      // Arrays are split by whether the node is an explicit root with built elements or a lower
      // node of an array.
      if (variable.isArray() ) // is it an ArrayType
      {
        int memberCount = variable.getMemberCount();
        // Root arrays with elements dispatch on element kind: struct elements, integral elements
        // read as one block, and enum arrays, which are only logged.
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
          // Non-root array nodes with members are sub-arrays of structs, enums, or an unsized char
          // array at level 0; other kinds return true without being read.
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
            // A pointer parent whose dereference child has not been created gets it now; the
            // child's value comes with it.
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
                // A failed read of a base-type array value is the one case in this branch that
                // reports false.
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
        // Non-arrays: structs and enums read their members, enum constants their value, functions
        // their address word, and integral types their value.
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
          // A pointer-like parent either gets its child now or, when the child exists, rereads its
          // own value and moves the child to it, recording the child's old value through
          // setPrevValue.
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
          // Pointers to integral types: a dereferenced expression reads the pointee, a fake
          // pointer array reads its elements, and otherwise the dereference child is rebuilt so it
          // follows the pointer's current value.
          if ( variable.isPointer() ) // is it a pointer?
          {
            if (((SymbolInfoDefault)variable).valueAsContentsOfPtr)
            {
              return getIntegralValue(variable);
            }
            else  if (((SymbolInfoDefault)variable).isFakePointerArray) {
              // Fake pointer arrays keep their elements, because those were laid out from a count
              // the user supplied.
              return getPointerMemberValues(variable);
            }
            else
            { // is it already a composite symbol?
              SymbolInfo child = ((SymbolInfoDefault)variable).getFieldMember(0);

              if (child != null)
              {
                // rebuild the pointer member
                variable.clear();
                // The child is rebuilt only if one existed; a pointer without a child is read as
                // it is.
                addPointerMember(variable);
              }

              return getPointerMemberValues(variable);
            }
          }
          else if (((SymbolInfoDefault)variable).isFakePointerParent)
          { // value depends on expanding parent first, so don't resolve it here.
            // A pointer-like parent of a non-pointer type moves its child to its current value
            // without rereading its own.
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
            // A plain integral value is read from the node's own address.
            return getIntegralValue(variable);
          }
        }
        else
        {
          // Types outside every case above are logged and reported as unresolved.
          m_Logger.logp(Level.FINEST,"SymbolViewDefault", "resolveValueInformation(SymbolInfo)","Unhandled type - value(s) not resolved!");
          return false;
        }
      }
    }
    catch (SymbolViewException ex)
    {
      // Member-level SymbolViewExceptions are logged and turned into a false result.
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
    // Converts a numeric enum value to its label through the translator. When the translator is
    // missing, the input text is returned unchanged.
    String Enum = value;
    String name = "";
    if (variable.isArray())
    {
      // Array elements look up the enum type through their root variable's name rather than their
      // element name.
      name = rootSymbolNameFromQualifiedName( variable.getQualifiedName() );
    }
    else
    {
      name = variable.getQualifiedName();
    }
    long val = 0;

    try
    {
      // value may be decimal, 0x hex or leading-zero octal; anything else falls back to the node's
      // current integral value.
      val = Long.decode(value);
    }
    catch (NumberFormatException ex)
    {
      val = variable.getIntegalValue();
    }

    try
    {
      if (m_translator != null)
        Enum = m_translator.getEnumeratorFromValue(name, lPC, val);
    }
    catch (TranslatorException ex)
    {
      // An out-of-scope failure is retried at program counter 0; any other translator failure, or
      // one in the retry, is rethrown.
      if (ex.getInternalErrValue() == TranslatorException.eTranslatorException.E_OUTOFSCOPE)
      {  // If the symbol is out of scope, try the translator again
        // with a PC of 0, evaluating the symbol as if it were at global scope.

        try
        {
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
    // Finds a label's numeric value among the node's visible members or, when none are built,
    // among the hidden children added by addSymbolMembersAsHiddenChildren. Only entries with flag
    // 1 are considered. A missing label or a non-enum node throws E_FAILED.
    long lval = -1;

    if (variable.isEnum())
    {

      if (variable.getMemberCount() != 0)
      {

        // use structure member retrieval of enum property 
        for (SymbolInfo s : variable.getMembers())
        {
          // Names are compared exactly and case-sensitively.
          if (s.Name().equals(enumLabel) && s.hasBooleanFlags(1L))
          {
            return s.getEnumMemberValue();
          }
        }
      }
      else
      {  // use hidden member retrieval of enum property
        if (variable instanceof SymbolInfoDefault)
        {
          Collection<SymbolInfo> emembers = ((SymbolInfoDefault)variable).getHiddenMembers();
          if (!emembers.isEmpty())
          {
            Iterator<SymbolInfo> it = emembers.iterator();
            while (it.hasNext())
            {
              SymbolInfo s = it.next();
              if (s.Name().equals(enumLabel) && s.hasBooleanFlags(1L))
              {
                return s.getEnumMemberValue();
              }
            }
          }
        }
      }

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
    // Exact, case-sensitive matches only: "unsigned  int" with two spaces, "signed char" and
    // typedef names all return 0.
    if (type.compareTo("char") == 0)
    {
      return SymbolType.eFundamentalType.ST_CHAR.value();
    }
    else if (type.compareTo("unsigned char") == 0)
    {
      return SymbolType.eFundamentalType.ST_UCHAR.value();
    }
    else if (type.compareTo("int") == 0)
    {
      return SymbolType.eFundamentalType.ST_INT.value();
    }
    else if (type.compareTo("unsigned int") == 0)
    {
      return SymbolType.eFundamentalType.ST_UINT.value();
    }
    else if (type.compareTo("short") == 0)
    {
      return SymbolType.eFundamentalType.ST_SHORT.value();
    }
    else if (type.compareTo("unsigned short") == 0)
    {
      return SymbolType.eFundamentalType.ST_USHORT.value();
    }
    else if (type.compareTo("long") == 0)
    {
      return SymbolType.eFundamentalType.ST_LONG.value();
    }
    else if (type.compareTo("short long") == 0)
    {
      return SymbolType.eFundamentalType.ST_SLONG.value();
    }
    else if (type.compareTo("unsigned short long") == 0)
    {
      return SymbolType.eFundamentalType.ST_USLONG.value();
    }
    else if (type.compareTo("unsigned long long") == 0)
    {
      return SymbolType.eFundamentalType.ST_ULONGLONG.value();
    }
    else if (type.compareTo("bool") == 0)
    {
      return SymbolType.eFundamentalType.ST_BOOLEAN.value();
    }

    // 0 is the value callers read as "no usable cast type".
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
    // Builds dim0Size child nodes named "*p[0]", "*p[1]" and so on, at consecutive target
    // addresses starting at the pointer's current value and stepping by the derived element size.
    // Example: value 0x1000, size 2 and three elements give children at 0x1000, 0x1002 and 0x1004.
    // A void pointer takes the user's cast type first, and pointer-to-pointer elements get their
    // own dereference child.
    try
    {
      if ((variable.isPointer()) && (isIntegralType((SymbolDefault)variable, true)))
      {
        // Overriding the type changes the element size and format used for every child below.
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
        // Clearing valueAsContentsOfPtr made the read above fetch the pointer's own bytes, so this
        // is the first element's address.
        long addr = variable.getIntegalValue();
        int intrinsicSize = variable.getDerivedIntrinsicSize();

        // A zero element size or count leaves the node without children, but it stays marked as a
        // fake pointer array.
        if ((intrinsicSize != 0) && (dim0Size > 0))
        {

          //set the m_AbstractTypeInfo to describe the Symbol as an array of pointers.
          ((SymbolInfoDefault)variable).m_AbstractTypeInfo = "[" + dim0Size + "]";

          // The type text "[n]" set just before this loop makes the node display as an array of n
          // elements.
          for (int idx = 0; idx < dim0Size; idx++)
          {
            SymbolInfoDefault ptrMember = new SymbolInfoDefault<>((SymbolInfoDefault)variable, addr, '*' + variable.getQualifiedName() + '[' + idx + ']');

            if (ptrMember != null)
            {
              // The display name drops the qualified prefix used for the node's lookup name.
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
              // Each element starts where the previous one ended.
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
    // Moves the node's address to the pointer's value plus IdxOffset elements and reads the
    // pointee there. Example: value 0x2000, index 5 and element size 4 give 0x2014. A negative
    // index or a zero element size leaves the address alone.
    try
    {
      if ((variable.isPointer()) && (isIntegralType((SymbolDefault)variable, true)))
      {
        // get this node's value (address)
        ((SymbolInfoDefault)variable).valueAsContentsOfPtr = false; // access the address of the pointer, not the object it references.
        // The pointer's own value is read first, before the address is moved.
        getIntegralValue(variable, false);
        long addr = variable.getIntegalValue();
        int intrinsicSize = variable.getDerivedIntrinsicSize();

        if ((intrinsicSize != 0) && (IdxOffset >= 0))
        {
          ((SymbolInfoDefault)variable).isDynamicExpression = true;
          ((SymbolInfoDefault)variable).isFakePointerArray = true;
          // Char pointees display as ASCII, like indexed strings.
          if (variable.isChar())
          {
            variable.setViewFormat(CommonEnumerations.eNumericFormat.eFmtAscii, false);
          }
          ((SymbolInfoDefault)variable).SetAddress(addr + (IdxOffset * intrinsicSize));
          ((SymbolInfoDefault)variable).evaluateAsIntegral = true;
          ((SymbolInfoDefault)variable).valueAsContentsOfPtr = true; // values are deref'd via the integral code

          // A pointer-to-pointer target gets its own dereference child; otherwise this node is the
          // last level.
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

  private long calcpFunc1TargetAddress(long pointerClass, long pointerClassBaseOffset, long parentPtrValue)
  {
    // Reads two program-memory words at or near the pointer value plus the class base offset, and
    // combines masked parts of them into a target address. The masks, and whether the address of
    // the compiler symbol looked up below is added, depend on whether the class is in the PIC14
    // group, the PIC14E group or neither. PIC18 classes return 0, as does any read that hits a
    // missing memory model.
    long lAddr = 0;
    long latBits = -1;  // stays -1 when the __latbits symbol does not exist

    Symbol symbol = getRawSymbol(PointerAddressClassSupport.eCompilerSymbols.e___latbis.value());
    if (symbol != null)
    {
      latBits = symbol.Address();
    }

    // The group tests run in order, so a class in more than one group uses the first branch that
    // matches.
    if (PointerAddressClassSupport.isPIC14(pointerClass))
    {
      try
      {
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
        lAddr = ((m_Program.GetVirtualMemory().ReadWord((parentPtrValue + pointerClassBaseOffset) + latBits - 1) & 0x100) << 1) + (m_Program.GetVirtualMemory().ReadWord((parentPtrValue + pointerClassBaseOffset) + latBits) & 0x1FF);
      }
      catch (NullPointerException ex)
      {
      }
    }

    // 0 signals that no target address could be formed.
    return lAddr;
  }

  private long readAddressClassRequiredRegisterValue()
  {
    // Reads the register a pointer class needs: TBLPTRU on PIC18, and PSVPAG (or DSRPAG, kept in
    // the same field) on the 16-bit families. Returns 0 for other families, an unknown register
    // address or a device without file registers.
    VirtualMemory vmem = null;
    int wordSize = 0;
    int wordInc = 0;
    long regAddress = 0;
    
    // Families without a case leave regAddress at 0, and the method returns 0.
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
        // The file-register word is read from the target and assembled little-endian.
        return SVRConvUtils.BytesToNumber(mem, mem.length, SVRConvUtils.eByteOrder.LSB);
      }
    }
    return 0;
  }

  private boolean isRegisterBitEnabled(long regAddress, short bit)
  {
    // Reads a file-register word and tests it against bit as a mask. Returns false when the
    // address is 0, the register lies outside the file registers, or CORCON_ADDRESS itself is not
    // a valid file-register address.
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
        if ((vmem != null) && (vmem.IsValidAddress(CORCON_ADDRESS)))
        {
          long reg = SVRConvUtils.BytesToNumber(mem, mem.length, SVRConvUtils.eByteOrder.LSB);
          return((reg & bit) != 0);
        }
      }
    }
    return false;
  }

    private void checkFuncPointer(SymbolInfo ptrParent, SymbolInfo ptrMember) {
        // When a function symbol starts exactly at the target address, both the pointer and its
        // dereference child get a display suffix naming that function. Translator errors leave
        // both unchanged.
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
        // Callers that do not force integral evaluation use this overload.
        return addPointerMember(variable,false);
    }


    
    
    private SymbolInfo addPointerMember(SymbolInfo variable, boolean forceIntegralEvaluation)
    {
        // Pointers carrying ELF pointer-class information need class-aware address translation, so
        // they go through addPointerClassMember starting at level 1.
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

        // Reads the pointer's bytes, takes them little-endian as the target address, translates it
        // through PSV when checkPSVTargetWarningStatus flags it, and creates a fake dereference
        // child there. Example: bytes 20 01 give target 0x0120. Returns null when the value cannot
        // be read.
        try {
            if (!getIntegralValue(variable)) {
                return null;
            }

            // memBytes holds the bytes the read above stored, so no second memory access is
            // needed.
            byte[] buf = ((SymbolInfoDefault) variable).memBytes;
            if (buf == null) {
                return null;
            }
            long ptrTargetAddr = SVRConvUtils.BytesToNumber(buf, buf.length,
                    SVRConvUtils.eByteOrder.LSB);
            if (checkPSVTargetWarningStatus(variable, ptrTargetAddr)) {
                ptrTargetAddr = PointerAddressClassSupport.calcPointerAddressClassTargetAddress(
                        PointerAddressClassSupport.ePointerAddressClasses.e_pPSV.value(), readAddressClassRequiredRegisterValue(), 0L, variable.Memory(), ptrTargetAddr);
            }
            // The pointer itself is shown in hex even when it points to chars or floats; its child
            // gets ASCII or IEEE display below.
            if (variable.isChar() || variable.isFloat()) {
                variable.setViewFormat(CommonEnumerations.eNumericFormat.eFmtHex, false);
            }
            SymbolInfoDefault ptrMember = new SymbolInfoDefault<>((SymbolInfoDefault) variable,
                    ptrTargetAddr,true);

            // checkFuncPointer runs before the chain is extended, so function pointers are
            // labelled at this level.
            checkFuncPointer(variable,ptrMember);

            ptrMember.isFakePointerMember = true;
            if(forceIntegralEvaluation)
                ptrMember.evaluateAsIntegral = true;
            // Deeper pointers build their chain recursively: pointer arrays deeper than one level
            // and plain pointers deeper than two get a child of the child; otherwise this child is
            // the last level.
            if (SymbolType.IsPtrAry(variable.Type()) && variable.getPointerDepth() > 1) {
                addStandardPointerMember(ptrMember, true);
            } else if ( variable.getPointerDepth() > 2 ) {
                   addStandardPointerMember(ptrMember, true);
               } else { // Last Pointer
                   ptrMember.isFinalFakePointerLevel = true;
               }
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
            ptrMember.fakePointermemberLevel = (byte)level;

            checkFuncPointer(variable,ptrMember);

            ptrMember.isFakePointerMember = true;
            if(forceIntegralEvaluation)
                ptrMember.evaluateAsIntegral = true;

            long lPtrClass = pinfo.getPointerClass(level-1);
            long lPtrClassBaseOffset =  pinfo.getPointerClassBaseOffset(level-1);
            ptrMember.updateMemory(PointerAddressClassSupport.getTargetMemoryType(ptrMember, lPtrClass, lPtrClassBaseOffset, ptrTargetAddr));
            if (PointerAddressClassSupport.ePointerAddressClasses.e_pFUNC1 == PointerAddressClassSupport.ePointerAddressClasses.get(lPtrClass)) {
                ptrMember.SetAddress(calcpFunc1TargetAddress(lPtrClass, lPtrClassBaseOffset, ptrTargetAddr));
                checkFuncPointer(variable, ptrMember);
            } else {
                ptrMember.SetAddress(PointerAddressClassSupport.calcPointerAddressClassTargetAddress(lPtrClass, readAddressClassRequiredRegisterValue(), lPtrClassBaseOffset, variable.Memory(), ptrTargetAddr));
            }

            SymbolInfoDefault siblingMember = null;
            if( level < levels )
              siblingMember = addPointerClassMember( ptrMember,level+1,true );
            else {
                   ptrMember.isFinalFakePointerLevel = true;
               }
            if (ptrMember.isFinalFakePointerLevel) {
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
        int ChildLevelLimit = 0;
        if (variable != null && variable.isPointer()) {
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
                // address.
                if (variable.getMemberLevel() == 0) {
                    // Support for pointers to consecutive structures: it is a single level pointer (fake pointer member does not exists yet)
                    symInfo = (SymbolInfoDefault) buildStructMembersList(symInfo, 0, symInfo.Address());
                } else if (variable.isStructAndStructMember()) {
                    getPointerMemberValues(variable);
                }
            } else {
                symInfo = (SymbolInfoDefault) buildStructMembersList(symInfo, 0, symInfo.Address());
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
                paddr = Long.decode(variable.getFormattedIntegralValue()).longValue();
                SymbolInfo child = ((SymbolInfoDefault) variable).getFieldMember(0);
                if( (child != null) && (child.getSymbolInfo()!=null) && (child.getSymbolInfo().Address() != paddr) )
                    child.updateAddress(paddr);
            } catch( NumberFormatException ex ) {
            }
        } else if ( variable.isPointer() && variable.isStructAndStructMember() )
           {
               getPointerMemberValues(variable);
            long val =  variable.getIntegalValue();
            if ( (val == 0) || (val != variable.getPrevIntegalValue()) ) {
                variable.clear();
                if ( val != 0 && val != variable.Address()) {
                    buildStructMembersList(symInfo, 0, variable.getIntegalValue());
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

    	/**
	 * updates the value of the symbol
	 * @param infoObject symbol to write
	 * @param origValue value entered by the user
	 * @return false if the value was rejected
	 */
	public synchronized boolean writeValue(SymbolInfo infoObject, String origValue)
			throws SymbolViewException {

		int wordSize = 0;
		int wordInc = 0;
		int size = 0;
		boolean derefPtr = false;
		String value = origValue;
		long valAddr = 0L;

		if (!(infoObject instanceof SymbolDefault)) // This will never happen,
		// but just in case
		{
			return true;
		}

		valAddr = infoObject.Address();

		if (value != null) {
			if (value.length() == 0) {
				return false;
			}
		}

		if (infoObject.isPointer()) {
			if (((SymbolInfoDefault) infoObject).valueAsContentsOfPtr) {
				derefPtr = true;
			} else {
				// must NOT be a Config Bits address or EEPROM address
				if (infoObject.getPointerAddressClass() != 0L) {
					return false;
				}
			}

		}

		try {
			VirtualMemory vmem = null;

			switch (infoObject.Memory()) {
			case PROGRAM:
				vmem = m_Program.GetVirtualMemory();
				wordSize = m_Program.WordSize();
				wordInc = m_Program.WordIncrement();
				break;

			case IFILE_REGISTER:
			case FILE_REGISTER:
				vmem = m_FileRegs.GetVirtualMemory();
				wordSize = m_FileRegs.WordSize();
				wordInc = m_FileRegs.WordIncrement();
				break;
			default:
				m_Logger.logp(Level.FINEST, "SymbolViewDefault",
						"updateValue()", "Error - Unexpected memory type");
				break;
			}


			size = ((SymbolDefault) infoObject).m_derivedSize;

			if (value.contains("\'") ||	value.contains("\"")) {
				// users are allowed to use single or double quotation
				// marks to delimit character - we remove both
				value = value.replace("\'", "");
				if (value.isEmpty()) {
					value = "\'";
				} else {
					value = value.replace("\"", "");
					if (value.isEmpty()) {
						value = "\"";
					}
				}

				// user might be using a whitespace character
				if (!value.isEmpty() && !Character.isSpaceChar(
						value.charAt(0))) {
					value = value.trim();
				}

				// could be a well-known escape sequence
				if (!value.isEmpty() && value.contains("\\")) {
					if (value.contentEquals("\\0")) {
						value = "0x0";
					} else if (value.contentEquals("\\r")) {
						value = "0xD";
					} else if (value.contentEquals("\\n")) {
						value = "0xA";
					} else if (value.contentEquals("\\t")) {
						value = "0x9";
					} else if (value.contentEquals("\\b")) {
						value = "0x8";
					} else if (value.contentEquals("\\v")) {
						value = "0xB";
					} else if (value.contentEquals("\\f")) {
						value = "0xC";
					}
				}

				// could be a single displayable character
				if ((value.length() == 1) && SVRConvUtils.isDisplayableChar(value.charAt(0))) {
					value = String.valueOf(value.codePointAt(0));
				}

			}

			if ((infoObject.Class() == SymbolType.eSymbolClasses.SC_FIELD.value())
					&& (infoObject.BitMask() != 0)) {

				long writemask = infoObject.BitMask();
				byte[] mem = new byte[size];
				long bitValue = Long.decode(value);
				vmem.RefreshFromTarget(valAddr, size);
				vmem.Read(valAddr, size, mem);
				long val = SVRConvUtils.BytesToNumber(mem, mem.length, SVRConvUtils.eByteOrder.LSB);
				val = calcMemoryValueFromBitfieldValue(writemask, bitValue, val);
				value = "0x" + Long.toHexString(val).toUpperCase();
			}

			Long lval = null;
			BigInteger big = null;
			int maxSymbolbits = infoObject.isEnum() ? big.bitLength() :
				size * 8;

			if (size <= 8) {
				/*
				 * the presence of the "b" in the string could indicate a binary representation
				 * the presence of the "." must indicate a float/double
				 * a float could be something like "1.5e-2"
				 */
				value = value.toLowerCase();
				int pos = value.indexOf("b");
				int fltpos = value.indexOf(".");
				int snpos = value.indexOf("e");

				if (snpos == -1) {
					snpos = value.indexOf("E");
				}

				if (
						(pos != 0)
						&& !(infoObject.getViewFormat().equals(CommonEnumerations.eNumericFormat.eFmtBin))
				) {
					if (
						(((fltpos != -1) || (snpos != -1)) && infoObject.isFloat())
								|| infoObject.isDouble()
					) {
						if (infoObject.isFloat()) {
							Float d = Float.parseFloat(value);
							lval = Float.floatToIntBits(d) & 0xFFFFFFFFL;
						}
						else {

							if (maxSymbolbits <= 32) {
								Float f = Float.parseFloat(value);
								lval = Float.floatToIntBits(f) & 0xFFFFFFFFL;
							} else {
								Double d = Double.parseDouble(value);
								lval = Double.doubleToLongBits(d);
							}
						}

						if (maxSymbolbits == 24) {
							lval = lval >> 8;
						}
					}
					else {
						// decode() can handle these forms: 0300, 0x55, 33
						try {
							lval = Long.decode(value);
						} catch (NumberFormatException ex) {
							// it is possible this is an enumeration value
							// we are expecting a long return
							// if it does not work, we throw the original exception
							try {
								lval = getValueFromEnumerator(infoObject, origValue);
							} catch (SymbolViewException ex2) {
								throw ex;
							}
						}
					}
				} else {
					value = value.substring(pos + 1);
					// can be followed by more digits, or spaces
					value = value.replace(" ", "");
					try {
						lval = Long.parseLong(value, 2);
					} catch (NumberFormatException ex) {
						// this could still be an enumeration (e.g., 'blue')
						// we are expecting a long return
						// if it does not work, we throw the original exception
						try {
							lval = getValueFromEnumerator(infoObject, origValue);
						} catch (SymbolViewException ex2) {
							throw ex;
						}
					}
				}

				if (lval != null) {
					big = BigInteger.valueOf(lval);
				}
			} else {
				value = value.toLowerCase();
				int pos = value.indexOf("0x");
				if (pos != -1) {
					value = value.substring(pos + 2);
					big = new BigInteger(value, 16);
				} else {
					// values bigger than one byte could indicate a binary representation
					pos = value.indexOf("b");
					if (pos == 0) {
						value = value.substring(pos + 1);
						big = new BigInteger(value, 2);
					} else if (value.charAt(0) == '0') {
						// values bigger than one byte could indicate an octal representation
						big = new BigInteger(value, 8);
					} else {
						big = new BigInteger(value, 10);
					}
				}
			}

			// Evaluate the bit size of the value and of the symbol
			byte[] num = new byte[size];

			if ((big != null) && (maxSymbolbits < big.bitLength())) {

				if (((SymbolDefault) infoObject).m_zSigned) {
					// signed data, let's subtract 1 from the max value
					// to avoid marking -1 as an error
					big = BigInteger.valueOf(2L).pow(maxSymbolbits - 1);
					big = big.subtract(BigInteger.ONE);
				} else {
					big = BigInteger.valueOf(2L).pow(maxSymbolbits);
				}
			}

			// We have to move the most significant byte to the littleEndian array
			// We also need to create an array that has the same number of bytes as the symbol

			// let's make sure we initialize all bytes to 0
			// in most cases this will be replaced below
			for (int i = 0; i < num.length; i++) {
				num[i] = 0;
			}

			int idx = 0;

			if (big != null) {

				// Check for negative number
				// To write a negative number to persistent memory,
				// we set all bytes to 0xFF
				// the loop in #forLoopForNegNumbers
				// needs to loop only until the position which
				// corresponds to the range taken up by the new val
				if (big.signum() < 0) {
					for (int i = 0; i < num.length; i++) {
						num[i] = (byte) 0xFF;
					}
				}

				byte[] decode = big.toByteArray();

				for (int i = decode.length - 1;
						((i >= 0) && (idx < num.length)); i--) { // #forLoopForNegNumbers
					num[idx++] = decode[i];
				}
			}

			if (vmem != null && vmem.IsValidAddress(infoObject.Address())) {
				if (num.length <= size) {
					if (derefPtr) {
						byte[] mem = new byte[wordInc];
						vmem.RefreshFromTarget(valAddr, wordInc);
						vmem.Read(valAddr, wordInc, mem);
						valAddr = SVRConvUtils.BytesToNumber(mem, mem.length,
								SVRConvUtils.eByteOrder.LSB);

						if (vmem.IsValidAddress(valAddr) == false) {
							return false;
						}
					}

					if (vmem.Write(valAddr, num.length, num) == num.length) {
						vmem.CommitToTarget();
						return true;
					}
				}
			}

		} catch (NumberFormatException ex) {
			m_Logger.logp(Level.FINEST, "SymbolViewDefault", "updateValue()",
					"Error - Unable to convert user entered value.");
		}

		return true;
	}

	/**
	 * Gets the value of the integral variable or the value the pointer points to
	 * if symbol is a pointer and if valueAsContentsOfPtr is true, then it gets
	 * the value the pointer is pointing to otherwise it falls through to the
	 * non-pointer based code.
	 *
	 * @param infoObject
	 * @return true if a value was resolved
	 */
	private boolean getIntegralValue(SymbolInfo infoObject) {
		return getIntegralValue(infoObject, ((SymbolInfoDefault) infoObject).valueAsContentsOfPtr);
	}

	/**
	 * Gets the value of the symbol, even if it is a pointer
	 *
	 * @param infoObject
	 * @return true if a value was resolved
	 */
	private boolean getIntegralPtrValue(SymbolInfo infoObject) {
		if (((SymbolInfoDefault) infoObject).evaluateAsIntegral
				|| ((SymbolInfoDefault) infoObject).isFinalFakePointerLevel) {
			return getIntegralValue(infoObject, false);
		} else {
			return getIntegralValue(infoObject, true);
		}
	}

	/**
	 * Gets the value of the integral variable or the value the pointer points
	 * to.
	 *
	 * @param infoObject
	 * @param asPtrDereference
	 * @return true if a value was resolved
	 */
	private boolean getIntegralValue(SymbolInfo infoObject, boolean asPtrDereference) {

		String value = "";
		int wordSize = 0;
		int wordInc = 0;
		int size = 0;

		if (infoObject == null) {
			return false;
		}

		assert ((infoObject instanceof SymbolDefault) && (infoObject instanceof SymbolInfoDefault));

		// Call the update here to refresh size..., but it should be done everytime
		// that address changes...but there is no way to tell...
		updateSymbolIntrinsics((SymbolDefault) infoObject);

		Memory mmem = null;
		VirtualMemory vmem = null;
		PhysicalMemory pmem = null;

		switch (infoObject.Memory()) {
		case IFILE_REGISTER:
		case FILE_REGISTER:
			if (m_FileRegs != null) {
				vmem = m_FileRegs.GetVirtualMemory();
				wordSize = m_FileRegs.WordSize();
				wordInc = m_FileRegs.WordIncrement();
			}
			break;

		case PROGRAM:
			if (m_Program != null) {
				vmem = m_Program.GetVirtualMemory();
				wordSize = m_Program.WordSize();
				wordInc = m_Program.WordIncrement();
			}
			break;

		case EEPROM:
			if (m_EEDataMem != null) {
				vmem = m_EEDataMem.GetVirtualMemory();
				wordSize = m_EEDataMem.WordSize();
				wordInc = m_EEDataMem.WordIncrement();
			}
			break;

		case UNKNOWN:
		default:
			if (infoObject.Memory() == ISymbol.eSymbolMemory.UNKNOWN || infoObject.Memory() == ISymbol.eSymbolMemory.EEPROM) {
				if ((m_ConfigBitsMem != null)
					&& m_ConfigBitsMem.GetVirtualMemory().IsValidAddress(infoObject.Address())) {
					vmem = m_ConfigBitsMem.GetVirtualMemory();
					wordSize = m_ConfigBitsMem.WordSize();
					wordInc = m_ConfigBitsMem.WordIncrement();
				} else if ((m_EEDataMem != null)
					&& m_EEDataMem.GetVirtualMemory().IsValidAddress(infoObject.Address())) {
					vmem = m_EEDataMem.GetVirtualMemory();
					wordSize = m_EEDataMem.WordSize();
					wordInc = m_EEDataMem.WordIncrement();
				} else if ((m_Program != null)
					&& m_Program.GetVirtualMemory().IsValidAddress(infoObject.Address())
					&& infoObject.isFcn()) {
					//it must be a symbol in code space
					vmem = m_Program.GetVirtualMemory();
					wordSize = m_Program.WordSize();
					wordInc = m_Program.WordIncrement();
				}
			} else {
				m_Logger.logp(Level.FINEST, "SymbolViewDefault",
					"getIntegralValue()", "Error - Unexpected memory type");
			}
			break;

		}

		// bit 0 of the flags marks a compiler-propagated constant
		if ((infoObject.getBooleanFlags() & 1L) != 0) {
			byte mem[] = new byte[8];
			long val = infoObject.getCompilerPropegatedConstValue();

			if (mem != null) {
				for (int i = 0; i < mem.length; i++) {
					mem[i] = (byte)(val & 0xFF);
					val = val >> 8;
				}

				((SymbolInfoDefault) infoObject).m_strSingleFormatResolvedValue = "0x" + Long.toHexString(
					infoObject.getCompilerPropegatedConstValue());

				value = formatIntegralValue(mem, (SymbolInfoDefault) infoObject);
			}
		} else if (vmem != null) {

			if (infoObject.isPointer() || ((SymbolInfoDefault) infoObject).isPointerLikeObject(false)) {
				size = ((SymbolDefault) infoObject).m_derivedPointerSize != 0 ?
					((SymbolDefault) infoObject).m_derivedPointerSize : Math.max(wordSize, 2);
			} else {
				if (((SymbolDefault) infoObject).sizeOverriden()) {
					size = ((SymbolDefault) infoObject).ByteLength();
				} else {
					size = ((SymbolDefault) infoObject).m_derivedSize;
				}

				if (size <= 0) {
					size = wordSize;
				}
			}

			if (vmem.IsValidAddress(infoObject.Address())) {

				((SymbolInfoDefault) infoObject).memBytes = (readMemoryBlock(infoObject, infoObject.Address(), size));
				byte mem[] = ((SymbolInfoDefault) infoObject).memBytes;
				((SymbolInfoDefault) infoObject).copyBufferOnFormatRequested = false;

				if (asPtrDereference) {
					Long valAddr = SVRConvUtils.BytesToNumber(mem, mem.length, SVRConvUtils.eByteOrder.LSB);

					if (mem != null && mem.length < ((SymbolDefault) infoObject).m_derivedSize) {
						size = ((SymbolDefault) infoObject).m_derivedSize;
					}

					((SymbolInfoDefault) infoObject).memBytes = (readMemoryBlock(infoObject, valAddr, size));
					((SymbolInfoDefault) infoObject).copyBufferOnFormatRequested = false;
					mem = ((SymbolInfoDefault) infoObject).memBytes;
				}

				value = formatIntegralValue(mem, (SymbolInfoDefault) infoObject);
				((SymbolInfoDefault) infoObject).m_strSingleFormatResolvedValue = formatIntegralValue(mem, 0,
					(SymbolInfoDefault) infoObject, CommonEnumerations.eNumericFormat.eFmtHex);

			} else {
				if (m_Device.getFamily() == FamilyDefinitions.Family.PIC32) {
					((SymbolInfoDefault) infoObject).memBytes = (new byte[size]);
					byte mem[] = ((SymbolInfoDefault) infoObject).memBytes;
					long paddr;
					if (m_Stack.GetVirtualMemory().IsValidAddress(infoObject.Address())) {

						vmem = m_Stack.GetVirtualMemory();

						if (vmem != null) {
							((SymbolInfoDefault) infoObject).memBytes = (new byte[wordSize]);
							mem = ((SymbolInfoDefault) infoObject).memBytes;

							vmem.RefreshFromTarget(infoObject.Address(), m_Stack.WordSize());

							if ((mem != null) && vmem.Read(infoObject.Address(), wordSize, mem) == wordSize) {
								((SymbolInfoDefault) infoObject).copyBufferOnFormatRequested = false;
								value = formatIntegralValue(mem, (SymbolInfoDefault) infoObject);
								((SymbolInfoDefault) infoObject).m_strSingleFormatResolvedValue = formatIntegralValue(mem, 0,
									(SymbolInfoDefault) infoObject, CommonEnumerations.eNumericFormat.eFmtHex);
							}
						}
					} else if (m_Program != null) {
						paddr = infoObject.Address();
						Object o = m_Program.GetVirtualMemory();

						if (!((Memory) o).IsValidAddress(paddr)) {
							// not in program memory: translate to a physical address
							// and use the peripheral physical memory
							paddr = (m_VATT != null) ? m_VATT.GetPhysicalAddress(infoObject.Address()) : infoObject.Address();
							o = m_PeriphMemory.GetPhysicalMemory();
						}

						if (((Memory) o).IsValidAddress(paddr)) {

							((Memory) o).RefreshFromTarget(paddr, size);
							((Memory) o).Read(paddr, mem.length, mem);

							if (asPtrDereference) {
								Long valAddr = SVRConvUtils.BytesToNumber(mem, mem.length, SVRConvUtils.eByteOrder.LSB);

								if ((mem != null) && mem.length < ((SymbolDefault) infoObject).m_derivedSize) {
									((SymbolInfoDefault) infoObject).memBytes = (new byte[((SymbolDefault) infoObject).m_derivedSize]);
									mem = ((SymbolInfoDefault) infoObject).memBytes;
								}

								if (((Memory) o).IsValidAddress(valAddr)) {
									((Memory) o).RefreshFromTarget(valAddr, ((SymbolDefault) infoObject).m_derivedSize);
									((Memory) o).Read(valAddr, ((SymbolDefault) infoObject).m_derivedSize, mem);
								}
							}

							((SymbolInfoDefault) infoObject).copyBufferOnFormatRequested = false;
							value = formatIntegralValue(mem, (SymbolInfoDefault) infoObject);
							((SymbolInfoDefault) infoObject).m_strSingleFormatResolvedValue = formatIntegralValue(mem, 0,
								(SymbolInfoDefault) infoObject, CommonEnumerations.eNumericFormat.eFmtHex);
						} else {
							// invalid address - data not available
							value = NbBundle.getMessage(SymbolViewDefault.class, "SYMBOL_INVALID_ADDRESS");
						}

					} else {
						value = NbBundle.getMessage(SymbolViewDefault.class, "SYMBOL_ERROR");
						String msg = String.format("Error - Symbol address is not valid! Symbol: %s Address: 0x%X", infoObject.Name(), infoObject.Address());
						m_Logger.logp(Level.FINEST, "SymbolViewDefault",
							"getIntegralValue(SymbolInfo, boolean)", msg);
					}

				} else if (m_Program != null) {
					byte mem[] = ((SymbolInfoDefault) infoObject).memBytes;

					if ((mem == null) || mem.length < ((SymbolDefault) infoObject).m_derivedSize) {
						((SymbolInfoDefault) infoObject).memBytes = (new byte[((SymbolDefault) infoObject).m_derivedSize]);
						mem = ((SymbolInfoDefault) infoObject).memBytes;
					}

					long paddr = (infoObject.Address());
					mmem = m_Program.GetVirtualMemory();

					if (mmem.IsValidAddress(paddr)) {

						mmem.RefreshFromTarget(paddr, size);
						mmem.Read(paddr, mem.length, mem);

						if (asPtrDereference) {
							Long valAddr = SVRConvUtils.BytesToNumber(mem, mem.length, SVRConvUtils.eByteOrder.LSB);
							if ((mem != null) && mem.length < ((SymbolDefault) infoObject).m_derivedSize) {
								((SymbolInfoDefault) infoObject).memBytes = (new byte[((SymbolDefault) infoObject).m_derivedSize]);
								mem = ((SymbolInfoDefault) infoObject).memBytes;
							}

							if (mmem.IsValidAddress(valAddr)) {
								mmem.RefreshFromTarget(valAddr, ((SymbolDefault) infoObject).m_derivedSize);
								mmem.Read(valAddr, ((SymbolDefault) infoObject).m_derivedSize, mem);
							}
						}

						((SymbolInfoDefault) infoObject).copyBufferOnFormatRequested = false;
						value = formatIntegralValue(mem, (SymbolInfoDefault) infoObject);
						((SymbolInfoDefault) infoObject).m_strSingleFormatResolvedValue = formatIntegralValue(mem, 0,
							(SymbolInfoDefault) infoObject, CommonEnumerations.eNumericFormat.eFmtHex);
					} else { // invalid address - data not available
						value = NbBundle.getMessage(SymbolViewDefault.class, "SYMBOL_INVALID_ADDRESS");
						String msg = String.format("Error - Symbol address is not valid! Symbol: %s Address: 0x%X", infoObject.Name(), infoObject.Address());
						m_Logger.logp(Level.FINEST, "SymbolViewDefault",
							"getIntegralValue(SymbolInfo, boolean)", msg);
					}
				} else {
					value = NbBundle.getMessage(SymbolViewDefault.class, "SYMBOL_INVALID_ADDRESS");
					String msg = String.format("Error - Symbol address is not valid! Symbol: %s Address: 0x%X", infoObject.Name(), infoObject.Address());
					m_Logger.logp(Level.FINEST, "SymbolViewDefault",
						"getIntegralValue(SymbolInfo, boolean)", msg);
				}

			}
		}

		if (value.length() == 0) {
			return false;
		}

		//Saving the value to symbol Info
		((SymbolInfoDefault) infoObject).m_ResolvedValue = value;
		return true;
	}


	/**
	 * formats the integral value specified by data according to the info
	 * provided with the symbol
	 *
	 * @param data
	 * @return value in specified display format
	 */
	private String formatIntegralValue(byte[] data, SymbolInfoDefault symbol) {
		return formatIntegralValue(data, 0, symbol, symbol.m_ViewFormat);
	}


	/**
	 * This function will use the bitmask and size information stored on the symbol to
	 * derive the actual slimmed-down data value that is associated with the symbol.
	 * This way all the proper bit masking and shifting as well as byte sequence reversal
	 * should be taken care of.
	 *
	 * @param data: source data bytes in LSB form; the length should be equal to the peripheral register size
	 * @param offset: start of the value in data
	 * @param len: number of bytes of the value
	 * @param info: the symbol that sets the context for operation of this function
	 * @return the data byte array
	 */
	private byte[] convertMemDataToBitfieldData(byte[] data, int offset, int len, SymbolInfo info) {
		assert ((data != null) && (data.length != 0));

		long bitmask = info.BitMask();
		int intrinsicSize = info.ByteLength();
		long lvalue = SVRConvUtils.BytesToNumber(data, offset, len, SVRConvUtils.eByteOrder.LSB);
		long ltrail = Long.numberOfTrailingZeros(bitmask);
		lvalue = (lvalue & bitmask) >> ltrail;

		BigInteger big = BigInteger.valueOf(lvalue);
		byte[] decode = big.toByteArray();

		byte[] bitdata = null;
		int stop = 0;

		// hack that helps deal with the vagaries of
		// writing bitmask straddling field values and
		// the way they are returned by LookupSymbol()
		// we have encountered symbols that have sz == 1
		// and bitmask == 0xfe00; for these cases, we have to anchor the
		// stopping point using sz instead

		if ((lvalue != 0) && (decode != null) && (decode[0] == 0)) {
			/* if the first byte is zero and the other bytes
			 * extend beyond one byte width
			 * we back up
			 */
			bitdata = new byte[decode.length - 1];
			stop = 1;
		} else {
			bitdata = new byte[decode.length];
		}

		int idx = 0;
		int endpos = decode.length-1;

		if ((intrinsicSize > 0) && (intrinsicSize < (decode.length - 1))) {
			endpos = intrinsicSize;
		}

		for (int i = endpos;
				((i >= stop)	//stop == 1 means we skip decode[0]
				&& (idx < bitdata.length)); i--) {
			bitdata[idx++] = decode[i];
		}

		return bitdata;
	}

	/**
	 * constructs new memory value (relative to which bits have to be changed)
	 * combining the value of the bit(s) with existing memory value read directly
	 * from target
	 * @param bitmask
	 * @param lbitValue
	 * @param memValueBefore
	 * @return the new memory value
	 */
	private long calcMemoryValueFromBitfieldValue(long bitmask, long lbitValue, long memValueBefore) {
		long ltrail = Long.numberOfTrailingZeros(bitmask);

		if (lbitValue == 0) {
			return memValueBefore & (~bitmask & 0xFFFFFFFFL);
		} else {
			memValueBefore = memValueBefore & ~bitmask;
			// we align the bits by shifting them to the bitmask
			return memValueBefore |
				(((lbitValue & (bitmask >> ltrail)) << ltrail) & 0xFFFFFFFFL);
		}
	}
    
    private String formatIntegralValue(byte[] data, int offset, SymbolInfoDefault symbol, CommonEnumerations.eNumericFormat viewFormat)
    {
        String          value       =   "";

        if ((data != null) && (symbol != null))
        {
            synchronized(data)
            {
                int             size        =   symbol.m_derivedSize;
                byte            databuf[]   =   data;
                
                if (symbol.getViewFormat() == CommonEnumerations.eNumericFormat.eFmtDsPicFrac)
                {
                    size        =   symbol.ByteLength();
                }
                else if (symbol.getViewFormat() == CommonEnumerations.eNumericFormat.eFmtIEEE24bit)
                {
                    size    =   3;
                }
                else if (symbol.isPointer() || symbol.isPointerLikeObject(false))
                {
                    if((symbol.valueAsContentsOfPtr) && (symbol.m_derivedSize != 0))
                    {
                        size    =   symbol.m_derivedSize;
                    }
                    else
                    {
                        size    =   symbol.m_derivedPointerSize;
                    }
                }

                if (size == 0)
                {
                    updateSymbolIntrinsics(symbol);
                    assert( symbol.m_derivedSize != 0 );
                    size    =   ((symbol.isPointer() || symbol.isPointerLikeObject(false)) ? symbol.m_derivedPointerSize : symbol.m_derivedSize);
                }

                if(symbol.copyBufferOnFormatRequested == true)
                {
                    if((symbol.memBytes == null) || (symbol.memBytes.length < size))
                        symbol.memBytes =   new byte[size];
                    if(data.length - offset >= size)
                    {
                        System.arraycopy(data, offset, symbol.memBytes, 0, size);
                        symbol.copyBufferOnFormatRequested  =   false;
                    }
                }

                if((((symbol.valueAsContentsOfPtr == false) && symbol.isPointer()) || symbol.isPointerPointer()))
                {
                    switch(symbol.Memory())
                    {
                        case FILE_REGISTER:
                        case IFILE_REGISTER:
                            size    =   (symbol.m_derivedPointerSize != 0) ? symbol.m_derivedPointerSize : ((m_FileRegs != null)    ? Math.max(m_FileRegs.WordIncrement(), 2)   : 0);
                            break;
                        case PROGRAM:
                            size    =   (symbol.m_derivedPointerSize != 0) ? symbol.m_derivedPointerSize : ((m_Program != null)     ? Math.max(m_Program.WordIncrement(), 2)    : 0);
                            break;
                        default:
                            size    =   0;
                            break;
                    }
                    
                    if(size > databuf.length)
                    {
                        size        =   databuf.length;
                    }
                    
                    assert(size != 0);
                }

                if((symbol.Class() == SymbolType.eSymbolClasses.SC_FIELD.value()) && (symbol.BitMask() != 0))
                {
                    assert(offset == 0);
                    
                    databuf             =   convertMemDataToBitfieldData(data, offset, size, symbol);
                    
                    if(databuf == null || databuf.length == 0)
                        databuf         =   data;
                    
                    size                =   databuf.length;
                }

                long lval               =   0;
                size                    =   Math.max(1, size);
                size                    =   Math.min(8, size);
                
                if ((databuf.length < size) || (size > databuf.length))
                {
                    return(NbBundle.getMessage(SymbolViewDefault.class, "ERR_INVALID_DATA_SIZE"));
                }

                lval                        =   SVRConvUtils.BytesToNumber(   databuf,
                                                                    offset,
                                                                    size,
                                                                    SVRConvUtils.eByteOrder.LSB);

                String szFormat             =   String.format(  "0x%c0%dX", 
                                                                '%', 
                                                                size<<1);

                symbol.m_strSingleFormatResolvedValue  =   String.format(szFormat, 
                                                                lval);

                String monospaces   =   "";

                switch(viewFormat)
                {
                    case eFmtDsPicFrac:
                    {
                        lval                =   SVRConvUtils.BytesToNumber(databuf, offset, size, SVRConvUtils.eByteOrder.LSB);
                        symbol.m_fracMbits  =   symbol.getIntProperty("fixedpoint_mbits");
                        symbol.m_fracNbits  =   symbol.getIntProperty("fixedpoint_nbits");

                        boolean signed      =   SymbolType.IsFracSigned(SymbolType.eFundamentalType.get((int) symbol.Type()))
                                                    || (symbol.getIntProperty("fixedpoint_forcesigned") > 0);

                        value               =   ConvUtils.calcFixedPointIntegerValue(lval, size, symbol.m_fracMbits, symbol.m_fracNbits, signed);
                        break;
                    }

                    case eFmtDec:
                    {
                        value               =   formatDecimalType(SymbolType.eFundamentalType.get(symbol.baseType), databuf, offset, size);
                        break;
                    }

                    case eFmtHex:
                    {
                        lval                        =   SVRConvUtils.BytesToNumber(   databuf,
                                                                            offset,
                                                                            size,
                                                                            SVRConvUtils.eByteOrder.LSB);

                        szFormat                    =   String.format(  "0x%c0%dX", 
                                                                        '%', 
                                                                        size<<1);

                        value                       =   String.format(szFormat, 
                                                                        lval);

                        break;
                    }

                    case eFmtBin:
                    {
                        value               =   ConvUtils.formatBinaryString(databuf, offset, size);

                        break;
                    }

                    case eFmtOct:
                    {
                        value               =   "0" + Long.toOctalString(SVRConvUtils.BytesToNumber(  databuf, 
                                                                                            offset, 
                                                                                            size, 
                                                                                            SVRConvUtils.eByteOrder.LSB).longValue());

                        break;
                    }

                    case eFmtAscii:
                    {
                        Character   c   =   new Character((char)symbol.getIntegalValue());

                        if(symbol.isChar() == true)
                        {
                            value           =   ConvUtils.convertASCIICharValueToFriendlyDisplayValue(c);
                        }
                        else if((symbol.isEnum() == true) && (symbol.hasBooleanFlags(1L) == false))
                        {
                            value           =   ConvUtils.convertASCIICharValueToFriendlyDisplayValue(c);
                        }
                        else
                        {
                            short   sc;

                            value           =   "'";

                            for (int i = size-1; i >= 0; i--)
                            {
                                sc          =   (short)(databuf[offset + i] & 0xFF);

                                if (SVRConvUtils.isDisplayableChar((char)sc) == true)
                                {
                                    value   =   value + (new Character((char)sc)).toString();
                                }
                                else
                                {
                                    value   =   value + '.';
                                }
                            }

                            value           =   value + "'";
                        }

                        break;
                    }

                    case eFmtMCHP32bitFloat:
                    {
                        switch(SymbolType.eFundamentalType.get(symbol.baseType))
                        {
                            case ST_FLOATMLE:
                            {
                                value       =   MicrochipFloatToDisplayString(databuf, true);
                                
                                break;
                            }

                            case ST_FLOATMBE:
                            {
                                value       =   MicrochipFloatToDisplayString(databuf, false);
                                
                                break;
                            }
                                
                            default:
                            {
                                /**
                                 *  Read the actual variable from memory to set the displayed value.
                                 */
                                databuf =   readMemoryBlock(symbol, symbol.Address(), 4);

                                if((databuf != null) && (databuf.length > 0))
                                {
                                    value   =   MicrochipFloatToDisplayString(databuf, false);
                                }
                                
                                break;
                            }
                        }

                        break;
                    }
                        
                    case eFmtIEEE:
                    case eFmtIEEE24bit:
                    {
                        switch(SymbolType.eFundamentalType.get(symbol.baseType))
                        {
                            case ST_FLOATMLE:
                            case ST_FLOATMBE:
                            case ST_FLOAT:
                            {
                                try
                                {
                                    Float   fval    =   Float.intBitsToFloat(SVRConvUtils.BytesToNumber(databuf, 
                                                                                                        offset, 
                                                                                                        size, 
                                                                                                        SVRConvUtils.eByteOrder.LSB).intValue());
                                    value           =   (fval != null) ? fval.toString() : " ";
                                }
                                catch(Exception ex)
                                {
                                    String msg  =   NbBundle.getMessage(this.getClass(), "ERR_UNABLE_TO_RESOLVE_FLOATING_POINT_NUMBER");
                                    m_Logger.logp(Level.WARNING, "SymbolViewDefault", "MicrochipFloatToDisplayString()", msg);
                                }
                                
                                break;
                            }
                                
                            case ST_FLOAT24:
                            {
                                try
                                {
                                    Float   fval    =   0.0f;
                                    
                                    if(size > 3)
                                    {
                                        fval            =   Float.intBitsToFloat(SVRConvUtils.BytesToNumber(databuf, 
                                                                                                            offset, 
                                                                                                            size, 
                                                                                                            SVRConvUtils.eByteOrder.LSB).intValue());
                                    }
                                    else
                                    {
                                        fval            =   Float.intBitsToFloat(SVRConvUtils.BytesToNumber(databuf, 
                                                                                                            offset, 
                                                                                                            size, 
                                                                                                            SVRConvUtils.eByteOrder.LSB).intValue() << 8);
                                    }
                                    
                                    value               =   (fval != null) ? fval.toString() : " ";
                                }
                                catch(Exception ex)
                                {
                                    String msg  =   NbBundle.getMessage(this.getClass(), "ERR_UNABLE_TO_RESOLVE_FLOATING_POINT_NUMBER");
                                    m_Logger.logp(Level.WARNING, "SymbolViewDefault", "MicrochipFloatToDisplayString()", msg);
                                }
                                
                                break;
                            }
                                
                            default:
                            {
                                /**
                                 *  Read the actual variable from memory to set the displayed value.
                                 */
                                databuf               =   readMemoryBlock(symbol, symbol.Address(), 4);

                                if((databuf != null) && (databuf.length > 0))
                                {
                                    Float   fval        =   null;

                                    try
                                    {
                                        if(symbol.m_ViewFormat == CommonEnumerations.eNumericFormat.eFmtIEEE24bit)
                                        {
                                            fval    =   Float.intBitsToFloat(ConvUtils.BytesToNumber(databuf,
                                                                                                    0, 
                                                                                                    databuf.length, 
                                                                                                    ConvUtils.eByteOrder.LSB).intValue() << 8);
                                        }
                                        else
                                        {
                                            fval    =   Float.intBitsToFloat(SVRConvUtils.BytesToNumber(databuf,
                                                                                                        0, 
                                                                                                        databuf.length, 
                                                                                                        SVRConvUtils.eByteOrder.LSB).intValue());
                                        }
                                    }
                                    catch(Exception ex)
                                    {
                                        String msg      =   NbBundle.getMessage(this.getClass(), "ERR_UNABLE_TO_RESOLVE_FLOATING_POINT_NUMBER");
                                        m_Logger.logp(Level.WARNING, "SymbolViewDefault", "MicrochipFloatToDisplayString()", msg);
                                    }
                                    value               =   (fval != null) ? fval.toString() : " ";
                                }
                                
                                break;
                            }
                        }

                        break;
                    }
                        
                    case eFmtDouble:
                    case eFmtDsPicDouble:
                    {
                        switch(SymbolType.eFundamentalType.get(symbol.baseType))
                        {
                            case ST_FLOAT:
                            case ST_DOUBLE:
                            case ST_LONGDOUBLE:
                            {
                                try
                                {
                                    Double  dval        =   null;
                                    Float   fval        =   null;

                                    if((size == 4) && (symbol.m_varFormat == SymbolDefault.eVarFormat.VarFmtIEEE))
                                    {
                                        fval            =   Float.intBitsToFloat(SVRConvUtils.BytesToNumber(    databuf, 
                                                                                                        offset, 
                                                                                                        size, 
                                                                                                        SVRConvUtils.eByteOrder.LSB).intValue());
                                        value           =   (fval != null) ? fval.toString() : " ";
                                    }
                                    else if(size == 3)
                                    {
                                        fval            =   Float.intBitsToFloat(SVRConvUtils.BytesToNumber(    databuf, 
                                                                                                        offset, 
                                                                                                        size, 
                                                                                                        SVRConvUtils.eByteOrder.LSB).intValue() << 8);
                                        value           =   (fval != null) ? fval.toString() : " ";
                                    }
                                    else
                                    {
                                        dval            =   Double.longBitsToDouble(SVRConvUtils.BytesToNumber( databuf, 
                                                                                                        offset,
                                                                                                        size,
                                                                                                        SVRConvUtils.eByteOrder.LSB));
                                        value           =   (dval != null) ? dval.toString() : " ";
                                    }
                                }
                                catch(Exception ex)
                                {
                                    String msg  =   NbBundle.getMessage(this.getClass(), "ERR_UNABLE_TO_RESOLVE_FLOATING_POINT_NUMBER");
                                    m_Logger.logp(Level.WARNING, "SymbolViewDefault", "MicrochipFloatToDisplayString()", msg);
                                }
                                
                                break;
                            }
                                
                            default:
                            {
                                /**
                                 *  For an unknown type, read the actual variable from memory to set the displayed value.
                                 */
                                try
                                {
                                    Double  dval    =   null;

                                    if(SymbolType.eFundamentalType.get(symbol.baseType) == SymbolType.eFundamentalType.ST_NULL)
                                    {
                                        databuf               =   readMemoryBlock(symbol, symbol.Address(), 8);
                                        
                                        if((databuf != null) && (databuf.length > 0))
                                            dval              =   Double.longBitsToDouble(SVRConvUtils.BytesToNumber(databuf,
                                                                                                                    offset, 
                                                                                                                    databuf.length, 
                                                                                                                    SVRConvUtils.eByteOrder.LSB));
                                    }
                                    else
                                    {
                                        dval                  =   Double.longBitsToDouble(SVRConvUtils.BytesToNumber(databuf,
                                                                                                                    offset, 
                                                                                                                    databuf.length, 
                                                                                                                    SVRConvUtils.eByteOrder.LSB));
                                    }
                                    
                                    value               =   (dval != null) ? dval.toString() : " ";
                                }
                                catch(Exception ex)
                                {
                                    String msg  =   NbBundle.getMessage(this.getClass(), "ERR_UNABLE_TO_RESOLVE_FLOATING_POINT_NUMBER");
                                    m_Logger.logp(Level.WARNING, "SymbolViewDefault", "MicrochipFloatToDisplayString()", msg);
                                }
                                
                                break;
                            }
                        }

                        break;
                    }
                    
                    default:
                    {
                        lval                        =   SVRConvUtils.BytesToNumber(   databuf,
                                                                            offset,
                                                                            size,
                                                                            SVRConvUtils.eByteOrder.LSB);

                        szFormat                    =   String.format(  "0x%c0%dX", 
                                                                '%', 
                                                                size<<1);

                        value                       =   String.format(szFormat, 
                                                                lval);

                        m_Logger.logp(Level.FINEST, 
                                        "SymbolViewDefault",
                                        "formatIntegralValue()",
                                        "Unexpected format type: " + symbol.m_ViewFormat.toString() + ", defaulting to hexadecimal. \n");

                        break;
                    }
                }

                return(value);
            }
        }
        else
        {
            m_Logger.logp(Level.WARNING, 
                            "SymbolViewDefault",
                            "formatIntegralValue()",
                            NbBundle.getMessage(SymbolViewDefault.class, "ERR_UNABLE_TO_RESOLVE"));
        }

        return(value);
    }

    private byte[] SwapHighLowBytes(byte[] bytes)
    {
        int     len      =   bytes.length;
        byte    temp;
        len              =   Math.max(1, len);
        len              =   Math.min(8, len);
        int     i        =   0;
        int     j        =   len - 1;

        while (i < len / 2)
        {
            temp         =   bytes[j];
            bytes[j]     =   bytes[i];
            bytes[i]     =   temp;
            i++;
            j--;
        }

        return(bytes);
    }

    private byte[] SwapBits(byte[] bytes)
    {
        int     len      =   bytes.length;
        int     i;
        int     bits;
        len              =   Math.max(1, len);
        len              =   Math.min(8, len);

        byte[]  buf      =   new byte[bytes.length];

        for(i = 0; i < len; i++)
        {
            bits         =   Integer.reverse(bytes[i]);
            buf[i]       =   (byte)(bits >> 24);
        }

        return(buf);
    }

    private String MicrochipFloatToDisplayString(byte[] bytes, boolean highToLow)
    {

        int len  =   Math.max(1, bytes.length);
        len      =   Math.min(8, len);
        Float   fval;
        byte    sign;
        byte    bits;

        if ((len > 8) || (len < 4))
            return(" ");

        byte[] swap = new byte[len];
        System.arraycopy(bytes, 0, swap, 0, swap.length);

        if(highToLow == true)
            swap         =   SwapHighLowBytes(swap);

        // Move the sign bit from its Microchip position to the IEEE 754 position.
        sign         =   (byte)(swap[0] & 0x01);
        swap[0]      =   (byte)((swap[0] >> 1) & 0x7F);
        bits         =   (byte)(swap[1] & 0x80);

        if (bits == (byte)0x80)
            swap[0]  |=  0x80;

        if (sign == 1)
            swap[1]  |=  0x80;
        else
            swap[1]  &=  0x7F;

        fval         =   null;

        try
        {
            fval     =   Float.intBitsToFloat(ConvUtils.BytesToNumber(swap, swap.length, ConvUtils.eByteOrder.MSB).intValue());
        }
        catch(Exception ex)
        {
            String msg   =   NbBundle.getMessage(this.getClass(), "ERR_UNABLE_TO_RESOLVE_FLOATING_POINT_NUMBER");
            m_Logger.logp(Level.WARNING, "SymbolViewDefault", "MicrochipFloatToDisplayString()", msg);
        }

        return (fval != null) ? String.format("%1.5f", fval) : " ";
    }

    private String calcMonoSpaces(String firstField, int bytelen)
    {
        int fixedCol    =   20;
        String monoSpace =   "";

        fixedCol -= firstField.length();
        fixedCol += ( 8-bytelen) * 2;

        for(; fixedCol > 0; fixedCol--)
            monoSpace  += " ";

        return(monoSpace);

    }

    private String formatDecimalType(SymbolType.eFundamentalType baseType, byte[] databuf, int offset, int size)
    {
        String      value               =   "";

        switch(baseType)
        {
            case ST_FLOAT:
            case ST_FLOAT24:
            case ST_DOUBLE:
            case ST_LONGDOUBLE:

            case ST_INT:
            case ST_LONG:
            case ST_LONGLONG:
            case ST_ENUM:
            {
                switch(size)
                {
                    case 2:
                    {
                        value       =   Short.toString(SVRConvUtils.BytesToNumber(databuf, offset, size, SVRConvUtils.eByteOrder.LSB).shortValue());
                        break;
                    }
                    case 3:
                    case 4:
                    {
                        value       =   Integer.toString(SVRConvUtils.BytesToNumber(databuf, offset, size, SVRConvUtils.eByteOrder.LSB).intValue());
                        break;
                    }
                    case 8:
                    {
                        value       =   Long.toString(SVRConvUtils.BytesToNumber(databuf, offset, size, SVRConvUtils.eByteOrder.LSB).longValue());
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
                break;
            }

            case ST_CHAR:
            {
                if(size == 1)
                {
                    value       =   Integer.toString(SVRConvUtils.BytesToNumber(databuf, offset, size, SVRConvUtils.eByteOrder.LSB).byteValue());
                }
                else
                {
                    value       =   Integer.toString(SVRConvUtils.BytesToNumber(databuf, offset, size, SVRConvUtils.eByteOrder.LSB).intValue());
                }

                break;
            }

            case ST_BOOLEAN:
            case ST_UCHAR:
            {
                value           =   Integer.toString(SVRConvUtils.BytesToNumber(databuf, offset, size, SVRConvUtils.eByteOrder.LSB).shortValue());

                break;
            }

            case ST_SHORT:
            {
                value           =   Short.toString(SVRConvUtils.BytesToNumber(databuf, offset, size, SVRConvUtils.eByteOrder.LSB).shortValue());

                break;
            }

            case ST_USHORT:
            {
                value           =   Integer.toString(SVRConvUtils.BytesToNumber(databuf, offset, size, SVRConvUtils.eByteOrder.LSB).intValue());

                break;
            }

            case ST_SLONG:
            {
                boolean signed      =   false;
                long    val         =   SVRConvUtils.BytesToNumber(databuf, offset, size, SVRConvUtils.eByteOrder.LSB);

                if(size == 3)
                {
                    // Sign-extend a 24-bit value.
                    if((val & 0x800000L) == 0x800000L)
                    {
                        val         +=  0xFFFFFFFFFF000000L;
                    }
                    
                    value           =   String.format("%d", val);
                }
                else
                {
                    value           =   Integer.toString(SVRConvUtils.BytesToNumber(databuf, offset, size, SVRConvUtils.eByteOrder.LSB).intValue());
                }

                break;
            }

            case ST_UINT:
            case ST_ULONG:
            case ST_USLONG:
            {
                value           =   Long.toString(SVRConvUtils.BytesToNumber(databuf, offset, size, SVRConvUtils.eByteOrder.LSB).longValue());

                break;
            }

            case ST_ULONGLONG:
            {
                value           =   SVRConvUtils.BigBytesToNumber(databuf, offset, size, SVRConvUtils.eByteOrder.LSB).toString(10);

                break;
            }

            default:
            {
                if(size != 0)
                {
                    value                       =   Long.toString(SVRConvUtils.BytesToNumber(databuf, offset, size, SVRConvUtils.eByteOrder.LSB).longValue());
                }
                else
                {
                    m_Logger.logp(  Level.FINEST, 
                                    "SymbolViewDefault", 
                                    "formatIntegralValue()", 
                                    "Unexpected type");
                }

                break;
            }
        }

        return(value);
    }

    private String removeArtificialNotation(String fullAryPathName)
    {
        String  Name    =   new String(fullAryPathName);
        int     len     =   Name.length();
        int     lftpos  =   0;
        int     rtpos   =   0;

        if(Name != null)
        {
            if (Name.startsWith("*"))
            {
                while(!Name.isEmpty() && (Name.startsWith("*")))
                {
                    Name    =   Name.substring(1);
                }
            }
            else if (Name.startsWith("&"))
            {
                while(!Name.isEmpty() && (Name.startsWith("&")))
                {
                    Name    =   Name.substring(1);
                }
            }
        }

        while ((lftpos != -1) && (rtpos != -1))
        {
            lftpos  =   Name.indexOf("[");
            rtpos   =   Name.indexOf("]");

            if ((lftpos != -1) && (rtpos != -1))
            {
                if (++rtpos < len)
                {
                    Name    =   Name.substring(0, lftpos) + Name.substring(rtpos, Name.length());
                }
                else
                {
                    Name    =   Name.substring(0, lftpos);
                }
            }
        }

        return (Name);
    }
    
    private LinkedList<ISymbol> getStructMemberList(String structName, SymbolInfoDefault structVar, long lPC, long structAddr)
        throws TranslatorException
    {
        LinkedList<ISymbol> members =   new LinkedList<>();
        
        assert(m_translator != null);

        members.addAll(m_translator.getStructMemberInfo(structName, lPC, structAddr));

        if(structVar.hasBooleanFlags(2L) == true)
        {
            /*
             *  Set the member memory space to program memory.
             */
            for(ISymbol sym : members)
            {
                sym.updateMemory(ISymbol.eSymbolMemory.PROGRAM);
                sym.setBooleanFlag(2L);
            }
        }
        else if(structVar.hasBooleanFlags(128L) == true)
        {
            ISymbol.Location    virtualLoc;
            long                packed_upper_byte_virtual;
            
            /**
             *  Retrieve the upper byte virtual address.
             */
            virtualLoc                      = structVar.getLocationList().get(1);
            packed_upper_byte_virtual       = virtualLoc.addr;
            
            for(ISymbol sym : members)
            {
                ISymbol.Location    loc;
                sym.updateMemory(ISymbol.eSymbolMemory.PROGRAM);
                sym.setBooleanFlag(128L);

                loc                         =   new ISymbol.Location(packed_upper_byte_virtual, 0, 0);
                packed_upper_byte_virtual   +=  sym.ByteLength();
                sym.getLocationList().add(loc);
            }
        }
        else if(structVar.hasBooleanFlags(256L) == true)
        {
            for(ISymbol sym : members)
            {
                sym.setBooleanFlag(256L);
            }
        }

        return(members);
    }

	/// <summary>
	/// Gets the struct member list.
	/// </summary>
	/// <param name="structVar">The ISymbol of the struct.</param>
	/// <returns>Return a list of all struct members.</returns>
	private LinkedList<ISymbol> getStructMemberList(SymbolInfoDefault structVar, long structAddr) throws TranslatorException {
		LinkedList<ISymbol> members = new LinkedList<>();

		assert (m_translator != null);

		ISymbol.StructInfo structInfo = structVar.getStructInfo();
		if (structInfo == null && structVar.getStructInfo() != null) {
			structInfo = structVar.typecastStructInfo = m_translator.getStructInfoByName(structVar.getStructInfo().m_SType);
		}

		members.addAll(m_translator.getStructMembers(structInfo, structAddr));
		if (structVar.hasBooleanFlags(2L)) {
			for (ISymbol sym : members) {
				sym.updateMemory(ISymbol.eSymbolMemory.PROGRAM);
				sym.setBooleanFlag(2L);
			}
		} else if (structVar.hasBooleanFlags(128L)) {
			// each member gets its own location in the packed upper byte space
			long packed_upper_byte_virtual = structVar.getLocationList().get(1).addr;
			for (ISymbol sym : members) {
				sym.updateMemory(ISymbol.eSymbolMemory.PROGRAM);
				sym.setBooleanFlag(128L);
				ISymbol.Location loc = new ISymbol.Location(packed_upper_byte_virtual, 0, 0);
				packed_upper_byte_virtual += sym.ByteLength();
				sym.getLocationList().add(loc);
			}
		} else if (structVar.hasBooleanFlags(256L)) {
			for (ISymbol sym : members) {
				sym.setBooleanFlag(256L);
			}
		}
		return members;
	}

	/// <summary>
	/// Buildups all struct/union members list.
	/// </summary>
	/// <param name="symInfo">Struct/union variable</param>

	private SymbolInfo buildStructMembersList(SymbolInfoDefault symInfo, long lPC, long structAddr) {
		assert (symInfo instanceof SymbolInfoDefault);
		assert (symInfo.isStruct() || symInfo.isEnum() || symInfo.isVoidPointer());
		long psvAddr = structAddr;
		LinkedList<ISymbol> members = new LinkedList<>();

		String structName = removeArtificialNotation(symInfo.qualifiedName);
		/*
		 * apply pointer access class if present
		 */
		long lPtrClass = symInfo.PointerAddressClass();
		if (lPtrClass != 0) { // has pointer access class
			if (PointerAddressClassSupport.isPSVPointerClass(lPtrClass)) {
				psvAddr = PointerAddressClassSupport.calcPointerAddressClassTargetAddress(symInfo, readAddressClassRequiredRegisterValue(), structAddr);
				symInfo.setBooleanFlag(2L);
			} else if (PointerAddressClassSupport.isEDSPointerClass(lPtrClass)) {
				structAddr = PointerAddressClassSupport.calcPointerAddressClassTargetAddress(symInfo, readAddressClassRequiredRegisterValue(), structAddr);
			} else {
				symInfo = addPointerClassMember(symInfo, 1, true);
				structAddr = symInfo.Address();
			}
		} else if (checkPSVTargetWarningStatus(symInfo, structAddr)) {
			psvAddr = PointerAddressClassSupport.calcPointerAddressClassTargetAddress(PointerAddressClassSupport.ePointerAddressClasses.e_pPSV.value(), readAddressClassRequiredRegisterValue(), 0, symInfo.Memory(), structAddr);
			if (psvAddr < structAddr) {
				symInfo.setBooleanFlag(2L);
			}
		}

		try {
			if (symInfo.typecastStructInfo != null) {
				if ((symInfo.getBooleanFlags() & 2L) != 0L) {
					members.addAll(getStructMemberList(symInfo, psvAddr));
				} else {
					members.addAll(getStructMemberList(symInfo, structAddr));
				}
			} else {
				try {
					if ((symInfo.getBooleanFlags() & 2L) != 0L) {
						members.addAll(getStructMemberList(structName, symInfo, lPC, psvAddr));
					} else {
						members.addAll(getStructMemberList(structName, symInfo, lPC, structAddr));
					}
				} catch (TranslatorException ex) {
					/* Out of scope or invalid structure: fall back to the struct info
					 * held by the variable itself.
					 */
					if (ex.getInternalErrValue() == TranslatorException.eTranslatorException.E_OUTOFSCOPE
							|| ex.getInternalErrValue() == TranslatorException.eTranslatorException.E_INVALID_STRUCTURE) {
						if ((symInfo.getBooleanFlags() & 2L) != 0L) {
							members.addAll(getStructMemberList(symInfo, psvAddr));
						} else {
							members.addAll(getStructMemberList(symInfo, structAddr));
						}
					}
				}
			}
		} catch (TranslatorException ex) {
			symInfo.InternalEx = new SymbolViewException(ex);
		}

		ListIterator<ISymbol> itSymbol = members.listIterator();
		while (itSymbol.hasNext()) {
			SymbolInfo symMember = symInfo.addChild(itSymbol.next());
			if (lPtrClass != 0L) {
				((SymbolInfoDefault) symMember).updateMemory(PointerAddressClassSupport.getTargetMemoryType(symInfo, structAddr));
			} else if ((symInfo.getBooleanFlags() & 2L) != 0L) {
				symMember.updateMemory(ISymbol.eSymbolMemory.PROGRAM);
			} else if ((symInfo.getBooleanFlags() & 8L) != 0L) {
				symMember.setBooleanFlag(8L);
			}

			if (symMember.isArray()) {
				/*
				 * special cases for arrays
				 */
				if (symMember.isStruct()) {
					symMember = buildStructArrayMembersList((SymbolInfoDefault) symMember, lPC);
				} else if (isIntegralType((SymbolDefault) symMember, true)) {
					symMember = buildArrayMembersList((SymbolInfoDefault) symMember, lPC);
					if (symMember.isPointer()) // allow ptr type
					{
						((SymbolInfoDefault) symMember).isFakePointerParent = true;
					}
				}
			} else if (symMember.isStruct()) {
				/*
				 * special cases for structs
				 */
				if (!symMember.isPointer()) {
					String fieldName = removeArtificialNotation(symMember.getQualifiedName());
					LinkedList<ISymbol> fieldMembers = null;
					try {
						fieldMembers = getStructMemberList(fieldName, (SymbolInfoDefault) symMember, lPC, symMember.Address());
					} catch (TranslatorException ex) {
						((SymbolInfoDefault) symMember).InternalEx = new SymbolViewException(ex);
					}

					if (fieldMembers != null && !fieldMembers.isEmpty()) {
						buildStructMembersList((SymbolInfoDefault) symMember, lPC, symMember.Address());
					} else { /* if the list of members is empty, it is evaluated as an integral value */
						if (!symInfo.forceLastElement) {
							((SymbolInfoDefault) symMember).forceLastElement = true;
							if (fieldMembers == null || fieldMembers.isEmpty()) {
								((SymbolInfoDefault) symMember).evaluateAsIntegral = true;
							}
							buildStructMembersList((SymbolInfoDefault) symMember, lPC, symMember.Address());
						} else {
							if (fieldMembers == null || fieldMembers.isEmpty()) {
								((SymbolInfoDefault) symMember).evaluateAsIntegral = true;
							}

							((SymbolDefault) symMember).setByteLength((m_Stack != null ? m_Stack.WordSize() : 4), true);
						}
					}
				} else {
					((SymbolInfoDefault) symMember).evaluateAsIntegral = true;
					getIntegralValue(symMember);
					((SymbolInfoDefault) symMember).isStructElementAndStructPointer = true;
				}
			} else if (symMember.isPointer()) {
				((SymbolInfoDefault) symMember).evaluateAsIntegral = true;
				((SymbolInfoDefault) symMember).isFakePointerParent = true;
			} else if (symMember.isEnum() && symMember instanceof SymbolInfoDefault) {
				((SymbolInfoDefault) symMember).evaluateAsIntegral = true;
				getIntegralValue(symMember);
				if (symMember instanceof SymbolInfoDefault && m_translator != null) {
					addSymbolMembersAsHiddenChildren(symMember, lPC);
				}
			} else if (symMember.isEnumMember()) {
				long enumVal = 0;
				if ((symMember.getBooleanFlags() & 1L) != 0L) {
					getIntegralPtrValue(symMember);
				} else {
					((SymbolInfoDefault) symMember).m_strSingleFormatResolvedValue = "0x" + Long.toHexString(symMember.getEnumMemberValue());
					try {
						((SymbolInfoDefault) symMember).m_ResolvedValue = this.getFormattedValue(symMember, symMember.getViewFormat());
					} catch (SymbolViewException ex) {
					}
				}
			}
		}
		if (symInfo.getMemberCount() != 0 && symInfo.isPointer() || symInfo.isArray() || symInfo.typecastStructInfo != null) {
			/* Fill the root element entry with the address in hexadecimal */
			Iterator it = symInfo.getMembers().iterator();
			if (it.hasNext()) {
				Object elem = it.next();
				if (elem instanceof SymbolInfo) {
					try {
						String rootValue;
						if (lPtrClass == 0 && !symInfo.isPointer() && symInfo.typecastStructInfo == null) {
							rootValue = "0x" + Long.toHexString(symInfo.Address()).toUpperCase();
						} else {
							rootValue = "0x" + Long.toHexString(structAddr).toUpperCase();
						}
						symInfo.m_strSingleFormatResolvedValue = rootValue;
						symInfo.m_ResolvedValue = rootValue;
					} catch (NumberFormatException ex) {
						// do nothing, throw away the string value
					}
				}
			}
		}
		return symInfo;
	}

	/**
	 * Adds the type members of the symbol as hidden children.
	 */
	protected void addSymbolMembersAsHiddenChildren(SymbolInfo var, long lPC) {
		try {
			Collection<ISymbol> emembers = m_translator.getTypeInfo(var.getQualifiedName(), lPC);
			for (ISymbol s : emembers) {
				((SymbolInfoDefault) var).hiddenChildren.add(new SymbolInfoDefault(s, (SymbolInfoDefault) var, ((SymbolInfoDefault) var).memberLevel + 1));
			}
		} catch (TranslatorException ex) {

		}
	}

	private String buildSupplementalArrayTypeInfo(ISymbol.ArrayInfo aryInfo, int level) {
		String Info = "";
		int idx = level;
		int lastDim = 0;
		for (long elements : aryInfo.m_lDim) {
			if (elements > 0) {
				lastDim++;
			}
		}
		for (int i = 0; i < lastDim; i++) {
			if (level < i) {
				Info += String.format("[%d]", aryInfo.m_lDim[i]);
			}
		}
		return Info;
	}

	/// <summary>
	/// Builds the array member list starting at the address of the array.
	/// </summary>
	/// <param name="symInfo">The ISymbol instance</param>
	/// <param name="lPC">Programm counter </param>
	private SymbolInfo buildArrayMembersList(SymbolInfoDefault symInfo, long lPC) {
		return buildArrayMembersList(symInfo, lPC, symInfo.Address());
	}


        // Create a list of symbols corresponding to an array data type.

        private SymbolInfo buildArrayMembersList( SymbolInfoDefault symInfo, long lPC, long aryAddress ) { 
		assert( symInfo.isArray() );
                assert( symInfo instanceof SymbolDefault);

		LinkedList <SymbolInfo> symChildren = new LinkedList<SymbolInfo>();
                
                ISymbol.ArrayInfo aryInfo = null;

		// figure out array dimension.
		try { 
			aryInfo = symInfo.getAryInfo();
			if ( null == aryInfo || aryInfo.m_lDim[0] == 0 ) {
                                aryInfo = m_translator.getArrayInfo( symInfo.qualifiedName, lPC);
                        }
		} catch ( TranslatorException ex ) {
			// can't do anything here.  Keep going for now.
			m_Logger.logp(Level.FINEST, "SymbolViewDefault", "buildArrayMembersList(SymbolInfoDefault, long, long)", "Error retrieving Array information.");

		} 
		if ( null != aryInfo ) { // size reported can be total size of all
                                        // elements padded according to original
                                        // data type
                                        // so we divide total size by total
                                        // number of elements in assumption that
                                        // each element is same size
                     
                        symInfo.isRootLevel = true;
			// if there's no address information, derive the array
			// address from lPC and aryAddress.
			if ( 0 == aryInfo.m_lAddress ) {
				aryInfo.m_lAddress = lPC + aryAddress;
			}
                       
                        int elemsize = 1;
                        int DimCount = 0;
			// We add array to the type with [2][2]...
                        for (long elements : aryInfo.m_lDim) {
				if ( elements > 0 ) {
					symInfo.m_AbstractTypeInfo = symInfo.m_AbstractTypeInfo +
                                                String.format("[%d]",elements);
                                        elemsize *= elements;
                                        DimCount++;
				}
			}
                        
                        // Total size includes padding from assumed structure
                        elemsize = (int) (aryInfo.m_lSize / elemsize);
                        if ( symInfo.isUserDefinedSizeSet() || symInfo.isInternalDefinedSizeSet() ) {
                            // we overwrite size if we have assumed size guidance
                            // from disassembly or user
                            elemsize = symInfo.ByteLength();
                        }
                        // Get the remaining member type info stored before
                        // the basic type.  This will be used for not the last nested member
                        String  abstractTypeInfo1 = this.buildSupplementalArrayTypeInfo(aryInfo,0);
                        String  abstractTypeInfo2 = this.buildSupplementalArrayTypeInfo(aryInfo,1);
                        String  abstractTypeInfo3 = this.buildSupplementalArrayTypeInfo(aryInfo,2);
                        String  abstractTypeInfo4 = this.buildSupplementalArrayTypeInfo(aryInfo,3);
                        // Get start address and name of array
                        long addrOffset = 0;
                        long packed_upper_byte_offset = 0;
                        if (  symInfo.addressIsCPURegisterRef ) {
                            addrOffset = aryAddress;
                        } else {
                            addrOffset = symInfo.Address();
                        }
                        // If this array is a boolean array associated to one symbol
                        // we need a second pointer which accesses the high byte 
                        // of the data to test byte values to see if the bits
                        // range (lower byte) is set
                        
                        if (  symInfo.rootSymbol.hasBooleanFlags( 128L) && (symInfo.rootSymbol.getLocationList().size() > 1) ){
                            packed_upper_byte_offset = symInfo.rootSymbol.getLocationList().get(1).addr;
                        }
                        // Determine how deep we need to resolve the array
                        // If last - the maximum
                        // last-1 is where we know subgroup will be required
                        // if there are more than 100 last-1 elements
                        int dim0Limit = ( ( DimCount == 1 ) ? (int) Math.min(maxObjectResolveDepth, aryInfo.m_lDim[0]) :  (int)aryInfo.m_lDim[0] );
                        int dim1Limit = ( ( DimCount == 2 ) ? (int) Math.min(maxObjectResolveDepth, aryInfo.m_lDim[1]) :  (int)aryInfo.m_lDim[1] );
                        int dim2Limit = ( ( DimCount == 3 ) ? (int) Math.min(maxObjectResolveDepth, aryInfo.m_lDim[2]) :  (int)aryInfo.m_lDim[2] );
                        int dim3Limit = ( ( DimCount == 4 ) ? (int) Math.min(maxObjectResolveDepth, aryInfo.m_lDim[3]) :  (int)aryInfo.m_lDim[3] );
                        // If the limit is on the last element
                        // we don't want to have any extra offset
                        // here we precompute the correction factors for the
                        // address pointer
                        int dim2Correction = (int)  ((dim1Limit == aryInfo.m_lDim[1] ) ? 0 :  (aryInfo.m_lDim[1] - dim1Limit) * elemsize);
                        int dim3Correction = (int)  ((dim2Limit == aryInfo.m_lDim[2] ) ? 0 :  (aryInfo.m_lDim[2] - dim2Limit) * elemsize);                        
                        int dim4Correction = (int)  ((dim3Limit == aryInfo.m_lDim[3] ) ? 0 :  (aryInfo.m_lDim[3] - dim3Limit) * elemsize);
                        SymbolInfoDefault subElemGrp = null;
			for ( int i = 0; i < dim0Limit; i++ ) {
                                String dim0 = String.format("[%d]",i);
				SymbolDefault elem  = new SymbolDefault( symInfo.rootSymbol, addrOffset, symInfo.Name() + dim0);
                                if ( elem != null ) {
                                        if ( elem.ByteLength() == 0 && (symInfo.ByteLength() != 0) ) {
						elem.setByteLength( symInfo.ByteLength(), true );
                                        }
                                        SymbolInfoDefault dim1Elem = new SymbolInfoDefault<>(elem,symInfo.qualifiedName + dim0, 0);
                                        if ( dim1Elem != null ) {
                                            if (symInfo.rootSymbol.hasBooleanFlags( 128L)   ) {
                                                ISymbol.Location loc = new ISymbol.Location(packed_upper_byte_offset, 0, 0);
                                                dim1Elem.getLocationList().add(loc);
                                            }
                                            if ( dim1Elem != null ) {
                                                    if ( DimCount  == 1 ) {
                                                        addrOffset += elemsize;
                                                        packed_upper_byte_offset += elemsize;

                                                        // Root level is an array element so
                                                        // dereference pointer if necessary
                                                        if ( dim1Elem.isPointer() ) {
                                                                dim1Elem.isFakePointerParent = true;
                                                        } else {
                                                                dim1Elem.isFinalLevel = true;
                                                        }

                                                    } else {

                                                        // This dimension will serve as a second level
                                                        if ( DimCount != 1 ) {
                                                            // Type info is set here 
                                                            dim1Elem.m_AbstractTypeInfo = abstractTypeInfo1;
                                                        }
                                                    }
                                                    dim1Elem.valueAsContentsOfPtr = symInfo.valueAsContentsOfPtr;
                                                    dim1Elem.valueAsContentsOfPtrPtr = symInfo.valueAsContentsOfPtrPtr;
												if ( dim0Limit > 100 ) {
													if ( (i % 100) == 0 ) {
														// group when number of elements > 100
														int from = i;
														int to = i + Math.min(99, dim0Limit - i - 1);
														String dim = String.format("[%d..%d]",from,to);
														subElemGrp = new SymbolInfoDefault(symInfo, elem.Address(), symInfo.Name() + dim);
                                                                                                        subElemGrp.setBooleanFlag(64L);
                                                                                                        subElemGrp.modifyName( symInfo.Name() + dim);
                                                                                                        subElemGrp.isRootLevel = true;
														subElemGrp.arraySubGroupInfo = new ISymbol.ArrayInfo();
														subElemGrp.arraySubGroupInfo.m_lSize = elemsize;
														subElemGrp.arraySubGroupInfo.m_lAddress = subElemGrp.Address();
                                                                                                        subElemGrp.setViewFormat( symInfo.getViewFormat(), false );
														symInfo.addChild(subElemGrp);
													}
													subElemGrp.addChild(dim1Elem);
                                                                                                        subElemGrp.arraySubGroupInfo.m_lDim[0]++;
                                                                                                        subElemGrp.arraySubGroupInfo.m_lSize += elemsize;
												} else {
													symInfo.addChild(dim1Elem);
												}
                                            }
                                        
                                        
                                        SymbolInfoDefault dim2Elem = null;
                                        for ( int j=0; j < dim1Limit; j++) {
                                            String dim1 = String.format("[%d]",j);
                                            if ( dim1Elem != null ) {
                                                elem = new SymbolDefault( dim1Elem,  addrOffset, dim1Elem.Name() + dim1);    
                                            }
                                            if ( elem != null ) {
                                                                elem.m_AbstractTypeInfo = "";

                                                                dim2Elem = new SymbolInfoDefault<>(elem,dim1Elem.qualifiedName + dim1, (dim1Elem.memberLevel) );
                                                                if ( dim2Elem != null ) {
                                                                    if ( symInfo.rootSymbol.hasBooleanFlags(128L) ) {
                                                                        ISymbol.Location loc = new ISymbol.Location(packed_upper_byte_offset, 0, 0);
                                                                        dim2Elem.getLocationList().add(loc);
                                                                    }
                                                                    if ( DimCount  == 2 ) {
                                                                        addrOffset += elemsize;
                                                                        packed_upper_byte_offset += elemsize;

                                                                        // Root level is an array element so
                                                                        // dereference pointer if necessary
                                                                        if ( dim2Elem.isPointer() ) {
                                                                                dim2Elem.isFakePointerParent = true;
                                                                        } else {
                                                                                dim2Elem.isFinalLevel = true;
                                                                        }
                                                                    } else {

                                                                        // This dimension will serve as a second level
                                                                        if ( DimCount > 2 ) {
                                                                            // Type info is set here 
                                                                            dim2Elem.m_AbstractTypeInfo = abstractTypeInfo2;
                                                                        }
                                                                    }
                                                                    dim2Elem.valueAsContentsOfPtr = symInfo.valueAsContentsOfPtr;
                                                                    dim2Elem.valueAsContentsOfPtrPtr = symInfo.valueAsContentsOfPtrPtr;
                                                                    if ( dim1Limit > 100 ) {
                                                                        if ( (j % 100) == 0 ) {
                                                                            // group when number of elements > 100
                                                                            int from = j;
                                                                            int to = j + Math.min(99, dim1Limit - j - 1);
                                                                            String dim = String.format("[%d..%d]",from,to);
                                                                            subElemGrp = new SymbolInfoDefault(dim1Elem, elem.Address(), dim1Elem.Name()+dim);
                                                                            subElemGrp.setBooleanFlag(64L);
                                                                            subElemGrp.modifyName( dim1Elem.Name() + dim);
                                                                            subElemGrp.isRootLevel = true;
                                                                            subElemGrp.arraySubGroupInfo = new ISymbol.ArrayInfo();
                                                                            subElemGrp.arraySubGroupInfo.m_lAddress = subElemGrp.Address();
                                                                            subElemGrp.setViewFormat( dim1Elem.getViewFormat(),false );
                                                                            subElemGrp.arraySubGroupInfo.m_lDim[0] = 1;
                                                                            dim1Elem.addChild(subElemGrp);
                                                                        }
                                                                        subElemGrp.addChild(dim2Elem);
                                                                        subElemGrp.arraySubGroupInfo.m_lDim[1]++;
                                                                        subElemGrp.arraySubGroupInfo.m_lSize += elemsize;
                                                                    } else { // or just add element
                                                                        dim1Elem.addChild(dim2Elem);
                                                                    }
                                                                }
                                                        }
                                                        // Array Dimension 3
                                                        SymbolInfoDefault dim3Elem = null;
                                            
                                                        for ( int k = 0; k < dim2Limit; k++) {
                                                            String dim2 = String.format("[%d]",k);
                                                            if ( dim2Elem != null ) {
                                                                elem = new SymbolDefault( dim2Elem, addrOffset,  dim2Elem.Name() + dim2);
                                                            }
                                                            if ( elem != null ) {
                                                                            elem.m_AbstractTypeInfo = "";

                                                                            dim3Elem = new SymbolInfoDefault<>(elem, dim2Elem.qualifiedName + dim2, (dim2Elem.memberLevel) );
                                                                            if ( dim3Elem != null ) {
                                                                                if ( symInfo.rootSymbol.hasBooleanFlags(128L) ) {
                                                                                    ISymbol.Location loc = new ISymbol.Location(packed_upper_byte_offset, 0, 0);
                                                                                    dim3Elem.getLocationList().add(loc);
                                                                                }
                                                                                if ( DimCount  == 3 ) {
                                                                                    // This is the last array level so we modify the address when we built the element
                                                                                    addrOffset += elemsize;
                                                                                    packed_upper_byte_offset += elemsize;

                                                                                    // Root level is an array element so
                                                                                    // dereference pointer if necessary
                                                                                    if ( dim3Elem.isPointer() ) {
                                                                                            dim3Elem.isFakePointerParent = true;
                                                                                    } else {
                                                                                            dim3Elem.isFinalLevel = true;
                                                                                    }
                                                                                } else {

                                                                                    // This dimension will serve as a second level
                                                                                    if ( DimCount > 3 ) {
                                                                                        // Type info is set here 
                                                                                        dim3Elem.m_AbstractTypeInfo = abstractTypeInfo3;
                                                                                    }
                                                                                }
                                                                                dim3Elem.valueAsContentsOfPtr = symInfo.valueAsContentsOfPtr;
                                                                                dim3Elem.valueAsContentsOfPtrPtr = symInfo.valueAsContentsOfPtrPtr;
                                                                                if ( dim2Limit > 100 ) {
                                                                                    if ( (k % 100) == 0 ) {
                                                                                        // group when number of elements > 100
                                                                                        int from = k;
                                                                                        int to = k + Math.min(99, dim2Limit - k - 1);
                                                                                        String dim = String.format("[%d..%d]",from,to);
                                                                                        subElemGrp = new SymbolInfoDefault(dim2Elem, elem.Address(), dim2Elem.Name()+dim);
                                                                                        subElemGrp.setBooleanFlag(64L);
                                                                                        subElemGrp.modifyName( dim2Elem.Name() + dim);
                                                                                        subElemGrp.isRootLevel = true;
                                                                                        subElemGrp.arraySubGroupInfo = new ISymbol.ArrayInfo();
                                                                                        subElemGrp.arraySubGroupInfo.m_lAddress = subElemGrp.Address();
                                                                                        subElemGrp.setViewFormat( dim2Elem.getViewFormat(),false );
                                                                                        subElemGrp.arraySubGroupInfo.m_lDim[0] = 1;
                                                                                        subElemGrp.arraySubGroupInfo.m_lDim[1] = 1;
                                                                                        dim2Elem.addChild(subElemGrp);
                                                                                    }
                                                                                    subElemGrp.addChild(dim3Elem);
                                                                                    subElemGrp.arraySubGroupInfo.m_lDim[2]++;
                                                                                    subElemGrp.arraySubGroupInfo.m_lSize += elemsize;
                                                                                } else { // or just add element
                                                                                    dim2Elem.addChild(dim3Elem);
                                                                                }
                                                                            }
                                                            }
                                                        
                                                        // Array Dimension 4
                                                       SymbolInfoDefault dim4Elem = null;
                                                       
                                                        for ( int l = 0; l < dim3Limit; l++) {
                                                            String dim3 = String.format("[%d]",l);
                                                            if ( dim3Elem != null ) {
                                                                elem = new SymbolDefault(dim3Elem,  addrOffset, dim3Elem.Name() + dim3);
                                                            }
                                                            if ( elem != null ) {
                                                                            elem.m_AbstractTypeInfo = "";

                                                                            dim4Elem = new SymbolInfoDefault<>(elem,dim3Elem.qualifiedName + dim3, (dim3Elem.memberLevel) );
                                                                            if ( dim4Elem != null ) {
                                                                                if ( symInfo.rootSymbol.hasBooleanFlags(128L) ) {
                                                                                    ISymbol.Location loc = new ISymbol.Location(packed_upper_byte_offset, 0, 0);
                                                                                    dim4Elem.getLocationList().add(loc);
                                                                                }
                                                                                if ( DimCount  == 4 ) {
                                                                                    addrOffset += elemsize;
                                                                                    packed_upper_byte_offset += elemsize;
                                                                                    dim4Elem.m_AbstractTypeInfo = abstractTypeInfo4;
                                                                                    // Root level is an array element so
                                                                                    // dereference pointer if necessary
                                                                                    if ( dim4Elem.isPointer() ) {
                                                                                            dim4Elem.isFakePointerParent = true;
                                                                                    } else {
                                                                                            dim4Elem.isFinalLevel = true;
                                                                                    }
                                                                                } else {
                                                                                    elem.m_AbstractTypeInfo = abstractTypeInfo4;
                                                                                }
                                                                                dim4Elem.valueAsContentsOfPtr = symInfo.valueAsContentsOfPtr;
                                                                                dim4Elem.valueAsContentsOfPtrPtr = symInfo.valueAsContentsOfPtrPtr;
                                                                                if ( dim3Limit > 100 ) {
                                                                                    if ( (l % 100) == 0 ) {
                                                                                        // group when number of elements > 100
                                                                                        int from = l;
                                                                                        int to = l + Math.min(99, dim3Limit - l - 1);
                                                                                        String dim = String.format("[%d..%d]",from,to);
                                                                                        subElemGrp = new SymbolInfoDefault(dim3Elem, elem.Address(), dim3Elem.Name()+dim);
                                                                                        subElemGrp.setBooleanFlag(64L);
                                                                                        subElemGrp.modifyName( dim3Elem.Name() + dim);
                                                                                        subElemGrp.isRootLevel = true;
                                                                                        subElemGrp.arraySubGroupInfo = new ISymbol.ArrayInfo();
                                                                                        subElemGrp.setViewFormat( dim3Elem.getViewFormat() ,false );
                                                                                        subElemGrp.arraySubGroupInfo.m_lDim[0] = 1;
                                                                                        subElemGrp.arraySubGroupInfo.m_lDim[1] = 1;
                                                                                        subElemGrp.arraySubGroupInfo.m_lDim[2] = 1;
                                                                                        subElemGrp.arraySubGroupInfo.m_lAddress = subElemGrp.Address();
                                                                                        dim3Elem.addChild(subElemGrp);
                                                                                    }
                                                                                    subElemGrp.addChild(dim4Elem);
                                                                                    subElemGrp.arraySubGroupInfo.m_lDim[3]++;
                                                                                    subElemGrp.arraySubGroupInfo.m_lSize += elemsize;
                                                                                } else { // or just add element
                                                                                    dim3Elem.addChild(dim4Elem);
                                                                                }
                                                                            }
                                                                    }
                                                            }
                                                            // After each row in 4th array
                                                            // we pad if necessary
                                                            if ( DimCount == 4 && dim4Correction != 0) {
                                                                addrOffset = addrOffset + dim4Correction;
                                                            }
                                                        }
                                                // For each group finished in dim3
							// pad add to address
                                                if ( DimCount == 3 && dim3Correction != 0) {
                                                    addrOffset = addrOffset + dim3Correction;
                                                }
                                            }
                                        // Same as above for 2nd array
                                        // takes care of padding
                                        if ( DimCount == 2 && dim2Correction != 0) {
                                            addrOffset = addrOffset + dim2Correction;
                                        }
                                    }
				}
                        }
                }
                return symInfo;
        }
        private SymbolInfo buildStructArrayMembersList( SymbolInfoDefault symInfo, long lPC ) {
                long paddr = checkPointerDereference( symInfo, false);
                // this is a struct so we can unconditionally go to its children.  
                return buildStructArrayMembersList(symInfo, lPC, paddr);
        }

    private SymbolInfo buildStructArrayMembersList(SymbolInfoDefault symInfo, long lPC, long aryAddress)
    {          
      assert(symInfo.isArray());
      assert(symInfo instanceof SymbolDefault);
      List<SymbolInfo> childrenList = new LinkedList<SymbolInfo>();
      ISymbol.ArrayInfo aryInfo = null;

      try
      {
          aryInfo = symInfo.getAryInfo();
          if((aryInfo == null) || (aryInfo.m_lDim[0] == 0))
          {
             aryInfo = m_translator.getArrayInfo(symInfo.qualifiedName, lPC);
          }
      }
      catch (TranslatorException ex)
      {
          m_Logger.logp(Level.FINEST, "SymbolViewDefault", "buildStructArrayMembersList(SymbolInfoDefault, long, long)",
                    "Error retrieving Array information.");
      }
      
      if(aryInfo != null) 
      {
        symInfo.isRootLevel = true;
        
        if(aryInfo.m_lAddress == 0) aryInfo.m_lAddress = aryAddress;
        
        int elemsize = 1;
        int DimCount = 0;
        for(long  elements : aryInfo.m_lDim)
        {
          if(elements > 0)
          {
            symInfo.m_AbstractTypeInfo = symInfo.m_AbstractTypeInfo + String.format("[%d]", elements);
            elemsize *= elements;
            DimCount++;
          }
        }
        
        // Recalculate element size.
        elemsize = (int)(aryInfo.m_lSize / elemsize);
        String abstractTypeInfo1 = buildSupplementalArrayTypeInfo(aryInfo, 0);
        String abstractTypeInfo2 = buildSupplementalArrayTypeInfo(aryInfo, 1);
        String abstractTypeInfo3 = buildSupplementalArrayTypeInfo(aryInfo, 2);
        String abstractTypeInfo4 = buildSupplementalArrayTypeInfo(aryInfo, 3);
        SymbolInfoDefault subElemGrp = null;

        long addrOffset = aryAddress;
        // When sequencing through an array, we can obtain the array base address from the symbol's 
        // qualifiedName. In cases where we are resolving a pointer base array (qualifiedName missing
        // base array info), we need to keep track of the address we are advancing from.
        long rootOffset = symInfo.Address();
        
        SymbolInfoDefault dim0Elem;
        SymbolDefault elem;
        int dim0Limit = DimCount == 1 ? (int)Math.min(maxObjectResolveDepth, aryInfo.m_lDim[0]) : (int)aryInfo.m_lDim[0];
        int dim1Limit = DimCount == 2 ? (int)Math.min(maxObjectResolveDepth, aryInfo.m_lDim[1]) : (int)aryInfo.m_lDim[1];
        int dim2Limit = DimCount == 3 ? (int)Math.min(maxObjectResolveDepth, aryInfo.m_lDim[2]) : (int)aryInfo.m_lDim[2];
        int dim3Limit = DimCount == 4 ? (int)Math.min(maxObjectResolveDepth, aryInfo.m_lDim[3]) : (int)aryInfo.m_lDim[3];

        // If a dimension was cut at the resolve depth limit, account for the remaining skipped elements 
        // when computing intermediate addresses.
        int dim2Correction = (int)(dim1Limit == aryInfo.m_lDim[1] ? 0 : (aryInfo.m_lDim[1] - dim1Limit) * elemsize);
        int dim3Correction = (int)(dim2Limit == aryInfo.m_lDim[2] ? 0 : (aryInfo.m_lDim[2] - dim2Limit) * elemsize);
        int dim4Correction = (int)(dim3Limit == aryInfo.m_lDim[3] ? 0 : (aryInfo.m_lDim[3] - dim3Limit) * elemsize);

        for(int i = 0; i < dim0Limit; i++)
        {
          String dim0 = String.format("[%d]", i);
          elem = new SymbolDefault(symInfo.rootSymbol, rootOffset, symInfo.Name() + dim0);
          if(elem != null)
          {
            dim0Elem = new SymbolInfoDefault(elem, symInfo.qualifiedName + dim0, 0);
            if(dim0Elem != null)
            {
                if(DimCount == 1)
                {
                    if(symInfo.isPointer())
                    {
                        addrOffset = checkPointerDereference(dim0Elem, false);
                        buildStructMembersList(dim0Elem, lPC, addrOffset);
                        rootOffset += getIntrinsicSizeInformation(symInfo);
                    }
                    else
                    {
                        buildStructMembersList(dim0Elem, lPC, addrOffset);
                        addrOffset += elemsize;
                        rootOffset += elemsize;
                    }
                    
                    dim0Elem.isFinalLevel = true;
                }
                else
                {
                    dim0Elem.m_AbstractTypeInfo = abstractTypeInfo1;
                }

                dim0Elem.valueAsContentsOfPtr = symInfo.valueAsContentsOfPtr;
                dim0Elem.valueAsContentsOfPtrPtr = symInfo.valueAsContentsOfPtrPtr;

                if(dim0Limit > 100)
                {
                    if((i % 100) == 0)
                    {
                        int from = i;
                        int to = i + Math.min(99, dim0Limit-i-1);
                        String dim = String.format("[%d..%d]", from, to);
                        subElemGrp = new SymbolInfoDefault(symInfo, elem.Address(), symInfo.Name() + dim);
                        subElemGrp.setBooleanFlag(64L);
                        subElemGrp.modifyName(symInfo.Name() + dim);
                        subElemGrp.isRootLevel = true;
                        subElemGrp.arraySubGroupInfo = new ISymbol.ArrayInfo();
                        subElemGrp.arraySubGroupInfo.m_lAddress = subElemGrp.Address();
                        symInfo.addChild(subElemGrp);
                    }
                    subElemGrp.addChild(dim0Elem);
                    subElemGrp.arraySubGroupInfo.m_lDim[0] += 1;
                    subElemGrp.arraySubGroupInfo.m_lSize += elemsize;
                }
                else
                {
                    symInfo.addChild(dim0Elem);
                }

                SymbolInfoDefault dim1Elem = null;
                for(int j = 0; j < dim1Limit; j++)
                {
                    String dim1 = String.format("[%d]", j);
                    elem = new SymbolDefault(dim0Elem, rootOffset, dim0Elem.Name() + dim1);
                    if(elem != null)
                    {
                        elem.m_AbstractTypeInfo = "";
                        dim1Elem = new SymbolInfoDefault(elem, dim0Elem.qualifiedName + dim1, dim0Elem.memberLevel);
                        if(dim1Elem != null)
                        {
                            if(DimCount == 2)
                            {
                                if(symInfo.isPointer())
                                {
                                    addrOffset = checkPointerDereference(dim1Elem, false);
                                    buildStructMembersList(dim1Elem, lPC, addrOffset);
                                    rootOffset += getIntrinsicSizeInformation(symInfo);
                                }
                                else
                                {
                                    buildStructMembersList(dim1Elem, lPC, addrOffset);
                                    addrOffset += elemsize;
                                    rootOffset += elemsize;
                                }
                                dim1Elem.isFinalLevel = true;
                            }
                            else
                            {
                                dim1Elem.m_AbstractTypeInfo = abstractTypeInfo2;
                            }

                            dim1Elem.valueAsContentsOfPtr = symInfo.valueAsContentsOfPtr;
                            dim1Elem.valueAsContentsOfPtrPtr = symInfo.valueAsContentsOfPtrPtr;

                            if(dim1Limit > 100)
                            {
                                if((j % 100) == 0)
                                {
                                    int from = j;
                                    int to = j + Math.min(99, dim1Limit-j-1);
                                    String dim = String.format("[%d..%d]", from, to);
                                    subElemGrp = new SymbolInfoDefault(dim0Elem, elem.Address(), dim0Elem.Name() + dim);
                                    subElemGrp.setBooleanFlag(64L);
                                    subElemGrp.modifyName(dim0Elem.Name() + dim);
                                    subElemGrp.isRootLevel = true;
                                    subElemGrp.arraySubGroupInfo = new ISymbol.ArrayInfo();
                                    subElemGrp.arraySubGroupInfo.m_lAddress = subElemGrp.Address();
                                    subElemGrp.arraySubGroupInfo.m_lDim[0] = 1;				
                                    dim0Elem.addChild(subElemGrp);
                                }
                                subElemGrp.addChild(dim1Elem);
                                subElemGrp.arraySubGroupInfo.m_lDim[1] += 1;
                                subElemGrp.arraySubGroupInfo.m_lSize += elemsize;
                            }
                            else
                            {
                                dim0Elem.addChild(dim1Elem);
                            }
                        }
                        SymbolInfoDefault dim2Elem = null;
                        for(int k = 0; k < dim2Limit; k++)
                        {
                            String dim2 = String.format("[%d]", k);
                            if(dim1Elem != null) elem =
                              new SymbolDefault(dim1Elem, rootOffset, dim1Elem.Name() + dim2);

                            if(elem != null)
                            {
                                elem.m_AbstractTypeInfo = "";
                                dim2Elem = new SymbolInfoDefault(elem, dim1Elem.qualifiedName + dim2, dim1Elem.memberLevel);
                                if(dim2Elem != null)
                                {
                                    if(DimCount == 3)
                                    {
                                        if(symInfo.isPointer())
                                        {
                                            addrOffset = checkPointerDereference(dim2Elem, false);
                                            buildStructMembersList(dim2Elem, lPC, addrOffset);
                                            rootOffset += getIntrinsicSizeInformation(symInfo);
                                        }
                                        else
                                        {
                                            buildStructMembersList(dim2Elem, lPC, addrOffset);
                                            addrOffset += elemsize;
                                            rootOffset += elemsize;
                                        }
                                        dim2Elem.isFinalLevel = true;
                                    }
                                    else
                                    {
                                        dim2Elem.m_AbstractTypeInfo = abstractTypeInfo3;
                                    }

                                    dim2Elem.valueAsContentsOfPtr = symInfo.valueAsContentsOfPtr;
                                    dim2Elem.valueAsContentsOfPtrPtr = symInfo.valueAsContentsOfPtrPtr;

                                    if(dim2Limit > 100)
                                    {
                                        if((k % 100) == 0)
                                        {
                                            int from = k;
                                            int to = k + Math.min(99, dim2Limit-k-1);
                                            String dim = String.format("[%d..%d]", from, to);
                                            subElemGrp = new SymbolInfoDefault(dim1Elem, elem.Address(), dim1Elem.Name() + dim);
                                            subElemGrp.setBooleanFlag(64L);
                                            subElemGrp.modifyName(dim1Elem.Name() + dim);
                                            subElemGrp.isRootLevel = true;
                                            subElemGrp.arraySubGroupInfo = new ISymbol.ArrayInfo();
                                            subElemGrp.arraySubGroupInfo.m_lAddress = subElemGrp.Address();
                                            subElemGrp.arraySubGroupInfo.m_lDim[0] = 1;	         
                                            subElemGrp.arraySubGroupInfo.m_lDim[1] = 1;            
                                            dim1Elem.addChild(subElemGrp);
                                         }
                                        subElemGrp.addChild(dim2Elem);
                                        subElemGrp.arraySubGroupInfo.m_lDim[2] += 1;
                                        subElemGrp.arraySubGroupInfo.m_lSize += elemsize;
                                    }
                                    else
                                    {
                                        dim1Elem.addChild(dim2Elem);
                                    }
                                }
                            }
                            SymbolInfoDefault dim3Elem = null;
                            for(int l = 0; l < dim3Limit; l++)
                            {
                                String dim3 = String.format("[%d]", l);
                                if(dim2Elem != null) elem = 
                                  new SymbolDefault(dim2Elem, rootOffset, dim2Elem.Name() + dim3);

                                if(elem != null)
                                {
                                    elem.m_AbstractTypeInfo = "";
                                    dim3Elem = new SymbolInfoDefault(elem, dim2Elem.qualifiedName + dim3, dim2Elem.memberLevel);
                                    if(dim3Elem != null)
                                    {
                                        if(DimCount == 4)
                                        {
                                            if(symInfo.isPointer())
                                            {
                                                addrOffset = checkPointerDereference(dim3Elem, false);
                                                buildStructMembersList(dim3Elem, lPC, addrOffset);
                                                rootOffset += getIntrinsicSizeInformation(symInfo);
                                            }
                                            else
                                            {
                                                buildStructMembersList(dim3Elem, lPC, addrOffset);
                                                addrOffset += elemsize;
                                                rootOffset += elemsize;
                                            }
                                            dim3Elem.m_AbstractTypeInfo = abstractTypeInfo4;
                                            dim3Elem.isFinalLevel = true;
                                        }
                                        else
                                        {
                                            elem.m_AbstractTypeInfo = abstractTypeInfo4;
                                        }

                                        dim3Elem.valueAsContentsOfPtr = symInfo.valueAsContentsOfPtr;
                                        dim3Elem.valueAsContentsOfPtrPtr = symInfo.valueAsContentsOfPtrPtr;

                                        if(dim3Limit > 100)
                                        {
                                            if((l % 100) == 0)
                                            {
                                                int from = l;
                                                int to = l + Math.min(99, dim3Limit-l-1);
                                                String dim = String.format("[%d..%d]", from, to);
                                                subElemGrp = new SymbolInfoDefault(dim2Elem, elem.Address(), dim2Elem.Name() + dim);
                                                subElemGrp.setBooleanFlag(64L);
                                                subElemGrp.modifyName(dim2Elem.Name() + dim);
                                                subElemGrp.isRootLevel = true;
                                                subElemGrp.arraySubGroupInfo = new ISymbol.ArrayInfo();
                                                subElemGrp.arraySubGroupInfo.m_lAddress = subElemGrp.Address();
                                                subElemGrp.arraySubGroupInfo.m_lDim[0] = 1;
                                                subElemGrp.arraySubGroupInfo.m_lDim[1] = 1;
                                                subElemGrp.arraySubGroupInfo.m_lDim[2] = 1;
                                                dim2Elem.addChild(subElemGrp);
                                            }
                                            subElemGrp.addChild(dim3Elem);
                                            subElemGrp.arraySubGroupInfo.m_lDim[3] += 1;
                                            subElemGrp.arraySubGroupInfo.m_lSize += elemsize;
                                        }
                                        else
                                        {
                                            dim2Elem.addChild(dim3Elem);
                                        }
                                    }
                                }
                            }
                            // If we are resolving a pointer based array and have hit the resolve depth limit, 
                            // need to increment our address offset by the remaining skipped elements
                            if(DimCount == 4)
                            {
                                if(dim4Correction != 0)
                                {
                                    rootOffset += dim4Correction;
                                    addrOffset += dim4Correction;
                                }
                            }
                        }
                        if(DimCount == 3)
                        {
                             if(dim3Correction != 0)
                             {
                                 rootOffset += dim3Correction;
                                 addrOffset += dim3Correction;
                             }
                        }
                    }
                }
                if(DimCount == 2)
                {
                    if(dim2Correction != 0)
                    {
                        rootOffset += dim2Correction;
                        addrOffset += dim2Correction;
                    }
                }
            }
          }
        }
      }
      return symInfo;
    }
    
    private byte[] readMemoryBlock(Object infoObject, long address, long len )
    {
        byte[] buf = null;
        byte[] initialBuf = null;
        int tmpLen = (int) len;
        boolean isProgAddress = false;
        boolean isPackedUpperByte = false;
        long virtualAddr = address;
        boolean isIntegral = true;
        eSymbolMemory memType = null;
        if(infoObject instanceof eSymbolMemory)
            memType = (eSymbolMemory)infoObject;
        else if(infoObject instanceof SymbolInfo)
        {
            memType = ((SymbolInfo)infoObject).Memory();
            if(((SymbolInfo)infoObject).hasBooleanFlags(128L))
            {
                isPackedUpperByte = true;
                if(((SymbolInfo)infoObject).isArray() || ((SymbolInfo)infoObject).isStruct())
                    isIntegral = false;
                if(((SymbolInfo)infoObject).getLocationList().size() > 1)
                {
                    virtualAddr = ((SymbolInfo)infoObject).getLocationList().get(1).addr;
                }
            }
        }
        else
            assert(false);
        
        VirtualMemory vmemFileRegs = m_FileRegs != null ? m_FileRegs.GetVirtualMemory() : null;
        VirtualMemory vmemProgram = m_Program != null ? m_Program.GetVirtualMemory() : null;
        VirtualMemory vmemEEData = m_EEDataMem != null ? m_EEDataMem.GetVirtualMemory() : null;
        
        if(m_Device.getFamily() == FamilyDefinitions.Family.PIC32 && (vmemFileRegs != null) && (vmemProgram != null))
        {
            // need to check addresses on PIC32 file registers in case a program address was
            //  passed in with a file register type context.
            if(vmemFileRegs.IsValidAddress(address) == false && vmemProgram.IsValidAddress(address) == true)
            {
                isProgAddress = true;
            }
        }
        
        if((isProgAddress == false) && (memType == eSymbolMemory.FILE_REGISTER) || 
           (memType == eSymbolMemory.IFILE_REGISTER))
        {
            if(vmemFileRegs != null)
            {
                buf = new byte[(int)len];		     
                if(vmemFileRegs.IsValidAddress(address))
                {	
                    vmemFileRegs.RefreshFromTarget(address, len); 
                    vmemFileRegs.Read(address, len, buf); 
                }
            }
        }
        else if(memType == eSymbolMemory.EEPROM)
        {
            if(vmemEEData != null)
            {
                buf = new byte[(int)len];		     
                if(vmemEEData.IsValidAddress(address))
                {	
                    vmemEEData.RefreshFromTarget(address, len); 
                    vmemEEData.Read(address, len, buf); 
                }
            }
        }
        else if((isProgAddress == true) || (memType == eSymbolMemory.PROGRAM))
        {
            if(vmemProgram != null)
            {
                boolean isPackable = true;
                boolean hasPhantomByte = false;
                boolean skipFirstByte = false;
                int memWordSize = m_Program.WordSize();	
                int virtual_offset = 0;
                if(m_Device != null)
                {
                    long implmsk = 0;
                    implmsk = m_Device.getMemTraits().getCodeWordTraits().getImplMask();
                    int instr_bits = Long.bitCount(implmsk);
                    if((instr_bits % 8) != 0)
                    {
                        // non byte trait; memWordSize can't be used in calcs.
                        tmpLen *= memWordSize;
                        isPackable = false;
                    }
                    else if((instr_bits % 3) == 0)
                    {
                        hasPhantomByte = true;
                        if(isPackedUpperByte)
                        {
                            tmpLen *= m_Program.WordSize();
                            virtual_offset = (int) (virtualAddr % 3);
                            try
                            {
                                address = (virtualAddr / 3) * 2;
                            }
                            catch (Exception ex)
                            {

                            }
                        }
                        else
                        {
                            tmpLen *= m_Program.WordIncrement();
                            if((address % m_Program.WordIncrement()) != 0)
                            {
                                address = (address / m_Program.WordIncrement()) * m_Program.WordIncrement();
                                skipFirstByte = true;
                            }
                        }
                    }
                }
                
                initialBuf = new byte[tmpLen];	
                if(initialBuf != null)
                {
                    if(vmemProgram.IsValidAddress(address))
                    {
                        vmemProgram.RefreshFromTarget(address, tmpLen);
                        if(vmemProgram.Read(address, tmpLen, initialBuf) == tmpLen)
                        {
                            if(isPackable == false)
                            {
                                buf = new byte[tmpLen];
                                if(buf != null)
                                {
                                    int cnt = 0;
                                    int idx = 0;
                                    for(byte b : initialBuf)
                                    {
                                        if((cnt % memWordSize) == 0)                                
                                            buf[idx++] = initialBuf[cnt];   
                                        cnt++;
                                    }
                                }
                            }
                            else if(hasPhantomByte)
                            {
                                buf = new byte[tmpLen];
                                if(isPackedUpperByte)
                                {
                                    if(buf != null)
                                    {
                                        int cnt = 0;
                                        int idx = 0;
                                        for(byte b : initialBuf)
                                        {
                                            if(virtual_offset != 0)
                                            {
                                                if(cnt >= virtual_offset)
                                                    buf[idx++] = initialBuf[cnt];
                                            }
                                            else
                                            {
                                                if( ((cnt+1) % memWordSize) != 0)                                
                                                    buf[idx++] = initialBuf[cnt];   
                                            }
                                            cnt++;
                                        }
                                    }
                                }
                                else
                                {
                                    if(buf != null)
                                    {
                                        int cnt = 0;
                                        int idx = 0;
                                        for(byte b : initialBuf)
                                        {
                                            if((cnt % memWordSize) == 0)
                                            {
                                                if(skipFirstByte)
                                                    skipFirstByte = false;
                                                else
                                                    buf[idx++] = initialBuf[cnt];   
                                                buf[idx++] = initialBuf[cnt+1]; 
                                            }
                                            cnt++;
                                        }
                                    } 
                                }
                            }
                            else
                                buf = initialBuf;
                        }
                    }
                }
            }
        }
        
        return buf;
    }
    
    private List<SymbolInfo> getFlattenedArrayMembers(SymbolInfo parent) {
      List<SymbolInfo> temp = new ArrayList<SymbolInfo>();
      
      assert parent.isArray();
      
      for(SymbolInfo s : parent.getMembers()) {
         // Virtual array sub-groups are replaced by their own members.
         if(s.hasBooleanFlags(64L) && (s.getMemberCount() > 0))
            temp.addAll(getFlattenedArrayMembers(s));
         else
            temp.add(s);
      }
            
      return temp;
        
   }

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
        if (!isIntegralType((SymbolDefault) symInfo, true)) { // check siutability of supplied variable
            m_Logger.logp ( Level.FINEST, "SymbolViewDefault", "getIntegralArrayMemberValues(SymbolInfo)", "Parameter symInfo is not an Integral Array!");
            return false;   // non integer members here
        }

        // fetch the compilers size encoding for the array levels

        ISymbol.ArrayInfo aryInfo = symInfo.getAryInfo();
        if (aryInfo != null) {
            int elemsize = 1;
            int lastDim = 0;
            for (long elements : aryInfo.m_lDim) {
                if (elements > 0) {
                    elemsize *= elements;
                    lastDim++;
                }
            }
            elemsize = (int) (aryInfo.m_lSize / elemsize);

            int dataIdx = 0;

            byte[] data = null;
            if (!((SymbolInfoDefault) symInfo).valueAsContentsOfPtr) {
                int max_depth = 512;
                data = readMemoryBlock(symInfo, symInfo.Address(), Math.min(max_depth, aryInfo.m_lSize));
                if (data == null) {
                    m_Logger.logp ( Level.FINEST, "SymbolViewDefault", "getIntegralArrayMemberValues(SymbolInfo)", "Array block memory read failed!");
                }
            }

            for (SymbolInfo dim0member : getFlattenedArrayMembers(symInfo)) {      // for each single member in the array we will check sub-deminsional members
                memberCnt += 1;

                if(lastDim == 1) {
                    updateSymbolIntrinsics((SymbolInfoDefault)dim0member);
                    if (((SymbolInfoDefault) symInfo).valueAsContentsOfPtr) {
                        getIntegralPtrValue((SymbolInfoDefault)dim0member);
                    } else if(data != null) {
                        ((SymbolInfoDefault)dim0member).copyBufferOnFormatRequested = true;
                        ((SymbolInfoDefault)dim0member).m_ResolvedValue = formatIntegralValue(data, dataIdx, (SymbolInfoDefault)dim0member, ((SymbolInfoDefault)dim0member).m_ViewFormat);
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
        return memberCnt != 0;
    }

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


    private void updateSymbolIntrinsics(SymbolDefault symbol) {
        boolean hasMembers = (symbol instanceof SymbolInfo) ? ((SymbolInfo)symbol).getMemberCount()>0 : false;
        int type = SymbolType.BaseType(symbol.Type());
        symbol.m_varFormat = SymbolDefault.eVarFormat.VarFmtHex;

        symbol.m_zSigned = false;
        Class<? extends MemoryModel> memobj = null;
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

        switch (eFundamentalType.get(SymbolType.BaseType(symbol.Type()))) {
         case ST_FLOATMBE:
         case ST_FLOATMLE:
         case ST_FLOAT: case ST_FLOAT24:
             symbol.m_derivedSize = symbol.ByteLength();
             if (symbol.m_derivedSize == 0) {
                 symbol.m_derivedSize = 4;
             }
             symbol.m_varFormat = SymbolDefault.eVarFormat.VarFmtIEEE;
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
            symbol.m_derivedSize = 3;
            break;
          case ST_VOID:
            symbol.m_derivedSize = 2;
            if (m_Device.getFamily() == FamilyDefinitions.Family.PIC32)
               symbol.m_derivedSize = 4;
         break;
         default:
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
          return (isPointer && ((SymbolDefault)symbol).m_derivedPointerSize != 0) ? ((SymbolDefault)symbol).m_derivedPointerSize : ((SymbolDefault)symbol).m_derivedSize;
      }
      return 0;
  }

   /**
     * Adds the members of a struct type to the collection, expanding nested structs recursively.
     */
    private CopyOnWriteArrayList<ISymbol> getRecursiveMembers(
            CopyOnWriteArrayList<ISymbol> col, String name, long type, long lPC) {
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
            symbol = m_translator.symbolFromAddress(address, ISymbol.eSymbolMemory.FILE_REGISTER);
        } catch (TranslatorException ex) {
            Exceptions.printStackTrace(ex);
        }
        try {
            if (symbol != null && (SymbolType.BaseType(symbol.Type()) == SymbolType.eFundamentalType.ST_STRUCT.value())) {
              CopyOnWriteArrayList<ISymbol> col = new CopyOnWriteArrayList<>();
                col.addAll(m_translator.getTypeInfo(symbol.Name(), lPC));
                for (ISymbol s : col) {
                    if (s != null && (SymbolType.BaseType(s.Type()) == SymbolType.eFundamentalType.ST_STRUCT.value())) {
                        col = getRecursiveMembers(col, symbol.Name() + "." + s.Name(), s.Type(), lPC);
                    }
                }

                    for (ISymbol s: col) { // for each member of the varibale
                        SymbolDefault symInf = new SymbolDefault(s);
                        if(SymbolType.IsAry(s.Type()) ) { // watch for arrays of types
                            ISymbol.ArrayInfo aryInfo = s.getAryInfo();
                            if(aryInfo!=null) {
                                size += (int)(aryInfo.m_lSize);
                            }
                        } else {
                                if(SymbolType.BaseType(s.Type())!=SymbolType.eFundamentalType.ST_STRUCT.value()) {
                                    getIntrinsicSizeInformation(symInf);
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
            ex.printStackTrace();
        }
        return size;
    }


	private boolean isVoidType(SymbolDefault symbol) {
		if (SymbolType.eFundamentalType.get(SymbolType.BaseType(symbol.Type())) == SymbolType.eFundamentalType.ST_VOID) {
			return  true;
		} else if (SymbolType.eFundamentalType.get((int)symbol.Type()) == SymbolType.eFundamentalType.ST_VOID) {
			return  true;
		} else {
			return  false;
		}
	}

	private boolean isIntegralType(SymbolDefault symbol) {
		return  isIntegralType(symbol, false);
	}

	private int getArrayElementSize(ISymbol.ArrayInfo aryInfo) {
		if (aryInfo == null) {
			return  0;
		}

		int elemsize = 1;

		for (long elements : aryInfo.m_lDim) {
			if (elements > 0)       elemsize *= elements;
		}

		return  (int)(aryInfo.m_lSize / elemsize);
	}

	private boolean isIntegralType(SymbolDefault symbol, boolean	filterBaseType) {
		SymbolType.eFundamentalType		type;

		if (filterBaseType)     type = SymbolType.eFundamentalType.get(SymbolType.BaseType(symbol.Type()));
		else                    type = SymbolType.eFundamentalType.get((int)symbol.Type());
		switch (type) {
		    case ST_FLOATMBE:
		    case ST_FLOATMLE:
		    case ST_FLOAT:
		    case ST_FLOAT24:
		    case ST_DOUBLE:
		    case ST_LONGDOUBLE:
		    case ST_CHAR:
		    case ST_BOOLEAN:
		    case ST_UCHAR:
		    case ST_SHORT:
		    case ST_USHORT:
		    case ST_INT:
		    case ST_LONG:
		    case ST_LONGLONG:
		    case ST_SLONG:
		    case ST_UINT:
		    case ST_ULONG:
		    case ST_USLONG:
		    case ST_ULONGLONG:
		    case ST_VOID:
		        if (type == SymbolType.eFundamentalType.ST_DOUBLE && symbol.m_derivedSize == 0 && SymbolType.IsAry(symbol.Type())) {
		            // Derive the element byte size from the array dimensions
		            ISymbol.ArrayInfo aryInf = symbol.getAryInfo();
		            if (aryInf != null) {
		                int sz = getArrayElementSize(aryInf);
		                if (sz != 0) {
		                    symbol.internalByteLength(sz, true);
		                    if (sz == 4) {
		                        ((SymbolInfoDefault)symbol).setViewFormat(CommonEnumerations.eNumericFormat.eFmtIEEE, false);
		                        symbol.m_varFormat = SymbolDefault.eVarFormat.VarFmtIEEE;; // enable display as floating point value
		                    }
		                }
		            }
		            if (symbol.ByteLength() != 0)   return true;
		        } else {
		            return true;
		        }
				return  true;
		    case ST_ENUM:
		        if (symbol.m_derivedSize > 0) {
		            return true;
		        } else if (symbol.isTypedef()) {
		            if (symbol.ByteLength() != 0)   return true;        
		        }
		        break;
		    case ST_NULL:
		        // If no derived size, then check if it is pointer or array type
		        if (symbol.m_derivedSize == 0) {
		            if (SymbolType.IsAry(symbol.Type())) {
		                // Derive the element byte size from the array dimensions
		                ISymbol.ArrayInfo aryInf = symbol.getAryInfo();
		                if (aryInf != null) {
		                    int sz = getArrayElementSize(aryInf);
		                    if (sz != 0)    symbol.internalByteLength(sz, true);
		                }
		            } else if (SymbolType.IsPtr(symbol.Type())) {
		                return true;
		            }
		        }
		        if (symbol.ByteLength() != 0)   return true;
		        break;
		    default:
		        if (SymbolType.IsFcn(symbol.Type())) {  // Check if it is declared as FUNCTION
		            return true;
		        } else if (symbol instanceof SymbolInfoDefault && ((SymbolInfoDefault)symbol).evaluateAsIntegral) {
		            return  true;
		        }
		        break;
		}

		return  false;
	}

	private SymbolInfo findMemberFromQualifiedName(String expression, SymbolInfo symInfo) {
		for (SymbolInfo s : symInfo.getMembers()) {
			if (s instanceof SymbolInfoDefault) {
				if (((SymbolInfoDefault)s).qualifiedName != null) {
					if (((SymbolInfoDefault)s).qualifiedName.compareTo(expression) == 0) return  s;
				}
			}
		}

		return  null;
	}

	@Override
	public void Engage(Assembly assembly) throws PartyException {
		m_Session = assembly;
		Initialize(m_Session);
	}

	@Override
	public void Dismiss() {
		m_Session = null;
	}

	private void Initialize(Assembly session) throws PartyException {
		if (session != null) {
			FamilyDefinitions.Family  family;
			FamilyDefinitions.SubFamily  subFamily;
			Register                reg;

			if (m_SymbolErrorMap != null) m_SymbolErrorMap.clear();

			m_translator = session.getLookup().lookup(ITranslator.class);
			if (m_translator == null) {
				throw new PartyException("Unable to get Translator object from session!");
			}

			do {
				try {
					m_Device = session.GetDevice();
					TBLPTRU_ADDRESS = 0;
					if (m_Device instanceof xPIC) {
						family = m_Device.getFamily();
						subFamily = m_Device.getSubFamily();
						if (family == FamilyDefinitions.Family.PIC18) {
							java.util.Set<Map.Entry<Long, Node>> set = m_Device.getMainPartition().getRegisterMap().getAddrOntoSFR().entrySet();
							Iterator<Map.Entry<Long, Node>> iterator = set.iterator();
							for (; iterator.hasNext();) {
								Map.Entry<Long, Node> entry = iterator.next();
								long nAddr = entry.getKey();
								Node node_reg = entry.getValue();
								reg = new Register(node_reg);

								if (reg instanceof Register) {
									if (reg != null && reg.getName().compareTo("TBLPTRU") == 0) {
										TBLPTRU_ADDRESS = nAddr;
										break;
									}
								}
							}
						} else if (family == FamilyDefinitions.Family.DSPIC33 || family == FamilyDefinitions.Family.PIC24 || family == FamilyDefinitions.Family.DSPIC30) {
							String psvRegName = "PSVPAG";
							String corconRegName = "CORCON";
							VERIFY_PSV_STATUS = true;
							if (subFamily == FamilyDefinitions.SubFamily.PIC24EP || subFamily == FamilyDefinitions.SubFamily.DSPIC33LIGHT) {
								psvRegName = "DSRPAG";
								PSV_CAPABLE = true;
								VERIFY_PSV_STATUS = false;
							}
							java.util.Set<Map.Entry<Long, Node>> set = m_Device.getMainPartition().getRegisterMap().getAddrOntoSFR().entrySet();
							Iterator<Map.Entry<Long, Node>> iterator = set.iterator();
							for (; iterator.hasNext();) {
								Map.Entry<Long, Node> entry = iterator.next();
								long nAddr = entry.getKey();
								Node node_reg = entry.getValue();
								reg = new Register(node_reg);

								if (reg instanceof Register) {
									if (reg != null) {
										if (reg.getName().compareTo(psvRegName) == 0) {
											PSVPAG_ADDRESS = nAddr;
											if (PSV_CAPABLE)        break;
										} else if (reg.getName().compareTo(corconRegName) == 0) {
											CORCON_ADDRESS = nAddr;
											if (PSVPAG_ADDRESS != 0) break;
										}
									}
								}
							}
						}
					}
					break;
				} catch (Exception ex) {
					throw new PartyException(String.format("Unable to access device information database for %s", m_Session.GetDevice()), ex);
				}
			} while (true);

			m_Program = (MemoryModel)session.getLookup().lookup(ProgramMemory.class);
			if (m_Program == null) {
				String msg = String.format("%s: %s", "Unable to create Program Memory object for device", m_Device.getName());
				m_Logger.logp(Level.FINEST, "SymbolViewDefault", "Initialize()", msg);
			}

			m_ConfigBitsMem = (MemoryModel)session.getLookup().lookup(ConfigurationBits.class);
			if (m_ConfigBitsMem == null) {
				String msg = String.format("%s: %s", "Info: No Configuration bits Memory object for device", m_Device.getName());
				m_Logger.logp(Level.FINEST, "SymbolViewDefault", "Initialize()", msg);
			}

			m_EEDataMem = (MemoryModel)session.getLookup().lookup(EEData.class);
			if (m_EEDataMem == null) {
				String msg = String.format("%s: %s", "Info: No EEData Memory object for device", m_Device.getName());
				m_Logger.logp(Level.FINEST, "SymbolViewDefault", "Initialize()", msg);
			}

			m_FileRegs = (MemoryModel)session.getLookup().lookup(FileRegisters.class);
			if (m_FileRegs == null) {
				String msg = String.format("%s: %s", "Unable to create FileRegisters Memory object for device", m_Device.getName());
				m_Logger.logp(Level.FINEST, "SymbolViewDefault", "Initialize()", msg);
			}

			if (m_Device.getFamily() == FamilyDefinitions.Family.PIC32) {
				m_Stack = (MemoryModel)m_Session.getLookup().lookup(NMMR.class);
				m_PeriphMemory = (MemoryModel)session.getLookup().lookup(PeripheralMemory.class);
				m_VATT = session.getLookup().lookup(VATT.class);
			} else {
				m_Stack = (MemoryModel)m_Session.getLookup().lookup(FileRegisters.class);
				m_PeriphMemory = (MemoryModel)session.getLookup().lookup(FileRegisters.class);
			}
			m_EmulMem = (MemoryModel)session.getLookup().lookup(EmulationMemory.class);
			if (m_EmulMem == null) {
				String msg = String.format("%s: %s", "Unable to create Emulation Memory object for device", m_Device.getName());
				m_Logger.logp(Level.FINEST, "SymbolViewDefault", "Initialize()", msg);
			}
		} else {
			throw new PartyException("Assembly Session object is null. Engage() method must be called by Assembly first");
		}
	}

	@Override
	public synchronized Symbol getRawSymbol(String symbolName) {
		return getRawSymbol(symbolName, "compareTo");
	}

	@Override
	public synchronized Symbol getRawSymbol(String symbolName, String searchType) {
		for (Symbol s : getAllSymbols()) {

			if (searchType.compareToIgnoreCase("compareto") == 0) {
				if (s.Name().compareTo(symbolName.toString()) == 0) {
					return  s;
				}
			} else if (searchType.compareToIgnoreCase("startwith") == 0) {
				if (s.Name().startsWith(symbolName.toString())) {
					return  s;
				}
			} else if (searchType.compareToIgnoreCase("endswith") == 0) {
				if (s.Name().endsWith(symbolName.toString())) {
					return  s;
				}
			} else if (searchType.compareToIgnoreCase("contains") == 0) {
				if (s.Name().contains(symbolName.toString())) {
					return  s;
				}
			} else if (s.Name().compareTo(symbolName.toString()) == 0) {
				return  s;
			}
		}
		return  null;
	}

	@Override
	public synchronized Collection<Symbol> getAllSymbols() {
		LinkedList<Symbol>      symbols = new LinkedList<Symbol>();

		if (m_translator != null) {
			try {
				for (ISymbol s : m_translator.getSymbols()) {
					symbols.add(new SymbolDefault(s));
				}
				for (ISymbol s : m_translator.getSymbols(ISymbol.eSymbolScope.SYMBOLS_SPECIAL.value(), 0L)) {
					symbols.add(new SymbolDefault(s));
				}
			} catch (TranslatorException ex) {
				m_Logger.logp(Level.FINEST, "SymbolViewDefault",	"getAllSymbols()",	ex.getLocalizedMessage());
			}
		}

		return  symbols;
	}

	@Override
	public synchronized Collection<Symbol> getLabels(long lPC) {
		LinkedList<Symbol> labels = new LinkedList<Symbol>();

		if (m_translator != null) {
			try {
				for (ISymbol s : m_translator.getSymbols(ISymbol.eSymbolScope.SYMBOLS_ALL.value(), lPC)) {
					if (s.Name().length() > 0) {
						if (SymbolType.BaseType(s.Type()) == SymbolType.eFundamentalType.ST_LABEL.value() && s.Class() == SymbolType.eSymbolClasses.SC_LABEL.value()) {
							labels.add(new SymbolDefault(s));
						} else if (SymbolType.IsFcn(s.Type())) {
							labels.add(new SymbolDefault(s));
						}
					}
				}

				if (!labels.isEmpty())  Collections.sort(labels);
			} catch (TranslatorException ex) {
				m_Logger.logp(Level.FINEST, "SymbolViewDefault",	"getSymbols()",	ex.getLocalizedMessage());
			}
		}

		return  labels;
	}

	private String makeUniqeSymbol(String name, Long address) {
		if (name == null || name.isEmpty()) return  "";

		return  name + '@' + String.format("0x%04X", address);
	}

	@Override
	public synchronized Collection<Symbol> getSymbols(ISymbol.eSymbolScope scope, long lPC) {
		LinkedList<Symbol> symbols = new LinkedList<Symbol>();
		HashMap<String, Symbol> map = new HashMap<String, Symbol>();
		Map<String, Object> dupMap = new HashMap<String, Object>();

		if (m_translator != null) {
			try {
				for (ISymbol s : m_translator.getSymbols(scope.value(), lPC)) {
					map.put(makeUniqeSymbol(s.Name(), s.Address()), new SymbolDefault(s));
				}

				for(Map.Entry<String, Symbol> entry : map.entrySet()) {
					String name = entry.getKey();
					if (name.length() > 0) {

						if (name.startsWith("_")) {
							Symbol symbol = null;

							if (scope == ISymbol.eSymbolScope.SYMBOLS_LOCAL) {
								symbol = map.get(name);
							} else {
								symbol = map.get(name.substring(1));
							}
							if (symbol != null) {    // prevent NullPointerException
								if (!dupMap.containsKey(makeUniqeSymbol(symbol.Name(), symbol.Address()))) {
									// skip label symbols
									if (SymbolType.BaseType(entry.getValue().Type()) != SymbolType.eFundamentalType.ST_LABEL.value() && entry.getValue().Class() != SymbolType.eSymbolClasses.SC_LABEL.value()) {
										symbols.add(symbol);
										dupMap.put(makeUniqeSymbol(symbol.Name(), symbol.Address()), null);
									}
								}
							}
						} else if (scope == ISymbol.eSymbolScope.SYMBOLS_GLOBAL) {
							if (SymbolType.BaseType(entry.getValue().Type()) != SymbolType.eFundamentalType.ST_LABEL.value() && entry.getValue().Class() != SymbolType.eSymbolClasses.SC_LABEL.value()) {
								if (!dupMap.containsKey(makeUniqeSymbol(entry.getValue().Name(), entry.getValue().Address()))) {
									symbols.add(entry.getValue());
									dupMap.put(makeUniqeSymbol(entry.getValue().Name(), entry.getValue().Address()), null);
								}
							}
						} else {
							if (!dupMap.containsKey(makeUniqeSymbol(entry.getValue().Name(), entry.getValue().Address()))) {
								symbols.add(entry.getValue());
								dupMap.put(makeUniqeSymbol(entry.getValue().Name(), entry.getValue().Address()), null);
							}
						}
					}
				}

				if (!symbols.isEmpty()) Collections.sort(symbols);
				map = null;
				dupMap = null;                                                   
			} catch (TranslatorException ex) {
				m_Logger.logp(Level.FINEST, "SymbolViewDefault",	"getSymbols()",	ex.getLocalizedMessage());
			}
		}
		return  symbols;
	}

	/**
	 * Get formatted value for the given SymbolInfo based on the specified format
	 * 
	 * @param  symbol The SymbolInfo to be processed
	 * @param  format The format to be applied to the given SymbolInfo
	 * @return Return the formatted value string for the given SymbolInfo based on the requested format, else return blank
	 */
	@Override
	public synchronized String getFormattedValue(SymbolInfo symbol, CommonEnumerations.eNumericFormat format) throws SymbolViewException {
		String value = "";

		if (symbol instanceof SymbolInfoDefault) {
			byte[] buf = ((SymbolInfoDefault)symbol).memBytes;

			if (buf != null) {
				value = formatIntegralValue(buf, 0, (SymbolInfoDefault)symbol, format);
			}
			else {
				try {
					Long        val;

					val = symbol.getIntegalValue(true);
					switch (format) {
						case eFmtAscii:
							if (val >= 0 && val <= 127)	value = ConvUtils.convertASCIICharValueToFriendlyDisplayValue(new Character((char)val.byteValue()));
							else										value = "'.'";
							break;
						case eFmtBin:
							value = Long.toBinaryString(val);
							break;
						case eFmtHex:
							value = "0x" + Long.toHexString(val).toUpperCase();
							break;
						case eFmtDec:
							value = Long.toString(val);
							break;
						case eFmtOct:
							value = "0" + Long.toOctalString(val);
							break;
						default:
							value = Long.toString(val);
					}
				} catch (NumberFormatException ex) {
					if (symbol.getFormattedIntegralValue().isEmpty())  value = symbol.getViewValue();
				}
			}
		} else {
			throw new SymbolViewException("Invalid object type for parameter #1. Symbol Object Must be based on SymbolInfoDefault.class");
		}
		return  value;
	}

	private synchronized long sumMemberObjectSizes(SymbolInfo sym, long initSize) {
		long size = initSize;

		updateSymbolIntrinsics((SymbolInfoDefault)sym);

		if (sym.isArray()) {
			size += sym.getAryInfo().m_lSize;
		} else {
			if (sym.getMemberCount() > 0) {
				for (SymbolInfo symInf : sym.getMembers()) {

					if ((symInf.isArray() || symInf.isStruct() || symInf.isEnum()) == false)
						size += symInf.getDerivedIntrinsicSize();
					else
						size += sumMemberObjectSizes(symInf, 0);
				}

			} else {
				size += sym.getDerivedIntrinsicSize();
			}
		}

		return size;
	}

	@Override
	public synchronized long getDerivedObjectSize(ISymbol symbol) {
		long total = 0;
		SymbolInfo  symInf = null;

		try {
			try {
				symInf = resolve(symbol.Address(), symbol.Memory(), false);
			} catch (SymbolViewException ex) {
				if (symInf == null) {
					symInf = resolve(symbol.Name(), 0, false);
				}
			}
			total = sumMemberObjectSizes(symInf, total);
		} catch (SymbolViewException ex) {
			total = 0;
		}

		return total;
	}

	@Override
	public synchronized long getDerivedObjectSize(SymbolInfo symbol) {
		return  sumMemberObjectSizes(symbol, 0L);
	}

	public void Update(Object what) {
		if (what instanceof MemoryEvent) {
			MemoryEvent e = (MemoryEvent)what;
			switch (e.EventType()) {
				default:
					break;
			}
		}
	}
}
