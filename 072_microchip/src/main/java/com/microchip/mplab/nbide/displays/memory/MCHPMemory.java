/*
 * Wraps a debugger memory model for one memory table. It looks the model up by class from the
 * session and sums its component memories into a base address, end address, size, word masks and a
 * hex address format. It then attaches a table observer to the collected ranges, on physical
 * memory or, for some PIC32MZ peripheral tables, on virtual memory. The constructor runs all of
 * this through initMemoryData, which calls deInit first and calculateDeviceData after the
 * component loop. m_MRT holds the ranges currently attached for m_DMO, and m_bVirtualAttached
 * tells detachMemoryRange which memory to detach them from.
 */
package com.microchip.mplab.nbide.displays.memory;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xMemTraits;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.ComponentMemory;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MemoryRangeTable;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.memory.VirtualMemory;
import com.microchip.mplab.nbide.displays.models.TModelBase;
import com.microchip.mplab.nbide.displays.models.TableModelKind;
import com.microchip.mplab.util.observers.Subject;

import java.util.Collection;
import java.util.DuplicateFormatFlagsException;
import java.util.Iterator;

/**
 * Memory Data and handlers
 *
 */
public class MCHPMemory {

    FamilyDefinitions.SubFamily m_SubFamily = FamilyDefinitions.SubFamily.UNKNOWN;
    protected TModelBase m_Model;
    protected MemoryObserver m_DMO;
    private MemoryComponents m_MemoryComponents;
    protected MemoryModel m_Memory;
    /**
     * Ranges currently attached for m_DMO; every attach method empties it by detaching before it
     * adds new ranges.
     */
    protected MemoryRangeTable m_MRT;
    /**
     * Collects the range of each component memory during initMemoryData before they are merged
     * into m_MRT and attached.
     */
    protected MemoryRangeTable m_AttachMRT;
    private boolean DEBUG = false;
    /**
     * Set only by attachVirtualMemoryRange and cleared by detachMemoryRange, so the next detach
     * goes to the memory the ranges were attached to.
     */
    private boolean m_bVirtualAttached = false;
    private int m_ComponentMemoryCount;
    public long m_ulMemoryBaseAddr;
    public long m_ulMemorySize;
    public long m_ulMemoryEndAddr;
    public int m_ulWordSize;
    public int m_ulWordIncrement;
    /**
     * Word size divided by word increment, at least 1; used to turn a byte size into an address
     * span, e.g. word size 4 and increment 2 give 2.
     */
    public int m_ulTargetAddressFactor;
    public long m_ulWordMask;
    public long m_ulEditWordMask;
    public String m_strAddressFormat;
    Class m_ClassMemory;
    Assembly m_Session;
    xPIC m_pic;
    public FamilyDefinitions.Family m_Family;

    public MCHPMemory(Assembly session, Class clsMemory, TModelBase model, FamilyDefinitions.Family family) {
        m_Session = session;
        m_ClassMemory = clsMemory;
        m_Model = model;
        m_Family = family;
        // Setup happens here, so every field below is filled or left reset as soon as the object
        // exists; a null session leaves it with no memory model.
        initMemoryData();
    }

    public boolean deInit() {
        // The collected ranges are detached before m_MRT, and both before m_DMO is dropped,
        // because the detach methods return early without an observer.
        if (m_AttachMRT instanceof MemoryRangeTable) {
            if (!(m_AttachMRT.IsEmpty())) {
                detachMemoryRange(m_AttachMRT);
            }
        }
        if (m_MRT instanceof MemoryRangeTable) {
            if (!(m_MRT.IsEmpty())) {
                detachMemoryRange();
            }
            // m_MRT is set to null, but m_AttachMRT is kept, and m_Memory stays so later detach
            // calls can still reach the memory.
            m_MRT = null;
        }

        if (m_DMO instanceof MemoryObserver) {
            m_DMO = null;
        }
        if (m_MemoryComponents instanceof MemoryComponents) {
            m_MemoryComponents.deInit();
        }
        m_MemoryComponents = null;
        return true;
    }

    public MemoryModel getMemory() {
        return m_Memory;
    }

    public int getComponentMemoryCount() {
        return m_ComponentMemoryCount;
    }

    public MemoryComponents getMemoryComponents() {
        return m_MemoryComponents;
    }

    public String formatAddress(long lAddress, boolean bIsPIC32) {
        String retString = "";
        try {
            if (bIsPIC32) {
                // PIC32 addresses are split into two 16-bit halves, e.g. 0x9D001234 becomes
                // "9D00_1234".
                retString = String.format("%04X_%04X", ((lAddress & 0xFFFF0000L) >> 16), (lAddress & 0x0000FFFFL));
            } else {
                if(m_strAddressFormat == null) {
                    retString  =  String.format("%X", lAddress);
                } else {
                    // m_strAddressFormat pads to the digit count of the end address, e.g. "%04X"
                    // turns 0x7E into "007E".
                    retString = String.format(m_strAddressFormat, lAddress);
                }
            }
        } catch (NumberFormatException nf) {
            if (DEBUG) {
                String dbgStr = String.format("formatAddress NFE %s %d", m_strAddressFormat, lAddress);
                System.out.println(dbgStr);
                retString = String.format("0x%X", lAddress);
            }
        } catch (DuplicateFormatFlagsException dff) {
            String dbgStr = String.format("formatAddress DFF %s %d", m_strAddressFormat, lAddress);
            System.out.println(dbgStr);
            retString = String.format("0x%X", lAddress);
        }
        return retString;
    }

    public boolean isAddressValidRange(long lAddress) {
        boolean bRet = true;
        // Both bounds are inclusive, so the end address itself is valid.
        if (lAddress < m_ulMemoryBaseAddr || lAddress > m_ulMemoryEndAddr) {
            bRet = false;
        }
        return bRet;
    }
    //
    //	Build the ranges used for target reads for this table
    //

    private boolean initMemoryData() {
        // Builds everything from the session. It resets, looks up the memory model, derives word
        // sizes, and walks each component memory to collect its range and extend the base, end and
        // size. It then derives masks and the address format and attaches the observer. It returns
        // the attach result, or false when there is no session, no model or no range.
        boolean bFirst = true;
        boolean bRet = false;

        int index = 0;
        //
        //	Force failure and deallocate if necessary
        //
        deInit();

        //
        //	Start with none
        //
        m_ComponentMemoryCount = 0;
        m_MemoryComponents = new MemoryComponents(m_Model);
        //
        //	Initialize Base class Memory
        //
        if (m_Memory instanceof MemoryModel) {
            m_Memory = null;
        }
        //
        //	Get the session, it is required to create the memory
        //
        if (m_Session == null) {
        	// Session not yet attached
            return bRet;
        }

   		// Use Lookup with the requested Class Memory to get Memory

        m_Memory = (MemoryModel) m_Session.getLookup().lookup(m_ClassMemory);

        // Lookup gave no model of the requested class, so no observer or range table is created
        // and the method returns false.
        if (!(m_Memory instanceof MemoryModel)) {
            System.out.println("MCHPMemory - initMemoryData No Memory Lookup for " + m_ClassMemory.toString());
            return bRet;
        }

        if (m_pic instanceof xPIC) {
            m_pic = null;
        }
        m_pic = m_Session.GetDevice();
        m_SubFamily = m_pic.getSubFamily();
        // Can only be set for PIC32MZ peripheral (SFR) tables
        boolean m_bPIC32MZ_Virtual = false;
        //
        //	Initialize class variables
        //
        m_ulMemorySize = 0;
        m_ulMemoryEndAddr = 0;
        m_ulMemoryBaseAddr = 0;

        // A model reporting 0 would otherwise make the division on the next lines divide by zero.
        m_ulWordSize = Math.max(1, m_Memory.WordSize()); // protect against uninitialize data
        m_ulWordIncrement = Math.max(1, m_Memory.WordIncrement()); // protect against uninitialize data
        m_ulTargetAddressFactor = Math.max(1, m_ulWordSize / m_ulWordIncrement);
        //
        //	Create Table Data Observer
        //  Create Memory Range Table for all components
        //
        m_DMO = new MemoryObserver(m_Model);
        m_MRT = new MemoryRangeTable(m_ulWordSize, m_ulWordIncrement);
        //
        //	Create Memory Range Table collecting the ranges to attach
        //
        m_AttachMRT = new MemoryRangeTable(m_ulWordSize, m_ulWordIncrement);
        TableModelKind.eModelKind emodelKind = m_Model.getTableModelKind();
        //
        //	We are all set up, grab all of the memory components
        //
        try {
            if (DEBUG) {
            	System.out.println("GetComponentMemories() " + m_ClassMemory.toString());
            }
            Collection<ComponentMemory> collCM = m_Memory.GetComponentMemories();

            if (collCM instanceof Collection) {
                Iterator<ComponentMemory> it = collCM.iterator();
                if (it instanceof Iterator) {
                    while (it.hasNext()) {
                        ComponentMemory cm = it.next();
                        // lBaseAddr may be replaced by a virtual address below, and every later
                        // step (range, end, base) uses the replaced value.
                        long lBaseAddr = cm.BaseAddress();
                        long lSize = cm.Size();
                        m_ComponentMemoryCount++;
                        if (DEBUG) {
                            String dbgStr = String.format("initMemoryData %8X %8X %d %d", lBaseAddr, lBaseAddr + lSize, lSize, m_ComponentMemoryCount);
                            System.out.println(dbgStr);
                        }

                        //
                        //	Save the component's memory range
                        //

                        if (m_pic instanceof xPIC && m_pic.hasAuxCode()) {
                            if (m_MemoryComponents instanceof MemoryComponents) {
                                // The running index numbers components in iteration order; their
                                // lines are built only after the loop, once all are registered.
                                m_MemoryComponents.UpdateComponent(index++, cm, m_ulWordSize, m_ulWordIncrement);
                            }
                        }

                        // Only PIC32MZ peripheral table kinds are translated; all other tables
                        // keep the physical base address.
                        if (m_SubFamily == FamilyDefinitions.SubFamily.PIC32MZ && m_pic instanceof xPIC && ((emodelKind == TableModelKind.eModelKind.eCPeriph)
                        || (emodelKind == TableModelKind.eModelKind.eCPeriphPeriph))) {
                            // use the firmware consumable (virtual) address when it differs
                            long virtualAddress = lBaseAddr;
                            try {
                                virtualAddress = m_pic.toFirmwareConsumableAddr(lBaseAddr);
                            } catch (NullPointerException npe) {
                                System.out.println("MCHPMemory:FirmwareConsumableAddr null");
                            }
                            if (virtualAddress != lBaseAddr) {
                                lBaseAddr = virtualAddress;
                                // A single translated component is enough to make the whole table
                                // attach to virtual memory.
                                m_bPIC32MZ_Virtual = true;
                            }
                        }
                        //
                        //	Save the Ranges for all memory components in a single MRT table
                        //
                        m_AttachMRT = addToMemoryRange(m_AttachMRT, lBaseAddr, lSize);

                        // Last word address of this component, e.g. base 0x1000, size 0x100, word
                        // size 4 and factor 2 give 0x1000 + 0xFC / 2 = 0x107E; the overall end is
                        // the largest over all components.
                        long lEndAddr = lBaseAddr + (lSize - m_ulWordSize) / m_ulTargetAddressFactor;
                        m_ulMemoryEndAddr = Math.max(lEndAddr, m_ulMemoryEndAddr);
                        //
                        //	Initialize Base Addres
                        //
                        if (bFirst) {
                            // The first component seeds the base so the minimum is not taken
                            // against the initial 0.
                            m_ulMemoryBaseAddr = lBaseAddr;
                        } else {
                            m_ulMemoryBaseAddr = Math.min(lBaseAddr, m_ulMemoryBaseAddr);
                        }
                        //
                        //	Calculate total Size of Memory
                        //
                        m_ulMemorySize += lSize;
                        // The total sums every component size, so gaps between components do not
                        // count.
                        bFirst = false;
                    }
                }
            }
        } catch (NullPointerException neexcp) {
            System.out.println("MCHPMemory - GetComponentMemories Null iterator");
        }

        if (m_pic instanceof xPIC && m_pic.hasAuxCode()) {
            if (m_MemoryComponents instanceof MemoryComponents) {
                // Runs once after the loop so the lines reflect every registered component.
                m_MemoryComponents.UpdateComponentLines();
            }
        }
        //
        //	Calculate Size related data
        //
        calculateDeviceData();
        //
        //	Set and attach Memory Range Table
        //
        if (!(m_AttachMRT.IsEmpty())) {
            // Attach
            // for PIC32MZ SFRs with virtual addresses attach to VirtualMemory
            if ((m_SubFamily == FamilyDefinitions.SubFamily.PIC32MZ) && (m_bPIC32MZ_Virtual)&&
                    ((emodelKind == TableModelKind.eModelKind.eCPeriph) || (emodelKind == TableModelKind.eModelKind.eCPeriphPeriph))) {
                bRet = attachVirtualMemoryRange(m_AttachMRT);
            } else {
                bRet = attachMemoryRange(m_AttachMRT);
            }
        }

        return bRet;
    }

    private void calculateDeviceData() {

        if(m_Session instanceof Assembly) {
            xPIC pic = m_Session.GetDevice();
            if(pic instanceof xPIC) {
                xMemTraits traits = pic.getMemTraits();
                if(traits instanceof xMemTraits) {
                    xMemTraits.WordTraits wdt = traits.getUserIDWordTraits();
                    if(wdt instanceof xMemTraits.WordTraits) {
                        // The implemented mask of code words is read after that of user ID words,
                        // so it wins when both exist.
                        m_ulWordMask = (int) wdt.getImplMask();
                    }
                    // code word traits take precedence over the UserID word traits
                    wdt = traits.getCodeWordTraits();
                    if(wdt instanceof xMemTraits.WordTraits) {
                        m_ulWordMask = (int) wdt.getImplMask();
                    }
                }
            }
        }

        // The mask follows the word size: 2 bytes give 16 bits, and 4 bytes give 24 bits except 32
        // bits for PIC32. Any other size is forced to 1 byte with an 8-bit mask.
        switch (m_ulWordSize) {
            case 2:
                m_ulWordMask = 0xFFFF;
                break;
            case 4:
                m_ulWordMask = 0x00FFFFFF;
                if(m_Family == FamilyDefinitions.Family.PIC32) {
                    m_ulWordMask = 0xFFFFFFFFL;
                }
                break;
            case 1:
            default:
                m_ulWordMask = 0x000000FF;
                m_ulWordSize = 1;
                break;
        }
        m_ulEditWordMask = m_ulWordMask;

        //
        //	Normalize ...
        //
        if (m_ComponentMemoryCount == 1) {
            // With one component the end is recomputed from the total size and kept at least 1, so
            // the digit count below is never 0 for that case.
            m_ulMemoryEndAddr = m_ulMemoryBaseAddr + (m_ulMemorySize - m_ulWordSize) / m_ulTargetAddressFactor;
            m_ulMemoryEndAddr = Math.max(1, m_ulMemoryEndAddr);
        }

        int ulAddrCharCount = 0;
        long lEndAddr = m_ulMemoryEndAddr;
        // Counts hex digits of the end address, e.g. 0x107E gives 4 and the format "%04X"; with
        // zero components the end stays 0 and the count stays 0.
        while (lEndAddr != 0) {
            lEndAddr >>= 4;
            ulAddrCharCount++;
        }
        m_strAddressFormat = String.format("%c0%dX", '%', ulAddrCharCount);
    }

    public boolean refreshTargetAddresses(long lAddress, long lSize) {

        boolean bRet = false;
        if (m_Memory == null) {
            return bRet;
        }
        try {
            PhysicalMemory mem = m_Memory.GetPhysicalMemory();

            if (mem instanceof PhysicalMemory) { // casting protect

                // True means only that a physical memory was present and the call did not throw;
                // the two caught exceptions print their message and give false.
                mem.RefreshFromTarget(lAddress, lSize);

                bRet = true;
            }
        } catch (NegativeArraySizeException ex) {
            System.out.println(ex.getMessage());
        } catch (NullPointerException np) {
            System.out.println(np.getMessage());
        }

        return bRet;
    }


    public MemoryRangeTable addToMemoryRange(MemoryRangeTable mrt, long lAddress, long lSize) {

        if (mrt instanceof MemoryRangeTable) {
            // A null table is passed back unchanged and nothing is added.
            mrt.Add(lAddress, lSize);
        }
        return mrt;
    }

    public boolean attachMemoryRange(long lAddress, long lSize) {
        boolean bRet = false;
        if (m_Memory == null) {
            return bRet;
        }

        PhysicalMemory mem = m_Memory.GetPhysicalMemory();

        if (mem instanceof PhysicalMemory) { // casting protect

            if (!(m_DMO instanceof MemoryObserver)) {
                return false;
            }
            if (!(m_MRT instanceof MemoryRangeTable)) {
                return false;
            }
            // Any ranges still attached are removed first, so the table then holds only this one
            // range.
            if (!(m_MRT.IsEmpty())) {
                detachMemoryRange();
            }

            m_MRT.Add(lAddress, lSize);
            ((Subject) mem).Attach(m_DMO, m_MRT.GetMemoryRanges());

            // Set to true whatever Attach reports, unlike the table overload, which returns
            // Attach's result.
            bRet = true;
        }
        return bRet;
    }

    public boolean attachMemoryRange(MemoryRangeTable mrt) {
        boolean bRet = false;
        if (m_Memory == null) {
            return bRet;
        }

        PhysicalMemory mem = m_Memory.GetPhysicalMemory();

        if (mem instanceof PhysicalMemory) { // casting protect

            if (!(m_DMO instanceof MemoryObserver)) {
                return false;
            }
            if (!(m_MRT instanceof MemoryRangeTable)) {
                return false;
            }
            if (!(m_MRT.IsEmpty())) {
                detachMemoryRange();
            }

            // The given table is merged into m_MRT, which was just emptied, so m_MRT ends up with
            // exactly those ranges.
            m_MRT.Union(mrt.GetMemoryRanges());
            bRet = ((Subject) mem).Attach(m_DMO, m_MRT.GetMemoryRanges());
        }
        return bRet;
    }

    public boolean attachVirtualMemoryRange(MemoryRangeTable mrt) {
        boolean bRet = false;
        if (m_Memory == null) {
            return bRet;
        }

        VirtualMemory mem = m_Memory.GetVirtualMemory();

        if (mem instanceof VirtualMemory) { // casting protect

            if (!(m_DMO instanceof MemoryObserver)) {
                return false;
            }
            if (!(m_MRT instanceof MemoryRangeTable)) {
                return false;
            }
            if (!(m_MRT.IsEmpty())) {
                detachMemoryRange();
            }

            m_MRT.Union(mrt.GetMemoryRanges());
            // Ranges attached here go to VirtualMemory, and detachMemoryRange() detaches them
            // from VirtualMemory.
            bRet = ((Subject) mem).Attach(m_DMO, m_MRT.GetMemoryRanges());
            // Marks the attachment as virtual whatever Attach reports, so the next
            // detachMemoryRange goes to virtual memory.
            m_bVirtualAttached = true;
        }
        return bRet;
    }

    public boolean detachMemoryRange() {
        boolean bRet = false;
        if (m_Memory == null) {
            return bRet;
        }

        // Virtual ranges are detached from virtual memory and the flag is cleared even when
        // nothing could be detached, so later calls go to physical memory.
        if (m_bVirtualAttached) {
            VirtualMemory vmem = m_Memory.GetVirtualMemory();
            if (vmem instanceof VirtualMemory && m_DMO instanceof MemoryObserver
                    && m_MRT instanceof MemoryRangeTable && !(m_MRT.IsEmpty())) {
                ((Subject) vmem).Detach(m_DMO, m_MRT.GetMemoryRanges());
                m_MRT.Clear();
            }
            m_bVirtualAttached = false;
            return bRet;
        }

        PhysicalMemory mem = m_Memory.GetPhysicalMemory();

        if (mem instanceof PhysicalMemory) { // casting protect

            if (!(m_DMO instanceof MemoryObserver)) {
                return false;
            }
            if (!(m_MRT instanceof MemoryRangeTable)) {
                return false;
            }

            // Clearing m_MRT after detaching lets the next attach start from an empty table.
            if (!(m_MRT.IsEmpty())) {
                ((Subject) mem).Detach(m_DMO, m_MRT.GetMemoryRanges());
                m_MRT.Clear();
            }
        }
        return bRet;
    }

    /**
     * Detaches the ranges of the given table from physical memory for m_DMO, then empties that
     * table; deInit uses it for m_AttachMRT.
     */
    public boolean detachMemoryRange(MemoryRangeTable mrt) {
        boolean bRet = false;
        if (m_Memory == null) {
            return bRet;
        }

        PhysicalMemory mem = m_Memory.GetPhysicalMemory();

        if (mem instanceof PhysicalMemory) { // casting protect

            if (!(m_DMO instanceof MemoryObserver)) {
                return false;
            }
            if (!(mrt instanceof MemoryRangeTable)) {
                return false;
            }

            if (!(mrt.IsEmpty())) {
                ((Subject) mem).Detach(m_DMO, mrt.GetMemoryRanges());
                mrt.Clear();
            }
        }
        return bRet;
    }
}
