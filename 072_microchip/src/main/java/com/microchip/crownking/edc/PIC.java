/*
 * Wraps the root element of one device description and answers queries about it. Every constructor
 * ends in the Node constructor, which checks the element, reads the memory traits and then builds
 * the main partition plus one partition per program subspace. Region, ID and register queries pass
 * through to the main partition and its register map, while clock, power, breakpoint and
 * programming objects are built fresh from the description on each call. The data-layout methods
 * merge data-space regions with mirror ranges, sorted by start address, to find banks and holes
 * nothing covers.
 */
package com.microchip.crownking.edc;

import com.microchip.crownking.Anomaly;
import com.microchip.crownking.DocumentIndex;
import com.microchip.crownking.Pair;
import com.microchip.crownking.packs.PackUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * A device, read from its description document (root element edc:PIC): name and architecture,
 * memory traits, memory partitions with their regions and registers, and the debug, clock,
 * power and freeze capabilities.
 */
public class PIC extends edcDendron {
    /**
     * Null when the document has no /PIC/ArchDef/MemTraits element; the partitions receive
     * whatever value this holds when they are built.
     */
    protected MemTraits memtraits;
    /**
     * Built once in the constructor from the ProgramSpace and DataSpace elements; every region, ID
     * and register accessor below reads from it.
     */
    protected MemoryPartition mainPartition;
    /**
     * Partitions of the ProgramSubspace elements, keyed by partitionid and kept in document order;
     * a repeated id replaces the earlier partition but keeps the first key's position.
     */
    protected Map<String, MemoryPartition> idOntoPartition = new LinkedHashMap<String, MemoryPartition>();
    /**
     * The three pack fields stay null unless the document-and-pack constructor was used, and they
     * are assigned only after the partitions are built.
     */
    protected String packName;
    protected String packVendor;
    protected String packVersion;
    /**
     * Set only through setAC; nothing in this class reads it, and it is null until set.
     */
    protected AC ac;

    /**
     * Reads the device's document from the device database (see edcDocumentLocator).
     */
    @Deprecated
    public PIC(String strDevice) throws Anomaly, SAXException, IOException, ParserConfigurationException {
        // Looks the device up by name and throws Anomaly when no document is found.
        this(openDevice(strDevice));
    }

    /**
     * Reads the device's document from the given version of a device pack.
     */
    public PIC(String strDevice, String packName, String packVendor, String packVersion)
            throws Anomaly, SAXException, IOException, ParserConfigurationException {
        // Resolves the device file inside the named pack and keeps the pack coordinates on the
        // instance.
        this(openPackDevice(strDevice, packName, packVendor, packVersion), packName, packVendor, packVersion);
    }

    public PIC(String strDevice, File pathToPIC) throws Anomaly, SAXException, IOException, ParserConfigurationException {
        // A null path counts as "not found" and raises Anomaly rather than a null-pointer failure.
        this(openFile(strDevice, pathToPIC));
    }

    @Deprecated
    public PIC(Document doc) throws Anomaly, SAXException, IOException, ParserConfigurationException {
        // Leaves the pack name, vendor and version null.
        this(doc, null, null, null);
    }

    public PIC(Document doc, String packName, String packVendor, String packVersion)
            throws Anomaly, SAXException, IOException, ParserConfigurationException {
        // Parsing happens in the Node constructor, so the pack fields are still null while
        // initPartitions and any overridden createMemoryPartition run.
        this(doc.getDocumentElement());
        this.packName = packName;
        this.packVendor = packVendor;
        this.packVersion = packVersion;
    }

    @Deprecated
    public PIC(Node node) throws Anomaly, SAXException, IOException, ParserConfigurationException {
        // Rejects a null node or any root that is not a PIC element before anything is read.
        if (node == null || !is(node, "PIC"))
            throw new Anomaly("Not a device description.");
        this.node = node;
        // Must run before initPartitions, because both partition factories receive memtraits;
        // reversing the order would hand them null.
        initMemTraits();
        initPartitions();
    }

    /**
     * The document holding this device description.
     */
    public Document getDoc() {
        return node.getOwnerDocument();
    }

    private static Document openDevice(String strDevice)
            throws Anomaly, SAXException, IOException, ParserConfigurationException {
        // Looks the name up as an edc:PIC document.
        Document doc = DocumentIndex.openDoc(new edcDocumentLocator(strDevice, "edc:PIC"));
        if (doc == null)
            throw new Anomaly("Can't find device " + strDevice);
        return doc;
    }

    private static Document openPackDevice(String strDevice, String packName, String packVendor, String packVersion)
            throws Anomaly, SAXException, IOException, ParserConfigurationException {
        File file = PackUtils.getDeviceFile(strDevice, packName, packVendor, packVersion);
        // Reports the pack as vendor.name version, for example "Acme.Pack 1.2.0" for vendor Acme,
        // name Pack and version 1.2.0.
        if (file == null)
            throw new Anomaly("Can't find device " + strDevice + " in pack " + packVendor + "." + packName + " " + packVersion);
        return DocumentIndex.openDoc(file);
    }

    private static Document openFile(String strDevice, File pathToPIC)
            throws Anomaly, SAXException, IOException, ParserConfigurationException {
        Document doc = pathToPIC == null ? null : DocumentIndex.openDoc(pathToPIC);
        if (doc == null)
            throw new Anomaly("Can't find device " + strDevice);
        return doc;
    }

    protected void initMemTraits() {
        // The path is absolute and starts at the owner document, so it reads the document root's
        // ArchDef rather than searching below this.node.
        Node node_MemTraits = walk(node.getOwnerDocument(), "/PIC/ArchDef/MemTraits/");
        if (node_MemTraits != null)
            memtraits = new MemTraits(node_MemTraits);
    }

    /**
     * The main partition spans the program and data spaces; each ProgramSubspace of a
     * dual-partition device is a partition of its own, keyed by its partitionid.
     */
    private void initPartitions() {
        // Either space may be missing; with neither, the main partition is built from an empty
        // list.
        List<Node> space_nodes = new ArrayList<Node>();
        Node programSpace = first(node, "ProgramSpace");
        Node dataSpace = first(node, "DataSpace");
        if (programSpace != null)
            space_nodes.add(programSpace);
        if (dataSpace != null)
            space_nodes.add(dataSpace);
        // Both ProgramSpace and DataSpace go into one partition, so its regions and registers
        // cover program and data memory together.
        mainPartition = createMemoryPartition(space_nodes, memtraits);
        if (programSpace != null) {
            // Only direct ProgramSubspace children are read; a subspace without partitionid is
            // stored under the empty-string key.
            for (Node subspace : children(programSpace, "ProgramSubspace"))
                idOntoPartition.put(getElse(subspace, "partitionid", ""), createMemoryPartition(subspace, memtraits));
        }
    }

    /**
     * Overridable factory called during construction, so an override sees subclass fields before
     * their initializers have run.
     */
    protected MemoryPartition createMemoryPartition(List<Node> space_nodes, MemTraits memoryTraits) {
        return new MemoryPartition(space_nodes, memoryTraits);
    }

    /**
     * Factory for a single subspace partition; the same construction-time caveat applies.
     */
    protected MemoryPartition createMemoryPartition(Node subspace_node, MemTraits memoryTraits) {
        return new MemoryPartition(subspace_node, memoryTraits);
    }

    // --- identity

    public String getName() {
        // Read straight from the root element's attribute, with no default.
        return get(node, "name");
    }

    public String getArchitecture() {
        return get(node, "architecture");
    }

    public String getPackName() {
        return packName;
    }

    public String getPackVendor() {
        return packVendor;
    }

    public String getPackVersion() {
        return packVersion;
    }

    public void setAC(AC ac) {
        this.ac = ac;
    }

    public AC getAC() {
        return ac;
    }

    /**
     * PIC18 devices with the extended instruction set.
     */
    public boolean isEgg() {
        // Absent "isextended" means false.
        return getAsBooleanElse(node, "isextended", false);
    }

    /**
     * The device's properties: propkey/propval of its Property elements.
     */
    public Properties getProperties() {
        Properties props = new Properties();
        // Only PropertyList elements directly under the root are read; a repeated propkey keeps
        // the last value, and a missing key or value becomes "".
        for (Node list : children(node, "PropertyList")) {
            for (Node prop : children(list, "Property"))
                props.setProperty(getElse(prop, "propkey", ""), getElse(prop, "propval", ""));
        }
        return props;
    }

    /**
     * The module files the device description imports (modulefile of its ModuleRef elements).
     */
    public List<String> getModuleDeps() {
        List<String> deps = new ArrayList<String>();
        // Searches the whole subtree, skips refs without modulefile, and drops repeats while
        // keeping the order in which files are first seen.
        for (Node ref : descendants(node, "ModuleRef")) {
            String file = get(ref, "modulefile");
            if (file != null && !deps.contains(file))
                deps.add(file);
        }
        return deps;
    }

    /**
     * How the device is programmed (its Programming element), or null.
     */
    public Programming getProgramming() {
        Node n = first(node, "Programming");
        // A new Programming wrapper is built on each call.
        return n == null ? null : new Programming(n);
    }

    /**
     * A number for the device's family within its architecture ("familycode"); 0 when not given.
     */
    public int getFamilyCode() {
        return getAsIntegerElse(node, "familycode", 0);
    }

    public boolean hasFPU() {
        // False both when ArchDef is missing and when it lacks "hasfpu".
        Node archDef = first(node, "ArchDef");
        return archDef != null && getAsBooleanElse(archDef, "hasfpu", false);
    }

    /**
     * A secondary core of a multi-core device.
     */
    public boolean isSlaveCore() {
        return getAsBooleanElse(node, "isslavecore", false);
    }

    /**
     * The names of the secondary cores the device holds (its SlaveCore elements).
     */
    public List<String> getSlaveCoreNames() {
        List<String> names = new ArrayList<String>();
        // Keeps duplicates and document order; a core without cname contributes "".
        for (Node core : descendants(node, "SlaveCore"))
            names.add(getElse(core, "cname", ""));
        return names;
    }

    // --- supply and programming voltages

    public float getVddMinVoltage() { return getPower() == null ? 0f : getPower().getVddMinVoltage(); }
    /**
     * Each voltage getter walks to the Power element twice, and returns 0 when the description has
     * no Power element.
     */
    public float getVddMaxVoltage() { return getPower() == null ? 0f : getPower().getVddMaxVoltage(); }
    public float getVddDefaultVoltage() { return getPower() == null ? 0f : getPower().getVddDefaultVoltage(); }
    public float getVddMinDefaultVoltage() { return getPower() == null ? 0f : getPower().getVddMinDefaultVoltage(); }
    public float getVddMaxDefaultVoltage() { return getPower() == null ? 0f : getPower().getVddMaxDefaultVoltage(); }
    public float getVppMinVoltage() { return getPower() == null ? 0f : getPower().getVppMinVoltage(); }
    public float getVppMaxVoltage() { return getPower() == null ? 0f : getPower().getVppMaxVoltage(); }
    public float getVppDefaultVoltage() { return getPower() == null ? 0f : getPower().getVppDefaultVoltage(); }

    public boolean hasHighVoltageMCLR() {
        // False when the description has no Power element.
        return getPower() != null && getPower().hasHighVoltageMCLR();
    }

    // --- core registers

    private Pair<Long, Node> sfrNamed(String name) {
        // Linear scan over every SFR by cname; returns the first match in the map's iteration
        // order, or null when no SFR has that name.
        for (Map.Entry<Long, Node> entry : getAddrOntoSFR().entrySet()) {
            if (name.equals(get(entry.getValue(), "cname")))
                return new Pair<Long, Node>(entry.getKey(), entry.getValue());
        }
        return null;
    }

    /**
     * Address and node of the memory-mapped working register (WREG), or null.
     */
    public Pair<Long, Node> getWorkingRegister() {
        return sfrNamed("WREG");
    }

    /**
     * Address and node of the bank select register (BSR), or null.
     */
    public Pair<Long, Node> getBankSelectionRegister() {
        return sfrNamed("BSR");
    }

    /**
     * Whether the hardware stack pointer is an SFR (STKPTR).
     */
    public boolean getStackPointerIsSFR() {
        // Only checks whether an SFR named STKPTR exists.
        return sfrNamed("STKPTR") != null;
    }

    public Map<Long, Node> getIDOntoShadowSFR() {
        // Like every register accessor here, this reads the main partition's register map only;
        // subspace partitions are never consulted.
        return getRegisterMap().getIDOntoShadowSFR();
    }

    public MemTraits getMemTraits() {
        return memtraits;
    }

    public long getDataEntityOffset(Node entity) {
        // Delegates to memtraits, so it requires a MemTraits element to have been found at
        // construction.
        return memtraits.getDataEntityOffset(entity);
    }

    public long getProgEntityOffset(Node entity) {
        return memtraits.getProgEntityOffset(entity);
    }

    // --- partitions

    public MemoryPartition getMainPartition() {
        return mainPartition;
    }

    public Map<String, MemoryPartition> getIDOntoPartition() {
        return idOntoPartition;
    }

    public boolean hasDualPartitionFeature() {
        // True when at least one ProgramSubspace was found, whatever its partitionid.
        return !idOntoPartition.isEmpty();
    }

    public RegisterMap getRegisterMap() {
        return mainPartition.getRegisterMap();
    }

    /**
     * The table that maps physical SFR addresses onto the addresses the debug firmware uses, or
     * null when the device has none.
     */
    public ProjectionTable getProjectionTable() {
        // ProjectionTable is looked up only as a direct child of the ArchDef element.
        Node table = first(walk(node, "ArchDef"), "ProjectionTable");
        return table == null ? null : new ProjectionTable(table);
    }

    // --- capabilities

    public Freeze getFreeze() {
        // Each call creates a new Freeze around this device.
        return new Freeze(this);
    }

    public Breakpoints getBreakpoints() {
        Node n = first(walk(node, "ArchDef"), "Breakpoints");
        return n == null ? null : new Breakpoints(n);
    }

    public boolean hasScratchRAM() {
        Breakpoints bp = getBreakpoints();
        // False both when there is no Breakpoints element and when it reports no scratch RAM.
        return bp != null && bp.hasScratchRAM();
    }

    public Oscillator getOscillator() {
        Node n = first(walk(node, "ArchDef"), "Oscillator");
        // A new Oscillator wrapper per call, or null when ArchDef has no Oscillator child.
        return n == null ? null : new Oscillator(n);
    }

    public Power getPower() {
        Node n = first(walk(node, "ArchDef"), "Power");
        // Called by every voltage getter; each call walks the tree again and allocates a new
        // Power.
        return n == null ? null : new Power(n);
    }

    // --- device and revision IDs

    public Pair<Long, Long> getDeviceIDRange() { return mainPartition.getDeviceIDRange(); }
    /**
     * The device-ID and revision-ID values come from the main partition alone.
     */
    public long getDeviceIDMask() { return mainPartition.getDeviceIDMask(); }
    public long getDeviceIDValue() { return mainPartition.getDeviceIDValue(); }
    public Pair<Long, Long> getRevisionIDRange() { return mainPartition.getRevisionIDRange(); }

    /**
     * Silicon revisions by revision ID (RevisionID elements: revid, cname).
     */
    public Map<Long, String> getRevisionIDOntoNames() {
        // A TreeMap, so entries come back in ascending revision ID; elements without a readable
        // revid are skipped, and a repeated id keeps the last cname.
        Map<Long, String> names = new TreeMap<Long, String>();
        for (Node rev : descendants(node, "RevisionID")) {
            Long id = getAsLong(rev, "revid");
            if (id != null)
                names.put(id, getElse(rev, "cname", ""));
        }
        return names;
    }

    // --- regions of the main partition

    public Map<String, Node> getIDOntoRegion() { return mainPartition.getIDOntoRegion(); }
    /**
     * From here to the end of the section, each method is a one-line pass-through to the main
     * partition.
     */
    public boolean hasXMemory() { return mainPartition.hasXMemory(); }
    public Pair<Long, Long> getXMemoryRange() { return mainPartition.getXMemoryRange(); }
    public boolean hasYMemory() { return mainPartition.hasYMemory(); }
    public Pair<Long, Long> getYMemoryRange() { return mainPartition.getYMemoryRange(); }
    public boolean hasAuxCode() { return mainPartition.hasAuxCode(); }
    public Pair<Long, Long> getAuxCodeRange() { return mainPartition.getAuxCodeRange(); }
    public Pair<Long, Long> getWORMConfigRange() { return mainPartition.getWORMConfigRange(); }
    public boolean hasCode() { return mainPartition.hasCode(); }
    public Pair<Long, Long> getCodeRange() { return mainPartition.getCodeRange(); }
    public List<Node> getCodeRegions() { return mainPartition.getCodeRegions(); }
    public boolean hasExternalCode() { return mainPartition.hasExternalCode(); }
    public Pair<Long, Long> getExternalCodeRange() { return mainPartition.getExternalCodeRange(); }
    public boolean hasSFR() { return mainPartition.hasSFR(); }
    public Pair<Long, Long> getSFRRange() { return mainPartition.getSFRRange(); }
    public List<Node> getSFRRegions() { return mainPartition.getSFRRegions(); }
    public boolean hasGPR() { return mainPartition.hasGPR(); }
    public Pair<Long, Long> getGPRRange() { return mainPartition.getGPRRange(); }
    public List<Node> getGPRRegions() { return mainPartition.getGPRRegions(); }
    public boolean hasDPR() { return mainPartition.hasDPR(); }
    public Pair<Long, Long> getDPRRange() { return mainPartition.getDPRRange(); }
    public List<Node> getDPRRegions() { return mainPartition.getDPRRegions(); }
    public boolean hasEDS() { return mainPartition.hasEDS(); }
    public Pair<Long, Long> getEDSWindowRange() { return mainPartition.getEDSWindowRange(); }
    public boolean hasDCR() { return mainPartition.hasDCR(); }
    public Pair<Long, Long> getDCRRange() { return mainPartition.getDCRRange(); }
    public List<Node> getDCRRegions() { return mainPartition.getDCRRegions(); }
    public boolean hasEEData() { return mainPartition.hasEEData(); }
    public Pair<Long, Long> getEEDataRange() { return mainPartition.getEEDataRange(); }
    public Pair<Long, Long> getMagicEEDataRange() { return mainPartition.getMagicEEDataRange(); }
    public boolean hasFlashData() { return mainPartition.hasFlashData(); }
    public Pair<Long, Long> getFlashDataRange() { return mainPartition.getFlashDataRange(); }
    public boolean hasUserID() { return mainPartition.hasUserID(); }
    public Pair<Long, Long> getUserIDRange() { return mainPartition.getUserIDRange(); }
    public boolean hasDeviceID() { return mainPartition.hasDeviceID(); }
    public boolean hasBKBUGVector() { return mainPartition.hasBKBUGVector(); }
    public Pair<Long, Long> getBKBUGVectorRange() { return mainPartition.getBKBUGVectorRange(); }
    public boolean hasEmulationRegs() { return mainPartition.hasEmulationRegs(); }
    public Pair<Long, Long> getEmulationRegsRange() { return mainPartition.getEmulationRegsRange(); }
    public boolean hasWORM() { return mainPartition.hasWORM(); }
    public boolean hasBootRAM() { return mainPartition.hasBootRAM(); }
    public Pair<Long, Long> getBootRAMRange() { return mainPartition.getBootRAMRange(); }
    public boolean hasBootConfig() { return mainPartition.hasBootConfig(); }
    public Pair<Long, Long> getBootConfigRange() { return mainPartition.getBootConfigRange(); }
    public List<Node> getBootConfigRegions() { return mainPartition.getBootConfigRegions(); }
    public boolean hasNMMR() { return mainPartition.hasNMMR(); }
    public List<Node> getNMMRPlaces() { return mainPartition.getNMMRPlaces(); }
    public boolean hasTestMemory() { return mainPartition.hasTestMemory(); }
    public Pair<Long, Long> getTestRange() { return mainPartition.getTestRange(); }
    public boolean hasCalibrationMemory() { return mainPartition.hasCalibrationMemory(); }
    public Pair<Long, Long> getCalibrationRange() { return mainPartition.getCalibrationRange(); }

    // --- registers of the main partition

    public Map<Long, Node> getAddrOntoSFR() { return getRegisterMap().getAddrOntoSFR(); }
    public Map<Long, Node> getAddrOntoShadowSFR() { return getRegisterMap().getAddrOntoShadowSFR(); }
    /**
     * Shadow SFRs count as present when the address-keyed shadow map is non-empty.
     */
    public boolean hasShadowSFRs() { return !getRegisterMap().getAddrOntoShadowSFR().isEmpty(); }
    public Pair<Long, Long> getShadowSFRIDBounds() { return getRegisterMap().getShadowSFRIDBounds(); }
    public Map<Long, Node> getAddrOntoDCR() { return getRegisterMap().getAddrOntoDCR(); }
    public Map<Long, Node> getAddrOntoAltDCR() { return getRegisterMap().getAddrOntoAltDCR(); }
    public Map<Long, Node> getAddrOntoUserIDReg() { return getRegisterMap().getAddrOntoUserIDReg(); }
    /**
     * Write latch sizes from the device's Programming element ("pgmlatches", "eedatalatches",
     * "cfglatches", "useridlatches"); 0 when the description gives none.
     */
    public long getPgmLatches() { Programming p = getProgramming(); return p == null ? 0L : p.getPgmLatches(); }
    /**
     * Each latch getter builds a new Programming from the description on every call.
     */
    public long getEedataLatches() { Programming p = getProgramming(); return p == null ? 0L : p.getEedataLatches(); }
    public long getCfgLatches() { Programming p = getProgramming(); return p == null ? 0L : p.getCfgLatches(); }
    public long getUseridLatches() { Programming p = getProgramming(); return p == null ? 0L : p.getUseridLatches(); }

    /**
     * Core NMMRs count as present when the ID-keyed map is non-empty.
     */
    public boolean hasCoreNMMRs() { return !getRegisterMap().getIDOntoCoreNMMR().isEmpty(); }
    public Pair<Long, Long> getNMMRIDBounds() { return getRegisterMap().getCoreNMMRIDBounds(); }
    public Map<Long, Node> getIDOntoCoreNMMR() { return getRegisterMap().getIDOntoCoreNMMR(); }

    // --- data memory layout

    /**
     * Mirror elements of the data space: the addresses [beginaddr, endaddr) show the region
     * named by regionidref, from its start plus the mirror's offset.
     */
    public List<Mirror> getMirrors() {
        List<Mirror> mirrors = new ArrayList<Mirror>();
        // Mirrors are found anywhere in the tree; one whose regionidref names no known region is
        // skipped.
        for (Node m : descendants(node, "Mirror")) {
            Node target = getIDOntoRegion().get(getElse(m, "regionidref", ""));
            if (target == null)
                continue;
            long begin = getAsLongElse(m, "beginaddr", 0L);
            long end = getAsLongElse(m, "endaddr", 0L);
            // Example: a mirror at [0x1000, 0x1080) with offset 0x20 onto a region starting at
            // 0x100 gives a target of 0x120 to 0x1A0, the same length as the mirror.
            long targetBegin = getAsLongElse(target, "beginaddr", 0L) + getAsLongElse(m, "offset", 0L);
            mirrors.add(new Mirror(targetBegin, targetBegin + (end - begin), begin, end));
        }
        return mirrors;
    }

    private List<Pair<Long, Long>> dataRanges() {
        List<Pair<Long, Long>> used = new ArrayList<Pair<Long, Long>>();
        // Only regions with a DataSpace ancestor count, so program-space regions never mark a data
        // bank as used.
        for (Node region : getIDOntoRegion().values()) {
            if (region.getParentNode() != null && isInDataSpace(region))
                used.add(new Region(region).getAddrRange());
        }
        for (Mirror m : getMirrors())
            used.add(m.getRanges().get(1));
        // Sorting by start address is what lets getUnusedRanges sweep each bank in a single
        // left-to-right pass.
        used.sort((a, b) -> Long.compare(a.first, b.first));
        return used;
    }

    private boolean isInDataSpace(Node n) {
        // Checks every ancestor, not just the parent, so regions nested at any depth under
        // DataSpace qualify.
        for (Node p = n.getParentNode(); p != null; p = p.getParentNode()) {
            if (is(p, "DataSpace"))
                return true;
        }
        return false;
    }

    private long bankSize() {
        Node dataSpace = first(node, "DataSpace");
        // A missing MemTraits is treated like a bank count of zero, and both give a bank size of
        // 0.
        long banks = memtraits == null ? -1 : memtraits.getBankCount();
        if (dataSpace == null || banks <= 0)
            return 0;
        // Example: a DataSpace endaddr of 0x1000 with 16 banks gives 0x100 bytes per bank; the
        // division truncates any remainder.
        return getAsLongElse(dataSpace, "endaddr", 0L) / banks;
    }

    /**
     * Size in bytes of one data bank: the data space divided by the bank count, 0 if unknown.
     */
    public long getBankSize() {
        return bankSize();
    }

    /**
     * Offset in the top 256-byte page of the SFR space where the SFRs begin: access-bank
     * addresses from here up map onto that page, those below onto the bottom of data memory.
     */
    public long getAccessBankSplitOffset() {
        // With no SFRs the split defaults to 0x80, halfway through the page.
        if (!hasSFR())
            return 0x80;
        // Treats the range end as exclusive: an end of 0x1000 gives 0xFFF, which rounds down to
        // the page at 0xF00.
        long page = (getSFRRange().second - 1) & ~0xFFL;
        // Starts one full page up, so when no SFR region reaches into the page the result is
        // 0x100.
        long first = page + 0x100;
        for (Node n : getSFRRegions()) {
            Pair<Long, Long> r = new Region(n).getAddrRange();
            if (r.second > page)
                first = Math.min(first, Math.max(r.first, page));
        }
        return first - page;
    }

    /**
     * Data banks that no region or mirror touches, each as [begin, end).
     */
    public List<Pair<Long, Long>> getUnusedBanks() {
        List<Pair<Long, Long>> unused = new ArrayList<Pair<Long, Long>>();
        long size = bankSize();
        // A bank size of 0 means no DataSpace or no bank count, and the result is then an empty
        // list.
        if (size == 0)
            return unused;
        List<Pair<Long, Long>> used = dataRanges();
        for (long bank = 0; bank < memtraits.getBankCount(); ++bank) {
            long begin = bank * size;
            long end = begin + size;
            boolean touched = false;
            for (Pair<Long, Long> r : used)
                touched |= r.first < end && r.second > begin;
            if (!touched)
                unused.add(new Pair<Long, Long>(begin, end));
        }
        return unused;
    }

    /**
     * Holes between regions and mirrors inside the used data banks, each as [begin, end).
     */
    public List<Pair<Long, Long>> getUnusedRanges() {
        List<Pair<Long, Long>> unused = new ArrayList<Pair<Long, Long>>();
        long size = bankSize();
        if (size == 0)
            return unused;
        List<Pair<Long, Long>> used = dataRanges();
        List<Pair<Long, Long>> unusedBanks = getUnusedBanks();
        for (long bank = 0; bank < memtraits.getBankCount(); ++bank) {
            long addr = bank * size;
            long end = addr + size;
            // Skips whole empty banks, which getUnusedBanks already reports, so they are not
            // listed again here as one big hole.
            if (unusedBanks.contains(new Pair<Long, Long>(addr, end)))
                continue;
            for (Pair<Long, Long> r : used) {
                // Ignores ranges that do not overlap this bank; the list is sorted, so the ranges
                // that do overlap arrive in address order.
                if (r.second <= addr || r.first >= end)
                    continue;
                if (r.first > addr)
                    unused.add(new Pair<Long, Long>(addr, r.first));
                // Taking the max handles overlapping ranges. Example: in bank [0, 0x100) with
                // [0x20, 0x80) and [0x60, 0xA0), the holes are [0, 0x20) and [0xA0, 0x100).
                addr = Math.max(addr, r.second);
            }
            // Adds the tail between the last covered address and the end of the bank.
            if (addr < end)
                unused.add(new Pair<Long, Long>(addr, end));
        }
        return unused;
    }
}
