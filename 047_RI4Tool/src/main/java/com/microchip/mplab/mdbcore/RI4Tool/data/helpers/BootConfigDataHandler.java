/*
 * Builds multi-range boot-configuration memory data and decides whether a boot-config region can
 * be programmed. getDiscontiguousRegions acts only when the family supports discontiguous boot
 * ranges for this device and the partition has more than one boot-config region; otherwise it
 * returns null. Each region becomes an RI_BTCFG range. The range is flagged as a backup when its
 * ID ends with the family's backup suffix, and as read-only when edc:rw lacks "w".
 */
package com.microchip.mplab.mdbcore.RI4Tool.data.helpers;

import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xRegion;
import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;
import com.microchip.mplab.mdbcore.RI4Tool.families.RI4FamilyInterface;
import com.microchip.mplab.mdbcore.RI4Tool.utils.MemoryRange;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;
import com.microchip.mplab.mdbcore.RealICETool.utils.XMLHelpers;

import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;

public class BootConfigDataHandler {
    /**
     * Partition whose boot-config region nodes are read by getDiscontiguousRegions.
     */
    xMemoryPartition memPartition ;
    /**
     * Decides per device whether discontiguous boot ranges are used, and supplies the backup ID
     * suffix.
     */
    protected RI4FamilyInterface family;
    protected String deviceName = "";

    public BootConfigDataHandler(xMemoryPartition mp, RI4FamilyInterface familyProvider, String name) {
        memPartition = mp;
        family = familyProvider;
        deviceName = name;
    }

    public DisjointedMemData getDiscontiguousRegions(MemData mData) throws RIExceptions {
        NonRangeDisjointedMemData dMemData = null;
        List<Node> bcRegions = memPartition.getBootConfigRegions();
        Long start = Long.MAX_VALUE;
        Long end = 0L;
        XMLHelpers xmh = null;
        try {
            xmh = new XMLHelpers();
        } catch (ParserConfigurationException ex) { throw new RIExceptions();}

        if (family.supportsDiscontiguousBootRanges(deviceName) && bcRegions != null && !bcRegions.isEmpty() && bcRegions.size() > 1) {
            dMemData = new NonRangeDisjointedMemData();
            mData.copy(dMemData);
            for(Node n : bcRegions) {
                String val = xmh.GetNodeAttributeText(n, "edc:rw");
                xRegion xMR = new xRegion(n);
                long rangeStart = xMR.getBeginAddr();
                // getEndAddr is treated as exclusive, so the stored end is one less. For example,
                // a region 0x100 to 0x110 becomes range 0x100-0x10F.
                long rangeEnd = xMR.getEndAddr() - 1;
                boolean backup = false;
                String id = xMR.getID();
                String bkSuffix = family.getConfigBackupSuffix();
                if (!bkSuffix.isEmpty() && id.endsWith(bkSuffix))
                    backup = true;

                MemoryRange mr = new MemoryRange(rangeStart, rangeEnd, RI4DataInterface.RI4MemTypes.RI_BTCFG, false, true, backup);
                if (val != null && !val.contains("w")) {
                    mr = new MemoryRange(mr.Start, mr.End, mr.Type, mr.isExternal, false, backup);
                }
                dMemData.addNewRange(mr);
                // StartAddress and EndAddress end up spanning from the lowest range start to the
                // highest range end, covering any holes between the ranges.
                if (rangeStart < start) start = Long.valueOf(xMR.getBeginAddr());
                if (rangeEnd > end) end = Long.valueOf(xMR.getEndAddr() - 1);
            }
            dMemData.StartAddress = start;
            dMemData.EndAddress = end;
            // Raised after the fields are set, when no region ended above address 0.
            if (end == 0) throw new RIExceptions("", RIExceptions.Type.MAJOR);
        }
        return dMemData;
    }

    /**
     * A ROM region, or one whose edc:rw lacks "w", is not programmable. A region with no edc:rw
     * attribute counts as programmable.
     */
    public boolean getIsProgrammable(Node region) throws RIExceptions {
        xRegion xMR = new xRegion(region);
        if (xMR.isROM()) return false;
        XMLHelpers xmh = null;
        try {
            xmh = new XMLHelpers();
        } catch (ParserConfigurationException ex) { throw new RIExceptions("", RIExceptions.Type.MAJOR);}

        String rw = xmh.GetNodeAttributeText(region, "edc:rw");
        if (rw != null && !rw.contains("w")) {
            return false;
        }
        return true;
    }
}
