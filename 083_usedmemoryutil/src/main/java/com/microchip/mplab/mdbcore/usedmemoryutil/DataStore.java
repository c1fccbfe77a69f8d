package com.microchip.mplab.mdbcore.usedmemoryutil;

import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.DCR;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.memorytypes.BootMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.FlashData;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.UserID;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * Caches per-device memory geometry and config-word defaults once, at construction. Later changes
 * to the assembly's device are not reflected.
 */
public class DataStore 
{
    Assembly assembly = null;
    /**
     * Keys are memory type classes. Only types the device reports as present are stored, so a
     * lookup for any other type returns null.
     */
    Map<Class, MemoryDescriptor> memories = new HashMap<Class, MemoryDescriptor>();
    
    Map<Long, Long> configDefaultValues = new HashMap<Long, Long>();
    Map<Long, Long> configImplMasks = new HashMap<Long, Long>();
    
    public DataStore(Assembly assembly)
    {
        this.assembly = assembly;
        
        if(assembly != null)
        {
            /*
             * Based on the device, we've populate the memories
             * */
            xPIC pic = assembly.GetDevice();
            if(pic != null)
            {
                // Each memory type is added only if the device reports it. The getters below then
                // return their MAX_VALUE or null sentinel for absent types.
                if(pic.hasCode())
                {
                    memories.put(ProgramMemory.class, retrieveMemoryInfo(ProgramMemory.class));
                }
                if(pic.hasFlashData())
                {
                    memories.put(FlashData.class, retrieveMemoryInfo(FlashData.class));
                }
                if(pic.hasBootRAM())
                {
                    memories.put(BootMemory.class, retrieveMemoryInfo(BootMemory.class));
                }
                if(pic.hasDCR())
                {
                    memories.put(ConfigurationBits.class, retrieveMemoryInfo(ConfigurationBits.class));
                }                
                if(pic.hasEEData())
                {
                    memories.put(EEData.class, retrieveMemoryInfo(EEData.class));
                }
                if(pic.hasUserID())
                {
                    memories.put(UserID.class, retrieveMemoryInfo(UserID.class));
                }

                // Cache each config word's default value and implemented mask by address
                for (Map.Entry<Long,Node> dcrEntry : pic.getAddrOntoDCR().entrySet())
                {
                    DCR dcr = new DCR(dcrEntry.getValue());
                    long address = dcrEntry.getKey();
                    configDefaultValues.put(address, dcr.getDefault());
                    configImplMasks.put(address, dcr.getImpl());            
                }                
            }
        }
    }
    
    
    /**
     * Builds a descriptor of address range, word size, increment, page size and default value for
     * one memory type of the current device. It reads this.assembly, so it must only be called
     * after that field is set.
     */
    protected MemoryDescriptor retrieveMemoryInfo(Class memoryClass)
    {
        MemoryDescriptor retVal = new MemoryDescriptor();
                
        xPIC pic = assembly.GetDevice();
        // The lookup is cast to MemoryModel. If nothing is registered for the class, the
        // descriptor keeps its initial fields and is still returned and stored.
        MemoryModel memoryModel = (MemoryModel) assembly.getLookup().lookup(memoryClass);
        if(memoryModel != null && pic != null)
        {
            retVal.setMemory(memoryModel.GetPhysicalMemory());
            retVal.setAddressInc(memoryModel.WordIncrement());
            retVal.setWordSize(memoryModel.WordSize());

            if(memoryClass == ProgramMemory.class)
            {
                if(pic.getFamily() == FamilyDefinitions.Family.PIC32)
                {
                    // PIC32 program memory uses a fixed page size of 128. The latch count is not
                    // consulted for this family.
                    retVal.setPageSize(128);
                }
                else
                {
                    // Integer division of the latch count by the word size. For example, 128
                    // latches over a word size of 2 give 64. A latch count smaller than the word
                    // size gives 0, which the check below raises to 1.
                    retVal.setPageSize((int)pic.getPgmLatches() / retVal.getWordSize());
                }
                retVal.setDefaultValue(pic.getMemTraits().getCodeWordTraits().getInitValue());
                Pair<Long, Long> tempRange = pic.getInstRange();
                retVal.setAddressStart(tempRange.first);
                retVal.setAddressEnd(tempRange.second);
            }
            else if(memoryClass == FlashData.class)
            {
                retVal.setPageSize((int)pic.getPgmLatches() / retVal.getWordSize());
                retVal.setDefaultValue(pic.getMemTraits().getFlashDataWordTraits().getInitValue());
                Pair<Long, Long> tempRange = pic.getFlashDataRange();
                retVal.setAddressStart(tempRange.first);
                retVal.setAddressEnd(tempRange.second);
            }
            else if (memoryClass == BootMemory.class)
            {
                if(pic.getFamily() == FamilyDefinitions.Family.PIC32)
                {
                    // On PIC32, boot memory takes the fixed page size and the code word's init
                    // value rather than the boot RAM word traits.
                    retVal.setPageSize(128);
                    retVal.setDefaultValue(pic.getMemTraits().getCodeWordTraits().getInitValue());
                }
                else
                {
                    retVal.setPageSize((int)pic.getPgmLatches() / retVal.getWordSize());
                    retVal.setDefaultValue(pic.getMemTraits().getBootRAMWordTraits().getInitValue());
                }                
                Pair<Long, Long> tempRange = pic.getBootRAMRange();
                retVal.setAddressStart(tempRange.first);
                retVal.setAddressEnd(tempRange.second);
            }
            else if (memoryClass == EEData.class)
            {
                retVal.setPageSize((int)pic.getEedataLatches()/retVal.getWordSize());
                retVal.setDefaultValue(pic.getMemTraits().getEEDataWordTraits().getInitValue());
                Pair<Long, Long> tempRange = pic.getMagicEEDataRange();
                retVal.setAddressStart(tempRange.first);
                retVal.setAddressEnd(tempRange.second);
            }
            else if (memoryClass == ConfigurationBits.class)
            {
                Pair<Long, Long> tempRange = pic.getDCRRange();
                retVal.setAddressStart(tempRange.first);
                retVal.setAddressEnd(tempRange.second);
                /*
                 * For PIC32 the page size is computed from the config range.
                 */
                if(pic.getFamily() == FamilyDefinitions.Family.PIC32)
                {
                    // PIC32 config page size is the byte span of the DCR range over 4. For
                    // example, a range from 0x1FC02FF0 to 0x1FC03000 spans 16 bytes, giving a page
                    // size of 4. A range whose end equals its start gives 0, which the check below
                    // turns into 1.
                    retVal.setPageSize((int)(tempRange.second - tempRange.first) / 4);
                }
                else
                {
                    retVal.setPageSize((int)pic.getCfgLatches()/retVal.getWordSize());
                }
            }
            else if (memoryClass == EEData.class)
            {
                retVal.setPageSize((int)pic.getEedataLatches()/retVal.getWordSize());
                retVal.setDefaultValue(pic.getMemTraits().getEEDataWordTraits().getInitValue());
                Pair<Long, Long> tempRange = pic.getMagicEEDataRange();
                retVal.setAddressStart(tempRange.first);
                retVal.setAddressEnd(tempRange.second);
            }
            else if (memoryClass == UserID.class)
            {
                retVal.setPageSize((int)pic.getUseridLatches()/retVal.getWordSize());
                retVal.setDefaultValue(pic.getMemTraits().getUserIDWordTraits().getInitValue());
                Pair<Long, Long> tempRange = pic.getUserIDRange();
                retVal.setAddressStart(tempRange.first);
                retVal.setAddressEnd(tempRange.second);
            }
            /*
             * If page size is zero, it would cause many problems when doing division
             */
            if(retVal.getPageSize() == 0)
            {
                retVal.setPageSize(1);
            }
        }
        
        return retVal;
        
    }

    /**
     * Get the config word's default value at the given address.
     * Long.MAX_VALUE is returned if the address does not have a config word
     * 
     * @param address address of the config word to get.
     * @return config word's default value.
     */
    public long getConfigDefaultValue(long address)
    {
        long retVal = Long.MAX_VALUE;
        
        if(configDefaultValues.containsKey(address))
        {
            retVal = configDefaultValues.get(address);
        }
        
        return retVal; 
    }
    
    /**
     * Get the config word's implemented bits mask at the given address.
     * Long.MAX_VALUE is returned if the address does not have a config word
     * 
     * @param address address of the config word to get.
     * @return config word's implemented bits mask.
     */
    public long getConfigImplMask(long address)
    {
        long retVal = Long.MAX_VALUE;
        
        if(configImplMasks.containsKey(address))
        {
            retVal = configImplMasks.get(address);
        }
        return retVal; 
    }
    
    
    /**
     * Get the addressing increment for the specified memory.
     * Integer.MAX_VALUE is returned if the memory is not supported by the 
     * current device.
     * 
     * @param memoryClass memory to get addressing information for.
     * @return the addressing increment
     */
    public int getAddressInc(Class memoryClass)
    {
        int retVal = Integer.MAX_VALUE;
        
        MemoryDescriptor memoryDescriptor = memories.get(memoryClass);
        
        if(memoryDescriptor != null)
        {
            retVal = memoryDescriptor.getAddressInc();
        }
        
        return retVal; 
    }
    
    /**
     * Get the memory's default value.
     * Long.MAX_VALUE is returned if the memory is not supported by the 
     * current device.
     * 
     * @param memoryClass memory to get information for.
     * @return the memory's default value
     */
    public long getDefaultValue(Class memoryClass)
    {
        long retVal = Long.MAX_VALUE;
        
        MemoryDescriptor memoryDescriptor = memories.get(memoryClass);
        
        if(memoryDescriptor != null)
        {
            retVal = memoryDescriptor.getDefaultValue();
        }
        
        return retVal; 
    }
    
    /**
     * Get the memory's implemented bits mask
     * Long.MAX_VALUE is returned if the memory is not supported by the 
     * current device.
     * 
     * @param memoryClass memory to get information for.
     * @return the memory's implemented bits mask
     */
    public long getImplMask(Class memoryClass)
    {
        long retVal = Long.MAX_VALUE;
        
        MemoryDescriptor memoryDescriptor = memories.get(memoryClass);
        
        if(memoryDescriptor != null)
        {
            retVal = memoryDescriptor.getImplMask();
        }
        
        return retVal; 
    }
    
    /**
     * Get the current physical memory.
     * null is returned if the memory class is not supported by the current device.
     * 
     * @param memoryClass memory to get information for.
     * @return the current memory
     */
    public Memory getMemory(Class memoryClass)
    {
        Memory retVal = null;
        
        MemoryDescriptor memoryDescriptor = memories.get(memoryClass);
        
        if(memoryDescriptor != null)
        {
            retVal = memoryDescriptor.getMemory();
        }
        
        return retVal;
    }
    
    /**
     * Get the page size of the specified memory class.
     * Integer.MAX_VALUE is returned if the memory class is not supported by 
     * the current device.
     * 
     * @param memoryClass memory to get information for.
     * @return the page size
     */
    public int getPageSize(Class memoryClass)
    {
        int retVal = Integer.MAX_VALUE;
        
        MemoryDescriptor memoryDescriptor = memories.get(memoryClass);
        
        if(memoryDescriptor != null)
        {
            retVal = memoryDescriptor.getPageSize();
        }
        
        return retVal;
    }
    
    /**
     * Get the word size of the specified memory class.
     * Integer.MAX_VALUE is returned if the memory class is not supported by 
     * the current device.
     * 
     * @param memoryClass memory to get information for.
     * @return the word size
     */
    public int getWordSize(Class memoryClass)
    {
        int retVal = Integer.MAX_VALUE;
        
        MemoryDescriptor memoryDescriptor = memories.get(memoryClass);
        
        if(memoryDescriptor != null)
        {
            retVal = memoryDescriptor.getWordSize();
        }
        
        return retVal;
    }
        
    /**
     * Unlike the other getters, this returns null for memory types the device does not have.
     */
    public MemoryDescriptor getMemoryDescriptor(Class memoryClass)
    {
        return memories.get(memoryClass);
    }
}
