/*
 * Binds a memory-display table model to one memory space of the current debug session. It looks up
 * the MemoryModel for a given memory class and derives address bounds, word size, masks and a hex
 * address format from the model's component memories. It then subscribes a MemoryObserver to the
 * covered address ranges. The constructor runs initMemoryData, which first tears down earlier
 * state through deInit and classifies program memory into auxiliary, external or partitioned
 * layouts for MemoryComponents. It ends by attaching to PhysicalMemory or, for some PIC32MZ
 * peripheral views, to VirtualMemory. m_MRT holds ranges attached to physical or virtual memory
 * and m_PMAttachMRT ranges attached to the model itself; deInit detaches both.
 */
package com.microchip.mplab.nbide.displays.memory;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xMemTraits;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.ComponentMemory;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MemoryRangeTable;
import com.microchip.mplab.mdbcore.memory.MultiPartition;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.memory.VirtualMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.nbide.displays.models.TModelBase;
import com.microchip.mplab.nbide.displays.models.TableModelKind;
import com.microchip.mplab.util.observers.Subject;

import java.util.Collection;
import java.util.DuplicateFormatFlagsException;
import java.util.Iterator;

public class MCHPMemory {

    /**
     * Read from the device in initMemoryData; PIC32MZ turns on virtual-address handling of
     * component bases.
     */
    FamilyDefinitions.SubFamily m_SubFamily = FamilyDefinitions.SubFamily.UNKNOWN;
    protected TModelBase m_Model;
    protected MemoryObserver m_DMO;
    private MemoryComponents m_MemoryComponents;
    private boolean m_bValidMultiComponents;
    /**
     * Ranges currently subscribed for m_DMO on PhysicalMemory, or on VirtualMemory while
     * m_bVirtualAttached is set; the detach methods clear it, so IsEmpty tells whether a
     * subscription is live.
     */
    protected MemoryRangeTable m_MRT;
    /**
     * Component ranges gathered by initMemoryData, with PIC32MZ peripheral bases already
     * translated; they are merged into m_MRT when attached.
     */
    protected MemoryRangeTable m_AttachMRT;
    /**
     * Created lazily by attachProgramMemoryForModelChange; its ranges are attached to the
     * MemoryModel itself rather than to PhysicalMemory.
     */
    protected MemoryRangeTable m_PMAttachMRT;
    private boolean DEBUG = false;
    /**
     * Set by attachVirtualMemoryRange so that detachMemoryRange() detaches m_MRT from
     * VirtualMemory instead of PhysicalMemory.
     */
    private boolean m_bVirtualAttached = false;
    /**
     * Components seen in the last initMemoryData; calculateDeviceData recomputes the end address
     * only when this is one.
     */
    private int m_ComponentMemoryCount;

    /**
     * Primary host for last active debug or programmer session This is the "Project"
     */
    Assembly m_Session;
    /**
     * Inclusive address bounds in target address steps, and the summed size of all components,
     * filled by initMemoryData.
     */
    public long m_ulMemoryBaseAddr, m_ulMemorySize, m_ulMemoryEndAddr;
    /**
     * Word size and increment come from the model, floored at one; the factor is their quotient,
     * e.g. size 4 and increment 2 give 2.
     */
    public int m_ulWordSize, m_ulWordIncrement, m_ulTargetAddressFactor;
    /**
     * Chosen by word size in calculateDeviceData; the edit mask starts as a copy.
     */
    public long m_ulWordMask, m_ulEditWordMask;
    /**
     * Zero-padded hex pattern sized to the end address, built in calculateDeviceData.
     */
    public String m_strAddressFormat;

    /**
     * Lookup key into the session; ProgramMemory.class enables the multi-component classification.
     */
    Class m_ClassMemory;
    protected MemoryModel m_Memory;
    xPIC m_pic;

    /**
     * When set, a partition not yet active on the model is taken from the project properties
     * instead of the program's active partition.
     */
    private boolean bUSE_PROJ_PARTITION = false;

    public FamilyDefinitions.Family m_Family;

    /**
     * Constructor
     * @param session
     * @param clsMemory
     * @param model
     * @param family
     */
    public MCHPMemory(Assembly session, Class clsMemory, TModelBase model, FamilyDefinitions.Family family) {
        // Fields must be set before initMemoryData, which reads the session, memory class and
        // model.
        m_Session = session;
        m_ClassMemory = clsMemory;
        m_Model = model;
        m_Family = family;
        initMemoryData();
    }

    /**
     *
     * @return boolean
     */
    public boolean deInit() {
        // Detaches run before m_DMO is nulled below, because every detach method returns early
        // without a MemoryObserver.
        if (m_AttachMRT instanceof MemoryRangeTable) {
            if (!m_AttachMRT.IsEmpty()) {
                detachMemoryRange(m_AttachMRT);
            }
        }
        if (m_MRT instanceof MemoryRangeTable) {
            if (!m_MRT.IsEmpty()) {
                detachMemoryRange();
            }
            // With m_MRT null the attach methods return false until initMemoryData builds a new
            // table.
            m_MRT = null;
        }
        // Ranges from attachProgramMemoryForModelChange were attached to the MemoryModel itself,
        // so they are detached from it directly.
        if (m_PMAttachMRT instanceof MemoryRangeTable) {
            if (!m_PMAttachMRT.IsEmpty() && m_Memory != null && m_DMO != null) {
                ((Subject) m_Memory).Detach(m_DMO, m_PMAttachMRT.GetMemoryRanges());
            }
            m_PMAttachMRT = null;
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

    /*
     * @return MemoryModel
     */
    public MemoryModel getMemory() {
        return m_Memory;
    }

    /**
     *
     * @return componentMemoryCount
     */
    public int getComponentMemoryCount() {
        return m_ComponentMemoryCount;
    }

    /**
     *
     * @return m_bValidMultiComponents
     */
    public boolean hasValidMemoryComponents() {
        return m_bValidMultiComponents;
    }

    /**
     *
     * @return MemoryComponents
     */
    public MemoryComponents getMemoryComponents() {
        if( m_bValidMultiComponents ) {
            return m_MemoryComponents;
        }
        return null;
    }

    /**
     * FormatAddress as a String
     * @param lAddress For PIC32 expand the Address to Two 16 bit address fields
     * @param bIsPIC32 Address in 32-bit format
     * @return formated address
     */
    public String formatAddress(long lAddress, boolean bIsPIC32) {
        String retString = "";
        try {
            // PIC32 addresses split into two 16-bit groups, e.g. 0x1D001234 gives "1D00_1234".
            if (bIsPIC32) {
                retString = String.format("%04X_%04X",
                        (lAddress & 0xFFFF0000L) >> 16, lAddress & 0xFFFFL);
            } else {
                // Without a pattern from calculateDeviceData the address is unpadded hex.
                if (m_strAddressFormat == null ) retString = String.format("%X", lAddress);
                else retString = String.format(m_strAddressFormat, lAddress);
            }
        } catch (java.lang.NumberFormatException nf) {
            // On NumberFormatException the result stays empty unless DEBUG is set, which falls
            // back to 0x-prefixed hex.
            if (DEBUG) {
                String dbgStr = String.format("formatAddress NFE %s %d", m_strAddressFormat, lAddress);
                System.out.println(dbgStr);
                retString = String.format("0x%X",lAddress);
            }
        } catch (DuplicateFormatFlagsException dff) {
                // A pattern built from a zero digit count, "%00X", has a doubled 0 flag, which
                // Formatter rejects with this exception; the address then comes back as
                // 0x-prefixed hex.
                String dbgStr = String.format("formatAddress DFF %s %d", m_strAddressFormat, lAddress);
                System.out.println(dbgStr);
                retString = String.format("0x%X",lAddress);
        }
        return retString;
    }

    /**
     * isAddressValidRange
     *
     * @param lAddress
     * @return bRet boolean
     */
    public boolean isAddressValidRange(long lAddress) {
        boolean bRet = true;
        // Both bounds are inclusive, so m_ulMemoryEndAddr itself is valid.
        if (lAddress < m_ulMemoryBaseAddr || lAddress > m_ulMemoryEndAddr) {
            bRet = false;
        }
        return bRet;
    }

    /**
     * @return initialized boolean
     */
    private boolean initMemoryData() {
        boolean bRet = false;
        // Releases subscriptions and components from an earlier run; on the first call from the
        // constructor every field is still null and nothing is detached.
        deInit();
        if (m_Memory instanceof MemoryModel) {
            m_Memory = null;
        }
        if (m_Session == null) {
            return bRet;
        }
        // A session without this memory class leaves m_Memory null and returns false before any
        // table is built.
        m_Memory = (MemoryModel) m_Session.getLookup().lookup(m_ClassMemory);
        if (m_Memory instanceof MemoryModel == false) {
            System.out.println("MCHPMemory - initMemoryData No Memory Lookup for " + m_ClassMemory.toString());
            return bRet;
        }
        if (m_pic instanceof xPIC) {
            m_pic = null;
        }
        m_pic = m_Session.GetDevice();
        MemoryComponents.eMultiMemory eMM = MemoryComponents.eMultiMemory.eMMNone;
        if (m_pic instanceof xPIC) {
            m_SubFamily = m_pic.getSubFamily();
            // Only program memory with a main partition is classified, in order: auxiliary code,
            // then external code, then a non-empty getIDOntoPartition list.
            if (m_ClassMemory == ProgramMemory.class) {
                xMemoryPartition xmp = m_pic.getMainPartition();
                if (xmp instanceof xMemoryPartition) {
                    if (xmp.hasAuxCode()) {
                        eMM = MemoryComponents.eMultiMemory.eMMAux;
                    } else if (xmp.hasExternalCode()) {
                        eMM = MemoryComponents.eMultiMemory.eMMExt;
                    } else if (!m_pic.getIDOntoPartition().isEmpty()) {
                        if (m_Model instanceof TModelBase == false) {
                            // we lost the Model within this SubComponent
                        } else if (bUSE_PROJ_PARTITION && m_Model.m_nActivePartition == -1) {// if not yet active
                            // Project partition -1 selects single-partition components, 0 none,
                            // and any other value dual.
                            int part = m_Model.getProjectPropPartition(); // get Partion from project properties
                            if( part == -1 ) {
                                eMM = MemoryComponents.eMultiMemory.eMMPartSingle;
                            } else if( part == 0 ) {
                                eMM = MemoryComponents.eMultiMemory.eMMNone;
                            } else {
                                eMM = MemoryComponents.eMultiMemory.eMMPartDual;
                            }
                        } else {
                            m_Model.getProgramActivePartition();
                            // Only a model in MULTIPLE partition mode yields dual components;
                            // otherwise eMM stays eMMNone.
                            if (m_Model.m_nPartitionMode == MultiPartition.MODE.MULTIPLE) {
                                eMM = MemoryComponents.eMultiMemory.eMMPartDual;
                            }
                        }
                    }
                }
            }
        }
        // Counters reset so a rerun starts fresh; a components object is made only for a
        // multi-memory layout.
        m_ComponentMemoryCount = 0;
        m_bValidMultiComponents = false;
        if (eMM != MemoryComponents.eMultiMemory.eMMNone) {
            m_MemoryComponents = new MemoryComponents(m_Model, eMM);
        }

        boolean m_bPIC32MZ_Virtual = false;
        m_ulMemorySize = 0;
        m_ulMemoryEndAddr = 0;
        m_ulMemoryBaseAddr = 0;
        // Floors at one keep the division below from dividing by zero and keep the factor at least
        // 1, e.g. size 1 and increment 2 give 0, raised to 1.
        m_ulWordSize = Math.max(1, m_Memory.WordSize());
        m_ulWordIncrement = Math.max(1, m_Memory.WordIncrement());
        m_ulTargetAddressFactor = Math.max(1, m_ulWordSize/m_ulWordIncrement);
        // create class MemoryObserver implements Observer instance for attaching to Memory Object
        m_DMO =  new MemoryObserver(m_Model);
        // this is the  class Memory requested ranges for "non-paged" attach -> update
        m_MRT = new MemoryRangeTable(m_ulWordSize, m_ulWordIncrement);
        // complicated PIC32MZ virtual address space
        m_AttachMRT = new MemoryRangeTable(m_ulWordSize, m_ulWordIncrement);

        TableModelKind.eModelKind emodelKind = m_Model.getTableModelKind();
        boolean bFirst = true;
        int index = 0;
        try{
            if( DEBUG ) System.out.println("GetComponentMemories() " + m_ClassMemory.toString());
            Collection<ComponentMemory> collCM = m_Memory.GetComponentMemories();
            if( collCM instanceof Collection ) {
                Iterator<ComponentMemory> it = collCM.iterator ();
                if (it instanceof Iterator) {
                    while (it.hasNext()) {
                        ComponentMemory cm = it.next();
                        // put the addresses into the table
                        long lBaseAddr = cm.BaseAddress();
                        long lSize = cm.Size();
                        ++m_ComponentMemoryCount;
                        if( DEBUG ) {
                            String dbgStr = String.format("initMemoryData %8X %8X %d %d", lBaseAddr, lBaseAddr + lSize, lSize, m_ComponentMemoryCount);
                            System.out.println(dbgStr);
                        }
                        if( eMM != MemoryComponents.eMultiMemory.eMMNone ) {
                            boolean bUpdate = true;
                            // Partition layouts feed MemoryComponents only when the count matches,
                            // exactly one component for single and two for dual; auxiliary and
                            // external layouts take every component, indexed in iteration order.
                            int count = collCM.size ();
                            if( eMM == MemoryComponents.eMultiMemory.eMMPartSingle && count != 1 ) {
                                bUpdate = false;
                            } else if( eMM == MemoryComponents.eMultiMemory.eMMPartDual && count != 2 ) {
                                bUpdate = false;
                            }
                            if( bUpdate ) {
                                if( m_MemoryComponents instanceof MemoryComponents ) {
                                    m_MemoryComponents.UpdateComponent (index++, cm, m_ulWordSize, m_ulWordIncrement);
                                }
                            }

                        }
                        if (m_SubFamily == FamilyDefinitions.SubFamily.PIC32MZ) {
                            if (m_pic instanceof xPIC) {
                                if (emodelKind == TableModelKind.eModelKind.eCPeriph || emodelKind == TableModelKind.eModelKind.eCPeriphPeriph) {
                                    // For PIC32MZ peripheral views the base is translated by
                                    // toFirmwareConsumableAddr; a NullPointerException keeps the
                                    // physical base, and any change marks the layout virtual for
                                    // the rest of this init.
                                    long virtualAddress = lBaseAddr;
                                    try {
                                        virtualAddress = m_pic.toFirmwareConsumableAddr(lBaseAddr);
                                    } catch (NullPointerException npe) {
                                        System.out.println("MCHPMemory:FirmwareConsumableAddr null");
                                    }
                                    if (virtualAddress != lBaseAddr) { // either by Mask or Offset
                                        lBaseAddr = virtualAddress;
                                        m_bPIC32MZ_Virtual = true; // not in range of Physical addresses
                                    }
                                }
                            }
                        }
                        m_AttachMRT = addToMemoryRange(m_AttachMRT, lBaseAddr, lSize);
                        // The last word's address: base plus (size minus one word) over the
                        // factor, e.g. base 0x1000, size 0x400, word size 4, factor 2 give 0x1000
                        // + 0x3FC/2 = 0x11FE.
                        long lEndAddr = lBaseAddr + (lSize - m_ulWordSize)/m_ulTargetAddressFactor;
                        m_ulMemoryEndAddr = Math.max(lEndAddr, m_ulMemoryEndAddr);
                        // The lowest base and the highest end across components span the whole
                        // space, and bFirst takes the first base whatever its value; the size is a
                        // plain sum, so gaps between components do not count.
                        if( bFirst || lBaseAddr < m_ulMemoryBaseAddr ) {
                            m_ulMemoryBaseAddr = lBaseAddr;
                        }
                        m_ulMemorySize += lSize;
                        bFirst = false;
                    } // while
                } // it instanceof
            } // coll instanceof
        } catch( NullPointerException neexcp ) {
            System.out.println("MCHPMemory - GetComponentMemories Null iterator");
        }
        // Components are valid for partition layouts, or for auxiliary and external layouts with
        // more than one component; UpdateComponentLines runs only after all components were added.
        if( (eMM == MemoryComponents.eMultiMemory.eMMPartSingle ||
                eMM == MemoryComponents.eMultiMemory.eMMPartDual ||
                ((m_ComponentMemoryCount > 1)&& //  DualPartition Changeover special Case  eMPartDual
                (eMM != MemoryComponents.eMultiMemory.eMMNone))) &&m_MemoryComponents instanceof MemoryComponents ) {
            m_bValidMultiComponents = true;
            m_MemoryComponents.UpdateComponentLines(); // after add ups have been collect
            if( eMM == MemoryComponents.eMultiMemory.eMMPartSingle || eMM == MemoryComponents.eMultiMemory.eMMPartDual ) {
                // Partition layouts also watch program space through the model itself, from
                // address 0 over m_ulMemorySize.
                attachProgramMemoryForModelChange( 0, m_ulMemorySize);
            }
        }
        // Needs the final word size, component count and end address, so it runs after the loop.
        calculateDeviceData();
        // An empty component list attaches nothing and initMemoryData returns false; otherwise the
        // result is that of the attach call.
        if (!m_AttachMRT.IsEmpty()) {
            // extra support code for PIC32MZ has Virtual Address Ranges not Physical Address Ranges
            if (m_SubFamily == FamilyDefinitions.SubFamily.PIC32MZ) {
                // Translated bases go to VirtualMemory; all other cases attach the collected
                // ranges to PhysicalMemory, detaching earlier ones first.
                if( m_bPIC32MZ_Virtual ) { // either by Mask or Offset
                    if (emodelKind == TableModelKind.eModelKind.eCPeriph || emodelKind == TableModelKind.eModelKind.eCPeriphPeriph) {
                        bRet = attachVirtualMemoryRange(m_AttachMRT);
                    }
                } else {
                    bRet = attachMemoryRange(m_AttachMRT, true);
                }
            } else {
                bRet = attachMemoryRange(m_AttachMRT, true);
            }
        }
        return bRet;
    }

    /**
     * Derives the word mask, edit mask and address format from the word size and bounds set by
     * initMemoryData, and tightens the end address for a single component.
     */
    private void calculateDeviceData() {

        if (m_Session instanceof Assembly) {
            xPIC pic = m_Session.GetDevice();
            if (pic instanceof xPIC) {
                xMemTraits traits = pic.getMemTraits();
                if (traits instanceof xMemTraits) {
                    xMemTraits.WordTraits wdt;
                    wdt = traits.getUserIDWordTraits();
                    if (wdt instanceof xMemTraits.WordTraits) {
                        m_ulWordMask = (int) wdt.getImplMask();
                    }
                    wdt = traits.getCodeWordTraits();
                    if (wdt instanceof xMemTraits.WordTraits) {
                        m_ulWordMask = (int) wdt.getImplMask();
                    }
                }
            }
        }
        // The switch assigns the mask for every word size: 2 gives 0xffff, 4 gives 0xffffff or
        // 0xffffffff for the PIC32 family, and any other size 0xff with the word size forced to 1.
        switch (m_ulWordSize) {
        case 2:
            m_ulWordMask = 0xffff;
            break;
        case 4:
            m_ulWordMask = 0xffffff;
            if (m_Family == FamilyDefinitions.Family.PIC32) {
                m_ulWordMask = 0xffffffffL;
            }
            break;
        default: // 1
            m_ulWordMask = 0xff;
            // Forcing the size here leaves m_ulTargetAddressFactor as computed from the unforced
            // size.
            m_ulWordSize = 1;
            break;
        }
        m_ulEditWordMask = m_ulWordMask;
        if( m_ComponentMemoryCount == 1 ) {
            // Recomputed with the possibly forced word size and floored at 1, so one component
            // always yields at least one hex digit.
            m_ulMemoryEndAddr = m_ulMemoryBaseAddr + (m_ulMemorySize - m_ulWordSize)/m_ulTargetAddressFactor;
            m_ulMemoryEndAddr = Math.max(1, m_ulMemoryEndAddr);
        }
        // presume 4-bit hex nibbles ie. xF format
        int ulAddrCharCount = 0;
        // Counts hex digits of the end address by shifting a nibble at a time, e.g. 0x11FE takes
        // four shifts and gives "%04X"; an end of 0 gives zero digits.
        long lEndAddr = m_ulMemoryEndAddr;
        while (lEndAddr != 0) {
            lEndAddr >>= 4;
            ++ulAddrCharCount;
        }

        // The %c with '%' inserts a literal percent sign without escaping it.
        String szFormat = String.format("%c0%dX", '%', ulAddrCharCount);
        m_strAddressFormat = szFormat;
    }

    /**
     *
     * @param lAddress
     * @param lSize
     * @return bRet boolean
     */
    public boolean refreshTargetAddresses( long lAddress, long lSize ) {
        // True only when physical memory exists and RefreshFromTarget did not throw;
        // NegativeArraySizeException and NullPointerException are printed and give false.
        boolean bRet = false;
        if (m_Memory == null) {
            return bRet;
        }
        try {
            PhysicalMemory mem = m_Memory.GetPhysicalMemory();
            if( mem instanceof PhysicalMemory ) {
                mem.RefreshFromTarget (lAddress, lSize);
                bRet = true;
            }
        } catch( NegativeArraySizeException ex ) {
            System.out.println(ex.getMessage());
        } catch( NullPointerException np) {
            System.out.println(np.getMessage ());
        }
        return bRet;
    }

    /**
     *
     * @param mrt
     * @param lAddress
     * @param lSize
     * @return mrt MemoryRangeTable
     */
    public MemoryRangeTable addToMemoryRange( MemoryRangeTable mrt, long lAddress, long lSize ) {
        // A null table is passed back unchanged, so callers assign the result.
        if (mrt instanceof MemoryRangeTable) {
            mrt.Add(lAddress, lSize);
        }
        return mrt;
    }

    /**
     *
     * @param lAddress
     * @param lSize
     * @return bRet boolean
     */
    public boolean attachMemoryRange(long lAddress, long lSize) {
        boolean bRet = false;
        if (m_Memory == null) {
            return bRet;
        }
        PhysicalMemory mem = m_Memory.GetPhysicalMemory();
        // PhysicalMemory is a Subject
        if( mem instanceof PhysicalMemory ) {
            Object eco = m_DMO;
            if (!(eco instanceof MemoryObserver)) return false;
            Object emrt = m_MRT;
            if ( !(emrt instanceof MemoryRangeTable)) return false;
            // Replaces rather than extends: the previous subscription, physical or virtual, is
            // detached and cleared before the single new range is added; the result ignores
            // Attach's return value.
            if (!m_MRT.IsEmpty()) {
                detachMemoryRange();
            }
            m_MRT.Add(lAddress, lSize);
            ((Subject) mem).Attach(m_DMO, m_MRT.GetMemoryRanges());
            bRet = true;
        }
        return bRet;
    }

    /**
     *
     * @param mrt
     * @param bDetach
     * @return bRet boolean
     */
    public boolean attachMemoryRange(MemoryRangeTable mrt, boolean bDetach) {
        boolean bRet = false;
        if (m_Memory == null) {
            return bRet;
        }
        PhysicalMemory mem = m_Memory.GetPhysicalMemory();
        // PhysicalMemory is a Subject
        if( mem instanceof PhysicalMemory ) {
            Object eco = m_DMO;
            if (!(eco instanceof MemoryObserver)) return false;
            Object emrt = m_MRT;
            if ( !(emrt instanceof MemoryRangeTable)) return false;
            // With bDetach false the new ranges are merged with those already held and the whole
            // union is passed to Attach, whose result is returned.
            if( bDetach ) {
                if (!m_MRT.IsEmpty()) {
                    detachMemoryRange();
                }
            }
            m_MRT.Union(mrt.GetMemoryRanges());
            bRet = ((Subject) mem).Attach(m_DMO, m_MRT.GetMemoryRanges());
        }
        return bRet;
    }

    /**
     *
     * @param mrt
     * @return bRet boolean
     */
    public boolean attachVirtualMemoryRange(MemoryRangeTable mrt) {
        boolean bRet = false;
        if (m_Memory == null) {
            return bRet;
        }
        VirtualMemory mem = m_Memory.GetVirtualMemory();
        // VirtualMemory is a Subject
        if( mem instanceof VirtualMemory ) {
            Object eco = m_DMO;
            if (!(eco instanceof MemoryObserver)) return false;
            Object emrt = m_MRT;
            if ( !(emrt instanceof MemoryRangeTable)) return false;
                // Any previous subscription is always dropped before the union is attached to
                // VirtualMemory.
                if (!m_MRT.IsEmpty()) {
                detachMemoryRange();
            }
            m_MRT.Union(mrt.GetMemoryRanges());
            bRet = ((Subject) mem).Attach(m_DMO, m_MRT.GetMemoryRanges());
            // Set even when Attach returns false, so the next detachMemoryRange() goes to
            // VirtualMemory.
            m_bVirtualAttached = true;
        }
        return bRet;
    }

    /**
     *
     * @param lAddress
     * @param lSize
     * @return bRet boolean
     */
    public boolean attachProgramMemoryForModelChange( long lAddress, long lSize) {
        boolean bRet = false;
        if (m_Memory instanceof MemoryModel == false) {
            return bRet;
        }
        Object eco = m_DMO;
        if (!(eco instanceof MemoryObserver)) {
            return false;
        }

        // The table is created on first use with the current word size and increment; later calls
        // Add to it without clearing it.
        if (m_PMAttachMRT instanceof MemoryRangeTable) {
            if (!m_PMAttachMRT.IsEmpty()) {
                detachMemoryRange();
            }
        } else {
            m_PMAttachMRT = new MemoryRangeTable(m_ulWordSize, m_ulWordIncrement);
        }
        if (m_PMAttachMRT instanceof MemoryRangeTable) {
            m_PMAttachMRT.Add(lAddress, lSize);
            ((Subject) m_Memory).Attach(m_DMO, m_PMAttachMRT.GetMemoryRanges());
        }
        // True whenever the model and observer exist, regardless of Attach.
        bRet = true;
        return bRet;
    }

    /**
     *
     * @return bRet boolean
     */
    public boolean detachMemoryRange() {

        boolean bRet = false;
        if (m_Memory == null) {
            return bRet;
        }
        // Ranges attached by attachVirtualMemoryRange are detached from VirtualMemory.
        if (m_bVirtualAttached) {
            VirtualMemory vmem = m_Memory.GetVirtualMemory();
            if( vmem instanceof VirtualMemory && m_DMO instanceof MemoryObserver
                    && m_MRT instanceof MemoryRangeTable && !m_MRT.IsEmpty()) {
                ((Subject) vmem).Detach(m_DMO, m_MRT.GetMemoryRanges());
                m_MRT.Clear();
            }
            // The virtual path returns after resetting the flag, so PhysicalMemory is not touched
            // in the same call.
            m_bVirtualAttached = false;
            return bRet;
        }
        PhysicalMemory mem = m_Memory.GetPhysicalMemory();
        // PhysicalMemory is a Subject
        if( mem instanceof PhysicalMemory ) {
            Object eco = m_DMO;
            if (!(eco instanceof MemoryObserver)) return false;
            Object emrt = m_MRT;
            if ( !(emrt instanceof MemoryRangeTable)) return false;
            if( !m_MRT.IsEmpty()) {
                ((Subject) mem).Detach(m_DMO, m_MRT.GetMemoryRanges());
                // Clearing after Detach keeps IsEmpty as the test for a live subscription.
                m_MRT.Clear();
            }
        }
        return bRet;
    }

    /**
     *
     * @param mrt
     * @return bRet boolean
     */
    public boolean detachMemoryRange( MemoryRangeTable mrt ) {

        boolean bRet = false;
        if (m_Memory == null) {
            return bRet;
        }
        PhysicalMemory mem = m_Memory.GetPhysicalMemory();
        // PhysicalMemory is a Subject
        if( mem instanceof PhysicalMemory ) {
            Object eco = m_DMO;
            if (!(eco instanceof MemoryObserver)) return false;
            Object emrt = mrt;
            if ( !(emrt instanceof MemoryRangeTable)) return false;
            // Always works on PhysicalMemory whatever m_bVirtualAttached says, and clears the
            // caller's table, so m_AttachMRT is empty after deInit.
            if( !mrt.IsEmpty()) {
                ((Subject) mem).Detach(m_DMO, mrt.GetMemoryRanges());
                mrt.Clear();
            }
        }
        return bRet;
    }
}
