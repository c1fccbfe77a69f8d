/*
 * Holds pointer class data for each level as three parallel lists of class values, target sizes
 * and base offsets, where position i in each list describes the same level. The copy constructor
 * copies another instance's list contents into fresh lists, and clear empties all three lists.
 * Every getter returns 0 when its list is empty. The indexed getters fall back to the last element
 * when the index is outside the list, so asking for a deeper level than was recorded yields the
 * innermost entry.
 */
package com.microchip.mplab.mdbcore.program;

import com.microchip.mplab.mdbcore.common.debug.interfaces.ELFPointerClassInfo;

import java.util.ArrayList;

public class ELFPointerClassInfoDefault implements ELFPointerClassInfo {

    /**
     * Indexed in parallel with the two lists below, but each getter reads only its own list, so
     * lists of different lengths answer from different last positions.
     */
    public ArrayList<Long>  pointerClasses;
    public ArrayList<Integer> pointerClassTargetSizes;
    public ArrayList<Long> pointerClassBaseOffsets;
    /**
     * Reported by getNumEntries. It is set only by assignment or by copying, never derived from
     * the list sizes.
     */
    public byte numLevels = 0;


    public ELFPointerClassInfoDefault() {
        this.pointerClasses = new ArrayList<Long>();
        this.pointerClassTargetSizes = new ArrayList<Integer>();
        this.pointerClassBaseOffsets = new ArrayList<Long>();
    }
    public ELFPointerClassInfoDefault(ELFPointerClassInfoDefault o) {
        this();
        // A null source leaves the new object with empty lists and zero levels.
        if(o != null) {
            this.numLevels = o.numLevels;
            this.pointerClasses.addAll(o.pointerClasses);
            this.pointerClassTargetSizes.addAll(o.pointerClassTargetSizes);
            this.pointerClassBaseOffsets.addAll(o.pointerClassBaseOffsets);
           
        }
    }

    public byte getNumEntries() {
        return numLevels;
    }

    public void clear() {
        pointerClasses.clear();
        pointerClassTargetSizes.clear();
        pointerClassBaseOffsets.clear();
    }

    @Override
    public long getFirstPointerClass() {
        if(pointerClasses != null) {
            if(pointerClasses.size() < 1) return 0;
            return pointerClasses.get(0);
        }
        return 0;
    }

    @Override
    public long getLastPointerClass() {
        if(pointerClasses != null) {
            if(pointerClasses.size() < 1) return 0;
            return pointerClasses.get(pointerClasses.size() - 1);
        }
        return 0;
    }
    @Override
    public long getFirstPointerClassBaseOffset() {
        if(pointerClassBaseOffsets != null) {
            if(pointerClassBaseOffsets.size() < 1) return 0;
            return pointerClassBaseOffsets.get(0);
        }
        return 0;
    }

    @Override
    public long getLastPointerClassBaseOffset() {
        if(pointerClassBaseOffsets != null) {
            if(pointerClassBaseOffsets.size() < 1) return 0;
            return pointerClassBaseOffsets.get(pointerClassBaseOffsets.size() - 1);
        }
        return 0;
    }
    @Override
    public int getFirstPointerClassTargetSize() {
        if(pointerClassTargetSizes != null) {
            if(pointerClassTargetSizes.size() < 1) return 0;
            return pointerClassTargetSizes.get(0);
        }
        return 0;
    }

    @Override
    public int getLastPointerClassTargetSize() {
        if(pointerClassTargetSizes != null) {
            if(pointerClassTargetSizes.size() < 1) return 0;
            return pointerClassTargetSizes.get(pointerClassTargetSizes.size() - 1);
        }
        return 0;
    }

    @Override
    public long getPointerClass(int idx) {
        if(pointerClasses != null) {
            int lastIdx = pointerClasses.size() - 1;
            if(lastIdx < 0) return 0;
            // Example: with three entries, idx 1 returns the second entry, while idx 5 or -1
            // returns the third (lastIdx 2).
            return (idx < 0 || idx > lastIdx) ? pointerClasses.get(lastIdx) : pointerClasses.get(idx);
        }
        return 0;
    }

    @Override
    public int getPointerClassTargetSize(int idx) {
        if(pointerClassTargetSizes != null) {
            int lastIdx = pointerClassTargetSizes.size() - 1;
            if(lastIdx < 0) return 0;
            return (idx < 0 || idx > lastIdx) ? pointerClassTargetSizes.get(lastIdx) : pointerClassTargetSizes.get(idx);
        }
        return 0;
    }

    @Override
    public long getPointerClassBaseOffset(int idx) {
        if(pointerClassBaseOffsets != null) {
            int lastIdx = pointerClassBaseOffsets.size() - 1;
            if(lastIdx < 0) return 0;
            return (idx < 0 || idx > lastIdx) ? pointerClassBaseOffsets.get(lastIdx) : pointerClassBaseOffsets.get(idx);
        }
        return 0;
    }

    
}
