/*
 * Extends the base memory partition with three region groups built in indexEverything: on-chip
 * instruction regions, external instruction regions and data (file) regions, each gathered into a
 * MemoryType from the region-by-ID index. The range, region-list and unused-gap queries read those
 * groups, so they depend on indexEverything having run first. DCR queries drop the regions that
 * hold an FBOOT definition when the document's first ProgramSpace has no ProgramSubspace child.
 * Other lookups scan the partition's space nodes or the owning document for a named sector or
 * space, and two maps cache TCM region lookups by ID, including misses.
 */
package com.microchip.mplab.crownkingx;

import com.microchip.crownking.FDOM;
import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.MemTraits;
import com.microchip.crownking.edc.MemoryPartition;
import com.microchip.crownking.edc.Region;
import com.microchip.crownking.edc.edcDendron;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class xMemoryPartition extends MemoryPartition {

  /**
   * The choice follows the isPIC32 flag set in indexEverything. When it is set, the base code
   * range is used. Otherwise the result is the span of the indexed on-chip instruction regions.
   */
  public Pair<Long, Long> getInstRange() {
    // PIC32 reports the code range
    if (isPIC32) {
      return getCodeRange();
    }
    return instMemory.getRange();
  }

  /**
   * This is the span of the data regions gathered in indexEverything. It may have been widened
   * there to the X memory end, or set to the DataSpace endaddr.
   */
  public Pair<Long, Long> getFileRange() {
    return fileMemory.getRange();
  }

  /**
   * The gaps of the file range that no data memory region covers, as [begin, end) pairs in
   * address order; empty when the device has no banks (PIC32, whose data space runs from its RAM
   * to the SFRs half a gigabyte above: the File Registers view shows only the RAM).
   */
  public List<Pair<Long, Long>> getUnusedRanges() {
    List<Pair<Long, Long>> unused = new ArrayList<>();
    if (!fileMemory.has() || memTraits == null || memTraits.getBankCount() <= 0) {
      return unused;
    }
    List<Region> regions = fileMemory.getRegionObjects();
    // Sorting by begin address lets one forward sweep find every gap in address order.
    regions.sort((a, b) -> Long.compare(a.getBeginAddr(), b.getBeginAddr()));
    Pair<Long, Long> range = fileMemory.getRange();
    // next is the first address not yet known to be covered. Starting at the range begin catches a
    // gap before the first region. Example: range [0x0,0x1000) with regions [0x0,0x100) and
    // [0x200,0x300) yields [0x100,0x200) and [0x300,0x1000).
    long next = range.first;
    for (Region r : regions) {
      if (r.getBeginAddr() > next) {
        unused.add(new Pair<Long, Long>(next, r.getBeginAddr()));
      }
      // Taking the max keeps next from moving backwards when a region is nested in or overlaps an
      // earlier one, so an overlap never produces a false gap.
      next = Math.max(next, r.getEndAddr());
    }
    // This catches the tail between the end of the last region and the end of the range.
    if (range.second > next) {
      unused.add(new Pair<Long, Long>(next, range.second));
    }
    return unused;
  }

  /**
   * The banks of the file range (bankcount banks of equal size) that hold no data memory region,
   * as [begin, end) pairs; empty when the device has no banks.
   */
  public List<Pair<Long, Long>> getUnusedBanks() {
    List<Pair<Long, Long>> unused = new ArrayList<>();
    long bankCount = (memTraits != null) ? memTraits.getBankCount() : -1L;
    if (!fileMemory.has() || bankCount <= 0) {
      return unused;
    }
    Pair<Long, Long> range = fileMemory.getRange();
    // Integer division means any remainder at the top of the range belongs to no bank. Example:
    // range [0x0,0x1000) with 4 banks gives banks of 0x400 starting at 0x0, 0x400, 0x800 and
    // 0xC00.
    long bankSize = (range.second - range.first) / bankCount;
    // A range narrower than bankCount makes the bank size 0, so nothing is reported.
    if (bankSize <= 0) {
      return unused;
    }
    List<Region> regions = fileMemory.getRegionObjects();
    for (long bank = 0; bank < bankCount; bank++) {
      long begin = range.first + bank * bankSize;
      long end = begin + bankSize;
      boolean used = false;
      for (Region r : regions) {
        // This is a half-open overlap test. A region ending exactly at begin, or starting exactly
        // at end, does not mark the bank used.
        if (r.getBeginAddr() < end && r.getEndAddr() > begin) {
          used = true;
          break;
        }
      }
      if (!used) {
        unused.add(new Pair<Long, Long>(begin, end));
      }
    }
    return unused;
  }

  // On single-partition devices hasDCR(), getDCRRange() and getDCRRegions()
  // leave out the DCR regions that hold FBOOT.
  
  @Override
  public boolean hasDCR() {
    // Only the first DCR region decides the branch. Its parent is rescanned for DCR sectors
    // without FBOOT holders. When the document has a ProgramSubspace, the base answer stands.
    if (dcrMemory.getRegions().size() > 0) {
      @SuppressWarnings("ConstantConditions")
      Node region_node = dcrMemory.getRegions().get(0);
      if (!_hasMultiplePartitions(region_node)) {
        @SuppressWarnings("ConstantConditions")
        Node ProgramSpace_node = region_node.getParentNode();
        return (_dcrMemorySansFBOOT(ProgramSpace_node).has());
      }
    }
    return super.hasDCR();
  }
  
  @Override
  public Pair<Long,Long> getDCRRange() {
    if (dcrMemory.getRegions().size() > 0) {
      Node region_node = dcrMemory.getRegions().get(0);
      Node parentNode = region_node.getParentNode();
      // For lockbits and fuses spaces, both ends of the first region are shifted by the space's
      // magicoffset attribute, which is 0 when absent. Only that one region's span is returned.
      if (parentNode.getLocalName().equals("LockbitsSpace") || parentNode.getLocalName().equals("FusesSpace")) {
        long magicoffset = (long)FDOM.get2(parentNode, "magicoffset", FDOM.STRING2LONG, 0L);
        return new Pair<Long,Long>(getAsLong(region_node, "beginaddr") + magicoffset, getAsLong(region_node, "endaddr") + magicoffset);
      } else {
        // A single-partition ProgramSpace yields the span of its DCR sectors minus those holding
        // FBOOT. Any other parent falls through to the base range.
        if (!_hasMultiplePartitions(region_node) && (parentNode.getLocalName().equals("ProgramSpace"))) {
          return (_dcrMemorySansFBOOT(parentNode).getRange());
        }
      }
    }
    return super.getDCRRange();
  }

  @Override
  public List<Node> getDCRRegions() {
    if (dcrMemory.getRegions().size() > 0) {
      // don't report the regions that hold FBOOT
      List<Node> dcrRegions = new ArrayList<>();
      // visited stops a parent space from being rescanned when several DCR regions share it, so
      // its regions are added only once.
      Set<Node> visited = new HashSet<>(); 
      for (Node rn: dcrMemory.getRegions()) {
        if (!_hasMultiplePartitions(rn)) {
          Node parentSpace = rn.getParentNode();
          if (!visited.contains(parentSpace)) {
            visited.add(parentSpace);
            List<Node> regions = _dcrMemorySansFBOOT(parentSpace).getRegions();
            dcrRegions.addAll(regions);
          }
        }
      }
      // The list stays empty when the document has multiple partitions or every DCR sector holds
      // FBOOT. In that case the base list is returned instead.
      if (!dcrRegions.isEmpty())
        return dcrRegions;
    } 
    return super.getDCRRegions();
  }
  
  
  /**
   * Where node sits does not matter; the answer is for the whole owning document. It is true only
   * when the root's first ProgramSpace child has a ProgramSubspace child. Any missing link in that
   * chain gives false.
   */
  private boolean _hasMultiplePartitions(Node node) {
    Document doc = node.getOwnerDocument();
    if (null == doc) return false;
    Node PIC_node = doc.getDocumentElement();
    if (null == PIC_node) return false;
    Node ProgramSpace_node = first(PIC_node, "ProgramSpace");
    if (null == ProgramSpace_node) return false;
    Node ProgramSubspace_node = first(ProgramSpace_node, "ProgramSubspace");
    if (null == ProgramSubspace_node) return false;
    return true;
  }

  private boolean _hasFBOOT(Node region_node) {
    // The match on cname is case-sensitive and checks only direct DCRDef children of the region.
    for (Node DCRDef_node : children(region_node, "DCRDef")) {
      if ("FBOOT".equals(get(DCRDef_node, "cname")))
        return true;
    }
    return false;
  }
  
  /**
   * Builds a fresh MemoryType from the DCR sectors among the space's direct region children,
   * skipping those with FBOOT. has(), getRange() and getRegions() on the result then reflect only
   * the kept sectors.
   */
  private MemoryType _dcrMemorySansFBOOT(Node ProgramSpace_node) {
    MemoryType dcrMemorySansFBOOT = new MemoryType(this);
    for (Node region_node : children(ProgramSpace_node, new edcDendron.IsRegion())) {
      if (! isDCRSector(region_node)) continue;
      if (_hasFBOOT(region_node)) continue;
      dcrMemorySansFBOOT.update(region_node);
    }
    return dcrMemorySansFBOOT;
  }

  // On-chip program memory sectors and executable data regions
  private boolean _isOnChipInstRegion(Node node) {
    // A null node gives false. The listed sector types match by element name. Any other region
    // still counts when xRegion reports it as a data instruction region.
    return Optional.ofNullable(node).isPresent() &&
      ( is(node,"CodeSector") || 
        is(node,"AuxCodeSector") || 
        is(node,"ResetSector") || 
        is(node,"AuxResetSector") || 
        is(node,"VectorSector") || 
        is(node,"AltVectorSector") || 
        is(node,"AuxVectorSector") ||
        new xRegion(node).isDataInstRegion()
      );
  }
  
  private boolean _isExternalInstRegion(Node node, boolean includeImplicit) {
    // This is called with includeImplicit true while indexing, and with the caller's flag in
    // hasExternalInstRegions.
    return Optional.ofNullable(node).isPresent() &&
      (is(node,"DDRSector") || is(node,"SQIDataSector") || is(node,"EBIDataSector") ||
       is(node,"ExternalSector")) && 
      new xRegion(node).isExecutable() ||
       _isPIC32Node(node) && (is(node,"SPIFlashSector") || is(node,"DDRSector") || 
                              is(node,"SQIDataSector") || is(node,"EBIDataSector")) && 
       !new xRegion(node).isExecutable() && includeImplicit; 
    
  }
  
  private boolean _isPIC32Node(Node node) {
    if (node != null) {
      Node picNode = node;
      // The walk starts at the node's parent, so the node itself is never tested. The nearest PIC
      // ancestor decides, and it is true only when its arch is 32xxxx. With no PIC ancestor, the
      // result is false.
      while (picNode != null) {
        picNode = picNode.getParentNode();
        // guard against a null parent
        if (picNode != null && is(picNode,"PIC")) {
            return ("32xxxx".equals(get(picNode, "arch")));
        }
      }
    }
    return false;
  }
  
  /**
   * ITCM is looked up among the GPR regions first, then among the code regions. A hit in either
   * returns its executable flag; a miss in both returns FALSE.
   */
  public Boolean hasExecutableInstructionTCM() {
    Region region = getGPRRegion("ITCM");
    if (region != null) 
      return region.isExecutable();
    region = getCodeSectorRegion("ITCM");
    if (region != null)
      return region.isExecutable();
    return Boolean.FALSE;
  }

  public Boolean hasExecutableDataTCM() {
    Region region = getGPRRegion("DTCM");
    if (region == null) 
      return Boolean.FALSE;
    return region.isExecutable();
  }

  /**
   * Results are memoized by the exact ID string, with null stored for misses so later calls skip
   * the scan. The match ignores case, so IDs that differ only in case get separate cache entries.
   * A null region list is also cached as a miss.
   */
  private Region getGPRRegion(String regionID) {
    if (gprDataSectors.containsKey(regionID)) {
      return gprDataSectors.get(regionID);
    }
    List<Region> gprRegions = getGPRRegionObjects();
    if(gprRegions == null) 
    {
        gprDataSectors.put(regionID, null);
        return null;
    }    
    for (Region region : gprRegions) {
      if (null != region && regionID.equalsIgnoreCase(region.getID())) {
        gprDataSectors.put(regionID, region);
        return region;
      }
    }
    gprDataSectors.put(regionID, null);
    return null;
  }
  
  /**
   * This is the same memoizing lookup as getGPRRegion, run over the code regions with its own
   * cache.
   */
  private Region getCodeSectorRegion(String regionID) {
    if (codeSectors.containsKey(regionID)) {
      return codeSectors.get(regionID);
    }
    List<Region> codeSectorRegions= getCodeRegionObjects();
    if(codeSectorRegions == null) 
    {
        codeSectors.put(regionID, null);
        return null;
    }    
    for (Region region : codeSectorRegions) {
      if (null != region && regionID.equalsIgnoreCase(region.getID())) {
        codeSectors.put(regionID, region);
        return region;
      }
    }
    codeSectors.put(regionID, null);
    return null;
  }
  
  /**
   * Get the list of the on chip instruction regions.
   *
   * @return The on chip program memory nodes, or an empty list.
   */
  public List<Node> getInstRegions() {
    return Optional.ofNullable(instMemory).isPresent()
            ? instMemory.getRegionNodes()
            : Collections.emptyList();
  }
  
  public List<Node> getExternalInstRegions() {
    return Optional.ofNullable(externalInstMemory).isPresent()
            ? externalInstMemory.getRegionNodes()
            : Collections.emptyList();
  }
  
  public List<Node> getAllInstRegions() {
    // A new list is built on each call, with on-chip regions first and external ones after.
    List<Node> allRegions = new ArrayList<>();
    if (Optional.ofNullable(instMemory).isPresent()) {
      allRegions.addAll(instMemory.getRegionNodes());
    }
    if (Optional.ofNullable(externalInstMemory).isPresent()) {
      allRegions.addAll(externalInstMemory.getRegionNodes());
    }
    return allRegions;
  }

  /**
   * @return A list of the data memory (SFR, GPR, system GPR and DPR) regions
   */
  public List<Node> getFileRegions() {
    return fileMemory.getRegions();
  }

  /**
   * True when the device description has a DataFlashSpace (data flash apart from program and data
   * memory).
   */
  public boolean hasDataFlashSpace() {
    return getDataFlashSpaceNode() != null;
  }

  /**
   * [beginaddr, endaddr) of the DataFlashSpace, or {0,0} when there is none.
   */
  public Pair<Long, Long> getDataFlashSpaceRange() {
    Node space = getDataFlashSpaceNode();
    if (space == null) {
      return new Pair<>(0L, 0L);
    }
    return new Pair<>(getAsLongElse(space, "beginaddr", 0L), getAsLongElse(space, "endaddr", 0L));
  }

  /**
   * True when the partition's spaces hold a UniqueIDSector (the device serial number).
   */
  public boolean hasUniqueID() {
    return getSectorNode("UniqueIDSector") != null;
  }

  /**
   * [beginaddr, endaddr) of the UniqueIDSector, or {0,0} when there is none.
   */
  public Pair<Long, Long> getUniqueIDRange() {
    Node sector = getSectorNode("UniqueIDSector");
    if (sector == null) {
      return new Pair<>(0L, 0L);
    }
    return new Pair<>(getAsLongElse(sector, "beginaddr", 0L), getAsLongElse(sector, "endaddr", 0L));
  }

  /**
   * True when the partition's spaces hold an ICSPWriteInhibitSector (user write-lock registers).
   */
  public boolean hasICSPWriteInhibitMemory() {
    return getSectorNode("ICSPWriteInhibitSector") != null;
  }

  /**
   * [beginaddr, endaddr) of the ICSPWriteInhibitSector, or {0,0} when there is none.
   */
  public Pair<Long, Long> getICSPWriteInhibitRange() {
    return getSectorRange("ICSPWriteInhibitSector");
  }

  /**
   * [beginaddr, endaddr) of the program memory hole that holds the WORM configuration: a
   * WORMHoleSector when the description has one, else the ConfigWORMSector range.
   */
  public Pair<Long, Long> getWORMHoleRange() {
    // When there is no WORMHoleSector, the result comes from getWORMConfigRange. It can therefore
    // be non-zero even without a hole sector.
    return getSectorNode("WORMHoleSector") != null ? getSectorRange("WORMHoleSector") : getWORMConfigRange();
  }

  /** True when the partition has an EDS window (EDSWindowSector). */
  public boolean hasEDSWindow() {
    return hasEDS();
  }

  /** True when the partition's spaces hold a UserPageSector. */
  public boolean hasUserPage() {
    return getSectorNode("UserPageSector") != null;
  }

  /** [beginaddr, endaddr) of the UserPageSector, or {0,0} when there is none. */
  public Pair<Long, Long> getUserPageRange() {
    return getSectorRange("UserPageSector");
  }

  private Pair<Long, Long> getSectorRange(String localName) {
    Node sector = getSectorNode(localName);
    if (sector == null) {
      return new Pair<>(0L, 0L);
    }
    // Either bound missing from the sector element reads as 0.
    return new Pair<>(getAsLongElse(sector, "beginaddr", 0L), getAsLongElse(sector, "endaddr", 0L));
  }

  /**
   * Spaces are searched in list order, each through its descendants, and the first match of the
   * first space that has one is returned. Null spaces are skipped, and a null space list gives
   * null.
   */
  private Node getSectorNode(String localName) {
    if (spaceNodes == null) {
      return null;
    }
    for (Node space : spaceNodes) {
      if (space == null) {
        continue;
      }
      List<Node> found = descendants(space, localName);
      if (!found.isEmpty()) {
        return found.get(0);
      }
    }
    return null;
  }

  /**
   * Only the root element's direct DataFlashSpace child is checked, reached through the document
   * of the first space node. The answer therefore covers the whole device description, not just
   * this partition.
   */
  private Node getDataFlashSpaceNode() {
    if (spaceNodes == null || spaceNodes.isEmpty() || spaceNodes.get(0) == null) {
      return null;
    }
    Node root = spaceNodes.get(0).getOwnerDocument().getDocumentElement();
    return first(root, "DataFlashSpace");
  }

  public xMemoryPartition(List<Node> space_nodes, MemTraits memoryTraits) {
    super(space_nodes, memoryTraits);
  }

  public xMemoryPartition(Node subspace_node, MemTraits memoryTraits) {
    super(subspace_node,memoryTraits);
  }

  /**
   * These are the caches for getGPRRegion and getCodeSectorRegion. A key mapped to null records a
   * miss.
   */
  private final Map<String, Region> gprDataSectors = new HashMap<>();
  private final Map<String, Region> codeSectors = new HashMap<>();
  /**
   * Set from the first space node in indexEverything; it stays false when there are no space
   * nodes.
   */
  private boolean isPIC32;
  private MemoryType instMemory;
  private MemoryType externalInstMemory;
  private MemoryType fileMemory;

  @Override
  protected void indexEverything(List<Node> space_nodes, MemTraits memoryTraits) {
    super.indexEverything(space_nodes, memoryTraits);

    // The three groups are rebuilt on every call, so indexing again does not accumulate regions.
    instMemory = new MemoryType(this);
    fileMemory = new MemoryType(this);
    externalInstMemory = new MemoryType(this);

    if(space_nodes.size()>0) {
      isPIC32 = _isPIC32Node(space_nodes.get(0));
    }
    // The tests run in order, so a region that qualifies as on-chip instruction memory never also
    // lands in the external or file group. Regions matching none of the three tests are left out
    // of all groups.
    for (Node region_node : getIDOntoRegion().values()) {
      if (_isOnChipInstRegion(region_node)) {
        instMemory.update(new Region(region_node));
      } else if (_isExternalInstRegion(region_node, true)) {
        externalInstMemory.update(new Region(region_node));
      } else if (is(region_node, "SFRDataSector") || is(region_node, "GPRDataSector")
                 || is(region_node, "SystemGPRDataSector") || is(region_node, "DPRDataSector")) {
        fileMemory.update(new Region(region_node));
      }
    }
    // Widening applies only when some data region exists. With X memory, the end becomes the
    // larger of the data end and the X memory end. Otherwise, when the DataSpace has an endaddr
    // and there is no system GPR, the end is set to that endaddr, which can move it either way.
    if (fileMemory.has()) {
      if (hasXMemory()) {
        Pair<Long, Long> fileRange = fileMemory.getRange();
        fileMemory.setRange(fileRange.first, Math.max(fileRange.second, getXMemoryRange().second));
      } else if (null != DataSpace_node && !hasSystemGPR()
              && has(DataSpace_node, "endaddr")) {
        Pair<Long, Long> fileRange = fileMemory.getRange();
        fileMemory.setRange(fileRange.first, getAsLong(DataSpace_node, "endaddr"));
      }
    }
  }
 
  public boolean hasInstRegions() {
    // True when the base reports code, or when any region in the ID index is a data instruction
    // region.
    if (super.hasCode()) {
      return true;
    }
    for (Node node : getIDOntoRegion().values()) {
      if (new xRegion(node).isDataInstRegion()) {
        return true;
      }
    }
    return false;
  }
  
  public boolean hasExternalInstRegions(boolean includeLegacyRegions) {
    // The regions gathered with includeImplicit true are re-tested against the caller's flag, so
    // passing false can drop regions that were indexed.
    return externalInstMemory.getRegionNodes()
            .stream()
            .anyMatch(node -> _isExternalInstRegion(node, includeLegacyRegions));
  }
}
