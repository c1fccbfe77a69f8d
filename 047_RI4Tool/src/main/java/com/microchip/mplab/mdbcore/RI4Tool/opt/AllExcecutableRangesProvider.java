/*
 * Helpers for a device's instruction memory regions. One decides whether every executable region
 * should be used. One scans regions for the lowest begin address and the highest end address. One
 * lists each on-chip region as a hex range. The last two wrap each region node in an xRegion to
 * read its addresses and RAM flag.
 */
package com.microchip.mplab.mdbcore.RI4Tool.opt;

import com.microchip.crownking.Pair;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.crownkingx.xRegion;
import com.microchip.mplab.mdbcore.RI4Tool.families.RI4FamilyInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.HelpfulMethods;

import java.util.List;
import java.util.TreeSet;

import org.w3c.dom.Node;

public class AllExcecutableRangesProvider {

    /**
     * Returns true for the listed name prefixes, and for ARM32BIT devices whose program memory
     * range lookup returns null. It returns false for everything else.
     */
    public boolean useAllExecutableRegions(String name, FamilyDefinitions.Family family, xMemoryPartition xmp, RI4FamilyInterface ri4Family, boolean pgmMemIsRAM) {
        
        boolean retVal = false;

        HelpfulMethods hm = new HelpfulMethods();
        
        // These device names always use all executable regions; other ARM devices
        // only do so when no program memory range is found
        if (name.startsWith("PIC32CZ") ||
                name.startsWith("PIC32CX") ||
                name.startsWith("PIC32CK") ||
                name.startsWith("WBZ") ||
                name.startsWith("WI") ||
                name.startsWith("PIC32MZ") ||
                name.startsWith("PIC32WM")){
            retVal = true;
        } 
        else if (family.equals(FamilyDefinitions.Family.ARM32BIT)) {

            Pair<Long, Long> range;
            // If the family names a custom region (its choice can depend on pgmMemIsRAM), that
            // region is looked up by name. Otherwise the partition's instruction range is used.
            String pgmName = ri4Family.GetCustomPgmMemRegion(pgmMemIsRAM);
            if (pgmName != null) {
                range = hm.GetCodeRegionRange(xmp, pgmName);
            } else {
                range = xmp.getInstRange();
            }

            if (range == null) {
                retVal = true;
            }
        }    
        return retVal;
    }

    /**
     *
     * @param pic xPIC for the current device
     * @param xmp memory partition whose inst regions are scanned
     * @param excludeRam if true - exclude RAM ranges
     * @return Pair<Long, Long> containing the min and max addresses for inst
     * regions.
     */
    public Pair<Long, Long> getMinMaxAddresses(xPIC pic, xMemoryPartition xmp, boolean excludeRam) {
        
        List<Node> regions;
        // When the main partition reports external inst regions, xmp.getAllInstRegions is scanned.
        // Otherwise xmp.getInstRegions is scanned.
        if (pic.getMainPartition().hasExternalInstRegions(true)) {
            regions = xmp.getAllInstRegions();
        } else {
            regions = xmp.getInstRegions();
        }
        
        // These seeds let the first counted region set both bounds. If no region counts, the
        // result stays (Long.MAX_VALUE, 0). For example, regions 0x0–0x1000 and 0x2000–0x3000 give
        // (0x0, 0x3000), with end values as returned by getEndAddr.
        Long start = Long.MAX_VALUE;
        Long end = (long) 0;
        
        for (Node n : regions) {
            xRegion xMR = new xRegion(n);
            if (excludeRam && xMR.isRAM()) {
                continue;
            }
            if (xMR.getBeginAddr() < start)
                start = xMR.getBeginAddr();
            if (xMR.getEndAddr() > end)
                end = xMR.getEndAddr();
        }
        
        return new Pair(start, end);
    }
    
    /**
     * Sorts begins and end-minus-one values in separate TreeSets and pairs them by rank. For
     * example, regions [0x0, 0x1000) and [0x2000, 0x3000) give "0-fff, 2000-2fff". Equal addresses
     * collapse into one set entry.
     */
    public String getAllOnChipInstRangesString(xPIC pic) {
        String retVal = "";
        List<Node> regions = pic.getMainPartition().getInstRegions();
        TreeSet<Long> startAddrs = new TreeSet<>();
        TreeSet<Long> endAddrs = new TreeSet<>();
        
        for (Node n : regions) {
            xRegion xMR = new xRegion(n);
            startAddrs.add(xMR.getBeginAddr());
            endAddrs.add(xMR.getEndAddr() - 1);
        }
        
        Long addr;
        while ((addr = startAddrs.pollFirst()) != null) {
            retVal += String.format("%x-%x, ", addr, endAddrs.pollFirst());
        }
        
        // Removes the trailing ", ". An empty region list returns an empty string.
        if (!retVal.isEmpty()) {
            retVal = retVal.substring(0, retVal.length() - 2);
        }
        
        return retVal;
    }
    
}
