/*
 * Splits a memory block into sub-ranges that skip the gaps between registers of the
 * "ConfigFuseSector", as listed by the partition's register map. breakIntoRangesAroundAdjustPoints
 * turns each gap into an inclusive address pair and keeps the gaps that lie inside the block. It
 * then computes the ranges that remain and wraps them in a DisjointedMemData. It returns null when
 * no gap falls inside the block or no range is left.
 */
package com.microchip.mplab.mdbcore.RI4Tool.data.helpers;

import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.AdjustPoint;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.mdbcore.RI4Tool.utils.MemoryRange;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class AdjustPointHandler {
    public DisjointedMemData breakIntoRangesAroundAdjustPoints(MemData md, xMemoryPartition xmp) throws RIExceptions{
        
        // Each key is a gap's start address, and the adjust point's XML node carries the gap
        // length in its edc:offset attribute.
        Map<Long, AdjustPoint> regGaps = xmp.getRegisterMap().getInterRegisterGaps("ConfigFuseSector");
        DisjointedMemData dMd = null;
        // A gap is kept only if it lies wholly inside the block's inclusive
        // StartAddress..EndAddress; a gap that crosses either end is dropped.
        List<Pair<Long, Long>> gapAddrs = getAddressGaps(regGaps)
                                            .stream()
                                            .filter(addrs->addrs.first >= md.StartAddress && addrs.second <= md.EndAddress)
                                            .collect(Collectors.toList());
        if (gapAddrs.isEmpty()) return dMd;
        
        List<Pair<Long, Long>> memRanges = getRangesExcludingGaps(md, gapAddrs);        
        if (memRanges.isEmpty()) return dMd;
        
        dMd = createDisjointedMemData(memRanges, md);
        
        return dMd;
    }
    
    /**
     * Each gap becomes an inclusive (start, end) pair. For example, key 0x100 with an edc:offset
     * of "0x10" or "10" gives end 0x100 + 0x10 - 1 = 0x10F. An empty or non-hex offset leaves end
     * at Long.MAX_VALUE, and that value raises a MAJOR RIExceptions.
     */
    private List<Pair<Long, Long>> getAddressGaps(Map<Long, AdjustPoint> regGaps) throws RIExceptions{
        List<Pair<Long, Long>> gaps = new ArrayList<Pair<Long, Long>>();
        
        for(Map.Entry<Long, AdjustPoint> entry : regGaps.entrySet()) {
            long start = entry.getKey();
            long end = Long.MAX_VALUE;
            NamedNodeMap nodeMap = entry.getValue().getNode().getAttributes();
            Node node = nodeMap.getNamedItem("edc:offset");
            
            String val = node.getNodeValue();
            if (val != null && val.length() != 0) {
                try {
                    if (val.toLowerCase().startsWith("0x"))
                        val = val.substring(2);
                    end = Long.parseLong(val, 16);
                    end = start + end - 1;
                    
                }  catch (NumberFormatException nEx) {
                    end = Long.MAX_VALUE;
                }
            }
            if (end == Long.MAX_VALUE) {
                throw new RIExceptions("", RIExceptions.Type.MAJOR);
            }
            gaps.add(new Pair(start, end));
        }
        return gaps;
    }
    
    /**
     * Walks the gaps in list order, closing the current range just before each gap and resuming
     * just after it. For block 0x000-0x1FF with gap 0x100-0x10F, the loop adds 0x000-0x0FF, and
     * the tail check then adds 0x110-0x1FF.
     */
    protected List<Pair<Long, Long>> getRangesExcludingGaps(MemData md, List<Pair<Long, Long>> gaps) {
        long start = md.StartAddress;
        long end = 0;
        List<Pair<Long, Long>> ranges = new ArrayList<Pair<Long, Long>>();
        for (Pair<Long, Long> gap:gaps) {
            if (start < gap.first || start > gap.second) {
                end = gap.first - 1;
                ranges.add(new Pair(start, end));
                start = gap.second + 1;
            } else {
                start = gap.second + 1;
                if (start > md.EndAddress) break;
                end = md.EndAddress;
            }
        }
        
        if (end != 0 && start <= md.EndAddress)
            ranges.add(new Pair(start, md.EndAddress));
        
        return ranges;
    }
    
    /**
     * The result copies every MemData field from md, then narrows StartAddress and EndAddress to
     * the first and last range. Each range is stored as writable and not external, with md's type
     * and backup flag.
     */
    private DisjointedMemData createDisjointedMemData(List<Pair<Long, Long>> ranges, MemData md) {
        DisjointedMemData dMd = new DisjointedMemData();
        md.copy(dMd);
        dMd.EndAddress = ranges.get(ranges.size() - 1).second;
        boolean firstTime = true;
        for (Pair<Long, Long> range : ranges) {
            dMd.addNewRange(new MemoryRange(range.first, range.second,  md.type, false, true, md.isBackup));
            if (firstTime) {
                firstTime = false;
                dMd.StartAddress = range.first;
            }
        }
        return dMd;
    }
    
}
