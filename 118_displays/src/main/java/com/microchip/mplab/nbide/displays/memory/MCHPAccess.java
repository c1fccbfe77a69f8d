/*
 * Builds a map from address to access kind (unused or reserved) for one memory display, then
 * answers single-address lookups and formats filler text for such addresses. Construction or
 * initializeAccess clears the map and runs initAccess. initAccess picks the memory class from the
 * model kind, reads word size and increment, marks unused ranges and banks for file-register views
 * and, with a debug image loaded, reserved regions. addHexPartialUnused can add more unused ranges
 * later; deInit drops session and device and clears the map.
 */
package com.microchip.mplab.nbide.displays.memory;

import com.microchip.crownking.Pair;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.ToolExecMediator.ReserveMediator;
import com.microchip.mplab.mdbcore.ToolExecMediator.ReserveRegion;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.memorytypes.BootMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.nbide.displays.models.TableModelKind;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

public class MCHPAccess {
    
    public MCHPAccess(Assembly session, TableModelKind modelKind, boolean bDebugImageLoaded) {
	m_Session = session;
	m_ModelKind = modelKind;
	initializeAccess(bDebugImageLoaded);
    }
    
    public boolean initializeAccess(boolean bDebugImageLoaded) {
        m_bDebugImageLoaded = bDebugImageLoaded;
        // Reset runs first so entries from an earlier image or debug state do not survive; it also
        // restarts the address bounds and the empty flag.
        Reset();
        return initAccess();
    }

    private boolean initAccess() {
	if(m_Session instanceof Assembly) {
	    if(m_pic instanceof xPIC)
		  m_pic = null;
	    m_pic = m_Session.GetDevice();

	    /*
	     *	Identify the memory class in m_ClassMemory and the display memory type in m_DisplayMemoryType
	     */
	    if(m_ModelKind.isModelKindFileRegs() || m_ModelKind.getModelKind() == TableModelKind.eModelKind.eCFileCode) {
                m_ClassMemory = FileRegisters.class;
		m_DisplayMemoryType = eMemoryType.eMTFileReg;
	    } else if(m_ModelKind.getModelKind() == TableModelKind.eModelKind.eCVNHex || m_ModelKind.getModelKind() == TableModelKind.eModelKind.eCVNSym) {
                m_ClassMemory = FileRegisters.class;
		m_DisplayMemoryType = eMemoryType.eMTPIC32;
            } else {
                m_ClassMemory = ProgramMemory.class;
                m_DisplayMemoryType = eMemoryType.eMTProgram;
            }
	    m_Memory = (MemoryModel)(m_Session.getLookup().lookup(m_ClassMemory));

	    if(m_Memory instanceof MemoryModel) {
		// Clamped to at least 1 because addAccess and removeAccess step addresses by the
		// increment, and a zero step would never end their loops.
		m_lWordSize = Math.max(1, m_Memory.WordSize());
		m_lWordAddrInc = Math.max(1, m_Memory.WordIncrement());
	    }

	    if(m_DisplayMemoryType == eMemoryType.eMTFileReg) {
		getUnusedRanges();
		getUnusedBanks();
	    }

	    boolean bReservesOff = false;
            Properties properties = System.getProperties();
	    // Setting the system property to "true", in any letter case, skips reserved regions; any
	    // other value or none keeps them.
	    if (properties.containsKey("hwgroup_reserves_off")) {
                String val = properties.getProperty("hwgroup_reserves_off");
                if (0 == val.compareToIgnoreCase("true")) {
                    bReservesOff = true;
                }
            }
	    if(m_bDebugImageLoaded && !bReservesOff) {
		getReservedRegions();
            }		
        }
        
        return true;
    }

    public boolean deInit()
    {
	m_pic = null;
	m_Session = null;

	Reset();

	return true;
    }

    public boolean isAccessLimited()
    {
	// True once the map holds at least one address.
	return m_bEmpty ? false : true;
    }

    
    /**
     * Entry for one address pairing the memory type its range came from with its access kind; the
     * no-argument form means file registers with normal access.
     */
    private class AddressAccess {
        public AddressAccess() {
            m_MemoryType = eMemoryType.eMTFileReg;
            m_AccessType = eAccessType.eAccessNormal;
        }
        public AddressAccess(eMemoryType mt, eAccessType at) {
            m_MemoryType = mt;
            m_AccessType = at;
        }

        public eMemoryType getMemoryType() {
            return m_MemoryType;
        }
        public eAccessType getAccessType() {
            return m_AccessType;
        }
        public void setMemoryType(eMemoryType mt) {
            m_MemoryType = mt;
        }
        public void setAccessType(eAccessType at) {
            m_AccessType = at;
        }
        private eMemoryType m_MemoryType;
        private eAccessType m_AccessType;
    }
    
    /**
     * One entry per word step; address order is kept by the sorted map.
     */
    private SortedMap<Long, AddressAccess> m_mapAccess = new TreeMap<Long, AddressAccess>();
    private Assembly m_Session;
    private TableModelKind m_ModelKind;
    eMemoryType m_DisplayMemoryType;
    private xPIC m_pic;
    protected MemoryModel m_Memory;
    Class m_ClassMemory;
    /**
     * Reset sets low to Long.MAX_VALUE and high to 0 so the first addAccess replaces both.
     */
    long m_lLowAddress;
    long m_lHighAddress;
    boolean m_bDebugImageLoaded;
    boolean m_bEmpty;
    
    long m_lWordSize = 1l;	
    long m_lWordAddrInc = 1l;
    
    enum eMemoryType {
        eMTFileReg,	//uses unused ranges
        eMTProgram,	//no unused ranges
        eMTPIC32,
        eMTEEData,
        eMTLast
    }
    enum eIndexAccess {
        eIndexUnused,
        eIndexReserved,
        eIndexLibrary,
        eIndexUnknown,
        eIndexLast
    }
    
    public enum eAccessType {
        eAccessNormal(0),
        eAccessUnused(2),
        eAccessReserved(4),
        eAccessLibrary(8),
        eAccessBlankLine(0x10),
        eAccessLast(0x20);
        
        eAccessType(int val) {
            value = val;
        }
        public final int value() {
            return value;
        }
        
        private final int value;
    }
    
    /**
     * Filler rows in eIndexAccess order: unused, reserved, library, unknown.
     */
    final static String [] m_szAccessType = {
        "-------- --------",
        "RRRRRRRR RRRRRRRR",
        "LLLLLLLL LLLLLLLL",
        "???????? ????????"
    };
    
    public String formatAccessType(long ValueLen, eAccessType AccessType) {
        String retString = "";

        // Any other type, including normal, uses the unknown row.
        int nIndex = eIndexAccess.eIndexUnknown.ordinal();
        if (AccessType == eAccessType.eAccessUnused) {
            nIndex = eIndexAccess.eIndexUnused.ordinal();
        }
        else if (AccessType == eAccessType.eAccessReserved) {
            nIndex = eIndexAccess.eIndexReserved.ordinal();
        }
        else if (AccessType == eAccessType.eAccessLibrary) {
            nIndex = eIndexAccess.eIndexLibrary.ordinal();
        }
        if (nIndex < eIndexAccess.eIndexLast.ordinal()) {
            // Builds a precision format that cuts the filler to ValueLen characters; e.g. ValueLen
            // 4 gives "%.4s", so a reserved address prints "RRRR".
            String format = String.format("%d", ValueLen);
            format = "%."+format + "s";
            retString = String.format(format, m_szAccessType[nIndex]);
        }
        return retString;
    }

    /**
     * Marks startAddress up to but not including endAddress as unused, hence endAddress-1. A class
     * other than the three checked keeps the file-register type. The result is always true.
     */
    public boolean addHexPartialUnused(long startAddress, long endAddress, Class clsMemory) {
        /*
         *  If the memory class was provided, use it to infer the memory type
         */
        eMemoryType mt = eMemoryType.eMTFileReg;
        if(clsMemory == FileRegisters.class)
            mt = eMemoryType.eMTFileReg;
        else if(clsMemory == ProgramMemory.class)
            mt = eMemoryType.eMTProgram;
        else if(clsMemory == EEData.class)
            mt = eMemoryType.eMTEEData;
	    
        addAccess(startAddress, endAddress-1, eAccessType.eAccessUnused, mt);
        return true;
    }
    
    boolean getUnusedRanges() {
        if(m_pic instanceof xPIC) {
            xMemoryPartition xmp = null;
            xmp = m_pic.getMainPartition();
            if(xmp instanceof xMemoryPartition) {
                // Each pair is taken as a start and an exclusive end; a missing partition or list
                // adds nothing.
                List<Pair<Long, Long>> unusedRanges= xmp.getUnusedRanges();
                if(unusedRanges instanceof List) {
                    eMemoryType mt=eMemoryType.eMTFileReg;
                    for(Pair<Long,Long> range : unusedRanges ) {
                        long startAddress = range.first;
                        long endAddress = range.second;
                        addAccess(startAddress, endAddress-1, eAccessType.eAccessUnused, mt);
                    }
                }
            }
        }
        return true;
    }
    boolean getUnusedBanks() {
        if(m_pic instanceof xPIC) {
            xMemoryPartition xmp = null;
            xmp = m_pic.getMainPartition();
            if(xmp instanceof xMemoryPartition) {
                List<Pair<Long, Long>> unusedBanks= xmp.getUnusedBanks();
                if(unusedBanks instanceof List) {
                    eMemoryType mt=eMemoryType.eMTFileReg;
                    for(Pair<Long,Long> range : unusedBanks ) {
                        long startAddress = range.first;
                        long endAddress = range.second;
                        addAccess(startAddress, endAddress-1, eAccessType.eAccessUnused, mt);
                    }
                }
            }
        }
        return true;
    }
            
    boolean getReservedRegions(){
	if(m_Session instanceof Assembly) {
            ReserveMediator rm = m_Session.getLookup().lookup(ReserveMediator.class);
            if(rm instanceof ReserveMediator) {
                ArrayList<ReserveRegion> regions = rm.GetReservedRegions();
                if(regions != null) {
                    int last = regions.size();
                    for( int J = 0; J < last; J++) {
                        ReserveRegion rg = regions.get(J);
                        Class clsMemory = rg.getMemory();
                        eMemoryType mt = eMemoryType.eMTFileReg;
                        // Boot memory maps to eMTPIC32; unmatched classes default to file
                        // registers.
                        if(clsMemory == FileRegisters.class)
                            mt = eMemoryType.eMTFileReg;
                        else if(clsMemory == ProgramMemory.class)
                            mt = eMemoryType.eMTProgram;
                        else if(clsMemory == BootMemory.class)
                            mt = eMemoryType.eMTPIC32;	

                        long startAddress = rg.getStart();
                        long endAddress = rg.getEnd();
			long lSize = (endAddress - startAddress) / m_lWordAddrInc * m_lWordSize;
			// A region is added when its type matches the display's, or always when the display is
			// eMTPIC32; its end address is passed as inclusive, unlike unused ranges.
			if (mt == m_DisplayMemoryType || eMemoryType.eMTPIC32 == m_DisplayMemoryType) {
			    addAccess(startAddress, endAddress, eAccessType.eAccessReserved, mt);
			}
                    }
                }
            }
        }

	return true;
    }
    
    void Reset() {
	if (!m_mapAccess.isEmpty()) {
	    m_mapAccess.clear();	
	}
	m_lLowAddress = Long.MAX_VALUE;
	m_lHighAddress = 0;
	m_bEmpty = true;
    }

    public eAccessType getAddressAccess(long lAddress) {
        eAccessType AccessType = eAccessType.eAccessNormal;

	AddressAccess aa = null;
	// Only exact keys match, so an address between word steps or one never marked reads as normal.
	aa = m_mapAccess.get(lAddress);
        if(aa instanceof AddressAccess)
            AccessType = aa.getAccessType();

        return AccessType;
    }
    boolean addAccess(long lAddress, long endAddress, eAccessType eAccess, eMemoryType mt) {
        // An existing entry is kept, so the first kind recorded wins: unused ranges are marked
        // before reserved regions in initAccess, so an overlapping address stays unused.
        for( long J = lAddress; J <= endAddress; J += m_lWordAddrInc) {
	    AddressAccess aa = null;
	    aa = m_mapAccess.get(J);
            if(!(aa instanceof AddressAccess)) {
                aa = new AddressAccess(mt,  eAccess);
                m_mapAccess.put(J, aa);
            }
	    
	    if(lAddress < m_lLowAddress) {
		m_lLowAddress = lAddress;
	    }
	    if(lAddress > m_lHighAddress) {
		m_lHighAddress = lAddress;
	    }
	    lAddress += m_lWordAddrInc;
        }
	// Returns whether the map is empty, not whether anything was added.
	m_bEmpty = m_mapAccess.isEmpty();
        return m_bEmpty;
    }
    boolean removeAccess(long lAddress, long lSize, eAccessType eAccess) {
        // Removes entries whatever their kind; e.g. lAddress 0x100, lSize 4 and increment 2 remove
        // 0x100 and 0x102.
        for( long J = 0; J < lSize; J += m_lWordAddrInc) {
	    AddressAccess aa = null;
	    aa = m_mapAccess.get(lAddress);
            if(aa instanceof AddressAccess) {
                m_mapAccess.remove(lAddress);
            }
	    lAddress += m_lWordAddrInc;
        }
	m_bEmpty = m_mapAccess.isEmpty();
        return m_bEmpty;
    }
}
