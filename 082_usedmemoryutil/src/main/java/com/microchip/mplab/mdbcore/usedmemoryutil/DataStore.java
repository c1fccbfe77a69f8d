/*
 * Gathers, for one device, the values needed to scan its memories. For each memory type the
 * device's main partition reports, it builds a MemoryDescriptor holding the physical Memory, word
 * increment, word size, page size, default word value and address range. It also stores a default
 * value and an implemented mask for each address in the device's DCR map. All of this is built
 * once in the constructor, which decides which types exist and calls retrieveMemoryInfo for each
 * one. After that the getters only read the two maps, answering MAX_VALUE (or null) for a type or
 * address that was never stored.
 */
package com.microchip.mplab.mdbcore.usedmemoryutil;

import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.DCR;
import com.microchip.crownking.edc.Region;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.memorytypes.BootMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.memory.memorytypes.DataFlash;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.FlashData;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.UserID;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * This class is used to hold information that various areas of programmers
 * want to display and store
 *
 */
public class DataStore {
    /**
     * retrieveMemoryInfo reads this without a null check, so it must be set before that method
     * runs; the constructor guarantees this by assigning it first and only calling
     * retrieveMemoryInfo when it is non-null.
     */
    Assembly assembly = null;
    /**
     * Holds only the memory types the constructor found on the device, keyed by memory type class;
     * a missing key is what makes the per-type getters return their sentinels and UsedMemoryUtil
     * skip that type.
     */
    Map<Class, MemoryDescriptor> memories = new HashMap<Class, MemoryDescriptor>();
    /**
     * Per-address defaults and masks for configuration words, keyed by the DCR address;
     * UsedMemoryUtil uses these instead of the descriptor's single default and mask when scanning
     * ConfigurationBits.
     */
    Map<Long, Long> configDefaultValues = new HashMap<Long, Long>();
    Map<Long, Long> configImplMasks =  new HashMap<Long, Long>();

    //class features for all the different memory types
    //max word increment
    //word size
    //total address range
    //default value
    //address for the start of the device range
    //data latches, to determine the page size.	ProgramLatches for Program_memory allows page sizing.
    public DataStore(Assembly assembly) {
        this.assembly = assembly;
        // With a null assembly or a null device, both maps stay empty, so every getter below
        // answers with its sentinel.
        if(assembly != null) {
            xPIC pic = assembly.GetDevice();
            if(pic != null) {
                // Program memory is also included when the ID onto partition map is non-empty,
                // which is the same case in which retrieveMemoryInfo merges the regions of the
                // named partitions instead of using the main instruction range.
                if(pic.getMainPartition().hasCode() || !pic.getIDOntoPartition().isEmpty()) {
                    memories.put(ProgramMemory.class, retrieveMemoryInfo(ProgramMemory.class));
                }
                if(pic.getMainPartition().hasFlashData()) {
                    memories.put(FlashData.class, retrieveMemoryInfo(FlashData.class));
                }
                if(pic.getMainPartition().hasBootConfig()) {
                    memories.put(BootMemory.class, retrieveMemoryInfo(BootMemory.class));
                }
                // The configuration bits check uses the same ID onto partition rule as program
                // memory, matching the merge done in the ConfigurationBits branch of
                // retrieveMemoryInfo.
                if(pic.getMainPartition().hasDCR() || !pic.getIDOntoPartition().isEmpty()) {
                    memories.put(ConfigurationBits.class, retrieveMemoryInfo(ConfigurationBits.class));
                }
                if(pic.getMainPartition().hasEEData()) {
                    memories.put(EEData.class, retrieveMemoryInfo(EEData.class));
                }
                if(pic.getMainPartition().hasUserID()) {
                    memories.put(UserID.class, retrieveMemoryInfo(UserID.class));
                }
                if(pic.getMainPartition().hasDataFlashSpace()) {
                    memories.put(DataFlash.class, retrieveMemoryInfo(DataFlash.class));
                }
                // Each DCR node is parsed once, and its default and implemented mask are stored
                // under the same address key in the two maps, so the two lookups for one address
                // always come from the same register.
                for(Map.Entry<Long, Node> DCRNode : pic.getAddrOntoDCR().entrySet()) {
                    DCR dcr = new DCR(DCRNode.getValue());
                    long address = DCRNode.getKey();
                    configDefaultValues.put(address, dcr.getDefault());
                    configImplMasks.put(address, dcr.getImpl());
                }
            }
        }
    }

    /**
     * Looks up the MemoryModel registered for the class in the assembly's lookup. If there is no
     * model or no device, it returns a descriptor left at its MAX_VALUE and null defaults.
     * Otherwise it fills the values shared by all types, then the type-specific page size, default
     * value and address range. The implemented mask is not set on any path, so it stays
     * Long.MAX_VALUE.
     */
    protected MemoryDescriptor retrieveMemoryInfo(Class memoryClass) {
        MemoryDescriptor retVal = new MemoryDescriptor();
        xPIC pic = assembly.GetDevice();
        String[] partnames = {"only", "first", "second"};   //partition names looked up in the ID onto partition map

        //Retrieve the memoryModel
        MemoryModel memoryModel = (MemoryModel)assembly.getLookup().lookup(memoryClass);
        if (memoryModel != null && pic != null) {
            //Grab the created Memory
            retVal.setMemory(memoryModel.GetPhysicalMemory());

            //Fill out values common to all memory types.
            retVal.setAddressInc(memoryModel.WordIncrement());
            // Word size must be set before any branch runs, because most page sizes below are
            // computed as a latch count divided by getWordSize().
            retVal.setWordSize(memoryModel.WordSize());

            if (memoryClass == ProgramMemory.class) {
                //pageSize
                if(pic.getFamily() == FamilyDefinitions.Family.PIC32) {
                    // For PIC32 the page size is first set to 128, and PIC32MZ then overrides it
                    // to 2048.
                    retVal.setPageSize(128);
                    if(pic.getSubFamily() == FamilyDefinitions.SubFamily.PIC32MZ) {
                        retVal.setPageSize(2048);
                    }
                } else {
                    // Integer division truncates: latches 64 with word size 2 give 32, while
                    // latches 1 with word size 2 give 0, which the check at the end of the method
                    // raises to 1.
                    retVal.setPageSize((int)pic.getPgmLatches() / retVal.getWordSize());
                }

                //default value
                retVal.setDefaultValue(pic.getMemTraits().getCodeWordTraits().getInitValue());

                //address ranges
                Pair<Long, Long> tempRange = null;
                // With an empty ID onto partition map, the main partition's instruction range is
                // used as is. Otherwise the range spans from the lowest region begin to the
                // highest region end across all three named partitions.
                if(pic.getIDOntoPartition().isEmpty()) {
                    tempRange = pic.getMainPartition().getInstRange();
                } else {
                    // Seeding with MAX_VALUE and MIN_VALUE lets the first region replace both
                    // ends. If no partition has any region, the range stays (MAX_VALUE,
                    // MIN_VALUE).
                    tempRange = new Pair<Long, Long>(Long.MAX_VALUE, Long.MIN_VALUE);
                    for(String name : partnames) {
                        Iterator<Node> i = (((xMemoryPartition)pic.getIDOntoPartition().get(name)).getInstRegions()).iterator();
                        while(i.hasNext()) {
                            Region r = new Region(i.next());
                            long begin = r.getBeginAddr();
                            // Regions beginning at 0x1000 and 0x8000 and ending at 0x1FFF and
                            // 0x8FFF give 0x1000..0x8FFF, so the gap between the two regions
                            // becomes part of the scanned range.
                            if(begin < tempRange.first) {
                                tempRange.first = begin;
                            }
                            long end = r.getEndAddr();
                            if(end > tempRange.second) {
                                tempRange.second = end;
                            }
                        }
                    }
                }
                // UsedMemoryUtil scans from this start up to, but not including, this end.
                retVal.setAddressStart(tempRange.first);
                retVal.setAddressEnd(tempRange.second);
            } else if (memoryClass == FlashData.class) {
                //pageSize
                retVal.setPageSize((int)pic.getPgmLatches() / retVal.getWordSize());
                //default value
                retVal.setDefaultValue(pic.getMemTraits().getFlashDataWordTraits().getInitValue());

                //address ranges
                Pair<Long, Long> tempRange = pic.getMainPartition().getFlashDataRange();
                retVal.setAddressStart(tempRange.first);
                retVal.setAddressEnd(tempRange.second);
            } else if (memoryClass == DataFlash.class) {
                xMemoryPartition xmp = pic.getMainPartition();
                //pageSize
                retVal.setPageSize((int)pic.getPgmLatches() / retVal.getWordSize());
                //default value
                retVal.setDefaultValue(pic.getMemTraits().getDataFlashWordTraits().getInitValue());

                //address ranges
                Pair<Long, Long> tempRange = xmp.getDataFlashSpaceRange();
                retVal.setAddressStart(tempRange.first);
                retVal.setAddressEnd(tempRange.second);
            } else if (memoryClass == BootMemory.class) {
                //pageSize
                if(pic.getFamily() == FamilyDefinitions.Family.PIC32) {
                    //PIC32 and PIC32MZ use a Program Page for BootCode
                    retVal.setPageSize(128);
                    if(pic.getSubFamily() == FamilyDefinitions.SubFamily.PIC32MZ) {
                        retVal.setPageSize(2048);
                    }
                    //default value
                    retVal.setDefaultValue(pic.getMemTraits().getCodeWordTraits().getInitValue());
                } else {
                    //Other families size the page from the program latches
                    retVal.setPageSize((int)pic.getPgmLatches() / retVal.getWordSize());
                    //default value
                    retVal.setDefaultValue(pic.getMemTraits().getBootConfigWordTraits().getInitValue());
                }

                //address ranges
                Pair<Long, Long> tempRange = pic.getMainPartition().getBootConfigRange();
                retVal.setAddressStart(tempRange.first);
                retVal.setAddressEnd(tempRange.second);
            } else if (memoryClass == EEData.class) {
                //pageSize
                retVal.setPageSize((int)pic.getEedataLatches() / retVal.getWordSize());
                //default value
                retVal.setDefaultValue(pic.getMemTraits().getEEDataWordTraits().getInitValue());

                //address ranges
                Pair<Long, Long> tempRange = pic.getMainPartition().getMagicEEDataRange();
                retVal.setAddressStart(tempRange.first);
                retVal.setAddressEnd(tempRange.second);
            } else if (memoryClass == ConfigurationBits.class) {
                //address ranges
                Pair<Long, Long> tempRange = pic.getMainPartition().getDCRRange();
                // This branch starts from the main partition's DCR range and widens it with the
                // DCR regions of each named partition, using the same min/max rule as the program
                // memory branch.
                if(!pic.getIDOntoPartition().isEmpty()) {
                    for(String name : partnames) {
                        Iterator<Node> i = (((xMemoryPartition)pic.getIDOntoPartition().get(name)).getDCRRegions()).iterator();
                        while(i.hasNext()) {
                            Region r = new Region(i.next());
                            long begin = r.getBeginAddr();
                            if(begin < tempRange.first) {
                                tempRange.first = begin;
                            }
                            long end = r.getEndAddr();
                            if(end > tempRange.second) {
                                tempRange.second = end;
                            }
                        }
                    }
                }

                // The range is set before the page size here because the PIC32 page size below is
                // derived from it.
                retVal.setAddressStart(tempRange.first);
                retVal.setAddressEnd(tempRange.second);

                //PIC32 does not use Config Latches
                if(pic.getFamily() == FamilyDefinitions.Family.PIC32) {
                    // The cast applies to the difference before the division: a range from 0x1000
                    // to 0x1010 gives 16 / 4 = 4 words per page.
                    retVal.setPageSize( (int)(tempRange.second - tempRange.first) / 4);
                } else {
                    //pageSize
                    retVal.setPageSize((int)pic.getCfgLatches() / retVal.getWordSize());
                }
            } else if (memoryClass == EEData.class) {
                //pageSize
                retVal.setPageSize((int)pic.getEedataLatches() / retVal.getWordSize());
                //default value
                retVal.setDefaultValue(pic.getMemTraits().getEEDataWordTraits().getInitValue());

                //address ranges
                Pair<Long, Long> tempRange = pic.getMainPartition().getMagicEEDataRange();
                retVal.setAddressStart(tempRange.first);
                retVal.setAddressEnd(tempRange.second);
            } else if (memoryClass == UserID.class) {
                //pageSize
                retVal.setPageSize((int)pic.getUseridLatches() / retVal.getWordSize());
                //default value
                retVal.setDefaultValue(pic.getMemTraits().getUserIDWordTraits().getInitValue());

                //address ranges
                Pair<Long, Long> tempRange = pic.getMainPartition().getUserIDRange();
                retVal.setAddressStart(tempRange.first);
                retVal.setAddressEnd(tempRange.second);
            }
            // A page size of 0 comes from latches smaller than the word size, or zero latches.
            // Raising it to 1 keeps the page-count division in UsedMemoryUtil from dividing by
            // zero.
            if(retVal.getPageSize() == 0) {
                retVal.setPageSize(1);
            }
        }
        //Return
        return retVal;
    }

    /**
     * An address with no DCR entry gets Long.MAX_VALUE here and from getConfigImplMask. With that
     * default and mask, a scanned word counts as default only if its low 63 bits are all set.
     */
    public long getConfigDefaultValue(long address) {
        long retVal = Long.MAX_VALUE;
        if(configDefaultValues.containsKey(address)) {
            retVal = configDefaultValues.get(address);
        }
        return retVal;
    }

    public long getConfigImplMask(long address) {
        long retVal = Long.MAX_VALUE;
        if(configImplMasks.containsKey(address)) {
            retVal = configImplMasks.get(address);
        }
        return retVal;
    }

    /**
     * This and the following per-type getters return the descriptor's value, or Integer.MAX_VALUE
     * or Long.MAX_VALUE (null for getMemory) when the device has no such memory type.
     */
    public int getAddressInc(Class memoryClass) {
        int retVal = Integer.MAX_VALUE;
        MemoryDescriptor memoryDescriptor = memories.get(memoryClass);
        if(memoryDescriptor != null) {
            retVal = memoryDescriptor.getAddressInc();
        }
        return retVal;
    }

    public long getDefaultValue(Class memoryClass) {
        long retVal = Long.MAX_VALUE;
        MemoryDescriptor memoryDescriptor = memories.get(memoryClass);
        if(memoryDescriptor != null) {
            retVal = memoryDescriptor.getDefaultValue();
        }
        return retVal;
    }

    /**
     * retrieveMemoryInfo never sets a mask, so this returns Long.MAX_VALUE for present types as
     * well as for absent ones.
     */
    public long getImplMask(Class memoryClass) {
        long retVal = Long.MAX_VALUE;
        MemoryDescriptor memoryDescriptor = memories.get(memoryClass);
        if(memoryDescriptor != null) {
            retVal = memoryDescriptor.getImplMask();
        }
        return retVal;
    }

    public Memory getMemory(Class memoryClass) {
        Memory retVal = null;
        MemoryDescriptor memoryDescriptor = memories.get(memoryClass);
        if(memoryDescriptor != null) {
            retVal = memoryDescriptor.getMemory();
        }
        return retVal;
    }

    /**
     * The result reflects any later change made through UsedMemoryUtil.setPageSize, because that
     * method writes to the same descriptor object.
     */
    public int getPageSize(Class memoryClass) {
        int retVal = Integer.MAX_VALUE;
        MemoryDescriptor memoryDescriptor = memories.get(memoryClass);
        if(memoryDescriptor != null) {
            retVal = memoryDescriptor.getPageSize();
        }
        return retVal;
    }

    public int getWordSize(Class memoryClass) {
        int retVal = Integer.MAX_VALUE;
        MemoryDescriptor memoryDescriptor = memories.get(memoryClass);
        if(memoryDescriptor != null) {
            retVal = memoryDescriptor.getWordSize();
        }
        return retVal;
    }

    /**
     * Unlike the other getters, this returns null for an absent type, and callers in
     * UsedMemoryUtil check for that before scanning.
     */
    public MemoryDescriptor getMemoryDescriptor(Class memoryClass) {
        return memories.get(memoryClass);
    }
}
