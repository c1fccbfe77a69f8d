/*
 * Holds one debug symbol: its name forms, type and class codes, size, memory kind, bit mask,
 * struct, array and typedef details, and an ordered list of ISymbol.Location entries. The head of
 * that list is the current location. Address(), hasLocationFlags and the constant-value queries
 * read only that first entry, while findLocationEntry scans every entry for a program-counter
 * range. The SetAddress overloads, updateAddress and makeLocationCurrent each first call
 * removeOldestNonLoclistEntry to trim a plain tail entry, then put or rewrite an entry at the
 * front. The copy constructors rebuild the nested info objects and either replace the location
 * list with one address entry or take over every entry of the source.
 */
package com.microchip.mplab.mdbcore.program;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.mdbcore.common.debug.SymbolType;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ELFPointerClassInfo;
import com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol;
import com.microchip.mplab.mdbcore.objectfileparsing.ResultData;
import com.microchip.mplab.mdbcore.objectfileparsing.dwarfconsts.LEOE;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

/**
 * 
 * Symbol (and variable) class. One symbol can be valid for more then one 
 * address, therefore List or Array is needed.
 */
public class Symbol implements ISymbol
{

    /**
     * Equals -1, the same address value that isExternDeclaration checks for together with the
     * external storage class.
     */
    public static final long NO_SYMBOL_LOCATION_INFO = -1;

    /**
     * Core register settings. Both copy constructors carry these three fields over from the source
     * symbol, and Clear leaves them unchanged.
     */
    public FamilyDefinitions.Family m_coreRegisterDeviceFamily;
    public String m_coreNmmrNamePrefix;
    public long m_coreNmmrBeginAddress;
    /**
     * Builds a symbol with no location entries, so Address() returns 0 and hasLocationFlags is
     * false until a setter adds one. The bit mask stays 0 here, while the constructors that take
     * an address set it to 0xffffffffL.
     */
    public Symbol()
    {
        m_coreRegisterDeviceFamily = FamilyDefinitions.Family.UNKNOWN;
        m_coreNmmrNamePrefix = null;
        m_coreNmmrBeginAddress = 0L;
        m_bTypeReferencesResolved = false;
        m_lType = 0L;
        m_lClass = 0L;
        m_Memory = ISymbol.eSymbolMemory.UNKNOWN;
        m_lBitmask = 0L;
        m_lSize = 0;
        m_ptrSize = 0;
        m_ptrDepth = 0;
        m_elfPointerClassInfo = null;
        m_boolFlags = 0L;
        m_snFileIdx = 0;
        m_nLineNo = -1;
        decl_reference = false;
        glob_reference = false;
        proto_decl_reference = false;
        m_boolLocationAdjustmentRequired = false;
        m_lAccessibility = 0L;
        m_AbstractEntry = 0L;
        m_Symbol = "";
        m_mipsLinkageName = "";
        m_compilerQualifiedName = "";
        m_fileScopeFileName = "";
        m_sInfo = null;
        m_aryInfo = null;
        elfSectionInfo = Optional.ofNullable(null);
        m_typeDefInfo = new ISymbol.TypedefInfo();
        m_typeDefFlag = false;
        m_LocList = new LinkedList<ISymbol.Location>();
    }

    /**
     * Returns the stored Optional. It is empty unless the section-info constructor got a non-null
     * value or a copy constructor took a present one from its source.
     */
    public Optional<ElfSectionInfo> getElfSectionInfo(){
        return elfSectionInfo;
    }

    /**
     * Creates a symbol at one address with bit mask 0xffffffffL and a single location entry whose
     * begin and end are zero. SymbolName must not be null because its length is read; an empty
     * name keeps m_Symbol as the empty string.
     */
    public Symbol(long lAddress, long lClass, long lType, int nSize, ISymbol.eSymbolMemory Memory, 
                  String SymbolName)
    {
        m_coreRegisterDeviceFamily = FamilyDefinitions.Family.UNKNOWN;
        m_coreNmmrNamePrefix = null;
        m_coreNmmrBeginAddress = 0L;
        m_bTypeReferencesResolved = false;
        m_lType = 0L;
        m_lClass = 0L;
        m_Memory = ISymbol.eSymbolMemory.UNKNOWN;
        m_lBitmask = 0L;
        m_lSize = 0;
        m_ptrSize = 0;
        m_ptrDepth = 0;
        m_elfPointerClassInfo = null;
        m_boolFlags = 0L;
        m_snFileIdx = 0;
        m_nLineNo = -1;
        decl_reference = false;
        glob_reference = false;
        proto_decl_reference = false;
        m_boolLocationAdjustmentRequired = false;
        m_lAccessibility = 0L;
        m_AbstractEntry = 0L;
        m_Symbol = "";
        m_mipsLinkageName = "";
        m_compilerQualifiedName = "";
        m_fileScopeFileName = "";
        m_sInfo = null;
        m_aryInfo = null;
        elfSectionInfo = Optional.ofNullable(null);
        m_typeDefInfo = new ISymbol.TypedefInfo();
        m_typeDefFlag = false;
        m_LocList = new LinkedList<ISymbol.Location>();
        // The arguments are applied only after every field has been reset, so any field not named
        // here keeps its reset value.
        m_lClass = lClass;
        m_lType = lType;
        m_Memory = Memory;
        m_lBitmask = 0xffffffffL;
        m_lSize = nSize;
        if(SymbolName.length() > 0)
            m_Symbol = SymbolName;
        // add(0, ...) on the fresh list makes this the only entry and therefore the current one.
        m_LocList.add(0, new ISymbol.Location(lAddress, 0L, 0L));
    }

    /**
     * Same as the six-argument constructor plus ELF section info. A null elfSecInfo leaves the
     * Optional empty through Optional.ofNullable.
     */
    public Symbol(long lAddress, long lClass, long lType, int nSize, ISymbol.eSymbolMemory Memory, 
                  String SymbolName, ISymbol.ElfSectionInfo elfSecInfo)
    {
        m_coreRegisterDeviceFamily = FamilyDefinitions.Family.UNKNOWN;
        m_coreNmmrNamePrefix = null;
        m_coreNmmrBeginAddress = 0L;
        m_bTypeReferencesResolved = false;
        m_lType = 0L;
        m_lClass = 0L;
        m_Memory = ISymbol.eSymbolMemory.UNKNOWN;
        m_lBitmask = 0L;
        m_lSize = 0;
        m_ptrSize = 0;
        m_ptrDepth = 0;
        m_elfPointerClassInfo = null;
        m_boolFlags = 0L;
        m_snFileIdx = 0;
        m_nLineNo = -1;
        decl_reference = false;
        glob_reference = false;
        proto_decl_reference = false;
        m_boolLocationAdjustmentRequired = false;
        m_lAccessibility = 0L;
        m_AbstractEntry = 0L;
        m_Symbol = "";
        m_mipsLinkageName = "";
        m_compilerQualifiedName = "";
        m_fileScopeFileName = "";
        m_sInfo = null;
        m_aryInfo = null;
        elfSectionInfo = Optional.ofNullable(null);
        m_typeDefInfo = new ISymbol.TypedefInfo();
        m_typeDefFlag = false;
        m_LocList = new LinkedList<ISymbol.Location>();
        m_lClass = lClass;
        m_lType = lType;
        m_Memory = Memory;
        m_lBitmask = 0xffffffffL;
        m_lSize = nSize;
        if(SymbolName.length() > 0)
            m_Symbol = SymbolName;
        elfSectionInfo = Optional.ofNullable(elfSecInfo);

        m_LocList.add(0, new ISymbol.Location(lAddress, 0L, 0L));
    }

    /**
     * Copies the descriptive fields of s but not its locations; the new list holds a single entry
     * at lAddress. Struct, array, typedef and ELF pointer class info are rebuilt through their
     * copy constructors, while the ELF section Optional instance is shared with s.
     */
    public Symbol(long lAddress, Symbol s)
    {
        m_coreRegisterDeviceFamily = FamilyDefinitions.Family.UNKNOWN;
        m_coreNmmrNamePrefix = null;
        m_coreNmmrBeginAddress = 0L;
        m_bTypeReferencesResolved = false;
        m_lType = 0L;
        m_lClass = 0L;
        m_Memory = ISymbol.eSymbolMemory.UNKNOWN;
        m_lBitmask = 0L;
        m_lSize = 0;
        m_ptrSize = 0;
        m_ptrDepth = 0;
        m_elfPointerClassInfo = null;
        m_boolFlags = 0L;
        m_snFileIdx = 0;
        m_nLineNo = -1;
        decl_reference = false;
        glob_reference = false;
        proto_decl_reference = false;
        m_boolLocationAdjustmentRequired = false;
        m_lAccessibility = 0L;
        m_AbstractEntry = 0L;
        m_Symbol = "";
        m_mipsLinkageName = "";
        m_compilerQualifiedName = "";
        m_fileScopeFileName = "";
        m_sInfo = null;
        m_aryInfo = null;
        elfSectionInfo = Optional.ofNullable(null);
        m_typeDefInfo = new ISymbol.TypedefInfo();
        m_typeDefFlag = false;
        m_LocList = new LinkedList<ISymbol.Location>();
        m_bTypeReferencesResolved = s.m_bTypeReferencesResolved;
        m_lClass = s.m_lClass;
        m_lType = s.m_lType;
        m_Memory = s.m_Memory;
        m_lBitmask = s.m_lBitmask;
        m_lSize = s.m_lSize;
        m_ptrSize = s.m_ptrSize;
        m_ptrDepth = s.m_ptrDepth;
        if(s.m_elfPointerClassInfo != null)
            m_elfPointerClassInfo = new ELFPointerClassInfoDefault(s.m_elfPointerClassInfo);
        m_boolFlags = s.m_boolFlags;
        m_nLineNo = s.m_nLineNo;
        m_snFileIdx = s.m_snFileIdx;
        decl_reference = s.decl_reference;
        glob_reference = s.glob_reference;
        proto_decl_reference = s.proto_decl_reference;
        m_typeDefFlag = s.m_typeDefFlag;
        m_lAccessibility = s.m_lAccessibility;
        m_boolLocationAdjustmentRequired = s.m_boolLocationAdjustmentRequired;
        m_coreRegisterDeviceFamily = s.m_coreRegisterDeviceFamily;
        m_coreNmmrNamePrefix = s.m_coreNmmrNamePrefix;
        m_coreNmmrBeginAddress = s.m_coreNmmrBeginAddress;
        // Null or empty names in s keep the empty-string default, so the name getters here never
        // see null from a copy.
        if((s.m_Symbol != null) && (!s.m_Symbol.isEmpty()))
            m_Symbol = s.m_Symbol;
        if((s.m_mipsLinkageName != null) && (!s.m_mipsLinkageName.isEmpty()))
            m_mipsLinkageName = s.m_mipsLinkageName;
        if((s.m_compilerQualifiedName != null) && (s.m_compilerQualifiedName.length() > 0))
            m_compilerQualifiedName = s.m_compilerQualifiedName;
        if((s.m_fileScopeFileName != null) && (s.m_fileScopeFileName.length() > 0))
            m_fileScopeFileName = s.m_fileScopeFileName;
        if(s.m_sInfo != null)
            m_sInfo = new ISymbol.StructInfo(s.m_sInfo);
        if(s.m_aryInfo != null)
            m_aryInfo = new ISymbol.ArrayInfo(s.m_aryInfo);
        if(s.m_typeDefInfo != null)
            m_typeDefInfo = new ISymbol.TypedefInfo(s.m_typeDefInfo);
        // Only a present Optional is taken over, and both symbols then reference that same
        // instance.
        if(s.elfSectionInfo.isPresent())
            elfSectionInfo = s.elfSectionInfo;
        m_AbstractEntry = s.m_AbstractEntry;
        m_LocList.add(0, new ISymbol.Location(lAddress, 0L, 0L));
    }

    /**
     * Full copy that includes the location list. addAll copies references, so both symbols share
     * the same Location objects. Rewriting the first entry's addr on one symbol, as updateAddress
     * does, changes what the other sees. Adding or removing entries affects only one list.
     */
    public Symbol(Symbol s)
    {
        m_coreRegisterDeviceFamily = FamilyDefinitions.Family.UNKNOWN;
        m_coreNmmrNamePrefix = null;
        m_coreNmmrBeginAddress = 0L;
        m_bTypeReferencesResolved = false;
        m_lType = 0L;
        m_lClass = 0L;
        m_Memory = ISymbol.eSymbolMemory.UNKNOWN;
        m_lBitmask = 0L;
        m_lSize = 0;
        m_ptrSize = 0;
        m_ptrDepth = 0;
        m_elfPointerClassInfo = null;
        m_boolFlags = 0L;
        m_snFileIdx = 0;
        m_nLineNo = -1;
        decl_reference = false;
        glob_reference = false;
        proto_decl_reference = false;
        m_boolLocationAdjustmentRequired = false;
        m_lAccessibility = 0L;
        m_AbstractEntry = 0L;
        m_Symbol = "";
        m_mipsLinkageName = "";
        m_compilerQualifiedName = "";
        m_fileScopeFileName = "";
        m_sInfo = null;
        m_aryInfo = null;
        elfSectionInfo = Optional.ofNullable(null);
        m_typeDefInfo = new ISymbol.TypedefInfo();
        m_typeDefFlag = false;
        m_LocList = new LinkedList<ISymbol.Location>();
        m_bTypeReferencesResolved = s.m_bTypeReferencesResolved;
        m_lClass = s.m_lClass;
        m_lType = s.m_lType;
        m_Memory = s.m_Memory;
        m_lBitmask = s.m_lBitmask;
        m_lSize = s.m_lSize;
        m_ptrSize = s.m_ptrSize;
        m_ptrDepth = s.m_ptrDepth;
        if(s.m_elfPointerClassInfo != null)
            m_elfPointerClassInfo = new ELFPointerClassInfoDefault(s.m_elfPointerClassInfo);
        m_boolFlags = s.m_boolFlags;
        m_nLineNo = s.m_nLineNo;
        m_snFileIdx = s.m_snFileIdx;
        decl_reference = s.decl_reference;
        glob_reference = s.glob_reference;
        proto_decl_reference = s.proto_decl_reference;
        m_typeDefFlag = s.m_typeDefFlag;
        m_lAccessibility = s.m_lAccessibility;
        m_boolLocationAdjustmentRequired = s.m_boolLocationAdjustmentRequired;
        m_coreRegisterDeviceFamily = s.m_coreRegisterDeviceFamily;
        m_coreNmmrNamePrefix = s.m_coreNmmrNamePrefix;
        m_coreNmmrBeginAddress = s.m_coreNmmrBeginAddress;
        if((s.m_Symbol != null) && (s.m_Symbol.length() > 0))
            m_Symbol = s.m_Symbol;
        if((s.m_mipsLinkageName != null) && (!s.m_mipsLinkageName.isEmpty()))
            m_mipsLinkageName = s.m_mipsLinkageName;
        if((s.m_compilerQualifiedName != null) && (s.m_compilerQualifiedName.length() > 0))
            m_compilerQualifiedName = s.m_compilerQualifiedName;
        if((s.m_fileScopeFileName != null) && (s.m_fileScopeFileName.length() > 0))
            m_fileScopeFileName = s.m_fileScopeFileName;
        if(s.m_sInfo != null)
            m_sInfo = new ISymbol.StructInfo(s.m_sInfo);
        if(s.m_aryInfo != null)
            m_aryInfo = new ISymbol.ArrayInfo(s.m_aryInfo);
        if(s.m_typeDefInfo != null)
            m_typeDefInfo = new ISymbol.TypedefInfo(s.m_typeDefInfo);
        if(s.elfSectionInfo.isPresent())
            elfSectionInfo = s.elfSectionInfo;
        m_AbstractEntry = s.m_AbstractEntry;
        m_LocList.addAll(s.m_LocList);
    }

    /**
     * Also stores a new StructInfo built from sInfo. A null sInfo leaves m_sInfo null, and
     * getStructInfo later creates an empty one on demand.
     */
    public Symbol(long lAddress, long lClass, long lType, int nSize, ISymbol.eSymbolMemory Memory, 
                  String SymbolName, ISymbol.StructInfo sInfo)
    {
        m_coreRegisterDeviceFamily = FamilyDefinitions.Family.UNKNOWN;
        m_coreNmmrNamePrefix = null;
        m_coreNmmrBeginAddress = 0L;
        m_bTypeReferencesResolved = false;
        m_lType = 0L;
        m_lClass = 0L;
        m_Memory = ISymbol.eSymbolMemory.UNKNOWN;
        m_lBitmask = 0L;
        m_lSize = 0;
        m_ptrSize = 0;
        m_ptrDepth = 0;
        m_elfPointerClassInfo = null;
        m_boolFlags = 0L;
        m_snFileIdx = 0;
        m_nLineNo = -1;
        decl_reference = false;
        glob_reference = false;
        proto_decl_reference = false;
        m_boolLocationAdjustmentRequired = false;
        m_lAccessibility = 0L;
        m_AbstractEntry = 0L;
        m_Symbol = "";
        m_mipsLinkageName = "";
        m_compilerQualifiedName = "";
        m_fileScopeFileName = "";
        m_sInfo = null;
        m_aryInfo = null;
        elfSectionInfo = Optional.ofNullable(null);
        m_typeDefInfo = new ISymbol.TypedefInfo();
        m_typeDefFlag = false;
        m_LocList = new LinkedList<ISymbol.Location>();
        m_lClass = lClass;
        m_lType = lType;
        m_Memory = Memory;
        m_lBitmask = 0xffffffffL;
        m_lSize = nSize;
        if(SymbolName.length() > 0)
            m_Symbol = SymbolName;
        if(sInfo != null)
            m_sInfo = new ISymbol.StructInfo(sInfo);
        m_LocList.add(0, new ISymbol.Location(lAddress, 0L, 0L));
    }

    /**
     * Also stores a new ArrayInfo built from aInfo. A null aInfo leaves m_aryInfo null until
     * getAryInfo creates one.
     */
    public Symbol(long lAddress, long lClass, long lType, int nSize, ISymbol.eSymbolMemory Memory, 
                  String SymbolName, ISymbol.ArrayInfo aInfo)
    {
        m_coreRegisterDeviceFamily = FamilyDefinitions.Family.UNKNOWN;
        m_coreNmmrNamePrefix = null;
        m_coreNmmrBeginAddress = 0L;
        m_bTypeReferencesResolved = false;
        m_lType = 0L;
        m_lClass = 0L;
        m_Memory = ISymbol.eSymbolMemory.UNKNOWN;
        m_lBitmask = 0L;
        m_lSize = 0;
        m_ptrSize = 0;
        m_ptrDepth = 0;
        m_elfPointerClassInfo = null;
        m_boolFlags = 0L;
        m_snFileIdx = 0;
        m_nLineNo = -1;
        decl_reference = false;
        glob_reference = false;
        proto_decl_reference = false;
        m_boolLocationAdjustmentRequired = false;
        m_lAccessibility = 0L;
        m_AbstractEntry = 0L;
        m_Symbol = "";
        m_mipsLinkageName = "";
        m_compilerQualifiedName = "";
        m_fileScopeFileName = "";
        m_sInfo = null;
        m_aryInfo = null;
        elfSectionInfo = Optional.ofNullable(null);
        m_typeDefInfo = new ISymbol.TypedefInfo();
        m_typeDefFlag = false;
        m_LocList = new LinkedList<ISymbol.Location>();
        m_lClass = lClass;
        m_lType = lType;
        m_Memory = Memory;
        m_lBitmask = 0xffffffffL;
        m_lSize = nSize;
        if(SymbolName.length() > 0)
            m_Symbol = SymbolName;
        if(aInfo != null)
            m_aryInfo = new ISymbol.ArrayInfo(aInfo);
        m_LocList.add(0, new ISymbol.Location(lAddress, 0L, 0L));
    }

    /**
     * Combines the array and struct variants. Each info object is copied only when it is non-null.
     */
    public Symbol(long lAddress, long lClass, long lType, int nSize, ISymbol.eSymbolMemory Memory, 
                  String SymbolName, ISymbol.ArrayInfo aInfo, ISymbol.StructInfo sInfo)
    {
        m_coreRegisterDeviceFamily = FamilyDefinitions.Family.UNKNOWN;
        m_coreNmmrNamePrefix = null;
        m_coreNmmrBeginAddress = 0L;
        m_bTypeReferencesResolved = false;
        m_lType = 0L;
        m_lClass = 0L;
        m_Memory = ISymbol.eSymbolMemory.UNKNOWN;
        m_lBitmask = 0L;
        m_lSize = 0;
        m_ptrSize = 0;
        m_ptrDepth = 0;
        m_elfPointerClassInfo = null;
        m_boolFlags = 0L;
        m_snFileIdx = 0;
        m_nLineNo = -1;
        decl_reference = false;
        glob_reference = false;
        proto_decl_reference = false;
        m_boolLocationAdjustmentRequired = false;
        m_lAccessibility = 0L;
        m_AbstractEntry = 0L;
        m_Symbol = "";
        m_mipsLinkageName = "";
        m_compilerQualifiedName = "";
        m_fileScopeFileName = "";
        m_sInfo = null;
        m_aryInfo = null;
        elfSectionInfo = Optional.ofNullable(null);
        m_typeDefInfo = new ISymbol.TypedefInfo();
        m_typeDefFlag = false;
        m_LocList = new LinkedList<ISymbol.Location>();
        m_lClass = lClass;
        m_lType = lType;
        m_Memory = Memory;
        m_lBitmask = 0xffffffffL;
        m_lSize = nSize;
        if(SymbolName.length() > 0)
            m_Symbol = SymbolName;
        if(aInfo != null)
            m_aryInfo = new ISymbol.ArrayInfo(aInfo);
        if(sInfo != null)
            m_sInfo = new ISymbol.StructInfo(sInfo);
        m_LocList.add(0, new ISymbol.Location(lAddress, 0L, 0L));
    }

    /**
     * Same as the base constructor, but the caller's bit mask replaces the 0xffffffffL default.
     */
    public Symbol(long lAddress, long lClass, long lType, int nSize, ISymbol.eSymbolMemory Memory, 
                  String SymbolName, long lBitmask)
    {
        m_coreRegisterDeviceFamily = FamilyDefinitions.Family.UNKNOWN;
        m_coreNmmrNamePrefix = null;
        m_coreNmmrBeginAddress = 0L;
        m_bTypeReferencesResolved = false;
        m_lType = 0L;
        m_lClass = 0L;
        m_Memory = ISymbol.eSymbolMemory.UNKNOWN;
        m_lBitmask = 0L;
        m_lSize = 0;
        m_ptrSize = 0;
        m_ptrDepth = 0;
        m_elfPointerClassInfo = null;
        m_boolFlags = 0L;
        m_snFileIdx = 0;
        m_nLineNo = -1;
        decl_reference = false;
        glob_reference = false;
        proto_decl_reference = false;
        m_boolLocationAdjustmentRequired = false;
        m_lAccessibility = 0L;
        m_AbstractEntry = 0L;
        m_Symbol = "";
        m_mipsLinkageName = "";
        m_compilerQualifiedName = "";
        m_fileScopeFileName = "";
        m_sInfo = null;
        m_aryInfo = null;
        elfSectionInfo = Optional.ofNullable(null);
        m_typeDefInfo = new ISymbol.TypedefInfo();
        m_typeDefFlag = false;
        m_LocList = new LinkedList<ISymbol.Location>();
        m_lClass = lClass;
        m_lType = lType;
        m_Memory = Memory;
        m_lBitmask = lBitmask;
        m_lSize = nSize;
        if(SymbolName.length() > 0)
            m_Symbol = SymbolName;
        m_LocList.add(0, new ISymbol.Location(lAddress, 0L, 0L));
    }

    /**
     * Resets the symbol for reuse: names become empty, numeric codes zero, the line number -1 and
     * the location list empty. m_Memory becomes null, which Memory() reports as UNKNOWN. The ELF
     * pointer class info is cleared in place rather than dropped. Pointer size and depth, file
     * index, the core register fields, ELF section info and m_bTypeReferencesResolved keep their
     * values.
     */
    public void Clear()
    {
        m_lClass = 0L;
        m_lType = 0L;
        m_Symbol = "";
        m_mipsLinkageName = "";
        m_compilerQualifiedName = "";
        m_fileScopeFileName = "";
        m_Memory = null;
        m_lBitmask = 0L;
        m_AbstractEntry = 0L;
        m_lAccessibility = 0L;
        glob_reference = false;
        decl_reference = false;
        proto_decl_reference = false;
        m_sInfo = null;
        m_aryInfo = null;
        m_typeDefInfo = null;
        m_typeDefFlag = false;
        m_lSize = 0;
        m_nLineNo = -1;
        if(m_elfPointerClassInfo != null)
            m_elfPointerClassInfo.clear();
        m_boolFlags = 0L;
        m_boolLocationAdjustmentRequired = false;
        m_LocList.clear();
    }

    /**
     * Returns the live list, not a copy, so changes made by callers act on this symbol. Index 0 is
     * the entry that Address(), hasLocationFlags and the constant-value queries read.
     */
    public LinkedList<ISymbol.Location> getLocationList()
    {
        
        return m_LocList;
    }

    /**
     * True only when the first entry has a nonzero begin and end, a non-negative register location
     * and a zero register offset. For example, begin 0x100, end 0x1FF, registerLoc 4 and offset 0
     * give true, while offset 2 gives false. Later entries are not inspected.
     */
    public boolean usesLocationList()
    {
        if(m_LocList == null || m_LocList.isEmpty())
            return false;
        return m_LocList.get(0).begin != 0L && m_LocList.get(0).end != 0L && m_LocList.get(0).registerLoc >= 0L && m_LocList.get(0).registerLocOffset == 0L;
    }

    /**
     * Checks the first entry for a nonzero begin and end plus location flag 0x200000000L.
     * getDebugLocFrameOffset gates on this test.
     */
    public boolean usesDebugLocationList()
    {
        if(m_LocList == null || m_LocList.isEmpty())
            return false;
        else
            return m_LocList.get(0).begin != 0L && m_LocList.get(0).end != 0L && m_LocList.get(0).hasLocationFlags(0x200000000L);
    }

    /**
     * Scans from the front and returns the first entry whose range contains lPC, with both ends
     * inclusive. A zero begin disqualifies an entry unless it is the only entry and carries flag
     * 0x200000000L; a zero end always disqualifies. When flags is nonzero, the first range match
     * must report those flags, otherwise null is returned at once. Example: with entries
     * 0x100..0x1FF and 0x200..0x2FF, lPC 0x200 returns the second entry.
     */
    public ISymbol.Location findLocationEntry(long lPC, long flags)
    {
        if(m_LocList != null && !m_LocList.isEmpty())
        {
            for(ISymbol.Location loc : m_LocList)
            {
                boolean isValidLocationBegin = loc.begin != 0L;
                if(!isValidLocationBegin && m_LocList.size() == 1 && loc.hasLocationFlags(0x200000000L))
                    isValidLocationBegin = true;
                if(isValidLocationBegin && loc.end != 0L && loc.begin <= lPC && lPC <= loc.end)
                {
                    if(flags != 0L)
                    {
                        if(loc.hasLocationFlags(flags))
                            return loc;
                        else
                            return null;
                    }
                    return loc;
                }
            }

        }
        return null;
    }

    /**
     * Returns the stored public flag. No method here sets it; the copy constructors carry it over
     * and Clear resets it.
     */
    public boolean requiresLocationAdjustment()
    {
        return m_boolLocationAdjustmentRequired;
    }

    /**
     * Returns the register offset of entry idx. It returns 0 when the first entry fails
     * usesDebugLocationList or idx is at or past the end of the list. idx is expected to be
     * non-negative.
     */
    public long getDebugLocFrameOffset(int idx)
    {
        if(usesDebugLocationList() && LocList().size() > idx)
        {
            ISymbol.Location loc = LocList().get(idx);
            return loc.registerLocOffset;
        } else
        {
            return 0L;
        }
    }

    /**
     * Size in bytes as given at construction. The SetAddress overload with dwOpStackValue but no
     * cpuRegSize also passes it as the register size.
     */
    public int ByteLength()
    {
        return m_lSize;
    }

    public int getPointerSize()
    {
        return m_ptrSize;
    }

    public byte getPointerDepth()
    {
        return m_ptrDepth;
    }

    public ELFPointerClassInfo getELFPointerClassInfo()
    {
        return m_elfPointerClassInfo;
    }

    /**
     * Inspects only the first entry. Flag 0x100000000L without 0x2000000000L gives true directly.
     * With 0x2000000000L set, the answer is true unless isRegisterBasedDWARFStackOpExpression,
     * given the DW_OP_stack_value opcode, reports the expression as register based. An empty list
     * or neither flag gives false.
     */
    public boolean hasCompilerPropegatedConstValue()
    {
        boolean result = false;
        if(m_LocList != null && !m_LocList.isEmpty())
        {
            ISymbol.Location loc = m_LocList.getFirst();
            if(loc.hasLocationFlags(0x100000000L) && !loc.hasLocationFlags(0x2000000000L))
                result = true;
            else
                if(loc.hasLocationFlags(0x2000000000L))
                    result = !loc.isRegisterBasedDWARFStackOpExpression((byte)LEOE.DW_OP_stack_value.value());
        }
        return result;
    }

    /**
     * Tests only the first entry, passing the DW_OP_stack_value opcode; an empty list gives false.
     */
    public boolean hasRegisterBasedDWARFStackOpExpression()
    {
        boolean result = false;
        if(m_LocList != null && !m_LocList.isEmpty())
            result = m_LocList.getFirst().isRegisterBasedDWARFStackOpExpression((byte)LEOE.DW_OP_stack_value.value());
        return result;
    }

    /**
     * Returns the first entry's addr as the constant when flag 0x100000000L or 0x2000000000L is
     * set and the expression is not register based; otherwise it returns 0. A zero result alone
     * cannot tell a missing constant from a zero constant, and hasCompilerPropegatedConstValue
     * gives that answer.
     */
    public long getCompilerPropegatedConstValue()
    {
        long result = 0L;
        if(m_LocList != null && !m_LocList.isEmpty() && (m_LocList.getFirst().hasLocationFlags(0x100000000L) || m_LocList.getFirst().hasLocationFlags(0x2000000000L)) && !m_LocList.getFirst().isRegisterBasedDWARFStackOpExpression((byte)LEOE.DW_OP_stack_value.value()))
            result = m_LocList.getFirst().addr;
        return result;
    }

    /**
     * Address of the current, first entry. It is 0 when there are no entries, so an empty symbol
     * and one at address 0 look the same here.
     */
    @Override
    public long Address()
    {
        if(!m_LocList.isEmpty())
            return m_LocList.get(0).addr;
        else
            return 0L;
    }

    @Override
    public long Type()
    {
        return m_lType;
    }

    @Override
    public long Class()
    {
        return m_lClass;
    }

    /**
     * Maps a null m_Memory, as left by Clear, to UNKNOWN so this getter does not return null.
     */
    public ISymbol.eSymbolMemory Memory()
    {
        return m_Memory != null? m_Memory : ISymbol.eSymbolMemory.UNKNOWN;
    }

    public long BitMask()
    {
        return m_lBitmask;
    }

    @Override
    public String Name()
    {
        if(!m_Symbol.isEmpty())
            return m_Symbol;
        else
            return "";
    }

    public String mipsLinkageName()
    {
        return m_mipsLinkageName;
    }

    /**
     * Prepends m_fileScopeFileName to the plain name without adding a separator. For example,
     * prefix "a.c:" and name "x" give "a.c:x". An empty prefix returns just the name.
     */
    public String fileScopeQualifiedName()
    {
        return !m_fileScopeFileName.isEmpty() ? m_fileScopeFileName + m_Symbol: m_Symbol;
    }

    public String fileScopeFileName()
    {
        return m_fileScopeFileName;
    }

    /**
     * Falls back to the plain name when no compiler qualified name was set. isEqual compares this
     * value.
     */
    @Override
    public String CompilerQualifiedName()
    {
        if(m_compilerQualifiedName.length() != 0)
            return m_compilerQualifiedName;
        else
            return m_Symbol;
    }

    /**
     * Needs both the typedef flag and a non-empty typedef name from m_typeDefInfo.
     */
    @Override
    public boolean isTypedef()
    {
        return m_typeDefFlag && !typeDefName().isEmpty();
    }

    /**
     * A symbol of the external class whose current address is -1 counts as a declaration only. An
     * empty location list gives address 0, so it does not match.
     */
    public boolean isExternDeclaration()
    {
        return Class() == SymbolType.eSymbolClasses.SC_EXT.value() && Address() == -1L;
    }

    /**
     * Always reports NORMAL_ADDRESS, and SetAddressUsage below ignores its argument.
     */
    @Deprecated
    public ISymbol.eAddressUsage getAddressUsage()
    {
        return ISymbol.eAddressUsage.NORMAL_ADDRESS;
    }

    @Deprecated
    public void SetAddressUsage(ISymbol.eAddressUsage usage)
    {
    }

    @Override
    public String typeDefName()
    {
        if(m_typeDefInfo.typedefName.length() != 0)
            return m_typeDefInfo.typedefName;
        else
            return "";
    }

    public List<ISymbol.Location> LocList()
    {
        return m_LocList;
    }

    /**
     * Memory kinds that isValidSymbolMemory rejects are ignored, and the previous value stays.
     */
    public void updateMemory(ISymbol.eSymbolMemory memory)
    {
        if(ISymbol.eSymbolMemory.isValidSymbolMemory(memory))
            m_Memory = memory;
    }

    /**
     * Rejects negative addresses before touching the list. After trimming a plain tail entry, it
     * either creates the first entry or overwrites the addr of the current one and keeps its range
     * and flags. Example: an entry with addr 0x10 and range 0x100..0x1FF becomes addr 0x20 with
     * the same range for lAddress 0x20.
     */
    public void updateAddress(long lAddress)
    {
        if(lAddress < 0L)
            throw new IllegalArgumentException("Internal: Negative value for argument lAddress is not valid. Value = " + lAddress);
        removeOldestNonLoclistEntry();
        if(m_LocList.isEmpty())
        {
            ISymbol.Location loc = new ISymbol.Location(lAddress, 0L, 0L);
            m_LocList.add(0, loc);
        } else
        {
            m_LocList.getFirst().addr = lAddress;
        }
    }

    /**
     * Removes the last entry when its begin, end and lBoolFlags are all zero, the shape of the
     * plain entries the constructors create. Every location setter calls this first. When symbol
     * boolean flag 128 is set, nothing is removed.
     */
    private void removeOldestNonLoclistEntry()
    {
        if(hasBooleanFlags(128L))
        {
            return;
        } else
        {
            if(!m_LocList.isEmpty() && m_LocList.getLast().begin == 0L && m_LocList.getLast().end == 0L && m_LocList.getLast().lBoolFlags == 0L)
                m_LocList.removeLast();
            return;
        }
    }

    /**
     * After trimming, pushes a new plain entry when the list is empty or its current entry has
     * zero flags. When the current entry has nonzero flags, only its addr is rewritten and the
     * list length stays the same.
     */
    public void SetAddress(long lAddress)
    {
        removeOldestNonLoclistEntry();
        if(m_LocList == null || m_LocList.isEmpty() || m_LocList.getFirst().lBoolFlags == 0L)
        {
            ISymbol.Location loc = new ISymbol.Location(lAddress, 0L, 0L);
            m_LocList.add(0, loc);
        } else
        {
            m_LocList.getFirst().addr = lAddress;
        }
    }

    /**
     * Pushes a new ranged entry at the front. A negative beg or end raises
     * IllegalArgumentException; lAddress itself is not checked.
     */
    public void SetAddress(long lAddress, long beg, long end)
    {
        removeOldestNonLoclistEntry();
        ISymbol.Location loc = new ISymbol.Location(lAddress, beg, end);
        m_LocList.add(0, loc);
        if(beg < 0L || end < 0L)
            throw new IllegalArgumentException(String.format("Negative parameter value for SetAddress arguments. lAddress = %d, beg = %d, end = %d\n", new Object[] {
                Long.valueOf(lAddress), Long.valueOf(beg), Long.valueOf(end)
            }));
        else
            return;
    }

    /**
     * Like the range form but also carries a register address and offset. A negative value in any
     * of beg, end, regAddr or regOffset raises IllegalArgumentException.
     */
    public void SetAddress(long lAddress, long beg, long end, long regAddr, long regOffset)
    {
        removeOldestNonLoclistEntry();
        ISymbol.Location loc = new ISymbol.Location(lAddress, beg, end, regAddr, regOffset);
        m_LocList.add(0, loc);
        if(beg < 0L || end < 0L || regAddr < 0L || regOffset < 0L)
            throw new IllegalArgumentException(String.format("Negative parameter value for SetAddress arguments. lAddress = %d, beg = %d, end = %d\n", new Object[] {
                Long.valueOf(lAddress), Long.valueOf(beg), Long.valueOf(end)
            }));
        else
            return;
    }

    /**
     * Builds the entry from a ResultData. When its DWARF stack value is resolved, the entry's addr
     * is 0 and the stack entries move into the entry, popped from the highest index down until the
     * result's stack is empty. Otherwise the first long result becomes the address.
     */
    public void SetAddress(ResultData result, long beg, long end, long regAddr, long regOffset)
    {
        removeOldestNonLoclistEntry();
        ISymbol.Location loc;
        if(result.isDwarfOpStackValueResolved())
        {
            loc = new ISymbol.Location(0L, beg, end, regAddr, regOffset);
            for(; result.getDwarfOpStackSize() > 0; loc.pushDwarfOpStackValue(result.popDwarfStackEntry(result.getDwarfOpStackSize() - 1)));
        } else
        {
            loc = new ISymbol.Location(result.getLongResult(0), beg, end, regAddr, regOffset);
        }
        m_LocList.add(0, loc);
        if(beg < 0L || end < 0L || regAddr < 0L || regOffset < 0L)
        {
            throw new IllegalArgumentException(String.format("Negative parameter value for SetAddress arguments. lAddress = %d, beg = %d, end = %d\n", new Object[] {
                Integer.valueOf(0), Long.valueOf(beg), Long.valueOf(end)
            }));
        } else
            {
            return;
        }
    }

    /**
     * Moves the entry that indexOf finds equal to loc to the front, or pushes loc when none
     * matches. Either way that entry becomes the one Address() and the flag queries read.
     */
    public void makeLocationCurrent(ISymbol.Location loc)
    {
        removeOldestNonLoclistEntry();
        int idx = -1;
        try
        {
            idx = m_LocList.indexOf(loc);
        }
        catch(IndexOutOfBoundsException indexoutofboundsexception) { }
        if(idx != -1)
        {
            ISymbol.Location movLoc = m_LocList.remove(idx);
            m_LocList.push(movLoc);
        } else
        {
            m_LocList.push(loc);
        }
    }

    /**
     * When flag 0x800000000L is set and the current entry has it too, the new values are appended
     * to that entry as a piece rather than as a new list entry. Otherwise a fresh entry is pushed
     * to the front. Validation goes through checkSetAddressParams, so negative register values
     * pass when flag 0x200000000L or 0x2000000000L is set.
     */
    public void SetAddress(long lAddress, long beg, long end, long regAddr, long regOffset,
                           int cpuRegSize, long flags)
    {
        removeOldestNonLoclistEntry();
        ISymbol.Location loc = null;
        if((flags & 0x800000000L) == 0x800000000L)
        {
            try
            {
                // get(0) on an empty list throws IndexOutOfBoundsException. It is caught so loc
                // stays null and a new entry is started.
                loc = m_LocList.get(0);
            }
            catch(IndexOutOfBoundsException indexoutofboundsexception) { }
            if(loc == null || !loc.hasLocationFlags(0x800000000L))
            {
                loc = new ISymbol.Location(lAddress, beg, end, regAddr, regOffset, cpuRegSize, flags);
                m_LocList.push(loc);
            } else
            {
                loc.pushLocationPiece(new ISymbol.Location(lAddress, beg, end, regAddr, regOffset, cpuRegSize, flags));
            }
        } else
        {
            loc = new ISymbol.Location(lAddress, beg, end, regAddr, regOffset, cpuRegSize, flags);
            m_LocList.push(loc);
        }
        IllegalArgumentException ex = checkSetAddressParams(beg, end, regAddr, regOffset, lAddress, flags);
        if(ex != null)
            throw ex;
        else
            return;
    }

    /**
     * Same piece handling, with a DWARF opcode buffer. Unlike the overloads that use
     * checkSetAddressParams, this one raises IllegalArgumentException for any negative beg, end,
     * regAddr or regOffset, whatever the flags.
     */
    public void SetAddress(long lAddress, long beg, long end, long regAddr, long regOffset,
                           int cpuRegSize, long flags, ByteBuffer dwOpCodes)
    {
        removeOldestNonLoclistEntry();
        ISymbol.Location loc = null;
        if((flags & 0x800000000L) == 0x800000000L)
        {
            try
            {
                loc = m_LocList.get(0);
            }
            catch(IndexOutOfBoundsException indexoutofboundsexception) { }
            if(loc == null || !loc.hasLocationFlags(0x800000000L))
            {
                loc = new ISymbol.Location(lAddress, beg, end, regAddr, regOffset, cpuRegSize, flags);
                m_LocList.push(loc);
            } else
            {
                loc.pushLocationPiece(new ISymbol.Location(lAddress, beg, end, regAddr, regOffset, cpuRegSize, flags, dwOpCodes));
            }
        } else
        {
            loc = new ISymbol.Location(lAddress, beg, end, regAddr, regOffset, cpuRegSize, flags, dwOpCodes);
            m_LocList.push(loc);
        }
        if(beg < 0L || end < 0L || regAddr < 0L || regOffset < 0L)
            throw new IllegalArgumentException(String.format("Negative parameter value for SetAddress arguments. lAddress = %d, beg = %d, end = %d\n", new Object[] {
                Long.valueOf(lAddress), Long.valueOf(beg), Long.valueOf(end)
            }));
        else
            return;
    }

    /**
     * Uses the symbol's byte size as the CPU register size; for example, a 4-byte symbol passes
     * cpuRegSize 4.
     */
    public void SetAddress(long lAddress, long beg, long end, long regAddr, long regOffset,
                           long flags, ByteBuffer dwOpCodes, long dwOpStackValue)
    {
        SetAddress(lAddress, beg, end, regAddr, regOffset, m_lSize, flags, dwOpCodes, dwOpStackValue);
    }

    /**
     * Same piece rule as above. Only a freshly pushed non-piece entry receives dwOpStackValue.
     */
    public void SetAddress(long lAddress, long beg, long end, long regAddr, long regOffset,
                           int cpuRegSize, long flags, ByteBuffer dwOpCodes, long dwOpStackValue)
    {
        removeOldestNonLoclistEntry();
        ISymbol.Location loc = null;
        if((flags & 0x800000000L) == 0x800000000L){
            try
            {
                loc = m_LocList.get(0);
            }
            catch(IndexOutOfBoundsException indexoutofboundsexception) { }
            if(loc == null || !loc.hasLocationFlags(0x800000000L))
            {
                loc = new ISymbol.Location(lAddress, beg, end, regAddr, regOffset, cpuRegSize, flags);
                m_LocList.push(loc);
            } else
            {
                loc.pushLocationPiece(new ISymbol.Location(lAddress, beg, end, regAddr, regOffset, cpuRegSize, flags, dwOpCodes));
            }
        } else
        {
            loc = new ISymbol.Location(lAddress, beg, end, regAddr, regOffset, cpuRegSize, flags, dwOpCodes, dwOpStackValue);
            m_LocList.push(loc);
        }
        IllegalArgumentException ex = checkSetAddressParams(beg, end, regAddr, regOffset, lAddress, flags);
        if(ex != null)
            throw ex;
        else
            return;
    }

    /**
     * Returns the exception instead of throwing it, and the callers throw it. If any of beg, end,
     * regAddr or regOffset is negative and neither flag 0x200000000L nor 0x2000000000L is set, the
     * result reports all five values. When either flag is set, only a negative beg or end is an
     * error. Example: flags 0x200000000L, regAddr -1, beg 0x10 and end 0x20 give null.
     */
    private IllegalArgumentException checkSetAddressParams(long beg, long end, long regAddr, long regOffset, long address,
                                                           long flags)
    {
        if((beg < 0L || end < 0L) || (regAddr < 0L || regOffset < 0L)) {
            if (((flags & 0x200000000L) == 0L) && ((flags & 0x2000000000L) == 0L)) {
                return new IllegalArgumentException(String.format("Negative parameter value detected for a SetAddress argument(s). address = %d, beg = %d, end = %d, regAddress = %d, regOffset = %d\n", new Object[]{
                        Long.valueOf(address), Long.valueOf(beg), Long.valueOf(end), Long.valueOf(regAddr), Long.valueOf(regOffset)
                }));
            }
            else if(beg < 0L || end < 0L)
                return new IllegalArgumentException(String.format("Negative parameter value detected for a SetAddress argument(s). address = %d, beg = %d, end = %d\n", new Object[] {
                        Long.valueOf(address), Long.valueOf(beg), Long.valueOf(end)
                }));
        }
        return null;
    }

    /**
     * ORs flag 0x400000000L into otherFlags, zeroes the register address and offset, then calls
     * the seven-argument SetAddress, so its piece handling and checkSetAddressParams apply.
     */
    public void setCPURegisterLocation(long lAddress, long beg, long end,
                                        int registerSize, long otherFlags)
    {
        long flags = 0x400000000L | otherFlags;
        SetAddress(lAddress, beg, end, 0L, 0L, registerSize, flags);
    }

    /**
     * Same as above, but goes through the opcode-buffer overload and its stricter negative-value
     * check.
     */
    public void setCPURegisterLocation(long lAddress, long beg, long end,
                                       int registerSize, long otherFlags, java.nio.ByteBuffer dwOpCodes)
    {
        long flags = 0x400000000L | otherFlags;
        SetAddress(lAddress, beg, end, 0L, 0L, registerSize, flags, dwOpCodes);
    }

    /**
     * Creates and stores an empty ArrayInfo on the first call when none exists. The result is
     * therefore never null, and later changes to it stay with this symbol.
     */
    public com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol.ArrayInfo getAryInfo()
    {
        com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol.ArrayInfo info;
        if(m_aryInfo == null)
            m_aryInfo = info = new com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol.ArrayInfo();
        else
            info = m_aryInfo;
        return info;
    }

    /**
     * Same lazy creation for StructInfo: a new empty instance is stored on first use and returned
     * on every later call.
     */
    @Override
    public com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol.StructInfo getStructInfo()
    {
        com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol.StructInfo info;
        if(m_sInfo == null)
            m_sInfo = info = new com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol.StructInfo();
        else
            info = m_sInfo;
        return info;
    }

    /**
     * Orders symbols by plain name only. Two symbols with the same name compare as 0 even at
     * different addresses, and isEqual then separates them.
     */
    @Override
    public int compareTo(ISymbol o)
    {
        return Name().compareTo(o.Name());
    }

    /**
     * Converts the raw accessibility code through SymbolType.eSymbolAccessibility.get.
     */
    public SymbolType.eSymbolAccessibility getAccessibility()
    {
        return SymbolType.eSymbolAccessibility.get(m_lAccessibility);
    }

    /**
     * Accepts only bits inside 0x7fffffffL; any higher bit throws UnsupportedOperationException
     * rather than returning false. Example: 0x80 sets bit 7 and returns true, while 0x80000000L
     * masks to 0, differs from the argument and throws. These symbol flags are separate from the
     * per-location flags.
     */
    public boolean setBooleanFlag(long flag)
    {
        long tempflag = flag & 0x7fffffffL;
        if(tempflag == flag)
        {
            m_boolFlags |= flag;
            return true;
        } else
        {
            throw new UnsupportedOperationException("Flag value out of range! Not supported");
        }
    }

    /**
     * Same range rule as setBooleanFlag. It clears the given bits and leaves the others.
     */
    public boolean removeBooleanFlag(long flag)
    {
        long tempflag = flag & 0x7fffffffL;
        if(tempflag == flag)
        {
            m_boolFlags &= ~flag;
            return true;
        } else
        {
            throw new UnsupportedOperationException("Flag value out of range! Not supported");
        }
    }

    public long getBooleanFlags()
    {
        return m_boolFlags;
    }

    /**
     * True only when every bit in flags is set, so flags 0 always gives true.
     * removeOldestNonLoclistEntry tests bit 128 here.
     */
    public boolean hasBooleanFlags(long flags)
    {
        return (m_boolFlags & flags) == flags;
    }

    /**
     * Looks only at the current entry; an empty list gives false.
     */
    public boolean hasLocationFlags(long flags)
    {
        return !getLocationList().isEmpty() && getLocationList().getFirst().hasLocationFlags(flags);
    }

    /**
     * Formats the current entry's DWARF opcodes. It needs at least one location entry, because
     * getFirst on an empty LinkedList throws NoSuchElementException.
     */
    public String stringifyDwarfLocationExpression()
    {
        return LEOE.stringifyDwarfLocationExpression(getLocationList().getFirst().getDwarfExpressionOpCodes());
    }

    public void setCoreRegisterDeviceFamily(FamilyDefinitions.Family family)
    {
        m_coreRegisterDeviceFamily = family;
    }

    public FamilyDefinitions.Family getCoreRegisterDeviceFamily()
    {
        return m_coreRegisterDeviceFamily;
    }

    public void setCoreNmmrNamePrefix(String prefix)
    {
        m_coreNmmrNamePrefix = prefix;
    }

    public void setCoreNmmrBeginAddress(long offset)
    {
        m_coreNmmrBeginAddress = offset;
    }

    public long getCoreNmmrBeginAddress()
    {
        return m_coreNmmrBeginAddress;
    }

    /**
     * A null prefix and an empty prefix both fall back to defaultName.
     */
    public String getCoreNmmrNamePrefixOrDefault(String defaultName)
    {
        return m_coreNmmrNamePrefix != null && !m_coreNmmrNamePrefix.isEmpty() ? m_coreNmmrNamePrefix : defaultName;
    }

    /**
     * Compares the current address, type code, plain name and compiler qualified name in that
     * order, and stops at the first difference. Class, size and entries after the first location
     * are not compared.
     */
    @Override
    public boolean isEqual(ISymbol symbol)
    {
        boolean result = Address() == symbol.Address();
        result = result && symbol.Type() == Type();
        result = result && compareTo(symbol) == 0;
        result = result && CompilerQualifiedName().compareTo(symbol.CompilerQualifiedName()) == 0;
        return result;
    }
    /**
     * These initializers run before each constructor body, and every constructor assigns these
     * fields again.
     */
    public boolean m_bTypeReferencesResolved = false;
    public long m_lType = 0L;
    public long m_lClass = 0L;
    public com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol.eSymbolMemory m_Memory;
    /**
     * Constructors that take an address default this to 0xffffffffL; the no-argument constructor
     * and Clear leave it 0.
     */
    public long m_lBitmask = 0L;
    public int m_lSize;
    public int m_ptrSize = 0;
    public byte m_ptrDepth = 0;
    public ELFPointerClassInfoDefault m_elfPointerClassInfo = null;
    /**
     * Symbol-level flags, limited by setBooleanFlag to bits within 0x7fffffffL. Bit 128 stops
     * removeOldestNonLoclistEntry from trimming.
     */
    public long m_boolFlags = 0L;
    public short m_snFileIdx = 0;
    /**
     * -1 is the reset value set by every constructor and by Clear.
     */
    public int m_nLineNo = -1;
    public boolean decl_reference;
    public boolean glob_reference;
    public boolean proto_decl_reference;
    public boolean m_boolLocationAdjustmentRequired;
    public long m_lAccessibility;
    public long m_AbstractEntry;
    public String m_Symbol;
    public String m_mipsLinkageName;
    public String m_compilerQualifiedName;
    public String m_fileScopeFileName;
    public com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol.StructInfo m_sInfo;
    public com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol.ArrayInfo m_aryInfo;
    /**
     * Never null: every constructor assigns an Optional, which is empty by default.
     */
    private Optional<ElfSectionInfo>  elfSectionInfo;
    public com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol.TypedefInfo m_typeDefInfo;
    public boolean m_typeDefFlag;
    /**
     * Index 0 is the current location. Setters push entries there, and removeOldestNonLoclistEntry
     * trims the tail. The field is package-private and exposed through getLocationList and
     * LocList.
     */
    LinkedList<com.microchip.mplab.mdbcore.common.debug.interfaces.ISymbol.Location> m_LocList;

}
