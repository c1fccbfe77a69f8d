package com.microchip.mplab.mdbcore.loader.util;

import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.memory.ComponentMemory;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.program.interfaces.CODEBLOCK;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * This MemLoadSave is used when loading codeblock relative to the actual baseAddress of their associated memory
 * instead of accessing this memory directly.<br/>
 * <br/>
 * This results in having codeblocks whose address is offset from us by the baseAddress of their memory.
 */
class MemLoadSaveRelative extends MemLoadSave {

    private final long baseAddress;
    /**
     * Set only by the component constructor; when present, ranges inside it are accepted without
     * the intersect check.
     */
    ComponentMemory exclusiveMemoryComponent = null;

    /**
     * C'tor.
     *
     * @param memory The memory model to load into and save from.
     * @param device xPIC within device
     * @param baseAddress the base address of the memory.
     */
    public MemLoadSaveRelative(MemoryModel memory, xPIC device, long baseAddress) {
        super(memory, device);
        this.baseAddress = baseAddress;
    }

    /**
     * C'tor.
     *
     * @param memory The memory model to load into and save from.
     * @param device xPIC within device
     * @param component the component memory
     * @param magicOffset the offset to be used referring to this component.
     */
    public MemLoadSaveRelative(MemoryModel memory, xPIC device, ComponentMemory component, long magicOffset) {
        super(memory, device);
        this.offset = magicOffset;
        this.baseAddress = component.BaseAddress();
        exclusiveMemoryComponent = component;
    }

    /**
     * Do we contain this range of bytes?
     *
     * @param address starting address
     * @param size number of bytes
     * @return true if we contain that range.
     */
    @Override
    public boolean Contains(long address, long size) {
        if (exclusiveMemoryComponent != null && exclusiveMemoryComponent.Contains(address, size)) {
            return true;
        }
        // The address is taken as relative, so it is tried against this instance's base, as Load uses.
        if (this.memory.Intersects((address + baseAddress) - offset, size)) {
            return true;
        }
        return false;
    }

    /**
     * Do we contain this flow of bytes?
     *
     * @param cb code block
     * @return whether we contain that code block
     */
    @Override
    public boolean Contains(CODEBLOCK cb) {
        return Contains(cb.getAddress(), cb.getSize());
    }

    @Override
    public int Load(CODEBLOCK cb) {
        // The block address is relative to the base, so the base is added back before the offset
        // is removed.
        return (int) memory.Write((cb.getAddress() + baseAddress) - offset, cb.getSize(), cb.getCode());
    }

    @Override
    public List<CODEBLOCK> Save(Collection<MemoryRange> ranges) {
        LinkedList<CODEBLOCK> cbs = new LinkedList<>();
            ranges.forEach(r -> {
                // Saved blocks get the offset added and the base subtracted, which undoes the
                // mapping Load applied.
                cbs.addAll(codeBlocksForRange(r, memory, this.offset - this.baseAddress));
        });

        return cbs;
    }
}
