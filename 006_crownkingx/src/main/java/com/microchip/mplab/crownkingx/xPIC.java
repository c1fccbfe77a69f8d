/*
 * Extends the device model with a memory-traits object, lazily built lists and address ranges of
 * instruction and data regions, and a family and sub-family classification. Each constructor
 * passes its input to PIC and then runs initFamily. initFamily looks the device name up through
 * the DeviceSupport singleton and refines the result using the arch attribute and patterns in the
 * name. Each region query first calls initRegionMaps. That method sorts the inherited id-to-region
 * map into instruction and file lists, folds their addresses into two ranges, and then stretches
 * the data end out to X memory or to the DataSpace end.
 */
package com.microchip.mplab.crownkingx;

import com.microchip.crownking.Anomaly;
import com.microchip.crownking.Pair;
import com.microchip.crownking.Stream;
import com.microchip.crownking.edc.PIC;
import com.microchip.crownking.mplabinfo.DeviceSupport;
import com.microchip.crownking.mplabinfo.DeviceSupportException;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.crownking.mplabinfo.FamilyDefinitions.Family;
import com.microchip.crownking.mplabinfo.FamilyDefinitions.SubFamily;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class xPIC extends PIC {

  /**
   * Set at the start of initFamily, so classification runs at most once, even when it stops early
   * on an error.
   */
  private boolean bFamilyIsReady = false;
  /**
   * Stays UNKNOWN if DeviceSupport cannot be obtained, but becomes null when the device lookup
   * yields no family.
   */
  private Family family = null;
  private SubFamily subFamily = null;
  /**
   * Set only for a PIC18-family device whose arch is 18xxxx.
   */
  private boolean has18ExtendedInstructionSet = false;
  /**
   * Both lists are null until initRegionMaps builds them; the getters trigger that.
   */
  protected List<Node> vnodeInstRegion;
  protected List<Node> vnodeFileRegion;

  public xPIC(String strDevice) throws Anomaly, SAXException, IOException,
          ParserConfigurationException {
    super(strDevice);
    initFamily();
  }

  public xPIC(Document doc) throws Anomaly, SAXException, IOException,
          ParserConfigurationException {
    super(doc);
    initFamily();
  }

  public xPIC(Node node) throws Anomaly, SAXException, IOException, ParserConfigurationException {
    super(node);
    initFamily();
  }

  protected void initMemTraits() {
    // When no MemTraits element exists under ArchDef, only a message is printed and memtraits is
    // left untouched.
    Node node_MemTraits = walk(node.getOwnerDocument(), "/PIC/ArchDef/MemTraits/");
    if (node_MemTraits != null) {
      this.memtraits = new xMemTraits(node_MemTraits);
    } else {
      Stream.err.println("Can't find <edc:MemTraits> element!");
    }
  }

  /**
   * Describes the "global" properties of the memory of PIC.
   */
  @Override
  public xMemTraits getMemTraits() {
    // The cast holds when memtraits was assigned by initMemTraits.
    return (xMemTraits) memtraits;
  }

  /**
   * Running range state for initRegionMaps. Each has-flag stays false until the first matching
   * region is folded in, and the begin and end values start at 0.
   */
  protected boolean hasInst = false;
  protected long instBeginAddr = 0L;
  protected long instEndAddr = 0L;
  protected boolean hasFile = false;
  protected long fileBeginAddr = 0L;
  protected long fileEndAddr = 0L;

  /**
   * Get the list of code, reset and vector sector regions.
   */
  public List<Node> getInstRegions() {
    initRegionMaps();
    return this.vnodeInstRegion;
  }

  /**
   * Get the min beginaddr and max endaddr for code, reset and vector sector regions.
   */
  public Pair<Long, Long> getInstRange() {
    // For arch 32xxxx, compared case-sensitively, the inherited code range is returned without
    // building the region maps.
    if (get("arch").contentEquals("32xxxx")) {
      return getCodeRange();
    }
    initRegionMaps();
    return new Pair<Long, Long>(this.instBeginAddr, this.instEndAddr);
  }

  /**
   * Get the list of data (file register) sector regions.
   */
  public List<Node> getFileRegions() {
    initRegionMaps();
    return this.vnodeFileRegion;
  }

  /**
   * Get the min beginaddr and max endaddr for data (file register) sector regions.
   */
  public Pair<Long, Long> getFileRange() {
    initRegionMaps();
    return new Pair<Long, Long>(this.fileBeginAddr, this.fileEndAddr);
  }

  @Override
  protected void initRegionMaps() {
    if (regionMapsAreReady) {
      return;
    }
    super.initRegionMaps();
    this.vnodeInstRegion = new ArrayList<Node>();
    this.vnodeFileRegion = new ArrayList<Node>();
    // Seven sector kinds count as instruction regions and three as data regions, and any other
    // kind lands in neither list. Each has-flag is set only after both helpers run, so the first
    // matching region passes false and later ones pass true.
    for (Node node_region : this.idOntoRegion.values()) {
      if (this.is(node_region, "CodeSector")
              || this.is(node_region, "AuxCodeSector")
              || this.is(node_region, "ResetSector")
              || this.is(node_region, "AuxResetSector")
              || this.is(node_region, "VectorSector")
              || this.is(node_region, "AltVectorSector")
              || this.is(node_region, "AuxVectorSector")) {
        this.instBeginAddr = _beginaddr(node_region, this.instBeginAddr, this.hasInst);
        this.instEndAddr = _endaddr(node_region, this.instEndAddr, this.hasInst);
        this.hasInst = true;
        this.vnodeInstRegion.add(node_region);
      } else if (this.is(node_region, "SFRDataSector") || this.is(node_region, "GPRDataSector") || this.is(node_region, "DPRDataSector")) {
        this.fileBeginAddr = _beginaddr(node_region, this.fileBeginAddr, this.hasFile);
        this.fileEndAddr = _endaddr(node_region, this.fileEndAddr, this.hasFile);
        this.hasFile = true;
        this.vnodeFileRegion.add(node_region);
      }
    }
    // Extend the data range to the X memory or the DataSpace end address
    if (hasFile) {
      if (hasXMemory()) {
        this.fileEndAddr = Math.max(this.fileEndAddr, getXMemoryRange().second);
      } else {
        Node DataSpace_node = walk(node.getOwnerDocument(), "/PIC/DataSpace/");
        if (DataSpace_node != null) {
          if (this.has(DataSpace_node, "endaddr")) {
            this.fileEndAddr = this.getAsLong(DataSpace_node, "endaddr");
          }
        }
      }
    }
  }

  protected void initFamily() {
    if (bFamilyIsReady) {
      return;
    }
    bFamilyIsReady = true;
    assert (node != null);
    this.family = Family.UNKNOWN;
    this.subFamily = SubFamily.UNKNOWN;
    DeviceSupport devSupport = null;
    try {
      devSupport = DeviceSupport.getInstance();
    } catch (DeviceSupportException ex) {
      System.err.println("xPIC:initFamily, could not get DeviceSupport singleton");
      return;
    }
    assert (devSupport != null);
    String name = getName();
    // A null device and a null family both give a null family, which is reported and ends
    // classification with subFamily still UNKNOWN.
    this.family = Optional.ofNullable(devSupport.getDeviceFromDeviceName(name)).map(d -> d.getFamily()).orElse(null);
    if (this.family == null) {
      System.err.println("xPIC:initFamily, unknown family for device " + name);
      return;
    }

    if (node == null) {
      System.err.println("xPIC:initFamily, document is null");
      return;
    }
    String arch = getElse("arch", "");
    if (arch.length() == 0) {
      System.err.println("xPIC:initFamily, arch attribute not found");
      return;
    }
    switch (this.family) {
      case Baseline:
        this.subFamily = SubFamily.Baseline;
        break;
      case Midrange:
        if (arch.equalsIgnoreCase("16Exxx")) {
          this.subFamily = SubFamily.MidrangeEnh;
        } else {
          this.subFamily = SubFamily.Midrange;
        }
        break;
      case PIC18:
        // A PIC18 device whose arch is not 18xxxx keeps the UNKNOWN sub-family.
        if (arch.equalsIgnoreCase("18xxxx")) {
          String isExtended = getElse("isextended", "false");
          // The flag needs an exact "true", while the sub-family tests case-insensitively against
          // "false". So "True" leaves the flag false yet selects PIC18EGG when neither the J nor
          // the K test matches.
          has18ExtendedInstructionSet = isExtended.equals("true");  // has extended instruction set
          // && binds tighter than ||, so 'J' is tested at index 8 or index 9, each behind its own
          // length check. The J test comes before the K test, and 'K' matches anywhere in the
          // name.
          if (name.length() > 8 && name.charAt(8) == 'J' || name.length() > 9 && name.charAt(9) == 'J') {
            this.subFamily = SubFamily.PIC18J;
          } else if (name.contains("K")) {
            this.subFamily = SubFamily.PIC18K;
          } else if (isExtended.equalsIgnoreCase("false")) {
            this.subFamily = SubFamily.PIC18;
          } else {
            this.subFamily = SubFamily.PIC18EGG;
          }
        }
        break;
      case PIC24:
        if (arch.equalsIgnoreCase("24xxxx")) {
          this.family = Family.PIC24;
          // A PIC24F name containing "DA" anywhere becomes PIC24F_EDS, and every other 24xxxx name
          // becomes PIC24H.
          if (name.startsWith("PIC24F")) {
            this.subFamily = SubFamily.PIC24F;
            if (name.contains("DA")) {
              this.subFamily = SubFamily.PIC24F_EDS;
            }
          } else {
            this.subFamily = SubFamily.PIC24H;
          }
        }
        break;
      case DSPIC30:
        if (arch.equalsIgnoreCase("30xxxx")) {
          this.family = Family.DSPIC30;
          this.subFamily = SubFamily.DSPIC30;
          // SMPS parts are listed by name
          for (String part : FamilyDefinitions.listOfSMPSParts) {
            if (part.equalsIgnoreCase(name)) {
              this.subFamily = SubFamily.DSPIC30SMPS;
              break;
            }
          }
        }
        break;
      case PIC32:
        this.subFamily = SubFamily.PIC32;
        break;

      case DSPIC33:
        this.subFamily = SubFamily.DSPIC33;
        // "EP" anywhere in the name selects DSPIC33LIGHT.
        if (name.contains("EP")) {
          this.subFamily = SubFamily.DSPIC33LIGHT;
        }
        break;

      // No default: an unrecognised device keeps the UNKNOWN sub-family.
      case HCS:
        this.subFamily = SubFamily.HCS;
        break;

      case SEE:
        this.subFamily = SubFamily.SEE;
        break;
    }
  }

  public Family getFamily() {
    return family;
  }

  public SubFamily getSubFamily() {
    return subFamily;
  }

  public boolean has18ExtendedMode() {
    return has18ExtendedInstructionSet;
  }
}
