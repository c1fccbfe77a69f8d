/*
 * Builds and holds the memory wrappers behind one memory display table for the device in a debug
 * assembly. The constructor reads the device, family and subfamily from the assembly, then picks
 * memory classes from the table model's kind. Some kinds get one primary memory, and others also
 * fill slots of an array indexed by eDeviceMemory, so an address can be routed to the memory whose
 * range contains it. Address lookups convert to a physical address on PIC32MZ, then scan the slots
 * in enum order. Word size, masks and address bounds come from the primary memory, with defaults
 * when there is none, and deInit releases the memories and drops the references.
 */
package com.microchip.mplab.nbide.displays.memory;

import com.microchip.crownking.edc.RegisterMap;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.memorytypes.BootMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.memory.memorytypes.DataFlash;
import com.microchip.mplab.mdbcore.memory.memorytypes.DeviceID;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.FlashData;
import com.microchip.mplab.mdbcore.memory.memorytypes.NMMR;
import com.microchip.mplab.mdbcore.memory.memorytypes.PeripheralMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.Stack;
import com.microchip.mplab.mdbcore.memory.memorytypes.TestMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.UserID;
import com.microchip.mplab.nbide.displays.models.TModelBase;
import com.microchip.mplab.nbide.displays.models.TableModelKind;

public class MCHPDevice 
{
    /**
     * Enumerates the device memory model types
     */
    public enum eDeviceMemory
    {
        eMemFileReg,
        eMemProgram,
        eMemNMMR,
        eMemPeriph,
        eMemBoot,
        /**
         * Sentinel, not a memory: its ordinal, 5, sizes m_aryMCHPMemory and bounds every slot
         * loop, so a new memory type must be added before it.
         */
        eMemLast
    }
    
    /**
     * Slot used by getPrimaryMCHPMemory when m_PrimaryMemory is null; the default 1 is the ordinal
     * of eMemProgram, and setMemories overwrites it only for the register, peripheral and
     * CPU-register kinds.
     */
    protected int m_PrimaryIndex = 1;
    protected MCHPMemory m_PrimaryMemory;
    /**
     * One slot per eDeviceMemory ordinal below eMemLast (indices 0 to 4). A slot stays null unless
     * setMemories fills it, and only filled slots take part in address lookups.
     */
    protected MCHPMemory[] m_aryMCHPMemory;
   
    
    /**
     * Gates the console tracing in setMemories and refreshTargetAddresses.
     */
    boolean DEBUG = false;

    xPIC m_pic;
    public String m_strDeviceName;
    Assembly m_Assembly;
    TModelBase m_Model;
    TableModelKind m_ModelKind;
    FamilyDefinitions.Family m_FDFamily = FamilyDefinitions.Family.UNKNOWN;
    FamilyDefinitions.SubFamily m_SubFamily = FamilyDefinitions.SubFamily.UNKNOWN;
    /**
     * Chooses between a plain primary refresh and address-routed refreshes in
     * refreshTargetAddresses, and is reported by isMultipleMemory.
     */
    boolean m_bMultiMemoryType = false; // multiple memory types
    private boolean m_bMultiMemoryComponents = false; // multiple memory sub-components (Partition, AuxCode, ExternalCode)
    
    public MCHPDevice(Assembly assembly, TModelBase model) // constructor
    {
        m_Assembly = assembly;
        m_Model = model;
        if (m_Model instanceof TModelBase) 
        {
            // The table kind is what setMemories uses to decide which memory classes to create.
            m_ModelKind = m_Model.getTableKind();
        }
        
        // Five null slots, one per eDeviceMemory value before the eMemLast sentinel.
        m_aryMCHPMemory = new MCHPMemory[eDeviceMemory.eMemLast.ordinal()];
        // Must run before setMemories, which reads m_pic, m_FDFamily and m_SubFamily to pick
        // memories and pass the family to each MCHPMemory.
        initPICFamilyData(m_Assembly);
        setMemories();
    }
    
    public xPIC getXPIC()
    {
        return m_pic;
    }
    
    public FamilyDefinitions.Family getFamily()
    {
        return m_FDFamily;
    }
    
    public FamilyDefinitions.SubFamily getSubFamily()
    {
        return m_SubFamily;
    }
    
    public boolean deInit()
    {
        // The primary memory can also sit in an array slot, so it is reached both here and in the
        // loop below.
        if(m_PrimaryMemory instanceof MCHPMemory)
        {
            m_PrimaryMemory.deInit();
        }
        for(int J = 0; J < eDeviceMemory.eMemLast.ordinal(); J ++)
        {
            if(m_aryMCHPMemory[J] instanceof MCHPMemory)
            {
                m_aryMCHPMemory[J].deInit();
            }
        }
        // Dropping these references leaves the object unusable for device queries; the method
        // always reports true.
        m_Assembly = null;
        m_Model = null;
        m_pic = null;
        return true;
    } // end deInit()
    
    private boolean setMemories()
    {
        int index = 0;
        // Cleared so each kind branch below sets its own primary memory.
        m_PrimaryMemory = null;

        // FileRegisters is the class used by the final else branch when the kind matches none of
        // the cases.
        Class cls = FileRegisters.class;
        RegisterMap rm = null;
        xMemoryPartition xmp =null;
        // The register map comes from the device's main partition; it stays null without a device
        // or partition, and the NMMR check below is then skipped.
        if(m_pic instanceof xPIC)
        {
            xmp = m_pic.getMainPartition();
            if(xmp instanceof xMemoryPartition)
            {
                rm = xmp.getRegisterMap();
            }
        }

        TableModelKind.eModelKind eKind = m_ModelKind.getModelKind();
        // Register views always make FileRegisters the primary memory in slot 0, and add an NMMR
        // slot when the device has core NMMRs or shadow SFRs, which turns on multi-memory routing.
        if(eKind == TableModelKind.eModelKind.eCSFR || eKind == TableModelKind.eModelKind.eCPeriphSFR || eKind == TableModelKind.eModelKind.eCLCD)
        {
            if(rm instanceof RegisterMap)
            {
                try
                {
                    // A NullPointerException from the register-map queries is swallowed, so the
                    // view falls back to the single FileRegisters memory.
                    if(rm.hasCoreNMMRs() || rm.hasShadowSFRs())
                    {
                        m_bMultiMemoryType = true;
                        cls = NMMR.class;
                        index = eDeviceMemory.eMemNMMR.ordinal();
                        m_aryMCHPMemory[index] = new MCHPMemory(m_Assembly, cls, m_Model, m_FDFamily);
                    }
                }
                catch(NullPointerException nep)
                {
                    if(DEBUG){System.out.println("setMemories NullPointerException");}
                }
            }
            // Both paths end with the FileRegisters memory as primary and stored in slot 0; the
            // NMMR slot, if created, is only found through address lookups.
            if(m_bMultiMemoryType == true)
            {
                cls = FileRegisters.class;
                m_PrimaryIndex = eDeviceMemory.eMemFileReg.ordinal();
                m_aryMCHPMemory[m_PrimaryIndex] = new MCHPMemory(m_Assembly, cls, m_Model, m_FDFamily);
                m_PrimaryMemory = m_aryMCHPMemory[m_PrimaryIndex];
            }
            else
            {
                cls = FileRegisters.class;
                m_PrimaryIndex = eDeviceMemory.eMemFileReg.ordinal();
                m_PrimaryMemory = new MCHPMemory(m_Assembly, cls, m_Model, m_FDFamily);
                m_aryMCHPMemory[m_PrimaryIndex] = m_PrimaryMemory;
            }
        }
        else if(eKind == TableModelKind.eModelKind.eCPeriph || eKind == TableModelKind.eModelKind.eCPeriphPeriph)
        {
            // Peripheral views use PeripheralMemory as the only slot and the primary memory.
            cls = PeripheralMemory.class;
            m_PrimaryIndex = eDeviceMemory.eMemPeriph.ordinal();
            m_PrimaryMemory = new MCHPMemory(m_Assembly, cls, m_Model, m_FDFamily);
            m_aryMCHPMemory[m_PrimaryIndex] = m_PrimaryMemory;
        }
        else if(eKind == TableModelKind.eModelKind.eCCPUReg)
        {
            // CPU register views use NMMR as the only slot and the primary memory.
            cls = NMMR.class;
            m_PrimaryIndex = eDeviceMemory.eMemNMMR.ordinal();
            m_PrimaryMemory = new MCHPMemory(m_Assembly, cls, m_Model, m_FDFamily);
            m_aryMCHPMemory[m_PrimaryIndex] = m_PrimaryMemory;
        }
        else if(eKind == TableModelKind.eModelKind.eCVNHex || eKind == TableModelKind.eModelKind.eCVNSym)
        {
            // Mixed views route by address across FileRegisters (slot 0, primary), ProgramMemory
            // (slot 1) and, unless the subfamily is MEC, BootMemory (slot 4).
            m_bMultiMemoryType = true;
            cls = FileRegisters.class;
            index = eDeviceMemory.eMemFileReg.ordinal();
            m_PrimaryMemory = new MCHPMemory(m_Assembly, cls, m_Model, m_FDFamily);
            m_aryMCHPMemory[index] = m_PrimaryMemory;
            
            cls = ProgramMemory.class;
            index = eDeviceMemory.eMemProgram.ordinal();
            m_aryMCHPMemory[index] = new MCHPMemory(m_Assembly, cls, m_Model, m_FDFamily);

            if (m_SubFamily != FamilyDefinitions.SubFamily.MEC) 
            {
                cls = BootMemory.class;
                index = eDeviceMemory.eMemBoot.ordinal();
                m_aryMCHPMemory[index] = new MCHPMemory(m_Assembly, cls, m_Model, m_FDFamily);
            }
        }
        else if(eKind == TableModelKind.eModelKind.eCCfgBits || eKind == TableModelKind.eModelKind.eCOTPFuses)
        {
            // From here on each branch only sets m_PrimaryMemory and fills no slot, so
            // getMCHPMemoryForAddress returns null for them and the getters read the primary
            // memory directly.
            cls = ConfigurationBits.class;
            m_PrimaryMemory = new MCHPMemory(m_Assembly, cls, m_Model, m_FDFamily);
        }
        else if(eKind == TableModelKind.eModelKind.eCUserIDHex || eKind == TableModelKind.eModelKind.eCUserID)
        {
            // On 32-bit families the user ID view reads through ConfigurationBits instead of
            // UserID.
            if(m_FDFamily.is32Bit())
            {
                cls = ConfigurationBits.class;
            }
            else
            {
                cls = UserID.class;
            }
            m_PrimaryMemory = new MCHPMemory(m_Assembly, cls, m_Model, m_FDFamily);
        }
        else if(eKind == TableModelKind.eModelKind.eCEEPROM)
        {
            cls = EEData.class;
            m_PrimaryMemory = new MCHPMemory(m_Assembly, cls, m_Model, m_FDFamily);
        }
        else if(eKind == TableModelKind.eModelKind.eCFlashData)
        {
            cls = FlashData.class;
            m_PrimaryMemory = new MCHPMemory(m_Assembly, cls, m_Model, m_FDFamily);
        }
        else if(eKind == TableModelKind.eModelKind.eCDataFlash)
        {
            cls = DataFlash.class;
            m_PrimaryMemory = new MCHPMemory(m_Assembly, cls, m_Model, m_FDFamily);
        }
        else if(eKind == TableModelKind.eModelKind.eCHWStack)
        {
            cls = Stack.class;
            m_PrimaryMemory = new MCHPMemory(m_Assembly, cls, m_Model, m_FDFamily);
        }
        else if(eKind == TableModelKind.eModelKind.eCFileHex || eKind == TableModelKind.eModelKind.eCFileSym || eKind == TableModelKind.eModelKind.eCFileXY || eKind == TableModelKind.eModelKind.eCFileDMA)
        {
        	cls = FileRegisters.class;
	    	m_PrimaryMemory = new MCHPMemory(m_Assembly, cls, m_Model, m_FDFamily);
        }
        else if(eKind == TableModelKind.eModelKind.eCProgHex || eKind == TableModelKind.eModelKind.eCProgPartitionHex || 
                eKind == TableModelKind.eModelKind.eCProgPartitionSym || eKind == TableModelKind.eModelKind.eCProgSym || 
                eKind == TableModelKind.eModelKind.eCProgPSVMix || eKind == TableModelKind.eModelKind.eCProgPSVData ||
                eKind == TableModelKind.eModelKind.eCSPIFlashData || eKind == TableModelKind.eModelKind.eCSPIFlashCode ||
                eKind == TableModelKind.eModelKind.eCExternalSectorData || eKind == TableModelKind.eModelKind.eCExternalSectorCode ||
                eKind == TableModelKind.eModelKind.eCExternalSQICode)
        {
            cls = ProgramMemory.class;
            m_PrimaryMemory = new MCHPMemory(m_Assembly, cls, m_Model, m_FDFamily);
            // Partition kinds always flag multiple components; for other program kinds the flag
            // depends on the main partition below.
            if (eKind == TableModelKind.eModelKind.eCProgPartitionHex || eKind == TableModelKind.eModelKind.eCProgPartitionSym) 
            {
                m_bMultiMemoryComponents = true;
            }
            // Auxiliary or external code in the main partition also sets the flag; nothing here
            // clears it, so once set it stays true.
            if(xmp instanceof xMemoryPartition)
            {
                if(xmp.hasAuxCode())
                {
                    m_bMultiMemoryComponents = true;
                }
                else if(xmp.hasExternalCode())
                {
                    m_bMultiMemoryComponents = true;
                }
            }
        }
        else if(eKind == TableModelKind.eModelKind.eCDeviceID || eKind == TableModelKind.eModelKind.eCDevInfo)
        {
            cls = DeviceID.class;
            m_PrimaryMemory = new MCHPMemory(m_Assembly, cls, m_Model, m_FDFamily);
        }
        else if(eKind == TableModelKind.eModelKind.eCTestHex || eKind == TableModelKind.eModelKind.eCTestSym)
        {
            cls = TestMemory.class;
            m_PrimaryMemory = new MCHPMemory(m_Assembly, cls, m_Model, m_FDFamily);
        }
        else
        {
            // Unmatched kinds get a FileRegisters primary memory, since cls was never reassigned.
            m_PrimaryMemory = new MCHPMemory(m_Assembly, cls, m_Model, m_FDFamily);
        }
        return true;
    }
    
    private boolean initPICFamilyData(Assembly session)
    {
        boolean bRet = false;
   
        if(session instanceof Assembly)
        {
            // The device name is read whenever an assembly is given, even when no device object is
            // returned.
            m_strDeviceName = session.GetDeviceName();
            if (m_pic instanceof xPIC)
            {
                m_pic = null;
            }
            // A null device leaves the family and subfamily at their UNKNOWN defaults and returns
            // false.
            m_pic = session.GetDevice();
            if(m_pic instanceof xPIC)
            {
                m_FDFamily = m_pic.getFamily();
                // A device that reports no family is treated as PIC32, which later turns on
                // address lookup across slots in isAddressValidRange and PIC32 formatting in
                // formatAddress.
                if(m_FDFamily == null)
                {
                    m_FDFamily = FamilyDefinitions.Family.PIC32;
                }
                m_SubFamily = m_pic.getSubFamily();
                bRet = true;
            }
            return bRet;
        }
        return false;
    } // end initPICFamilyData()
    
    /**
     * set the from and to address values for each memory model 
     * a debugger address range
     * @param fromAddress : first address of debugger memory block
     * @param toAddress : last address of debugger memory block
     * @param lSize : number of memory units to collect
     * @return false
     */
    public boolean refreshTargetAddresses(long fromAddress, long toAddress, long lSize)
    {
        boolean bRet = false;
        
        // Single-type devices pass the range straight to the primary memory as a start address and
        // unit count; toAddress is only traced.
        if (!m_bMultiMemoryType) 
        {
            if(DEBUG)
            {
                String str = String.format("MCHPDevice:refreshTargetAddresses Primary - %X : %X : %d", fromAddress, toAddress, lSize);
                System.out.println(str);
            }
            MCHPMemory memory = getPrimaryMCHPMemory();
            if(memory instanceof MCHPMemory)
            {
                memory.refreshTargetAddresses(fromAddress, lSize);
            }
        } 
        else
        {
            // Each end of the debugger block is resolved to the slot whose range contains it,
            // after physical conversion on PIC32MZ; if either end matches no slot, nothing is
            // refreshed.
            MCHPMemory fromMCHP = getMCHPMemoryForAddress(fromAddress);
            MCHPMemory toMCHP = getMCHPMemoryForAddress(toAddress);
            if (fromMCHP instanceof MCHPMemory && toMCHP instanceof MCHPMemory)
            {
                if (fromMCHP.equals(toMCHP)) // Same memory
                {
                    // The size is recomputed from the addresses with the primary word size,
                    // ignoring the given lSize: from 0x100 to 0x1FC with word size 4 gives 0x1FC -
                    // 0x100 + 4 = 0x100 units.
                    lSize = toAddress - fromAddress + getWordSize(); // adjust for last memory physical address
                    if (DEBUG) 
                    {
                        String str = String.format("MCHPDevice:refreshTargetAddresses Same Memory - %X : %X : %d", fromAddress, toAddress, lSize);
                        System.out.println(str);
                    }
                    fromMCHP.refreshTargetAddresses(fromAddress, lSize);
                } 
                else // Debugger request crosses memory boundary
                {
                    // Crossing requests are split in two. Example with word size 4: physFrom
                    // 0x1F00 and first memory end 0x1FFC give 0x1FFC - 0x1F00 + 4 = 0x100 for the
                    // first part, starting at the given fromAddress.
                    long physFrom = toPhysicalAddress(fromAddress);
                    long physTo = toPhysicalAddress(toAddress);
                    long endAddress = fromMCHP.m_ulMemoryEndAddr;
                    lSize = endAddress - physFrom + getWordSize();
                    if (DEBUG) 
                    {
                        String str = String.format("MCHPDevice:refreshTargetAddresses 1st Memory - %X : %d", fromAddress, lSize);
                        System.out.println(str);
                    }
                    fromMCHP.refreshTargetAddresses(fromAddress, lSize);
                    
                    // The second part starts at the base of the second memory: base 0x2000 and
                    // physTo 0x20FC give 0x20FC - 0x2000 + 4 = 0x100. Any memory between the two
                    // slots is not refreshed.
                    long beginAddress = toMCHP.m_ulMemoryBaseAddr;
                    lSize = physTo - beginAddress + getWordSize();
                    if (DEBUG) 
                    {
                        String str = String.format("MCHPDevice:refreshTargetAddresses 2nd Memory - %X : %d", beginAddress, lSize);
                        System.out.println(str);
                    }
                    toMCHP.refreshTargetAddresses(beginAddress, lSize);
                }
            } 
            else  
            {
                if(DEBUG){String str = String.format("MCHPDevice:refreshMemoryAddresses No refresh - %X : %X : %d", fromAddress, toAddress, lSize); System.out.println(str);}
            }
        }
        
        // bRet is never set, so the result is always false whatever was refreshed.
        return bRet;
    } // end refreshTargetAddresses()
    
    /**
     * Returns whether this device has multiple memory types
     * @return true for multiple memory types, false otherwise
     */
    public boolean isMultipleMemory() // multiple memory types
    {
        return m_bMultiMemoryType;
    }
    
    /**
     * Return whether a memory address is contained in this device's memory map
     * @param lAddress: memory address to check
     * @return true if address is valid
     */
    public boolean isAddressValidRange(long lAddress)
    {
        boolean bRet = false;
        // Only PIC32 devices search every slot; slot lookup converts the address itself, so the
        // raw address is passed.
        boolean bIsPIC32 = (m_FDFamily == FamilyDefinitions.Family.PIC32);
        if(bIsPIC32)
        {
            MCHPMemory memMCHP = getMCHPMemoryForAddress(lAddress);
            if(memMCHP instanceof MCHPMemory)
            {
                bRet = true; // getMCHPMemoryForAddress already tested the converted address
            }
        }
        // Without a slot match, or on other families, the primary memory's own range test decides,
        // using the address as given.
        if(!bRet && m_PrimaryMemory instanceof MCHPMemory)
        {
            bRet = m_PrimaryMemory.isAddressValidRange(lAddress);
        }
        return bRet;
    }
    
    /**
     * On PIC32MZ the stored memory ranges hold physical addresses, so an address is converted
     * before it is tested against them; other devices use the address as given.
     */
    private long toPhysicalAddress(long lAddress)
    {
        if(m_SubFamily == FamilyDefinitions.SubFamily.PIC32MZ && (m_Model instanceof TModelBase)) // convert to physical address
        {
            return m_Model.getPhysicalAddress(lAddress);
        }
        return lAddress;
    }

    /**
     * get the memory model corresponding to this address value
     * @param lAddress : address value of interest
     * @return the memory model, or null if none contains the address
     */
    public MemoryModel getMemoryModelForAddress(long lAddress)
    {
        // Slots are scanned from index 0 upward and the first range containing the address wins,
        // so FileRegisters is preferred over ProgramMemory, NMMR, PeripheralMemory and BootMemory
        // where ranges overlap.
        lAddress = toPhysicalAddress(lAddress);
        MemoryModel mem = null;
        for(int J = 0; J < eDeviceMemory.eMemLast.ordinal(); J ++)
        {
            if(m_aryMCHPMemory[J] instanceof MCHPMemory && m_aryMCHPMemory[J].isAddressValidRange(lAddress))
            {
                mem = m_aryMCHPMemory[J].getMemory();
                break;
            }
        }
        return mem;
    }

    /**
     * get the MCHPMemory corresponding to this address value
     * @param lAddress : address value of interest
     * @return the MCHPMemory, or null if none contains the address
     */
    public MCHPMemory getMCHPMemoryForAddress(long lAddress)
    {
        // Same scan as getMemoryModelForAddress, returning the wrapper instead of its low-level
        // model; kinds that fill no slot always get null.
        lAddress = toPhysicalAddress(lAddress);
        MCHPMemory mem = null;
        for(int J = 0; J < eDeviceMemory.eMemLast.ordinal(); J ++)
        {
            if(m_aryMCHPMemory[J] instanceof MCHPMemory && m_aryMCHPMemory[J].isAddressValidRange(lAddress))
            {
                mem = m_aryMCHPMemory[J];
                break;
            }
        }
        return mem;
    }

    /**
     * Returns whether the primary memory has valid memory sub-components
     * @return true if valid memory sub-components exist
     */
    public boolean hasValidMultiMemoryComponents()
    {
        // The flag set by setMemories only counts when there is no primary memory; otherwise the
        // primary memory's own answer replaces it.
        boolean bRet = m_bMultiMemoryComponents;
        MCHPMemory memory = getPrimaryMCHPMemory();
        if(memory instanceof MCHPMemory)
        {
            bRet = memory.hasValidMemoryComponents();
        }
        return bRet;
    }

    /**
     * get the primary memory model
     * @return the primary MCHPMemory
     */
    public MCHPMemory getPrimaryMCHPMemory()
    {
        MCHPMemory memory = null;
        if(m_PrimaryMemory instanceof MCHPMemory)
        {
            memory = m_PrimaryMemory;
        }
        else
        {
            // Used when no primary memory was set, which is only the case before setMemories or
            // after its branches set none; the slot may still be null.
            memory = m_aryMCHPMemory[m_PrimaryIndex];
        }
        return memory;
    }
    
    /**
     * get the memory model for index
     * @param index : memory index
     * @return the MCHPMemory, or null if none
     */
    public MCHPMemory getMCHPMemory(int index)
    {
        MCHPMemory memory = null;
        // The index must be an eDeviceMemory ordinal from 0 to 4; anything else throws
        // ArrayIndexOutOfBoundsException from the array access.
        if(m_aryMCHPMemory[index] instanceof MCHPMemory)
        {
            memory = m_aryMCHPMemory[index];
        }
        return memory;
    }
    
    /**
     * get the low level Memory Model for the index
     * @param index
     * @return the MemoryModel, or null if none
     */
    public MemoryModel getMemory(int index)
    {
        MemoryModel memory = null;
        if(m_aryMCHPMemory[index] instanceof MCHPMemory)
        {
            memory = m_aryMCHPMemory[index].getMemory();
        }
        return memory;
    }
    
    /**
     * returns the memory Word Size value (at least 1)
     * @return WordSize
     */
    public int getWordSize()
    {
        // A primary word size of 0 or below is raised to 1, which keeps the size arithmetic in
        // refreshTargetAddresses from adding nothing for the last word.
        int lWordSize = 1;
        if(m_PrimaryMemory instanceof MCHPMemory)
        {
            lWordSize = Math.max(lWordSize, m_PrimaryMemory.m_ulWordSize);
        }
        return lWordSize;
    } // end getWordSize()
    
    /**
     * returns the Word Increment value
     * @return WordIncrement
     */
    public int getWordIncrement()
    {
        // Like getWordSize, the primary value is floored at 1 and 1 is returned when there is no
        // primary memory.
        int lWordIncrement = 1;
        if(m_PrimaryMemory instanceof MCHPMemory)
        {
            lWordIncrement = Math.max(lWordIncrement, m_PrimaryMemory.m_ulWordIncrement);
        }
        return lWordIncrement;
    } // end getWordIncrement()
    
    /**
     * returns the Target Address Factor value
     * @return TargetAddressFactor
     */
    public int getTargetAddressFactor()
    {
        // Floored at 1, as with the word size, so a missing or zero factor reads as 1.
        int lTAF = 1;
        if(m_PrimaryMemory instanceof MCHPMemory)
        {
            lTAF = Math.max(lTAF, m_PrimaryMemory.m_ulTargetAddressFactor);
        }
        return lTAF;
    } // end getTargetAddressFactor()
    
    /**
     * returns the memory WordMask value ((2 ^ bits) - 1); typically 0xFF, etc.
     * @return WordMask
     */
    public long getWordMask()
    {
        // Unlike the size getters, the primary mask is returned unchanged, with no floor; 0xFF is
        // used only when there is no primary memory.
        long lWordMask = 0xFF;
        if(m_PrimaryMemory instanceof MCHPMemory)
        {
            lWordMask = m_PrimaryMemory.m_ulWordMask;
        }
        return lWordMask;
    } // end getWordMask()
    
    /**
     * sets the memory WordMask value ((2 ^ bits) - 1); typically 0xFF, etc.
     * @return true
     */
    public boolean setWordMask(long lWordMask)
    {
        // Changes the primary memory's mask in place; with no primary memory the call does nothing
        // but still returns true.
        if(m_PrimaryMemory instanceof MCHPMemory)
        {
            m_PrimaryMemory.m_ulWordMask = lWordMask;
        }
        return true;
    } // end setWordMask()
    
    /**
     * returns the memory EditWordMask value ((2 ^ bits) - 1); typically 0xFF, etc.
     * @return EditWordMask
     */
    public long getEditWordMask()
    {
        // 0xFF is the default only without a primary memory; otherwise the primary value is
        // returned unchanged.
        long lEditWordMask = 0xFF;
        if(m_PrimaryMemory instanceof MCHPMemory)
        {
            lEditWordMask = m_PrimaryMemory.m_ulEditWordMask;
        }
        return lEditWordMask;
    } // end getEditWordMask()

    /**
     * returns the memory Size value
     * @return MemorySize
     */
    public long getMemorySize()
    {
        // Defaults to 1 rather than 0 when there is no primary memory.
        long lMemorySize = 1L;
        if(m_PrimaryMemory instanceof MCHPMemory)
        {
            lMemorySize = m_PrimaryMemory.m_ulMemorySize;
        }
        return lMemorySize;
    } // end getMemorySize()
    
    /**
     * returns the first memory address (0 to n-1)
     * @return AddressBegin
     */
    public long getAddressBegin()
    {
        // Reads the primary memory's base address; the slot memories' own bases are not
        // considered.
        long lAddress = 0L;
        if(m_PrimaryMemory instanceof MCHPMemory)
        {
            lAddress = m_PrimaryMemory.m_ulMemoryBaseAddr;
        }
        return lAddress;
    } // end getAddressBegin()
    
    /**
     * sets the first memory address
     * @return true
     */
    public boolean setAddressBegin(long lAddress)
    {
        // Writes the base address straight into the primary memory, which also moves the start of
        // its range checks.
        if(m_PrimaryMemory instanceof MCHPMemory)
        {
            m_PrimaryMemory.m_ulMemoryBaseAddr = lAddress;
        }
        return true;
    } // end setAddressBegin()
    
    /**
     * returns the last memory address (0 to n-1)
     * @return AddressEnd
     */
    public long getAddressEnd()
    {
        // Reads the primary memory's end address, or 0 without a primary memory.
        long lAddress = 0L;
        if(m_PrimaryMemory instanceof MCHPMemory)
        {
            lAddress = m_PrimaryMemory.m_ulMemoryEndAddr;
        }
        return lAddress;
    } // end getAddressEnd()

    /**
     * returns the formatted address
     * @return the formatted address
     */
    public String formatAddress(long lAddress)
    {
        // The primary memory formats every address whenever it exists, even addresses that belong
        // to another slot.
        boolean bIsPIC32 = (m_FDFamily == FamilyDefinitions.Family.PIC32);
        if(m_PrimaryMemory instanceof MCHPMemory)
        {
            return m_PrimaryMemory.formatAddress(lAddress, bIsPIC32);
        }
        // Reached only without a primary memory; the address is then formatted by the slot whose
        // range contains it.
        MCHPMemory mem = getMCHPMemoryForAddress(lAddress);
        if(mem instanceof MCHPMemory)
        {
            return mem.formatAddress(lAddress, bIsPIC32);
        }
        // Last resort is plain uppercase hex padded to at least three digits, so 0x5 becomes
        // "005".
        return String.format("%03X", lAddress);
    } // end formatAddress()

    
} // end MCHPDevice class
