/*
 * Defines the debugger's view of a program symbol: its address, type, class, memory space, size,
 * pointer, array and struct details and flag bits, plus where it lives over program-counter ranges
 * through Location entries. Symbol flags sit in the lower 32 bits of a long and location flags in
 * the upper 32 bits, so one word can carry both, and Location.setLocationFlags accepts only
 * upper-word bits. A Location can own sub-pieces, a DWARF expression byte array and a stack of
 * values. Most piece queries first check whether any piece covers the given PC and then use only
 * covering pieces, otherwise all of them.
 */
package com.microchip.mplab.mdbcore.common.debug.interfaces;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.mdbcore.common.debug.ConvUtils;
import com.microchip.mplab.mdbcore.common.debug.SymbolType;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Objects;
import java.util.Optional;

public interface ISymbol extends Comparable<ISymbol>
{
    /**
     * Two separators for file-scope qualified names, a primary and an alternate form.
     */
    static final String CONST_FILE_SCOPE_DELIMIT = ";";
    static final String CONST_FILE_SCOPE_DELIMIT_ALT = "::";    
    static final long DSPIC_PSV_OFFSET_VALUE = 0x00008000;    
    

    /**
     * Symbol flag bits, each a single distinct bit in the lower 32-bit word so they combine with
     * OR and can be tested together through hasBooleanFlags.
     */
    static final long CONST_QUAILIFIED_TYPE = 0x01;
    static final long PSV_CANDIDATE = 0x02;
    static final long PSV_PAGE_ERROR = 0x04;
    static final long POINTER_ADDRESS_CLASS_TARGET_WARNING = 0x08;    
    static final long UNQUALIFIED_PSV_TARGET_DETECTED = 0x10;    
    
    
    static final long QUALIFIED_PSV_ADDRESS = 0x020;
    static final long ARRAY_SUB_GROUP_CONTAINER = 0x40;
    static final long DSPIC_PACKED_FLASH = 0x80;
    static final long DSPIC_EDS_MEMORY = 0x100;
    static final long DSPIC_UNIFIED_MEMORY_MODEL = 0x200;    
    static final long SYMBOL_OPTIMIZED_OUT_BY_COMPILER = 0x400;    
    static final long LITERAL_ADDRESS_CAST_EXPRESSION = 0x800;  // symbol is marked as having an associated location address offset via cast, etc. expression
    /**
     * Bit 31, the top of the lower word; with 0x800 the highest flag in use, bits 0x1000 through
     * this value stay free for symbol flags.
     */
    static final long LAST_AVAILABLE_GLOBAL_SYMBOL_FLAG_VALUE = 0x80000000L;
    
    // Location flags, kept in the upper 32 bits.
    static final long LOCATION_USES_CONST_VALUE = 0x00000001_00000000L;
    static final long FRAME_BASE_AUTO_VAR_LOCATION = 0x00000002_00000000L;
    static final long CPU_REGISTER_LOCATION = 0x00000004_00000000L;
    static final long LOCATION_PIECE = 0x00000008_00000000L;
    static final long DW_OP_ENTRY_VALUE = 0x00000010_00000000L;
    static final long DW_OP_STACK_VALUE = 0x00000020_00000000L;
    static final long DW_OP_NAMED_REGX_LOCATION = 0x00000040_00000000L;
    
    /**
     * Bit 63, the sign bit, so as a long this value is negative (Long.MIN_VALUE) and must not be
     * compared with < or >.
     */
    static final long LAST_AVAILABLE_SYMBOL_LOCATION_FLAG_VALUE = 0x80000000_00000000L;

     
     
    public int ByteLength();
    
    public int getPointerSize();
    public byte getPointerDepth();
    public ELFPointerClassInfo getELFPointerClassInfo();
    
    public boolean hasCompilerPropegatedConstValue();
    public boolean hasRegisterBasedDWARFStackOpExpression();
    public long getCompilerPropegatedConstValue();
    
    public long Address();
    public long Type();
    public long Class();
    public eSymbolMemory Memory();
    public long BitMask();
    public String Name();
    public String mipsLinkageName();
    public String CompilerQualifiedName();
    public String fileScopeQualifiedName();
    public String fileScopeFileName();
    

    public void updateAddress(long address);
    public void updateMemory(eSymbolMemory kMemorytype);
    public void SetAddress(long address);
    @Deprecated
    public void SetAddressUsage(eAddressUsage kAddressUsage);
    @Deprecated
    public eAddressUsage getAddressUsage();    
    
    public boolean isTypedef();
    public String typeDefName();
    public ArrayInfo getAryInfo();
    public StructInfo getStructInfo();
    
    public boolean usesDebugLocationList();
    public Location findLocationEntry(long PC, long regval);
    public boolean requiresLocationAdjustment();
    public LinkedList<Location> getLocationList();
    public long getDebugLocFrameOffset(int LocBoolFlags);    
    public SymbolType.eSymbolAccessibility getAccessibility();
    
    public boolean setBooleanFlag(long SymbolTypeMask);
    public boolean removeBooleanFlag(long SymbolTypeMask);
    public long getBooleanFlags();
    public boolean hasBooleanFlags(long SymbolTypeMask);    
    public boolean hasLocationFlags(long SymbolTypeMask);    
    public String stringifyDwarfLocationExpression();    
    public void setCoreRegisterDeviceFamily(FamilyDefinitions.Family family);    
    public FamilyDefinitions.Family getCoreRegisterDeviceFamily();    
    public void setCoreNmmrNamePrefix(String prefixName);    
    public String getCoreNmmrNamePrefixOrDefault(String defaultPrefix);    
    public void setCoreNmmrBeginAddress(long address);    
    public long getCoreNmmrBeginAddress();    
    
    /**
     * Ignores its argument and returns false unless an implementation overrides it.
     */
    public default boolean isEqual(ISymbol typeToCheck) 
    {
        boolean result = false;
        
        return (result);
    }
    
    public Optional<ElfSectionInfo> getElfSectionInfo();    
    
    /**
     * Holds four section-header values (index, address, alignment, size) with no checks; the copy
     * constructor copies them field by field, and a null argument to it throws
     * NullPointerException.
     */
    public static class ElfSectionInfo 
    {   
        public int index;  
        public long address; // sec_header.addr
        public long addrAlign; // sec_header.addrAlign
        public long size;  // sec_header.size     
        
        public ElfSectionInfo(int secIdx, long secAddress, long secAddrAlign, long secSize )
        {
            index = secIdx;
            address = secAddress;
            addrAlign = secAddrAlign; 
            size = secSize;
        }

        public ElfSectionInfo(ElfSectionInfo elfSecInfo)
        {
            index = elfSecInfo.index;
            address = elfSecInfo.address;
            addrAlign = elfSecInfo.addrAlign; 
            size = elfSecInfo.size;
        }
    }    
    

    /**
     * Pairs each constant with an int code; the static block runs after the constants and the map
     * exist and fills a reverse table from code to constant.
     */
    public static enum eAddressUsage 
    {

        NORMAL_ADDRESS(0), 
        @Deprecated
        PACKED_ENUM_VALUE(1);   // Keep this member starting at 1!!!
        private static final HashMap<Integer, eAddressUsage> hashmap = new HashMap<Integer, eAddressUsage>(); 

        static 
        {
            for (eAddressUsage elem : eAddressUsage.values()) 
            {
                hashmap.put(elem.value, elem);
            }
        }
        private final int value;

        private eAddressUsage(int value) 
        {
            this.value = value;
        }

        /**
         * Looks up by exact code, so only 0 and 1 give a constant; get(2) returns null.
         */
        public static eAddressUsage get(int val) 
        { 
            return hashmap.get(val);
        }

        public int value() 
        {
            return this.value;
        }
    }
    
    
    /**
     * Carries a struct type name, an index, a base type and the memory of the enclosing symbol;
     * the no-argument form starts with an empty name, zeros and UNKNOWN memory.
     */
    public static class StructInfo
    {
        public String m_SType = "";
        public long m_Index = 0;
        public long m_BaseType = 0;            
        public eSymbolMemory m_parentMemory = eSymbolMemory.UNKNOWN;
        public boolean pointerTypeReferenceDetected = false;        
                    
        public StructInfo()
        {
            
        }
        
        /**
         * Copies all five fields, so later changes to the source do not reach the copy.
         */
        public StructInfo(StructInfo sInfo) 
        {
            this.m_SType = sInfo.m_SType;
            this.m_Index = sInfo.m_Index;
            this.m_BaseType = sInfo.m_BaseType;            
            this.m_parentMemory = sInfo.m_parentMemory;            
           this.pointerTypeReferenceDetected = sInfo.pointerTypeReferenceDetected;            
            
        }

        /**
         * The assert on the int-cast index runs only when assertions are enabled; a null or empty
         * sType always throws IllegalArgumentException. The index is stored after a cast to int,
         * so 0x1_0000_0005 is kept as 5.
         */
        public StructInfo(String sType, long index) 
        {
            assert (int) index > 0;
            if (sType == null || sType.length() == 0) 
            {
                throw new IllegalArgumentException("Internal: String param sType is 0 length.");
            }
            this.m_SType = sType;
            this.m_Index = (int) index;
        }

        /**
         * Applies the same checks and int cast as the two-argument form, then also records the
         * base type and the parent memory kind.
         */
        public StructInfo(String sType, long index, long baseType, eSymbolMemory parentMemory) {
            assert (int) index > 0;
            if (sType == null || sType.length() == 0) 
            {
                throw new IllegalArgumentException("Internal: String param sType is 0 length.");
            }
            this.m_SType = sType;
            this.m_Index = (int) index;
            this.m_BaseType = baseType;            
            this.m_parentMemory = parentMemory;            
            
        }            
    }


    public static class TypedefInfo
    {
        public String typedefName = "";
        
        public TypedefInfo() {
        }

        public TypedefInfo(TypedefInfo tInfo) 
        {
            this.typedefName = tInfo.typedefName;            
        }            
    }

    /**
     * Describes an array by address, total byte size and exactly four dimension slots, with every
     * slot starting at 0.
     */
    public static class ArrayInfo 
    {

        public long m_lAddress;
        public long m_lSize; // Array Size in Bytes
        public long[] m_lDim = new long[4];
        public boolean orphanedDimBounds = false;        

        public ArrayInfo() 
        {
            m_lAddress = 0;
            m_lSize = 0;
            m_lDim[3] = m_lDim[2] = m_lDim[1] = m_lDim[0] = 0;
        }

        /**
         * Copies into this object's own four-slot array, so the two objects never share dimension
         * storage; a source whose array is shorter than four throws IllegalArgumentException, and
         * any slots past four are ignored.
         */
        public ArrayInfo(ArrayInfo Inf) 
        {
            this.m_lAddress = Inf.m_lAddress;
            this.m_lSize = Inf.m_lSize;

            if (Inf.m_lDim.length < 4) 
            {
                throw new IllegalArgumentException("Internal: Parameter nDim has incorrect length" + "length = " + m_lDim.length);
            }

            m_lDim[0] = Inf.m_lDim[0];
            m_lDim[1] = Inf.m_lDim[1];
            m_lDim[2] = Inf.m_lDim[2];
            m_lDim[3] = Inf.m_lDim[3];

            this.orphanedDimBounds = Inf.orphanedDimBounds;
        }

        /**
         * Only the first four entries of nDim are read, each widened from int to long; fewer than
         * four throws IllegalArgumentException, and the address is left at 0.
         */
        public ArrayInfo(long lSize, int[] nDim) 
        {
            m_lSize = lSize;

            if (nDim.length < 4) 
            {
                throw new IllegalArgumentException("Internal: Parameter nDim has incorrect length" + "length = " + nDim.length);
            }

            m_lDim[0] = nDim[0];
            m_lDim[1] = nDim[1];
            m_lDim[2] = nDim[2];
            m_lDim[3] = nDim[3];
        }

        /**
         * Same as the size-and-dimensions form, but also records the start address.
         */
        public ArrayInfo(long lAddress, long lSize, int[] nDim) 
        {
            m_lAddress = lAddress;
            m_lSize = lSize;

            if (nDim.length < 4) 
            {
                throw new IllegalArgumentException("Internal: Parameter nDim has incorrect length" + "length = " + nDim.length);
            }

            m_lDim[0] = nDim[0];
            m_lDim[1] = nDim[1];
            m_lDim[2] = nDim[2];
            m_lDim[3] = nDim[3];
        }
    }

    /**
     * Ties each memory kind to a memory model class; IFILE_REGISTER and UNKNOWN both map to
     * FileRegisters, and EXECUTABLE_RAM shares ProgramMemory with PROGRAM.
     */
    public static enum eSymbolMemory
    {

        PROGRAM(ProgramMemory.class),
        FILE_REGISTER(FileRegisters.class),
        IFILE_REGISTER(FileRegisters.class),
        EEPROM(EEData.class),
        EXECUTABLE_RAM(ProgramMemory.class),
        UNKNOWN(FileRegisters.class);
        
        private static final HashMap<eSymbolMemory, Class> map = new HashMap<eSymbolMemory, Class>();

        static 
        {
            for (eSymbolMemory elem : eSymbolMemory.values()) 
            {
                map.put(elem, elem.value());
            }
        }
        private Class<? extends MemoryModel> value = null;

        private eSymbolMemory(Class<? extends MemoryModel> val) 
        {
            value = val;
        }

        /**
         * Reads the table built at class load; a null argument finds no key and returns null.
         */
        public static Class<? extends MemoryModel> get(eSymbolMemory c) 
        {
            return map.get(c);
        }

        /**
         * False for UNKNOWN and for null, since null is never a key; every other constant maps to
         * a non-null class and passes.
         */
        public static boolean isValidSymbolMemory(eSymbolMemory mem) 
        {
            return (map.get(mem) != null && mem != UNKNOWN);
        }

        public Class<? extends MemoryModel> value() 
        {
            return this.value;
        }
    }
    
    
    /**
     * Scope codes are single bits except SYMBOLS_ALL, which is 0, so they can be ORed into a mask
     * by callers.
     */
    public static enum eSymbolScope 
    {

        SYMBOLS_ALL(0x0000),
        SYMBOLS_GLOBAL(0x0001), // C: Global 
        SYMBOLS_FILE(0x0002),
        SYMBOLS_LOCAL(0x0004),
        SYMBOLS_SPECIAL(0x0008),
        SYMBOLS_PROGRAM_EXEC(0x0010),
        SYMBOLS_PROGRAM_DATA_LOCATIONS(0x0020),
        SYMBOLS_PROGRAM_THUMB_INSTR_LOCATIONS(0x0040), 
        SYMBOLS_PROGRAM_ARM_INSTR_LOCATIONS(0x0080);

        private static final HashMap<Integer, eSymbolScope> hashmap = new HashMap<Integer, eSymbolScope>();

        static 
        {
            for (eSymbolScope elem : eSymbolScope.values()) 
            {
                hashmap.put(elem.value, elem);
            }
        }
        private final int value;

        private eSymbolScope(int value) 
        {
            this.value = value;
        }

        /**
         * Matches only exact codes, so a combined mask such as 0x0003 returns null.
         */
        public static eSymbolScope get(int val) 
        {
            return hashmap.get(val);
        }

        public int value() 
        {
            return this.value;
        }
    }

    /**
     * One entry of a symbol's location list, valid while the PC lies in the half-open range begin
     * (inclusive) to end (exclusive), as every scope check here tests PC >= begin and PC < end.
     */
    public static class Location implements Cloneable
    {
        /**
         * Carries location flags from the upper 32-bit word; setLocationFlags refuses lower-word
         * bits.
         */
        public long lBoolFlags = 0;        
        public int cpuRegSize = 0;
        public long begin = 0;
        public long end = 0;
        public long addr = 0;
        public long registerLoc = 0;
        public long registerLocOffset = 0; // This is the frameBaseOffset for DWARF based symbol location
        
        /**
         * Frame fields start at -1 and false; the copy constructor carries them over, but equals
         * and hashCode ignore them.
         */
        public long frameAddress = -1;      
        public long frameBaseLocRegValue = -1;
        public boolean frameInitialized = false;        

        /**
         * These three stay null until first used; pieces and stack values are created lazily by
         * their push methods.
         */
        byte [] dwarfExpressionOpCodes = null;
        ArrayList<Long> dwarfOpStackValue = null;        
        ArrayList<Location> locationPieces;                

        /**
         * Starts from this entry's cpuRegSize and adds piece sizes. Example: cpuRegSize 2 with
         * pieces [0,10) size 2, [10,20) size 2 and [0,20) size 4; at PC 5 only the first and third
         * cover it, giving 2+2+4=8, while at PC 30 none cover it, so all are added, giving 10.
         * With no piece list at all it returns 0, even when cpuRegSize is set.
         */
        public int getTotalLocationPieceSize(long PC)
        {
            int size = 0;

            if (this.locationPieces != null)
            {
                /*Plug in the size of the first node prior to the first LocationPiece node */
                size  = this.cpuRegSize;      
                
                // A first pass decides whether any piece covers PC; only then does the second pass
                // filter by range, otherwise every piece counts.
                boolean hasScope = false;
                for (Location loc : this.locationPieces) 
                {
                    if (PC >= loc.begin && PC < loc.end) {
                        hasScope = true;
                        break;
                    }                    
                }

                for(Location loc: this.locationPieces)
                {
                    if (hasScope) {                        
                        if (PC >= loc.begin && PC < loc.end) {
                            size += loc.cpuRegSize;
                        }
                    } else {
                        size += loc.cpuRegSize;   
                    }
                }
            }
            
            return (size);
        }

        
        /**
         * True once at least one value has been pushed and not yet popped.
         */
        public boolean hasDwarfStackValueResult()
        {
            return (this.dwarfOpStackValue != null && this.dwarfOpStackValue.size() >= 1);
        }
        
        /**
         * Creates the list on first use and inserts at index 0, so index 0 always holds the most
         * recent value; pushing 1 then 2 gives [2, 1].
         */
        public void pushDwarfOpStackValue(long value)
        {
            dwarfOpStackValue = Optional.ofNullable(dwarfOpStackValue).orElse(new ArrayList<>());
            dwarfOpStackValue.add(0, value);
        }
        
        /**
         * Removes the value idx positions below the top, so after pushing 1 then 2, pop(0) returns
         * 2. A missing stack or an index past the end throws ArrayIndexOutOfBoundsException; a
         * negative index passes the check and ArrayList.remove throws IndexOutOfBoundsException
         * instead.
         */
        public long popDwarfOpStackValue(int idx)
        {
            long result = 0;
            
            if (dwarfOpStackValue != null && idx <= dwarfOpStackValue.size()-1)
            {
                result = dwarfOpStackValue.remove(idx);
            }
            else
            {
                ArrayIndexOutOfBoundsException exc = new ArrayIndexOutOfBoundsException();
                exc.fillInStackTrace();
                throw exc;                
            }
            
            return (result);
        }
        
        /**
         * Same indexing and exceptions as popDwarfOpStackValue, but the value stays on the stack.
         */
        public long peekDwarfOpStackValue(int idx)
        {
            long result = 0;
            
            if (dwarfOpStackValue != null && idx <= dwarfOpStackValue.size()-1)
            {
                result = dwarfOpStackValue.get(idx);
            }
            else
            {
                ArrayIndexOutOfBoundsException exc = new ArrayIndexOutOfBoundsException();
                exc.fillInStackTrace();
                throw exc;                
            }
            
            return (result);
        }        
        

        /**
         * Needs CPU_REGISTER_LOCATION on this entry and a non-null piece list, otherwise false.
         * Starting from this entry's addr and size (at least 1), each considered piece must start
         * where the previous one ends when ascending, or at the previous address minus the
         * previous size when descending. Example ascending: addr 0x10 size 2, next piece must be
         * at 0x12; with size 2 again the one after it must be at 0x14. An empty piece list returns
         * true.
         */
        public boolean validateContiguousRegisterLocationPieces(long pc, boolean asAscendingOrder)
        {
            long precedingAddr = this.addr;
            // Math.max lifts only this entry's size to 1; later sizes come straight from each
            // piece's cpuRegSize.
            int size = Math.max(this.cpuRegSize, 1);           

            if (!this.hasLocationFlags(ISymbol.CPU_REGISTER_LOCATION) || this.locationPieces == null)
            {
               return (false);     
            }
            
            boolean hasScope = false;
            for (Location loc : this.locationPieces) 
            {
                if (pc >= loc.begin && pc < loc.end) 
                {
                    hasScope = true;
                    break;
                }                
            }
            
            // Covering pieces are filtered only when some piece covers pc; otherwise every piece
            // must chain.
            if (asAscendingOrder)
            {
                for (Location loc : this.locationPieces)
                {
                    if (hasScope) 
                    {
                        if (pc >= loc.begin && pc < loc.end) 
                        {
                            if (precedingAddr+size == loc.addr)
                            {
                                precedingAddr = loc.addr;
                                size = loc.cpuRegSize;
                            }
                            else
                            {
                                return (false);
                            }
                        }
                    } else {                
                        if (precedingAddr+size == loc.addr)
                        {
                            precedingAddr = loc.addr;
                            size = loc.cpuRegSize;
                        }
                        else
                        {
                            return (false);
                        }                    
                    }
                }
            }
            else // Validate to descending order instead ...
            {
                for (Location loc : this.locationPieces)
                {
                    if (hasScope) 
                    {
                        if (pc >= loc.begin && pc < loc.end) 
                        {                        
                            if (precedingAddr-size == loc.addr)
                            {
                                precedingAddr = loc.addr;
                                size = loc.cpuRegSize;
                            }
                            else
                            {
                                return (false);
                            }
                        }
                    } else {                
                        if (precedingAddr-size == loc.addr)
                        {
                            precedingAddr = loc.addr;
                            size = loc.cpuRegSize;
                        }
                        else
                        {
                            return (false);
                        }                    
                    }
                }
            }
            
            return (true);
        }        

        /**
         * Returns null, not an empty iterator, when there is no piece list or it is empty, so
         * callers must check for null.
         */
        public Iterator<Location> getLocationPieceIterator()
        {
            Iterator<Location> iterator = null;
            
            if (this.locationPieces != null && !this.locationPieces.isEmpty())
            {
                iterator = this.locationPieces.iterator();       
            }
            
            return (iterator);
        }
        
        /**
         * Returns the last piece whose range covers pc, otherwise the last piece in the list, and
         * null when there are none. Example: with pieces [0,10), [5,15), [20,30), pc 7 gives the
         * second and pc 40 gives the third.
         */
        public Location getLastLocationPieceRef(long pc)
        {
            Location lastLoc;
            
            if (this.locationPieces != null && !this.locationPieces.isEmpty())            
            {
                boolean hasScope = false;
                int lastIdx = 0;
                int idx = 0;
                
                for(Location loc: this.locationPieces)
                {
                    idx += 1;
                    if (pc >= loc.begin && pc < loc.end) 
                    {
                        hasScope = true;  
                        lastIdx = idx;
                    }                        
                }
                
                if (hasScope)
                {
                    // lastIdx is the position (1-based) of the last piece that matches.
                    lastLoc = this.locationPieces.get(lastIdx-1);
                }
                else
                {
                    lastLoc = this.locationPieces.get(this.locationPieces.size()-1);                    
                }
            }
            else
            {
                lastLoc = null;
            }
            
            return (lastLoc);
        }
        
        /**
         * Removes the last piece regardless of any PC range; returns null when there is nothing to
         * remove.
         */
        public Location popLastLocationPieceRef()
        {
            Location lastLoc;
            
            if (this.locationPieces != null && !this.locationPieces.isEmpty())            
            {
                lastLoc = this.locationPieces.remove(this.locationPieces.size()-1);                
            }
            else
            {
                lastLoc = null;
            }
            
            return (lastLoc);
        }        
            
        
        /**
         * Creates the list if needed and skips a null argument, then returns the list's last
         * element; a null argument on an empty list reaches get(-1), which throws
         * IndexOutOfBoundsException.
         */
        public Location pushLocationPiece(Location loc)
        {
            if (this.locationPieces == null)
            {
                this.locationPieces = new ArrayList<>();                
            }
            
            if (loc != null)
            {
                this.locationPieces.add(loc);                
            }
            
            return (this.locationPieces.get(this.locationPieces.size()-1));
        }
                
        /**
         * Leaves flags, register fields and cpuRegSize at 0.
         */
        public Location(long address, long start, long stop) {
            begin = start;
            end = stop;
            addr = address;
        }

        public Location(long address, long start, long stop, long flags) {
            begin = start;
            end = stop;
            addr = address;
            lBoolFlags = flags;
        }        
        
        public Location(long address, long start, long stop, long regLoc, long regOffset) {
            begin = start;
            end = stop;
            addr = address;
            registerLoc = regLoc; // assigned when register flag as well
            registerLocOffset = regOffset; // assigned when register flag as well
        }

        public Location(long address, long start, long stop, long regaddr, long regoffset, int cpuregsize, long flags) {
            begin = start;
            end = stop;
            addr = address;
            registerLoc = regaddr; // assigned when register flag as well
            registerLocOffset = regoffset; // assigned when register flag as well
            cpuRegSize = cpuregsize;
            lBoolFlags = flags;            
        }
        
        /**
         * ByteBuffer.array returns the buffer's whole backing array, shared rather than copied and
         * regardless of position or limit; a buffer without an accessible array throws. An empty
         * or null buffer leaves the opcodes null.
         */
        public Location(long address, long start, long stop, long regaddr, long regoffset, int cpuregsize, long flags, ByteBuffer dwOpExpressionCodes)
        {
            this(address, start, stop, regaddr, regoffset, cpuregsize, flags);
            
            if (dwOpExpressionCodes != null && dwOpExpressionCodes.capacity() != 0)
            {
                this.dwarfExpressionOpCodes = dwOpExpressionCodes.duplicate().array();
            }
        }        
        
        /**
         * Same as the opcode form, then pushes one initial stack value, so
         * hasDwarfStackValueResult is true right after construction.
         */
        public Location(long address, long start, long stop, long regaddr, long regoffset, int cpuregsize, long flags, ByteBuffer dwOpExpressionCodes, long dwarfOpStackValue)
        {
            this(address, start, stop, regaddr, regoffset, cpuregsize, flags);
            
            if (dwOpExpressionCodes != null && dwOpExpressionCodes.capacity() != 0)
            {
                this.dwarfExpressionOpCodes = dwOpExpressionCodes.duplicate().array();
            }            
            
            pushDwarfOpStackValue(dwarfOpStackValue);
        }        
        

        /**
         * Builds a new piece list holding the same Location objects, so pieces themselves are
         * shared, while opcodes and stack values get copies of their own; empty sources leave
         * these fields null.
         */
        public Location(Location loc) 
        {
            this.begin = loc.begin;
            this.end = loc.end;
            this.addr = loc.addr;
            this.registerLoc = loc.registerLoc;
            this.registerLocOffset = loc.registerLocOffset;
            this.lBoolFlags = loc.lBoolFlags;
            this.cpuRegSize = loc.cpuRegSize;            
            this.frameAddress = loc.frameAddress;
            this.frameBaseLocRegValue = loc.frameBaseLocRegValue;
            this.frameInitialized = loc.frameInitialized;
            
            if (loc.locationPieces != null && !loc.locationPieces.isEmpty())
            {
                this.locationPieces = new ArrayList<>();                
                this.locationPieces.addAll(loc.locationPieces);                
            }
            
            if (loc.dwarfExpressionOpCodes != null && loc.dwarfExpressionOpCodes.length != 0)
            {
                this.dwarfExpressionOpCodes =  Arrays.copyOf(loc.dwarfExpressionOpCodes, loc.dwarfExpressionOpCodes.length);
            }
            
            // The copied stack keeps the same order as the source.
            if (loc.hasDwarfStackValueResult())
            {
                this.dwarfOpStackValue = new ArrayList<>(loc.dwarfOpStackValue);
            }
        }
        
        /**
         * Uses the copy constructor instead of super.clone, so no CloneNotSupportedException can
         * arise and the pieces are shared as described there.
         */
        @Override
        public Location clone()
        {
            return (new Location(this));
        }
        

        /**
         * Compares pieces, opcodes and stack values by reference, so two entries with separately
         * built but identical lists or arrays compare unequal; frame fields are not compared.
         */
        @Override
        public boolean equals(Object obj) 
        {
            if (obj instanceof Location)
            {
                Location loc = (Location)obj;
                
                boolean result = this.begin == loc.begin;
                result &= this.end == loc.end;
                result &= this.addr == loc.addr;
                result &= this.registerLoc == loc.registerLoc;
                result &= this.registerLocOffset == loc.registerLocOffset;
                result &= this.lBoolFlags == loc.lBoolFlags;
                result &= this.cpuRegSize == loc.cpuRegSize;
                result &= this.locationPieces == loc.locationPieces;
                result &= this.dwarfExpressionOpCodes == loc.dwarfExpressionOpCodes;
                result &= this.dwarfOpStackValue == loc.dwarfOpStackValue;
                           
                return (result);
            }
            
            return (false);
        }
        
        /**
         * Folds each long by XORing its two halves and mixes with multiplier 29; opcodes hash by
         * content and pieces by the list's own hashCode, while stack values and frame fields are
         * left out.
         */
        @Override
        public int hashCode()
        {
            int hash = 5;
            
            hash = 29 * hash + (int) (this.lBoolFlags ^ (this.lBoolFlags >>> 32));
            hash = 29 * hash + this.cpuRegSize;
            hash = 29 * hash + (int) (this.begin ^ (this.begin >>> 32));
            hash = 29 * hash + (int) (this.end ^ (this.end >>> 32));
            hash = 29 * hash + (int) (this.addr ^ (this.addr >>> 32));
            hash = 29 * hash + (int) (this.registerLoc ^ (this.registerLoc >>> 32));
            hash = 29 * hash + (int) (this.registerLocOffset ^ (this.registerLocOffset >>> 32));
            hash = 29 * hash + Arrays.hashCode(this.dwarfExpressionOpCodes);
            hash = 29 * hash + Objects.hashCode(this.locationPieces);
        
            return (hash);
        }        
        
        /**
         * True only when every bit of flags is set in lBoolFlags; an argument of 0 is always true.
         */
        public boolean hasLocationFlags(long flags)
        {
            return((flags & lBoolFlags) == flags);
        }
        
        /**
         * Only values that fit in the upper 32 bits are applied; any lower-word symbol flag is
         * ignored without an error, and the flags are returned unchanged.
         */
        public long setLocationFlags(long flags)
        {
            // Example: CPU_REGISTER_LOCATION alone passes and is ORed in, but
            // CPU_REGISTER_LOCATION|0x01 loses bit 0 here, no longer equals flags, and nothing is
            // set.
            long tempflags = flags & 0xffffffff00000000L;
            
            if ((flags == tempflags))
            {
                this.lBoolFlags |= flags;
            }
            
            return (this.lBoolFlags);
        }
        
        /**
         * Wrapping an array sets limit to its length, so this holds only for expressions longer
         * than two bytes whose last byte, compared unsigned, equals dwarfOp, and only when
         * registerLoc is non-zero; with no opcodes it returns false.
         */
        public boolean isRegisterBasedDWARFStackOpExpression(byte dwarfOp)
        {
            boolean result = false;
            
            if (this.dwarfExpressionOpCodes != null)
            {
               ByteBuffer dwExpression = ByteBuffer.wrap(this.dwarfExpressionOpCodes);
               
               int limit = dwExpression.limit();
               
               result = (limit > 2) && (ConvUtils.byteToUnsigned(dwarfOp) == ConvUtils.byteToUnsigned(dwExpression.get(limit-1)));
               
               result &= (this.registerLoc != 0);
            }
            
            return (result);
        }

        
        /**
         * Returns the internal array itself, so writes by the caller change this entry.
         */
        public byte [] getDwarfExpressionOpCodes()
        {
           return (this.dwarfExpressionOpCodes);
        }
        

        public long Begin() {
            return begin;
        }

        public long End() {
            return end;
        }

        public long Address() {
            return addr;
        }

        /**
         * Returns registerLoc, the same value also used as the register address in register-based
         * expressions.
         */
        public long frameRegLoc() 
        {
            return (this.registerLoc);
        }

        public long frameOffset() 
        {
            return (this.registerLocOffset);
        }

        public int cpuRegisterSize() 
        {
            return (this.cpuRegSize);
        }
    }


}
