/*
 * Combines several load-saves, each with its own offset, behind one object. Components are
 * searched in the order they were added, and the first one whose range matches handles the
 * request. Save is not overridden, so the inherited Save calls findOffsetForRange per range and
 * picks up the matching component's offset.
 */
package com.microchip.mplab.mdbcore.loader.util;

import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.program.interfaces.CODEBLOCK;

import java.util.ArrayList;
import java.util.List;

/**
 * A load-save made of several component load-saves, each with its own offset.
 * Loading and offset lookups are delegated to the first component containing the address.
 */
class MemLoadSaveComposite extends MemLoadSave {

    /**
     * Insertion order is search order.
     */
    private final List<MemLoadSave> components = new ArrayList<>();

    public MemLoadSaveComposite(MemoryModel memory, xPIC device) {
        super(memory, device);
    }

    public void addComponent(MemLoadSave mls) {
        components.add(mls);
    }

    @Override
    public long findOffsetForRange(long address, long size) {
        // Null components are skipped; when no component holds the range, the composite's own
        // offset is used (for AVR user IDs this is the lowest magic offset).
        for (MemLoadSave mem : components) {
            if (mem!= null && mem.Contains(address, size)) {
                return mem.offset;
            }
        }
        return offset;
    }

    @Override
    public boolean Contains(CODEBLOCK cb) {
        // Only the components are consulted, never the composite's own memory.
        for (MemLoadSave mls : components) {
            if (mls.Contains(cb)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int Load(CODEBLOCK cb) {
        for (MemLoadSave mls : components) {
            if (mls.Contains(cb)) {
                return mls.Load(cb);
            }
        }
        // -1 marks a block that no component holds, as distinct from a write of zero bytes.
        return -1;
    }
       @Override
    public String toString() {
        final StringBuilder sb= new StringBuilder();
        sb.append("Components: [\n");
        components.forEach(comp ->sb.append(comp.toString()).append("\n"));
        sb.append("]");  
        return sb.toString();
    }
}
