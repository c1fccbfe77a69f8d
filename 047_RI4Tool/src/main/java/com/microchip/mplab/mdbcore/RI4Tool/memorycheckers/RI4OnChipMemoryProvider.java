/*
 * Gathers memory read requests per memory type, has the program handler read them as one batch,
 * and serves words and byte slices from the resulting buffers. addReadRanges turns each address
 * pair into a MemRegionAndData and combines it with the ranges already queued, type by type,
 * through HelpfulMethods.OrderMemRegions. performReads passes the whole readRanges list to
 * ProgramHandler.ReadCustomRange. getMemoryWord and getMemoryRangeData then copy from the Buffer
 * of the first queued range that covers the request, and clear empties the queue.
 */
package com.microchip.mplab.mdbcore.RI4Tool.memorycheckers;

import com.microchip.crownking.Pair;
import com.microchip.mplab.mdbcore.RI4Tool.MemoryHandler;
import com.microchip.mplab.mdbcore.RI4Tool.ProgramHandler;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.HelpfulMethods;
import com.microchip.mplab.mdbcore.RI4Tool.utils.MemRegionAndData;
import com.microchip.mplab.mdbcore.RI4Tool.utils.MemoryRange;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.common.debug.interfaces.OnChipMemory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class RI4OnChipMemoryProvider implements OnChipMemory {

    ProgramHandler pgmHandler;
    /**
     * Only createEfficientReads assigns this list, replacing it wholesale; hasReads reports
     * whether it holds anything.
     */
    List<MemRegionAndData> readRanges = new ArrayList<>();
    HelpfulMethods hm = new HelpfulMethods();
    RI4DataInterface data;

    @Override
    public boolean hasReads() {
       return !readRanges.isEmpty();
    }

    public RI4OnChipMemoryProvider(ProgramHandler pHandler, RI4DataInterface d) {
        pgmHandler = pHandler;
        data = d;
    }

    public void performReads() throws RIExceptions{
        pgmHandler.ReadCustomRange(readRanges);
    }

    public void clear() {
        readRanges.clear();
    }

    @Override
    public void addReadRanges(List<Pair<Long, Long>> ranges, int bytesPerAddr, Object type) {
        createEfficientReads(createMemRegionAndDataList(ranges, bytesPerAddr, type));
    }

    /**
     * Returns null when no entry of the type fully contains startAddr..endAddr (both inclusive),
     * including a request that spans two adjacent entries. Example: entry 0x1000..0x10FF at 2
     * bytes per address with request 0x1004..0x1007 copies 8 bytes from buffer index 8.
     */
    public byte[] getMemoryRangeData(long startAddr, long endAddr, Object type) {
        RI4DataInterface.RI4MemTypes t = convertTypeObject(type);
        byte[] retData = null;
        List<MemRegionAndData> mrds = getAllofType(readRanges, t);
        if (!mrds.isEmpty()) {
            Optional<MemRegionAndData> range = mrds.stream()
                    .filter(x -> (x.range.Start <= startAddr) && (x.range.End >= endAddr)).findFirst();
            if (range.isPresent()) {
                MemRegionAndData mrd = range.get();
                int size = (int) ((endAddr - startAddr + 1 ) * mrd.BytesPerAddr);
                int index = (int) ((startAddr - mrd.range.Start) * mrd.BytesPerAddr);
                retData = Arrays.copyOfRange(mrd.Buffer, index, index + size);
            }
        }
        return retData;
    }

    @Override
    public Long getMemoryWord(long addr, int bytesPerWord, Object type) {
        RI4DataInterface.RI4MemTypes t = convertTypeObject(type);
        Long retVal = null;
        List<MemRegionAndData> mrds = getAllofType(readRanges, t);
        if (!mrds.isEmpty()) {
            // The address count comes from the first entry of the type: bytesPerWord 4 at 2 bytes
            // per address gives endAddr = addr + 1.
            long endAddr = addr + ((bytesPerWord / mrds.get(0).BytesPerAddr)) - 1;
            retVal = hm.GetWordsizeValue(bytesPerWord, getMemoryRangeData(addr, endAddr, t), true);
        }
        return retVal;
    }

    /**
     * Accepts an RI4MemTypes as is or maps an MPLAB memory Class through MemoryHandler; anything
     * else, null included, yields null.
     */
    private RI4DataInterface.RI4MemTypes convertTypeObject(Object type) {
        RI4DataInterface.RI4MemTypes t = null;
        if (type instanceof RI4DataInterface.RI4MemTypes) {
            t = (RI4DataInterface.RI4MemTypes) type;
        } else if (type instanceof Class) {
            t = MemoryHandler.MPLABMemClass2RI4MemType((Class) type, false);
        }
        return t;
    }

    private List<MemRegionAndData> createMemRegionAndDataList(List<Pair<Long, Long>> ranges, int bytesPerAddr, Object type) {
        RI4DataInterface.RI4MemTypes t = convertTypeObject(type);
        List<MemRegionAndData> mrds = new ArrayList<>();
        // An unrecognised type leaves the list empty, so addReadRanges then queues nothing new.
        if (t != null) {
            for (Pair<Long, Long> p : ranges) {
                long start = p.first;
                long end = p.second;
                MemoryRange mr = new MemoryRange(start, end, t, false, true, false);
                MemRegionAndData mrd = new MemRegionAndData(mr, bytesPerAddr);
                mrds.add(mrd);
            }
        }
        return mrds;
    }

    /**
     * For each memory type the new and queued entries are combined; a type with neither adds only
     * two empty lists. The result replaces readRanges, with each entry rebuilt from its region and
     * a bytes-per-address value only.
     */
    private void createEfficientReads(List<MemRegionAndData> ranges) {
        List<MemRegionAndData> newRanges = new ArrayList<>();

        Stream.of(RI4DataInterface.RI4MemTypes.values()).forEach(x -> {
            List<MemRegionAndData> one = getAllofType(ranges, x);
            List<MemRegionAndData> two = getAllofType(readRanges, x);
            if (one.isEmpty() && two.isEmpty()) {
                newRanges.addAll(one);
                newRanges.addAll(two);
            } else {
                newRanges.addAll(getCombinedRanges(one, two));
            }
        });

        readRanges = newRanges;
    }

    /**
     * Any exception while filtering, such as an entry whose Type is null, yields an empty list.
     */
    private List<MemRegionAndData> getAllofType(List<MemRegionAndData> ranges, RI4DataInterface.RI4MemTypes type) {
        List<MemRegionAndData> test = new ArrayList<>();
        try {
            test = ranges.stream().filter(x -> x.range.Type.equals(type)).collect(Collectors.toList());
        } catch (Exception e) {
        }

        return test;
    }

    /**
     * All merged entries get the bytes per address of the first entry found, the new list taking
     * precedence; the caller ensures at least one list is non-empty. one is extended in place,
     * which is harmless because getAllofType built it fresh.
     */
    private List<MemRegionAndData> getCombinedRanges(List<MemRegionAndData> one, List<MemRegionAndData> two) {
        // either list may be empty, take the size from whichever has entries
        int bytesPerAddr = one.isEmpty() ? two.get(0).BytesPerAddr : one.get(0).BytesPerAddr;
        one.addAll(two);
        List<MemoryRange> regions = one.stream().map(x -> x.range).collect(Collectors.toCollection(ArrayList::new));
        // OrderMemRegions works on the region list in place, and each region left in it becomes
        // one entry.
        hm.OrderMemRegions(regions);
        List<MemRegionAndData> oneCombined = new ArrayList<>();
        regions.stream().forEach(x -> oneCombined.add(new MemRegionAndData(x, bytesPerAddr)));
        return oneCombined;
    }

}
