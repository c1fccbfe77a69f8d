package com.microchip.mplab.mdbcore.symbolview;

import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations;
import com.microchip.mplab.mdbcore.common.debug.CommonEnumerations.eNumericFormat;
import com.microchip.mplab.mdbcore.common.debug.SymbolType;
import com.microchip.mplab.mdbcore.common.debug.SymbolType.eFundamentalType;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.symbolview.exceptions.SymbolViewException;
import com.microchip.mplab.mdbcore.symbolview.interfaces.SymbolInfo;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.netbeans.api.debugger.Properties;
import org.openide.util.NbBundle;

/**
 * Symbol with some extra information. To be used to supply the symbol information 
 */

public class SymbolInfoDefault<T> extends SymbolDefault implements SymbolInfo {

    String qualifiedName = "";      //qualified name of symbol
    int memberLevel = 0;            //the level which shows how deep in tree structure that this member is at
    int baseType = 0;               //base type of the symbol    
    boolean forceLastElement = false;   //last element override mode   
    boolean isRootLevel = false;        //flag to indicate if this sym info is a root leasf node
    /*flag to indicate if this element is the final leaf node in a child tree, if so it will 
     * be a specific target symbol of a struct/union/enum/array (array easiest example)*/
    boolean isFinalLevel = false;
    boolean evaluateAsIntegral = false; //flag to signal if element is to be evaluated against/for a integral value
    //below used to denote a pointer where different representation internally will occur to visually show it as a array
    boolean isFakePointerMember = false;
    boolean refreshNeeded = true;   //used to force refresh when changing data visual representation of value  (i.e. hex to bin etc.)
    boolean valueAsContentsOfPtr = false;   //used to denote the view which represents the content at the address in the pointer
    boolean valueAsContentsOfPtrPtr = false; //used to denote the view which represents the the address of the pointer
    boolean addressIsCPURegisterRef = false; //if true then use address as CPU reg ref
    boolean pointerMemberVisible = true;    //used to allow toggling on and off the pointer member
    boolean copyBufferOnFormatRequested = false;
    boolean addressAdjustedForFrameOffset = false;
    boolean isStructElementAndStructPointer = false;
    boolean isResolvedStructPointer = false;
    boolean isFakePointerArray = false;
    boolean isFakePointerArrayMember = false;
    /*below used to denote an expression when reading a byte stream symbol in formatBytes
      where no symbol information is known for the data stream*/
    boolean isDynamicExpression = false;
    //numeric format to display
    CommonEnumerations.eNumericFormat m_ViewFormat = CommonEnumerations.eNumericFormat.eFmtDefault;
    //list of nested children members
    protected LinkedList<SymbolInfo> children = new LinkedList<>();
    /*hold onto hidden pointer member which we toggle between child value (root level) and 
     * contents found at address value (first hidden member which can be found at top level when a pointer root member)*/
    protected LinkedList<SymbolInfo> hiddenChildren = new LinkedList<>();
    //memory buffer contents
    protected byte[] memBytes = null;
    //boolean flag used to denote if the symbol is in scope or not
    protected boolean InScope = false;
    private final String PROP_VIEW_FORMAT = "viewformat";
    private final String PROP_USER_DEFINED_SIZE = "usersize";

    public SymbolViewException InternalEx = null;
    
    /**
     * Main constructor which subclass symbol for some additional use
     * @param Obj base symbol reference
     */
    public SymbolInfoDefault(ISymbol Obj) {
        super(Obj);
        rootSymbol = Obj;                
        qualifiedName = rootSymbol.Name();        
        baseType = SymbolType.BaseType(rootSymbol.Type());  
        updateUserPropertySettings(baseType);
    }
    
    public SymbolInfoDefault(ISymbol Obj, String qualifiedName, int Level) {
        super(Obj);  
        rootSymbol = Obj;                       
        memberLevel = Level;
        this.qualifiedName = qualifiedName;
        baseType = SymbolType.BaseType(rootSymbol.Type());        
        updateUserPropertySettings(baseType);
    }
    
    /**
     * Constructor taking information from symbol object (sub class instance)
     * @param Obj
     * @param Parent
     * @param Level 
     */
    public SymbolInfoDefault(ISymbol Obj, SymbolInfoDefault Parent, int Level) {
        super(Obj);      
        rootSymbol = Obj;           
        memberLevel = Level;        
        // Children of a pointer get "p->x" and children of a struct get "s.x". The qualified name
        // is the key for the persisted view format and size, so changing this separator changes
        // which stored settings a child picks up.
        if (Parent.isPointer()) {
            qualifiedName = Parent.qualifiedName + "->" + rootSymbol.Name();
        } else {
            qualifiedName = Parent.qualifiedName + "." + rootSymbol.Name();
        }
        baseType = SymbolType.BaseType(rootSymbol.Type());
        updateUserPropertySettings(baseType);
    }       

    /**
     * Constructor to be used in the case of pointer.  
     *  
     * @param Obj symbol reference to start from to determine base type
     * @param addr pointer address
     * @param name name modified to show the pointer to address value
     */
    public SymbolInfoDefault(SymbolInfoDefault Obj, long addr, String name) {               
        super(Obj);           
        qualifiedName = name;
        // Inserted at the front so this address comes before any location inherited from Obj.
        m_LocList.add(0, new ISymbol.Location(addr, 0, 0));        
        baseType = SymbolType.BaseType(((SymbolDefault)Obj).Type());
        //check user property default setting to see if it has been override
        updateUserPropertySettings(baseType);     
    }      
    
    /**
     * Float, double and plain char arrays fall back to their own preferred format (IEEE, double,
     * ASCII) when nothing is stored. ST_NULL symbols and all other types use the stored format, or
     * else the global watch default, which is hex when unset.
     */
    private void updateUserPropertySettings(int baseType) {
        boolean preferredDefaultSet = false;
        //based on data type determine which value to show for the root, if its an array the members are shown in specified view format
        if (baseType == eFundamentalType.ST_FLOAT.value() || baseType == eFundamentalType.ST_FLOATMLE.value() ||
                baseType == eFundamentalType.ST_FLOATMBE.value()) {
            m_ViewFormat =  eNumericFormat.get(PropertyUtils.getProperty(qualifiedName, PROP_VIEW_FORMAT, CommonEnumerations.eNumericFormat.eFmtIEEE.value()));
            preferredDefaultSet = true;
        }
        else if (baseType == eFundamentalType.ST_DOUBLE.value()) {
            m_ViewFormat =  eNumericFormat.get(PropertyUtils.getProperty(qualifiedName, PROP_VIEW_FORMAT, CommonEnumerations.eNumericFormat.eFmtDouble.value()));
            preferredDefaultSet = true;
        }
        else if (!isBitField() && !isBitFieldStruct() && (baseType == eFundamentalType.ST_CHAR.value() ||
                baseType == eFundamentalType.ST_UCHAR.value()) && isArray()) {
            m_ViewFormat =  eNumericFormat.get(PropertyUtils.getProperty(qualifiedName, PROP_VIEW_FORMAT, CommonEnumerations.eNumericFormat.eFmtAscii.value()));
            preferredDefaultSet = true;
        }
        //before we use the default it must have been supplied by the plugin indicating the user has set the default for all watches
        //check against it and use it to override the last seleceted option. 
        String defaultNumericFormat = Properties.getDefault().getProperties("debugger").getProperties("watches").getString("MDBWatchDefaulValueFormat",
                eNumericFormat.eFmtHex.value());
        CommonEnumerations.eNumericFormat viewFormat = eNumericFormat.get(defaultNumericFormat);
        // A stored user size is restored only for the preferred-format types and ST_NULL symbols.
        if (preferredDefaultSet || baseType == eFundamentalType.ST_NULL.value()) {
            if (preferredDefaultSet == false) {
                m_ViewFormat = eNumericFormat.get(PropertyUtils.getProperty(qualifiedName, PROP_VIEW_FORMAT, null));
                // A stored eFmtDefault counts as no setting, so the global default applies.
                if (m_ViewFormat == null || m_ViewFormat == eNumericFormat.eFmtDefault) {
                    m_ViewFormat = viewFormat;
                }                            
            }
            //we may have an user setting already for this symbol set by the viewer
            int userSize = PropertyUtils.getIntProperty(qualifiedName, PROP_USER_DEFINED_SIZE, -1);
            if (userSize != -1) {
                setUserDefinedSize(userSize);
            }
        } else {
            m_ViewFormat = eNumericFormat.get(PropertyUtils.getProperty(qualifiedName, PROP_VIEW_FORMAT, null));
            if (m_ViewFormat == null || m_ViewFormat == eNumericFormat.eFmtDefault) {
                m_ViewFormat = viewFormat;
            }            
        }
    }
    
    public void setPointerChildVisibility(boolean visible) {
        this.pointerMemberVisible = visible;
    }
    
    public boolean getPointerChildVisibility() {
        return this.pointerMemberVisible;
    }
    
    /**
     * clear the children list for this symbol info member. 
     */
    public void clear() {
        children.clear();
        hiddenChildren.clear();
    }    
    
    /**
     * Determine if this symbol represents a finalised leaf linked symbol
     * @return true if a final leaf node
     */
    public boolean isLastMemberLevel() {
        return isFinalLevel;
    }
    
    private void setLevel(int level) {
        memberLevel = level;
    }
    
    /**
     * used by driver to validate if symbol is a LinkedList pointer
     * @return 
     */
    protected boolean isResolvedLinkedListPointer() {
        return isResolvedStructPointer;
    }
    
    protected int getLevel() {
        return memberLevel;
    }    
    
    /**
     * The buffer content data
     * @return clone of the data array
     */
    public byte[] getValueMemBuffer() {
        // A copy is returned so callers cannot change the stored buffer. Null stays null.
        return memBytes != null ? memBytes.clone() : null;
    }
    
    /** 
    * Add member child to current list referenced by symbol object
     * @param symbol
    * @return reference to symbol object
    */
   protected SymbolInfo addChild(ISymbol symbol) {      
       if (symbol != null) {        
            // A new child is one level below this node, and its name is built from this node's
            // qualified name.
            children.add(new SymbolInfoDefault(symbol, this, memberLevel + 1));
            return children.getLast();
       }
       else {
           return null;
       }
   }     
   
   /**
    * Add symbol reference to this type
    * @param symInfo
    */
   protected SymbolInfo addChild(SymbolInfoDefault symInfo) {      
       if (symInfo != null) {
           // An existing node has its level reset relative to this parent. Its qualified name is
           // left as it was.
           symInfo.setLevel(memberLevel + 1);
           children.add(symInfo);            
           return children.getLast();
        } else {
           return null;
        }
   }
   
   /**
    * Flip between the value as pointer to address or Resolved Value
    * @param state
    */
   public boolean setResolveValuesAsContentOfPtr(boolean state) {        
       if (isPointer()) {
            valueAsContentsOfPtr = state;
            setChildrenContentsOfPointerFlag(this, state);
           // getMemberCount is 0 while the pointer member is hidden, so nothing is swapped in that
           // state.
           if (state && isArray() == false && getMemberCount() != 0) {
               // The children are moved into hiddenChildren only once. The containsAll check stops
               // a repeated call with true from clearing the saved copy after children is already
               // empty.
               if (!hiddenChildren.containsAll(children)) {
                    hiddenChildren.clear();
                    hiddenChildren.addAll(children);
                    children.clear();
               }
           } else if (!state && isArray() == false && getMemberCount() == 0 && hiddenChildren.size() != 0) {
               children.addAll(hiddenChildren);
               hiddenChildren.clear();
           }
           return true;
       } else {
           return false;
       }
   }

    public CommonEnumerations.eNumericFormat getViewFormat() {
        return m_ViewFormat;
    }    
    
    private void setChildrenContentsOfPointerFlag(SymbolInfo sinfo, boolean state) {        
        ((SymbolInfoDefault)sinfo).valueAsContentsOfPtr = state;        
        for (SymbolInfo s : sinfo.getMembers()) {
            ((SymbolInfoDefault)sinfo).setChildrenContentsOfPointerFlag(s, state);
        }
    }
    
    public synchronized void deletePersistedViewFormatInfo() {
        // A node with members clears the format and user size on its whole subtree, starting at
        // itself. A leaf clears only its own entries.
        if (getMemberCount() != 0) {
            setChildrenViewFormat(CommonEnumerations.eNumericFormat.eFmtDefault, this);
            /*if user size was defined then remove it as well for all chidren*/
            clearChildrenUserDefinedSize(-1, this);
        } else {
            PropertyUtils.setProperty(qualifiedName, PROP_VIEW_FORMAT, null);
            if (isUserDefinedSizeSet()) {
                // -1 removes the persisted size property for this name.
                setUserDefinedSize(-1);
            }
        }
    }
    
    public synchronized void setViewFormat(CommonEnumerations.eNumericFormat format, boolean includeChildren) {
        if (includeChildren && getMemberCount() != 0) {
            setChildrenViewFormat(format, this);
        } else {
            if (format.equals(CommonEnumerations.eNumericFormat.eFmtDefault)) {
                    PropertyUtils.setProperty(qualifiedName, PROP_VIEW_FORMAT, null);
            } else {
                PropertyUtils.setProperty(qualifiedName, PROP_VIEW_FORMAT, format.value());
            }
            m_ViewFormat = format;

            // A symbol with no type has no size of its own. A float format therefore sets the
            // width it needs: 4, 3 or 8 bytes.
            if (SymbolType.eFundamentalType.get(baseType) == SymbolType.eFundamentalType.ST_NULL) {
                switch(format) {
                    case eFmtIEEE:
                        //make it 4 bytes
                        setUserDefinedSize(4);
                        break;
                    case eFmtIEEE24bit:
                        //make it 3 bytes
                        setUserDefinedSize(3);
                        break;
                    case eFmtDouble:
                        //make it 8 bytes
                        setUserDefinedSize(8);
                        break;
                }
            }                
            refreshNeeded = true;           
        }                
    }
    //go down the tree branches and for any children, assign them  a new view format
    private synchronized void setChildrenViewFormat(CommonEnumerations.eNumericFormat format, SymbolInfo sinfo) {
        // eFmtDefault removes the stored property. Any other format is written only when it
        // differs from the node's current one. The node itself is updated first, then every
        // descendant.
        if (format.equals(CommonEnumerations.eNumericFormat.eFmtDefault)) {
            PropertyUtils.setProperty(((SymbolInfoDefault)sinfo).qualifiedName, PROP_VIEW_FORMAT, null);
        } else if (!sinfo.getViewFormat().equals(format)) {
            PropertyUtils.setProperty(((SymbolInfoDefault)sinfo).qualifiedName, PROP_VIEW_FORMAT, format.value());
        }
        ((SymbolInfoDefault)sinfo).m_ViewFormat = format;
        ((SymbolInfoDefault)sinfo).refreshNeeded = true;
        
        // The recursion uses getMembers, so the children of a pointer whose member is hidden are
        // not reached.
        for (SymbolInfo s : sinfo.getMembers()) {
            ((SymbolInfoDefault)sinfo).setChildrenViewFormat(format, s);
        }        
    }
    
    private synchronized void clearChildrenUserDefinedSize(int size, SymbolInfo sinfo) {
        if (sinfo.isUserDefinedSizeSet()) {                
            sinfo.setUserDefinedSize(size);
        } 
        for (SymbolInfo s : sinfo.getMembers()) {
            ((SymbolInfoDefault)sinfo).clearChildrenUserDefinedSize(size, s);
        }               
    }
    
    /**
     * If this denotes the root element return the symbol info object
     * @return symbol info object reference else null
     */
    public ISymbol getSymbolInfo() {
        // The root symbol takes priority. A node without one returns itself only when it is a
        // final leaf; otherwise it returns null.
        if (rootSymbol != null) {
           return rootSymbol;
        } else if (isFinalLevel) {
            return this;
        } else {
            return null;
        }
    }

    /**
     * Get the child member using the fully qualified name
     * @param FullName
     * @return SymbolInfo reference if found, else null
     */
    public SymbolInfo getChildMember(String FullName) {        
        for (SymbolInfo child : children) {
            if (child.Name().compareTo(FullName) == 0) {
                return child;
            }
        }         
        return null;
    }  
    
    /**
     * get the symbol address
     * @return long value representing location of symbol
     */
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
    public ISymbol.eSymbolMemory Memory() {
        return super.Memory();
    }
    
    @Override
    public long BitMask() {
        return super.BitMask();
    }
    
    /**
     * 
     * @return the unqualified name of the symbol
     */
    @Override
    public String Name() {
        return super.Name();        
    }    
   
    @Override
    public void SetAddress(long lAddress) {
        super.SetAddress(lAddress);        
    }       
    
    /*tells sym info class to use it during address display
      transform to CPU addr if multibyte width for the memory (i.e. addr / mem width).  */
    public void setViewCPURegOffsetFlag(boolean status) {
        addressIsCPURegisterRef = status;
    }
        
    @Override
    public void SetAddress(long lAddress, long beg, long end) {
        // The non-short-circuit | checks all three values. Any negative value throws before the
        // address changes.
        if ((lAddress < 0) | (beg < 0) | (end < 0)) {
            throw new IllegalArgumentException(String.format("Negative parameter value for SetAddress arguments. lAddress = %d, beg = %d, end = %d\n", lAddress, beg, end));
        }
        else // code fall through here on no exception
        {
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
    
    /**
     * Return symbol name that can be used in a ValueProvider
     * @return short form of name
     */
    public String getViewName() {
        return qualifiedName;
    }       
    
    public String getUnQualifiedViewName() {
        return Name();
    }
    
    public String getViewAddress() {         
        Long addr = new Long(super.Address());
        String cpuAnnotation = "";
        if (addressIsCPURegisterRef) {
            int size = super.ByteLength();
            // A zero byte length skips the division. Example: address 0x100 with length 2 shows
            // "0x80 (CPU)".
            if (size != 0) {
                addr = (addr / size);
            }
            cpuAnnotation = " (CPU)";
        }
        return "0x" + Long.toHexString(addr).toUpperCase() + cpuAnnotation;
    } 
    
    public String getViewType() {
        String type = ""; 
        if (super.isTypedef()) {
            type = super.typeDefName();       
        } else {
            type = GetIntrinsicTypeString();
        }
        
        String auxInfo = "";
        if (isPointer()) {
            if (isFcn()) {
                type = type + "(*)()";
            } else {
                // No "*" is added when showing the pointed-to contents, when the pointer member is
                // hidden, or for a fake pointer array.
                if (valueAsContentsOfPtr || pointerMemberVisible == false || isFakePointerArray) {

                } else {
                    type = type + "*";
                }
            }
        }
        if (isArray() || isFakePointerArray) {
            type = type + m_AbstractTypeInfo;
        } 
        auxInfo = getFunctionPointerInfo();
        if (auxInfo.isEmpty() == false) {
            type = type + auxInfo;
        }        
        return type;
    }
    
    /**
     * return numeric only value
     * @return ascii string of numeric value
     */
    public String getFormattedIntegralValue() {
        return m_strSingleFormatResolvedValue;
    }
    
    public String getViewValue() {

        int baseType = SymbolType.BaseType(Type());
        String rootValue = "";
        if (isArray() && (baseType == eFundamentalType.ST_CHAR.value() || baseType == eFundamentalType.ST_UCHAR.value())) {            
            try {
                if (getMemberCount() > 0) {
                    boolean isDec = false;
                    // The non-short-circuit | always runs the assignment, so isDec is set even
                    // when the format is hex.
                    boolean AlternateDisplayableFormats = (((getViewFormat().equals(eNumericFormat.eFmtHex))) |
                    (isDec = (getViewFormat().equals(eNumericFormat.eFmtDec))));                                       
                    if (getViewFormat().equals(eNumericFormat.eFmtAscii)) {                
                        //char array. concat all members based on view format
                        rootValue = "";
                        for (SymbolInfo s : getMembers()) {
                            SymbolInfo tempSym = FindFirstElementWithValue(s);      
                            long ch = tempSym.getIntegalValue();
                            Character c = new Character((char)ch);
                            if (Character.isDefined(c)) {
                                if (SVRConvUtils.isDisplayableChar(c) && !Character.isISOControl(c)) {
                                    rootValue = rootValue.concat(c.toString());
                                } else {
                                    rootValue = rootValue.concat("\\u0x" + Long.toHexString(ch));
                                }
                            }
                        }                                    
                    } else if (AlternateDisplayableFormats) {
                        for (SymbolInfo s : getMembers()) {
                            SymbolInfo tempSym = FindFirstElementWithValue(s);                        
                            long ch = tempSym.getIntegalValue();
                            Character c = new Character((char)ch);
                            if (isDec) {
                                rootValue = rootValue.concat("\\u" + Long.toString(ch));
                            } else {
                                rootValue = rootValue.concat("\\u0x" + Long.toHexString(ch));
                            }
                        }
                    }
                    // Formats other than ASCII, hex and dec leave rootValue empty, so the plain
                    // resolved value is returned. Any exception while building the string also
                    // leads to the plain resolved value.
                    if (!rootValue.isEmpty()) {
                        return "\"" + rootValue + "\"";
                    }
                    else return m_ResolvedValue;
                }
            } catch (Exception ex) {          
            }
        }
        return m_ResolvedValue;
    }     
    
    public void setPrevValue(long value) throws NumberFormatException {
        m_lPrevResolvedValue = value;
    }
    
    public long getPrevIntegalValue() throws NumberFormatException {
        return m_lPrevResolvedValue;
    }
    
    private SymbolInfo FindFirstElementWithValue(SymbolInfo symbol) {        
        if (symbol.isArray()) {
            if (symbol.getMemberCount() == 0) {
                return symbol;
            }
            for (SymbolInfo s : symbol.getMembers()) {
                if (s.getMemberCount() > 0) {
                    FindFirstElementWithValue(s);
                } else {
                    return s;
                }   
            }            
        }
        return symbol;
    }
    
    public long getIntegalValue() throws NumberFormatException {        
        long val = 0;
        try {
            // Long.decode accepts "0x", "#" and a leading-zero octal form. Text it cannot parse,
            // such as a float string, yields 0.
            val = Long.decode(m_strSingleFormatResolvedValue);
        } catch (NumberFormatException ex) {
        }
        return val;
    }
    
    public boolean isRootLevel() {
        // Root level needs a root symbol as well as level 0.
        return rootSymbol != null && memberLevel == 0;
    }
    
    /**
     * Retrieve the short name (avoid using ValueProvider when requesting this)
     * @param type symbol type
     * @return short name of data type notation
     */
    public String getAutoArgumentViewType(long type) {
        String[] baseTypes = new String[25];
        baseTypes[0]="";//"ST_NULL";
        baseTypes[1]="void";//"ST_VOID";
        baseTypes[2]="char";//"ST_CHAR";
        baseTypes[3]="short";//"ST_SHORT";
        baseTypes[4]="int";//"ST_INT";
        baseTypes[5]="long";//"ST_LONG";    /* long or int on 16 bit systems */
        baseTypes[6]="float";//"ST_FLOAT";    /* IEEE format */
        baseTypes[7]="double";//"ST_DOUBLE";
        baseTypes[8]="struct";//"ST_STRUCT";
        baseTypes[9]="union";//"ST_UNION";
        baseTypes[10]="enum";//"ST_ENUM";
        baseTypes[11]="";//"ST_MOE";
        baseTypes[12]="unsigned char";//"ST_UCHAR";
        baseTypes[13]="unsigned short";//"ST_USHORT";
        baseTypes[14]="unsigned int";//"ST_UINT";
        baseTypes[15]="unsigned long";//"ST_ULONG";   /* unsigned long or int on 16 bit systems */
        baseTypes[16]="";//"ST_LIB";
        baseTypes[17]="short long";//"ST_SLONG";   /* short long */
        baseTypes[18]="unsigned short long";//"ST_USLONG";  /* unsigned short long */
        baseTypes[19]="float";//"ST_FLOAT24";   /* 24 bit floating point */
        baseTypes[20]="float";//"ST_FLOATMLE";  /* 32 bit floating point, MLE format */
        baseTypes[21]="float";//"ST_FLOATMBE";  /* 32 bit floating point, MBE format */
        baseTypes[22]="";//"ST_AGGREGATE_MIN";/* aggregate, union or enum */
        baseTypes[23]="long long";//"ST_SLLONG";
        baseTypes[24]="unsigned long long";//"ST_ULLONG";
        // The mask starts on bits 31 and 30 and moves right by 2 on each pass, so it always
        // matches the field shifted down by i.
        long mask = 0xC0000000L;
        //derived types
        String[] derivedTypes = new String[4];
        derivedTypes[0]= "";//"ST_DER_NONE";
        derivedTypes[1]= "*";//"ST_DER_PTR";
        derivedTypes[2]= "(*)()";//"ST_DER_FCN";
        derivedTypes[3]= "[]";//"ST_DER_ARRAY";     
        
        //bit manipulate for this
        long t;
        // The base type must be 0..24 or the array index throws ArrayIndexOutOfBoundsException. A
        // 2-bit field is always 0..3, which matches the size of derivedTypes.
        String ret = baseTypes[SymbolType.BaseType(type)];
        // Reads six 2-bit derived-type fields from bit 31 down to bit 20, highest first. Example:
        // base char (2) with bits 31..30 = 01 and the rest 0 gives "char" + "*" + five empty
        // strings = "char*".
        for(int i = 30;i >= 20; i -= 2) {
            t = (type & mask) >> i;
            ret = ret + derivedTypes[(int)t];
            mask >>= 2;
            // A function field uses the next field as well, which must be a pointer. It is skipped
            // here so "(*)()" is not followed by an extra "*".
            if((int)t == SymbolType.eDerivedType.ST_FCN.value()) {
                i -= 2;
                assert(((type & mask) >> i) == SymbolType.eDerivedType.ST_PTR.value());
                mask >>= 2;
            }            
        }        
        return ret;
    }    
    
    protected String GetIntrinsicTypeString() {
        //fundamental eFundamentalType.get value/name returns enum type
        String typeName = "?";
                switch(eFundamentalType.get(SymbolType.BaseType(Type()))) {
                    case ST_VOID:
                        typeName = "void";
                        break;
                    case ST_CHAR:
                        typeName = "char";
                        break;
                    case ST_UCHAR:
                        typeName = "unsigned char";
                        break;
                    case ST_INT:
                        typeName = "int";
                        break;
                    case ST_UINT:
                        typeName = "unsigned int";
                        break;
                    case ST_SHORT:
                        typeName = "short";
                        break;
                    case ST_USHORT:
                        typeName = "unsigned short";
                        break;
                    case ST_SLONG:
                        typeName = "short long";
                       break;
                    case ST_USLONG:
                        typeName = "unsigned short long";
                        break;
                    case ST_LONG:
                        typeName = "long";
                        break;
                    case ST_ULONG:
                        typeName = "unsigned long";
                        break;
                    case ST_LONGLONG:
                        typeName = "long long";
                        break;
                    case ST_ULONGLONG:
                        typeName = "unsigned long long";
                        break;
                    case ST_FLOAT:
                        typeName = "float";
                        break;
                    case ST_FLOAT24:
                        typeName = "float_24";
                        break;
                    case ST_FLOATMLE:
                        typeName = "float_mle";
                        break;
                    case ST_FLOATMBE:
                        typeName = "float_mbe";
                        break;
                    case ST_DOUBLE:
                        typeName = "double";
                        break;
                    case ST_STRUCT:                                 
                        typeName = "struct";
                        break;                                                                          
                    default:
                        //check for enum type               
                        //check for struct member
                        ISymbol symbol = getSymbolInfo();
                        String size = "";
                        if (symbol != null) {
                            switch (SymbolType.eSymbolClasses.get((int)symbol.Class())) {                                
                                case SC_MOE:
                                    typeName = NbBundle.getMessage(SymbolInfoDefault.class, "CTL_STR_ENUM_MEMBER");
                                    break;
                                default:
                                    if (this.isEnum()) {
                                        typeName = NbBundle.getMessage(SymbolInfoDefault.class, "CTL_STR_ENUM_TYPE");
                                    } else if (ByteLength() != 0) {                        
                                        size = Long.toString(ByteLength(), 10);
                                        if (size.length() != 0) {
                                            if (isUserDefinedSizeSet()) {
                                                typeName = "(" + size + ") " + NbBundle.getMessage(SymbolInfoDefault.class, "CTL_STR_BYTES_OVERRIDE");
                                            } else {
                                                typeName = "(" + size + ") " + NbBundle.getMessage(SymbolInfoDefault.class, "CTL_STR_BYTES");                                    
                                            }
                                        }   
                                        break;
                                    }
                                    else if (m_derivedSize != 0) {
                                        // With no byte length, the derived size becomes a forced
                                        // byte length as a side effect of building the type name.
                                        setByteLength(m_derivedSize, true);
                                        if (isFcn()) {                                            
                                            typeName = "(" + m_derivedSize + ") " + NbBundle.getMessage(SymbolInfoDefault.class, "CTL_STR_BYTES");
                                        } else {
                                            typeName = "(" + m_derivedSize + ") " + NbBundle.getMessage(SymbolInfoDefault.class, "CTL_STR_BYTES") + " (" + NbBundle.getMessage(SymbolInfoDefault.class, "CTL_SELECT_STR_BYTES") + ")";
                                        }                          
                                        break;
                                    } else if (isStruct()) {
                                        //handle struct here                                                                
                                        if (this.isBitField()) {
                                            typeName = NbBundle.getMessage(SymbolInfoDefault.class, "CTRL_STR_STRUCT_BITFIELD");
                                        } else {
                                            typeName = NbBundle.getMessage(SymbolInfoDefault.class, "CTL_STR_STRUCT_TYPE");
                                        }
                                        break;
                                    }
                                    else {                                   
                                        typeName = "??? (" + NbBundle.getMessage(SymbolInfoDefault.class, "CTL_SELECT_STR_BYTES") + ")";
                                        break;
                                    }
                            }
                        } else {
                            typeName = "???";
                        }
                        break;
                    } 
                return typeName;
    }
    
    public boolean isLeaf() {
        boolean ret = false;            
        if (isArray() || isStruct() || isEnum()) {            
            // An enum with no members is not expandable.
            if (isEnum() && children.size() == 0) {
                ret =  false;
            } else {
                // A struct pointer counts as expandable only after its members have been filled
                // in.
                if (isStruct() && isPointer()) {
                    //use count as once a pointer is resolved its linked lists members
                    ret = children.size() != 0;                    
                } else {   
                    if (isPointer() && !pointerMemberVisible) {
                        ret = false;
                    } else {
                        ret = !isFinalLevel;                    
                    }
                }
            }         
        }
        return ret;
    }  
    
    /**
     * Detemine if this symbol is root symbol which created first part of the symbol tree structure,
     * later lower level symbols in the data chain
     * @return true if a root leaf
     */
    public boolean isRootLevelSymbol() {       
        return isRootLevel;
    }   
    
    /**
     * The current level along the member data chain tree
     * @return member location relative to root and lower 
     */
    public int getMemberLevel() {
        return memberLevel;
    }    
    
    /**
     * Determine if this symbol contains members (only for complex types)
     * @return number of member items where 0 is none
     */
    public int getMemberCount() {       
        // While the pointer member is hidden the symbol reports no members.
        if (isPointer() && !pointerMemberVisible) {
            return 0;
        } else {
            return children.size();
        }
    }
    
    /**
     * Get the list of members associated with this symbol tree (only applies for complex symbols)
     * @return array of member elements
     */
    public Collection<SymbolInfo> getMembers() {
        List<SymbolInfo> empty = new LinkedList<>();
        // The empty list is new on each call. Otherwise the live children list is returned, so
        // callers that change it change this tree.
        if (isPointer() && !pointerMemberVisible)
            return empty;
        else
            return children;
    }    
    
    public SymbolInfo getFieldMember(int idx) {
        if (children == null || children.isEmpty()) {
            return null;
        } else {
            // An idx outside 0..size-1 throws IndexOutOfBoundsException.
            return children.get(idx);
        }
    }    
    
    
    /**
     * is this element a structure or union type
     * @return true if STRUCT or UNION type
     */
    public boolean isStruct() {
        if (rootSymbol != null) {
            if (baseType == eFundamentalType.ST_STRUCT.value() || 
                    baseType == eFundamentalType.ST_UNION.value()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }           
    }
    
    public boolean isUnion() {
        if (rootSymbol != null) {
            if (baseType == eFundamentalType.ST_UNION.value()) {
                return true;
            } else {
                return false;
            }
        }  else {
            return false;
        }      
    }
    
    public boolean isEnum() {
        if (rootSymbol != null && baseType == eFundamentalType.ST_ENUM.value()) {
            return true;
        } else {
            return false;
        }
    }
    
    public boolean isEnumMember() {
        if (rootSymbol != null && (baseType == eFundamentalType.ST_MOE.value() ||
            Class() == SymbolType.eSymbolClasses.SC_MOE.value())) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
    * is member a char type
    * @return true if CHAR or UCHAR
    */
    public boolean isChar() {
        // Once the type is overridden, the current Type() is checked instead of the cached
        // baseType.
        if (rootSymbol != null && typeOverriden == false) {
            if (baseType == eFundamentalType.ST_CHAR.value() || baseType == eFundamentalType.ST_UCHAR.value()) {
                return true;
            }
            else {
                return false;
            }
        } else {
            if (SymbolType.BaseType(Type()) == eFundamentalType.ST_CHAR.value() || SymbolType.BaseType(Type()) == eFundamentalType.ST_UCHAR.value())            
                return true;
            else                
                return false;
        }
    }
    
    public boolean isArray() {
        if (rootSymbol != null) {
            if (SymbolType.IsAry(rootSymbol.Type()))
                return true;
        }
        return false;
    }
    
    public boolean isPointer() {
        if (rootSymbol != null) {
            if (SymbolType.IsPtr((int)rootSymbol.Type())) {
                return true;
            } else if (SymbolType.IsPtrAry((int)rootSymbol.Type())) {
                return true;
            } else {
                return false;
            }
        }
        else {
            return false;
        }
    }

    public boolean isPointerPointer() {
        if (rootSymbol != null) {
            if (SymbolType.IsPtrPtr((int)rootSymbol.Type())) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
    
    public boolean isFcn() {
        if (rootSymbol != null) {
            if (SymbolType.IsFcn((int)rootSymbol.Type())) {
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }
    
    /**
     * determine if float type
     * @return float flag 
     */
    public boolean isFloat() {
        if (rootSymbol != null) {       
            if (baseType == eFundamentalType.ST_FLOAT.value() || 
                    baseType == eFundamentalType.ST_FLOATMBE.value() ||
                    baseType == eFundamentalType.ST_FLOAT24.value())
                return true;
            else
                return false;
        }
        else {
            return false;
        }
    }
    
    /**
     * determine if double type
     * @return 
     */
    public boolean isDouble() {
        if (rootSymbol != null) {
            if (baseType == eFundamentalType.ST_DOUBLE.value())
                return true;
            else
                return false;
        }
        else
            return false;
    }    
    
    /**
     * flag to denote symbol is a bitfield type 
     * @return true if bitfield, otherwise false
     */
    public boolean isBitField() {
        if (rootSymbol != null) {
            if (rootSymbol.Class() == SymbolType.eSymbolClasses.SC_FIELD.value() && rootSymbol.BitMask() != 0)
                return true;
            else
                return false;
        }
        return false;
    }
    
    /**
     * flag to detemine if symbol is a struct of bitfields
     * @return true if is bit field struct else false
     */
    public boolean isBitFieldStruct() {
        boolean allBitFields = true;
        // An empty struct or a non-struct is never a bitfield struct.
        if (isStruct() && !children.isEmpty()) {
            for (SymbolInfo s : children) {
                if (s.isBitField() == false) {
                    allBitFields = false;
                    break;
                }
            }
            return allBitFields;
        } else {
            return false;
        }
    }    
    
    /**
     * qualified symbol name getter
     * @return fully qualified name 
     */
    public String getQualifiedName() {
        return qualifiedName;
    }
    
    /**
     * flag to denote if symbol user defined size is set
     * @return true if explicit size is set else false
     */
    public boolean isUserDefinedSizeSet() {
        return sizeOverriden();
    }    
    
    public boolean isResolvableLinkedListPointer() {
        return isStructElementAndStructPointer;
    }
    
    /**
     * determine if the symbol is a pure dynamic expression
     * @return true if dynamic expression
     */
    public boolean isDynamicExpression() {
        return isDynamicExpression;
    }
    
    /**
     * determine if the symbol is an internal fake symbol or not
     * @return true if a (internal) fake symbol else false
     */
    public boolean isFakeSymbol() {
        return isFakePointerArrayMember || isFakePointerArray;
    }
    
    /**
     * if possible override the symbol size setting during viewing
     * @param size number of bytes enforced
     * @return true if set
     */
    public boolean setUserDefinedSize(int size) {    
        boolean ret = false;
        // Only positive sizes change the byte length. -1 removes the stored size but returns
        // false. 0 and other negatives do nothing.
        if (size > 0) {
            ret = setByteLength(size, false);
        }
        if (ret || size == -1) {
            PropertyUtils.setIntProperty(qualifiedName, PROP_USER_DEFINED_SIZE, size);
            refreshNeeded = true;
        }
        return ret;
    }            
        
    public boolean forceSize(int size) {
        return setByteLength(size, true);
    }
    
    public int getBaseType() {
        return baseType;
    }
    
    public int getDerivedIntrinsicSize() {
        return m_derivedSize;
    }
    
    @Override
    public String toString() {
        // Root nodes show their qualified name. Other nodes use the inherited text.
        if (isRootLevel()) {
            return qualifiedName;
        } else {
            return super.toString();
        }
    }
    
    public long getEnumMemberValueFromAddress() {
        //get value from address when below true
        if (m_LocList != null && m_LocList.size() > 1 && (Type() == SymbolType.eFundamentalType.ST_MOE.value() ||
                Class() == SymbolType.eSymbolClasses.SC_MOE.value())) {
            return m_LocList.getLast().addr;
        } 
        return 0;
    }
}
