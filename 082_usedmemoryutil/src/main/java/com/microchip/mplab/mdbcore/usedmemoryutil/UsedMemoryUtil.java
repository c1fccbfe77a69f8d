/*
 * Finds the address ranges of each memory type that hold values other than the default. A range is
 * split into pages of pageSize words, and each word is read with Memory.ReadWord and masked with
 * the implemented mask; a page counts as used when any word differs from the default. Consecutive
 * used pages are merged into one MemoryRegion. The DataStore built in the constructor supplies the
 * descriptors, and configuration bits use per-address defaults and masks. The variants differ in
 * where pages start and whether the scan is limited to each component memory.
 */
package com.microchip.mplab.mdbcore.usedmemoryutil;

import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.ComponentMemory;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.memorytypes.BootMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.memory.memorytypes.DataFlash;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.FlashData;
import com.microchip.mplab.mdbcore.memory.memorytypes.ProgramMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.UserID;

import java.util.ArrayList;

public class UsedMemoryUtil {
    protected DataStore dataStore = null;

    public UsedMemoryUtil(Assembly assembly) {
        dataStore = new DataStore(assembly);
    }

    public ArrayList<MemoryRegion> getUsedMemoryRanges() {
        ArrayList<MemoryRegion> memoryRegions = new ArrayList<MemoryRegion>();
        // The result lists regions by memory type in this fixed order. Types the device lacks add
        // nothing, because their descriptor is null.
        memoryRegions.addAll(getUsedMemoryRanges(ProgramMemory.class));
        memoryRegions.addAll(getUsedMemoryRanges(FlashData.class));
        memoryRegions.addAll(getUsedMemoryRanges(DataFlash.class));
        memoryRegions.addAll(getUsedMemoryRanges(BootMemory.class));
        memoryRegions.addAll(getUsedMemoryRanges(EEData.class));
        memoryRegions.addAll(getUsedMemoryRanges(UserID.class));
        memoryRegions.addAll(getUsedMemoryRanges(ConfigurationBits.class));
        return memoryRegions;
    }

    public ArrayList<MemoryRegion> getUsedMemoryRanges(Class memory) {
        ArrayList<MemoryRegion> memoryRegions = new ArrayList<MemoryRegion>();
        if(dataStore != null) {
            // For an absent type the page size comes back as Integer.MAX_VALUE, but the scan then
            // finds no descriptor and returns an empty list.
            memoryRegions = getUsedMemoryRanges(memory, dataStore.getPageSize(memory));
        }
        return memoryRegions;
    }

    public ArrayList<MemoryRegion> getUsedMemoryRanges(Class memoryClass, int pageSize, long Start, long End) {
        ArrayList<MemoryRegion> memoryRegions = new ArrayList<MemoryRegion>();
        if(dataStore != null) {
            MemoryDescriptor memoryDescriptor = dataStore.getMemoryDescriptor(memoryClass);
            if(memoryDescriptor != null) {
                Memory memory = memoryDescriptor.getMemory();
                long addressStart = Start;
                long addressEnd = End;
                int addressInc = memoryDescriptor.getAddressInc();
                memoryDescriptor.getWordSize();
                long implMask = memoryDescriptor.getImplMask();
                long defaultValue = memoryDescriptor.getDefaultValue();

                //Setup the default page and increment
                long curAddress = 0;
                boolean pageEmpty = false;
                MemoryRegion memoryRegion = null;
                long pageStart = addressStart;
                // Page span in addresses: 32 words per page with addressInc 2 give 64. The
                // multiplication is done in int before it is widened to long.
                long pageInc = pageSize*addressInc;
                long pageEnd = addressStart+pageInc;
                // Only whole pages are counted, and the difference is cast to int before the
                // divisions. With start 0, end 4096, addressInc 2 and pageSize 32, this gives 2048
                // / 32 = 64 pages; any remainder is scanned as a tail below.
                int numPages = ((int)(addressEnd - addressStart)/addressInc)/pageSize;

                //Go and get those pages
                for(int page = 0; page < numPages; page++){
                    //Get the first page, if any of its values != the default, set it as the start
                    pageEmpty = true;
                    // The pageEmpty condition and the break both stop the scan at the first
                    // non-default word, so a used page is read only up to that word.
                    for(curAddress = pageStart; curAddress < pageEnd && pageEmpty; curAddress += addressInc) {
                        // For configuration bits, each address uses its own DCR default and mask,
                        // overriding the descriptor values read before the loop.
                        if(memoryClass == ConfigurationBits.class) {
                            defaultValue = dataStore.getConfigDefaultValue(curAddress);
                            implMask = dataStore.getConfigImplMask(curAddress);
                        }
                        if((memory.ReadWord(curAddress) & implMask) != (defaultValue & implMask)) { // this value does not contain the default value
                            pageEmpty = false;
                            break;
                        }
                    }
                    // this page is not default values, we need to display these contents
                    if(!pageEmpty){
                        // A used page directly after a used page extends the open region to this
                        // page's end, so runs of used pages come out as one region.
                        if(memoryRegion != null) {
                            memoryRegion.setAddressEnd(pageEnd);
                        } else {
                            memoryRegion = new MemoryRegion();
                            memoryRegion.setMemoryClass(memoryClass);
                            memoryRegion.setAddressStart(pageStart);
                            memoryRegion.setAddressEnd(pageEnd);
                        }
                    } else { // whole page was default; we don't care about this page
                        // An empty page closes the open run, so the next used page starts a new
                        // region.
                        if(memoryRegion != null) {
                            memoryRegions.add(memoryRegion);
                        }
                        memoryRegion = null;
                    }
                    //On to the next one.
                    pageStart += pageInc;
                    pageEnd += pageInc;
                }

                // Saves a run that reached the last whole page, since no empty page followed to
                // close it.
                if(memoryRegion != null) {
                    memoryRegions.add(memoryRegion);
                }
                //We're done with this, but we might have a tail, if we're part of a page. If so, we need to handle it differently than above.
                if(pageEnd < addressEnd + pageInc) {
                    for(curAddress = pageEnd - pageInc; curAddress < addressEnd; curAddress += addressInc) {
                        if(memoryClass == ConfigurationBits.class) {
                            defaultValue = dataStore.getConfigDefaultValue(curAddress);
                            implMask = dataStore.getConfigImplMask(curAddress);
                        }
                        if((memory.ReadWord(curAddress) & implMask) != (defaultValue & implMask)) {
                            //new Region
                            memoryRegion = new MemoryRegion();
                            memoryRegion.setMemoryClass(memoryClass);
                            memoryRegion.setAddressStart(pageEnd - pageInc);
                            memoryRegion.setAddressEnd(addressEnd);
                            memoryRegion.setAligned(false);
                            memoryRegions.add(memoryRegion);
                            //Go ahead and bail out
                            break;
                        }
                    }
                }
            }
        }
        return memoryRegions;
    }

    /**
     * Scans the descriptor's whole address range with the given page size, which may differ from
     * the descriptor's own page size.
     */
    public ArrayList<MemoryRegion> getUsedMemoryRanges(Class memoryClass, int pageSize) {
        ArrayList<MemoryRegion> memoryRegions = new ArrayList<MemoryRegion>();
        if(dataStore != null) {
            MemoryDescriptor memoryDescriptor = dataStore.getMemoryDescriptor(memoryClass);
            if(memoryDescriptor != null) {
                return getUsedMemoryRanges(memoryClass, pageSize, memoryDescriptor.getAddressStart(), memoryDescriptor.getAddressEnd());
            }
        }
        return memoryRegions;
    }

    /**
     * Like getUsedMemoryRanges(memoryClass, pageSize, Start, End), but pages lie on absolute page
     * boundaries (multiples of the page length) instead of counting from Start; a used page is
     * reported clipped to [Start, End).
     */
    public ArrayList<MemoryRegion> getUsedMemoryRangesHonoringPageStartAndEnd(Class memoryClass, int pageSize, long Start, long End) {
        ArrayList<MemoryRegion> memoryRegions = new ArrayList<MemoryRegion>();
        // A page size of zero or less would give a pageInc of zero or less and a loop that never
        // advances, so it returns an empty list.
        if(dataStore == null || pageSize <= 0) {
            return memoryRegions;
        }
        MemoryDescriptor memoryDescriptor = dataStore.getMemoryDescriptor(memoryClass);
        if(memoryDescriptor == null) {
            return memoryRegions;
        }
        Memory memory = memoryDescriptor.getMemory();
        int addressInc = memoryDescriptor.getAddressInc();
        long pageInc = (long) pageSize * addressInc;
        MemoryRegion memoryRegion = null;
        // The first page is rounded down to a multiple of pageInc: with Start 0x1010 and pageInc
        // 0x40 it begins at 0x1000, but only 0x1010 to 0x1040 of it is read.
        for(long pageStart = Start - (Start % pageInc); pageStart < End; pageStart += pageInc) {
            long first = Math.max(pageStart, Start);
            long last = Math.min(pageStart + pageInc, End);
            boolean pageEmpty = true;
            for(long curAddress = first; curAddress < last; curAddress += addressInc) {
                // The defaults are read again for each word because configuration bits replace
                // them per address, and a value set for one address must not carry over to the
                // next.
                long defaultValue = memoryDescriptor.getDefaultValue();
                long implMask = memoryDescriptor.getImplMask();
                if(memoryClass == ConfigurationBits.class) {
                    defaultValue = dataStore.getConfigDefaultValue(curAddress);
                    implMask = dataStore.getConfigImplMask(curAddress);
                }
                if((memory.ReadWord(curAddress) & implMask) != (defaultValue & implMask)) {
                    pageEmpty = false;
                    break;
                }
            }
            if(!pageEmpty) {
                if(memoryRegion != null) {
                    memoryRegion.setAddressEnd(last);
                    // Once any page in a run is clipped at its end, the whole run is marked
                    // unaligned.
                    if(last != pageStart + pageInc) {
                        memoryRegion.setAligned(false);
                    }
                } else {
                    // A new run counts as aligned only when its first page was neither clipped at
                    // Start nor at End.
                    memoryRegion = new MemoryRegion(memoryClass, first, last, first == pageStart && last == pageStart + pageInc);
                }
            } else if(memoryRegion != null) {
                memoryRegions.add(memoryRegion);
                memoryRegion = null;
            }
        }
        if(memoryRegion != null) {
            memoryRegions.add(memoryRegion);
        }
        return memoryRegions;
    }

    /**
     * The used ranges of the loaded image, scanned separately inside each component memory (each
     * block the memory model really has, e.g. each executable region) that overlaps [Start, End),
     * so gaps between the blocks are never reported. Without component memories the whole range
     * is scanned.
     */
    public ArrayList<MemoryRegion> getUseMemoryRangesUsingLoader(Class memoryClass, int pageSize, long Start, long End) {
        ArrayList<MemoryRegion> memoryRegions = new ArrayList<MemoryRegion>();
        if(dataStore == null) {
            return memoryRegions;
        }
        Memory memory = dataStore.getMemory(memoryClass);
        MemoryModel model = memory == null ? null : memory.GetMemoryModel();
        // Without component memories, the whole requested range is scanned in one pass. This
        // includes types the device lacks, for which that scan returns an empty list.
        if(model == null || model.GetComponentMemories() == null || model.GetComponentMemories().isEmpty()) {
            return getUsedMemoryRanges(memoryClass, pageSize, Start, End);
        }
        for(ComponentMemory component : model.GetComponentMemories()) {
            long first = Math.max(Start, component.BaseAddress());
            // Size() counts bytes; the block ends Size()*WordIncrement()/WordSize() addresses on.
            long last = Math.min(End, component.BaseAddress() + component.Size() * component.WordIncrement() / Math.max(1, component.WordSize()));
            // Components that do not overlap the requested range are skipped. For each overlapping
            // one, pages count from its clipped start rather than from its base. For example, base
            // 0x1000 with size 0x800, addressInc 2 and word size 4 covers 0x1000 to 0x1400.
            if(first < last) {
                memoryRegions.addAll(getUsedMemoryRanges(memoryClass, pageSize, first, last));
            }
        }
        return memoryRegions;
    }

    /**
     * getUseMemoryRangesUsingLoader with the memory type's own page size.
     */
    public ArrayList<MemoryRegion> getUsedRangesWithinComponentMemories(Class memoryClass, long Start, long End) {
        // For an absent type, getPageSize returns Integer.MAX_VALUE, and the scan that follows
        // finds no memory or descriptor and returns an empty list.
        return getUseMemoryRangesUsingLoader(memoryClass, getPageSize(memoryClass), Start, End);
    }

    /**
     * The stored value is used by every later getUsedMemoryRanges(Class) call for this type. It
     * must be positive, because the plain scan divides by it. The call does nothing for a type the
     * device lacks.
     */
    public void setPageSize(Class memoryClass, int numWords) {
        if(dataStore != null) {
            MemoryDescriptor memoryDescriptor = dataStore.getMemoryDescriptor(memoryClass);
            if(memoryDescriptor != null) {
                memoryDescriptor.setPageSize(numWords);
            }
        }
    }

    /**
     * Returns Integer.MAX_VALUE when there is no store or the device has no such memory type.
     */
    public int getPageSize(Class memoryClass) {
        int retVal = Integer.MAX_VALUE;
        if(dataStore != null) {
            MemoryDescriptor memoryDescriptor = dataStore.getMemoryDescriptor(memoryClass);
            if(memoryDescriptor != null) {
                retVal = memoryDescriptor.getPageSize();
            }
        }
        return retVal;
    }
}
