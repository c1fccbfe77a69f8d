/*
 * Represents one node of a symbol tree for watch and variable views, built around a debugger
 * ISymbol or copied from another node. Each constructor works out a qualified path name, the file
 * scope, the base type and the symbol class, and then runs updateUserPropertySettings to load the
 * persisted display format, fixed-point split and user size. PropertyUtils stores these settings
 * under that qualified name. Parents build members through addChild, and a pointer's members can
 * be moved into hiddenChildren when its value is resolved as the contents of the pointer.
 * getViewType, getViewValue and getViewAddress turn this state into display strings, while the
 * setters write format and size choices back under the same name.
 */
package com.microchip.mplab.mdbcore.symbolview;

import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations;
import com.microchip.mplab.mdbcore.common.debug.CommonPreferences;
import com.microchip.mplab.mdbcore.common.debug.ConvUtils;
import com.microchip.mplab.mdbcore.common.debug.PointerAddressClassSupport;
import com.microchip.mplab.mdbcore.common.debug.SymbolType;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ELFPointerClassInfo;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.symbolview.exceptions.SymbolViewException;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import org.openide.util.NbBundle;

public class SymbolInfoDefault<T> extends SymbolDefault implements SymbolInfo {

    /**
     * PropertyUtils stores view format, fixed-point bits and user size under this path, so two
     * nodes that share a path also share their persisted settings.
     */
    String qualifiedName = "";// derived from MDB symbol Name()
    String fileScopeFileName = "";// derived from MDB symbol fileScopeFileName()
    /**
     * Nesting depth below the root, 0 at the root; a member named with the anonymous-field marker
     * gets one less. getViewType adds memory-space annotations only at depth 0, and isRootLevel
     * also depends on it.
     */
    int memberLevel = 0;
    /**
     * Cached at construction, so isStruct, isEnum, isChar and the other checks read it instead of
     * decoding Type() again.
     */
    int baseType = 0; // derived from MDB symbol Type()
    /**
     * Cached class code; isStructAndStructMember compares it against the member-of-struct, union
     * and class codes.
     */
    long symbolClass = 0;
    boolean forceLastElement = false;
    boolean isRootLevel = false; // signifies that this object was used at the root in a top level Watch variable or
    // local variable
    boolean isFinalLevel = false; // signifies that the symbol pointed to by this node is at the deepest level which is
    // used to resolve pointer dereferencing.  For root  symbols, this is also the root node
    //for elements which have been flagged to be evaluated as intergral types such as array elements with a
    //final data types
    // this is only valid and should only be true if this class is used as a structure member
    boolean evaluateAsIntegral = false; // base, intrinsic, fundamential types
    boolean isFinalFakePointerLevel = false; //final dereference pointer level sort of flag for struct linked list
    // pointer types
    boolean isFakePointerMember = false;// used to fid where a linked list pointer type at the structure element level
    // has been marked as resolvable and remembers the first level
    boolean isFakePointerParent = false;
    boolean isFakePointerArray = false;
    boolean isFakePointerArrayMember = false;
    /**
     * evaluateAdditionaPointerDerefDecoration subtracts this from the pointer level count, so
     * deeper fake-pointer members get fewer stars.
     */
    byte fakePointermemberLevel = 0; // used to determine last element index for linked lis struct traversing
    boolean valueAsContentsOfPtr = false; // only resolve as the first level contents
    boolean valueAsContentsOfPtrPtr = false;
    boolean addressIsCPURegisterRef = false;
    /**
     * When false on a pointer, getMemberCount and getMembers report no members, and the recursive
     * setters and previews skip its subtree.
     */
    boolean pointerMemberVisible = true;
    boolean copyBufferOnFormatRequested = false;
    boolean addressAdjustedForFrameOffset = false;
    boolean isStructElementAndStructPointer = false;
    boolean isResolvedStructPointer = false;
    boolean isDynamicExpression = false;
    /**
     * Caps how many flattened elements the ASCII string preview in getViewValue reads.
     */
    public final short MAX_ARRAY_PREVIEW_READ_DEPTH = 512;
    /**
     * Current display format, set in updateUserPropertySettings, setViewFormat and
     * setChildrenViewFormat.
     */
    CommonEnumerations.eNumericFormat m_ViewFormat = CommonEnumerations.eNumericFormat.eFmtDefault;

    //holds fixed point format information
    int m_fracMbits = -1;
    /**
     * A value of -1 means the bit split is unset; these are loaded only when the fractional format
     * is active, either globally or for this symbol.
     */
    int m_fracNbits = -1;
    boolean m_forceSigned = false;

    /**
     * Visible members in insertion order; addChild appends and returns getLast, which is the node
     * just added.
     */
    protected LinkedList<SymbolInfo> children = new LinkedList<SymbolInfo>();
    /**
     * Members set aside while a pointer resolves as the contents of what it points to;
     * setResolveValuesAsContentOfPtr moves them back and forth.
     */
    protected ArrayList<SymbolInfo> hiddenChildren = new ArrayList<SymbolInfo>();
    /**
     * Raw target bytes for this node, may be null; the copy constructor reads its length directly,
     * so a source without a buffer cannot be copied.
     */
    protected byte[] memBytes = null;
    /**
     * Property key under which the user-chosen byte length is persisted for this qualified name.
     */
    private final String PROP_USER_DEFINED_SIZE = "usersize"; //NON-NLS
    public SymbolViewException InternalEx = null;

    /**
     * Root-level node: its qualified name is just the symbol's own name, and its level stays 0.
     */
    public SymbolInfoDefault(ISymbol Obj) {
        super(Obj);
        this.rootSymbol = Obj;
        this.qualifiedName = this.rootSymbol.Name();
        this.fileScopeFileName = this.rootSymbol.fileScopeFileName();
        this.baseType = SymbolType.BaseType(this.rootSymbol.Type());
        this.symbolClass = this.rootSymbol.Class();
        updateUserPropertySettings(this.baseType);
    }

    /**
     * Node with a caller-supplied qualified name and depth; the qualified name decides which
     * persisted settings updateUserPropertySettings loads.
     */
    public SymbolInfoDefault(ISymbol Obj, String qualifiedName, int Level) {
        super(Obj);
        ResourceBundle bundle = NbBundle.getBundle(SymbolType.class);
        // Looks up the localized anonymous-field marker, using the literal fallback when the
        // bundle lookup returns null.
        String programFileSymbolAnonymousField = bundle != null ? bundle.getString("MSG_ANONYMOUS_FIELD") : "ANONYMOUS_";          //NON-NLS
        this.rootSymbol = Obj;
        // A name holding the anonymous marker is placed one level shallower, so the anonymous
        // wrapper does not add depth. For example, Level 2 gives memberLevel 1.
        if (!Name().contains(programFileSymbolAnonymousField)) {
            memberLevel = Level;
        }
        else {
            memberLevel = Level - 1;
        }

        this.qualifiedName = qualifiedName;
        this.fileScopeFileName = this.rootSymbol.fileScopeFileName();
        this.baseType = SymbolType.BaseType(this.rootSymbol.Type());
        this.symbolClass = this.rootSymbol.Class();
        updateUserPropertySettings(this.baseType);
    }

    /**
     * Member node of Parent, whose path is built from the parent's path. addChild(ISymbol) passes
     * the parent's level plus one.
     */
    public SymbolInfoDefault(ISymbol Obj, SymbolInfoDefault Parent, int Level) {
        super(Obj);
        ResourceBundle bundle = NbBundle.getBundle(SymbolType.class);
        String programFileSymbolAnonymousField = bundle != null ? bundle.getString("MSG_ANONYMOUS_FIELD") : "ANONYMOUS_";          //NON-NLS
        this.rootSymbol = Obj;
        if (!Name().contains(programFileSymbolAnonymousField)) {
            memberLevel = Level;
        }
        else {
            memberLevel = Level - 1;
        }

        // Pointer parents, but not object references, join with "->" and all others with "."; for
        // example, parent "p" as a pointer and member "x" give "p->x", while struct "s" gives
        // "s.x".
        if (Parent.isPointer() && !Parent.isObjectReference()) {
            this.qualifiedName = Parent.qualifiedName + "->" + this.rootSymbol.Name(); //NON-NLS
        }
        else {
            this.qualifiedName = Parent.qualifiedName + "." + this.rootSymbol.Name(); //NON-NLS
        }
        // Takes the parent's file-scope name instead of the member symbol's own.
        this.fileScopeFileName = Parent.fileScopeFileName();
        this.baseType = SymbolType.BaseType(this.rootSymbol.Type());
        this.symbolClass = this.rootSymbol.Class();
        updateUserPropertySettings(this.baseType);
    }

    /**
     * Re-targets an existing node at a given address; with addPointerDereference the path gets a
     * '*' prefix, so "p" becomes "*p" and persisted settings follow the new name.
     */
    public SymbolInfoDefault(SymbolInfoDefault Obj, long addr, boolean addPointerDereference) {
        super(Obj, addPointerDereference);
        this.fakePointermemberLevel = Obj.fakePointermemberLevel;
        if (addPointerDereference) {
            this.qualifiedName = '*' + Obj.getQualifiedName();
        }
        else {
            this.qualifiedName = Obj.getQualifiedName();
        }
        this.fileScopeFileName = Obj.fileScopeFileName();
        // Inserts the supplied address at the front of the location list, ahead of any locations
        // copied by the base class.
        this.m_LocList.add(0, new Location(addr, 0, 0));
        this.baseType = SymbolType.BaseType(Obj.Type());
        this.symbolClass = Obj.Class();
        updateUserPropertySettings(this.baseType);
    }

    /**
     * Same as the constructor above, but also allocates a zero-filled value buffer of targetBufLen
     * bytes.
     */
    public SymbolInfoDefault(SymbolInfoDefault Obj, int targetBufLen, long addr, boolean addPointerDereference) {
        super(Obj, addPointerDereference);
        if (addPointerDereference) {
            this.qualifiedName = '*' + Obj.getQualifiedName();
        }
        else {
            this.qualifiedName = Obj.getQualifiedName();
        }
        this.fileScopeFileName = Obj.fileScopeFileName();
        this.m_LocList.add(0, new Location(addr, 0, 0));
        this.fakePointermemberLevel = Obj.fakePointermemberLevel;
        this.memBytes = new byte[targetBufLen];
        this.baseType = SymbolType.BaseType(Obj.Type());
        this.symbolClass = Obj.Class();
        updateUserPropertySettings(this.baseType);
    }

    /**
     * Re-targets a node at an address under an explicit display name, which then becomes the key
     * for its persisted settings.
     */
    public SymbolInfoDefault(SymbolInfoDefault Obj, long addr, String Name) {
        super(Obj);
        this.fakePointermemberLevel = Obj.fakePointermemberLevel;
        this.qualifiedName = Name;
        this.fileScopeFileName = Obj.fileScopeFileName();
        this.m_LocList.add(0, new Location(addr, 0, 0));
        this.baseType = SymbolType.BaseType(Obj.Type());
        this.symbolClass = Obj.Class();
        updateUserPropertySettings(this.baseType); //resolve user property settings
    }

    /*
     * Copy constructor
     */
    public SymbolInfoDefault(SymbolInfoDefault Obj) {
        // Field initializers run after super returns, so the copy starts with empty children and
        // hiddenChildren lists; members are not copied.
        super(Obj);
        this.qualifiedName = Obj.qualifiedName;
        this.fileScopeFileName = Obj.fileScopeFileName;
        this.memberLevel = Obj.memberLevel;
        this.baseType = Obj.baseType;
        this.symbolClass = Obj.Class();
        this.forceLastElement = Obj.forceLastElement;
        this.isRootLevel = Obj.isRootLevel;
        this.isFinalLevel = Obj.isFinalLevel;
        this.evaluateAsIntegral = Obj.isFakePointerMember;
        this.isFakePointerMember = Obj.isFakePointerMember;
        this.isFakePointerParent = Obj.isFakePointerParent;
        this.fakePointermemberLevel = Obj.fakePointermemberLevel;
        this.valueAsContentsOfPtr = Obj.valueAsContentsOfPtr;
        this.valueAsContentsOfPtrPtr = Obj.valueAsContentsOfPtrPtr;
        this.addressIsCPURegisterRef = Obj.addressIsCPURegisterRef;
        this.pointerMemberVisible = Obj.pointerMemberVisible;
        this.copyBufferOnFormatRequested = Obj.copyBufferOnFormatRequested;
        this.addressAdjustedForFrameOffset = Obj.addressAdjustedForFrameOffset;
        this.isStructElementAndStructPointer = Obj.isStructElementAndStructPointer;
        this.isResolvedStructPointer = Obj.isResolvedStructPointer;
        this.isFakePointerArray = Obj.isFakePointerArray;
        this.isFakePointerArrayMember = Obj.isFakePointerArrayMember;
        this.isDynamicExpression = Obj.isDynamicExpression;
        this.m_ViewFormat = Obj.m_ViewFormat;
        // Duplicates the value buffer, so later changes to either node's bytes do not affect the
        // other.
        this.memBytes = new byte[Obj.memBytes.length];
        System.arraycopy(Obj.memBytes, 0, this.memBytes, 0, this.memBytes.length);
        // The source's locations are appended after whatever locations the base copy already
        // holds.
        this.m_LocList.addAll(Obj.m_LocList);
        updateUserPropertySettings(this.baseType); //resolve user property settings        
    }

    /**
     * Updates the formating default after getting the orrect type info
     * This is called in each contructor
     */
    private void updateUserPropertySettings(int baseType) {
        // Chooses m_ViewFormat in two stages. First comes a type default: IEEE float by byte size,
        // the 32-bit float format for ST_FLOATMLE and ST_FLOATMBE, double by size, or ASCII for
        // char and unsigned-char arrays (real or fake-pointer) that are not bit fields. A
        // persisted "viewformat" overrides that default. Any other type uses its persisted format,
        // or the global Watches default when none is stored.
        boolean preferredDefaultSet = false;
        //float, evaluated as IEEE 32bit float
        //float, evaluated as IEEE 24bit float
        if (baseType == SymbolType.eFundamentalType.ST_FLOAT.value() ||
                baseType == SymbolType.eFundamentalType.ST_FLOAT24.value()) {
            // A 3-byte float, by reported or derived size, defaults to 24-bit IEEE and every other
            // float size to 32-bit IEEE; a persisted "viewformat" under qualifiedName still wins
            // over either.
            if (ByteLength() == 3 || m_derivedSize == 3) //24-bit float
            {
                m_ViewFormat = CommonEnumerations.eNumericFormat.get(PropertyUtils.getProperty(qualifiedName, "viewformat", CommonEnumerations.eNumericFormat.eFmtIEEE24bit.value()));
            }
            else // default to 32bit IEEE
            {
                m_ViewFormat = CommonEnumerations.eNumericFormat.get(PropertyUtils.getProperty(qualifiedName, "viewformat", CommonEnumerations.eNumericFormat.eFmtIEEE.value()));
            }
            preferredDefaultSet = true;
        }//end if
        // Microchip floating point formats
        else if (baseType == SymbolType.eFundamentalType.ST_FLOATMLE.value() ||
                baseType == SymbolType.eFundamentalType.ST_FLOATMBE.value()) {
            m_ViewFormat = CommonEnumerations.eNumericFormat.get(PropertyUtils.getProperty(qualifiedName, "viewformat", CommonEnumerations.eNumericFormat.eFmtMCHP32bitFloat.value()));
            preferredDefaultSet = true;
        }//end else if
        else if (baseType == SymbolType.eFundamentalType.ST_DOUBLE.value() ||
                baseType == SymbolType.eFundamentalType.ST_LONGDOUBLE.value()) {
            // Only sizes 3, 4 and 8 pick a default here; for any other double size m_ViewFormat
            // keeps its value on entry (eFmtDefault, or the value the copy constructor copied)
            // while preferredDefaultSet still becomes true.
            if (ByteLength() == 3 || m_derivedSize == 3) //24 bit double
            {
                m_ViewFormat = CommonEnumerations.eNumericFormat.get(PropertyUtils.getProperty(qualifiedName, "viewformat", CommonEnumerations.eNumericFormat.eFmtIEEE24bit.value()));
            }
            else if (ByteLength() == 4 || m_derivedSize == 4) // 32bit double
            {
                m_ViewFormat = CommonEnumerations.eNumericFormat.get(PropertyUtils.getProperty(qualifiedName, "viewformat", CommonEnumerations.eNumericFormat.eFmtIEEE.value()));
            }
            else if (ByteLength() == 8 || m_derivedSize == 8) // 64bit bit double
            {
                m_ViewFormat = CommonEnumerations.eNumericFormat.get(PropertyUtils.getProperty(qualifiedName, "viewformat", CommonEnumerations.eNumericFormat.eFmtDouble.value()));
            }
            /**
             * @todo what kind of defaults do we choose for the rest of the 64bit and longer types
             */
            preferredDefaultSet = true;
        }//end else if
        else if (!isBitField() && !isBitFieldStruct() && ((baseType == SymbolType.eFundamentalType.ST_CHAR.value()) || (baseType == SymbolType.eFundamentalType.ST_UCHAR.value())) && (isArray() || isFakePointerArray)) {
            //make the array default to ascii
            m_ViewFormat = CommonEnumerations.eNumericFormat.get(PropertyUtils.getProperty(qualifiedName, "viewformat", CommonEnumerations.eNumericFormat.eFmtAscii.value()));
            preferredDefaultSet = true;
        }//end else

        // Global default format from the Watches preferences, hex when unset; it is the fallback
        // whenever a symbol has no persisted format or has eFmtDefault.
        CommonEnumerations.eNumericFormat viewFormat = CommonEnumerations.eNumericFormat.get(CommonPreferences.getProperty("watches", "MDBWatchDefaulValueFormat", CommonEnumerations.eNumericFormat.eFmtHex.value())); //NON-NLS

        // Fixed-point bits are only loaded when the global Watches default or the symbol's
        // persisted format is the fractional format; otherwise they stay at -1 / false.
        if (viewFormat == CommonEnumerations.eNumericFormat.eFmtDsPicFrac
                || CommonEnumerations.eNumericFormat.get(PropertyUtils.getProperty(qualifiedName, "viewformat", null)) == CommonEnumerations.eNumericFormat.eFmtDsPicFrac) { //NON-NLS
            // Stored integers are read back; forcesigned is stored as an integer where any
            // positive value means true.
            m_fracMbits = PropertyUtils.getIntProperty(qualifiedName, "fixedpoint_mbits", -1); //NON-NLS
            m_fracNbits = PropertyUtils.getIntProperty(qualifiedName, "fixedpoint_nbits", -1); //NON-NLS
            m_forceSigned = PropertyUtils.getIntProperty(qualifiedName, "fixedpoint_forcesigned", 0) > 0; //NON-NLS
        }

        // Types that got a default above, and ST_NULL (untyped) symbols, also get their persisted
        // user size restored; all other types only get a format.
        if (preferredDefaultSet == true || baseType == SymbolType.eFundamentalType.ST_NULL.value()) {
            if (!preferredDefaultSet) {
                // ST_NULL has no type default, so it reads the persisted format directly and falls
                // back to the global default when that is absent or eFmtDefault.
                m_ViewFormat = CommonEnumerations.eNumericFormat.get(PropertyUtils.getProperty(qualifiedName, "viewformat", null)); //NON-NLS
                if (m_ViewFormat == null || (m_ViewFormat == CommonEnumerations.eNumericFormat.eFmtDefault)) {
                    m_ViewFormat = viewFormat;
                }
            }

            // The format must already be settled at this point, because setUserDefinedSize passes
            // ignoreType true only for the fractional format. The value -1 means no override; any
            // other stored value goes back through setUserDefinedSize.
            int userSize = PropertyUtils.getIntProperty(qualifiedName, PROP_USER_DEFINED_SIZE, -1);
            if (userSize != -1) {
                setUserDefinedSize(userSize);
            }
        }
        else // overiding previous default, but use past user's choice through MPLAB Watches Preferences Settings
        {
            // All other types: the persisted per-symbol format, or the global Watches default when
            // it is absent or eFmtDefault.
            m_ViewFormat = CommonEnumerations.eNumericFormat.get(PropertyUtils.getProperty(qualifiedName, "viewformat", null)); //NON-NLS
            if (m_ViewFormat == null || (m_ViewFormat == CommonEnumerations.eNumericFormat.eFmtDefault)) {
                m_ViewFormat = viewFormat;
            }
        }
    }

    @Override
    public void setPointerChildVisibility(boolean visible) {
        pointerMemberVisible = visible;
    }

    @Override
    public boolean getPointerChildVisibility() {
        return pointerMemberVisible;
    }

    @Override
    public void clear() {
        // Drops both visible and hidden members; the value buffer, flags and persisted settings
        // are kept.
        this.children.clear();
        this.hiddenChildren.clear();
    }

    //regardless of the level
    public boolean isLastMemberLevel() {
        // Reads only the isFinalLevel flag, whatever memberLevel holds.
        return isFinalLevel;
    }

    /**
     * Used by addChild(SymbolInfoDefault) to place an existing node relative to its new parent.
     */
    private void setLevel(int level) {
        ResourceBundle bundle = NbBundle.getBundle(SymbolType.class);
        String Str = bundle != null ? bundle.getString("MSG_ANONYMOUS_FIELD") : "ANONYMOUS_";          //NON-NLS
        if (!Name().contains(Str)) {
            memberLevel = level;
        }
        else {
            memberLevel = level - 1;
        }
        memberLevel = level;
    }

    protected boolean isResolvedLinkedListPointer() {
        return isResolvedStructPointer;
    }

    protected int getLevel() {
        return memberLevel;
    }

    public byte[] getValueMemBuffer() {
        // Returns a copy, so callers cannot change the internal bytes; null when no buffer exists.
        return memBytes != null ? memBytes.clone() : null;
    }

    /**
     * Wraps a raw symbol as a new member one level deeper, with its path built by the parent
     * constructor; returns that member, or null for null input.
     */
    protected SymbolInfo addChild(ISymbol symbol) {
        if (symbol != null) {
            this.children.add(new SymbolInfoDefault(symbol, this, memberLevel + 1));
            return this.children.getLast();
        }
        return null;
    }

    protected SymbolInfo addChild(SymbolInfoDefault symInfo) {
        if (symInfo != null) {
            // Only the level of the adopted node is reassigned; its qualified name, and so its
            // persisted settings key, stays as it was.
            symInfo.setLevel(memberLevel + 1);
            this.children.add(symInfo);
            return this.children.getLast();
        }
        return null;
    }

    //flag's pointer's child node to resolve as the contents of pointer(s)
    @Override
    public boolean setResolveValuesAsContentOfPtr(boolean state) {
        // Works only for pointers; the flag is pushed to every node of the visible member tree
        // before members are hidden or restored.
        if (isPointer()) {
            valueAsContentsOfPtr = state;
            setChildrenContentsOfPointerFlag(this, state);
            // Turning the flag on for a non-array pointer with members parks them in
            // hiddenChildren, so the node shows only the resolved value; when every current child
            // is already parked, nothing is moved.
            if (state && !isArray() && getMemberCount() != 0) {
                if (hiddenChildren.containsAll(children) == false) {
                    hiddenChildren.clear();
                    hiddenChildren.addAll(children);
                    children.clear();
                }//end if
            }//end if
            else if (!state && !isArray() && getMemberCount() == 0) //retreiving hidden collection back
            {
                // Turning it off brings parked members back only while getMemberCount reports
                // none, and then empties the parked list.
                if (hiddenChildren.size() != 0) {
                    children.addAll(hiddenChildren);
                    hiddenChildren.clear();
                }
            }
            // True tells the caller the flag was applied; for a non-pointer, false is returned and
            // nothing changes.
            return true;
        }//end if
        return false;
    }

    @Override
    public CommonEnumerations.eNumericFormat getViewFormat() {
        return m_ViewFormat;
    }

    private void setChildrenContentsOfPointerFlag(SymbolInfo sinfo, boolean state)
    {
        // propagate the flag down the whole member tree
        ((SymbolInfoDefault)sinfo).valueAsContentsOfPtr = state;
        // Recursion goes through getMembers, so hidden members, and members of pointers whose
        // children are hidden, do not get the flag.
        for(SymbolInfo s : sinfo.getMembers()) {
            ((SymbolInfoDefault)sinfo).setChildrenContentsOfPointerFlag(s, state);
        }
    }

    /**
     * Had to write this because setViewFormat has an includeChildren flag and
     * we need a bypass this flag to change all preference property settings at once.
     * this clears the system preference settings not active view format settings, which is
     * why we have both methods.  This is quicker alternative than passing a boolean flag
     * when calling setViewFormat
     */
    @Override
    public synchronized void deletePersistedViewFormatInfo() {
        // An aggregate resets every node in its visible subtree to eFmtDefault, which removes each
        // persisted "viewformat", and then clears user sizes. A leaf removes only its own keys and
        // leaves its in-memory m_ViewFormat unchanged.
        if ((getMemberCount() != 0)) {
            setChildrenViewFormat(CommonEnumerations.eNumericFormat.eFmtDefault, this);
            clearChildrenUserDefinedSize(-1, this);
        }
        else // leaf element
        {
            PropertyUtils.remove(qualifiedName, "viewformat"); //NON-NLS
            if (isUserDefinedSizeSet()) {
                // Passing -1 removes the persisted "usersize" key.
                setUserDefinedSize(-1);
            }//end if
        }//end else
    }

    @Override
    public synchronized boolean setFixedPointFractionViewFormat(int whole, int fraction, boolean forceSigned) {
        // Only leaves accept a fixed-point split; for aggregates the method returns false and
        // persists nothing. The stored bits reach m_fracMbits, m_fracNbits and m_forceSigned only
        // through updateUserPropertySettings, which runs from the constructors.
        if (getMemberCount() == 0) {
            PropertyUtils.setProperty(qualifiedName, "viewformat", CommonEnumerations.eNumericFormat.eFmtDsPicFrac.value()); //NON-NLS
            PropertyUtils.setIntProperty(qualifiedName, "fixedpoint_mbits", whole); //NON-NLS
            PropertyUtils.setIntProperty(qualifiedName, "fixedpoint_nbits", fraction); //NON-NLS
            PropertyUtils.setIntProperty(qualifiedName, "fixedpoint_forcesigned", forceSigned ? 1 : 0); //NON-NLS
        }
        else {
            return false;
        }
        return true;
    }

    //used to get any view property as an integer
    @Override
    public synchronized int getIntProperty(String property)
    {
        // Reads any integer view property stored under this node's qualified name, or -1 when it
        // is absent.
        return PropertyUtils.getIntProperty(qualifiedName,property,-1);
    }

    @Override
    public synchronized void setViewFormat(CommonEnumerations.eNumericFormat format, boolean includeChildren) {
        // With includeChildren on an aggregate, the whole visible subtree gets the format;
        // otherwise only this node is persisted and updated.
        if (includeChildren && (getMemberCount() != 0)) {
            setChildrenViewFormat(format, this);
        }
        else {
            // eFmtDefault is stored by removing the key, so the next construction falls back to
            // the type default or the global default.
            if (format.equals(CommonEnumerations.eNumericFormat.eFmtDefault)) {
                PropertyUtils.remove(qualifiedName, "viewformat"); //NON-NLS
            }
            else {
                PropertyUtils.setProperty(qualifiedName, "viewformat", format.value());
            }

            m_ViewFormat = format;
        }

        // An untyped (ST_NULL) symbol switched to a float format is also resized to that format's
        // width: 4 bytes for IEEE, 3 for IEEE24, 8 for double. For example, a 2-byte untyped
        // symbol set to eFmtIEEE gets setUserDefinedSize(4), which persists "usersize" as 4 if the
        // length is accepted.
        if (SymbolType.eFundamentalType.get(baseType) == SymbolType.eFundamentalType.ST_NULL) {
            switch (format) {
                case eFmtIEEE : {
                    // The paired comparisons are true only when the length is exactly 4, so a
                    // symbol already 4 bytes wide is left alone.
                    if (!(this.ByteLength() >= 4 && ByteLength() <= 4)) {
                        setUserDefinedSize(4);
                    }
                    break;
                }
                case eFmtIEEE24bit : {
                    if (!(this.ByteLength() >= 3 && ByteLength() <= 3)) {
                        setUserDefinedSize(3);
                    }
                    break;
                }
                case eFmtDouble : {
                    if (!(this.ByteLength() >= 8 && ByteLength() <= 8)) {
                        setUserDefinedSize(8);
                    }
                    break;
                }
                default :
                    break;
            }
        } //end if
    }

    private synchronized void setChildrenViewFormat(CommonEnumerations.eNumericFormat format, SymbolInfo sinfo) {
        // Depth-first over the visible member tree. eFmtDefault removes each node's key, and any
        // other format is written only where it differs from the node's current one; each visited
        // node's m_ViewFormat is set either way.
        if (format.equals(CommonEnumerations.eNumericFormat.eFmtDefault)) {
            PropertyUtils.remove(((SymbolInfoDefault)sinfo).qualifiedName, "viewformat"); //NON-NLS
        }
        else if (!sinfo.getViewFormat().equals(format))
        {
            PropertyUtils.setProperty(((SymbolInfoDefault)sinfo).qualifiedName, "viewformat", format.value()); //NON-NLS
        }
        ((SymbolInfoDefault)sinfo).m_ViewFormat = format;
        for(SymbolInfo s : sinfo.getMembers()) {
            ((SymbolInfoDefault)sinfo).setChildrenViewFormat(format,s);
        }
    }

    //use this method judiciously !!!!!!!!!!!!!!!!!!!!!
    private synchronized void clearChildrenUserDefinedSize(int size, SymbolInfo sinfo) {
        // Applies size, which deletePersistedViewFormatInfo passes as -1 to remove the persisted
        // override, only to nodes that have a user size set, then recurses into members.
        if (sinfo.isUserDefinedSizeSet()) {
            sinfo.setUserDefinedSize(size);
        }
        for (SymbolInfo s : this.getMembers()) {
            ((SymbolInfoDefault)s).clearChildrenUserDefinedSize(size, s);
        }
    }

    /**
     * Returns the underlying MDB Symbol object associated with this SymbolInfo hierarchy
     * null may be returned ig the root object is casted from a pointer to integer or simply a numerical iteral
     *
     * @return
     */
    @Override
    public ISymbol getSymbolInfo() {
        // When there is no underlying symbol, a final-level node returns itself as the ISymbol,
        // and any other detached node returns null; GetIntrinsicTypeString shows "???" for that
        // null.
        if (this.rootSymbol != null) {
            return this.rootSymbol;
        }
        else if (this.isFinalLevel) {
            return this;
        }
        else {
            return null;
        }
    }

    /**
     * Returns the first member SymbolInfo that matches the given string
     *
     * @param FullName simple name of the symbol member
     * @return reference to the first SymbolInfo member maybe null if none found
     */
    public SymbolInfo getChildMember(String FullName) {        
        // Linear, case-sensitive search of visible members by simple name; parked hidden members
        // are not searched, and the first match wins.
        for (SymbolInfo child : children) {
            if (child.Name().compareTo(FullName) == 0) {
                return child;
            }
        }
        return null;
    }

    @Override
    public long Address() {
        return super.Address();
    }

    @Override
    public long Type() {
        return super.Type();
    }

    @Override
    public long Class() {
        return super.Class();
    }

    @Override
    public eSymbolMemory Memory() {
        return super.Memory();
    }

    @Override
    public long BitMask() {
        return super.BitMask();
    }

    @Override
    public String Name() {
        return super.Name();
    }

    @Override
    public void SetAddress(long lAddress) {
        super.SetAddress(lAddress);
    }

    public void setViewCPURegOffsetFlag(boolean status) {
        addressIsCPURegisterRef = status;
    }


    @Override
    public void SetAddress(long lAddress, long beg, long end) {
        // A negative address or range bound is rejected with IllegalArgumentException before the
        // base class sees it.
        if ((lAddress < 0) | (beg < 0)| end < 0) {
            throw new IllegalArgumentException(String.format("Negative parameter value for SetAddress arguments. lAddress = %d, beg = %d, end = %d\n", lAddress, beg, end)); //NON-NLS
        } else {
            super.SetAddress(lAddress, beg, end);
        }
    }

    @Override
    public int compareTo(ISymbol o) {
        return super.compareTo(o);
    }

    @Override
    public boolean isTypedef() {
        return super.m_isTypeDef;
    }

    @Override
    public String typeDefName() {
        return super.typeDefName();
    }

    @Override
    public String getViewName() {
        return qualifiedName;
    }

    @Override
    public String getUnQualifiedViewName() {
        return Name();
    }

    @Override
    public String getViewAddress() {
        // Shows the address in hex with an annotation: " (CPU)" for register references, or "
        // (CONST)" when the address is 0, a nonzero constant exists and flag bit 1 is set.
        Long addr = new Long(super.Address());
        String auxAnnotation = "";
        if (this.addressIsCPURegisterRef) {
            int size = super.ByteLength();
            if (size != 0) {
                // Register references are divided by the byte length, and a zero length leaves
                // them unchanged; for example, address 0x20 with length 2 is shown as "0x10
                // (CPU)".
                addr = addr / size;
            }

            auxAnnotation = " (CPU)"; //NON-NLS
        }
        else if ((addr == 0) && (m_lConstValue != 0) && ((getBooleanFlags() & 1L) != 0)) {
            auxAnnotation = " (CONST)"; //NON-NLS
        }

        // Flag 1024 overrides everything computed above and shows the localized unavailable marker
        // instead of an address.
        if (this.hasBooleanFlags(1024L)) {
            return "- " + NbBundle.getBundle(SymbolInfoDefault.class).getString("SYMBOL_UNAVAILABLE") + " -"; //NON-NLS
        }
        // Uppercase hex with a "0x" prefix; for example, 0x1a2 with no annotation gives "0x1A2".
        return "0x" + Long.toHexString(addr.longValue()).toUpperCase() + auxAnnotation; //NON-NLS  //NON-NLS

    }

    private String evaluateAdditionaPointerDerefDecoration() {
        // Gives the extra stars for multi-level pointers: ELF entry count minus one, minus
        // fakePointermemberLevel. For example, 3 entries at fake level 0 give "**" and at level 1
        // give "*"; when the fake level reaches the count, no stars are added. Without ELF info
        // the result is a single "*".
        String deref = "";
        if (m_elfPointerClassInfo != null) {
            int levels = m_elfPointerClassInfo.getNumEntries() - 1;


            if (fakePointermemberLevel < levels) {
                levels = levels - (int)fakePointermemberLevel;

                for (int i = 0; i < levels; i++) {
                    deref += "*";
                }//end for
            }
        }
        else {
            deref = "*";
        }
        return deref;
    }

    @Override
    public String getViewType() {
        String type = "";
        long boolFlags = 0;
        // The typedef name takes priority over the intrinsic type name as the base of the string.
        if (super.isTypedef()) {
            type = super.typeDefName();
        }
        else {
            type = GetIntrinsicTypeString();
        }

        // Pointers use '*' and object references use '&'; fake pointer members count as pointers
        // here too.
        if (isPointer() || isPointerLikeObject()) {
            Character deref = '*';
            if (isObjectReference()) {
                deref = '&';
            }
            // Function pointers always end in "(*)()", with extra stars first for
            // pointer-to-pointer types.
            if (isFcn()) {
                if (isPointerPointer()) {
                    type += evaluateAdditionaPointerDerefDecoration();
                }//end if
                type += "(*)()"; //NON-NLS
            }
            else if (!this.isFinalFakePointerLevel && !this.valueAsContentsOfPtr && this.pointerMemberVisible) {
                // Reached only while the node shows the pointer itself: not at the final
                // fake-pointer level, not resolved as contents, and not with hidden members.
                type += deref.toString();
                if (isPointerPointer() || isPointerLikeObject()) {
                    type += evaluateAdditionaPointerDerefDecoration();
                }
                else if (isArray()) {
                    type += evaluateAdditionaPointerDerefDecoration();
                }
            }
            else if (type.equals("???") && typecastStructInfo != null) { //NON-NLS
                if (!typecastStructInfo.m_SType.isEmpty()) {
                    // Untyped casts, whose intrinsic name is "???", show the struct type of the
                    // typecast when one is recorded.
                    type = typecastStructInfo.m_SType + deref;
                }
                else {
                    type = "???" + deref;
                }
            }
            else if (super.isTypedef() == true)
            {
                type += deref;
            }
        }

        // Arrays, including fake-pointer arrays, get their dimension text appended.
        if (isArray() || isFakePointerArray) {
            type += m_AbstractTypeInfo;
        }

        // Any function-pointer detail from the base class is appended after the dimensions.
        String auxInfo = getFunctionPointerInfo();
        if (!auxInfo.isEmpty()) {
            type += auxInfo;
        }

        // Memory-space annotations appear only at depth 0. ELF pointer class info takes
        // precedence, and the boolean flags are consulted only when no ELF info exists.
        if (m_elfPointerClassInfo != null) {
            long pointerClass = this.PointerAddressClass();
            if (PointerAddressClassSupport.isPSVPointerClass(pointerClass)) {
                if (memberLevel == 0) {
                    String msg = "  ( __psv__ )"; //NON-NLS
                    type += msg;
                }
            }
            else if (PointerAddressClassSupport.isEDSPointerClass(pointerClass)) {
                if (memberLevel == 0) {
                    String msg = "  ( __eds__ )"; //NON-NLS
                    type += msg;
                }
            }
            else if (PointerAddressClassSupport.isPROGPointerClass(pointerClass)) {
                if (memberLevel == 0) {
                    String msg = "  ( __prog__ )"; //NON-NLS
                    type += msg;
                }//end if
            }

        }
        else if ((boolFlags = getBooleanFlags()) != 0) {
            // Only the first matching flag is used, tested in the order 8, 0x20, 0x100.
            if ((boolFlags & 8L) != 0) {
                if (memberLevel == 0) {
                    type = type + "  ( PSV ? )";  //NON-NLS
                }
            }
            else if ((boolFlags & 0x20L) != 0) {
                if (memberLevel == 0) {
                    type = type + "  ( PSV )"; //NON-NLS
                }
            }
            else if ((boolFlags & 0x100L) != 0) {
                if (memberLevel == 0) {
                    type = type + "  ( EDS )"; //NON-NLS
                }
            }
        }

        return type;
    }

    @Override
    public String getFormattedIntegralValue() {
        // Returns the single-format resolved string, which is the same text getIntegalValue
        // parses.
        return m_strSingleFormatResolvedValue;
    }

    @Override
    public String getFinalPointerDereferenceValue() {
        // Non-pointers give an empty string; pointers take the resolved value of the deepest
        // first-member node.
        if (!isPointer() && !isPointerPointer()) {
            return "";
        }
        return findFinalLevelObject(this).m_ResolvedValue;
    }

    @Override
    public String getFinalLevelValue() {
        return findFinalLevelObject(this).m_ResolvedValue;
    }

    private SymbolInfoDefault findFinalLevelObject(SymbolInfoDefault s) {
        // Follows member 0 down until a node has no members, and returns null for null input; for
        // example, a root whose first member is A, whose first member is B with no members, gives
        // B.
        if (s == null || s.getMemberCount() < 1) {
            return s;
        }
        return findFinalLevelObject((SymbolInfoDefault) s.getFieldMember(0));
    }

    @Override
    public String getViewValue() {
        // Char-like arrays and large untyped blobs are shown as quoted strings built in ASCII, hex
        // or decimal form; everything else returns m_ResolvedValue.
        int baseType = SymbolType.BaseType(this.Type());
        String rootValue = ""; //NON-NLS
        boolean isStringLike = false;

        // An unavailable symbol (flag 1024) shows an empty value.
        if (this.hasBooleanFlags(1024L)) {
            return ""; //NON-NLS
        }

        // && binds tighter than ||, so this reads (!isPointer() && isArray()) ||
        // isFakePointerArray, and fake-pointer char arrays count as strings even though they are
        // pointers.
        if ((!isPointer() && isArray() || isFakePointerArray) && (baseType == SymbolType.eFundamentalType.ST_CHAR.value() || (baseType == SymbolType.eFundamentalType.ST_UCHAR.value()))) {
            isStringLike = true;
        }
        else // reflect that char pointers should not be shown as strings in debugger
        {
            // An untyped symbol (Type 0) longer than 8 bytes without a size override is also shown
            // as a string from its raw bytes.
            if (this.Type() == 0 && !this.isSizeOverriden() && ByteLength() > 8) // make sure it's NOT a pointer type
            {
                isStringLike = true;
            }
        }
        if (isStringLike) {
            try {
                // Only ASCII, hex and decimal produce a string; any other format skips both
                // preview branches and returns m_ResolvedValue.
                boolean AlternateDisplayableFormats = getViewFormat().equals(CommonEnumerations.eNumericFormat.eFmtHex) || getViewFormat().equals(CommonEnumerations.eNumericFormat.eFmtDec);
                if (getMemberCount() > 0) {
                    int memberCnt = 0;
                    if (getViewFormat().equals(CommonEnumerations.eNumericFormat.eFmtAscii)) {
                        for (SymbolInfo s : getFlattenedArrayMembers(this)) {
                            // The preview reads at most MAX_ARRAY_PREVIEW_READ_DEPTH (512)
                            // elements; on the 513th it appends the localized limit notice and
                            // stops. Only the ASCII branch has this cap.
                            if (++memberCnt > MAX_ARRAY_PREVIEW_READ_DEPTH) {
                                rootValue += " " + NbBundle.getMessage(SymbolInfoDefault.class, "SYMBOL_CHAR_STRING_LIMIT_REACHED");
                                break;
                            }

                            // Each nested array element is reduced to a member without children so
                            // that an integer value can be read.
                            SymbolInfo tempSym = FindFirstElementWithValue(s);
                            long ch = tempSym.getIntegalValue();
                            Character c = new Character((char) ch);


                            // Displayable characters are appended as they are, a displayable zero
                            // as "\0", and anything else as "\x " followed by its hex value.
                            if (SVRConvUtils.isDisplayableChar(c)) {
                                if (c.charValue() == 0) {
                                    rootValue = rootValue.concat("\\0");  //NON-NLS
                                }
                                else {
                                    rootValue = rootValue.concat(c.toString());
                                }
                            }
                            else {
                                rootValue = rootValue.concat("\\x " + Long.toHexString(ch)); //NON-NLS
                            }
                        }
                    }
                    else if (AlternateDisplayableFormats) {
                        boolean isDec = getViewFormat().equals(CommonEnumerations.eNumericFormat.eFmtDec);
                        for (SymbolInfo s : getFlattenedArrayMembers(this)) {
                            SymbolInfo tempSym = FindFirstElementWithValue(s);
                            long ch = tempSym.getIntegalValue();
                            Character c = new Character((char) ch);
                            if (isDec) {
                                rootValue = rootValue.concat("\\u " + Long.toString(ch)); //NON-NLS
                            }
                            else {
                                rootValue = rootValue.concat("\\x " + Long.toHexString(ch)); //NON-NLS
                            }
                        }
                    }
                    //End If
                    if (!rootValue.isEmpty()) {
                        return "\"" + rootValue + "\""; //NON-NLS
                    }//end if
                }
                else if (memBytes != null && memBytes.length > 8) {
                    // Used when there are no members but the raw buffer is longer than 8 bytes;
                    // the bytes are rendered directly.
                    if (getViewFormat().equals(CommonEnumerations.eNumericFormat.eFmtAscii)) {
                        for (byte b : memBytes) {
                            Character c = new Character((char) b);
                            if (SVRConvUtils.isDisplayableChar(c)) {
                                if (c.charValue() == 0) {
                                    rootValue = rootValue.concat("\\0");  //NON-NLS
                                }
                                else {
                                    rootValue = rootValue.concat(c.toString());
                                }
                            }
                            else {
                                // The byte is masked with 0xFF, so negative bytes still print as
                                // two hex digits followed by a trailing space.
                                rootValue = rootValue.concat("\\x" + (Long.toHexString(b & 0xFFL) + " ")); //NON-NLS
                            }
                        }
                    }
                    else if (AlternateDisplayableFormats) {
                        boolean isDec = getViewFormat().equals(CommonEnumerations.eNumericFormat.eFmtDec);
                        for (byte b : memBytes) {
                            Character c = new Character((char) b);
                            if (isDec) {
                                // Decimal uses the signed byte value, so 0xFF prints as "-1 ".
                                rootValue = rootValue.concat(Long.toString((long) b) + " "); //NON-NLS
                            }
                            else {
                                rootValue = rootValue.concat("0x" + (Long.toHexString(b & 0xFFL) + " ")); //NON-NLS
                            }
                        }
                    }

                    //End If
                    if (!rootValue.isEmpty()) {
                        return "\"" + rootValue + "\""; //NON-NLS
                    }//end if
                } //end else if
            } catch (Exception ex) {
            }
        }
        else if (this.isFakePointerMember && (this.isFinalFakePointerLevel && getViewFormat().equals(CommonEnumerations.eNumericFormat.eFmtAscii))) {
            // At the final fake-pointer level in ASCII, only the first buffer byte is shown, as a
            // friendly character.
            if (memBytes != null && memBytes.length != 0) {
                char ch = (char) (memBytes[0] & 0xFFL);
                return ConvUtils.convertASCIICharValueToFriendlyDisplayValue(ch);
            }//end if
        }
        // Fallback for all other cases, including an empty preview or an exception in the try
        // block above, which is swallowed.
        return super.m_ResolvedValue;

    } //end getViewValue

    @Override
    public void setPrevValue(long value) throws NumberFormatException {
        m_lPrevResolvedValue = value;
    }

    @Override
    public long getPrevIntegalValue() throws NumberFormatException {
        return m_lPrevResolvedValue;
    }

    private SymbolInfo FindFirstElementWithValue(SymbolInfo symbol) {
        // Returns the first direct member that has no members of its own, or the symbol itself
        // when it is not an array, is empty, or no member qualifies.
        if (symbol.isArray()) {
            if (symbol.getMemberCount() == 0) {
                return symbol;
            }
            for (SymbolInfo s : symbol.getMembers()) {
                if (s.getMemberCount() > 0) // More members flatten if needed
                {
                    FindFirstElementWithValue(s);
                }
                else {
                    return s;
                }
            }
        }//end if
        return symbol;
    }

    @Override
    public long getIntegalValue() throws NumberFormatException {
        // Long.decode accepts decimal, "0x", "0X" or "#" hex, and octal with a leading zero, each
        // with an optional sign; for example, "0x1F" gives 31 and "017" gives 15. Unparsable text
        // gives 0.
        long val = 0;
        try {
            val = Long.decode(m_strSingleFormatResolvedValue).longValue(); //NON-NLS
        } catch (NumberFormatException ex) {
        }
        return val;
    }

    @Override
    public long getIntegalValue(boolean rethrowException) throws NumberFormatException {
        long val = 0;
        try {
            val = Long.decode(m_strSingleFormatResolvedValue).longValue(); //NON-NLS
        } catch (NumberFormatException ex) {
            // Only when asked does a parse failure escape, as a new NumberFormatException without
            // a message; otherwise the result is 0.
            if (rethrowException) {
                throw new NumberFormatException();
            }

        }
        return val;
    }

    public boolean isRootLevel() {
        // Computed from the real symbol and depth 0, unlike isRootLevelSymbol, which reports the
        // isRootLevel flag.
        return ((this.rootSymbol != null) && this.memberLevel == 0);
    }

    /**
     * Returns the strings showing the details of the Symbol Type contained in the auto window.
     * This method is different from GetIntricsicTypeString because it computes based on a 32-bit type from the debugger.
     * @param type 32-bit type
     * @return C style string for the type
     */
    @Override
    public String getAutoArgumentViewType(long type) {
        // Base type names indexed by SymbolType.BaseType(type); empty strings mark codes that have
        // no name in this table.
        String[] baseTypes = new String[25];
        baseTypes[0] = "";  //NON-NLS
        baseTypes[1] = "void"; //NON-NLS
        baseTypes[2] = "char"; //NON-NLS
        baseTypes[3] = "short"; //NON-NLS
        baseTypes[4] = "int"; //NON-NLS
        baseTypes[5] = "long"; //NON-NLS
        baseTypes[6] = "float"; //NON-NLS
        baseTypes[7] = "double"; //NON-NLS
        baseTypes[8] = "struct"; //NON-NLS
        baseTypes[9] = "union";  //NON-NLS
        baseTypes[10] = "enum"; //NON-NLS
        baseTypes[11] = ""; //NON-NLS
        baseTypes[12] = "unsigned char"; //NON-NLS
        baseTypes[13] = "unsigned short"; //NON-NLS
        baseTypes[14] = "unsigned int"; //NON-NLS
        baseTypes[15] = "unsigned long"; //NON-NLS
        baseTypes[16] = ""; //NON-NLS
        baseTypes[17] = "short long"; //NON-NLS
        baseTypes[18] = "unsigned short long"; //NON-NLS
        baseTypes[19] = "float"; //NON-NLS
        baseTypes[20] = "float"; //NON-NLS
        baseTypes[21] = "float"; //NON-NLS
        baseTypes[22] = ""; //NON-NLS
        baseTypes[23] = "long long"; //NON-NLS
        baseTypes[24] = "unsigned long long"; //NON-NLS


        // Display text for each two-bit derived-type code, indexed by the code value.
        String[] derivedTypes = new String[4];
        derivedTypes[0] = "";  //NON-NLS
        derivedTypes[1] = "*";  //NON-NLS
        derivedTypes[2] = "(*)()"; //NON-NLS
        derivedTypes[3] = "[]";  //NON-NLS

        // The mask starts at bits 31-30 and moves down two bits per step, so the loop reads six
        // fields, from bits 31-30 down to 21-20.
        long mask = 0xC0000000L;
        long t;
        String ret = baseTypes[SymbolType.BaseType(type)];

        // For example, if BaseType gives 2 and the top field holds 1 while all other fields are 0,
        // the result is "char*".
        for (int i = 30; i >= 20; i -= 2) {
            t = (type & mask) >> i;
            ret += derivedTypes[(int) t];
            mask >>= 2;
            // A function code uses up the next field, which is asserted to be a pointer code, so
            // the next read is four bits lower.
            if (t == SymbolType.eDerivedType.ST_FCN.value()) {
                i -= 2;
                assert (((type & mask) >> i) == SymbolType.eDerivedType.ST_PTR.value());
                mask >>= 2;
            }
        }
        return ret;
    }

    /*
     *
     * Returns a string that indicates the type of the object
     */
    protected String GetIntrinsicTypeString() {  //NON-NLS
        String typeName = "?";  //NON-NLS

        switch (SymbolType.eFundamentalType.get(SymbolType.BaseType(this.Type()))) {
            case ST_VOID:
                typeName = "void"; //NON-NLS
                break;
            case ST_CHAR:
                typeName = "char"; //NON-NLS
                break;
            case ST_UCHAR:
                typeName = "unsigned char"; //NON-NLS
                break;
            case ST_INT:
                typeName = "int"; //NON-NLS
                break;
            case ST_UINT:
                typeName = "unsigned int"; //NON-NLS
                break;
            case ST_SHORT:
                typeName = "short"; //NON-NLS
                break;
            case ST_USHORT:
                typeName = "unsigned short"; //NON-NLS
                break;
            case ST_SLONG:
                typeName = "short long"; //NON-NLS
                break;
            case ST_USLONG:
                typeName = "unsigned short long"; //NON-NLS
                break;
            case ST_LONG:
                typeName = "long"; //NON-NLS
                break;
            case ST_ULONG:
                typeName = "unsigned long"; //NON-NLS
                break;
            case ST_LONGLONG:
                typeName = "long long"; //NON-NLS
                break;
            case ST_ULONGLONG:
                typeName = "unsigned long long"; //NON-NLS
                break;
            case ST_FLOAT:
                typeName = "float"; //NON-NLS
                break;
            case ST_FLOAT24:
                typeName = "float_24"; //NON-NLS
                break;
            case ST_FLOATMLE:
                typeName = "float_mle";
                break;
            case ST_FLOATMBE:
                typeName = "float_mbe";
                break;
            case ST_DOUBLE:
                // A 3-byte double is labelled "double_24"; every other width is labelled "double".
                if (ByteLength() == 3) {
                    typeName = "double_24";
                }
                else {
                    typeName = "double"; //NON-NLS
                }
                break;
            case ST_LONGDOUBLE:
                typeName = "long double"; //NON-NLS
                break;
            case ST_STRUCT:
                typeName = "struct"; //NON-NLS
                break;
            case ST_UNION:
                typeName = "union"; //NON-NLS
                break;
            case ST_CLASS:
                typeName = "class"; //NON-NLS
                break;
            case ST_BOOLEAN:
                typeName = "bool"; //NON-NLS
                break;
            default:

                // Types without a fixed name are described by symbol class, enum kind, size, or
                // struct kind, in that order.
                ISymbol symbol;
                String size;
                if ((symbol = getSymbolInfo()) != null) {
                    switch (SymbolType.eSymbolClasses.get((int) symbol.Class())) {
                        case SC_MOE:
                            typeName = NbBundle.getMessage(SymbolInfoDefault.class, "CTL_STR_ENUM_MEMBER");
                            break;
                        default:
                            if (isEnum()) {
                                typeName = NbBundle.getMessage(SymbolInfoDefault.class, "CTL_STR_ENUM_TYPE"); //NON-NLS
                            }
                            else if (ByteLength() != 0) {
                                size = Long.toString(ByteLength(), 10);
                                if (size.length() != 0) {
                                    // The override label appears only when the user set the size
                                    // and it was not set internally by the application.
                                    if (isUserDefinedSizeSet() && !sizeOverridenInternally()) {
                                        typeName = "(" + size + ") " + NbBundle.getMessage(SymbolInfoDefault.class, "CTL_STR_BYTES_OVERRIDE"); //NON-NLS
                                    }
                                    else {
                                        typeName = "(" + size + ") " + NbBundle.getMessage(SymbolInfoDefault.class, "CTL_STR_BYTES"); //NON-NLS
                                    }
                                }//NON-NLS
                            }
                            else if (m_derivedSize != 0) {
                                // When only a derived size is known, it is adopted as the byte
                                // length with the type ignored; the extra select hint is left out
                                // for functions and fake-pointer parents.
                                setByteLength(m_derivedSize, true);
                                if (!isFcn() && !isFakePointerParent) {
                                    typeName = "(" + m_derivedSize + ") "+ NbBundle.getMessage(SymbolInfoDefault.class, "CTL_STR_BYTES") + " ("+NbBundle.getMessage(SymbolInfoDefault.class, "CTL_SELECT_STR_BYTES")+")";
                                } else {
                                    typeName = "(" + m_derivedSize + ") " + NbBundle.getMessage(SymbolInfoDefault.class, "CTL_STR_BYTES");
                                }
                            }
                            else if (isStruct()) {
                                if (isBitField()) {
                                    typeName = NbBundle.getMessage(SymbolInfoDefault.class, "CTRL_STR_STRUCT_BITFIELD"); //NON-NLS
                                } else {
                                    typeName = NbBundle.getMessage(SymbolInfoDefault.class, "CTL_STR_STRUCT_TYPE"); //NON-NLS
                                }
                            } else {
                                // Unknown type and size: shows "???" with a hint to select a byte
                                // size.
                                typeName = "??? ("+ NbBundle.getMessage(SymbolInfoDefault.class, "CTL_SELECT_STR_BYTES") +")";  //NON-NLS
                            }
                            break;
                    }
                } else {
                    // With no symbol at all, the name is "???", which getViewType checks for
                    // before showing a typecast struct name.
                    typeName = "???"; //NON-NLS
                }
        }

        return typeName;
    }//end GetIntrinsicTypeString

    @Deprecated
    @Override
    public boolean isLeaf() {
        // Returns false for plain scalars, memberless enums, memberless struct pointers and
        // pointers with hidden members; any other node returns the negation of isFinalLevel.
        if ((!isArray() && !isStruct()) && !isEnum()) {
            return false;
        }

        if (isEnum() && children.size() == 0) {
            return false;
        }

        if ((isStruct() && isPointer())) {
            return (children.size() == 0) ? false : true;
        }

        if ((isPointer() && !pointerMemberVisible)) {
            return false;
        }

        return !isFinalLevel;
    }

    @Override
    public boolean isLeafItem() {
        // Scalars that are not arrays, structs, enums or pointers are always leaf items.
        if (!isArray() && !isStruct() && !isEnum() && !isPointer() && !isPointerPointer()) {
            return true;
        }
        if (isEnum() && children.size() == 0) {
            return true;
        }
        // Struct pointers and pointer-to-pointers are leaf items only while they have no visible
        // members.
        if ((isStruct() && isPointer()) || isPointerPointer()) {
            return (children.size() == 0);
        }
        if ((isPointer() && !pointerMemberVisible)) {
            return true;
        }

        // The remaining arrays, structs, enums with members, and pointers are leaf items only at
        // the final level with no members.
        return isFinalLevel && children.size() == 0;

    }

    @Override
    public boolean isRootLevelSymbol() {
        return isRootLevel;
    }

    @Override
    public int getMemberLevel() {
        return memberLevel;
    }

    @Override
    public int getMemberCount() {
        // Hidden pointer members count as zero here, which also hides them from the recursive
        // setters and the string preview.
        if ((isPointer() && !pointerMemberVisible)) {
            return 0;
        }//end if
        return children.size();
    }

    @Override
    public Collection<SymbolInfo> getMembers() {
        List<SymbolInfo> empty = new LinkedList<SymbolInfo>();
        if ((isPointer() && !pointerMemberVisible)) {
            return empty;
        }
        // Returns the live member list, not a copy, so changes made by callers alter this node.
        return (Collection<SymbolInfo>) children;
    }

    private List<SymbolInfo> getFlattenedArrayMembers(SymbolInfo parent) {
        List<SymbolInfo> temp = new ArrayList<SymbolInfo>();
        // The assertion is checked only with assertions enabled; the visibility test uses this
        // node, not parent.
        assert (parent.isArray() || ((SymbolInfoDefault)parent).isFakePointerArray);
        if ((isPointer() && !pointerMemberVisible)) {
            return temp;
        }//end if

        // nested array groups are expanded into a single flat list
        for (SymbolInfo s : parent.getMembers()) {
            // Members flagged 64 (array sub-groups, as in isArray) that have members are expanded
            // recursively; for example, 2 groups of 3 elements give a 6-entry list.
            if (s.hasBooleanFlags(64L) && s.getMemberCount() > 0) {
                temp.addAll(getFlattenedArrayMembers(s));
            }
            else {
                temp.add(s);
            }
        }
        return temp;

    }

    protected Collection<SymbolInfo> getHiddenMembers() {
        ArrayList<SymbolInfo> empty = new ArrayList<SymbolInfo>();
        // Returns the live parked list when it is non-empty, otherwise a new empty list.
        return hiddenChildren.isEmpty() == false ? hiddenChildren : (Collection<SymbolInfo>) empty;
    }

    @Override
    public SymbolInfo getFieldMember(int idx) {
        if (children != null && !children.isEmpty()) {
            // Reads children directly, ignoring pointer visibility; returns null when there are
            // none, and an out-of-range index throws.
            return children.get(idx);
        }
        return null;
    }

    @Override
    public boolean isStruct() {
        // Needs a real symbol for the cached base-type test; detached nodes fall back to the base
        // type of their typecast struct info.
        if ((rootSymbol != null && (this.baseType == SymbolType.eFundamentalType.ST_STRUCT.value()
                || this.baseType == SymbolType.eFundamentalType.ST_UNION.value()
                || this.baseType == SymbolType.eFundamentalType.ST_CLASS.value()))) {
            return true;
        }
        else if (typecastStructInfo != null) {
            return (typecastStructInfo.m_BaseType == SymbolType.eFundamentalType.ST_STRUCT.value() ||
                    typecastStructInfo.m_BaseType == SymbolType.eFundamentalType.ST_UNION.value() ||
                    typecastStructInfo.m_BaseType == SymbolType.eFundamentalType.ST_CLASS.value());
        }

        return false;
    }

    public boolean isAdhocStruct() {
        // Same struct, union or class test without requiring a root symbol, so it also works for
        // detached nodes that have a cached base type.
        if ((this.baseType == SymbolType.eFundamentalType.ST_STRUCT.value()
                || this.baseType == SymbolType.eFundamentalType.ST_UNION.value()
                || this.baseType == SymbolType.eFundamentalType.ST_CLASS.value())) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isStructAndStructMember() {
        // Also requires the class code to be a member-of-struct, union or class code, so only
        // aggregates nested inside another aggregate match.
        if ((rootSymbol != null && (this.baseType == SymbolType.eFundamentalType.ST_STRUCT.value()
                || this.baseType == SymbolType.eFundamentalType.ST_UNION.value()
                || this.baseType == SymbolType.eFundamentalType.ST_CLASS.value())) && (this.symbolClass == SymbolType.eSymbolClasses.SC_MOS.value() || this.symbolClass == SymbolType.eSymbolClasses.SC_MOU.value()
                 || this.symbolClass == SymbolType.eSymbolClasses.SC_MOC.value())) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isUnion() {
        if (rootSymbol != null && this.baseType == SymbolType.eFundamentalType.ST_UNION.value()) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isClass() {
        if (rootSymbol != null && (this.baseType == SymbolType.eFundamentalType.ST_CLASS.value())) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isEnum() {
        if (rootSymbol != null && this.baseType == SymbolType.eFundamentalType.ST_ENUM.value()) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isEnumMember() {
        // Matches either by base type or by symbol class.
        if (rootSymbol != null && (this.baseType == SymbolType.eFundamentalType.ST_MOE.value() ||
                this.Class() == SymbolType.eSymbolClasses.SC_MOE.value())) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isChar() {
        // Uses the cached base type unless the type was overridden or no symbol exists, in which
        // case it decodes the current Type().
        if (rootSymbol != null && !this.typeOverriden) {
            return (this.baseType == SymbolType.eFundamentalType.ST_CHAR.value() || (this.baseType == SymbolType.eFundamentalType.ST_UCHAR.value()));
        }
        else {
            return (SymbolType.BaseType(this.Type()) == SymbolType.eFundamentalType.ST_CHAR.value() || (SymbolType.BaseType(this.Type()) == SymbolType.eFundamentalType.ST_UCHAR.value()));
        }
    }

    @Override
    public boolean isArray() {
        // Real symbols answer from their type; detached nodes count as arrays only when flagged 64
        // and carrying sub-group info.
        if (rootSymbol != null) {
            if (SymbolType.IsAry(rootSymbol.Type())) {
                return true;
            }
        }
        else if (this.hasBooleanFlags(64L)) {
            if (arraySubGroupInfo != null) {
                return true;
            }
        }
        return false;
    }

    public boolean isPointerLikeObject(boolean includeFinalLevel) {
        if (includeFinalLevel) {
            return isPointerLikeObject();
        }
        // With false, the final fake-pointer level is excluded, except for struct nodes, which
        // stay pointer-like.
        boolean validateFinalLevel = (isStruct() || isAdhocStruct() ? false : this.isFinalFakePointerLevel);
        return isPointerLikeObject() && (validateFinalLevel == false);
    }

    @Override
    public boolean isPointerLikeObject() {
        // True for fake pointer members and fake pointer array members.
        return isFakePointerMember || isFakePointerArrayMember;
    }

    public boolean isPointerLikeObjectParent() {
        return isFakePointerParent;
    }

    public long getPointerAddressClass() {
        if (rootSymbol != null) {
            ELFPointerClassInfo epci;
            if ((epci = rootSymbol.getELFPointerClassInfo()) != null) {
                // The first pointer class is returned only for pointer or pointer-array types that
                // have ELF info; otherwise the result is 0.
                if (SymbolType.IsPtr((int) rootSymbol.Type()) || SymbolType.IsPtrAry((int) rootSymbol.Type())) {
                    return epci.getFirstPointerClass();
                }
            }
        }

        return 0;
    }

    @Override
    public boolean isVoidPointer() {
        int base;
        if (rootSymbol != null) {
            base = SymbolType.BaseType(rootSymbol.Type());
        }
        else {
            base = this.baseType;
        }

        if (isPointer() && (base == SymbolType.eFundamentalType.ST_VOID.value())) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isPointer() {
        // Object references and pointer arrays also count as pointers here.
        if (rootSymbol != null) {
            if (SymbolType.IsPtr((int) rootSymbol.Type())) {
                return true;
            }
            else if (SymbolType.IsObjReference((int) rootSymbol.Type())) {
                return true;
            }
            else if (SymbolType.IsPtrAry((int) rootSymbol.Type())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isObjectReference() {
        if (rootSymbol != null) {
            if (SymbolType.IsObjReference((int) rootSymbol.Type())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isPointerPointer() {
        if (rootSymbol != null) {
            if (SymbolType.IsPtrPtr((int) rootSymbol.Type())) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean isFcn() {
        if (rootSymbol != null && SymbolType.IsFcn((int) rootSymbol.Type())) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isFloat() {
        int base;
        // The symbol's live type is used when present, and the cached base type otherwise.
        if (this.rootSymbol != null) {
            base = SymbolType.BaseType(this.rootSymbol.Type());
        }
        else {
            base = this.baseType;
        }

        if ((base == SymbolType.eFundamentalType.ST_FLOAT.value()) ||
                (base == SymbolType.eFundamentalType.ST_FLOATMBE.value()) ||
                (base == SymbolType.eFundamentalType.ST_FLOATMLE.value()) ||
                (base == SymbolType.eFundamentalType.ST_FLOAT24.value())) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isDouble() {
        int base;
        if (this.rootSymbol != null) {
            base = SymbolType.BaseType(this.rootSymbol.Type());
        }
        else {
            base = this.baseType;
        }

        if ((base == SymbolType.eFundamentalType.ST_DOUBLE.value()) || (base == SymbolType.eFundamentalType.ST_LONGDOUBLE.value())) {
            return true;
        }

        return false;
    }

    /**
     * Returns true if the symbol is a bit-field member
     *
     * @return true if a field with a non-zero bit mask
     */
    @Override
    public boolean isBitField() {
        if (rootSymbol != null && rootSymbol.Class() == SymbolType.eSymbolClasses.SC_FIELD.value() && rootSymbol.BitMask() != 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns true if the SymbolInfo object is a user defined struct of members that have bit fields only
     * May not include anonymous field objects which are not meaningull at the first level
     *
     * @return true is a struct of bit-field members
     */
    @Override
    public boolean isBitFieldStruct() {
        boolean allBitFields = true;

        // Non-structs and memberless structs give false; a single visible member that is not a bit
        // field also gives false. Parked hidden members are not examined.
        if (!isStruct() || children.isEmpty() ) {
            return false;
        }
        for (SymbolInfo s : children) {
            if (!s.isBitField()) {
                allBitFields = false;
                break;
            }
        }
        return allBitFields;
    }

    @Override
    public String getQualifiedName()
    {
        return qualifiedName;
    }

    @Override
    public String fileScopeFileName() {
       return fileScopeFileName;
    }

    @Override
    public boolean isUserDefinedSizeSet() {
        return super.sizeOverriden();
    }

    @Override
    public boolean isResolvableLinkedListPointer() {
        return this.isStructElementAndStructPointer;
    }

    @Override
    public boolean isDynamicExpression() {
        return isDynamicExpression;
    }

    @Override
    public boolean isFakeSymbol() {
        return isFakePointerArrayMember || isFakePointerArray;
    }

    @Override
    public boolean isSizeOverriden() {
        return super.sizeOverriden();
    }

    @Override
    public boolean setUserDefinedSize(int size) 
    {
        boolean ret = false;
        // Only positive sizes are applied; 0 and negatives other than -1 change nothing and return
        // false.
        if(size > 0)
        {
            // Only the fractional format ignores the type when setting the byte length.
            if(getViewFormat() == CommonEnumerations.eNumericFormat.eFmtDsPicFrac)
            { 
               ret = super.setByteLength(size, true);
            }
            else
            {
               ret = super.setByteLength(size, false);
            }

            // Records the accepted size so that GetIntrinsicTypeString and the float-format
            // defaults can use it.
            if(ret)
                m_derivedSize = size;
        }

        // A successful set persists the size under "usersize", and -1 removes it even though ret
        // is then false.
        if (ret || size == -1) 
        {
            if (size == -1) 
            {
                PropertyUtils.remove(this.qualifiedName, PROP_USER_DEFINED_SIZE); //NON-NLS
            }
            else 
            {
                PropertyUtils.setIntProperty(this.qualifiedName, PROP_USER_DEFINED_SIZE, size); //NON-NLS
            }
        } 
        
        // Untyped arrays (base type 0) are marked dynamic and pass the same size, including -1, to
        // each visible member whether or not this node accepted it.
        if(isArray() && (SymbolType.BaseType(Type()) == 0))
        {
            isDynamicExpression = true;
            for(SymbolInfo s : getMembers())
            {
                s.setUserDefinedSize(size);
            }
        }

        return ret;
    }

    /**
     * Checks whether the unlying size has been internally set by the application
     * already an override specifically set by user
     * @return true if size has been internally set by application
     */
    protected boolean isInternalDefinedSizeSet() {
        return super.sizeOverridenInternally();
    }

    @Override
    protected boolean internalByteLength(int size, boolean ignoreType) {
        // Marks the node dynamic on every call; arrays pass the same internal size on to each
        // visible member.
        boolean ret = super.internalByteLength(size, ignoreType);
        isDynamicExpression=true;
        if(isArray())
        {
            for(SymbolInfo s : getMembers())
            {
                ((SymbolDefault)s).internalByteLength(size, ignoreType);
            }
        }

        return ret;
    }

    public boolean forceSize(int size) {
        // Sets the byte length with the type ignored; nothing is persisted and m_derivedSize is
        // not updated.
        return super.setByteLength(size, true);
    }

    @Override
    public int getBaseType()
    {
        return baseType;
    }

    @Override
    public int getDerivedIntrinsicSize() {
        return m_derivedSize;
    }

    @Override
    public String toString() {
        // Root-level static symbols show their file-scope qualified name when it is non-empty;
        // other root nodes show their path.
        if (isRootLevel()) {
            if(SymbolType.eSymbolClasses.SC_STAT.value() == Class())
            {
                String altName = super.fileScopeQualifiedName();
                if (altName != null)
                {
                    if(!altName.isEmpty())
                      return altName;
                }
            }
            return this.qualifiedName;
        }
        else {
            return super.toString();
        }
    }

    @Deprecated
    @Override
    public long getEnumMemberValueFromAddress()
    {
        return getEnumMemberValue();
    }

    @Override
    public long getEnumMemberValue()
    {
        // Enum members return their constant when flag bit 1 is set; otherwise they return the
        // last location's address, but only when there is more than one location, and 0 in every
        // other case.
        if ((this.Type() == SymbolType.eFundamentalType.ST_MOE.value()) ||
                (this.Class() == SymbolType.eSymbolClasses.SC_MOE.value())) // enum member
        {
            if((m_boolFlags & 1L) != 0 )
            {
                return m_lConstValue;
            }
            else
            {
               if(m_LocList != null && m_LocList.size() > 1)
               {
                   return m_LocList.getLast().addr;
               }
            }
        }
        return 0;
    }

    @Override
    public boolean updateInternalDataBuffer(byte[] data)
    {
        // Stores the caller's array by reference, unlike getValueMemBuffer, which returns a copy;
        // null or empty input is rejected and the old buffer is kept.
        if(data != null && data.length != 0)
        {
            memBytes = null;
            memBytes = data;
            return true;
        }
        return false;
    }

     @Override
    public SymbolInfo trimChildren(SymbolInfo symInfo, int depth) {
        // Returns null when there is no symbol, depth is 0 or less, or the member count is at most
        // depth, which means no trimming is needed.
        if(symInfo != null && depth > 0 )
        {
            if(symInfo.getMemberCount() <= depth)
            {
               return null; //ignore limiting the view for elemente counts smaller than the limit
            }
            int limit = depth;
            // The copy starts without members, and the source must have a value buffer for the
            // copy constructor.
            SymbolInfoDefault trimmedSymbol = new SymbolInfoDefault((SymbolInfoDefault)symInfo);
            SymbolInfo s;
            Iterator<SymbolInfo> it = symInfo.getMembers().iterator();
            while(it.hasNext())
            {
                s = it.next();
                // For example, with depth 2 and 5 members, members 0 and 1 are added, and on the
                // third pass limit is 0, so the copy with 2 members is returned.
                if(limit-- <= 0)
                {
                    return trimmedSymbol;
                }

                trimmedSymbol.addChild(s);
            }
            return null;
        }
        else
        {
          return null;
        }
    }

}//end class SymbolInfoDefault
