/*
 * A partition is built in one pass. A constructor collects the space nodes. indexEverything makes
 * fresh buckets and maps, then walks each space's element tree: it drops every region into the
 * MemoryType bucket that its element name selects and into the regionid map, and it collects
 * NMMRPlace elements. The RegisterMap is constructed last, from this partition once it is fully
 * indexed. After that, the per-kind has, range and regions methods only read the buckets, while
 * the data flash space and the DSP X and Y ranges are read straight from the document nodes on
 * each call.
 */
package com.microchip.crownking.edc;

import com.microchip.crownking.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Node;

/**
 * The memory of one partition of a device: its spaces (program and data, or one program
 * subspace of a dual-partition device), the regions in them sorted by kind, and its register map.
 */
public class MemoryPartition extends edcDendron {

    /**
     * The regions of one kind and the range that spans them.
     */
    public static class MemoryType {
        private final edcDendron owner;
        /**
         * Region elements in the order the walk met them; getRegions and getRegionNodes both
         * return this very list, not a copy.
         */
        private final List<Node> regions = new ArrayList<Node>();
        /**
         * Null until the first region arrives; after that it holds the least begin and the
         * greatest end seen. For example, regions [0x100, 0x200) and then [0x0, 0x80) give (0x0,
         * 0x200), with the gap between them inside the range.
         */
        private Pair<Long, Long> range;

        public MemoryType(edcDendron owner) {
            this.owner = owner;
        }

        /**
         * The element is wrapped in a Region only to read its addresses; just the element itself
         * is kept.
         */
        public void update(Node region_node) {
            update(new Region(region_node));
        }

        /**
         * Adds the region and widens the range to take it in.
         */
        public void update(Region region) {
            regions.add(region.getNode());
            long begin = region.getBeginAddr();
            long end = region.getEndAddr();
            if (range == null)
                range = new Pair<Long, Long>(begin, end);
            else
                range = new Pair<Long, Long>(Math.min(range.first, begin), Math.max(range.second, end));
        }

        public boolean has() {
            return !regions.isEmpty();
        }

        /**
         * [first address, first address past the end) of all the regions; [0, 0) when there are
         * none.
         */
        public Pair<Long, Long> getRange() {
            // The copy constructor gives a fresh Pair on each call, so a caller that changes it
            // leaves the stored range as it was.
            return range == null ? new Pair<Long, Long>(0L, 0L) : new Pair<Long, Long>(range);
        }

        /**
         * Replaces whatever the regions built up; a later update widens from this range, not from
         * the regions.
         */
        public void setRange(long begin, long end) {
            range = new Pair<Long, Long>(begin, end);
        }

        public List<Node> getRegions() {
            return regions;
        }

        public List<Node> getRegionNodes() {
            return regions;
        }

        /**
         * Makes new Region wrappers over the same nodes on each call.
         */
        public List<Region> getRegionObjects() {
            List<Region> result = new ArrayList<Region>();
            for (Node n : regions)
                result.add(new Region(n));
            return result;
        }
    }

    protected MemTraits memTraits;
    protected List<Node> spaceNodes;
    /**
     * The first space node that is not a DataSpace; in the subspace constructor that is the
     * subspace itself.
     */
    protected Node ProgramSpace_node;
    /**
     * The last DataSpace among the space nodes, or null; hasXMemory and hasYMemory depend on it.
     */
    protected Node DataSpace_node;
    /**
     * Keyed by regionid in a TreeMap, so ids come out in string order, with "b10" before "b2". A
     * later region with the same id replaces the earlier one, and regions whose id is missing or
     * empty are left out.
     */
    protected Map<String, Node> idOntoRegion;
    /**
     * NMMRPlace elements found during the walk; the walk does not search inside them.
     */
    protected List<Node> nmmrPlaces;
    protected RegisterMap registerMap;

    /**
     * One bucket per region element name, filled through typeOf; a region whose name typeOf does
     * not list is kept only in idOntoRegion.
     */
    protected MemoryType codeMemory;
    protected MemoryType auxCodeMemory;
    protected MemoryType externalCodeMemory;
    protected MemoryType sfrMemory;
    protected MemoryType gprMemory;
    protected MemoryType systemGPRMemory;
    protected MemoryType dprMemory;
    protected MemoryType edsWindowMemory;
    protected MemoryType dcrMemory;
    protected MemoryType eeDataMemory;
    protected MemoryType flashDataMemory;
    protected MemoryType userIDMemory;
    protected MemoryType deviceIDMemory;
    protected MemoryType revisionIDMemory;
    protected MemoryType bkbugVectorMemory;
    protected MemoryType emulationRegsMemory;
    protected MemoryType wormMemory;
    protected MemoryType bootRAMMemory;
    protected MemoryType bootConfigMemory;
    protected MemoryType testMemory;
    protected MemoryType calibrationMemory;
    protected MemoryType spiFlashMemory;
    protected MemoryType userOTPMemory;
    protected MemoryType diaMemory;
    protected MemoryType dciMemory;

    /**
     * The list may hold null entries; indexing skips them.
     */
    public MemoryPartition(List<Node> space_nodes, MemTraits memoryTraits) {
        indexEverything(space_nodes, memoryTraits);
    }

    /**
     * A partition of a dual-partition device: the program subspace, with the data space of the
     * document it belongs to.
     */
    public MemoryPartition(Node subspace_node, MemTraits memoryTraits) {
        List<Node> space_nodes = new ArrayList<Node>();
        space_nodes.add(subspace_node);
        // The data space comes from the root of the subspace's own document, so every partition
        // built from subspaces of one document gets the same DataSpace node.
        Node PIC_node = subspace_node.getOwnerDocument().getDocumentElement();
        Node dataSpace = first(PIC_node, "DataSpace");
        if (dataSpace != null)
            space_nodes.add(dataSpace);
        indexEverything(space_nodes, memoryTraits);
    }

    /**
     * Sorts every region below the space nodes (also inside wrappers such as
     * TraditionalModeOnly) by its element name.
     */
    protected void indexEverything(List<Node> space_nodes, MemTraits memoryTraits) {
        // The buckets and maps are made fresh before the walk, because index writes into them.
        this.memTraits = memoryTraits;
        this.spaceNodes = space_nodes;
        idOntoRegion = new TreeMap<String, Node>();
        nmmrPlaces = new ArrayList<Node>();
        codeMemory = new MemoryType(this);
        auxCodeMemory = new MemoryType(this);
        externalCodeMemory = new MemoryType(this);
        sfrMemory = new MemoryType(this);
        gprMemory = new MemoryType(this);
        systemGPRMemory = new MemoryType(this);
        dprMemory = new MemoryType(this);
        edsWindowMemory = new MemoryType(this);
        dcrMemory = new MemoryType(this);
        eeDataMemory = new MemoryType(this);
        flashDataMemory = new MemoryType(this);
        userIDMemory = new MemoryType(this);
        deviceIDMemory = new MemoryType(this);
        revisionIDMemory = new MemoryType(this);
        bkbugVectorMemory = new MemoryType(this);
        emulationRegsMemory = new MemoryType(this);
        wormMemory = new MemoryType(this);
        bootRAMMemory = new MemoryType(this);
        bootConfigMemory = new MemoryType(this);
        testMemory = new MemoryType(this);
        calibrationMemory = new MemoryType(this);
        spiFlashMemory = new MemoryType(this);
        userOTPMemory = new MemoryType(this);
        diaMemory = new MemoryType(this);
        dciMemory = new MemoryType(this);

        // Order counts here: the first entry that is not a DataSpace becomes ProgramSpace_node,
        // while each later DataSpace replaces the one before it.
        for (Node space : space_nodes) {
            if (space == null)
                continue;
            if ("DataSpace".equals(space.getLocalName()))
                DataSpace_node = space;
            else if (ProgramSpace_node == null)
                ProgramSpace_node = space;
            index(space);
        }
        // Created only after every space is indexed, and handed this partition.
        registerMap = new RegisterMap(this);
    }

    private void index(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            // Text, comments and elements outside the namespace held in URI are skipped, and
            // nothing inside them is searched.
            if (n.getNodeType() != Node.ELEMENT_NODE || !URI.equals(n.getNamespaceURI()))
                continue;
            // The walk does not look inside a region. A non-empty regionid indexes it, and its
            // element name picks the bucket: a ConfigFuseSector, for example, fills dcrMemory.
            if (isRegion(n)) {
                String id = getElse(n, "regionid", "");
                if (!id.isEmpty())
                    idOntoRegion.put(id, n);
                MemoryType type = typeOf(n.getLocalName());
                if (type != null)
                    type.update(n);
            } else if (is(n, "NMMRPlace")) {
                nmmrPlaces.add(n);
            } else if (!isReg(n) && !"ProgramSubspace".equals(n.getLocalName())) {
                index(n);
            }
        }
    }

    /**
     * Element names outside this list give null, and such regions end up in no bucket.
     */
    private MemoryType typeOf(String localName) {
        switch (localName) {
            case "CodeSector": return codeMemory;
            case "AuxCodeSector": return auxCodeMemory;
            case "ExtCodeSector": return externalCodeMemory;
            case "SFRDataSector": return sfrMemory;
            case "GPRDataSector": return gprMemory;
            case "SystemGPRDataSector": return systemGPRMemory;
            case "DPRDataSector": return dprMemory;
            case "EDSWindowSector": return edsWindowMemory;
            case "ConfigFuseSector": return dcrMemory;
            case "EEDataSector": return eeDataMemory;
            case "FlashDataSector": return flashDataMemory;
            case "UserIDSector": return userIDMemory;
            case "DeviceIDSector": return deviceIDMemory;
            case "RevisionIDSector": return revisionIDMemory;
            case "BKBugVectorSector": return bkbugVectorMemory;
            case "EmulatorSector": return emulationRegsMemory;
            case "ConfigWORMSector": return wormMemory;
            case "BootRAMSector": return bootRAMMemory;
            case "BootConfigSector": return bootConfigMemory;
            case "TestSector": return testMemory;
            case "CalDataSector": return calibrationMemory;
            case "SPIFlashSector": return spiFlashMemory;
            case "UserOTPSector": return userOTPMemory;
            case "DIASector": return diaMemory;
            case "DCISector": return dciMemory;
            default: return null;
        }
    }

    public MemTraits getMemTraits() {
        return memTraits;
    }

    public RegisterMap getRegisterMap() {
        return registerMap;
    }

    public Map<String, Node> getIDOntoRegion() {
        return idOntoRegion;
    }

    /**
     * One Region per region that has a regionid, in regionid order.
     */
    public List<Region> getRegionObjects() {
        List<Region> result = new ArrayList<Region>();
        for (Node n : idOntoRegion.values())
            result.add(new Region(n));
        return result;
    }

    /**
     * Keeps the order the space nodes were given in, for example the subspace before the data
     * space.
     */
    public List<MemorySpace> getMemorySpaces() {
        List<MemorySpace> result = new ArrayList<MemorySpace>();
        for (Node n : spaceNodes)
            result.add(new MemorySpace(n));
        return result;
    }

    /**
     * Each kind's accessors only delegate to its bucket, so a kind with no regions gives false
     * from has.
     */
    public boolean hasCode() { return codeMemory.has(); }
    public Pair<Long, Long> getCodeRange() { return codeMemory.getRange(); }
    public List<Node> getCodeRegions() { return codeMemory.getRegions(); }
    public List<Region> getCodeRegionObjects() { return codeMemory.getRegionObjects(); }

    public boolean hasAuxCode() { return auxCodeMemory.has(); }
    public Pair<Long, Long> getAuxCodeRange() { return auxCodeMemory.getRange(); }

    public boolean hasExternalCode() { return externalCodeMemory.has(); }
    public Pair<Long, Long> getExternalCodeRange() { return externalCodeMemory.getRange(); }

    public boolean hasSFR() { return sfrMemory.has(); }
    public Pair<Long, Long> getSFRRange() { return sfrMemory.getRange(); }
    public List<Node> getSFRRegions() { return sfrMemory.getRegions(); }

    public boolean hasGPR() { return gprMemory.has(); }
    public Pair<Long, Long> getGPRRange() { return gprMemory.getRange(); }
    public List<Node> getGPRRegions() { return gprMemory.getRegions(); }
    public List<Region> getGPRRegionObjects() { return gprMemory.getRegionObjects(); }

    public boolean hasSystemGPR() { return systemGPRMemory.has(); }

    public boolean hasDPR() { return dprMemory.has(); }
    public Pair<Long, Long> getDPRRange() { return dprMemory.getRange(); }
    public List<Node> getDPRRegions() { return dprMemory.getRegions(); }

    public boolean hasEDS() { return edsWindowMemory.has(); }
    public Pair<Long, Long> getEDSWindowRange() { return edsWindowMemory.getRange(); }

    public boolean hasDCR() { return dcrMemory.has(); }
    public Pair<Long, Long> getDCRRange() { return dcrMemory.getRange(); }
    public List<Node> getDCRRegions() { return dcrMemory.getRegions(); }

    public boolean hasEEData() { return eeDataMemory.has(); }
    public Pair<Long, Long> getEEDataRange() { return eeDataMemory.getRange(); }
    public List<Node> getEEDataRegions() { return eeDataMemory.getRegions(); }

    /**
     * The EE data range as a programmer addresses it: moved by the memory traits' magic offset.
     */
    public Pair<Long, Long> getMagicEEDataRange() {
        // With magic set, the whole range moves by the offset: (0x0, 0x100) with an offset of
        // 0xF00000 gives (0xF00000, 0xF00100). An empty (0, 0) range moves to (offset, offset).
        Pair<Long, Long> range = getEEDataRange();
        if (range == null || memTraits == null || !memTraits.hasEEDataMagic())
            return range;
        long offset = memTraits.getEEDataMagicOffset();
        return new Pair<Long, Long>(range.first + offset, range.second + offset);
    }

    public boolean hasFlashData() { return flashDataMemory.has(); }
    public Pair<Long, Long> getFlashDataRange() { return flashDataMemory.getRange(); }

    public boolean hasUserID() { return userIDMemory.has(); }
    public Pair<Long, Long> getUserIDRange() { return userIDMemory.getRange(); }
    public List<Node> getUserIDRegions() { return userIDMemory.getRegions(); }

    public boolean hasDeviceID() { return deviceIDMemory.has(); }
    public Pair<Long, Long> getDeviceIDRange() { return deviceIDMemory.getRange(); }

    /**
     * The bits of the device ID word that identify the device (its "mask"); 0 without a DEVID.
     */
    public long getDeviceIDMask() {
        // Reads the first DeviceIDSector in walk order and ignores any later one; a sector without
        // a mask gives 0.
        return deviceIDMemory.has() ? getAsLongElse(deviceIDMemory.getRegions().get(0), "mask", 0L) : 0L;
    }

    /**
     * Reads the same first sector as the mask; a missing value attribute gives 0.
     */
    public long getDeviceIDValue() {
        return deviceIDMemory.has() ? getAsLongElse(deviceIDMemory.getRegions().get(0), "value", 0L) : 0L;
    }

    public Pair<Long, Long> getRevisionIDRange() { return revisionIDMemory.getRange(); }

    public boolean hasBKBUGVector() { return bkbugVectorMemory.has(); }
    public Pair<Long, Long> getBKBUGVectorRange() { return bkbugVectorMemory.getRange(); }

    public boolean hasEmulationRegs() { return emulationRegsMemory.has(); }
    public Pair<Long, Long> getEmulationRegsRange() { return emulationRegsMemory.getRange(); }

    public boolean hasWORM() { return wormMemory.has(); }

    public boolean hasBootRAM() { return bootRAMMemory.has(); }
    public Pair<Long, Long> getBootRAMRange() { return bootRAMMemory.getRange(); }

    public boolean hasBootConfig() { return bootConfigMemory.has(); }
    public Pair<Long, Long> getBootConfigRange() { return bootConfigMemory.getRange(); }
    public List<Node> getBootConfigRegions() { return bootConfigMemory.getRegions(); }

    public boolean hasTestMemory() { return testMemory.has(); }
    public Pair<Long, Long> getTestRange() { return testMemory.getRange(); }

    public boolean hasCalibrationMemory() { return calibrationMemory.has(); }
    public Pair<Long, Long> getCalibrationRange() { return calibrationMemory.getRange(); }

    public boolean hasSPIFlashMemory() { return spiFlashMemory.has(); }
    public Pair<Long, Long> getSPIFlashRange() { return spiFlashMemory.getRange(); }

    public boolean hasUserOTP() { return userOTPMemory.has(); }
    public Pair<Long, Long> getUserOTPRange() { return userOTPMemory.getRange(); }

    /**
     * The device information area and the device configuration information.
     */
    public boolean hasDIA() { return diaMemory.has(); }
    public Pair<Long, Long> getDIARange() { return diaMemory.getRange(); }
    public boolean hasDCI() { return dciMemory.has(); }
    public Pair<Long, Long> getDCIRange() { return dciMemory.getRange(); }

    /**
     * Reads the same ConfigWORMSector bucket as hasWORM.
     */
    public Pair<Long, Long> getWORMConfigRange() { return wormMemory.getRange(); }

    /**
     * The data flash space (a DataFlashSpace element beside the program space), if the device has one.
     */
    private Node dataFlashSpace() {
        // Each space's parent is searched in turn for a DataFlashSpace child, and the first one
        // found is used. Nothing is indexed, so every caller repeats this search.
        for (Node space : spaceNodes) {
            Node parent = space == null ? null : space.getParentNode();
            Node dfs = parent == null ? null : first(parent, "DataFlashSpace");
            if (dfs != null)
                return dfs;
        }
        return null;
    }

    public boolean hasDataFlashSpace() {
        return dataFlashSpace() != null;
    }

    public Pair<Long, Long> getDataFlashSpaceRange() {
        Node dfs = dataFlashSpace();
        // Gives null without a data flash space, unlike the region ranges, which fall back to (0,
        // 0); a missing bound reads as 0.
        return dfs == null ? null : new Pair<Long, Long>(getAsLongElse(dfs, "beginaddr", 0L), getAsLongElse(dfs, "endaddr", 0L));
    }

    public long getDataFlashSpaceMagicOffset() {
        Node dfs = dataFlashSpace();
        // Gives 0 both when there is no data flash space and when the space has no magicoffset.
        return dfs == null ? 0L : getAsLongElse(dfs, "magicoffset", 0L);
    }

    public boolean hasNMMR() { return !nmmrPlaces.isEmpty(); }
    /**
     * A read-only view of the list that indexing filled.
     */
    public List<Node> getNMMRPlaces() { return Collections.unmodifiableList(nmmrPlaces); }

    /**
     * X and Y memory of a DSP data space, from the DataSpace's xbeginaddr/xendaddr and
     * ybeginaddr/yendaddr.
     */
    public boolean hasXMemory() {
        // Presence rests on xbeginaddr alone; xendaddr is not checked.
        return DataSpace_node != null && has(DataSpace_node, "xbeginaddr");
    }

    public Pair<Long, Long> getXMemoryRange() {
        if (!hasXMemory())
            return null;
        return new Pair<Long, Long>(getAsLong(DataSpace_node, "xbeginaddr"), getAsLong(DataSpace_node, "xendaddr"));
    }

    public boolean hasYMemory() {
        // As with X memory, presence rests on ybeginaddr alone.
        return DataSpace_node != null && has(DataSpace_node, "ybeginaddr");
    }

    public Pair<Long, Long> getYMemoryRange() {
        if (!hasYMemory())
            return null;
        return new Pair<Long, Long>(getAsLong(DataSpace_node, "ybeginaddr"), getAsLong(DataSpace_node, "yendaddr"));
    }
}
