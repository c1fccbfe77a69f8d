/*
 * Implements Symbol as a debug-symbol record for the symbol view. It is built either by copying
 * fields from an ISymbol or another SymbolDefault, or from just a memory kind, address, size and
 * name. When the package-level rootSymbol field is set, most getters and setters forward to it.
 * Otherwise they use the copied fields. The location list holds the symbol's addresses, with its
 * head as the primary one, and boolean flag 128 decides whether updates replace that head or stack
 * in front of it. Size and type can be overridden locally, and these overrides take precedence
 * even when a root is present.
 */
package com.microchip.mplab.mdbcore.symbolview;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.mdbcore.common.debug.SymbolType;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ELFPointerClassInfo;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.symbolview.interfaces.Symbol;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Optional;

public class SymbolDefault implements Symbol {
    /**
     * When non-null, most accessors forward here. The exceptions are ByteLength after a size
     * override, Type after overrideType, Memory unless the local value is UNKNOWN,
     * fileScopeFileName, getStructInfo when typecastStructInfo is set, and the pointer-class
     * getters once m_elfPointerClassInfo is filled.
     */
    ISymbol rootSymbol = null;
    private FamilyDefinitions.Family m_coreRegisterFamily = null;
    private String m_coreNmmrNamePrefix = null;
    private long m_coreNmmrBeginAddress = 0;
    /**
     * Wins over the root's struct info in getStructInfo and is carried over by the constructors
     * that take an existing SymbolDefault.
     */
    StructInfo typecastStructInfo = null;
    /**
     * Returned by getAryInfo only when there is no root and flag 64 is set.
     */
    ArrayInfo arraySubGroupInfo = null;

    private long m_lType = 0;
    private long m_lClass = 0;
    private eSymbolMemory m_Memory = eSymbolMemory.UNKNOWN;
    private long m_lBitmask = 0;
    private long m_AbstractEntry = 0;
    private String m_Symbol         = "";

    private String m_fileScopeQualifiedName = "";
    private String m_fileScopeFileName      = "";
    private String m_funcPtrInfo = "";

    private int    m_lSize     = 0;
    private int    m_ptrSize   = 0;
    private byte   m_ptrDepth  = 0;
    public  ELFPointerClassInfo m_elfPointerClassInfo   = null;
    /**
     * Bit 1 marks a compiler-propagated constant and cannot be set or cleared through
     * setBooleanFlag/removeBooleanFlag. Bit 64 enables arraySubGroupInfo, and bit 128 keeps every
     * location in the location list.
     */
    public  long   m_boolFlags = 0;
    public  long   m_lConstValue = 0;
    private boolean m_bSizeOverriden = false;
    private boolean m_bInternalSizeOverriden = false;
    protected boolean m_isTypeDef = false;
    protected String m_AbstractTypeInfo = "";
    protected String m_typedefName = "";

    /**
     * The head entry is the primary address, and SetAddress pushes new entries in front, so
     * earlier entries stay behind it.
     */
    LinkedList<Location> m_LocList;

    protected long m_lPrevResolvedValue = Long.MAX_VALUE;
    protected String                    m_ResolvedValue = "";
    protected String                    m_strSingleFormatResolvedValue = "";
    protected eVarFormat                m_varFormat     = eVarFormat.VarFmtHex;
    protected eVarFloatPref             m_varFloatPref  = eVarFloatPref.VarFltCOFF;
    protected int m_derivedSize = 0;
    protected int m_derivedPointerSize = 0;
    protected boolean m_zSigned = false;
    protected boolean m_zHiLo = false;
    protected boolean m_zSFR = false;
    protected boolean typeOverriden = false;

    public SymbolDefault(){
        m_LocList = new LinkedList<Location>();
    }

    /**
     * With addPointerDereference the copy describes the pointed-to object. Depth drops by one but
     * not below zero, and the name gets a '*' prefix, so "p" becomes "*p". The derived pointer
     * size comes from the ELF pointer-class target size, else from the root's own derived pointer
     * size, else from the byte length.
     */
    public SymbolDefault(ISymbol root, boolean addPointerDereference){
        m_LocList = new LinkedList<Location>();
        m_lClass                = root.Class();
        m_lType                 = root.Type();
        m_lBitmask              = root.BitMask();
        m_Memory                = root.Memory();
        m_isTypeDef             = root.isTypedef();
        m_typedefName           = root.typeDefName();
        m_lSize                 = root.ByteLength();
        m_ptrSize               = root.getPointerSize();
        m_ptrDepth              = root.getPointerDepth();
        if(addPointerDereference && m_ptrDepth > 0) m_ptrDepth--;
        m_elfPointerClassInfo   = root.getELFPointerClassInfo();
        m_boolFlags             = root.getBooleanFlags();
        m_lConstValue           = root.getCompilerPropegatedConstValue();

        if(addPointerDereference){
            m_Symbol = '*' + root.Name();
            if(m_elfPointerClassInfo != null){
                m_derivedPointerSize = m_elfPointerClassInfo.getFirstPointerClassTargetSize();
            } else if(((SymbolDefault)root).m_derivedPointerSize != 0) {
                m_derivedPointerSize = ((SymbolDefault)root).m_derivedPointerSize;
            } else
                m_derivedPointerSize = m_lSize;
        } else {
            m_Symbol                = root.Name();
        }

        m_fileScopeQualifiedName = root.fileScopeQualifiedName();
        m_fileScopeFileName      = root.fileScopeFileName();   
        typecastStructInfo = ((SymbolDefault)root).typecastStructInfo;
        try {
            // With flag 128 every location is copied; otherwise only the first one is kept. If
            // reading the list throws NoSuchElementException, a single unranged location at
            // root.Address() is used instead.
            if(!root.getLocationList().isEmpty()) {
                if(root.hasBooleanFlags(128L)) {
                    for(Location loc : root.getLocationList()) {
                        m_LocList.add(new Location(loc));
                    }
                } else {
                    Location loc = root.getLocationList().getFirst();
                    if(loc != null) m_LocList.add(0, new Location(loc));
                }
            }
        } catch (NoSuchElementException ex){  
            m_LocList.add(0, new Location(root.Address(), 0, 0));
        }
    }
    
    /**
     * Same copy as above without dereferencing, and without the derived pointer size or
     * typecastStructInfo.
     */
    public SymbolDefault(ISymbol root){
        m_LocList = new LinkedList<Location>();
        m_lClass                = root.Class();
        m_lType                 = root.Type();
        m_lBitmask              = root.BitMask();
        m_Memory                = root.Memory();
        m_isTypeDef             = root.isTypedef();
        m_typedefName           = root.typeDefName();
        m_Symbol                = root.Name();
        m_lSize                 = root.ByteLength();
        m_ptrSize               = root.getPointerSize();
        m_ptrDepth              = root.getPointerDepth();
        m_elfPointerClassInfo   = root.getELFPointerClassInfo();
        m_boolFlags             = root.getBooleanFlags();
        m_lConstValue           = root.getCompilerPropegatedConstValue();        
        m_fileScopeQualifiedName = root.fileScopeQualifiedName();
        m_fileScopeFileName      = root.fileScopeFileName();   
        
        try {
            if(!root.getLocationList().isEmpty()) {
                if(root.hasBooleanFlags(128L)) {
                    for(Location loc : root.getLocationList()) {
                        m_LocList.add(new Location(loc));
                    }
                } else {
                    Location loc = root.getLocationList().getFirst();
                    if(loc != null) m_LocList.add(0, new Location(loc));
                }
            }
        } catch (NoSuchElementException ex){  
            m_LocList.add(0, new Location(root.Address(), 0, 0));
        }
    }

    /**
     * Only a SymbolDefault source is copied; for anything else all fields keep their defaults.
     * Name, file-scope names and locations are never copied, so the new symbol has an empty
     * location list and Address() returns 0.
     */
    public SymbolDefault(Object base){
        m_LocList = new LinkedList<Location>();
        if(base instanceof SymbolDefault){
            m_lClass                = ((SymbolDefault)base).Class();
            m_lType                 = ((SymbolDefault)base).Type();
            m_lBitmask              = ((SymbolDefault)base).BitMask();
            m_Memory                = ((SymbolDefault)base).Memory();
            m_isTypeDef             = ((SymbolDefault)base).isTypedef();
            m_typedefName           = ((SymbolDefault)base).typeDefName();
            m_AbstractTypeInfo      = ((SymbolDefault)base).m_AbstractTypeInfo;
            m_lSize                 = ((SymbolDefault)base).m_lSize;
            m_ptrSize               = ((SymbolDefault)base).m_ptrSize;
            m_ptrDepth              = ((SymbolDefault)base).m_ptrDepth;
            m_elfPointerClassInfo   = ((SymbolDefault)base).m_elfPointerClassInfo;
            m_boolFlags             = ((SymbolDefault)base).getBooleanFlags();
            m_lConstValue           = ((SymbolDefault)base).m_lConstValue;
            typecastStructInfo      = ((SymbolDefault)base).typecastStructInfo;
        }
    }

    /**
     * An empty SymbolName leaves the name "". The root's location list is ignored and replaced by
     * one unranged location at lAddress.
     */
    public SymbolDefault(ISymbol root, long lAddress, String SymbolName){
        m_LocList = new LinkedList<Location>();
        m_lClass                = root.Class();
        m_lType                 = root.Type();
        m_lBitmask              = root.BitMask();
        m_Memory                = root.Memory();
        m_isTypeDef             = root.isTypedef();
        m_typedefName           = root.typeDefName();
        m_lSize                 = root.ByteLength();
        m_ptrSize               = root.getPointerSize();
        m_ptrDepth              = root.getPointerDepth();
        m_elfPointerClassInfo   = root.getELFPointerClassInfo();
        m_boolFlags             = root.getBooleanFlags();
        m_lConstValue           = root.getCompilerPropegatedConstValue();

        if( SymbolName.length() > 0) {
            m_Symbol = SymbolName;
        }
        m_fileScopeQualifiedName = root.fileScopeQualifiedName();
        m_fileScopeFileName      = root.fileScopeFileName();        
        m_LocList.add(0, new Location(lAddress, 0, 0));  
    }

    public SymbolDefault(SymbolDefault base, long lAddress, String SymbolName){
        m_LocList = new LinkedList<Location>();
        m_lClass                = base.Class();
        m_lType                 = base.Type();
        m_lBitmask              = base.BitMask();
        m_Memory                = base.Memory();
        m_isTypeDef             = base.isTypedef();
        m_typedefName           = base.typeDefName();
        m_AbstractTypeInfo      = base.m_AbstractTypeInfo;
        m_lSize                 = base.m_lSize ;
        m_ptrSize               = base.m_ptrSize;
        m_ptrDepth              = base.m_ptrDepth;
        m_elfPointerClassInfo   = base.m_elfPointerClassInfo;
        m_boolFlags             = base.getBooleanFlags();
        m_lConstValue           = base.m_lConstValue;

        if( SymbolName.length() > 0) {
            m_Symbol = SymbolName;
        }
        m_fileScopeQualifiedName = base.fileScopeQualifiedName();
        m_fileScopeFileName      = base.fileScopeFileName();
        typecastStructInfo       = base.typecastStructInfo;   
        m_LocList.add(0, new Location(lAddress, 0, 0));  
    }
    
    /**
     * Builds a bare memory symbol; type, class and flags stay 0.
     */
    public SymbolDefault(eSymbolMemory memory, long lAddress, int size, String SymbolName){
        m_LocList = new LinkedList<Location>();
        m_Memory   = memory;
        m_lSize    = size;

        if( SymbolName.length() > 0) {
            m_Symbol = SymbolName;
        }

        m_LocList.add(0, new Location(lAddress, 0, 0));
    }
    
    /**
     * m_lSize is only consulted with a root after setByteLength or internalByteLength has
     * succeeded.
     */
    @Override
    public int ByteLength(){
        if(rootSymbol != null) {
            return m_bSizeOverriden ? m_lSize : rootSymbol.ByteLength();
        } else {
            return m_lSize;
        }
    }

    @Override
    public int getPointerSize() {
        return (rootSymbol != null) ? rootSymbol.getPointerSize() : m_ptrSize;
    }

    @Override
    public byte getPointerDepth() {
        return (rootSymbol != null) ? rootSymbol.getPointerDepth() : m_ptrDepth;
    }
    
    /**
     * On first use with a root, the root's pointer-class info is cached in m_elfPointerClassInfo,
     * and later calls read the cached copy. PointerAddressClass and PointerAddressClassBaseOffset
     * share the same cache; all three return 0 when neither source has info.
     */
    @Override
    public int PointerAddressClassTargetSize(){
        if(m_elfPointerClassInfo != null){
            return m_elfPointerClassInfo.getFirstPointerClassTargetSize();
        } else if(rootSymbol != null) {
            m_elfPointerClassInfo = rootSymbol.getELFPointerClassInfo();
            return (m_elfPointerClassInfo != null) ? m_elfPointerClassInfo.getFirstPointerClassTargetSize() : 0;
        } else return 0;
    }

    @Override
    public long PointerAddressClass(){
        if(m_elfPointerClassInfo != null){
            return m_elfPointerClassInfo.getFirstPointerClass();
        } else if(rootSymbol != null) {
            m_elfPointerClassInfo = rootSymbol.getELFPointerClassInfo();
            return (m_elfPointerClassInfo != null) ? m_elfPointerClassInfo.getFirstPointerClass() : 0;
        } else return 0;
    }
    
    /**
     * Unlike the pointer-class getters above, this reads the root without caching its result.
     */
    @Override
    public ELFPointerClassInfo getELFPointerClassInfo(){
        if(m_elfPointerClassInfo != null){
            return m_elfPointerClassInfo;
        } else if(rootSymbol != null) {
            return rootSymbol.getELFPointerClassInfo();
        } else return null;
    }
    
    @Override
    public long PointerAddressClassBaseOffset(){
        if(m_elfPointerClassInfo != null){
            return m_elfPointerClassInfo.getFirstPointerClassBaseOffset();
        } else if(rootSymbol != null) {
            m_elfPointerClassInfo = rootSymbol.getELFPointerClassInfo();
            return (m_elfPointerClassInfo != null) ? m_elfPointerClassInfo.getFirstPointerClassBaseOffset() : 0;
        } else return 0;
    }
    
   @Deprecated
    @Override
    public boolean hasCompilerPropegatedConstValue() {
        // Reads bit 1 of the boolean flags.
        if (rootSymbol != null) return (rootSymbol.getBooleanFlags() & 1L) != 0;
        else return (m_boolFlags & 1L) != 0;
    }

    @Override
    public long getCompilerPropegatedConstValue() {
        return (rootSymbol != null) ? rootSymbol.getCompilerPropegatedConstValue() : m_lConstValue;
    }

    public boolean sizeOverriden() { return m_bSizeOverriden; }

    public boolean sizeOverridenInternally() {return m_bInternalSizeOverriden; }


    /**
     * Intended to override the symbol's length only
     *
     * @return a boolean on success or failure
     * @param  size   a value between 1 - 8
     */
    public boolean setByteLength(int size, boolean ignoreType) {
        // Rejects sizes outside 1..8 and, unless ignoreType is true, any symbol whose base type is
        // non-zero; for example setByteLength(4, false) on a typed symbol returns false and
        // changes nothing. A successful call clears the internal flag, marking the override as
        // external.
        if((size > 0) && (size <= 8) && ((SymbolType.BaseType(this.Type()) == 0) || ignoreType)){
            m_lSize = size;
            m_bSizeOverriden = true;
            m_bInternalSizeOverriden = false;
            return true;
        } else return false;
    }

    /**
     * Same checks as setByteLength, but the override is also marked internal, which
     * sizeOverridenInternally reports.
     */
    protected boolean internalByteLength(int size, boolean ignoreType) {
        if((size > 0) && (size <= 8) && ((SymbolType.BaseType(this.Type()) == 0) || ignoreType)){
            m_lSize = size;
            m_bInternalSizeOverriden = true;
            m_bSizeOverriden = true;
            return true;
        } else return false;
    }

    @Override
    public long Address() {
        if(rootSymbol != null) return rootSymbol.Address();
        else {
            // Example: for the list [(addr 0, 0..0), (0x100, 5..9), (0x200, 0..0)] the head has no
            // address, the ranged 0x100 entry is skipped, and 0x200 is returned. If there is no
            // unranged entry with a non-zero address, the result is 0.
            if(!m_LocList.isEmpty() && m_LocList.getFirst().addr == 0){ // first entry has no address: use the first unranged location that has one
                long addr = 0;
                for ( Location loc : m_LocList ) {
                    if(loc.Begin() == 0 && loc.End() == 0 && loc.addr != 0) return loc.addr;
                }
            return addr;
            }
            else if (!m_LocList.isEmpty()) return  m_LocList.get(0).addr;
            else return  0;
        }
    }

    /**
     * The type bits are ORed in when the current base type is 0. When the base type is void, the
     * void bits are cleared first. Any other base type, or type 0, leaves m_lType unchanged and
     * typeOverriden false, so Type() falls back to the root again.
     */
    public long overrideType(long type){
        long voidType = SymbolType.eFundamentalType.ST_VOID.value();
        typeOverriden = false;
        if(type != 0){
            if(SymbolType.BaseType(m_lType) == 0) {
                typeOverriden = true;
                m_lType      = m_lType | type;
            } else if(SymbolType.BaseType(m_lType) == voidType){
                typeOverriden = true;
                m_lType      = m_lType & ~voidType;
                m_lType      = m_lType | type;
            }
        }
        return m_lType;
    }

    @Override
    public long Type() {
        // Without an override this returns the root's current type; m_lType only holds the value
        // copied at construction.
        if(rootSymbol != null && !typeOverriden) return rootSymbol.Type();
        else return m_lType;
    }

    @Override
    public long Class() {
        return (rootSymbol != null) ? rootSymbol.Class() : m_lClass;
    }

    @Override
    public eSymbolMemory Memory() {
        // A local memory kind set by a constructor or updateMemory wins over the root's.
        if( m_Memory != eSymbolMemory.UNKNOWN) return m_Memory;
        else return (rootSymbol != null) ? rootSymbol.Memory() : eSymbolMemory.UNKNOWN;
    }

    @Override
    public void updateMemory(eSymbolMemory memType) {
        // Invalid kinds are ignored; valid ones are written both to the root and to the local
        // field.
        if(eSymbolMemory.isValidSymbolMemory(memType)) {
            if(rootSymbol != null) rootSymbol.updateMemory(memType);
            m_Memory = memType;
        }
    }

    @Override
    public long BitMask() {
        return (rootSymbol != null) ? rootSymbol.BitMask() : m_lBitmask;
    }

    public void SetFunctionPointerInfo(String info) {
        m_funcPtrInfo = info;
    }
    
    public String getFunctionPointerInfo() {
        return m_funcPtrInfo;
    }

    @Override
    public String Name() {
        // The root's name wins, so a '*' prefix or a modifyName change is not visible while a root
        // is set.
        if(rootSymbol != null) return rootSymbol.Name();
        if(m_Symbol.length() != 0) return m_Symbol;
        else return "";
    }

    @Override
    public String CompilerQualifiedName() {
        return (rootSymbol != null) ? rootSymbol.CompilerQualifiedName() : m_Symbol;
    }

    @Override
    public String fileScopeQualifiedName() {
        return (rootSymbol != null) ? rootSymbol.fileScopeQualifiedName() : m_fileScopeQualifiedName;
    }

    @Override
    public String fileScopeFileName(){
        // Always the local copy, unlike fileScopeQualifiedName, which forwards to the root.
        return m_fileScopeFileName;
    }

    @Override
    public void updateAddress(long lAddress) throws IllegalArgumentException{
        if(lAddress < 0){
            throw new IllegalArgumentException("Internal: Negative value for argument lAddress is not valid. Value = " + lAddress);
        }
        if (rootSymbol != null) rootSymbol.updateAddress(lAddress);
        else {
            if(m_LocList.peekFirst() != null && !this.hasBooleanFlags(128L)) m_LocList.removeFirst();
            m_LocList.add(0, new Location(lAddress, 0, 0));
        }
    }

    @Override
    public void SetAddress(long lAddress) throws IllegalArgumentException{
        if(lAddress < 0){
            throw new IllegalArgumentException("Internal: Negative value for argument lAddress is not valid. Value = " + lAddress);
        }
        if (rootSymbol != null) {
            rootSymbol.SetAddress(lAddress);
        } else {
          m_LocList.add(0, new Location(lAddress, 0, 0));
        }
    }

    /**
     * The non-short-circuit | checks all three values. With a root, beg and end are dropped and
     * only the address is forwarded.
     */
    public void SetAddress(long lAddress, long beg, long end) throws IllegalArgumentException{
        if(lAddress < 0 | beg < 0 | end < 0){
            throw new IllegalArgumentException(String.format("Negative parameter value for SetAddress arguments. lAddress = %d, beg = %d, end = %d\n", lAddress, beg, end));
        }
        if (rootSymbol != null) {
            rootSymbol.SetAddress(lAddress);
        } else {
          m_LocList.add(0, new Location(lAddress, beg, end));
        }
    }

    @Override
    public boolean isTypedef() {
        return (rootSymbol != null) ? rootSymbol.isTypedef() : m_isTypeDef;
    }

    @Override
    public String typeDefName(){
        return (rootSymbol != null) ? rootSymbol.typeDefName() : m_typedefName;
    }

    /**
     * Without a root, array info exists only for sub-groups flagged with 64.
     */
    @Override
    public ArrayInfo getAryInfo() {
        if(rootSymbol != null){
            return rootSymbol.getAryInfo();
        } else {
            if(hasBooleanFlags(64L) && arraySubGroupInfo != null){
                return arraySubGroupInfo;
            }
        }
        return null;
    }

    @Override
    public StructInfo getStructInfo() {
        if(typecastStructInfo != null){
            return typecastStructInfo;
        } else if(rootSymbol != null) {
            return rootSymbol.getStructInfo();
        }
        return null;
    }

    public String getAbstractTypeInfo(){
        return m_AbstractTypeInfo;
    }

    /**
     * The ELF section of the symbol this one was made from; empty when it was made without one.
     */
    @Override
    public Optional<ElfSectionInfo> getElfSectionInfo() {
        return rootSymbol == null ? Optional.empty() : rootSymbol.getElfSectionInfo();
    }

    // The DWARF location and core register details belong to the symbol this one was made from;
    // without one, the locally set values (or none) apply.

    @Override
    public boolean hasRegisterBasedDWARFStackOpExpression() {
        return rootSymbol != null && rootSymbol.hasRegisterBasedDWARFStackOpExpression();
    }

    @Override
    public String mipsLinkageName() {
        // Without a root, falls back to the display name.
        return rootSymbol != null ? rootSymbol.mipsLinkageName() : Name();
    }

    @Override
    public Location findLocationEntry(long PC, long regval) {
        return rootSymbol != null ? rootSymbol.findLocationEntry(PC, regval) : null;
    }

    @Override
    public boolean hasLocationFlags(long SymbolTypeMask) {
        return rootSymbol != null && rootSymbol.hasLocationFlags(SymbolTypeMask);
    }

    @Override
    public String stringifyDwarfLocationExpression() {
        return rootSymbol != null ? rootSymbol.stringifyDwarfLocationExpression() : "";
    }

    @Override
    public void setCoreRegisterDeviceFamily(FamilyDefinitions.Family family) {
        if (rootSymbol != null) {
            rootSymbol.setCoreRegisterDeviceFamily(family);
        } else {
            m_coreRegisterFamily = family;
        }
    }

    @Override
    public FamilyDefinitions.Family getCoreRegisterDeviceFamily() {
        return rootSymbol != null ? rootSymbol.getCoreRegisterDeviceFamily() : m_coreRegisterFamily;
    }

    @Override
    public void setCoreNmmrNamePrefix(String prefixName) {
        if (rootSymbol != null) {
            rootSymbol.setCoreNmmrNamePrefix(prefixName);
        } else {
            m_coreNmmrNamePrefix = prefixName;
        }
    }

    @Override
    public String getCoreNmmrNamePrefixOrDefault(String defaultPrefix) {
        if (rootSymbol != null) {
            return rootSymbol.getCoreNmmrNamePrefixOrDefault(defaultPrefix);
        }
        // A null or empty local prefix yields defaultPrefix.
        return (m_coreNmmrNamePrefix == null || m_coreNmmrNamePrefix.isEmpty()) ? defaultPrefix : m_coreNmmrNamePrefix;
    }

    @Override
    public void setCoreNmmrBeginAddress(long address) {
        if (rootSymbol != null) {
            rootSymbol.setCoreNmmrBeginAddress(address);
        } else {
            m_coreNmmrBeginAddress = address;
        }
    }

    @Override
    public long getCoreNmmrBeginAddress() {
        return rootSymbol != null ? rootSymbol.getCoreNmmrBeginAddress() : m_coreNmmrBeginAddress;
    }

    @Override
    public int compareTo(ISymbol o) {
        // Without a root, orders by case-sensitive String comparison of names.
        if(rootSymbol != null) {
            return rootSymbol.compareTo(o);
        } else return Name().compareTo(o.Name());
    }

    @Override
    public boolean usesDebugLocationList() {
        return (rootSymbol != null) ? rootSymbol.usesDebugLocationList() : false;
    }

    @Override
    public boolean requiresLocationAdjustment() {
        return (rootSymbol != null) ? rootSymbol.requiresLocationAdjustment() : false;
    }

    /**
     * Without a root, usesDebugLocationList is false, so the result is 0.
     */
    @Override
    public long getDebugLocFrameOffset(int idx) {
        if(usesDebugLocationList() && rootSymbol != null)
            return rootSymbol.getDebugLocFrameOffset(idx);
        else
            return 0;
    }

    /**
     * Returns the live list, so callers' changes to it affect Address().
     */
    @Override
    public LinkedList<Location> getLocationList() {
        return m_LocList;
    }

    /**
     * Does nothing; without a root getAddressUsage always reports NORMAL_ADDRESS.
     */
    @Deprecated
    @Override
    public void SetAddressUsage(eAddressUsage usage) { 
        
    }   //deprecated

    @Deprecated
    @Override
    public eAddressUsage getAddressUsage() {
        return (rootSymbol != null) ? rootSymbol.getAddressUsage() : eAddressUsage.NORMAL_ADDRESS;
    }
    
    @Override
    public SymbolType.eSymbolAccessibility getAccessibility(){
        return (rootSymbol != null) ? rootSymbol.getAccessibility() : SymbolType.eSymbolAccessibility.SA_NULL;
    }

    @Override
    public boolean setBooleanFlag(long flag){
        // For example setBooleanFlag(3) returns false and sets neither bit, because it includes
        // bit 1, while setBooleanFlag(64) ORs bit 64 in and returns true.
        boolean success = false;
        if(rootSymbol != null){
            success = rootSymbol.setBooleanFlag(flag);
        } else {
            if((flag & 1L) == 0) {  // you can't change this one
                m_boolFlags |= flag;
                success = true;
            }
        }
        return success;
    }

    @Override
    public boolean removeBooleanFlag(long flag){
        boolean success = false;
        if(rootSymbol != null){
            success = rootSymbol.removeBooleanFlag(flag);
        } else {
            if((flag & 1L) == 0) {  // you can't remove this one
                m_boolFlags &= ~flag;
                success = true;
            }
        }
        return success;
    }

    @Override
    public long getBooleanFlags(){
        return (rootSymbol != null) ? rootSymbol.getBooleanFlags() : m_boolFlags;
    }

    @Override
    public boolean hasBooleanFlags(long flags){
        // Every requested bit must be present: hasBooleanFlags(192) needs both 64 and 128, and
        // hasBooleanFlags(0) is always true without a root.
        return (rootSymbol != null) ? rootSymbol.hasBooleanFlags(flags) : (m_boolFlags & flags) == flags;
    }

    /**
     * VarFltCOFF shares value 0 with VarFltFirst, and the map is filled in declaration order, so
     * get(0) returns VarFltCOFF. An unknown value returns null.
     */
    public enum eVarFloatPref
    {
        VarFltFirst(0),
        VarFltCOFF(VarFltFirst.value),
        VarFltIEEE32(1),
        VarFltIEEE24(2),
        VarFltMCHPhilo(3),
        VarFltMCHPlohi(4),
        VarFltLast(5);

        private static final HashMap<Integer, eVarFloatPref> hashmap = new HashMap<Integer, eVarFloatPref>();
        static {
            for( eVarFloatPref elem : eVarFloatPref.values()) {
                hashmap.put(elem.value, elem);
            }
        }

        public static eVarFloatPref get(int val){ return hashmap.get(val); }

        private eVarFloatPref(int value){
            this.value = value;
        }

        public int value(){
            return this.value;
        }

        private final int value;

    }
    /**
     * get matches the exact, case-sensitive text of each constant, for example "dspicfrac" gives
     * VarFmtDsPicFrac; any other string returns null.
     */
    public enum eVarFormat
    {
        VarFmtNone("none"),
        VarFmtHex("hexidecimal"),
        VarFmtBin("binary"),
        VarFmtDec("decimal"),
        VarFmtAscii("ascii"),
        VarFmtOEM("oem"),
        VarFmtIEEE("ieee"),
        VarFmtDsPicInt("dspicint"),
        VarFmtDsPicFrac("dspicfrac"),
        VarFmtDsPicDouble("dspicdouble"),
        VarFmtSingleBit("singlebit"),
        VarFmtIQ("iq");

        private static final HashMap<String, eVarFormat> hashmap = new HashMap<String, eVarFormat>();
        static {
            for( eVarFormat elem : eVarFormat.values()) {
                hashmap.put(elem.value, elem);
            }
        }

        public static eVarFormat get(String val){ return hashmap.get(val); }

        private eVarFormat(String value){
            this.value = value;
        }

        public String value(){
            return this.value;
        }

        private final String value;
    }

    /**
     * A null or empty name is ignored. The result is false whether or not the name changed.
     */
    public boolean modifyName(String newName) {
        if ((newName != null) && !newName.isEmpty() ) m_Symbol = newName;
        return false;
    }
    
    @Override
    public String toString(){
        return this.Name();
    }
}
