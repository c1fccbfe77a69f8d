/*
 * Memory data made of several separate ranges, each stored with an optional region ID in infos.
 * getMemDatas expands the container into one MemData per range, and getRanges and getMemoryRanges
 * report the same ranges as pairs or as new MemoryRange objects.
 */
package com.microchip.mplab.mdbcore.RI4Tool.data.helpers;

import com.microchip.crownking.Pair;
import com.microchip.mplab.mdbcore.RI4Tool.utils.MemoryRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Optional;

public class DisjointedMemData extends MemData {

    @Override
    public Collection<Pair<Long, Long>> getRanges() {
        ArrayList<Pair<Long, Long>> r = new ArrayList<Pair<Long, Long>>();
        for (DisjointedMemDataInfo i : infos) {
            r.add(new Pair(i.range.Start, i.range.End));
        }
        return r;
    }

    public ArrayList<MemoryRange> getMemoryRanges() {
        ArrayList<MemoryRange> newRanges = new ArrayList<MemoryRange>();
        for(DisjointedMemDataInfo i : infos) {
            newRanges.add(new MemoryRange(i.range.Start, i.range.End, i.range.Type, i.range.isExternal, i.range.isWritable, i.range.isBackup));
        }
        return newRanges;
    }

    public void addNewRange(MemoryRange range) {
        infos.add(new DisjointedMemDataInfo(range));
    }

    public void addNewRange(MemoryRange range, String regionId) {
        DisjointedMemDataInfo dInfo = new DisjointedMemDataInfo(range);
        dInfo.regionId = regionId;
        infos.add(dInfo);
    }

    /**
     * Each entry starts as a Clone of this container, so fields not overwritten here come from the
     * container. For example, two ranges give two MemData objects with their own addresses, type,
     * writability, backup flag and region ID.
     */
    public Collection<MemData> getMemDatas(boolean excludeExternal) {
        ArrayList<MemData> mds = new ArrayList<MemData>();
        for (DisjointedMemDataInfo i : infos) {
            if (excludeExternal && i.range.isExternal) continue;
            MemData md = Clone();
            md.StartAddress = i.range.Start;
            md.EndAddress =i.range.End;
            md.type = i.range.Type;
            md.isProgrammable = i.range.isWritable;
            md.isBackup = i.range.isBackup;
            md.regionId = i.regionId;
            mds.add(md);
        }
        return mds;
    }

    @Override
    public DisjointedMemData Clone() {
        DisjointedMemData dMemData = (DisjointedMemData)super.Clone();
        ArrayList<MemoryRange> newRanges = new ArrayList<MemoryRange>();
        for(MemoryRange m : newRanges) {
            MemoryRange r = new MemoryRange(m.Start, m.End, m.Type, m.isExternal, m.isWritable, m.isBackup);
            addNewRange(r);
        }
        return dMemData;
    }

    public String getRegionId(MemoryRange mr) {
        String retVal = "";
        // Matches only on exact Start and End; the first match wins, and no match yields "".
        Optional<DisjointedMemDataInfo> i = infos.stream().filter(x -> x.range.Start == mr.Start && x.range.End == mr.End).findFirst();
        if (i.isPresent()) retVal = i.get().regionId;
        return retVal;
    }

    ArrayList<DisjointedMemDataInfo> infos = new ArrayList<DisjointedMemDataInfo>();

    class DisjointedMemDataInfo {
        MemoryRange range;

        public DisjointedMemDataInfo(MemoryRange range) {
            this.range = range;
        }

        /**
         * Defaults to "" when a range is added without an ID.
         */
        String regionId ="";
    }
}
