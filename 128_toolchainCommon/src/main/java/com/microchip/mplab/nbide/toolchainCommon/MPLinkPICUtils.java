/*
 * Qualifies a device's data memory as ACCESS, SHARE or GPR ranges, working on inclusive [begin,
 * end] pairs read from region nodes of the xPIC device description. getMemoryRange turns a node
 * into such a pair, and doRegionsCollide is the overlap test both qualifying paths use. The C18
 * path labels each given range whole by overlap with mode-specific GPR regions. The other path
 * cuts ranges apart around the shadowed regions found by getSharedGPRData. The class is abstract
 * and holds only static members.
 */
package com.microchip.mplab.nbide.toolchainCommon;

import com.microchip.crownking.Dendron;
import com.microchip.crownking.Pair;
import com.microchip.mplab.crownkingx.xPIC;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Helpers for qualifying the data memory ranges of a device (ACCESS, SHARE, GPR) using the crownking device description.
 */
abstract class MPLinkPICUtils {

    /**
     * Attribute names read from region nodes: region id, the id of the region it shadows, and the
     * begin and end addresses.
     */
    static final String REGION_ID_XML_TAG = "edc:regionid";
    static final String SHADOW_REGION_ID_XML_TAG = "edc:shadowidref";
    static final String START_ADDRESS_XML_TAG = "edc:beginaddr";
    static final String END_ADDRESS_XML_TAG = "edc:endaddr";

    /**
     * Element names that, as a region node's parent, mark that region as access RAM in
     * getQualifiedAcessRamRangesC18.
     */
    static final String TRADITIONAL_MODE_XML_TAG = "TraditionalModeOnly";
    static final String EXTENDED_MODE_XML_TAG = "ExtendedModeOnly";

    /**
     * Composes list of QualifiedRanges of <b>gprRanges</b> parameter. Ranges are qualified with ACCESS qualifier if overlap to ACCESS RAM region of
     * device; others are qualified with GPR qualifier.
     *
     * @param pic
     * @param gprRanges list of ranges - points of interest
     * @return list of QualifiedRanges - not only ACCESS ranges as in original name
     */
    static List<QualifiedRange> getQualifiedAcessRamRangesC18(xPIC pic, List<Pair<Long, Long>> gprRanges) {
        List<QualifiedRange> qualifiedRanges = new ArrayList<>();

        List<Pair<Long, Long>> accessRamRanges = new ArrayList<>();
        // pic must be non-null; only GPR nodes nested under a traditional-mode or extended-mode
        // element count as access RAM.
        for (Node node : pic.getGPRRegions()) {
            if (TRADITIONAL_MODE_XML_TAG.equals(node.getParentNode().getNodeName())
                    || EXTENDED_MODE_XML_TAG.equals(node.getParentNode().getNodeName())) {
                accessRamRanges.add(getMemoryRange(node));
            }
        }

        for (Pair<Long, Long> shRam : gprRanges) {
            boolean collision = false;
            for (Pair<Long, Long> access : accessRamRanges) {
                if (doRegionsCollide(shRam, access)) {
                    collision = true;
                    break;
                }
            }
            // Each input range is kept whole and never split: one overlap with any access range
            // makes the whole range ACCESS.
            qualifiedRanges.add(new QualifiedRange(shRam, collision ? QualifiedRange.CMDQualifier.ACCESS : QualifiedRange.CMDQualifier.GPR));
        }

        return qualifiedRanges;
    }

    /**
     * Cuts out the parts where <b>nonSFRDataRanges</b> and <b>sharedGPRs</b> collide. Composes a
     * list of these cut out regions and the non-colliding parts of <b>nonSFRDataRanges</b>
     *
     * @param sharedGPRs
     * @param nonSFRDataRanges
     * @return List of QualifiedRanges; colliding parts are qualified with SHARE, others with GPR
     */
    static List<QualifiedRange> getQualifiedAcessRamRangesNonC18(List<Pair<Long, Long>> sharedGPRs,
            List<Pair<Long, Long>> nonSFRDataRanges) {
        // Both argument lists are sorted in place, and the start of a range in nonSFRDataRanges
        // may be overwritten below.
        Collections.sort(sharedGPRs, new PairComparator());
        Collections.sort(nonSFRDataRanges, new PairComparator());
        List<QualifiedRange> qualifiedRanges = new ArrayList<>();
        for (Pair<Long, Long> nonSFR : nonSFRDataRanges) {
            boolean collisionDetected = false;
            boolean tailRemains = false;
            for (Pair<Long, Long> shared : sharedGPRs) {
                if (MPLinkPICUtils.doRegionsCollide(nonSFR, shared)) {
                    // The part before the overlap becomes GPR; e.g. nonSFR [0x20,0x7F] with shared
                    // [0x70,0x7F] gives GPR [0x20,0x6F], then SHARE [0x70,0x7F], and no tail
                    // remains.
                    if (nonSFR.first < shared.first) {
                        qualifiedRanges
                                .add(new QualifiedRange(nonSFR.first, shared.first - 1,
                                        QualifiedRange.CMDQualifier.GPR));
                    }
                    QualifiedRange colliding = MPLinkPICUtils.getSharedRegion(nonSFR, shared);
                    qualifiedRanges.add(colliding);
                    collisionDetected = true;
                    // With nonSFR [0x00,0x7F] and shared [0x00,0x0F], the SHARE piece is
                    // [0x00,0x0F] and the start moves to 0x10, so later shared ranges are tested
                    // against [0x10,0x7F] and the end adds GPR [0x10,0x7F].
                    tailRemains = shared.second < nonSFR.second;
                    if (tailRemains) {
                        nonSFR.first = colliding.second + 1;
                    }
                }
            }
            // A range that overlapped nothing, or the remainder after its last overlap, is added
            // as GPR here.
            if (!collisionDetected || tailRemains) {
                qualifiedRanges.add(new QualifiedRange(nonSFR, QualifiedRange.CMDQualifier.GPR));
            }
        }

        return qualifiedRanges;
    }

    /**
     * Returns an empty list for a null device but null when the device has no GPR list, so callers
     * must handle both.
     */
    static List<Pair<Long, Long>> getSharedGPRData(xPIC pic) {
        Map<String, Node> allRegions = new HashMap<>();
        List<Pair<Long, Long>> sharedRegions = new ArrayList<>();
        if (null == pic) {
            return sharedRegions;
        }

        List<Node> generalPurposeRegions = pic.getGPRRegions();
        if (generalPurposeRegions == null) {
            return null;
        }
        // Regions are keyed by id; a later node with the same id replaces the earlier one.
        for (Node node : generalPurposeRegions) {
            NamedNodeMap attributes = node.getAttributes();
            if (attributes != null) {
                if (attributes.getNamedItem(REGION_ID_XML_TAG) != null) {
                    String regionID = attributes.getNamedItem(REGION_ID_XML_TAG).getNodeValue();
                    if (regionID == null) {
                        continue;
                    }
                    allRegions.put(regionID, node);
                }
            }
        }
        // Both the shadowing region and the region it names are collected, skipping ranges already
        // listed with the same ends; a shadow reference to an unknown id adds only the shadowing
        // region.
        for (Node node : allRegions.values()) {
            NamedNodeMap attributes = node.getAttributes();
            Node shadowIDNode = attributes.getNamedItem(SHADOW_REGION_ID_XML_TAG);
            if (null != shadowIDNode) {
                Pair<Long, Long> memRange = getMemoryRange(node);
                if (!pairListContainsPair(sharedRegions, memRange)) {
                    sharedRegions.add(memRange);
                }
                String shadowedRegionID = shadowIDNode.getNodeValue();
                if (allRegions.containsKey(shadowedRegionID)) {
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
     * Both address attributes must be present, since a missing one makes getNamedItem return null
     * before any check.
     */
    static Pair<Long, Long> getMemoryRange(Node node) {
        String beginAddrString = node.getAttributes().getNamedItem(START_ADDRESS_XML_TAG).getNodeValue();
        String endAddrString = node.getAttributes().getNamedItem(END_ADDRESS_XML_TAG).getNodeValue();

        // Returns null when either value is null or the begin value lacks the 0x prefix; otherwise
        // the parsed end is reduced by one, e.g. end 256 becomes 255.
        if (null == beginAddrString || null == endAddrString || !beginAddrString.startsWith("0x")
                || !beginAddrString.startsWith("0x")) {
            return null;
        }
        // end address in the device description is exclusive
        return new Pair(Dendron.str2long(beginAddrString), Dendron.str2long(endAddrString) - 1);
    }

    /**
     * pic must be non-null; an entry is null wherever getMemoryRange rejects a node's addresses.
     */
    static List<Pair<Long, Long>> getSFRRegions(xPIC pic) {
        List<Pair<Long, Long>> sfrRegions = new ArrayList<>();

        List<Node> sfrRegionNodes = pic.getSFRRegions();
        for (Node node : sfrRegionNodes) {
            sfrRegions.add(getMemoryRange(node));
        }
        return sfrRegions;
    }

    /**
     * Ranges are inclusive: [0x10,0x1F] and [0x1F,0x2F] collide through 0x1F, while [0x10,0x1E]
     * does not; the third test catches a data range that covers the other range.
     */
    static boolean doRegionsCollide(Pair<Long, Long> dataRange, Pair<Long, Long> sfrRange) {
        if (dataRange.second >= sfrRange.first && dataRange.second <= sfrRange.second) {
            return true;
        }
        if (dataRange.first >= sfrRange.first && dataRange.first <= sfrRange.second) {
            return true;
        }
        if (dataRange.first <= sfrRange.first && dataRange.second >= sfrRange.second) {
            return true;
        }
        return false;
    }

    /**
     * Creates QualifiedRange from two input ranges; Output range is the overlap of both inputs <b>ramRegion</b> and <b>sharedRegion</b>
     * It is SHARED QualifiedRange!
     *
     * @param ramRegion
     * @param sharedRegion
     * @return the overlap range
     */
    static QualifiedRange getSharedRegion(Pair<Long, Long> ramRegion, Pair<Long, Long> sharedRegion) {
        // The intersection, e.g. [0x20,0x7F] and [0x70,0x8F] give SHARE [0x70,0x7F]; it is
        // meaningful only for ranges that collide.
        return new QualifiedRange(
                Math.max(ramRegion.first, sharedRegion.first),
                Math.min(ramRegion.second, sharedRegion.second),
                QualifiedRange.CMDQualifier.SHARE);
    }

    /**
     * Matches by both ends with Objects.equals.
     */
    private static boolean pairListContainsPair(final List<Pair<Long, Long>> list, final Pair<Long, Long> pair) {
        boolean contains = false;
        for (Pair<Long, Long> tempPair : list) {
            if (Objects.equals(tempPair.first, pair.first) && Objects.equals(tempPair.second, pair.second)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * Returns 0 only when both ends match; otherwise the sign of o1's end minus o2's start
     * decides, e.g. [0x10,0x1F] against [0x20,0x2F] gives -1, so o1 comes first.
     */
    private static class PairComparator implements Comparator<Pair<Long, Long>> {

        @Override
        public int compare(Pair<Long, Long> o1, Pair<Long, Long> o2) {
            if (Objects.equals(o1.first, o2.first) && Objects.equals(o1.second, o2.second)) {
                return 0;
            }
            // A zero difference, where o1 ends at o2's start, is turned into -1 so that unequal
            // pairs never compare as equal.
            int result = new Long(o1.second - o2.first).intValue();
            if (result == 0) {
                result = -1;
            }
            return result;
        }
    }

}
