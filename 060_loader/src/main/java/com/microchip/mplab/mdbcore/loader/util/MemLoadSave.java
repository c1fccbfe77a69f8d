/*
 * Converts between program code blocks and a device memory by shifting each block address by an
 * offset: Load writes a block at its address minus the offset, and Save reads memory ranges back
 * into blocks of at most 16 bytes with the offset added back. The static create factory picks the
 * subclass from the memory type and device family, sets EEData and DataFlash offsets, and attaches
 * the result to model-change events of an MCMemoryModel. destroy undoes that attachment. Update
 * and SetAddressMode replace the Memory view used by all later Load, Save and Contains calls.
 */
package com.microchip.mplab.mdbcore.loader.util;

import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.Region;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.crownkingx.xRegion;
import com.microchip.mplab.mdbcore.common.debug.exceptions.MDBCommonExceptionTrapLogger;
import com.microchip.mplab.mdbcore.memory.ComponentMemory;
import com.microchip.mplab.mdbcore.memory.Memory;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.memory.memories.MCMemoryModel;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.mdbcore.memory.memorytypes.DataFlash;
import com.microchip.mplab.mdbcore.memory.memorytypes.EEData;
import com.microchip.mplab.mdbcore.memory.memorytypes.FlashData;
import com.microchip.mplab.mdbcore.memory.memorytypes.UserID;
import com.microchip.mplab.mdbcore.program.interfaces.CODEBLOCK;
import com.microchip.mplab.util.observers.Observer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Node;

/**
 * Loads code blocks into a memory and saves the memory contents back to code blocks.
 * There are special handlers for the kinds of memory types and device families.
 */
public class MemLoadSave implements Observer {

    static final Logger LOGGER = Logger.getLogger(MemLoadSave.class.getName());

    /**
     * Convenience for finding a MemoryModel in List generally of all the possible MemoryModels under
     * Program's control.
     * <p>
     * Returns null if there is no matching MemoryModel/MemLoadSave combination.
     *
     * @param memories The total available memories.
     * @param memtype  The type to look for.
     * @return The found memory/null if none found.
     */
    public static MemoryModel findMemoryModel(List<MemLoadSave> memories, Class<? extends MemoryModel> memtype) {
        // Linear scan where the first entry whose model type is exactly memtype wins; class
        // identity is compared, so a subclass of memtype does not match, and an empty list or no
        // match gives null.
        for (MemLoadSave mem : memories) {
            if (mem.getModel().Type() == memtype) {
                return mem.getModel();
            }
        }

        return null;
    }

    protected Memory memory;
    /**
     * Amount by which code-block addresses exceed memory addresses: Load subtracts it and Save
     * adds it back. It stays 0 unless create, an AVR helper or a subclass constructor sets it.
     */
    protected long offset = 0;
    /**
     * Save splits each range into chunks of at most this many bytes, so a 40-byte range becomes
     * blocks of 16, 16 and 8.
     */
    protected final int CODEBLOCK_DATA_SIZE = 16; // maximum number of data bytes per code block
    /**
     * Word size and increment are copied from the model at construction; codeBlocksForRange uses
     * them to turn a byte count into an address step.
     */
    protected int wsize;
    protected int winc;

    @Override
    public String toString() {
        return String.format("%s offset: 0x%s wsize: %d winc: %d",
                memory.GetMemoryModel().Type().getSimpleName(),
                Long.toHexString(offset),
                wsize,
                winc);
    }

    /**
     * C'tor.
     *
     * @param memory The memory model to load into and save from.
     * @param device xPIC within device
     */
    protected MemLoadSave(MemoryModel memory, xPIC device) {
        // Starts in virtual address mode; SetAddressMode can switch to the physical view of the
        // same model.
        this.memory = memory.GetVirtualMemory();
        winc = memory.WordIncrement();
        wsize = memory.WordSize();
    }

    /**
     * Do we contain this range of bytes?
     *
     * @param address
     * @param size
     * @return
     */
    public boolean Contains(long address, long size) {
        // Intersects is used, so a range that only partly overlaps this memory still counts as
        // contained.
        return this.memory.Intersects(address - offset, size);
    }

    /**
     * Do we contain this flow of bytes?
     *
     * @param cb
     * @return
     */
    public boolean Contains(CODEBLOCK cb) {
        return this.memory.Intersects(cb.getAddress() - offset, cb.getSize());
    }

    /**
     * Finds the offset to use for the given range.
     *
     * @param address start of the range
     * @param size size of the range
     * @return the offset of this memory
     */
    public long findOffsetForRange(long address, long size) {
        // The base class uses one offset for every range; MemLoadSaveComposite overrides this to
        // return the offset of the component that holds the range.
        return offset;
    }

    /**
     * For comparisons/loading
     *
     * @return
     */
    public MemoryModel getModel() {
        return memory.GetMemoryModel();
    }

    /**
     * If {@link MemoryModel} changes, we can replace the memory model under running
     *
     * @param what {@link Observer}'s update parameter. (May be a {@link MemoryEvent}.)
     */
    @Override
    public void Update(Object what) {
        if (what instanceof MemoryEvent) {
            MemoryEvent evt = (MemoryEvent) what;
            // Only MODEL_CHANGED events swap the memory, and the swap always takes the model's
            // virtual view, so a physical mode chosen through SetAddressMode returns to virtual
            // after a model change.
            if (MemoryEvent.EVENTS.MODEL_CHANGED == evt.EventType()) {
                MemoryModel model = memory.GetMemoryModel();
                memory = model.GetVirtualMemory();
            }
        }
    }

    public Memory getMemory() {
        return this.memory;
    }

    public static enum ADDRESS_MODE {
        VIRTUAL, PHYSICAL
    }

    public void SetAddressMode(ADDRESS_MODE mode) {
        if (mode == ADDRESS_MODE.VIRTUAL) {
            // Only the addressing view changes; the model stays the same.
            this.memory = memory.GetMemoryModel().GetVirtualMemory();
        } else {
            this.memory = memory.GetMemoryModel().GetPhysicalMemory();
        }
    }

    /**
     * Load this codeblock into this memory.
     *
     * @param cb The code block to load.
     * @return The number of bytes that were actually loaded.
     */
    public int Load(CODEBLOCK cb) {
        // Example: a block at 0x1010 with offset 0x1000 is written starting at memory address
        // 0x10; the returned count is narrowed to int.
        return (int) memory.Write(cb.getAddress() - offset, cb.getSize(), cb.getCode());
    }

    /*
     * Saves the current state of the given ranges of this memory to CODEBLOCKs
     */
    public List<CODEBLOCK> Save(Collection<MemoryRange> ranges) {
        LinkedList<CODEBLOCK> cbs = new LinkedList<>();
        // A ROM memory gives an empty list, so nothing is saved from it.
        if (memory.IsROM()) {
            return cbs;
        }
        ranges.forEach(r -> {
            // The offset is looked up per range so composite subclasses can apply the matching
            // component's offset; this local shadows the field.
            long offset = this.findOffsetForRange(r.Address(), r.Size());
            cbs.addAll(codeBlocksForRange(r, memory, offset));
        });

        return cbs;
    }

    List<CODEBLOCK> codeBlocksForRange(MemoryRange r, Memory memory, long addressOffset) {
        List<CODEBLOCK> cbs = new ArrayList<>();

        long address = r.Address();
        long size = r.Size();
        long total = 0;
        final long FWORDSIZE = wsize;
        final int FWINC = winc;
        // Each pass reads one chunk and advances the address by cbsize*winc/wsize. For example,
        // with wsize 2 and winc 1, a 16-byte chunk moves the address by 8.
        while (total < size) {
            int cbsize = Math.min((int) (size - total), CODEBLOCK_DATA_SIZE);

            byte[] code = new byte[cbsize];
            // When a chunk reads nothing it is skipped, which leaves a gap in the output, but
            // total and address still advance past it.
            if (memory.Read(address, cbsize, code) != 0) { // zero if nothing could be read
                // Adding the offset back reverses the subtraction done in Load.
                final long offsetAddr = address + addressOffset;
                LOGGER.fine(() -> "Add codeblock: " + Long.toHexString(offsetAddr) + " size: " + cbsize);
                CODEBLOCK cb = new CODEBLOCK(offsetAddr, code);
                cbs.add(cb);
            }
            total += cbsize;
            address += (cbsize * FWINC / FWORDSIZE);
        }
        return cbs;
    }

    /**
     * @param memory
     * @param device
     */
    public static MemLoadSave create(MemoryModel memory, xPIC device) {
        MemLoadSave mem = null;

        // Dispatch is first by memory type, then by device family; types not listed fall to a
        // plain MemLoadSave.
        if (memory instanceof ConfigurationBits) {
            switch (device.getFamily()) {
                case PIC24:
                case DSPIC30:
                case DSPIC33:
                    // Two-byte configuration words on these families are stored as 4-byte padded
                    // units in code blocks; any other word size uses the unpadded base class.
                    if (memory.WordSize() == 2) {
                        mem = new MemLoadSaveWordPadded(memory, device);
                    } else {
                        mem = new MemLoadSave(memory, device);
                    }
                    break;
                case AVR:
                    mem = MemLoadSave.avrCreateConfigurationBitsMemLoadSave(device, memory);
                    break;
                default:
                    mem = new MemLoadSave(memory, device);
                    break;
            }
        } else if (memory instanceof UserID) {
            // DSPIC30 is not listed for user IDs, so it takes the default plain MemLoadSave.
            switch (device.getFamily()) {
                case PIC24:
                case DSPIC33:
                    if (memory.WordSize() == 2) {
                        mem = new MemLoadSaveWordPadded(memory, device);
                    } else {
                        mem = new MemLoadSave(memory, device);
                    }
                    break;
                case AVR:
                    mem = MemLoadSave.avrCreateUserIDMemLoadSave(memory, device);
                    break;
                default:
                    mem = new MemLoadSave(memory, device);
                    break;
            }
        } else if (memory instanceof EEData || memory instanceof FlashData || memory instanceof DataFlash) {
            switch (device.getFamily()) {
                case PIC24:
                case DSPIC30:
                case DSPIC33:
                    mem = new MemLoadSaveWordPadded(memory, device);
                    break;
                case AVR:
                    // mem is still null here and the helper returns it unchanged when no component
                    // memory starts at the range's first address, so this path can leave mem null.
                    mem = MemLoadSave.avrCreateEEPromMemLoadSave(memory, device, mem);
                    break;
                case Midrange:
                case Baseline:
                    mem = new MemLoadSaveBytePadded(memory, device);
                    break;
                default:
                    mem = new MemLoadSave(memory, device);
                    break;
            }
            // The null check is needed because the AVR path can give no load-save. FlashData keeps
            // offset 0.
            if (mem != null) {
                if (memory instanceof EEData && device.getMemTraits().hasEEDataMagic()) {
                    mem.offset = device.getMemTraits().getEEDataMagicOffset();
                } else if (memory instanceof DataFlash) {
                    mem.offset = device.getMainPartition().getDataFlashSpaceMagicOffset();
                }
            }
        } else {
            mem = new MemLoadSave(memory, device);
        }

        // Only an MCMemoryModel is attached, so only those load-saves follow model changes through
        // Update.
        if (memory instanceof MCMemoryModel) {
            MCMemoryModel m = (MCMemoryModel) memory;
            m.Attach(mem, MemoryEvent.EVENTS.MODEL_CHANGED);
        }

        return mem;
    }

    private static MemLoadSave avrCreateEEPromMemLoadSave(MemoryModel memory, xPIC device, MemLoadSave mem) {
        // The (0, 0) default applies to FlashData, which then matches a component whose base
        // address is 0.
        Pair<Long, Long> range = new Pair<>(Long.valueOf(0), Long.valueOf(0));
        if (memory instanceof EEData) {
            range = device.getMainPartition().getMagicEEDataRange();
        } else if (memory instanceof DataFlash) {
            range = device.getMainPartition().getDataFlashSpaceRange();
        }
        for (ComponentMemory cm : memory.GetComponentMemories()) {
            // range.first is unboxed for this comparison; the first matching component wins.
            if (cm.BaseAddress() == range.first) {
                mem = new MemLoadSaveRelative(memory, device, cm.BaseAddress());
                break;
            }
        }
        return mem;
    }

    private static MemLoadSave avrCreateUserIDMemLoadSave(MemoryModel memory, xPIC device) {
        MemLoadSaveComposite compositeMem = new MemLoadSaveComposite(memory, device);
        // Tracks the smallest magic offset among the matched user ID regions; the composite uses
        // it as its fallback offset. With no match it stays Long.MAX_VALUE.
        long lowestOffset = Long.MAX_VALUE;
        for (ComponentMemory cm : memory.GetComponentMemories()) {
            for (Node userIdNode : device.getMainPartition().getUserIDRegions()) {
                Region userId = new Region(userIdNode);
                // Each component memory is matched against the user ID regions by real start
                // address, and the first match produces a relative load-save with that region's
                // magic offset.
                if (cm.BaseAddress() == userId.getRealBeginAddr()) {
                    MemLoadSave mem = new MemLoadSaveRelative(memory, device, cm.BaseAddress());
                    mem.offset = userId.getMagicOffset();
                    lowestOffset = Math.min(mem.offset, lowestOffset);
                    compositeMem.addComponent(mem);
                    break;
                }
            }
        }
        compositeMem.offset = lowestOffset;

        return compositeMem;
    }

    private static MemLoadSave avrCreateConfigurationBitsMemLoadSave(xPIC device, MemoryModel memory) {
        MemLoadSave mem;
        List<Node> dcrRegions = device.getMainPartition().getDCRRegions();
        // Sorted ascending by real start address so that element 0 is the lowest region; get(0)
        // throws if there are no DCR regions.
        dcrRegions.sort(new RegionSort());
        Node lowestRegionNode = dcrRegions.get(0);
        Region r = new xRegion(lowestRegionNode);
        long lowestRegionAddress = r.getRealBeginAddr();
        // When the lowest DCR region starts above 0, each region gets its own relative load-save
        // inside a composite; when it starts at 0, a plain MemLoadSave is used.
        if (lowestRegionAddress != 0) {
            MemLoadSaveComposite compositeMLS = new MemLoadSaveComposite(memory, device);
            for (Node dcrRegion : dcrRegions) {
                r = new xRegion(dcrRegion);
                MemLoadSaveRelative rel = null;
                // With component memories present, the first one that holds the whole region is
                // bound exclusively to the new relative load-save.
                if (!memory.GetComponentMemories().isEmpty()) {
                    for (ComponentMemory compMem : memory.GetComponentMemories()) {
                        if (compMem.Contains(r.getRealBeginAddr(), r.getSize())) {
                            rel = new MemLoadSaveRelative(memory, device, compMem, r.getRealBeginAddr());
                            break;
                        }
                    }
                } else {
                    // Without component memories the region start is used as the base address and
                    // a warning is logged.
                    rel = new MemLoadSaveRelative(memory, device, r.getRealBeginAddr());
                    MDBCommonExceptionTrapLogger.LogException("Warning! AVR configuration memory appears to be initialized incorrectly", Level.ALL, true);
                }
                // The region's magic offset replaces any offset set by the constructor.
                rel.offset = r.getMagicOffset();
                compositeMLS.addComponent(rel);
            }
            mem = compositeMLS;
        } else {
            mem = new MemLoadSave(memory, device);
        }
        return mem;
    }

    public static void destroy(MemLoadSave mem) {
        // The assertion is checked only when assertions are enabled.
        assert mem != null : "MemLoadSave parameter to destroy cannot be null.";
        MemoryModel mm = mem.getModel();
        // Mirrors the Attach done in create, so the object stops receiving model-change events.
        if (mm != null && mm instanceof MCMemoryModel) {
            MCMemoryModel m = (MCMemoryModel) mm;
            m.Detach(mem, MemoryEvent.EVENTS.MODEL_CHANGED);
        }

    }

    /**
     * Orders DCR region nodes by real start address for avrCreateConfigurationBitsMemLoadSave.
     */
    private static class RegionSort implements Comparator<Node> {

        public RegionSort() {
        }

        @Override
        public int compare(Node o1, Node o2) {
            Region r1 = new xRegion(o1);
            Region r2 = new xRegion(o2);

            long x = r1.getRealBeginAddr();
            long y = r2.getRealBeginAddr();
            // Comparing explicitly avoids the overflow that subtracting two longs and narrowing
            // the result could cause.
            return (x < y) ? -1 : ((x == y) ? 0 : 1);
        }

    }

}
