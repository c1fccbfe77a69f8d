/*
 * Computes memory statistics for the device of an assembly: total, used and reserved sizes and
 * percent used for file registers and program memory, plus reserved boot memory on 32-bit
 * families. Initialize must succeed first; for each of the two memory types it calls
 * calcTotalMemory, then calcUsedMemory, then calcReservedRegions, the last only when a debug image
 * is loaded. calcTotalMemory also sets the word size and address increment fields that the later
 * steps read, so the call order inside Initialize matters. The getters only read the stored
 * arrays, using slot 0 for file registers, slot 1 for program memory and slot 2 for boot
 * reservations. deInit drops the assembly, device and translator references but keeps the computed
 * figures.
 */
package com.microchip.mplab.nbide.projectenv.data;

import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.Mirror;
import com.microchip.crownking.edc.Register;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.ToolExecMediator.ReserveMediator;
import com.microchip.mplab.mdbcore.ToolExecMediator.ReserveRegion;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.loader.Loader;
import com.microchip.mplab.mdbcore.memory.ComponentMemory;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.memory.MemoryRangeTable;
import com.microchip.mplab.mdbcore.memory.VirtualMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.BootMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.translator.exceptions.TranslatorException;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator.eMemUsageTypes;
import com.microchip.mplab.mdbcore.usedmemoryutil.MemoryRegion;
import com.microchip.mplab.mdbcore.usedmemoryutil.UsedMemoryUtil;
import com.microchip.mplab.nbide.projectenv.resource.BundleStrings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public class DataMemoryStats {
    
    /**
     * Set by Initialize; the calc methods look up the memory models, translator, reserve mediator
     * and loader through its lookup.
     */
    private Assembly                    m_Assembly;
    private xPIC                        m_pic;
    private FamilyDefinitions.Family    m_Family;
    FamilyDefinitions.SubFamily         m_SubFamily;
    private ITranslator                 m_Translator = null;
    
    /**
     * Word size of the memory model examined by the latest calcTotalMemory call, at least 1, or 3
     * for 16-bit program memory. After Initialize's loop it holds program memory's value, which
     * the boot pass of calcReservedRegions then uses.
     */
    private long                        m_lWordSize;
    /**
     * Address step per word from the same model, clamped to at least 1, so the division in
     * calcUsedMemory's image fallback never divides by zero.
     */
    private long                        m_lWordAddrInc;
    /**
     * True only when a Loader is found and reports a debug image; it gates reserved-region
     * calculation and the text from getFmtReservedMemory.
     */
    private boolean                     m_bDebugImageLoaded;
    
    /**
     * Heap size reported by the translator for data memory; it is set only on 16-bit and 32-bit
     * families and is never added to the used figure.
     */
    private long                        MemoryReservedHeap;
    
    // Memory Sizes:   0 - eMTFileReg  1 - eMTProgram 2 - Special Boot eMTBoot
    private long []                     MemWordSize = new long[2];
    /**
     * Slots 0 and 1 follow the ordinals of eMTFileReg and eMTProgram; only the reserved arrays
     * have a third slot for boot memory.
     */
    private long []                     MemoryTotal = new long[2];
    private long []                     MemoryUsed  = new long[2];
    private float[]                     PercentPerMemoryType = new float[2];
    private int                         BootReservedIndex = 2;
    private long []                     MemoryReserved = new long[3];
    /**
     * Slots 0 and 1 start as the production-image label and are replaced by an address listing
     * when a debug image is loaded. Slot 2 stays null unless a 32-bit device with a debug image
     * was initialized.
     */
    private String[]                    strMemoryReserved = new String[3];
    
    private final String                strEMPTY = "";
    
    //===  Debug
    private boolean     m_bDEBUG_USED_MEMORY = false;
    /**
     * Debug switches that print SFR, mirror and used-memory listings to standard output; all three
     * are off.
     */
    private boolean     m_bDEBUG_SFR         = false;
    private boolean     m_bDEBUG_MIRROR      = false;
    
    /**
     * Ordinals 0 and 1 double as array indices; eMTBoot is only meaningful for the reserved
     * getters.
     */
    public enum eMemoryType {
        eMTFileReg,
        eMTProgram,
        eMTBoot;
    }
    
    /**
     * Package-private; all figures read as zero until Initialize runs.
     */
    DataMemoryStats ()
    {}
    
    /**
     * Collects total, used and reserved memory figures for the assembly's device.
     *
     * @param assembly
     * @return false if the assembly or device family is not available
     */
    boolean     Initialize(Assembly assembly)
    {
        boolean       bRet = false;
        
        m_Assembly      = assembly;
        // instanceof is false for null, so a null assembly returns false at once.
        if (!(m_Assembly instanceof Assembly)) return bRet;
        
        // If the device is not an xPIC or has no family, Initialize returns false.
        m_pic = m_Assembly.GetDevice();
        if (!(m_pic instanceof xPIC)) return bRet;
        m_Family = m_pic.getFamily();
        m_SubFamily = m_pic.getSubFamily();
        if (m_Family == null) return bRet;
        // The translator may be absent; calcUsedMemory then reports 0 used for both memory types.
        m_Translator = m_Assembly.getLookup().lookup(ITranslator.class);

        // Debug Image
        m_bDebugImageLoaded = false;
        Loader      loader = m_Assembly.getLookup().lookup(Loader.class);
        // Without a Loader the image is treated as production, so no reserved regions are
        // computed.
        if (loader instanceof Loader) m_bDebugImageLoaded = loader.IsDebug(); 
        
        // Get memory sizes - 0 eMTFileReg  1 eMTProgram
        for (int memTypeIndex = 0; memTypeIndex < 2; memTypeIndex++) {
            // Set & Save Memory Type - 0 eMTFileReg 1 eMTProgram
            eMemoryType memType = eMemoryType.eMTFileReg;
            int index = 0;
            // Because eMTProgram's ordinal is 1, index always equals memTypeIndex.
            if (memTypeIndex == eMemoryType.eMTProgram.ordinal()) {
                index = 1;
                memType = eMemoryType.eMTProgram;
            }
            
            // calcTotalMemory must run before calcUsedMemory and the MemWordSize copy, because it
            // sets m_lWordSize and m_lWordAddrInc, which both of them read.
            MemoryTotal[index] = calcTotalMemory(memType);
            MemoryUsed[index]  = calcUsedMemory(memType);
            // Used is capped at total so the percent never exceeds 100; for example, a used value
            // of 5000 against a total of 4096 is stored as 4096.
            MemoryUsed[index]  = Math.min(MemoryUsed[index], MemoryTotal[index]);
            MemWordSize[index] =  m_lWordSize;
            
            MemoryReserved[index] = 0;
            // Default details text for a production image
            String strRelease = BundleStrings.getBundleString("LBL_Node_Production_Image", "Production Image.");
            strMemoryReserved[index] = strRelease;
            // If Debug Image then get Reserved memory
            if (m_bDebugImageLoaded) {
                // Besides returning the size, this call replaces the production label in
                // strMemoryReserved[index] with the region address listing.
                MemoryReserved[index] = calcReservedRegions(memType, index);
            }
            // Percent Used
            float perCent = (float)((float)MemoryUsed[index]/Math.max(1.0, (float)MemoryTotal[index])*100.0);
            PercentPerMemoryType[index] = perCent;
        }
        
        // Get Boot memory reserved
        MemoryReserved[BootReservedIndex] = 0;
        // This runs after the loop, so calcReservedRegions sees program memory's m_lWordSize as
        // its step on PIC32.
        if (m_Family.is32Bit()) {
            eMemoryType memType = eMemoryType.eMTBoot;
            MemoryReserved[BootReservedIndex] = calcReservedRegions(memType, BootReservedIndex);
        }
            
        // Returns true once the device checks pass, even if later lookups found no memory model,
        // translator or regions.
        return true;
        
    }
    
    public  void    deInit()
    {
        m_pic = null;
        m_Translator = null;
        m_Assembly = null;
    }
    
    /**
     * eMTBoot maps to slot 0 here, as in the other non-reserved getters, so it returns the file
     * register value.
     */
    public  long    getMemoryWordSize(eMemoryType   memType)
    {
        int index = 0;
        if (memType == eMemoryType.eMTProgram) index = 1;
        return MemWordSize[index];
    }
    
    public  long    getMemoryReservedHeap()
    {
        return MemoryReservedHeap;
    }

    public  long    getTotalMemory(eMemoryType   memType)
    {
        int index = 0;
        if (memType == eMemoryType.eMTProgram) index = 1;
        return MemoryTotal[index];
    }

    public  long    getUsedMemory(eMemoryType   memType)
    {
        int index = 0;
        if (memType == eMemoryType.eMTProgram) index = 1;
        return MemoryUsed[index];
    }

    /**
     * Only the reserved getters map eMTBoot to BootReservedIndex.
     */
    public  long    getReservedMemory(eMemoryType   memType)
    {
        int index = 0;
        if (memType == eMemoryType.eMTProgram) 
            index = 1;
        else if (memType == eMemoryType.eMTBoot) 
            index = BootReservedIndex;
        
        return MemoryReserved[index];
    }

    public  String   getReservedMemoryDetails(eMemoryType   memType)
    {
        int index = 0;
        if (memType == eMemoryType.eMTProgram) 
            index = 1;
        else if (memType == eMemoryType.eMTBoot) 
            index = BootReservedIndex;
        
        return strMemoryReserved[index];
    }

    /**
     * Returns an empty string for a production image or a zero reservation; otherwise it returns
     * the size followed by the bytes label, for example "512 bytes.".
     */
    public  String    getFmtReservedMemory(eMemoryType   memType)
    {
        String      strReserved = strEMPTY;
     
        if (!m_bDebugImageLoaded) {
            // Production Image - so all memory is available 
            strReserved = strEMPTY;
        }
        else {
            strReserved = strEMPTY;
            int index = 0;
            if (memType == eMemoryType.eMTProgram) 
                index = 1;
            else if (memType == eMemoryType.eMTBoot) 
                index = BootReservedIndex;
            long lSize = MemoryReserved[index];
            // If Memory is reserved then display message about it
            if (lSize > 0) {
                String  strBytes = BundleStrings.getBundleString("LBL_Node_Bytes", "bytes.");
                strReserved = String.format("%d %s", lSize, strBytes);
            }
        }    
        return  strReserved;
    }
    
    public  float    getMemoryPercentUsed(eMemoryType   memType)
    {
        int index = 0;
        if (memType == eMemoryType.eMTProgram) index = 1;
        return PercentPerMemoryType[index];
    }
    
    //===============================================================================================
    //===  calcTotalMemory
    //===============================================================================================

    /*
     * Sums the component memories of the given memory type and adjusts the result per device family.
     */
    private long    calcTotalMemory(eMemoryType   memType) {
        long    lMemorySize = 0;
        // Any type other than eMTProgram, eMTBoot included, is measured as file registers.
        Class   classMemory = FileRegisters.class;
        
        if ( memType == eMemoryType.eMTFileReg)     { classMemory = FileRegisters.class; }
        else if ( memType == eMemoryType.eMTProgram) { classMemory = ProgramMemory.class; }
        
        if (m_Assembly instanceof Assembly) {
            MemoryModel m_Memory = (MemoryModel) m_Assembly.getLookup().lookup(classMemory);
            // Both values are reset on every call, so a missing memory model leaves them at 1
            // rather than at the previous type's values.
            m_lWordAddrInc = 1;     // default used by program memory and file registers
            m_lWordSize    = 1;     // default used by program memory and file registers
            
            if ( m_Memory instanceof MemoryModel )
            {
                m_lWordSize = Math.max(1, m_Memory.WordSize());
                m_lWordAddrInc = Math.max(1, m_Memory.WordIncrement());
                // A NullPointerException while walking the components stops the sum and keeps the
                // sizes added so far.
                try {
                    for (ComponentMemory cm : m_Memory.GetComponentMemories())
                    {
                        cm.BaseAddress();
                        long    lSize = cm.Size();
                        lMemorySize += lSize;
                    }
                }
                catch (NullPointerException npe ) { /* Ok */ }
            }
            // Adjust program memory size per family
            if ( memType == eMemoryType.eMTProgram) {
                if (m_Family.is16Bit()) { 
                    m_lWordSize = 3;                        // For output - 3 Bytes for Flash
                    // Multiplying before dividing keeps precision; 262144 becomes 196608, and 10
                    // becomes 7 rather than 6.
                    lMemorySize = lMemorySize * 3/4;        // 3 Bytes for offset 2 in Word
                }
                else if (m_Family.is32Bit()) {
                    // On 32-bit families the boot memory components are added into the program
                    // memory total.
                    m_Memory = (MemoryModel) m_Assembly.getLookup().lookup(BootMemory.class);
                    if ( m_Memory instanceof MemoryModel )
                    {
                        // Add Boot Memory
                        for (ComponentMemory cm : m_Memory.GetComponentMemories())
                        {
                            long    lSize = cm.Size();
                            lMemorySize += lSize;
                        }
                    }
                }
            }
            // Adjust File Register Memory by registers sizes
            else if (memType == eMemoryType.eMTFileReg) {
                // Get Corrected Memory Size for File Registers
                if (m_Family.is16Bit()) {
                    long    lSize = 0;
                    // A fixed 2048 is taken off the 16-bit file register total.
                    lSize = 2*1024;
                    // Extract - SFR's are not available memory
                    lMemorySize -= lSize;
                }                    
                else if (m_Family.is32Bit()) {
                    // No adjustment for 32-bit devices
                }                    
                else  {
                    // Families that are neither 16-bit nor 32-bit subtract the SFRs, unused ranges
                    // and banks, and mirrors counted by calcSizeDataMemory.
                    long    lDataSubtract = calcSizeDataMemory();
                    lMemorySize -= lDataSubtract;
                }
            }
        }
        return lMemorySize;
    }
    
    /*
     *  Size of the data memory that is not available for use: SFRs, unused ranges and banks, and mirrors
     */
    private long    calcSizeDataMemory() {
        // The result is the sum of three parts: the SFR bytes, the unused range and bank bytes,
        // and the mirror bytes, each computed independently below.
        long        lDataMemorySize = 0;
        
        //===  SFR Registers
        long        lSizeSFR = 0;
        long        lSFRs    = 0;
        if (m_pic instanceof xPIC) {
                Iterator<Map.Entry<Long, Node>> sfrIter = m_pic.getAddrOntoSFR().entrySet().iterator();
                while (sfrIter.hasNext() ) {
                    Map.Entry<Long, Node> entry = sfrIter.next();
                    long                  nAddr = entry.getKey();
                    Node          node_reg= entry.getValue(); 
                    Register      reg = new Register(node_reg);
                    if (reg instanceof Register) {
                        
                        String      name = reg.getName();
                        long        lWordSize    = reg.getSize();
                        // Only registers whose size equals the current data word size are counted.
                        // With a word size of 1, fifty 1-byte SFRs add 50 while a 2-byte register
                        // adds nothing.
                        if ( m_lWordSize == lWordSize  ) 
                        {
                            lSizeSFR += lWordSize;
                            
                            // Debug - listing
                            if (m_bDEBUG_SFR) {
                                lSFRs ++;
                                String  str = String.format ("calcSFR %4d %04X %d %s", lSFRs, nAddr, lWordSize,  name);
                                System.out.println(str);
                            }
                        }
                    }
                }
            }
        
        // Remove unused ranges
        //------------------------------------------------------------------------------
        long        lSizeUnused = 0;
        List<Pair<Long, Long>>  unusedRanges = m_pic.getUnusedRanges();
        if (unusedRanges instanceof List ) {
            // Iterate through its content
            long    lSize = 0;
            for (Pair<Long, Long> range : unusedRanges) {
                long    startAddress = range.first;
                long    endAddress   = range.second;
                // Each pair counts as end minus start, so (0x60, 0x70) adds 16.
                lSize = (endAddress - startAddress);
                lSizeUnused += lSize;
            }
        }

        // Remove unused banks
        //------------------------------------------------------------------------------
        long        lBankRanges = 0;
        // Unused banks are added to the same lSizeUnused total as the unused ranges; lBankRanges
        // only numbers the debug lines.
        List<Pair<Long, Long>>  unusedBankRanges = m_pic.getUnusedBanks();
        if (unusedBankRanges instanceof List ) {
            // Iterate through its content
            long    lSize = 0;
            for (Pair<Long, Long> range : unusedBankRanges) {
                long    startAddress = range.first;
                long    endAddress   = range.second;
                lSize = endAddress - startAddress;
                lSizeUnused += lSize;
                
                if (m_bDEBUG_MIRROR) {
                    lBankRanges ++;
                    String  str = String.format ("calcUnused Banks %3d %4X %4X %3d %4d", lBankRanges, startAddress, endAddress, lSize, lSizeUnused);
                    System.out.println(str);
                }
            }
        }
        
        // Remove Mirror Memory of SFRs
        //------------------------------------------------------------------------------
        // The first range of each mirror is the real register and is skipped
        long        lSizeMirror = 0;
        long        lRanges     = 0; 
        for (Mirror mirror : m_pic.getMirrors()) {
            boolean     bActualRealRegister = true;
            
            List<Pair<Long, Long>>  mirrorRanges = mirror.getRanges();
            if (mirrorRanges instanceof List ) {
                // Iterate through its content
                long    lSize = 0;
                for (Pair<Long, Long> range : mirrorRanges) {
                    
                    // The flag resets for every mirror, so for ranges A, B and C only B and C are
                    // counted, and a mirror with a single range adds nothing.
                    if ( bActualRealRegister ) {
                        bActualRealRegister = false;
                        continue;
                    }       
                    long    startAddress = range.first;
                    long    endAddress   = range.second;
                    lSize = (endAddress - startAddress);
                    lSizeMirror += lSize;
                    
                    if (m_bDEBUG_MIRROR) {
                        lRanges ++;
                        String  str = String.format ("calcMirror %3d %4X %4X %3d %4d", lRanges, startAddress, endAddress, lSize, lSizeMirror);
                        System.out.println(str);
                    }
                }
            }
            if (m_bDEBUG_MIRROR) {
                String  str = String.format ("calcMirror %d %d", lRanges, lSizeMirror);
                System.out.println(str);
            }
        }
        

        // For example, 40 SFR bytes, 32 unused bytes and 16 mirror bytes make 88, which
        // calcTotalMemory subtracts from the component total.
        lDataMemorySize = lSizeSFR + lSizeUnused + lSizeMirror;
        
        if (m_bDEBUG_MIRROR) {
            String  str = String.format ("calcSizeDataMemory - %d %d %d %d", lDataMemorySize, lSizeSFR, lSizeUnused, lSizeMirror);
            System.out.println(str);
        }
        
        return lDataMemorySize;
    }
    
    //===============================================================================================
    //===  calcUsedMemory
    //===============================================================================================
    
    /*
     * Used memory of the given type as reported by the translator
     */
    private long    calcUsedMemory(eMemoryType   memType) {
        long    lMemorySize = 0;
        // vm stays null except for 16-bit file registers; with a null vm, calcSizeUsedMemoryRange
        // counts every reported range in full.
        VirtualMemory   vm = null;
        Class   classMemory = FileRegisters.class;
        
        if ( memType == eMemoryType.eMTFileReg)     { classMemory = FileRegisters.class; }
        else if ( memType == eMemoryType.eMTProgram) { classMemory = ProgramMemory.class; }
        
        if (m_Translator instanceof ITranslator)
        {
            if ( classMemory == ProgramMemory.class) {
                if (m_bDEBUG_USED_MEMORY) System.out.println("ProgramMemory");
                // Program usage is the text ranges plus the ROM data ranges.
                lMemorySize  = calcSizeUsedMemoryRange(vm, eMemUsageTypes.PRG_MEM_TEXT);
                lMemorySize += calcSizeUsedMemoryRange(vm, eMemUsageTypes.PRG_MEM_ROMDATA);
                
                if (m_Family.is16Bit())  
                    lMemorySize = lMemorySize * 3/4;       // 3 Bytes for offset 2 in Word
                if (m_Family.is32Bit() && (lMemorySize > 16) ) {
                    // The 16 is taken off only when the sum exceeds 16, so 1040 becomes 1024 while
                    // 12 stays 12.
                    lMemorySize -= 16;
                }
                // No debug file names the code (a HEX image): the loaded words that differ from
                // the erased value, each of the bytes calcTotalMemory set (3 on 16-bit devices)
                if (lMemorySize == 0) {
                    for (MemoryRegion region : new UsedMemoryUtil(m_Assembly).getUsedMemoryRanges(classMemory, 1)) {
                        // Integer division comes before the multiplication. A region from 0x0 to
                        // 0x400 with an address increment of 2 and a word size of 3 gives 1024 / 2
                        // * 3 = 1536.
                        lMemorySize += (region.getAddressEnd() - region.getAddressStart()) / m_lWordAddrInc * m_lWordSize;
                    }
                }
            }
            else if ( classMemory == FileRegisters.class) {
                if (m_bDEBUG_USED_MEMORY) System.out.println("FileRegisters");
                // 16-bit devices: used to filter data ranges by valid address
                if (m_Assembly instanceof Assembly && m_Family.is16Bit()) {
                    // The virtual memory lets calcSizeUsedMemoryRange skip PRG_MEM_DATA ranges
                    // whose addresses are not valid.
                    MemoryModel m_Memory = (MemoryModel) m_Assembly.getLookup().lookup(classMemory);
                    vm = m_Memory.GetVirtualMemory(); 
                }
                
                lMemorySize  = calcSizeUsedMemoryRange(vm, eMemUsageTypes.PRG_MEM_DATA_EXEC);
                // Data
                lMemorySize  = calcSizeUsedMemoryRange(vm, eMemUsageTypes.PRG_MEM_DATA);
                // Add Initialized
                lMemorySize += calcSizeUsedMemoryRange(vm, eMemUsageTypes.PRG_MEM_IDATA);
                // Add Stack
                if (!m_Family.is16Bit() && !m_Family.is32Bit()) {
                    // Stack is counted as used only on families that are neither 16-bit nor
                    // 32-bit.
                    lMemorySize += calcSizeUsedMemoryRange(vm, eMemUsageTypes.PRG_MEM_STACK);
                }
                // Heap Size
                if (m_Family.is16Bit() || m_Family.is32Bit()) {
                    // Heap goes into its own field for getMemoryReservedHeap rather than into the
                    // used total.
                    MemoryReservedHeap = calcSizeUsedMemoryRange(vm, eMemUsageTypes.PRG_MEM_HEAP);
                }
            }
        }
        return lMemorySize;
    }
    
    private long    calcSizeMemoryUsedStudentCompiler(long      lMemorySize)
    {
        return lMemorySize;
    }
            
    
    /*
     * Sum of the sizes of the memory ranges the translator reports for the usage type
     */
    private long    calcSizeUsedMemoryRange(VirtualMemory   vm,  eMemUsageTypes    memUsageType)
    {
        long                        lMemorySize = 0;
        Collection<MemoryRange>     collMemRanges = null;
        // Used only to label the debug listing.
        String                      memType = "";
        
        if ( m_Translator instanceof ITranslator)
        {
            // A TranslatorException ends the sum, and the method returns what was added before it;
            // that is 0 when getMemoryUsage itself throws.
            try {
                collMemRanges = m_Translator.getMemoryUsage(memUsageType);
                if (collMemRanges != null)
                {
                    if (m_bDEBUG_USED_MEMORY) 
                    {
                        switch (memUsageType) {
                            case PRG_MEM_TEXT:      memType = "PRG_MEM_TEXT   "; break;
                            case PRG_MEM_ROMDATA:   memType = "PRG_MEM_ROMDATA"; break;
                            case PRG_MEM_DATA:      memType = "PRG_MEM_DATA   "; break;
                            case PRG_MEM_IDATA:     memType = "PRG_MEM_IDATA  "; break;
                            case PRG_MEM_STACK:     memType = "PRG_MEM_STACK  "; break;
                            case PRG_MEM_HEAP:      memType = "PRG_MEM_HEAP   "; break;
                        }
                        String  head = String.format("calcSizeUsedMemoryRange - %s %6s %4s %6s %6s %6s", memType, "ADDR", "Size", "Size", "Next", "Total");
                        System.out.println(head);
                    }
                    for(MemoryRange mr : collMemRanges )
                    {
                        if (mr instanceof MemoryRange) {
                            // 16-bit data: count only ranges at valid addresses
                            if (memUsageType == eMemUsageTypes.PRG_MEM_DATA && m_Family.is16Bit() && vm instanceof VirtualMemory) {
                                long  address = mr.Address();
                                if (vm.IsValidAddress(address))
                                    lMemorySize += mr.Size();
                            }
                            else {
                                lMemorySize += mr.Size();   // Add Memory Size
                            }

                            // Shows Memory Allocation Pattern
                            if (m_bDEBUG_USED_MEMORY) {
                                int     nSize = (int)mr.Size();
                                long    lOrigin = mr.Address();
                                long    nextAddr = lOrigin + (nSize)/2;  
                                String  str = String.format("calcSizeUsedMemoryRange - %s %6X %4X %6d %6X %6d", memType, lOrigin, nSize, nSize, nextAddr, lMemorySize);
                                System.out.println(str);
                            }
                        }
                    }
                }
            } catch (TranslatorException ex) { /* Ok */ }
            
        }
        return lMemorySize;
    }
    
    
    //===============================================================================================
    //===  calcReservedRegions
    //===============================================================================================
    /*
     * Sums the reserved regions of the given memory type and builds their address listing
     */
    private long    calcReservedRegions(eMemoryType memType, int index) {
        
        long        lReserved = 0;
        
        // Only Debug Images Need Reserve regions check 
        if (!m_bDebugImageLoaded) return lReserved;
        
        if (m_Assembly instanceof Assembly) {
            Class classMemory = FileRegisters.class;
            if (memType == eMemoryType.eMTFileReg)
                classMemory = FileRegisters.class;
            else if (memType == eMemoryType.eMTProgram)
                classMemory = ProgramMemory.class;
            else if (memType == eMemoryType.eMTBoot)
                classMemory = BootMemory.class;
            
            BundleStrings.getBundleString("LBL_Node_None", "None.");
            // Clearing here replaces the production label, so the details stay empty if no
            // mediator or no matching region is found.
            strMemoryReserved[index] = strEMPTY;
            
            ReserveMediator rm = m_Assembly.getLookup().lookup(ReserveMediator.class);
            if (rm instanceof ReserveMediator) {
                
                ArrayList<ReserveRegion>    regions = rm.GetReservedRegions();
                if (regions != null) {
                    // Init Vars
                    int         last = regions.size();
                    if (last > 0)   strMemoryReserved[index] = strEMPTY;
                    
                    long        toNext = 1;
                    // Sizes treat the region end as inclusive and add one step. With a step of 1,
                    // start 0x1000 and end 0x10FF give 256; on PIC32 with a word size of 4, end
                    // 0x10FC gives the same 256.
                    if (m_SubFamily == FamilyDefinitions.SubFamily.PIC32) toNext = m_lWordSize;
                        
                    // The table only feeds the text listing; the returned total is the plain sum
                    // of the sizeRR values.
                    MemoryRangeTable    calcRR = new MemoryRangeTable (1, 1);
                    
                    for (int regionIndex = 0; regionIndex < last; regionIndex++) {
                        
                         ReserveRegion  rg = regions.get(regionIndex);
                         // Filter out based on Memory Object
                         Class          rgMemory = rg.getMemory();
                         // The region must name exactly this memory class; regions of other memory
                         // types are ignored.
                         if (classMemory == rgMemory)
                         {
                            long    startAddress = rg.getStart();
                            long    endAddress   = rg.getEnd();
                            long    sizeRR = (endAddress + toNext - startAddress); 
                            // Boot regions drop the extra step, so their size is end minus start;
                            // for example, 0x1000 to 0x1100 gives 256.
                            if (memType == eMemoryType.eMTBoot) sizeRR -= toNext;
                            calcRR.Add(startAddress, sizeRR);
                            lReserved += sizeRR;
                         }
                    }
                    
                    // Build Memory Map again from Region List
                    //------------------------------------------------------------
                    if ((calcRR instanceof MemoryRangeTable) && !calcRR.IsEmpty()) {
                        Collection<MemoryRange>     cRanges = calcRR.GetCanonicalMemoryRanges();
                        // Iterate through its content
                        for (MemoryRange memRange : cRanges) {
                            long    startAddress = memRange.Address(); 
                            // The printed end is inclusive. For boot memory the step is added
                            // back, so with a step of 1, a region from 0x100 to 0x1FF (size 0xFF)
                            // prints 0x1FF.
                            long    endAddress   = startAddress + memRange.Size() - 1;
                            if (memType == eMemoryType.eMTBoot) endAddress += toNext;
                            
                            // Each canonical range appends one line of text, in the form "0x0100 -
                            // 0x01FF".
                            strMemoryReserved[index] = strMemoryReserved[index] + 
                                        String.format("0x%04X - 0x%04X \n", startAddress, endAddress);
                        }
                        cRanges.clear();
                        cRanges = null;
                        // Release resources
                        calcRR.Clear();
                        calcRR = null;
                    }
                }
            }
        }
        return  lReserved;
    }


} // end class DataMemoryStats
