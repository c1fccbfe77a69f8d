/*
 * Reads a device's data-memory region nodes and sorts RAM ranges into GPR, ACCESS or SHARE pieces,
 * each a QualifiedRange. Ranges are Pair(first, last) with both ends inclusive. The C18 path tags
 * whole non-SFR ranges that overlap access-RAM regions. The other path splits each non-SFR range
 * around the shared ranges from getSharedGPRData. doRegionsCollide, getNonSharedRegions and
 * getSharedRegion do the interval arithmetic for both.
 */
package com.microchip.mplab.nbide.toolchainCommon;

import com.microchip.crownking.Dendron;
import com.microchip.crownking.Pair;
import com.microchip.mplab.crownkingx.xPIC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

abstract class MPLinkPICUtils {

    /**
     * The two mode names are parent element names that mark access-RAM regions in the C18 path.
     */
    final static String REGION_ID_XML_TAG          = "edc:regionid",
                        SHADOW_REGION_ID_XML_TAG   = "edc:shadowidref",
                        START_ADDRESS_XML_TAG      = "edc:beginaddr",
                        END_ADDRESS_XML_TAG        = "edc:endaddr",
                        TRADITIONAL_MODE_XML_TAG   = "TraditionalModeOnly",
                        EXTENDED_MODE_XML_TAG      = "ExtendedModeOnly";
    
    /**
     * Returns one QualifiedRange per input range, in input order, never split: ACCESS if it
     * overlaps any GPR region under a traditional- or extended-mode parent, else GPR.
     */
    static List<QualifiedRange> getQualifiedAcessRamRangesC18(xPIC pic, List<Pair<Long, Long>> nonSFRDataRanges) {
        List<QualifiedRange> qualifiedRanges = new ArrayList<>();
        List<Pair<Long, Long>> accessRamRanges = new ArrayList<>();
        for (Node node : pic.getGPRRegions()) {
            if (TRADITIONAL_MODE_XML_TAG.equals(node.getParentNode().getNodeName()) || EXTENDED_MODE_XML_TAG.equals(node.getParentNode().getNodeName()))
                accessRamRanges.add(getMemoryRange(node));
        }
        for (Pair<Long, Long> pair : nonSFRDataRanges) {
            boolean collision = false;
            for (Pair<Long, Long> accessRange : accessRamRanges) {
                if (doRegionsCollide(pair, accessRange)) {
                    collision = true;
                    break;
                }
            }
            qualifiedRanges.add(new QualifiedRange(pair, collision ? QualifiedRange.CMDQualifier.ACCESS : QualifiedRange.CMDQualifier.GPR));
        }
        return qualifiedRanges;
    }

    /**
     * A range overlapping a shared range is split: (0x20,0x7F) against shared (0x70,0x7F) gives
     * GPR (0x20,0x6F) and SHARE (0x70,0x7F). Pieces are added separately for each overlapping
     * shared range; with no overlap the range is added whole as GPR.
     */
    static List<QualifiedRange> getQualifiedAcessRamRangesNonC18(List<Pair<Long, Long>> sharedGPRs, List<Pair<Long, Long>> nonSFRDataRanges) {
        List<QualifiedRange> qualifiedRanges = new ArrayList<>();
        for (Pair<Long, Long> nonSFR : nonSFRDataRanges) {
            boolean collisionDetected = false;
            for (Pair<Long, Long> shared : sharedGPRs) {
                if (doRegionsCollide(nonSFR, shared)) {
                    List<QualifiedRange> nonSharedRegions = getNonSharedRegions(nonSFR, shared);
                    qualifiedRanges.addAll(nonSharedRegions);
                    qualifiedRanges.add(getSharedRegion(nonSFR, shared));
                    collisionDetected = true;
                }
            }
            if (!collisionDetected)
                qualifiedRanges.add(new QualifiedRange(nonSFR, QualifiedRange.CMDQualifier.GPR));
        }
        return qualifiedRanges;
    }

    /**
     * A null device gives an empty list, but a device with no GPR list gives null. Regions are
     * indexed by id, with a later duplicate replacing the earlier. Each shadowing region then adds
     * its own range and the referenced region's range, skipping exact duplicates. Order follows
     * HashMap iteration.
     */
    static List<Pair<Long, Long>> getSharedGPRData(xPIC pic) {
        //Get all general purpose regions to get regionIDs
        Map<String, Node> allRegions = new HashMap<>();
        List<Pair<Long, Long>> sharedRegions = new ArrayList<>();
        if (null == pic) {return sharedRegions;}
        List<Node> generalPurposeRegions = pic.getGPRRegions();
        if (generalPurposeRegions == null) {
                return null;
        }
        for (Node node : generalPurposeRegions) {
                NamedNodeMap attributes = node.getAttributes();
                if (attributes == null || attributes.getNamedItem("edc:regionid") == null) {
                        continue;
                }
                String regionID = attributes.getNamedItem("edc:regionid").getNodeValue();
                if (regionID == null) {
                        continue;
                }
                allRegions.put(regionID, node);
             }

        for (Node node : allRegions.values()) {
                NamedNodeMap attributes = node.getAttributes();
                Node shadowIDNode = attributes.getNamedItem("edc:shadowidref");
                if (null != shadowIDNode) {
                        Pair<Long,Long> memRange = getMemoryRange(node);
                        if (!pairListContainsPair(sharedRegions, memRange)) {
                                sharedRegions.add(memRange);
                             }
                        String shadowedRegionID = shadowIDNode.getNodeValue();
                        if(allRegions.containsKey(shadowedRegionID)) {
                                memRange = getMemoryRange(allRegions.get(shadowedRegionID));
                                if (!pairListContainsPair(sharedRegions, memRange)) {
                                        sharedRegions.add(memRange);
                                     }
                             }
                }
               }
        return sharedRegions;
    }


    /**
     * The end attribute is exclusive: beginaddr 0x20 and endaddr 0x80 give (0x20,0x7F). Returns
     * null when either string is null or the begin value lacks the 0x prefix.
     */
    static Pair<Long,Long> getMemoryRange(Node node) {
        String beginAddrString = node.getAttributes().getNamedItem(START_ADDRESS_XML_TAG).getNodeValue();
        String endAddrString = node.getAttributes().getNamedItem(END_ADDRESS_XML_TAG).getNodeValue();
        if(beginAddrString != null && endAddrString != null && beginAddrString.startsWith("0x") && beginAddrString.startsWith("0x")) {
            return new Pair<>(Dendron.str2long(beginAddrString),
                                Dendron.str2long(endAddrString)-1);
        }
        return null;
    }

    /**
     * One entry per SFR node in device order; an entry is null wherever getMemoryRange rejects the
     * node.
     */
    static List<Pair<Long, Long>> getSFRRegions(xPIC pic) {
        List<Pair<Long, Long>> sfrRegions = new ArrayList<>();
        List<Node> sfrRegionNodes = pic.getSFRRegions();
        for (Node node : sfrRegionNodes) {
            sfrRegions.add((getMemoryRange(node)));
        }
        return sfrRegions;
    }

    /**
     * Inclusive overlap test for any two ranges: (0x10,0x1F) and (0x1F,0x30) collide because both
     * contain 0x1F.
     */
    static boolean doRegionsCollide(Pair<Long, Long> dataRange, Pair<Long, Long> sfrRange) {
        if (dataRange.second >= sfrRange.first && dataRange.second <= sfrRange.second) {
            return true;
        } else if (dataRange.first >= sfrRange.first && dataRange.first <= sfrRange.second) {
            return true;
        } else if (dataRange.first <= sfrRange.first && dataRange.second >= sfrRange.second) {
            return true;
        }
        return false;
    }

    /**
     * For ram (0x20,0x7F) and shared (0x30,0x3F) this yields GPR (0x20,0x2F) and (0x40,0x7F). When
     * ram starts at or after the shared start, only the tail piece can appear; null input gives an
     * empty list.
     */
    static List<QualifiedRange> getNonSharedRegions(Pair<Long, Long> ramRegion, Pair<Long, Long> sharedRegion) {
        List<QualifiedRange> nonSFRRegions = new ArrayList<>();
        if (ramRegion == null || sharedRegion == null) return nonSFRRegions;
        if (ramRegion.first < sharedRegion.first) {
            nonSFRRegions.add(new QualifiedRange(ramRegion.first, sharedRegion.first-1, QualifiedRange.CMDQualifier.GPR));
            if (ramRegion.second > sharedRegion.second)
                    nonSFRRegions.add(new QualifiedRange((sharedRegion.second+1), ramRegion.second, QualifiedRange.CMDQualifier.GPR));
        } else {
            if(ramRegion.second > sharedRegion.second) //Not sure if we will ever hit this.
                nonSFRRegions.add(new QualifiedRange((sharedRegion.second+1), ramRegion.second, QualifiedRange.CMDQualifier.GPR));
        }
        return nonSFRRegions;
    }

    /**
     * Intersection, meaningful only for colliding ranges: (0x20,0x7F) and (0x70,0x8F) give SHARE
     * (0x70,0x7F).
     */
    static QualifiedRange getSharedRegion(Pair<Long, Long> ramRegion, Pair<Long, Long> sharedRegion) {
        return new QualifiedRange(Math.max(ramRegion.first, sharedRegion.first),
                        Math.min(ramRegion.second, sharedRegion.second),
                        QualifiedRange.CMDQualifier.SHARE);
    }

    /**
     * Compares the boxed Long bounds by value, since == would compare object identity.
     */
    private static boolean pairListContainsPair(List<Pair<Long,Long>> list, Pair<Long,Long> pair) {
         boolean contains  = false;
         for (Pair<Long,Long> tempPair : list) {
            if (Objects.equals(tempPair.first, pair.first) && Objects.equals(tempPair.second, pair.second)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

}
